/*
 * Keeps one shared presenter that connects to the target socket server through SocketService. It
 * passes connection events and Bind/Unbind messages to a registered list screen and runs a
 * heartbeat loop. Creating it tears down the other fight presenters held by MainApplication, then
 * registers this one there and with SocketService under its class name. The heartbeat reschedules
 * itself: sendHeart sends a HeartBeat message and restarts a 3-second timer whose finish calls
 * sendHeart again. The loop needs both setSendHeart(true) and a connected socket; clearInstance
 * undoes the registration, timer and socket.
 */
package com.mirozo.qzqfightoutside.fighttarget.referee;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.SocketService;
import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.HeartData;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;

public class RFightTargetPresenter implements ISocketPresenter {
    private final String TAG = "UFightService";

    /**
     * Singleton reference set by getInstance and cleared by clearInstance, so the next getInstance
     * after a clear builds a new instance.
     */
    private static RFightTargetPresenter presenter;

    private Context context;

    private SocketService socketService;
    private IRTargetRoomListActivity irTargetRoomListActivity;

    private CountDownTimer heartTimer;
    /**
     * Gate for the heartbeat loop; false by default, so nothing is sent until setSendHeart(true).
     */
    private boolean isSendHeart;

    /**
     * Sent as the heartbeat's user; stays 0 until setUserId is called.
     */
    private int userId;

    private RFightTargetPresenter(Context context) {
        if (this.context == null) {
            this.context = context;
        }
        // Keeps a single fight presenter alive: the other presenters are destroyed before this one
        // is registered with MainApplication.
        MainApplication.destroyRefereeFightPresenter();
        MainApplication.destroyUserFightTargetPresenter();
        MainApplication.destroyUserFightPresenter();
        MainApplication.setRefereeFightTargetPresenter(this);
        socketService = SocketService.getInstance(context);
        // Registered under the class name, which clearInstance uses as the key to remove it again.
        socketService.addISocketPresenter(getClass().getName(), this);
    }

    /**
     * The context is used only when the instance is first built; later calls ignore it.
     */
    public static RFightTargetPresenter getInstance(Context context) {
        if (presenter == null) {
            presenter = new RFightTargetPresenter(context);
        }
        return presenter;
    }

    public void setIRTargetRoomListActivity(IRTargetRoomListActivity irTargetRoomListActivity) {
        this.irTargetRoomListActivity = irTargetRoomListActivity;
    }

    public boolean initSocket(boolean connectNew) {
        // The protocol version is set before connecting, so the target-port connection uses
        // version 2.
        socketService.setVersion(2);
        return socketService.initSocket(connectNew, RetrofitHttpTask.serverPortTarget);
    }

    public void initSocketEnforce(boolean connectNew) {
        socketService.initSocketEnforce(connectNew, RetrofitHttpTask.serverPortTarget);
    }

    public void sendSocketMsg(BaseFightData baseFightData, MessageQueen.OnSendMsgCallback callback) {
        socketService.sendSocketMsg(baseFightData, callback);
    }

    public boolean isSocketConnect() {
        return socketService.isSocketConnect();
    }

    public void closeSocket() {
        socketService.closeSocket();
    }

    private void startHeartTimer() {
        Log.d(TAG, "startLocateTimer");
        if (heartTimer == null) {
            // Runs 3000 ms with 1000 ms ticks that do nothing; only onFinish matters, giving one
            // heartbeat about every 3 seconds.
            heartTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "onFinish");
                    sendHeart();
                }
            };
        }
        // Cancelling first means a repeat call restarts the countdown from the full 3 seconds.
        heartTimer.cancel();
        heartTimer.start();
    }

    public void closeHeartTimer() {
        if (heartTimer != null) {
            heartTimer.cancel();
            // Nulled so the next startHeartTimer builds a fresh timer.
            heartTimer = null;
        }
    }

    private HeartData heartData;

    public void sendHeart() {
        // Either early return skips startHeartTimer, so the loop stops until connectSuccess or
        // reConnectSuccess calls sendHeart again.
        if (!socketService.isSocketConnect()) {
            return;
        }
        if (!isSendHeart) {
            return;
        }
        // One HeartData object is reused for every beat. Because cmd and user are rewritten each
        // time, a changed userId appears in the next beat.
        if (heartData == null) {
            heartData = new HeartData();
        }
        heartData.cmd = "HeartBeat";
        heartData.user = userId;
        sendSocketMsg(heartData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String action) {

            }

            @Override
            public void sendMsgFailure(String action) {

            }

            @Override
            public void sendMsgInvalid(String action) {

            }
        });
        // Rescheduled right after queuing the send, whatever the callback later reports.
        startHeartTimer();
    }

    public void refreshGroupList() {
        if (irTargetRoomListActivity != null) {
            irTargetRoomListActivity.refreshList();
        }
    }

    @Override
    public void connectSuccess() {
        // Restarts the heartbeat loop on a new connection before the screen is told.
        sendHeart();
        if (irTargetRoomListActivity != null) {
            irTargetRoomListActivity.connectSuccess();
        }
    }

    @Override
    public void connectFail() {
        if (irTargetRoomListActivity != null) {
            irTargetRoomListActivity.connectFailure();
        }
    }

    @Override
    public void disConnect() {
        if (irTargetRoomListActivity != null) {
            irTargetRoomListActivity.socketDisconnect();
        }
    }

    @Override
    public void reConnectSuccess() {
        sendHeart();
        if (irTargetRoomListActivity != null) {
            irTargetRoomListActivity.reConnectSuccess();
        }
    }

    @Override
    public void reConnectFail() {
        if (irTargetRoomListActivity != null) {
            irTargetRoomListActivity.reConnectFail();
        }
    }

    @Override
    public void exceptionCatch(Throwable throwable) {

    }

    @Override
    public void receiveMsg(String action, String message) {
        // Bind and Unbind both just refresh the list, and other actions are ignored. action must
        // not be null, or equals throws.
        if (action.equals("Unbind")) {
            if (irTargetRoomListActivity != null) {
                irTargetRoomListActivity.refreshList();
            }
        } else if (action.equals("Bind")) {
            if (irTargetRoomListActivity != null) {
                irTargetRoomListActivity.refreshList();
            }
        }
    }

    @Override
    public void connectIng() {

    }

    public void destroyInstance() {
        // Clears the static singleton, which may be a different object from this one, then drops
        // MainApplication's reference.
        if (presenter != null) {
            presenter.clearInstance();
        }
        MainApplication.setRefereeFightTargetPresenter(null);
    }

    public void clearInstance() {
        // Does nothing once presenter is null, so a repeated call does not unregister or close the
        // socket again.
        if (presenter != null) {
            socketService.removeISocketPresenter(getClass().getName());
            closeHeartTimer();
            closeSocket();
            presenter = null;
        }
    }

    public void setUserId(int id) {
        userId = id;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isSendHeart() {
        return isSendHeart;
    }

    public void setSendHeart(boolean sendHeart) {
        isSendHeart = sendHeart;
    }
}
