/*
 * JSON form of every frame sent and received: error picks how an incoming frame is handled, and
 * sign matches replies to sends.
 */
package com.mirozo.qzqfightoutside.webSocket.data;

public class WebSocketBean {

    /**
     * Set only locally when an incoming frame fails to parse.
     */
    public static final int JSON_PARSE_ERROR = 100;

    public static final int WEB_FORWARD_SUCCESS = 0;

    public static final int WEB_RESPONSE_SUCCESS = 1;

    public static final int WEB_RESPONSE_PARSE_ERROR = -1;

    public static final int WEB_RESPONSE_SERVER_ERROR = -2;

    public static final int WEB_RESPONSE_IDENTITY_ERROR = -3;

    public long sign;

    public String timeStamp;

    public String signature;

    public int error;

}
