/*
 * Carries a fight text message for a team, with its type and sender id.
 */
package com.mirozo.qzqfightoutside.fight.webSocketData;

import com.mirozo.qzqfightoutside.webSocket.data.WebSocketBean;

public class WebSocketTextData extends WebSocketBean {
    public int fight;
    public String team;
    public int type;
    public int user;
    public String text;
}
