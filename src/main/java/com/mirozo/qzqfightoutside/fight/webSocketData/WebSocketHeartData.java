/*
 * Carries a fight heartbeat: just the fight, message type and user ids.
 */
package com.mirozo.qzqfightoutside.fight.webSocketData;

import com.mirozo.qzqfightoutside.webSocket.data.WebSocketBean;

public class WebSocketHeartData extends WebSocketBean {
    public int fight;
    public int type;
    public int user;
}
