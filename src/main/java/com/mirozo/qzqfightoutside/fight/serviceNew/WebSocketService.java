/*
 * Keeps one process-wide WebSocketImpl aimed at RetrofitHttpTask.WEB_SOCKET_URL and passes
 * connection, failure and message events to every registered IWebSocketPresenter.
 * reConnectWebSocket needs initWebSocket to have run first. Sending and closing are skipped
 * quietly when no socket exists. clearInstance closes the connection and drops the singleton, so
 * the next getInstance starts from scratch.
 */
package com.mirozo.qzqfightoutside.fight.serviceNew;

import android.content.Context;
import android.util.Log;

import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.webSocket.WebSocketImpl;
import com.mirozo.qzqfightoutside.webSocket.data.WebMessageQueen;
import com.mirozo.qzqfightoutside.webSocket.data.WebSocketBean;

import java.util.HashMap;
import java.util.Map;

public class WebSocketService implements WebSocketImpl.WebSocketResponse {

    private final String TAG = "WebSocketService";
    private Context context;
    private static WebSocketService webSocketService;
    /**
     * Registering under a key that is already present replaces the earlier presenter; every event
     * goes to all values.
     */
    private Map<String, IWebSocketPresenter> presenterMap = new HashMap<>();//存储所有的IWebSocketPresenter
    private WebSocketImpl webSocketImpl;

    //构造函数
    private WebSocketService(Context context) {
        if (this.context == null) {
            this.context = context;
        }
    }

    /**
     * 获取当前类实例
     */
    public static WebSocketService getInstance(Context context) {
        // Only the first caller's context is kept; later contexts are ignored while the instance
        // exists.
        if (webSocketService == null) {
            webSocketService = new WebSocketService(context);
        }
        return webSocketService;
    }

    /**
     * 添加关联
     *
     * @param presenterKey
     * @param presenter
     */
    public void addIWebSocketPresenter(String presenterKey, IWebSocketPresenter presenter) {
        presenterMap.put(presenterKey, presenter);
    }

    /**
     * 移除关联
     *
     * @param presenterKey
     */
    public void removeIWebSocketPresenter(String presenterKey) {
        presenterMap.remove(presenterKey);
    }

    /**
     * 初始化WebSocket
     */
    public void initWebSocket() {
        // Created and given its listener only once; a later call reopens a socket that was
        // closed, for example by the previous fight's closeWebSocket.
        if (webSocketImpl == null) {
            webSocketImpl = new WebSocketImpl(RetrofitHttpTask.WEB_SOCKET_URL);
            webSocketImpl.setWebSocketListener(this);
        } else if (!webSocketImpl.isWebSocketConnect()) {
            webSocketImpl.reConnectWebSocket();
        }
    }

    /**
     * 检测WebSocket状态
     */
    public boolean isWebSocketConnect() {
        if (webSocketImpl != null) {
            return webSocketImpl.isWebSocketConnect();
        }
        return false;
    }

    /**
     * 重新连接WebSocket
     */
    public void reConnectWebSocket() {
        // Needs an earlier initWebSocket, because webSocketImpl is used here without a null check.
        webSocketImpl.reConnectWebSocket();
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public void sendWebSocketMsg(WebSocketBean msg, WebMessageQueen.OnSendWebMsgCallback callback) {
        // With no socket yet, the message and its callback are not passed anywhere.
        if (webSocketImpl != null) {
            webSocketImpl.sendWebSocketMsg(msg, callback);
        }
    }

    /**
     * 关闭WebSocket
     */
    public void closeWebSocket() {
        if (webSocketImpl != null) {
            webSocketImpl.closeWebSocket();
        }
    }

    /**
     * 清除对象
     */
    public static void clearInstance() {
        // Closes before dropping the singleton, so a fresh service later creates and opens a new
        // WebSocketImpl.
        if (webSocketService != null) {
            webSocketService.closeWebSocket();
            webSocketService = null;
        }
    }

    @Override
    public void onConnected() {
        Log.d(TAG, "onConnected");
        // Presenters are notified in HashMap iteration order, which is unspecified.
        for (String key : presenterMap.keySet()) {
            IWebSocketPresenter iWebSocketPresenter = presenterMap.get(key);
            iWebSocketPresenter.onConnected();
        }
    }

    @Override
    public void onConnectFailed(String msg) {
        for (String key : presenterMap.keySet()) {
            IWebSocketPresenter iWebSocketPresenter = presenterMap.get(key);
            iWebSocketPresenter.onConnectFailed(msg);
        }
    }

    @Override
    public void onMessage(String msg, WebSocketBean bean) {
        // Logs the raw text, then forwards both the raw string and the parsed bean to each
        // presenter.
        Log.d(TAG, "onMessage:" + msg);
        for (String key : presenterMap.keySet()) {
            IWebSocketPresenter iWebSocketPresenter = presenterMap.get(key);
            iWebSocketPresenter.onMessage(msg, bean);
        }
    }
}
