/*
 * Pairs an outgoing WebSocketBean with the callback for its outcome; WebSocketImpl keeps it keyed
 * by sign until a reply or connection failure settles it.
 */
package com.mirozo.qzqfightoutside.webSocket.data;

public class WebMessageQueen {

    public WebSocketBean webSocketBean;

    public OnSendWebMsgCallback onSendWebMsgCallback;

    public WebMessageQueen(WebSocketBean webSocketBean, OnSendWebMsgCallback onSendWebMsgCallback) {
        this.webSocketBean = webSocketBean;
        this.onSendWebMsgCallback = onSendWebMsgCallback;
    }

    public interface OnSendWebMsgCallback{
        void sendMsgSuccess(String msg);
        void sendMsgFailure(String msg);
    }
}
