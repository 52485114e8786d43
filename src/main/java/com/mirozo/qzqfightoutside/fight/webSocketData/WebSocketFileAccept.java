/*
 * Holds a fight file or text message with its URL, MIME type, message id and creation time, plus
 * integer codes for message kinds.
 */
package com.mirozo.qzqfightoutside.fight.webSocketData;

import com.mirozo.qzqfightoutside.webSocket.data.WebSocketBean;

public class WebSocketFileAccept extends WebSocketBean {
    public int fight;
    public String team;
    public int type;
    public int user;
    public String text;
    public String url;
    public String mime;
    public int msgId;
    public String createTime;

    public static int FILE_TYPE_HEARTBEAT = 1;
    public static int FILE_TYPE_MISSION = 2;
    public static int FILE_TYPE_VOICE = 3;
    public static int FILE_TYPE_ALL = 0;
}
