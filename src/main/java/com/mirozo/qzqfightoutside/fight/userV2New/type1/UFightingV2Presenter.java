package com.mirozo.qzqfightoutside.fight.userV2New.type1;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightChatBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.bean.MyLatLng;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.fence.bean.FenceLatLngBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.IBlePresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.IWebSocketPresenter;
import com.mirozo.qzqfightoutside.fight.socketData.BleData;
import com.mirozo.qzqfightoutside.fight.socketData.FightData;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAccept;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirRaid;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptCircle;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptMortar;
import com.mirozo.qzqfightoutside.fight.socketData.LocationData;
import com.mirozo.qzqfightoutside.fight.socketData.PlayerData;
import com.mirozo.qzqfightoutside.fight.userV2New.BaseUserFightPresenter;
import com.mirozo.qzqfightoutside.fight.voice.VoiceImpl;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketHeartData;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.utils.stepUtils.StepCount;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class UFightingV2Presenter extends BaseUserFightPresenter implements ISocketPresenter, IWebSocketPresenter, IBlePresenter,
        SensorEventListener, AMapLocationListener {
    private final String TAG = UFightingV2Presenter.class.getSimpleName();
    private static UFightingV2Presenter presenter;
    private IUFightingV2Activity activity;
    private IUFightResultActivity resultActivity;
    private List<FightMemberBean> allList = new ArrayList<>();
    private List<FightMemberBean> redDataList = new ArrayList<>();
    private List<FightMemberBean> blueDataList = new ArrayList<>();
    public List<LocationAcceptMortar> mortarList = new ArrayList<>();
    private List<FightChatBean> fightChatList = new ArrayList<>();
    private List<FightChatBean> fightEnemyChatList = new ArrayList<>();
    private CountDownTimer refreshTimer;
    private int screenTime = 0;
    private List<FightMemberBean> bitmapList = new ArrayList<>();
    private LocationAccept locationAccept;
    private LocationData locationData;
    private LocationClient mLocationClient;
    private AMapLocationClient gaoDeLocationClient;
    private AMapLocationClientOption gaoDeLocationOption;
    private LocationAcceptAirRaid raid;
    private LocationAcceptCircle poisonCircle;
    private boolean isFence;
    private SensorManager mSensorManager;
    private long fightTime = 0;
    private CountDownTimer memberTimer;
    private boolean hasRecord = false;
    private Timer fightTimer;
    private WebSocketHeartData webSocketHeartData;
    private CountDownTimer locateTimer;
    private Vibrator vibrator;
    private String lastAirRaidTime;
    private StepCount mStepCount;
    private int lastStepCount = 0;
    private int addStepCount = 0;
    private int nowBuSu = 0;
    private CountDownTimer webHeartTimer;
    private VoiceImpl voiceImpl;

    @Override
    protected void refreshMissionMsgCount(int count) {
        if (activity != null) {
            activity.refreshMissionMsgCount(count);
        }
    }

    /**
     * Lazily created singleton without synchronization, so it must be first called from one
     * thread. Only the first caller's context is used; later calls ignore the argument.
     */
    public static UFightingV2Presenter getInstance(Context context) {
        if (presenter == null) {
            presenter = new UFightingV2Presenter(context);
        }
        return presenter;
    }

    private UFightingV2Presenter(Context context) {
        super(context);
        createBle(context, getClass().getName(), this);
        createSocket(context, getClass().getName(), this);
        createWebSocket(context, getClass().getName(), this);
    }

    public void initData(int fight, int chatRoomId) {
        // State is reset only for a new or different fight id. Re-entering the same fight keeps
        // timers, chat and member lists. The enemy chat and mortar lists are not cleared here.
        if (this.fight == 0 || this.fight != fight) {
            cancelRefreshTimer();
            stopLocate();
            cancelLocateTimer();
            cancelWebSocketHeartTimer();
            cancelFightTimer();
            cancelMemberTimer();
            releaseVoicePlayer();
            this.fight = fight;
            this.account = SharePreferenceUtil.getInstance(context).getAccount();
            this.token = SharePreferenceUtil.getInstance(context).getToken();
            this.userId = SharePreferenceUtil.getInstance(context).getUserId();
            this.organization = SharePreferenceUtil.getInstance(context).getOrganization();
            this.chatRoomId = chatRoomId;
            fightChatList.clear();
            fightBean = null;
            bitmapList.clear();
            allList.clear();
            redDataList.clear();
            blueDataList.clear();
            resetStepCount();
        }
        // Runs on every call, including re-entry to the same fight, so the application always
        // points at this instance.
        MainApplication.setUserFightPresenter(presenter);
        initSensorManager();
    }

    public void setIUFightingV2NewActivity(IUFightingV2Activity activity) {
        this.activity = activity;
    }

    public void setIUFightResultNewActivity(IUFightResultActivity activity) {
        this.resultActivity = activity;
    }

    public List<FightMemberBean> getRedDataList() {
        return redDataList;
    }

    public List<FightMemberBean> getBlueDataList() {
        return blueDataList;
    }

    public LocationAccept getLocationAccept() {
        return locationAccept;
    }

    public List<LocationAcceptMortar> getMortarList() {
        return mortarList;
    }

    public List<FightChatBean> getFightChatList() {
        return fightChatList;
    }

    public void setFightChatList(int type, String msg) {
        fightChatList.add(new FightChatBean("[" + MyUtil.getDistanceMin(fightTime) + "] ", type, msg));
        if (activity != null) {
            activity.refreshFightChat(fightChatList);
        }
    }

    /**
     * Posts to the main looper so callers on worker threads can append chat safely. The timestamp
     * is taken from fightTime when the post runs, not when it is queued.
     */
    public void setFightChatListChildThread(final int type, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fightChatList.add(new FightChatBean("[" + MyUtil.getDistanceMin(fightTime) + "] ", type, msg));
                if (activity != null) {
                    activity.refreshFightChat(fightChatList);
                }
            }
        });
    }

    public List<FightChatBean> getFightEnemyChatList() {
        return fightEnemyChatList;
    }

    public void setFightEnemyChatList(int type, String msg, String mip) {
        fightEnemyChatList.add(new FightChatBean("[" + MyUtil.getDistanceMin(fightTime) + "] ", type, msg, mip));
        if (activity != null) {
            activity.refreshFightEnemyChat(fightEnemyChatList);
        }
    }

    private void refreshDataDelay() {
        if (refreshTimer == null) {
            // One-shot 30 s timer. Polling continues because refreshData leads to analyzeFight,
            // which calls refreshDataDelay again.
            refreshTimer = new CountDownTimer(30 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (activity != null) {
                        screenTime++;
                        // The screen is woken on every second expiry while an activity is
                        // attached. For example, expiry 1 sets the count to 1, and expiry 2 sets
                        // it to 2, which resets it and wakes the screen, so this happens about
                        // every 60 s.
                        if (screenTime > 1) {
                            screenTime = 0;
                            MyUtil.wakeUpScreen(context);
                        }
                    }
                    // Dead or eliminated players stop polling, so the loop ends here.
                    if (fightBean != null && fightBean.player != null && fightBean.player.hp != 0 && fightBean.player.out != 1) {
                        refreshData();
                    }
                }
            };
        }
        // Cancel before start restarts the full 30 s instead of leaving the old countdown running.
        refreshTimer.cancel();
        refreshTimer.start();
    }

    public void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * First step of the refresh chain: the Fight request, then the Player request in
     * getFightPlayer, then analyzeFight.
     */
    public void refreshData() {
        FightData data = new FightData();
        data.cmd = "Fight";
        data.fight = fight;
        data.user = userId;
        socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String data) {
                Type type = new TypeToken<SocketBean<FightBean>>() {
                }.getType();
                SocketBean<FightBean> result = new Gson().fromJson(data, type);
                FightBean fightBean = result.data;
                getFightPlayer(fightBean);
            }

            @Override
            public void sendMsgFailure(String msg) {
                if (activity != null) {
                    activity.onRefreshDataFailure(msg);
                }
            }

            @Override
            public void sendMsgInvalid(String msg) {
                if (activity != null) {
                    activity.onRefreshDataFailure(msg);
                }
            }
        });
    }

    private void refreshBle() {
        // Nothing is reported unless a device with both a name and an address is bound.
        if (getBluetoothDevice() == null || TextUtils.isEmpty(getBluetoothDevice().getName()) ||
                TextUtils.isEmpty(getBluetoothDevice().getAddress())) {
            return;
        }
        // Skips the Ble message when the server already holds this device name. This relies on
        // fightBean.player being set just before in getFightPlayer.
        if (TextUtils.equals(fightBean.player.bleName, getBluetoothDevice().getName())) {
            return;
        }
        BleData data = new BleData();
        data.cmd = "Ble";
        data.bleName = bleService.getBluetoothDevice().getName();
        data.user = userId;
        data.fight = fight;
        socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String data) {
            }

            @Override
            public void sendMsgFailure(String msg) {
                if (activity != null) {
                    activity.sendMsgFailure(msg);
                }
            }

            @Override
            public void sendMsgInvalid(String msg) {
                if (activity != null) {
                    // Shows a fixed fight-ended text instead of the server's message.
                    activity.sendMsgInvalid("对局已结束");
                }
            }
        });
    }

    private void getFightPlayer(final FightBean result) {
        PlayerData data = new PlayerData();
        data.cmd = "Player";
        data.fight = result.fight;
        data.user = userId;
        // Requests the current user's own player record, since user and target are the same.
        data.targetUser = userId;
        socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String data) {
                Type type = new TypeToken<SocketBean<FightMemberBean>>() {
                }.getType();
                SocketBean<FightMemberBean> result2 = new Gson().fromJson(data, type);
                FightMemberBean memberBean = result2.data;
                result.player = memberBean;
                fightBean = result;
                refreshBle();
                analyzeFight();
            }

            @Override
            public void sendMsgFailure(String msg) {
                // On failure, an existing fightBean is kept and this new result is dropped. The
                // player is nulled so analyzeFight takes the teardown path.
                if (fightBean == null) {
                    fightBean = result;
                }
                fightBean.player = null;
                analyzeFight();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                if (activity != null) {
                    activity.onRefreshDataFailure(msg);
                }
            }
        });
    }

    private void analyzeFight() {
        // The fence is rebuilt only when the fight carries one; otherwise the previous fenceList
        // stays. A non-numeric lat or lng throws NumberFormatException.
        if (!TextUtils.isEmpty(fightBean.mapFence)) {
            fenceList.clear();
            Type type = new TypeToken<List<FenceLatLngBean>>() {
            }.getType();
            List<FenceLatLngBean> list = new Gson().fromJson(fightBean.mapFence, type);
            for (int i = 0; i < list.size(); i++) {
                FenceLatLngBean bean = list.get(i);
                MyLatLng myLatLng = new MyLatLng(Double.parseDouble(bean.lat),
                        Double.parseDouble(bean.lng));
                fenceList.add(myLatLng);
            }
        }
        // Without a player record, the screen is told to close and every timer plus location is
        // stopped. This also ends the 30 s polling loop.
        if (fightBean.player == null) {
            if (activity != null) {
                activity.onRefreshDataFailure("读取失败，请刷新");
            }
            if (activity != null) {
                activity.receiveDelete();
            }
            cancelRefreshTimer();
            stopLocate();
            cancelWebSocketHeartTimer();
            cancelLocateTimer();
            cancelFightTimer();
            cancelMemberTimer();
            return;
        }
        if (fightBean.player.hp != 0 && fightBean.player.out != 1) {
            refreshDataDelay();
        }
        if (isWebSocketConnect()) {
            sendWebHeart();
        }
        startLocate();
        // 没开始，尝试开始，已结束
        if (fightBean.startTime == null && fightBean.stopTime == null) {
            if (fightBean.tryMode == 1) {
                // fightStateValue 0 is a trial start and 1 is waiting to start.
                this.fightStateValue = 0;
                sendBleMsgDelay(BleStateBean.V2_TRY_FIGHT);
            } else {
                this.fightStateValue = 1;
                sendBleMsgDelay(BleStateBean.V2_NO_FIGHT);
            }
            sendBleMsgDelay(BleStateBean.setHitLevel(fightBean.player.voltage));
            // Duration is in minutes, converted to ms. For example, 30 min gives 30 * 60 * 1000 =
            // 1,800,000.
            fightTime = fightBean.duration * 60 * 1000;
            if (activity != null) {
                activity.refreshFightTime(MyUtil.getDistanceTime(fightTime));
            }
        } else if (fightBean.startTime != null && fightBean.stopTime == null) {
            this.fightStateValue = 2;
            // The local step count only ever rises to the server value, never drops to it.
            if (nowBuSu < fightBean.player.steps) {
                nowBuSu = fightBean.player.steps;
            }
            // A dead or eliminated player gets the gun locked without a start message. Otherwise
            // start is sent, then the server's lock state is applied.
            if (fightBean.player.out == 1 || fightBean.player.hp == 0) {
                sendBleMsgDelay(BleStateBean.V2_SET_LOCK_GUN);
            } else {
                sendBleMsgDelay(BleStateBean.V2_START_FIGHT);
                if (fightBean.player.gunLock == 1) {
                    sendBleMsgDelay(BleStateBean.V2_SET_LOCK_GUN);
                } else {
                    sendBleMsgDelay(BleStateBean.V2_RELEASE_LOCK_GUN);
                }
            }
            if (activity != null) {
                activity.refreshBleed(fightBean.player.poison);
            }
            // The countdown is derived from server times rather than the device clock.
            startCountTime(fightBean.curTime, fightBean.startTime, fightBean.duration);
        } else if (fightBean.startTime != null && fightBean.stopTime != null) {
            //结算界面
            handleStopFight();
        }
        // Sent after the state-specific messages above, for every state including finished.
        sendBleMsgDelay(BleStateBean.V2_CHECK_LIFE);
        if (fightBean.player.out != 0) {
            sendBleMsgDelay(BleStateBean.V2_FIGHT_OUT);
        }
        if (activity != null) {
            activity.onRefreshData(fightBean);
            // Helmet and armor indicators are reset to off on each refresh.
            activity.refreshHelmetArmor(false, false);
            activity.refreshMyHp(fightBean.player.hp);
        }
        refreshMember();
    }

    public void cancelMemberTimer() {
        if (memberTimer != null) {
            memberTimer.cancel();
            memberTimer = null;
        }
    }

}
