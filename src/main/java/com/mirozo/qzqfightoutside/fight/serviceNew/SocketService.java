/*
 * Keeps one process-wide SocketImpl connection and passes each SocketResponse event to every
 * registered ISocketPresenter. initSocket or initSocketEnforce must run before sendSocketMsg,
 * because they create the socket and attach this service as its listener. Changing the port closes
 * any open connection and starts a new one. On the same port, initSocket reuses a live connection,
 * while initSocketEnforce always restarts it. Outgoing fight data is stamped with the configured
 * protocol version when it carries none, and clearInstance closes the socket and drops the
 * singleton.
 */
package com.mirozo.qzqfightoutside.fight.serviceNew;

import android.content.Context;
import android.util.Log;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;
import com.mirozo.qzqfightoutside.socket.SocketImpl;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;

import java.util.HashMap;
import java.util.Map;

public class SocketService implements SocketImpl.SocketResponse {

    private final String TAG = "SocketService";
    private Context context;

    private static SocketService socketService;
    /**
     * Registering under a key that is already present replaces the earlier presenter; removing an
     * absent key does nothing.
     */
    private Map<String, ISocketPresenter> presenterMap = new HashMap<>();//存储所有的ISocketPresenter
    private SocketImpl socket;
    /**
     * Stamped onto outgoing data whose v is 0; setVersion affects only later sends.
     */
    private int version = 2;

    //构造函数
    private SocketService(Context context) {
        if (this.context == null) {
            this.context = context;
        }
    }

    /**
     * 获取当前类实例
     */
    public static SocketService getInstance(Context context) {
        // Only the first caller's context is kept; later contexts are ignored while the instance
        // exists.
        if (socketService == null) {
            socketService = new SocketService(context);
        }
        return socketService;
    }

    /**
     * 添加关联
     *
     * @param presenterKey
     * @param presenter
     */
    public void addISocketPresenter(String presenterKey, ISocketPresenter presenter) {
        presenterMap.put(presenterKey, presenter);
    }

    /**
     * 移除关联
     *
     * @param presenterKey
     */
    public void removeISocketPresenter(String presenterKey) {
        presenterMap.remove(presenterKey);
    }

    /**
     * 初始化Socket，(带返回值)
     *
     * @param isSend
     * @param port
     * @return 是否已存在连接
     */
    public boolean initSocket(boolean isSend, int port) {
        // There are three outcomes. On the same port with a live connection, the method returns
        // true and restarts nothing. On the same port without a connection, it calls initSocket
        // and returns false. On a new port, for example 9090 while connected on 8080, it switches
        // the port, closes the old connection, initializes and returns false.
        if (socket == null) {
            socket = new SocketImpl();
        }
        if (socket.getServerPort() != port) {
            socket.setServerPort(port);
            if (socket.isConnect()) {
                socket.closeSocket();
            }
            // The listener and the reconnect flag are applied again on every call, so the latest
            // isSend value always wins.
            socket.setOnSocketResponse(this);
            socket.setReconnect(isSend);
            socket.initSocket();
            return false;
        } else {
            socket.setOnSocketResponse(this);
            socket.setReconnect(isSend);
            Log.d(TAG, "" + socket.isConnect());
            if (!socket.isConnect()) {
                socket.initSocket();
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 初始化Socket，(不带返回值，直接重连)
     *
     * @param isSend
     * @param port
     */
    public void initSocketEnforce(boolean isSend, int port) {
        if (socket == null) {
            socket = new SocketImpl();
        }
        if (socket.getServerPort() != port) {
            socket.setServerPort(port);
            if (socket.isConnect()) {
                socket.closeSocket();
            }
        }
        // Unlike initSocket, initSocket here runs even when the socket is already connected on the
        // same port.
        socket.setOnSocketResponse(this);
        socket.setReconnect(isSend);
        Log.d(TAG, "" + socket.isConnect());
        socket.initSocket();
    }

    /**
     * 设置Socket版本
     *
     * @param version
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * 发送Socket消息
     *
     * @param baseFightData
     */
    public void sendSocketMsg(BaseFightData baseFightData, MessageQueen.OnSendMsgCallback callback) {
        // A v of 0 means unset and is replaced on the caller's own object. With version 2, data
        // with v 0 goes out as v 2, while data with v 3 keeps 3.
        if (baseFightData.v == 0) {
            baseFightData.v = version;//设置版本
        }
        // Needs an earlier initSocket or initSocketEnforce, because the socket is used without a
        // null check.
        socket.sendMessage(baseFightData, callback);
    }

    /**
     * 检测当前Socket状态
     */
    public boolean isSocketConnect() {
        if (socket == null) return false;
        return socket.isConnect();
    }

    /**
     * 关闭Socket
     */
    public void closeSocket() {
        //关闭Socket
        if (socket != null)
            socket.closeSocket();
    }

    @Override
    public void connectIng() {
        // Each SocketResponse callback below is passed to all presenters in HashMap iteration
        // order, which is unspecified.
        for (String key : presenterMap.keySet()) {
            ISocketPresenter iSocketPresenter2 = presenterMap.get(key);
            iSocketPresenter2.connectIng();
        }
    }

    @Override
    public void connectSuccess() {
        for (String key : presenterMap.keySet()) {
            ISocketPresenter iSocketPresenter2 = presenterMap.get(key);
            iSocketPresenter2.connectSuccess();
        }
    }

    @Override
    public void connectFail() {
        for (String key : presenterMap.keySet()) {
            ISocketPresenter iSocketPresenter2 = presenterMap.get(key);
            iSocketPresenter2.connectFail();
        }
    }

    @Override
    public void disConnect() {
        for (String key : presenterMap.keySet()) {
            ISocketPresenter iSocketPresenter2 = presenterMap.get(key);
            iSocketPresenter2.disConnect();
        }
    }

    @Override
    public void reConnectSuccess() {
        for (String key : presenterMap.keySet()) {
            ISocketPresenter iSocketPresenter2 = presenterMap.get(key);
            iSocketPresenter2.reConnectSuccess();
        }
    }

    @Override
    public void reConnectFail() {
        for (String key : presenterMap.keySet()) {
            ISocketPresenter iSocketPresenter2 = presenterMap.get(key);
            iSocketPresenter2.reConnectFail();
        }
    }

    @Override
    public void receiveMsg(String baseConfigInfo, String orign) {
        for (String key : presenterMap.keySet()) {
            ISocketPresenter iSocketPresenter2 = presenterMap.get(key);
            iSocketPresenter2.receiveMsg(baseConfigInfo, orign);
        }
    }

    @Override
    public void exceptionCatch(Throwable t) {
        for (String key : presenterMap.keySet()) {
            ISocketPresenter iSocketPresenter2 = presenterMap.get(key);
            iSocketPresenter2.exceptionCatch(t);
        }
    }

    /**
     * 清除对象
     */
    public static void clearInstance() {
        // Closes the connection before dropping the singleton, so the next getInstance starts with
        // no socket.
        if (socketService != null) {
            socketService.closeSocket();
            socketService = null;
        }
    }
}
