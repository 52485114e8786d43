/*
 * Keeps one Apache MINA client connection to RetrofitHttpTask.serverAdress on a chosen port and
 * turns its events into calls on a SocketResponse listener. Connect and reconnect attempts run on
 * short-lived threads, and MINA callbacks run on an executor pool. Both post codes to one Handler,
 * so the listener and all request bookkeeping run on that Handler's thread. sendMessage queues
 * each outgoing BaseFightData on a single-thread executor, which gives it an id and records it in
 * dataMap. Replies with cmd Accept, Error or Closed settle the matching entry, and every other cmd
 * goes to receiveMsg. initSocket must run before reConnectSocket, which reuses its connector, and
 * closeSocket ends the connection and settles every pending request.
 */
package com.mirozo.qzqfightoutside.socket;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class SocketImpl {
    private final String TAG = "SocketImpl";
    private final String TAG_MSG = "LocalSocketMsg";
    private final String THREAD_LOG= "thread_log";


    /**
     * Message codes posted to handler. Each value is handled by one case of handleMessage, and
     * sendRunnable reuses RECEIVE_MESSAGE to inject a locally built Error reply.
     */
    private final int CONNECT_ING = 0;
    private final int CONNECT_SUCCESS = 1;
    private final int CONNECT_FAILURE = 2;
    private final int SOCKET_DISCONNECT = 3;
    private final int RE_CONNECT_SUCCESS = 4;
    private final int RE_CONNECT_FAILURE = 5;
    private final int RECEIVE_MESSAGE = 6;
    private final int EXCEPTION_CATCH = 7;

    /**
     * Replaced by each successful connect or reconnect, so sends and isConnect always use the
     * latest session.
     */
    private IoSession session;
    private NioSocketConnector connector;
    private SocketResponse socketResponse;
    private int serverPort;
    private ClientSessionHandler clientSessionHandler;
    /**
     * Requests awaiting a reply, keyed by the id sendRunnable assigns. Entries are added on the
     * send executor thread and read, removed or cleared on the Handler thread or in closeSocket,
     * which is why the map is concurrent.
     */
    private Map<Long, MessageQueen> dataMap = new ConcurrentHashMap<>();
    private CountDownTimer reconnectTimer;
    /**
     * Created lazily by sendMessage and shut down by closeSocket. Being single-threaded, it sends
     * in call order and picks new ids on only one thread at a time.
     */
    private ExecutorService exec;
    /**
     * Only while this is true do connect failures, reconnect failures and disconnects schedule
     * another attempt.
     */
    private boolean isReconnect = false;

    public interface SocketResponse {
        //连接中
        void connectIng();

        //连接成功
        void connectSuccess();

        //连接失败
        void connectFail();

        //重连成功
        void reConnectSuccess();

        //重连失败
        void reConnectFail();

        //断开
        void disConnect();

        //收到消息
        void receiveMsg(String cmd, String data);

        //异常处理
        void exceptionCatch(Throwable e);
    }

    public void setOnSocketResponse(SocketResponse socketResponse) {
        this.socketResponse = socketResponse;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setReconnect(boolean reconnect) {
        isReconnect = reconnect;
    }

    /**
     * Turns reconnection off first, so the disconnect that closing the session produces does not
     * start a new timer. It then cancels any pending timer, closes the session and shuts the send
     * executor down; tasks already queued still run, and a later send creates a fresh executor.
     * Every pending request is told it is invalid with a fixed message, on the calling thread, and
     * the map is emptied.
     */
    public void closeSocket() {
        setReconnect(false);
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        if (session != null) {
            session.closeNow();
        }
        if (exec != null) {
            exec.shutdown();
            exec = null;
        }
        Log.d(THREAD_LOG, "closeSocket:"+Thread.currentThread().getId());

        Iterator<Map.Entry<Long, MessageQueen>> iter = dataMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, MessageQueen> entry = iter.next();
            if (entry.getValue().OnSendMsgCallback != null) {
                entry.getValue().OnSendMsgCallback.sendMsgInvalid("对局已结束");
            }
        }
        dataMap.clear();
    }

    /**
     * Builds the connector once and connects on a new thread, because awaitUninterruptibly blocks
     * until the attempt ends, at most about the 1000 ms connect timeout. Lines are coded by
     * SocketEncoder and SocketDecoder, and the read buffer is 1 MiB. The result is reported as
     * CONNECT_SUCCESS or CONNECT_FAILURE through handler.
     */
    public void initSocket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "initSocket:" + serverPort);
                if (connector == null) {
                    connector = new NioSocketConnector();
                    connector.setConnectTimeoutMillis(1000L);
                    TextLineCodecFactory factory = new TextLineCodecFactory(Charset.forName("UTF-8"), LineDelimiter.WINDOWS.getValue(), LineDelimiter.WINDOWS.getValue());
                    factory.setDecoderMaxLineLength(1024 * 1024);
                    factory.setEncoderMaxLineLength(1024 * 1024);
                    connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new SocketEncoder(), new SocketDecoder()));
                    // Handler events after this filter run on pool threads rather than the
                    // connector's I/O thread, so ClientSessionHandler posts everything to handler
                    // instead of calling the listener.
                    connector.getFilterChain().addLast("threadPool", new ExecutorFilter(Executors.newCachedThreadPool()));
                    connector.getSessionConfig().setReadBufferSize(1024 * 1024);
                }
                if (clientSessionHandler == null) {
                    clientSessionHandler = new ClientSessionHandler();
                    connector.setHandler(clientSessionHandler);
                }
                try {
                    // 创建连接到指定IP地址和端口号的通信端口（SocketChannel）
                    InetAddress netAdds = InetAddress.getByName(RetrofitHttpTask.serverAdress);
                    // The host name is resolved again on each attempt, and an unknown host is
                    // reported like any other failure.
                    ConnectFuture future1 = connector.connect(new InetSocketAddress(netAdds, serverPort));
                    // 等待连接创建完成
                    future1.awaitUninterruptibly();
                    // 获得session
                    session = future1.getSession();
                    // Reached only when getSession returned. MINA's getSession rethrows a failed
                    // connect as RuntimeIoException, which the catch below turns into
                    // CONNECT_FAILURE.
                    handler.sendEmptyMessage(CONNECT_SUCCESS);
                } catch (RuntimeIoException e) {
                    handler.sendEmptyMessage(CONNECT_FAILURE);
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    handler.sendEmptyMessage(CONNECT_FAILURE);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reuses one CountDownTimer with a 2000 ms total and a 1000 ms tick. onFinish calls
     * reConnectSocket 2 s after start, and onTick does nothing.
     */
    private void startReconnectTimer() {
        if (reconnectTimer == null) {
            reconnectTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    reConnectSocket();
                }
            };
        }
        reconnectTimer.start();
    }

    /**
     * Retries on a new thread with the connector built by initSocket, so initSocket must have run
     * first. It posts CONNECT_ING before trying, and sessionCreated posts it again once a session
     * exists, so the listener may see connectIng twice per attempt. The results go out as
     * RE_CONNECT_SUCCESS or RE_CONNECT_FAILURE.
     */
    public void reConnectSocket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "reConnectSocket");
                handler.sendEmptyMessage(CONNECT_ING);
                try {
                    // 创建连接到指定IP地址和端口号的通信端口（SocketChannel）
                    InetAddress netAdds = InetAddress.getByName(RetrofitHttpTask.serverAdress);
                    ConnectFuture future1 = connector.connect(new InetSocketAddress(netAdds, serverPort));
                    // 等待连接创建完成
                    future1.awaitUninterruptibly();
                    // 获得session
                    session = future1.getSession();
                    handler.sendEmptyMessage(RE_CONNECT_SUCCESS);
                } catch (RuntimeIoException e) {
                    handler.sendEmptyMessage(RE_CONNECT_FAILURE);
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    handler.sendEmptyMessage(RE_CONNECT_FAILURE);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Moves all listener calls and dataMap bookkeeping onto the Looper of the thread that
     * constructs this object. Posting threads only send a code and, where needed, an object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONNECT_ING:
                    socketResponse.connectIng();
                    break;
                case CONNECT_SUCCESS:
                    socketResponse.connectSuccess();
                    break;
                case CONNECT_FAILURE:
                    // When reconnection is enabled, even the first connect falls into the timed
                    // retry loop.
                    if (isReconnect) {//是否需要重连
                        startReconnectTimer();
                    }
                    socketResponse.connectFail();
                    break;
                case RE_CONNECT_SUCCESS:
                    socketResponse.reConnectSuccess();
                    break;
                // A failed reconnect schedules the next attempt while reconnecting is enabled,
                // so retries go on every 2 s.
                case RE_CONNECT_FAILURE:
                    if (isReconnect) {//是否需要重连
                        startReconnectTimer();
                    }
                    socketResponse.reConnectFail();
                    break;
                // Posted by sessionClosed, which also follows the closeNow calls in
                // exceptionCaught and closeSocket.
                case SOCKET_DISCONNECT:
                    if (isReconnect) {//是否需要重连
                        startReconnectTimer();
                    }
                    socketResponse.disConnect();
                    break;
                case RECEIVE_MESSAGE:
                    Gson gson = new Gson();
                    String receiveData = (String) msg.obj;
                    SocketBean receiveMessage = null;

                    // Malformed JSON is dropped without any callback, so a request waiting on it
                    // stays pending.
                    try {
                        receiveMessage = gson.fromJson(receiveData, SocketBean.class);
                    } catch (JsonSyntaxException e) {
                        break;
                    }
                    Log.d(THREAD_LOG, "RECEIVE_MESSAGE:" + Thread.currentThread().getId());

                    // Accept, Error and Closed settle the pending request with the same id. For
                    // example, cmd Accept with id 1000 passes the whole raw JSON to sendMsgSuccess
                    // of entry 1000 and removes it. A reply whose id is not pending, such as one
                    // to a HeartBeat, is ignored.
                    if (receiveMessage.cmd.equals("Accept")) {
                        if(dataMap.get(receiveMessage.id) != null){
                            if (dataMap.get(receiveMessage.id).OnSendMsgCallback != null) {
                                dataMap.get(receiveMessage.id).OnSendMsgCallback.sendMsgSuccess(receiveData);
                            }
                            dataMap.remove(receiveMessage.id);
                        }
                    } else if (receiveMessage.cmd.equals("Error")) {
                        if(dataMap.get(receiveMessage.id) != null){
                            if (dataMap.get(receiveMessage.id).OnSendMsgCallback != null) {
                                dataMap.get(receiveMessage.id).OnSendMsgCallback.sendMsgFailure(receiveMessage.msg);
                            }
                            dataMap.remove(receiveMessage.id);
                        }
                    } else if (receiveMessage.cmd.equals("Closed")) {
                        if(dataMap.get(receiveMessage.id) != null){
                            if (dataMap.get(receiveMessage.id).OnSendMsgCallback != null) {
                                dataMap.get(receiveMessage.id).OnSendMsgCallback.sendMsgInvalid(receiveMessage.msg);
                            }
                            dataMap.remove(receiveMessage.id);
                            // A Closed reply for a pending id also shuts the whole connection
                            // down, which invalidates every other pending request. A Closed reply
                            // with an unknown id does neither.
                            closeSocket();
                        }
                    } else {
                        // Any other cmd is data pushed by the server, and the listener gets the
                        // cmd and the unparsed JSON.
                        socketResponse.receiveMsg(receiveMessage.cmd, receiveData);
                    }
                    break;
                case EXCEPTION_CATCH:
                    socketResponse.exceptionCatch((Throwable) msg.obj);
                    Log.d(THREAD_LOG, "EXCEPTION_CATCH:" + Thread.currentThread().getId());
                    // After the listener hears of the exception, every pending request fails with
                    // a fixed retry message and the map is emptied, so none keeps waiting on the
                    // broken session.
                    Iterator<Map.Entry<Long, MessageQueen>> iter = dataMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<Long, MessageQueen> entry = iter.next();
                        if (entry.getValue().OnSendMsgCallback != null) {
                            entry.getValue().OnSendMsgCallback.sendMsgFailure("请求失败，请重试");
                        }
                    }
                    dataMap.clear();
                    break;
            }
        }
    };

    /**
     * Runs on MINA's threads, the pool from initSocket's ExecutorFilter, and never calls the
     * listener directly. Each event that matters becomes a message to handler.
     */
    public class ClientSessionHandler extends IoHandlerAdapter {
        @Override
        public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
            Log.d(TAG, "exceptionCaught:" + cause.getMessage());
            // Closes the session field, which holds the latest connection and need not be the
            // session argument. The close later raises sessionClosed and so SOCKET_DISCONNECT as
            // well.
            if (SocketImpl.this.session != null) {
                SocketImpl.this.session.closeNow();
            }
            Message message = new Message();
            message.what = EXCEPTION_CATCH;
            message.obj = cause;
            handler.sendMessage(message);
        }

        @Override
        public void sessionCreated(IoSession session) throws Exception {
            // Fires when MINA creates a session for an attempt, so the listener hears connectIng
            // before the connect result.
            handler.sendEmptyMessage(CONNECT_ING);
            Log.d(TAG, "sessionCreated");
            super.sessionCreated(session);
        }

        @Override
        public void sessionOpened(IoSession session) throws Exception {
            Log.d(TAG, "sessionOpened");
            super.sessionOpened(session);
        }

        @Override
        public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
            Log.d(TAG, "sessionIdle");
            super.sessionIdle(session, status);
        }

        @Override
        public void sessionClosed(IoSession session) throws Exception {
            Log.d(TAG, "sessionClosed");
            handler.sendEmptyMessage(SOCKET_DISCONNECT);
            super.sessionClosed(session);
        }

        @Override
        public void messageSent(IoSession session, Object message) throws Exception {
            // MINA hands back the object that was written, and sendRunnable always writes a JSON
            // String.
            String str = (String) message;
            Log.d(TAG, "messageSent:" + str);
            Log.d(TAG_MSG, "send---> " + str);
            super.messageSent(session, message);
        }

        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            String str = "";
            //获得远程ip及port
            InetSocketAddress isa = (InetSocketAddress) session.getRemoteAddress();
            String clientIP = isa.getAddress().getHostAddress();
            int clientPort = isa.getPort();
            str = (String) message;
            Log.d(TAG, "messageReceived:" + str);
            Log.d(TAG_MSG, "get---> " + str);
            // Empty lines from the decoder are not forwarded.
            if (!TextUtils.isEmpty(str)) {
                Message message1 = new Message();
                message1.what = RECEIVE_MESSAGE;
                message1.obj = str;
                handler.sendMessage(message1);
            }

        }
    }

    /**
     * Carries one request from sendMessage to the send executor. It wraps data and callback in a
     * MessageQueen, which dataMap holds until a reply settles it.
     */
    public class sendRunnable implements Runnable {
        MessageQueen queen;

        public sendRunnable(BaseFightData data, MessageQueen.OnSendMsgCallback callback) {
            queen = new MessageQueen(data, callback);
        }

        @Override
        public void run() {
            // The id comes from the current time in milliseconds. On a clash with a pending entry
            // it is bumped by one until free, so two sends in the same millisecond get e.g. 1000 and 1001.
            // Accept, Error and Closed replies are matched back to this entry by that id.
            long time = System.currentTimeMillis();
            while (dataMap.get(time) != null) {
                time++;
            }
            queen.data.id = time;
            // HeartBeat requests are sent with an id but never stored, so neither replies nor
            // write failures reach their callback.
            if (!TextUtils.equals(queen.data.cmd, "HeartBeat")) {
                dataMap.put(queen.data.id, queen);
            }
            Gson gson = new Gson();
            String sendData = gson.toJson(queen.data);
            WriteFuture writeFuture = session.write(sendData);
            // Blocks the send thread for at most 500 ms. A write not completed by then counts as
            // failed.
            writeFuture.awaitUninterruptibly(500);
            if(!writeFuture.isWritten()){
                // The failure is fed back as a synthetic Error reply carrying this id, so the same
                // handler path as a server Error settles it.
                SocketBean sendMessage = new SocketBean<>("Error",queen.data.id);
                Message message = new Message();
                message.what = RECEIVE_MESSAGE;
                message.obj = gson.toJson(sendMessage);
                handler.sendMessage(message);
            }
        }
    }



    /**
     * Fails at once on the caller's thread when no session is connected. Otherwise the request is
     * queued, so the call returns before the write happens and the callback fires later on the
     * Handler thread.
     */
    public void sendMessage(BaseFightData data, MessageQueen.OnSendMsgCallback callback) {
        if (isConnect()) {
            if (exec == null) {
                exec = Executors.newSingleThreadExecutor();
            }
            exec.execute(new sendRunnable(data, callback));
        } else {
            if (callback != null) {
                callback.sendMsgFailure("发送失败");
            }
        }
    }

    private String ioBufferToString(Object msg) {
        String str = "";
        if (!(msg instanceof IoBuffer)) {
            return str;
        }
        IoBuffer iobuf = (IoBuffer) msg;
        byte[] bb = iobuf.array();
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0; i < iobuf.limit(); i++) {
            strbuf.append((char) bb[i]);
        }

        return strbuf.toString();
    }

    /**
     * Returns false before the first connect and once the latest session has closed. A session
     * that exists but is not connected also counts as disconnected.
     */
    public boolean isConnect() {
        if (session != null) {
            return this.session.isConnected();
        }
        return false;
    }

}
