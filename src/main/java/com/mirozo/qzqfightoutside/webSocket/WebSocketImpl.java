/*
 * Wraps one OkHttp WebSocket that connects as soon as the object is built and reports on one
 * thread. Listener callbacks run on OkHttp's threads; they only update socket and post messages to
 * a Handler, which calls WebSocketResponse and the send callbacks. Each send gets a unique sign
 * and waits in dataMap under that key. A reply carrying the same sign settles it, and a connection
 * failure fails every waiting send. A close or failure not started by closeWebSocket schedules a
 * reconnect two seconds later, using the same request and listener.
 */
package com.mirozo.qzqfightoutside.webSocket;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mirozo.qzqfightoutside.webSocket.data.WebMessageQueen;
import com.mirozo.qzqfightoutside.webSocket.data.WebSocketBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketImpl {

    private static String TAG_MSG = "WebSocketMsg";

    private OkHttpClient mOkHttpClient;

    /**
     * Built once and reused for every reconnect, so each new connection goes to the same URL.
     */
    private Request request;

    // 通过id-key 来存放在等待处理发送的消息
    private Map<Long, WebMessageQueen> dataMap;

    //断开重连的定时器
    private CountDownTimer reconnectTimer;

    /**
     * Set in onOpen and cleared in onClosing, onClosed and onFailure on OkHttp threads; non-null
     * is the only connection test, and readers copy it to a local before use.
     */
    private WebSocket socket;

    /**
     * Volatile because closeWebSocket writes it on the caller's thread and the handler reads it;
     * reConnectWebSocket sets it back to false.
     */
    private volatile boolean closedByUser;

    /**
     * Last sign handed out, read and written only inside the synchronized nextSign.
     */
    private long lastSign;

    /**
     * One listener instance serves every reconnect, so all connections report through the same
     * handler.
     */
    private MyWebSocketListener socketListener;

    private Gson gson = new Gson();

    private WebSocketResponse webSocketResponse;

    public void setWebSocketListener(WebSocketResponse webSocketResponse){
        this.webSocketResponse = webSocketResponse;
    }

    public interface WebSocketResponse {

        void onConnected();

        void onConnectFailed(String msg);

        void onMessage(String originMsg, WebSocketBean msgObj);

    }

    /**
     * Only starts the first attempt; the returned WebSocket is dropped and socket is filled in by
     * onOpen. The 10-second ping lets a silent peer surface as onFailure, and the 3-second
     * timeouts bound connects, reads and writes.
     */
    public WebSocketImpl(String url) {
        dataMap = new ConcurrentHashMap<>();

        mOkHttpClient = new OkHttpClient.Builder()
                .pingInterval(10, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .connectTimeout(3, TimeUnit.SECONDS)
                .build();


        request = new Request.Builder()
                .url(url)
                .build();

        socketListener = new MyWebSocketListener();
        mOkHttpClient.newWebSocket(request, socketListener);
    }

    /**
     * Event codes carried from listener threads to the handler in Message.what.
     */
    private final int CONNECT_SUCCESS = 1;
    private final int CONNECT_FAILURE = 2;
    private final int RECEIVE_MESSAGE = 3;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so every
     * callback and dataMap change runs there.
     */
    private  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONNECT_SUCCESS:
                    if (webSocketResponse != null) {
                        webSocketResponse.onConnected();
                    }
                    break;
                case CONNECT_FAILURE:
                    // Every failure or closing not requested through closeWebSocket schedules a new
                    // connect attempt two seconds later. Sends still waiting for a reply fail.
                    if (!closedByUser) {
                        startReconnectTimer();
                    }
                    // ConcurrentHashMap allows removal while its key set is iterated; remove
                    // returns null if a reply already took the entry, hence the null check.
                    for (Long key : dataMap.keySet()) {
                        WebMessageQueen pending = dataMap.remove(key);
                        if (pending != null && pending.onSendWebMsgCallback != null) {
                            pending.onSendWebMsgCallback.sendMsgFailure("发送失败");
                        }
                    }
                    if (webSocketResponse != null) {
                        webSocketResponse.onConnectFailed((String) msg.obj);
                    }
                    break;
                case RECEIVE_MESSAGE:
                    String originMsg = (String) msg.obj;

                    WebSocketBean webSocketBean;
                    try {
                        webSocketBean = gson.fromJson(originMsg, WebSocketBean.class);
                    } catch (JsonSyntaxException e) {
                        webSocketBean = new WebSocketBean();
                        webSocketBean.error = WebSocketBean.JSON_PARSE_ERROR;
                        webSocketBean.sign = 0L;
                    }
                    // A JSON null body and unparseable text are both dropped. A frame with no
                    // error field parses to 0 and is treated as a forwarded push. Values 1, -1, -2
                    // and -3 settle the send with the matching sign, and any other value is
                    // ignored.
                    if (webSocketBean == null || webSocketBean.error == WebSocketBean.JSON_PARSE_ERROR) {
                        return;
                    } else if (webSocketBean.error == WebSocketBean.WEB_FORWARD_SUCCESS) {
                        if (webSocketResponse != null) {
                            webSocketResponse.onMessage(originMsg, webSocketBean);
                        }
                    } else if (webSocketBean.error == WebSocketBean.WEB_RESPONSE_SUCCESS) {

                        WebMessageQueen msgQueen = dataMap.get(webSocketBean.sign);
                        // A reply whose sign is not waiting was already settled or failed, so it
                        // is ignored.
                        if (msgQueen == null) {
                            return;
                        }
                        if (msgQueen.onSendWebMsgCallback != null) {
                            msgQueen.onSendWebMsgCallback.sendMsgSuccess(originMsg);
                        }
                        dataMap.remove(webSocketBean.sign);

                    } else if (webSocketBean.error == WebSocketBean.WEB_RESPONSE_PARSE_ERROR) {

                        WebMessageQueen msgQueen = dataMap.get(webSocketBean.sign);
                        if (msgQueen == null) {
                            return;
                        }
                        if (msgQueen.onSendWebMsgCallback != null) {
                            msgQueen.onSendWebMsgCallback.sendMsgFailure("发送出错");
                        }
                        dataMap.remove(webSocketBean.sign);

                    } else if (webSocketBean.error == WebSocketBean.WEB_RESPONSE_SERVER_ERROR) {

                        WebMessageQueen msgQueen = dataMap.get(webSocketBean.sign);
                        if (msgQueen == null) {
                            return;
                        }
                        if (msgQueen.onSendWebMsgCallback != null) {
                            msgQueen.onSendWebMsgCallback.sendMsgFailure("服务器错误");
                        }
                        dataMap.remove(webSocketBean.sign);

                    } else if (webSocketBean.error == WebSocketBean.WEB_RESPONSE_IDENTITY_ERROR) {

                        WebMessageQueen msgQueen = dataMap.get(webSocketBean.sign);
                        if (msgQueen == null) {
                            return;
                        }
                        if (msgQueen.onSendWebMsgCallback != null) {
                            msgQueen.onSendWebMsgCallback.sendMsgFailure("身份验证错误");
                        }
                        dataMap.remove(webSocketBean.sign);

                    }
                    break;
            }
        }
    };

    /**
     * Runs on OkHttp's threads and does no user-facing work; each event becomes a Message for the
     * handler.
     */
    private final class MyWebSocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);

            socket = webSocket;

            Log.d(TAG_MSG, "onOpen");

            Message message = Message.obtain();
            message.what = CONNECT_SUCCESS;
            handler.sendMessage(message);

        }

        /**
         * Binary frames are ignored; only text frames are parsed.
         */
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);

            Log.d(TAG_MSG, "get---> " + text);

            Message message = Message.obtain();
            message.what = RECEIVE_MESSAGE;
            message.obj = text;
            handler.sendMessage(message);

        }

        /**
         * Only clears socket; the reconnect and the failure of waiting sends come from onClosing
         * or onFailure.
         */
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);

            Log.d(TAG_MSG, "onClosed   " + code + "   " + reason);

            socket = null;
        }

        /**
         * Fires when the peer's close frame arrives, including the reply to closeWebSocket's own
         * close. closedByUser then stops a reconnect, but waiting sends still fail and
         * onConnectFailed still runs.
         */
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);

            Log.d(TAG_MSG, "onClosing");

            socket = null;

            Message message = Message.obtain();
            message.what = CONNECT_FAILURE;
            message.obj = reason;
            handler.sendMessage(message);

        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);

            Log.d(TAG_MSG, "onFailure:" + t.getMessage());

            socket = null;

            Message message = Message.obtain();
            message.what = CONNECT_FAILURE;
            // t.getMessage() may be null, and it is handed to onConnectFailed as it stands.
            message.obj = t.getMessage();
            handler.sendMessage(message);

        }
    }

    /**
     * Called only from handleMessage, so the timer is built on the handler's Looper and onFinish
     * runs there. It is created once and reused; only onFinish does anything, after 2000 ms.
     */
    private void startReconnectTimer() {
        if (reconnectTimer == null) {
            reconnectTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    reConnectWebSocket();
                }
            };
        }
        reconnectTimer.start();
    }

    /**
     * Opens a new connection with the same request and listener; its result arrives later through
     * onOpen or onFailure.
     */
    public void reConnectWebSocket() {
        if (mOkHttpClient != null && request != null && socketListener != null) {
            closedByUser = false;
            mOkHttpClient.newWebSocket(request, socketListener);
        }
    }

    public boolean isWebSocketConnect() {
        return socket != null;
    }

    /**
     * 1001 is the WebSocket "going away" close code. The reconnect timer is cancelled whether or
     * not a socket exists.
     */
    public void closeWebSocket() {
        // Set before close() so the failure event that follows the close does not schedule a
        // reconnect.
        closedByUser = true;
        WebSocket currentSocket = socket;
        if (currentSocket != null) {
            currentSocket.close(1001, "结束关闭");
        }
        if(reconnectTimer!=null) {
            reconnectTimer.cancel();

        }
    }

    /**
     * Milliseconds since the epoch, bumped by one when not greater than the last sign. Example:
     * lastSign 1000, two calls in millisecond 1000 give 1001 then 1002. A clock that steps back
     * still yields rising signs, and the lock stops two senders sharing one.
     */
    private synchronized long nextSign() {
        long now = System.currentTimeMillis();
        lastSign = now > lastSign ? now : lastSign + 1;
        return lastSign;
    }


    /**
     * Fails at once when not connected. Otherwise writes a fresh sign into the caller's bean,
     * which is stored by reference, and registers it before sending. This way a reply arriving
     * right after send always finds its entry.
     */
    public void sendWebSocketMsg(WebSocketBean webSocketBean, WebMessageQueen.OnSendWebMsgCallback onSendWebMsgCallback) {
        if (!isWebSocketConnect()) {
            if (onSendWebMsgCallback != null) {
                onSendWebMsgCallback.sendMsgFailure("发送失败");
            }
            return;
        }
        WebMessageQueen webMessageQueen = new WebMessageQueen(webSocketBean, onSendWebMsgCallback);
        // 生成凭证
        webMessageQueen.webSocketBean.sign = nextSign();

        // sign is the send time in milliseconds, moved forward when needed so that each pending
        // entry has its own key.
        dataMap.put(webMessageQueen.webSocketBean.sign, webMessageQueen);

        String msg = new GsonBuilder().disableHtmlEscaping().create().toJson(webMessageQueen.webSocketBean);
        Log.d(TAG_MSG, "send---> " + msg);
        msg = msg + "\r\n";
        WebSocket currentSocket = socket;
        // send returns false when OkHttp will not queue the frame. Removing the entry first means
        // a later connection failure cannot report this send a second time.
        if (currentSocket == null || !currentSocket.send(msg)) {
            dataMap.remove(webMessageQueen.webSocketBean.sign);
            if (onSendWebMsgCallback != null) {
                onSendWebMsgCallback.sendMsgFailure("发送失败");
            }
        }
    }


}
