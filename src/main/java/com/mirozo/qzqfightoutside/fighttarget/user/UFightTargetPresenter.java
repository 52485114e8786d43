/*
 * Bridges the SocketService connection to up to three registered screens: a room list and two room
 * detail variants. The constructor obtains SocketService and registers the presenter under its
 * class name. Each connection event is relayed to every screen that is set, and receiveMsg turns
 * Shot and Start JSON into ShotAccept and StartGetAccept objects with Gson. A CountDownTimer
 * drives the heartbeat: sendHeart sends a HeartData holding the stored userId and groupId and then
 * rearms the timer, whose finish calls sendHeart again about 3 seconds later. The loop continues
 * only while isSendHeart is true and the socket reports connected, and connectSuccess and
 * reConnectSuccess restart it.
 */
package com.mirozo.qzqfightoutside.fighttarget.user;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.google.gson.Gson;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.SocketService;
import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.HeartData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.ShotAccept;
import com.mirozo.qzqfightoutside.fighttarget.socketData.StartGetAccept;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;

public class UFightTargetPresenter implements ISocketPresenter {
    private final String TAG = "UFightService";

    /**
     * Singleton slot, set by getInstance and cleared by clearInstance; getService returns it as
     * is, so it can be null.
     */
    private static UFightTargetPresenter presenter;


    /**
     * Screens notified of socket events; each may be null, and every callback checks before
     * calling it.
     */
    private IUTargetRoomListActivity iuTargetRoomListActivity;
    private IUTargetRoomDetailActivity iuTargetRoomDetailActivity;
    private IUTargetRoomDetailType2Activity iuTargetRoomDetailType2Activity;
    private Context context;
    private SocketService socketService;

    /**
     * Calls the three MainApplication destroy methods for the other presenters before storing
     * itself there, then registers with SocketService under its class name, the same key
     * clearInstance removes.
     */
    private UFightTargetPresenter(Context context) {
        if (this.context == null) {
            this.context = context;
        }

        MainApplication.destroyRefereeFightPresenter();
        MainApplication.destroyRefereeFightTargetPresenter();
        MainApplication.destroyUserFightPresenter();

        MainApplication.setUserFightTargetPresenter(this);

        socketService = SocketService.getInstance(context);
        socketService.addISocketPresenter(getClass().getName(), this);
    }

    /**
     * Lazily creates the singleton; the context argument is used only on the first call, and later
     * calls ignore it.
     */
    public static UFightTargetPresenter getInstance(Context context) {
        if (presenter == null) {
            presenter = new UFightTargetPresenter(context);
        }
        return presenter;
    }

    /**
     * Returns the current singleton without creating one; null before getInstance or after
     * clearInstance.
     */
    public static UFightTargetPresenter getService() {
        return presenter;
    }

    //设置游客房间列表页面
    public void setIUTargetRoomListActivity(IUTargetRoomListActivity iuTargetRoomListActivity) {
        this.iuTargetRoomListActivity = iuTargetRoomListActivity;
    }

    //设置游客房间详情页面
    public void setIUTargetRoomDetailActivity(IUTargetRoomDetailActivity iuTargetRoomDetailActivity) {
        this.iuTargetRoomDetailActivity = iuTargetRoomDetailActivity;
    }

    //设置游客房间详情页面2
    public void setIUTargetRoomDetailType2Activity(IUTargetRoomDetailType2Activity iuTargetRoomDetailType2Activity) {
        this.iuTargetRoomDetailType2Activity = iuTargetRoomDetailType2Activity;
    }

    /**
     * Switches SocketService to version 2 before connecting on the target port from
     * RetrofitHttpTask, and returns the service's result.
     */
    public boolean initSocket(boolean isInit) {
        socketService.setVersion(2);
        return socketService.initSocket(isInit, RetrofitHttpTask.serverPortTarget);
    }

    /**
     * Like initSocket but goes through initSocketEnforce and does not set the version.
     */
    public void initSocketEnforce(boolean isInit) {
        socketService.initSocketEnforce(isInit, RetrofitHttpTask.serverPortTarget);
    }

    public void sendSocketMsg(BaseFightData data, MessageQueen.OnSendMsgCallback onSendMsgCallback) {
        socketService.sendSocketMsg(data, onSendMsgCallback);
    }

    public boolean isSocketConnect() {
        return socketService.isSocketConnect();
    }

    public void closeSocket() {
        socketService.closeSocket();
    }

    //心跳包定时器
    private CountDownTimer heartTimer;

    //开启心跳包定时器，3秒后发送下一个心跳包
    private void startHeartTimer() {
        Log.d(TAG, "startLocateTimer");
        // The timer is built once and reused until closeHeartTimer discards it.
        if (heartTimer == null) {
            // 3000 ms total with 1000 ms ticks; the ticks do nothing, and only onFinish matters.
            heartTimer = new CountDownTimer(3 * 1000, 1000) {
                @Override
                public void onTick(long unit) {
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "onFinish");
                    // Calling sendHeart here closes the loop, because sendHeart ends by restarting
                    // this timer.
                    sendHeart();
                }
            };
        }
        // Cancelling first restarts a countdown that is already running, so only one finish is
        // pending. For example, a reconnect that calls sendHeart mid-wait pushes the next beat to
        // 3 s after that call.
        heartTimer.cancel();
        heartTimer.start();
    }

    /**
     * Stops and discards the timer, and the next startHeartTimer builds a new one. isSendHeart is
     * not cleared, so a later connect event restarts the beats.
     */
    public void closeHeartTimer() {
        if (heartTimer != null) {
            heartTimer.cancel();
            heartTimer = null;
        }
    }

    /**
     * Identity values copied into every heartbeat; set them before heartbeats begin, otherwise 0
     * is sent.
     */
    private int userId;
    private int groupId;
    /**
     * A single HeartData instance is reused and overwritten on each send.
     */
    private HeartData heartData;

    //是否发送心跳包
    private boolean isSendHeart;

    //发送心跳包
    public void sendHeart() {
        // A disconnected socket or a cleared flag returns before startHeartTimer, which ends the
        // loop until something calls sendHeart again, as connectSuccess and reConnectSuccess do.
        if (!socketService.isSocketConnect()) {
            return;
        }
        if (!isSendHeart) {
            return;
        }

        if (heartData == null) {
            heartData = new HeartData();
        }
        // The fields are rewritten every time, so a changed userId or groupId takes effect on the
        // next beat.
        heartData.cmd = "HeartBeat";
        heartData.user = userId;
        heartData.group = groupId;

        // Send results are ignored; the next beat is scheduled whatever the outcome.
        sendSocketMsg(heartData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String tag) {

            }

            @Override
            public void sendMsgFailure(String tag) {

            }

            @Override
            public void sendMsgInvalid(String tag) {

            }
        });

        // Rearm after sending: a beat at 0 s leads to the next one about 3 s later, and so on
        // while both checks above pass.
        startHeartTimer();
    }

    /**
     * Lets other code ask the list screen to reload; it does nothing when no list screen is set.
     */
    public void refreshGroupList() {
        if (iuTargetRoomListActivity != null) {
            iuTargetRoomListActivity.refreshList();
        }
    }

    /**
     * Clears the static singleton through clearInstance, then nulls the presenter field held by
     * MainApplication.
     */
    public void destroyInstance() {
        if (presenter != null) {
            presenter.clearInstance();
        }
        MainApplication.userFightTargetPresenter = null;
    }

    /**
     * Unregisters from SocketService before stopping the timer and closing the socket, then drops
     * the singleton. Once presenter is null, a second call does nothing.
     */
    public void clearInstance() {
        if (presenter != null) {
            socketService.removeISocketPresenter(getClass().getName());
            closeHeartTimer();
            closeSocket();

            presenter = null;
        }
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public boolean isSendHeart() {
        return isSendHeart;
    }

    /**
     * Gate checked by sendHeart. Set it true before connecting so that connectSuccess starts the
     * beats, or set it false to let the current loop end at its next timer finish.
     */
    public void setSendHeart(boolean sendHeart) {
        isSendHeart = sendHeart;
    }

    ///==============================================ISocketPresenter======================================
    @Override
    public void receiveMsg(String cmd, String msg) {
         // Shot JSON becomes a ShotAccept and goes to both detail screens, whichever are set; a
         // cmd matching no branch is dropped.
         if (cmd.equals("Shot")) {
            ShotAccept shotAccept = new Gson().fromJson(msg, ShotAccept.class);
            if (iuTargetRoomDetailActivity != null) {
                iuTargetRoomDetailActivity.receiveShot(shotAccept);
            }
            if (iuTargetRoomDetailType2Activity != null) {
                iuTargetRoomDetailType2Activity.receiveShot(shotAccept);
            }
        }

        // Start is decoded into StartGetAccept and delivered only to the type-2 detail screen.
        if(cmd.equals("Start")){
            StartGetAccept startAccept = new Gson().fromJson(msg, StartGetAccept.class);
            if (iuTargetRoomDetailType2Activity != null) {
                iuTargetRoomDetailType2Activity.receiveStart(startAccept);
            }
        }else if (cmd.equals("Unbind")) {
            if (iuTargetRoomDetailActivity != null) {
                iuTargetRoomDetailActivity.receiveUnbind();
            }
            if (iuTargetRoomDetailType2Activity != null) {
                iuTargetRoomDetailType2Activity.receiveUnbind();
            }
            if (iuTargetRoomListActivity != null) {
                iuTargetRoomListActivity.refreshList();
            }
        }else if (cmd.equals("ChangeGroup")) {
            if (iuTargetRoomListActivity != null) {
                iuTargetRoomListActivity.refreshList();
            }
        }
    }

    @Override
    public void exceptionCatch(Throwable throwable) {

    }

    /**
     * Starts the heartbeat loop, if isSendHeart is set, before notifying the screens in list,
     * detail and type-2 order.
     */
    @Override
    public void connectSuccess() {
        sendHeart();

        if(iuTargetRoomListActivity != null){
            iuTargetRoomListActivity.connectSuccess();
        }
        if(iuTargetRoomDetailActivity != null){
            iuTargetRoomDetailActivity.connectSuccess();
        }
        if(iuTargetRoomDetailType2Activity != null){
            iuTargetRoomDetailType2Activity.connectSuccess();
        }
    }

    @Override
    public void connectIng() {

    }

    /**
     * Relays a connection failure to every screen that is set; heartbeats are not touched here.
     */
    @Override
    public void connectFail() {
        if(iuTargetRoomListActivity != null){
            iuTargetRoomListActivity.connectFailure();
        }
        if(iuTargetRoomDetailActivity != null){
            iuTargetRoomDetailActivity.connectFailure();
        }
        if(iuTargetRoomDetailType2Activity != null){
            iuTargetRoomDetailType2Activity.connectFailure();
        }
    }

    /**
     * Relays a disconnect to every screen that is set. The timer keeps running, and if
     * isSocketConnect then reports false, the next finish ends the loop.
     */
    @Override
    public void disConnect() {
        if(iuTargetRoomListActivity != null){
            iuTargetRoomListActivity.socketDisconnect();
        }
        if(iuTargetRoomDetailActivity != null){
            iuTargetRoomDetailActivity.socketDisconnect();
        }
        if(iuTargetRoomDetailType2Activity != null){
            iuTargetRoomDetailType2Activity.socketDisconnect();
        }
    }

    /**
     * Same as connectSuccess: it resumes heartbeats first, because the loop may have stopped while
     * the socket was down, and then notifies the screens.
     */
    @Override
    public void reConnectSuccess() {
        sendHeart();

        if(iuTargetRoomListActivity != null){
            iuTargetRoomListActivity.reConnectSuccess();
        }
        if(iuTargetRoomDetailActivity != null){
            iuTargetRoomDetailActivity.reConnectSuccess();
        }
        if(iuTargetRoomDetailType2Activity != null){
            iuTargetRoomDetailType2Activity.reConnectSuccess();
        }
    }

    /**
     * Relays a failed reconnect to every screen that is set, without touching heartbeats.
     */
    @Override
    public void reConnectFail() {
        if(iuTargetRoomListActivity != null){
            iuTargetRoomListActivity.reConnectFail();
        }
        if(iuTargetRoomDetailActivity != null){
            iuTargetRoomDetailActivity.reConnectFail();
        }
        if(iuTargetRoomDetailType2Activity != null){
            iuTargetRoomDetailType2Activity.reConnectFail();
        }
    }
}
