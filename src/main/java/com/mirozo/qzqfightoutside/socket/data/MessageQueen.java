/*
 * Pairs one BaseFightData message with a callback that is told, by path, whether sending it
 * succeeded, failed or was invalid; the class only holds the two and sends nothing itself.
 */
package com.mirozo.qzqfightoutside.socket.data;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

/**
 * 消息队列
 * 管理操作消息发送
 */

public class MessageQueen {
    public BaseFightData data;
    public OnSendMsgCallback OnSendMsgCallback;

    public MessageQueen(BaseFightData data, OnSendMsgCallback OnSendMsgCallback) {
        this.data = data;
        this.OnSendMsgCallback = OnSendMsgCallback;
    }

    public interface OnSendMsgCallback {
        void sendMsgSuccess(String path);

        void sendMsgFailure(String path);

        void sendMsgInvalid(String path);
    }

}
