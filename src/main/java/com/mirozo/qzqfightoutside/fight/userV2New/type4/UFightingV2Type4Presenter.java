/*
 * Runs one player's side of an outdoor fight as a single shared presenter that links the
 * game-server socket, a web socket, a Bluetooth gun device, the Baidu or AMap location client, the
 * step and orientation sensors, and the fight screen. initData resets per-fight state, and
 * refreshData fetches the fight and then the player, after which analyzeFight sets fightStateValue
 * (0 test, 1 waiting, 2 running, 3 ended), sends device commands and arms the refresh, heart and
 * member timers. Location callbacks fill the shared LocationData and check the poison circle,
 * fence, air raids and air drops against the last LocationAccept, which sendLocate uploads and
 * replaces every 3 s. Device frames go through analyzeValueV2 into HP, armor and helmet messages
 * whose success callbacks write fightBean.player, while receiveMsg applies server pushes to the
 * member list and fight state. Teardown paths cancel the timers and location and differ in what
 * else they release.
 */
package com.mirozo.qzqfightoutside.fight.userV2New.type4;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mirozo.app.ble.BleConnector;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightChatBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.bean.MyLatLng;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.fence.bean.FenceLatLngBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.BleService;
import com.mirozo.qzqfightoutside.fight.serviceNew.IBlePresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.IWebSocketPresenter;
import com.mirozo.qzqfightoutside.fight.socketData.ArmorData;
import com.mirozo.qzqfightoutside.fight.socketData.BleData;
import com.mirozo.qzqfightoutside.fight.socketData.DeleteData;
import com.mirozo.qzqfightoutside.fight.socketData.DisconnectBleData;
import com.mirozo.qzqfightoutside.fight.socketData.ExitData;
import com.mirozo.qzqfightoutside.fight.socketData.FightData;
import com.mirozo.qzqfightoutside.fight.socketData.GetHpAccept;
import com.mirozo.qzqfightoutside.fight.socketData.GetMemberData;
import com.mirozo.qzqfightoutside.fight.socketData.GunLockData;
import com.mirozo.qzqfightoutside.fight.socketData.HelmetData;
import com.mirozo.qzqfightoutside.fight.socketData.HpData;
import com.mirozo.qzqfightoutside.fight.socketData.LifeData;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAccept;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDrop;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirRaid;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptArray;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptCircle;
import com.mirozo.qzqfightoutside.fight.socketData.LocationData;
import com.mirozo.qzqfightoutside.fight.socketData.MvpData;
import com.mirozo.qzqfightoutside.fight.socketData.OutData;
import com.mirozo.qzqfightoutside.fight.socketData.PlayerData;
import com.mirozo.qzqfightoutside.fight.socketData.TryFightData;
import com.mirozo.qzqfightoutside.fight.socketData.VoltageData;
import com.mirozo.qzqfightoutside.fight.userV2New.BaseUserFightPresenter;
import com.mirozo.qzqfightoutside.fight.userV2New.type1.IUFightResultActivity;
import com.mirozo.qzqfightoutside.fight.voice.VoiceImpl;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketFileAccept;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketHeartData;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.utils.stepUtils.StepCount;
import com.mirozo.qzqfightoutside.utils.stepUtils.StepValuePassListener;
import com.mirozo.qzqfightoutside.webSocket.data.WebMessageQueen;
import com.mirozo.qzqfightoutside.webSocket.data.WebSocketBean;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 室外2.0 对战 Presenter
 */
public class UFightingV2Type4Presenter extends BaseUserFightPresenter implements ISocketPresenter, IWebSocketPresenter, IBlePresenter,
        SensorEventListener, AMapLocationListener {
    /**
     * Log tag used only for the member-count log in refreshMember; the other log calls use literal
     * tags.
     */
    private final String TAG = "UFightingV4Presenter";

    /**
     * The fight screen; every call on it is null-checked, so the presenter keeps processing
     * socket, device and location events while no screen is attached.
     */
    private IUFightingV4NewActivity activity;
    /**
     * Result screen that only receives MVP pushes; whether it and the fight screen are null
     * decides how a Close push is handled.
     */
    private IUFightResultActivity resultActivity;
    /**
     * The single instance, created lazily by getInstance and set back to null by clearInstance.
     */
    private static UFightingV2Type4Presenter presenter;
    /**
     * Members of the current fight, merged by user id in refreshMember; getDataList hands out this
     * same list object, so callers see later merges and removals.
     */
    private List<FightMemberBean> dataList = new ArrayList<>();
    /**
     * Watchdog armed by refreshMember; cancelMemberTimer nulls it, while the reply callbacks only
     * cancel it, so the same object is reused on the next request.
     */
    CountDownTimer memberTimer;
    /**
     * refreshTimer fires after 30 s, webHeartTimer after 8 s and locateTimer after 3 s; the heart
     * and locate cancel methods keep the objects for reuse, while cancelRefreshTimer nulls its
     * timer.
     */
    private CountDownTimer refreshTimer, webHeartTimer, locateTimer;
    /**
     * Ticks fightTime forward each second once the fight has started; cancelFightTimer nulls it so
     * startCountTime builds a new one.
     */
    private Timer fightTimer;
    /**
     * Own event log shown in the chat panel; each entry carries an elapsed-time stamp taken from
     * fightTime when it was added.
     */
    private List<FightChatBean> fightChatList = new ArrayList<>();
    /**
     * Log of other members' hits and deaths built by receiveHp; initData does not clear it when
     * the fight changes.
     */
    private List<FightChatBean> fightEnemyChatList = new ArrayList<>();
    /**
     * Counts 30 s refresh cycles while a screen is attached, used to wake the screen on every
     * second cycle.
     */
    private int screenTime = 0;
    /**
     * Milliseconds: before the start it holds the full planned duration, after the start the
     * elapsed time since startTime.
     */
    private long fightTime = 0;

    private VoiceImpl voiceImpl;
    /**
     * One heart object reused for every send; setWebSocketHeartData rewrites its fields each time.
     */
    private WebSocketHeartData webSocketHeartData;
    /**
     * Shared upload payload: location callbacks write into it through setLocationDate and
     * sendLocate sends it, so the last fix is sent again every 3 s even without a new one.
     */
    private LocationData locationData;
    private Vibrator vibrator;
    /**
     * Last server reply to a Location upload; the location callbacks read its circle, airRaid,
     * airDrop and now fields on every fix.
     */
    private LocationAccept locationAccept;

    //计步
    private SensorManager mSensorManager;
    /**
     * False until the first step reading after resetStepCount; that first reading only becomes the
     * baseline.
     */
    private boolean hasRecord = false;
    /**
     * Accelerometer pedometer used when no hardware step sensor is available.
     */
    private StepCount mStepCount;
    /**
     * Previous cumulative reading; a delta against it is added to nowBuSu.
     */
    private int lastStepCount = 0;
    private int addStepCount = 0;
    /**
     * Steps counted in the running fight, uploaded as locationData.steps; analyzeFight raises it
     * to the server's count but never lowers it.
     */
    private int nowBuSu = 0;

    // 百度定位
    private LocationClient mLocationClient;
    //高德定位
    private AMapLocationClient gaoDeLocationClient;
    /**
     * 定位器参数
     */
    private AMapLocationClientOption gaoDeLocationOption;

    /**
     * Non-null while the player was last outside the safe circle; the null-to-set change is what
     * posts the gas chat line once.
     */
    private LocationAcceptCircle poisonCircle;
    /**
     * Raid zone the player was in at the previous fix, or null; it controls the one-time entry
     * voice and the countdown tracking in sendAirRaid.
     */
    private LocationAcceptAirRaid raid;
    /**
     * bombTime of the last raid whose damage was applied, so each bomb time deals damage at most
     * once.
     */
    private String lastAirRaidTime;
    /**
     * True while the player is outside the fence; the false-to-true change posts the fence chat
     * line once.
     */
    private boolean isFence;

    /**
     * Private so getInstance controls creation; the class name is the key for the BLE, socket and
     * web socket callback registrations that clearInstance later removes with the same key.
     */
    private UFightingV2Type4Presenter(Context context) {
        super(context);
        createBle(context, this.getClass().getName(), this);
        createSocket(context, this.getClass().getName(), this);
        createWebSocket(context, this.getClass().getName(), this);
    }

    public List<FightMemberBean> getDataList() {
        return dataList;
    }

    public long getFightTime() {
        return fightTime;
    }

    @Override
    protected void refreshMissionMsgCount(int count) {
        if (activity != null) {
            activity.refreshMissionMsgCount(count);
        }
    }

    public void setIUFightingV4NewActivity(IUFightingV4NewActivity activity) {
        this.activity = activity;
    }

    public void setIUFightResultNewActivity(IUFightResultActivity activity) {
        this.resultActivity = activity;
    }

    /**
     * Lazily creates the shared instance; the context is used only on first creation and ignored
     * on later calls, and the check is not synchronized, so callers are expected to be on one
     * thread.
     */
    public static UFightingV2Type4Presenter getInstance(Context context) {
        if (presenter == null) {
            presenter = new UFightingV2Type4Presenter(context);
        }
        return presenter;
    }

    /**
     * A full reset runs only when no fight is set yet or a different fight id arrives: timers and
     * location stop, credentials reload from preferences, and the chat, member list, fightBean and
     * step counters clear. Calling it again with the same fight keeps all of that state, so a
     * reopened screen continues the same session. The application registration and sensor
     * registration run on every call.
     */
    public void initData(int fight, int missionId) {
        if (this.fight == 0 || this.fight != fight) {
            cancelRefreshTimer();
            stopLocate();
            cancelLocateTimer();
            cancelWebSocketHeartTimer();
            cancelFightTimer();
            cancelMemberTimer();
            this.fight = fight;
            this.account = SharePreferenceUtil.getInstance(context).getAccount();
            this.token = SharePreferenceUtil.getInstance(context).getToken();
            this.userId = SharePreferenceUtil.getInstance(context).getUserId();
            this.organization = SharePreferenceUtil.getInstance(context).getOrganization();
            // The mission id is kept as the chat room id for this fight.
            this.chatRoomId = missionId;
            fightChatList.clear();
            fightBean = null;
            dataList.clear();
            resetStepCount();
        }
        MainApplication.setUserFightPresenter(presenter);
        initSensorManager();
    }

    public LocationAccept getLocationAccept() {
        return locationAccept;
    }

    public List<FightChatBean> getFightChatList() {
        return fightChatList;
    }

    /**
     * Adds an own-event line stamped with the elapsed time and redraws the chat; it touches the
     * list and the screen directly, so it must run on the main thread.
     */
    public void setFightChatList(int type, String message) {
        fightChatList.add(new FightChatBean("[" + MyUtil.getDistanceMin(fightTime) + "] ", type, message));
        if (activity != null) {
            activity.refreshFightChat(fightChatList);
        }
    }

    /**
     * Same as setFightChatList but posts the work to the main looper, for callers on other threads
     * such as the web socket message handler.
     */
    public void setFightChatListChildThread(final int type, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fightChatList.add(new FightChatBean("[" + MyUtil.getDistanceMin(fightTime) + "] ", type, message));
                if (activity != null) {
                    activity.refreshFightChat(fightChatList);
                }
            }
        });
    }

    public List<FightChatBean> getFightEnemyChatList() {
        return fightEnemyChatList;
    }

    /**
     * Records another member's event with their name; called from receiveHp on the socket callback
     * path.
     */
    public void setFightEnemyChatList(int type, String name, String message) {
        fightEnemyChatList.add(new FightChatBean("[" + MyUtil.getDistanceMin(fightTime) + "] ", type, name, message));
        if (activity != null) {
            activity.refreshFightEnemyChat(fightEnemyChatList);
        }
    }

    /**
     * 半分钟刷新一次数据
     */
    private void refreshDataDelay() {
        // The timer is built once; cancel followed by start restarts the full 30 s window, so each
        // analyzeFight call pushes the next refresh out. onFinish calls refreshData, whose replies
        // reach analyzeFight, which calls this again, so the loop continues only while the player
        // is alive and not out.
        if (refreshTimer == null) {
            refreshTimer = new CountDownTimer(1000 * 30, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    if (activity != null) {
                        // screenTime goes 1 on the first finish and 2 on the second, which resets
                        // it and wakes the screen, so the screen is woken about every 60 s while a
                        // screen is attached.
                        screenTime += 1;
                        if (screenTime > 1) {
                            screenTime = 0;
                            MyUtil.wakeUpScreen(context);
                        }
                    }
                    // Same alive-and-not-out test that analyzeFight uses before arming the timer,
                    // so a dead or out player stops the periodic refresh.
                    if (fightBean != null && fightBean.player != null
                            && fightBean.player.hp != 0 && fightBean.player.out != 1) {
                        refreshData();
                    }
                }
            };
        }
        refreshTimer.cancel();
        refreshTimer.start();
    }

    /**
     * Nulls the timer so the next refreshDataDelay builds a fresh one.
     */
    public void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * 重新刷新比赛数据
     */
    public void refreshData() {
        // First of a two-step fetch: the Fight command returns the FightBean without the player,
        // then getFightPlayer asks for this user's own member record. Failure and invalid replies
        // only notify the screen and leave fightBean as it was.
        FightData fightData = new FightData();
        fightData.cmd = "Fight";
        fightData.user = userId;
        fightData.fight = fight;
        socketService.sendSocketMsg(fightData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String message) {
                Type type = new TypeToken<SocketBean<FightBean>>() {
                }.getType();
                // The reply is cast without checks; a reply whose data is null reaches
                // getFightPlayer as null.
                FightBean result = ((SocketBean<FightBean>) new Gson().fromJson(message, type)).data;
                getFightPlayer(result);
            }

            @Override
            public void sendMsgFailure(String message) {
                if (activity != null) {
                    activity.onRefreshDataFailure(message);
                }
            }

            @Override
            public void sendMsgInvalid(String message) {
                if (activity != null) {
                    activity.onRefreshDataFailure(message);
                }
            }
        });
    }

    /**
     * 重新发送蓝牙名称
     */
    private void refreshBle() {
        // Reports the connected device name only when it differs from the player's stored bleName,
        // which reads fightBean.player; it is called only from the success path of getFightPlayer
        // after the player is attached. Success is ignored; an invalid reply is shown as the fight
        // having ended.
        if (getBluetoothDevice() != null && !TextUtils.isEmpty(getBluetoothDevice().getName()) &&
                !TextUtils.isEmpty(getBluetoothDevice().getAddress()) &&
                !TextUtils.equals(fightBean.player.bleName, getBluetoothDevice().getName())) {
            BleData bleData = new BleData();
            bleData.cmd = "Ble";
            bleData.bleName = bleService.getBluetoothDevice().getName();
            bleData.user = userId;
            bleData.fight = fight;
            socketService.sendSocketMsg(bleData, new MessageQueen.OnSendMsgCallback() {
                @Override
                public void sendMsgSuccess(String message) {
                }

                @Override
                public void sendMsgFailure(String message) {
                    if (activity != null) {
                        activity.sendMsgFailure(message);
                    }
                }

                @Override
                public void sendMsgInvalid(String message) {
                    if (activity != null) {
                        activity.sendMsgInvalid("对局已结束");
                    }
                }
            });
        }
    }

    /**
     * Asks for the player record with targetUser equal to the own user id. On success the record
     * is attached to the fetched fight, stored as fightBean, the device name is checked and
     * analyzeFight runs. On failure fightBean is stored with a null player, which analyzeFight
     * treats as a read failure and tears down; an invalid reply only notifies the screen and
     * leaves fightBean unchanged.
     */
    private void getFightPlayer(final FightBean result) {
        PlayerData playerData = new PlayerData();
        playerData.cmd = "Player";
        playerData.fight = result.fight;
        playerData.user = userId;
        playerData.targetUser = userId;
        socketService.sendSocketMsg(playerData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String message) {
                Type type = new TypeToken<SocketBean<FightMemberBean>>() {
                }.getType();
                FightMemberBean result2 = ((SocketBean<FightMemberBean>) new Gson().fromJson(message, type)).data;
                result.player = result2;
                fightBean = result;
                // Runs before analyzeFight so the name check sees the freshly attached player.
                refreshBle();
                analyzeFight();
            }

            @Override
            public void sendMsgFailure(String message) {
                result.player = null;
                fightBean = result;
                analyzeFight();
            }

            @Override
            public void sendMsgInvalid(String message) {
                if (activity != null) {
                    activity.onRefreshDataFailure(message);
                }
            }
        });
    }

    /**
     * Central state step after each refresh: rebuild the fence, stop everything if the player is
     * missing, re-arm the 30 s refresh, send a heart, start location, choose the fight state from
     * startTime and stopTime, send the matching device commands, redraw, and fetch members changed
     * since the list's newest updateTime.
     */
    private void analyzeFight() {
        // mapFence is JSON for a list of points with lat and lng strings; the inherited fenceList
        // is cleared and refilled only when mapFence is non-empty, and a non-numeric coordinate
        // makes parseDouble throw.
        if (!TextUtils.isEmpty(fightBean.mapFence)) {
            fenceList.clear();
            Type type = new TypeToken<List<FenceLatLngBean>>() {
            }.getType();
            List<FenceLatLngBean> fenceLatLngBeanList = new Gson().fromJson(fightBean.mapFence, type);

            for (int i = 0; i < fenceLatLngBeanList.size(); i++) {
                FenceLatLngBean fenceLatLngBean = fenceLatLngBeanList.get(i);
                MyLatLng myLatLng = new MyLatLng(Double.parseDouble(fenceLatLngBean.lat),
                        Double.parseDouble(fenceLatLngBean.lng));
                fenceList.add(myLatLng);
            }
        }
        // 读取失败
        if (fightBean.player == null) {
            // A null player means the player fetch failed; the screen is told of the failure and
            // of removal, and all timers and location stop.
            if (activity != null) {
                activity.onRefreshDataFailure("读取失败");
            }
            if (activity != null) {
                activity.receiveDelete();
            }
            cancelRefreshTimer();
            stopLocate();
            cancelLocateTimer();
            cancelWebSocketHeartTimer();
            cancelFightTimer();
            cancelMemberTimer();
            return;
        }

        // 血量大于0 战斗开始和持续过程中刷新一次数据
        if (fightBean.player.hp != 0 && fightBean.player.out != 1) {
            refreshDataDelay();
        }
        // The heart is sent only on a live web socket; sendWebHeart also re-arms its own 8 s loop.
        if (isWebSocketConnect()) {
            sendWebHeart();
        }

        // Starts whichever client initLocation or initGaoDeLocation created; stopLocate destroys
        // and nulls both, so after a stop nothing starts until an init method runs again.
        startLocate();

        // Neither time set means not started: tryMode 1 gives state 0 with the test command,
        // anything else state 1. Start without stop gives state 2, both give the stop path, and a
        // stopTime without startTime matches no branch and leaves the state unchanged.
        if (TextUtils.isEmpty(fightBean.startTime) && TextUtils.isEmpty(fightBean.stopTime)) {
            // 对局未开始
            if (fightBean.tryMode == 1) {
                // 试听模式
                fightStateValue = 0;
                sendBleMsgDelay(BleStateBean.V2_TRY_FIGHT);
            } else {
                // 试听模式结束
                fightStateValue = 1;
                sendBleMsgDelay(BleStateBean.V2_NO_FIGHT);
            }
            // Shows the planned length before the start, for example duration 30 gives 30 * 60 *
            // 1000 = 1,800,000 ms.
            fightTime = fightBean.duration * 60 * 1000;
            if (activity != null) {
                activity.refreshFightTime(MyUtil.getDistanceTime(fightTime));
            }
        } else if (!TextUtils.isEmpty(fightBean.startTime) && TextUtils.isEmpty(fightBean.stopTime)) {
            // 战斗开始
            fightStateValue = 2;

            // The local count is only raised to the server's value: local 120 with server 100
            // stays 120, while local 100 with server 150 becomes 150, so steps counted since the
            // last upload are kept.
            if (nowBuSu < fightBean.player.steps) {
                nowBuSu = fightBean.player.steps;
            }

            // Dead or out players only get the gun locked; others get the start command and then
            // lock or unlock according to the server's gunLock flag.
            if (fightBean.player.out == 1 || fightBean.player.hp == 0) {
                sendBleMsgDelay(BleStateBean.V2_SET_LOCK_GUN);
            } else {
                // 战斗开始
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
            // Uses the server's current time so the elapsed value does not depend on the device
            // clock.
            startCountTime(fightBean.curTime, fightBean.startTime);
        } else if (!TextUtils.isEmpty(fightBean.startTime) && !TextUtils.isEmpty(fightBean.stopTime)) {
            // 战斗结束
            handleStopFight();
        }
        //复位查询生命值
        sendBleMsgDelay(BleStateBean.V2_CHECK_LIFE);

        // 已出局
        if (fightBean.player.out != 0) {
            sendBleMsgDelay(BleStateBean.V2_FIGHT_OUT);
        }

        if (activity != null) {
            activity.onRefreshData(fightBean);
            activity.refreshHelmetArmor(false, false);
            activity.refreshMyHp(fightBean.player.hp);
        }
        // Requests only members updated since the first list entry's updateTime, or all members
        // when getRefreshTime returns null.
        refreshMember(getRefreshTime());
    }

    /**
     * Takes the updateTime of the first member only; an empty list or an empty time gives null.
     */
    private String getRefreshTime() {
        if (dataList.size() > 0) {
            if (TextUtils.isEmpty(dataList.get(0).updateTime)) {
                return null;
            }
            return dataList.get(0).updateTime;
        }
        return null;
    }

    public void cancelMemberTimer() {
        if (memberTimer != null) {
            memberTimer.cancel();
            memberTimer = null;
        }
    }

    /**
     * 刷新成员列表
     *
     * @param fromTime 上一次列表中的刷新时间
     */
    public void refreshMember(final String fromTime) {
        // The 5 s timer is armed before the request and cancelled by any reply. Without one it
        // stops the locate timer and reopens the socket, whose connect restarts the uploads.
        if (memberTimer == null) {
            memberTimer = new CountDownTimer(1000 * 5, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    cancelLocateTimer();
                    initSocketEnforce(true);
                }
            };
        }
        memberTimer.start();
        // The request goes out after the watchdog is armed, so a reply that never arrives lets
        // onFinish run after 5 s.
        GetMemberData fightPlayerArrayData = new GetMemberData();
        fightPlayerArrayData.cmd = "PlayerArray";
        fightPlayerArrayData.fromTime = fromTime;
        fightPlayerArrayData.user = userId;
        fightPlayerArrayData.fight = fight;
        socketService.sendSocketMsg(fightPlayerArrayData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String message) {
                Type type = new TypeToken<SocketBean<List<FightMemberBean>>>() {
                }.getType();
                SocketBean<List<FightMemberBean>> lifeDataBean = new Gson().fromJson(message, type);
                // Merge by user id: list [A, B] with reply [B', C] becomes [A, B', C], since
                // matches are replaced in place and new users appended. A null or empty reply
                // leaves the list as is but still redraws and cancels the watchdog.
                if (lifeDataBean.data != null && lifeDataBean.data.size() > 0) {
                    if (dataList.size() == 0) {
                        dataList.addAll(lifeDataBean.data);
                    } else {
                        for (int i = 0; i < lifeDataBean.data.size(); i++) {
                            boolean hasUser = false;
                            for (int j = 0; j < dataList.size(); j++) {
                                // user is compared with ==, so it is a primitive id here.
                                if (dataList.get(j).user == lifeDataBean.data.get(i).user) {
                                    hasUser = true;
                                    dataList.set(j, lifeDataBean.data.get(i));
                                    break;
                                }
                            }
                            if (!hasUser) {
                                dataList.add(lifeDataBean.data.get(i));
                            }
                        }
                    }

                }
                Log.d(TAG, dataList.size() + "");
                if (activity != null) {
                    activity.refreshList();
                    activity.refreshListCalculate();
                }
                // Cancelled but not nulled, so the same timer object is started again by the next
                // refresh.
                if (memberTimer != null) {
                    memberTimer.cancel();
                }
            }

            @Override
            public void sendMsgFailure(String message) {
                if (activity != null) {
                    activity.sendMsgFailure(message);
                }
                if (memberTimer != null) {
                    memberTimer.cancel();
                }
            }

            @Override
            public void sendMsgInvalid(String message) {
                if (activity != null) {
                    activity.sendMsgInvalid("对局已结束");
                }
                if (memberTimer != null) {
                    memberTimer.cancel();
                }
            }
        });
    }

    /**
     * 开始计时
     *
     * @param curTime   当前时间
     * @param startTime 战斗开始时间
     */
    private void startCountTime(String curTime, String startTime) {
        // Both strings are parsed with this pattern in the device's default time zone, so the zone
        // cancels out in the difference: start 10:00:00 and curTime 10:05:30 give 330,000 ms. With
        // no curTime the device clock is used instead. A parse error is swallowed and leaves
        // fightTime and the timer unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // 战斗开始时间
            Date start = sdf.parse(startTime);
            // 服务器返回当前时间，取时间差作为计时单位
            if (TextUtils.isEmpty(curTime)) {
                // 本地当前时间
                Date now = new Date();
                fightTime = now.getTime() - start.getTime();
            } else {
                // 服务器当前时间
                Date now2 = sdf.parse(curTime);
                fightTime = now2.getTime() - start.getTime();
            }
            // The ticker is created only once. Later refreshes only correct fightTime, and the
            // timer keeps adding 1000 each second. Each tick is posted from the Timer thread to
            // the main thread.
            if (fightTimer == null) {
                fightTimer = new Timer();
                fightTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                fightTime += 1000;
                                if (activity != null) {
                                    activity.refreshFightTime(MyUtil.getDistanceTime(fightTime));
                                }
                            }
                        });
                    }
                }, 1000, 1000);
            }
        } catch (ParseException e) {
        }
    }

    /**
     * Nulling lets the next startCountTime create and schedule a new Timer.
     */
    public void cancelFightTimer() {
        if (fightTimer != null) {
            fightTimer.cancel();
            fightTimer = null;
        }
    }

    /**
     * 初始化计步传感器
     */
    private void initSensorManager() {
        // The sensor service is looked up once and kept, so re-registering on later initData calls
        // reuses it.
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        // Orientation is always registered to drive the compass direction, independent of the step
        // source chosen below.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            addCountStepListener();
        } else {
            addBasePedometerListener();
        }
    }

    /**
     * android 4.4以后可以使用计步传感器
     */
    private void addCountStepListener() {
        Sensor detectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        Sensor countSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (countSensor != null) {
            mSensorManager.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else if (detectorSensor != null) {
            mSensorManager.registerListener(this, detectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            addBasePedometerListener();
        }
    }

    /**
     * Removes the previous pedometer's listener before replacing it, so repeated initData calls do
     * not stack accelerometer listeners. The new counter is seeded with lastStepCount so its
     * totals continue from the previous baseline.
     */
    private void addBasePedometerListener() {
        if (mStepCount != null) {
            mSensorManager.unregisterListener(mStepCount.getStepDetector());
        }
        mStepCount = new StepCount();
        mStepCount.setSteps(lastStepCount);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(mStepCount.getStepDetector(), sensor, SensorManager.SENSOR_DELAY_UI);
        mStepCount.initListener(new StepValuePassListener() {
            @Override
            public void stepChanged(int steps) {
                Log.d("stepCount", steps + "   0");
                // Steps count only in state 2; earlier or later readings are dropped without
                // moving the baseline.
                if (fightStateValue != 2) {
                    return;
                }
                // First reading sets the baseline so earlier steps are not counted: 5000 then 5012
                // adds 12 to nowBuSu.
                if (!hasRecord) {
                    hasRecord = true;
                    lastStepCount = steps;
                } else {
                    addStepCount = steps - lastStepCount;
                    lastStepCount = steps;
                    nowBuSu += addStepCount;
                }
            }
        });
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Direction is the azimuth minus 270 with no wrap-around, for example 300 gives 30 and 90
        // gives -180.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float direction = event.values[SensorManager.DATA_X] - 270;
            if (activity != null) {
                activity.onDirectionChanged(direction);
            }
        } else if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            if (fightStateValue != 2) {
                return;
            }
            // The counter reports a cumulative total, so only the difference from the previous
            // reading is added, with the same baseline rule as the pedometer.
            int stepCount = (int) event.values[0];
            if (!hasRecord) {
                hasRecord = true;
                lastStepCount = stepCount;
            } else {
                addStepCount = stepCount - lastStepCount;
                lastStepCount = stepCount;
                nowBuSu += addStepCount;
            }
        } else if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            if (fightStateValue != 2) {
                return;
            }
            // The detector reports 1.0 for each detected step, so each such event adds one step.
            if (event.values[0] == 1.0) {
                nowBuSu++;
            }
        }
    }

    /**
     * Called when the fight changes and on Start and Stop pushes; the next reading then becomes a
     * new baseline instead of adding a jump.
     */
    private void resetStepCount() {
        hasRecord = false;
        nowBuSu = 0;
        lastStepCount = 0;
        addStepCount = 0;
    }

    /**
     * Removes this listener from every sensor and the pedometer's accelerometer listener;
     * initSensorManager registers them again.
     */
    private void destroySensorManager() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            if (mStepCount != null) {
                mSensorManager.unregisterListener(mStepCount.getStepDetector());
            }
        }
    }


    /**
     * 初始化
     */
    public void initLocation() {
        // Creates the Baidu client once with a 1 s scan span, GPS on and bd09ll coordinates, the
        // system the Baidu polygon test in onReceiveLocation also works in. startLocate does
        // nothing for this map type until this has run.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(context);
            mLocationClient.registerLocationListener(this);
            LocationClientOption option = new LocationClientOption();
            // 高精度
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // 定位的坐标系
            option.setCoorType("bd09ll");
            // 定位间隔 ms
            option.setScanSpan(1000);
            // 设置是否需要地址信息，默认为无地址
            option.setIsNeedAddress(true);
            // 打开GPS
            option.setOpenGps(true);
            option.setLocationNotify(true);
            // 设置是否需要位置语义化结果。
            option.setIsNeedLocationDescribe(true);
            // 设置是否需要POI结果。
            option.setIsNeedLocationPoiList(true);
            // Passes false to setIgnoreKillProcess on the location service options.
            option.setIgnoreKillProcess(false);
            // 设置是否收集Crash信息
            option.SetIgnoreCacheException(false);
            // 设置是否需要过滤GPS仿真结果
            option.setEnableSimulateGps(false);
            mLocationClient.setLocOption(option);
        }
    }

    /**
     * 初始化
     */
    public void initGaoDeLocation() {
        // Creates the AMap client once with high-accuracy mode and a 1 s interval; any exception
        // during setup is swallowed, and if the constructor itself throws the client stays null,
        // so startLocate does nothing for map type 1.
        if (gaoDeLocationClient == null) {
            try {
                //初始化client
                gaoDeLocationClient = new AMapLocationClient(context);
                // 设置定位参数
                gaoDeLocationOption = new AMapLocationClientOption();
                //设置定位监听
                gaoDeLocationClient.setLocationListener(this);
                // 设置为高精度定位模式
                gaoDeLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // 设置定位间隔 ms
                gaoDeLocationOption.setInterval(1000);
                gaoDeLocationClient.setLocationOption(gaoDeLocationOption);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 开启定位
     */
    public void startLocate() {
        // The inherited mapType picks the provider: 1 starts AMap, any other value starts Baidu;
        // only one provider's callbacks are active at a time.
        if (mapType == 1) {
            if (gaoDeLocationClient != null) {
                gaoDeLocationClient.startLocation();
            }
        } else {
            if (mLocationClient != null) {
                mLocationClient.start();
                // Asks for a fix right away instead of waiting for the first scan interval.
                mLocationClient.requestLocation();
            }
        }
    }

    /**
     * Stops, unregisters and nulls both clients, and destroys the AMap one, so a later startLocate
     * needs a fresh init call.
     */
    private void stopLocate() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient = null;
        }
        if (gaoDeLocationClient != null) {
            gaoDeLocationClient.stopLocation();
            gaoDeLocationClient.unRegisterLocationListener(this);
            gaoDeLocationClient.onDestroy();
            gaoDeLocationClient = null;
        }
    }

    /**
     * 百度定位
     *
     * @param location 定位结果
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        // 保存定位结果
        myLat = location.getLatitude();
        myLng = location.getLongitude();
        if (fightBean == null || fightBean.player == null) {
            return;
        }
        // showList 4 and isShow true are fixed for every upload.
        setLocationDate(fightBean.player.team, myLat, myLng, 4, true);
        // 缩圈和毒气不需要经过服务器发送给我
        if (fightStateValue == 2) {
            // Circle distance is compared with the circle radius. Inside with poison 1 sends the
            // cure command, outside with poison 0 sends the poison command; poison itself is not
            // changed here, so the command repeats on each fix until that field is updated
            // elsewhere.
            if (locationAccept != null && locationAccept.circle != null) {
                if (MyUtil.getRoundDistance(Double.parseDouble(locationAccept.circle.lat), Double.parseDouble(locationAccept.circle.lng),
                        location.getLatitude(), location.getLongitude()) <= locationAccept.circle.radius) {
                    // 活圈内
                    if (fightBean.player != null && fightBean.player.poison == 1) {
                        // 解毒
                        poisonCircle = null;
                        sendBleMsgDelay(BleStateBean.setPoison(0, 0));
                    }
                } else {
                    // 活圈外
                    if (poisonCircle == null) {
                        // The gas line is posted only on the first outside fix after being inside,
                        // because poisonCircle is null only then.
                        setFightChatList(2, "你已被毒气笼罩");
                    }
                    poisonCircle = locationAccept.circle;
                    if (fightBean.player != null && fightBean.player.poison == 0) {
                        // 中毒
                        sendBleMsgDelay(BleStateBean.setPoison(1, 0));
                    }
                }
            }
        }
        // 判断是否在围栏外
        if (fightStateValue == 2 && fenceList.size() > 2) {
            List<LatLng> list = new ArrayList<>();
            for (int i = 0; i < fenceList.size(); i++) {
                list.add(new LatLng(fenceList.get(i).latitude, fenceList.get(i).longitude));
            }
            LatLng myPoint = new LatLng(myLat, myLng);
            boolean isPointInPolygon = SpatialRelationUtil.isPolygonContainsPoint(list, myPoint);
            if (isPointInPolygon) {
                // 判断为圈内
                if (fightBean.player != null && fightBean.player.poison == 1) {
                    // 解毒
                    isFence = false;
                    sendBleMsgDelay(BleStateBean.setPoison(0, 0));
                }
            } else {
                // 中毒
                if (!isFence) {
                    // Posted only on the change from inside to outside; isFence stays true until a
                    // fix inside the fence with poison 1 clears it.
                    setFightChatList(2, "你已在围栏外");
                }
                isFence = true;
                if (fightBean.player != null && fightBean.player.poison == 0) {
                    // 中毒
                    sendBleMsgDelay(BleStateBean.setPoison(1, 0));
                }
            }
        }
        // 轰炸判断
        List<LocationAcceptAirRaid> airRaidList = new ArrayList<>();
        // Collects every raid zone whose radius covers the current fix, then
        // MyUtil.getFightAirRaidTimeOut picks one of them or returns null.
        if (locationAccept != null && locationAccept.airRaid != null) {
            for (int i = 0; i < locationAccept.airRaid.size(); i++) {
                if (MyUtil.getRoundDistance(Double.parseDouble(locationAccept.airRaid.get(i).lat),
                        Double.parseDouble(locationAccept.airRaid.get(i).lng),
                        location.getLatitude(), location.getLongitude()) <= locationAccept.airRaid.get(i).radius) {
                    airRaidList.add(locationAccept.airRaid.get(i));
                }
            }
        }
        LocationAcceptAirRaid locationAcceptAirRaid = MyUtil.getFightAirRaidTimeOut(airRaidList);
        // Null means no covering raid: raid is reset so the next entry plays the entry voice
        // again, and the raid display is hidden.
        if (locationAcceptAirRaid == null) {
            raid = null;
            if (activity != null) {
                activity.refreshAirRaid(false, 0);
            }
        } else {
            // Dead or out players still see the zone hidden or shown only through earlier state,
            // since sendAirRaid is skipped for them.
            if (fightBean != null && fightBean.player != null &&
                    fightBean.player.out != 1 && fightBean.player.hp != 0) {
                sendAirRaid(locationAcceptAirRaid);
            }
        }
        //空投判断
        LocationAcceptAirDrop locationAcceptAirDrop = null;
        // The helper picks one drop from the list; inside its radius the screen shows its contents
        // as reachable, outside it shows them as not reachable, and with no drop the panel is
        // hidden.
        if (locationAccept != null && locationAccept.airDrop != null) {
            locationAcceptAirDrop = MyUtil.getFightAirDropRecent(locationAccept.airDrop,
                    myLat, myLng);
        }

        if (locationAcceptAirDrop == null) {
            if (activity != null) {
                activity.refreshAirDrop(false, null);
            }
        } else {
            if (MyUtil.getRoundDistance(Double.parseDouble(locationAcceptAirDrop.lat),
                    Double.parseDouble(locationAcceptAirDrop.lng),
                    myLat, myLng) <= locationAcceptAirDrop.radius) {
                if (activity != null) {
                    activity.refreshAirDrop(true, locationAcceptAirDrop.list);
                }
            } else {
                if (activity != null) {
                    activity.refreshAirDrop(false, locationAcceptAirDrop.list);
                }
            }
        }
        if (activity != null) {
            activity.refreshMeLocate(myLat, myLng);
        }

    }

    /**
     * 高德地图定位
     *
     * @param location 定位结果
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location.getErrorCode() != 0) {
            return;
        }
        // 保存定位结果
        myLat = location.getLatitude();
        myLng = location.getLongitude();
        if (fightBean == null || fightBean.player == null) {
            return;
        }
        setLocationDate(fightBean.player.team, myLat, myLng, 4, true);
        // 缩圈和毒气不需要经过服务器发送给我
        if (fightStateValue == 2) {
            if (locationAccept != null && locationAccept.circle != null) {
                if (MyUtil.getGaoDeRoundDistance(Double.parseDouble(locationAccept.circle.lat), Double.parseDouble(locationAccept.circle.lng),
                        location.getLatitude(), location.getLongitude()) <= locationAccept.circle.radius) {
                    // 活圈内
                    if (fightBean.player != null && fightBean.player.poison == 1) {
                        // 解毒
                        poisonCircle = null;
                        sendBleMsgDelay(BleStateBean.setPoison(0, 0));
                    }
                } else {
                    // 活圈外
                    if (poisonCircle == null) {
                        setFightChatList(2, "你已被毒气笼罩");
                    }
                    poisonCircle = locationAccept.circle;
                    if (fightBean.player != null && fightBean.player.poison == 0) {
                        // 中毒
                        sendBleMsgDelay(BleStateBean.setPoison(1, 0));
                    }
                }
            }
        }
        // 判断是否在围栏外
        if (fightStateValue == 2 && fenceList.size() > 2) {
            List<LatLng> list = new ArrayList<>();
            for (int i = 0; i < fenceList.size(); i++) {
                list.add(new LatLng(fenceList.get(i).latitude, fenceList.get(i).longitude));
            }
            LatLng myPoint = new LatLng(myLat, myLng);
            boolean isPointInPolygon = SpatialRelationUtil.isPolygonContainsPoint(list, myPoint);
            if (isPointInPolygon) {
                // 判断为圈内
                if (fightBean.player != null && fightBean.player.poison == 1) {
                    // 解毒
                    isFence = false;
                    sendBleMsgDelay(BleStateBean.setPoison(0, 0));
                }
            } else {
                // 中毒
                if (!isFence) {
                    setFightChatList(2, "你已在围栏外");
                }
                isFence = true;
                if (fightBean.player != null && fightBean.player.poison == 0) {
                    // 中毒
                    sendBleMsgDelay(BleStateBean.setPoison(1, 0));
                }
            }
        }
        // 轰炸判断
        List<LocationAcceptAirRaid> airRaidList = new ArrayList<>();
        if (locationAccept != null && locationAccept.airRaid != null) {
            for (int i = 0; i < locationAccept.airRaid.size(); i++) {
                if (MyUtil.getGaoDeRoundDistance(Double.parseDouble(locationAccept.airRaid.get(i).lat),
                        Double.parseDouble(locationAccept.airRaid.get(i).lng),
                        location.getLatitude(), location.getLongitude()) <= locationAccept.airRaid.get(i).radius) {
                    airRaidList.add(locationAccept.airRaid.get(i));
                }
            }
        }
        LocationAcceptAirRaid locationAcceptAirRaid = MyUtil.getFightAirRaidTimeOut(airRaidList);
        if (locationAcceptAirRaid == null) {
            raid = null;
            if (activity != null) {
                activity.refreshAirRaid(false, 0);
            }
        } else {
            if (fightBean != null && fightBean.player != null &&
                    fightBean.player.out != 1 && fightBean.player.hp != 0) {
                sendAirRaid(locationAcceptAirRaid);
            }
        }
        //空投判断
        LocationAcceptAirDrop locationAcceptAirDrop = null;
        if (locationAccept != null && locationAccept.airDrop != null) {
            // Uses the fix coordinates directly, which equal myLat and myLng at this point.
            locationAcceptAirDrop = MyUtil.getGaoDeFightAirDropRecent(locationAccept.airDrop,
                    location.getLatitude(), location.getLongitude());
        }
        if (locationAcceptAirDrop == null) {
            if (activity != null) {
                activity.refreshAirDrop(false, null);
            }
        } else {
            if (MyUtil.getGaoDeRoundDistance(Double.parseDouble(locationAcceptAirDrop.lat),
                    Double.parseDouble(locationAcceptAirDrop.lng),
                    location.getLatitude(), location.getLongitude()) <= locationAcceptAirDrop.radius) {
                if (activity != null) {
                    activity.refreshAirDrop(true, locationAcceptAirDrop.list);
                }
            } else {
                if (activity != null) {
                    activity.refreshAirDrop(false, locationAcceptAirDrop.list);
                }
            }
        }
        if (activity != null) {
            activity.refreshMeLocate(myLat, myLng);
        }
    }

    /**
     * Computes the countdown to the chosen raid's bombTime against the server time in
     * locationAccept.now and applies damage once when it reaches zero or below. While the player
     * stays in the same raid, now is passed through MyUtil.getAddSecond with 1 on each fix and
     * stored back, moving the reference time on between server replies, which replace now with the
     * server's value.
     */
    private void sendAirRaid(LocationAcceptAirRaid locationAcceptAirRaid) {
        // A first fix in a zone, or a different zone, uses the server time as received.
        if (raid != null && TextUtils.equals(locationAcceptAirRaid.lat, raid.lat) && TextUtils.equals(locationAcceptAirRaid.lng, raid.lng)) {
            locationAccept.now = MyUtil.getAddSecond(locationAccept.now, "yyyy-MM-dd HH:mm:ss", 1);
        }

        long second = MyUtil.getTimeDistance(locationAccept.now, "yyyy-MM-dd HH:mm:ss", locationAcceptAirRaid.bombTime, "yyyy-MM-dd HH:mm:ss");
        Log.d("sendAirRaid", "bombTime:" + locationAcceptAirRaid.bombTime + "    now:" + locationAccept.now + "   second:" + second);
        // After damage for this bombTime is applied, the else branch only redraws the countdown,
        // so later fixes cannot apply the same bomb again.
        if (!TextUtils.equals(lastAirRaidTime, locationAcceptAirRaid.bombTime)) {
            if (second <= 0) {
                // Damage is clamped at zero: hp 30 with damage 50 gives 0.
                int hp = fightBean.player.hp - locationAcceptAirRaid.damage;
                if (hp < 0) {
                    hp = 0;
                }
                // Devices reporting DEVICE_VERSION3 get the hurt command with the new hp only;
                // others get the full hp command with hit count and damage values.
                if (Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION3)) {
                    sendBleMsgDelay(BleStateBean.setHurtHp(hp));
                } else {
                    sendBleMsgDelay(BleStateBean.getHp(hp, fightBean.player.hpCount,
                            fightBean.player.gunDamage, fightBean.player.hitDamage));
                }

                playLocalVoice("你被轰炸", R.raw.v2_air_raid_boom, true);
                setFightChatList(2, "你被轰炸，生命值" + hp);
                // Local hp changes before the server answers, unlike the gun paths, which wait for
                // the send to succeed.
                fightBean.player.hp = hp;
                refreshListHp(userId, fightBean.player.hp);
                if (activity != null) {
                    activity.refreshMyHp(fightBean.player.hp);
                }
                lastAirRaidTime = locationAcceptAirRaid.bombTime;
                // Reports the raid damage with a full snapshot of hp, poison, deaths and
                // equipment; success is ignored and failures only notify the screen.
                HpData hpData = new HpData();
                hpData.cmd = "HP";
                hpData.type = HpData.HP_AIR_RAID;
                hpData.fight = fight;
                hpData.user = userId;
                hpData.team = fightBean.player.team;
                hpData.poison = fightBean.player.poison;
                hpData.dieCount = fightBean.player.dieCount;
                hpData.hp = fightBean.player.hp;
                hpData.hpCount = fightBean.player.hpCount;
                hpData.armorDurability = fightBean.player.armorDurability;
                hpData.helmetDurability = fightBean.player.helmetDurability;
                hpData.equipsCount = fightBean.player.equipsCount;
                socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String message) {
                    }

                    @Override
                    public void sendMsgFailure(String message) {
                        if (activity != null) {
                            activity.sendMsgFailure(message);
                        }
                    }

                    @Override
                    public void sendMsgInvalid(String message) {
                        if (activity != null) {
                            activity.sendMsgInvalid("对局已结束");
                        }
                    }
                });
            }
            // Non-negative values are shown as the remaining count and negative ones as 0.
            if (second >= 0) {
                if (activity != null) {
                    activity.refreshAirRaid(true, second);
                }
            } else {
                if (activity != null) {
                    activity.refreshAirRaid(true, 0);
                }
            }
        } else {
            if (activity != null) {
                activity.refreshAirRaid(true, second);
            }
        }
        // Entry voice and chat play once per stay in raid zones, since raid stays set until a fix
        // with no covering raid.
        if (raid == null) {
            playLocalVoice("进入轰炸区", R.raw.v2_air_raid, false);
            setFightChatList(2, "你已进入轰炸区");
        }
        raid = locationAcceptAirRaid;
    }

    /**
     * Fight, user, timestamp and signature are refreshed on every send.
     */
    public void setWebSocketHeartData() {
        if (webSocketHeartData == null) {
            webSocketHeartData = new WebSocketHeartData();
            webSocketHeartData.type = 1;
        }
        webSocketHeartData.fight = fight;
        webSocketHeartData.user = userId;
        long time = System.currentTimeMillis();
        webSocketHeartData.timeStamp = time + "";
        webSocketHeartData.signature = RetrofitHttpTask.getSignature(userId, time, token);
    }

    private void startWebSocketHeartTimer() {
        // A one-shot 8 s timer that sendWebHeart restarts after every send, which gives a heart
        // about every 8 s; cancelling keeps the object so the next call reuses it.
        if (webHeartTimer == null) {
            webHeartTimer = new CountDownTimer(1000 * 8, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    Log.d("UFightingV4Presenter", "onFinish");
                    sendWebHeart();
                }
            };
        }
        cancelWebSocketHeartTimer();
        webHeartTimer.start();
    }

    /**
     * Does not null the timer, so startWebSocketHeartTimer can restart the same object.
     */
    public void cancelWebSocketHeartTimer() {
        if (webHeartTimer != null) {
            webHeartTimer.cancel();
        }
    }

    public void sendWebHeart() {
        // Sends nothing and stops the loop while fight or userId is 0. Send results are ignored,
        // and the timer is re-armed whether the send succeeds or not.
        if (fight != 0 && userId != 0) {
            setWebSocketHeartData();
            sendWebSocketMsg(webSocketHeartData, new WebMessageQueen.OnSendWebMsgCallback() {
                @Override
                public void sendMsgSuccess(String message) {

                }

                @Override
                public void sendMsgFailure(String message) {

                }
            });
            startWebSocketHeartTimer();
        }
    }

    /**
     * Only writes fields of the reused payload, taking steps from nowBuSu; nothing is sent until
     * sendLocate runs.
     */
    public void setLocationDate(String team, double lat, double lng, int showList, boolean isShow) {
        if (locationData == null) {
            locationData = new LocationData();
        }
        locationData.fight = fight;
        locationData.user = userId;
        locationData.steps = nowBuSu;
        locationData.team = team;
        locationData.lat = lat;
        locationData.lng = lng;
        locationData.showList = showList;
        locationData.isShow = isShow;
    }

    private void startLocateTimer() {
        // One-shot 3 s timer restarted by each sendLocate, which yields an upload every 3 s; extra
        // sendLocate calls restart the window instead of adding a second loop.
        Log.d("UFightingV4Presenter", "startLocateTimer");
        if (locateTimer == null) {
            locateTimer = new CountDownTimer(1000 * 3, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    Log.d("UFightingV4Presenter", "onFinish");
                    sendLocate();
                }
            };
        }
        cancelLocateTimer();
        locateTimer.start();
    }

    public void cancelLocateTimer() {
        if (locateTimer != null) {
            locateTimer.cancel();
        }
    }

    public void sendLocate() {
        // With no socket, no fight or no user the method returns before re-arming the timer, so
        // the loop stops until connectSuccess or reConnectSuccess calls it again.
        if (!socketService.isSocketConnect() || fight == 0 || userId == 0) {
            return;
        }
        // Before any fix the payload carries only cmd, fight and user, with default position and
        // step values.
        if (locationData == null) {
            locationData = new LocationData();
        }
        locationData.cmd = "Location";
        locationData.fight = fight;
        locationData.user = userId;
        socketService.sendSocketMsg(locationData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String message) {
                Type type = new TypeToken<SocketBean<LocationAccept>>() {
                }.getType();
                SocketBean<LocationAccept> bean;
                // A malformed reply is dropped silently; the next upload brings a new one.
                try {
                    bean = new Gson().fromJson(message, type);
                } catch (JsonSyntaxException e) {
                    return;
                }
                // Replies that arrive before the player is known are ignored, since the zone
                // checks and the circle copy need fightBean.
                if (fightBean == null || fightBean.player == null || bean.data == null) {
                    return;
                }
                handleOtherLocation(bean.data);
            }

            @Override
            public void sendMsgFailure(String message) {

            }

            @Override
            public void sendMsgInvalid(String message) {

            }
        });
        startLocateTimer();
    }

    /**
     * Replaces locationAccept, which the next location fix reads. Members are matched by user id;
     * members missing from the array keep their old positions. The circle, when present, is copied
     * into fightBean for the map, and an absent circle leaves the old values.
     */
    private void handleOtherLocation(LocationAccept accept) {
        locationAccept = accept;
        if (accept.array != null) {
            for (int i = 0; i < dataList.size(); i++) {
                FightMemberBean fightMemberBean = dataList.get(i);
                for (int j = 0; j < accept.array.size(); j++) {
                    LocationAcceptArray array = accept.array.get(j);
                    if (fightMemberBean.user == array.user) {
                        fightMemberBean.lat = array.lat;
                        fightMemberBean.lng = array.lng;
                        fightMemberBean.dieLat = array.dieLat;
                        fightMemberBean.dieLng = array.dieLng;
                        break;
                    }
                }
            }
        }
        if (accept.circle != null) {
            fightBean.circleLat = accept.circle.lat;
            fightBean.circleLng = accept.circle.lng;
            fightBean.circleR = accept.circle.radius;
            fightBean.nextLat = accept.circle.nextLat;
            fightBean.nextLng = accept.circle.nextLng;
            fightBean.distance = accept.circle.distance;
            fightBean.intervals = accept.circle.intervals;
        }
        if (activity != null) {
            activity.refreshMap();
        }
    }

    public void initVoicePlayer() {
        // Built lazily on first use; its callbacks forward play and completion to the screen when
        // one is attached.
        if (voiceImpl == null) {
            voiceImpl = new VoiceImpl(context, new VoiceImpl.OnVoicePlayState() {
                @Override
                public void onPlay(String userName, String voiceTip) {
                    if (activity != null) {
                        activity.onVoicePlay(userName, voiceTip);
                    }
                }

                @Override
                public void onComplete() {
                    if (activity != null) {
                        activity.onVoiceComplete();
                    }
                }
            });
        }
    }

    public void shock() {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Zero wait, 1000 ms on, zero pause, 1000 ms on, which amounts to about 2 s of continuous
        // vibration.
        long[] pattern = {0, 1000, 0, 1000}; // 停止 开启 停止 开启
        vibrator.vibrate(pattern, -1); // -1 不重复
    }

    /**
     * Queues a raw sound resource after ensuring the player exists, vibrating first when asked.
     */
    public void playLocalVoice(String name, int rawId, boolean isShock) {
        initVoicePlayer();
        if (isShock) {
            shock();
        }
        voiceImpl.addVoice(name, rawId);
    }

    public void releaseVoicePlayer() {
        if (voiceImpl != null) {
            voiceImpl.onDestroy();
            voiceImpl = null;
        }
    }

    @Override
    public void connectSuccess() {
        if (activity != null) {
            activity.connectSuccess();
        }
        if (fightStateValue != 3) {
            sendLocate();
            refreshData();
        }
    }

    @Override
    public void connectFail() {
        if (activity != null) {
            activity.connectFailure();
        }
    }

    @Override
    public void connectIng() {
    }

    @Override
    public void disConnect() {
        if (activity != null) {
            activity.socketDisconnect();
        }
    }

    /**
     * Same restart as connectSuccess, after an automatic reconnect.
     */
    @Override
    public void reConnectSuccess() {
        if (activity != null) {
            activity.reConnectSuccess();
        }
        if (fightStateValue != 3) {
            sendLocate();
            refreshData();
        }
    }

    @Override
    public void reConnectFail() {
        if (activity != null) {
            activity.reConnectFail();
        }
    }

    @Override
    public void exceptionCatch(Throwable e) {
    }

    /**
     * Dispatches server pushes by command name, parsing each payload with Gson into that command's
     * type; unknown commands are ignored and parse exceptions are not caught here.
     */
    @Override
    public void receiveMsg(String cmd, String message) {
        if (TextUtils.equals(cmd, "Ready")) {
            Type type = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> bean = new Gson().fromJson(message, type);
            // Ready adds a member only if their id is not yet listed.
            receiveReady(bean.data);
        } else if (TextUtils.equals(cmd, "TryMode")) {
            TryFightData tryFightData = new Gson().fromJson(message, TryFightData.class);
            if (tryFightData.mode == 0) {
                endTryFight();
            } else {
                tryFight();
            }
        } else if (TextUtils.equals(cmd, "Start")) {
            // Start refreshes through the server rather than setting state 2 directly, then resets
            // steps so the next reading becomes the baseline.
            startFight();
            resetStepCount();
        } else if (TextUtils.equals(cmd, "Stop")) {
            endFight();
            resetStepCount();
        } else if (TextUtils.equals(cmd, "HP")) {
            Type type = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> bean = new Gson().fromJson(message, type);
            receiveHp(bean.data.user, bean.data.hp);
        } else if (TextUtils.equals(cmd, "Life")) {
            LifeData lifeData = new Gson().fromJson(message, LifeData.class);
            receiveLife(lifeData.targetUser, lifeData.life);
        } else if (TextUtils.equals(cmd, "GunLock")) {
            GunLockData gunLockData = new Gson().fromJson(message, GunLockData.class);
            if (gunLockData.lock == 0) {
                unLockGun(gunLockData.targetUser);
            } else {
                lockGun(gunLockData.targetUser);
            }
        } else if (TextUtils.equals(cmd, "Out")) {
            OutData outData = new Gson().fromJson(message, OutData.class);
            forceOut(outData.targetUser);
        } else if (TextUtils.equals(cmd, "Exit")) {
            ExitData exitData = new Gson().fromJson(message, ExitData.class);
            forceOut(exitData.user);
        } else if (TextUtils.equals(cmd, "PasswordResponse")) {
            Type type = new TypeToken<SocketBean<GetHpAccept>>() {
            }.getType();
            SocketBean<GetHpAccept> bean = new Gson().fromJson(message, type);
            // Only type 1 responses carry a member hp to apply to the list.
            if (bean.data.type == 1) {
                refreshListHp(bean.data.bean.user, bean.data.bean.hp);
            }
        } else if (TextUtils.equals(cmd, "Heal")) {
            Type type = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> bean = new Gson().fromJson(message, type);
            receiveHeal(bean.data);
        } else if (TextUtils.equals(cmd, "DisconnectBle")) {
            DisconnectBleData disconnectBleData = new Gson().fromJson(message, DisconnectBleData.class);
            // Only a push aimed at this user disconnects the device, and the saved device address
            // is set to an empty string.
            if (context != null && userId == disconnectBleData.targetUser) {
                BleService.getInstance(context).disConnectBle();
                BleService.getInstance(context).setBleAddressBySave("");
            }
        } else if (TextUtils.equals(cmd, "MVP")) {
            if (resultActivity != null) {
                MvpData mvpData = new Gson().fromJson(message, MvpData.class);
                resultActivity.receiveMvp(mvpData.targetUser, mvpData.team);
            }
        } else if (TextUtils.equals(cmd, "Close")) {
            // With no screen attached the whole singleton is torn down; otherwise receiveClose
            // ends the fight and the screens handle the rest.
            if (activity == null && resultActivity == null) {
                destroyInstance();
            } else {
                receiveClose();
            }
        } else if (TextUtils.equals(cmd, "Delete")) {
            DeleteData deleteData = new Gson().fromJson(message, DeleteData.class);
            receiveDelete(deleteData.targetUser);
        } else if (TextUtils.equals(cmd, "Circle")) {
            // Circle and AirRaid pushes only trigger an immediate location upload, whose reply
            // carries the new zone data.
            sendLocate();
        } else if (TextUtils.equals(cmd, "AirRaid")) {
            sendLocate();
        } else if (TextUtils.equals(cmd, "AirDrop")) {
            // A new drop plays its voice and then fetches zones the same way.
            playLocalVoice("有新的空投出现", R.raw.v2_air_drop, false);
            sendLocate();
        } else if (TextUtils.equals(cmd, "Voltage")) {
            VoltageData voltageData = new Gson().fromJson(message, VoltageData.class);
            // A targetUser of 0 applies the voltage to every player.
            if (voltageData.targetUser == 0 || voltageData.targetUser == userId) {
                receiveVoltage(voltageData.fight, voltageData.voltage);
            }
        }
    }

    private void receiveReady(FightMemberBean fightMemberBean) {
        // Duplicate Ready pushes are ignored because of the id check.
        if (!chatMemberExist(fightMemberBean.user, dataList)) {
            dataList.add(fightMemberBean);
            if (activity != null) {
                activity.refreshList();
                activity.refreshListCalculate();
            }
        }
    }

    /**
     * Linear search by user id over the given list.
     */
    private boolean chatMemberExist(int user, List<FightMemberBean> dataList) {
        boolean hasMember = false;
        for (FightMemberBean bean : dataList) {
            if (bean.user == user) {
                hasMember = true;
                break;
            }
        }
        return hasMember;
    }


    /**
     * Enters state 0 and tells the device to start the test.
     */
    public void tryFight() {
        fightStateValue = 0;
        sendBleMsgDelay(BleStateBean.V2_TRY_FIGHT);
        setFightChatList(1, "测试开始");
        if (activity != null) {
            activity.tryFight();
        }
    }

    /**
     * 测试结束
     */
    public void endTryFight() {
        // Enters state 1, the waiting state before the fight starts.
        fightStateValue = 1;
        // 未开始试听模式
        sendBleMsgDelay(BleStateBean.V2_TRY_FIGHT_END);
        setFightChatList(1, "测试结束");
        if (activity != null) {
            activity.endTryFight();
        }
    }

    /**
     * 战斗开始
     */
    public void startFight() {
        // The state change to 2 comes from analyzeFight once the refreshed fight has a startTime.
        refreshData();
        playLocalVoice("战斗开始", R.raw.v2_fighting_start, true);
        setFightChatList(1, "战斗开始");
        if (activity != null) {
            activity.startFight();
        }
    }

    /**
     * 结束战斗
     */
    public void endFight() {
        // Ends the session through handleStopFight before logging and notifying the screen.
        handleStopFight();
        setFightChatList(1, "战斗结束");
        if (activity != null) {
            activity.endFight();
        }
    }

    /**
     * Updates own hp (this path expects fightBean.player to be present) and then the member list
     * for any target.
     */
    public void receiveLife(int targetUser, int life) {
        if (targetUser == userId) {
            fightBean.player.hp = life;
            if (activity != null) {
                activity.refreshMyHp(life);
            }
        }
        refreshListHp(targetUser, life);
    }

    /**
     * 上锁
     *
     * @param targetUser 目标id
     */
    public void lockGun(int targetUser) {
        // Lock and unlock pushes affect the device only when aimed at this user; others are
        // ignored.
        if (targetUser == userId) {
            sendBleMsgDelay(BleStateBean.V2_SET_LOCK_GUN);
            if (activity != null) {
                activity.showToast("设备已上锁");
            }
        }
    }

    public void unLockGun(int targetUser) {
        if (targetUser == userId) {
            sendBleMsgDelay(BleStateBean.V2_RELEASE_LOCK_GUN);
            if (activity != null) {
                activity.showToast("设备已解锁");
            }
        }
    }

    /**
     * 强制出局
     *
     * @param targetUser 目标id
     */
    public void forceOut(int targetUser) {
        // Marks this player out and tells the device, then marks the matching list entry; Exit
        // pushes use the same method with the exiting user's id.
        if (targetUser == userId) {
            fightBean.player.out = 1;
            sendBleMsgDelay(BleStateBean.V2_FIGHT_OUT);
            if (activity != null) {
                activity.meForceOut();
            }
        }
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).user == targetUser) {
                FightMemberBean fightMemberBean = dataList.get(i);
                fightMemberBean.out = 1;
                dataList.set(i, fightMemberBean);
                if (activity != null) {
                    activity.refreshList();
                }
                break;
            }
        }
        // Counts are recalculated even when no list entry matched.
        if (activity != null) {
            activity.refreshListCalculate();
        }
    }

    /**
     * A heal for this user takes hp and hpCount from the server, clears poison and pushes the
     * values to the device; other users only get their list hp updated.
     */
    public void receiveHeal(FightMemberBean healBean) {
        if (userId == healBean.user) {
            fightBean.player.hp = healBean.hp;
            fightBean.player.poison = 0;
            fightBean.player.hpCount = healBean.hpCount;
            sendBleMsgDelay(BleStateBean.getHp(healBean.hp, healBean.hpCount,
                    fightBean.player.gunDamage, fightBean.player.hitDamage));
            playLocalVoice("已止血，可扫描血包补血", R.raw.v2_stop_bleed, false);
            setFightChatList(2, " 现场急救 已止血");
            if (activity != null) {
                activity.refreshMyHp(healBean.hp);
                activity.refreshBleed(fightBean.player.poison);
            }
        }
        refreshListHp(healBean.user, healBean.hp);
    }

    /**
     * Moves to state 3, stops timers and location and closes the web socket. The end command is
     * sent to the device only while a screen is attached; sensors and callback registrations stay,
     * unlike clearInstance.
     */
    public void receiveClose() {
        cancelRefreshTimer();
        stopLocate();
        cancelLocateTimer();
        cancelWebSocketHeartTimer();
        cancelFightTimer();
        cancelMemberTimer();
        fightStateValue = 3;
        if (activity != null) {
            sendBleMsgDelay(BleStateBean.V2_FIGHT_END);
            activity.receiveClose();
        }
        closeWebSocket();
    }

    /**
     * Removing another user drops their list entry. Removing this user stops timers and location
     * only while a screen is attached.
     */
    public void receiveDelete(int targetUser) {
        if (targetUser != userId) {
            for (int i = 0; i < dataList.size(); i++) {
                if (targetUser == dataList.get(i).user) {
                    dataList.remove(i);
                    if (activity != null) {
                        activity.refreshList();
                    }
                    return;
                }
            }
        } else {
            if (activity != null) {
                activity.receiveDelete();
                cancelRefreshTimer();
                stopLocate();
                cancelLocateTimer();
                cancelWebSocketHeartTimer();
                cancelFightTimer();
                cancelMemberTimer();
            }
        }
    }

    /**
     * Sends the hit level straight through the BleService instance rather than the delayed path,
     * then stores the voltage on the player.
     */
    public void receiveVoltage(int fightId, int voltage) {
        BleService.getInstance(context).sendMsg(BleStateBean.setHitLevel(voltage));
        fightBean.player.voltage = voltage;
    }

    /**
     * Logs enemy events from hp changes. Above 20, a drop of more than 1 logs a hit: 50 to 45. At
     * or below 20, 0 logs a death and a drop of more than 1 logs heavy bleeding: 25 to 18. A drop
     * of exactly 1, such as 18 to 17, logs nothing.
     */
    public void receiveHp(int user, int hp) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).user == user) {
                FightMemberBean fightMemberBean = dataList.get(i);
                if (hp > 20) {
                    if (hp < fightMemberBean.hp && fightMemberBean.hp - hp > 1) {
                        setFightEnemyChatList(5, "敌“" + fightMemberBean.userName + "”", "中弹");
                    }
                } else {
                    if (hp == 0) {
                        setFightEnemyChatList(5, "敌“" + fightMemberBean.userName + "”", "已阵亡");
                    } else {
                        if (hp < fightMemberBean.hp && fightMemberBean.hp - hp > 1) {
                            setFightEnemyChatList(5, "敌“" + fightMemberBean.userName + "”", "重伤流血");
                        }
                    }
                }
                fightMemberBean.hp = hp;
                dataList.set(i, fightMemberBean);
                if (activity != null) {
                    activity.refreshOne(i);
                }
                break;
            }
        }
        // Counts are recalculated only on a death, even if the user was not found.
        if (hp == 0 && activity != null) {
            activity.refreshListCalculate();
        }
    }

    /**
     * Sets a member's hp in the list without any chat lines and redraws that row.
     */
    public void refreshListHp(int targetUser, int hp) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).user == targetUser) {
                FightMemberBean fightMemberBean = dataList.get(i);
                fightMemberBean.hp = hp;
                dataList.set(i, fightMemberBean);
                if (activity != null) {
                    activity.refreshOne(i);
                }
                break;
            }
        }
        if (hp == 0 && activity != null) {
            activity.refreshListCalculate();
        }
    }

    /**
     * 战斗结束，终止各种定时
     */
    public void handleStopFight() {
        cancelRefreshTimer();
        stopLocate();
        cancelWebSocketHeartTimer();
        cancelFightTimer();
        cancelMemberTimer();
        destroySensorManager();
        fightStateValue = 3;
        sendBleMsgDelay(BleStateBean.V2_FIGHT_END);
        closeWebSocket();
    }

    @Override
    public void bleInitResult(int state) {
    }

    @Override
    public void bleScanResult(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void bleReconnectStart() {
    }

    @Override
    public void bleConnectResult(BluetoothDevice bluetoothDevice) {
        refreshData();
        if (activity != null) {
            activity.bleConnectResult(bluetoothDevice);
        }
    }

    @Override
    public void bleDisConnect() {
        if (activity != null) {
            activity.bleDisConnect();
        }
        // Reconnection is attempted only before the fight ends; a false return from reConnectBle
        // is reported as a failure.
        if (fightStateValue != 3 && !bleService.reConnectBle()) {
            if (activity != null) {
                activity.bleReconnectFailure();
            }
        }
    }

    @Override
    public void onGetBleMsg(byte[] value) {
        // The device version decides how frames are read; DEVICE_VERSION2 and DEVICE_VERSION3
        // frames go to analyzeValueV2.
        if (Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION1)) {
            long code = BleConnector.byte2long(value);
            analyzeValue(code);
        } else if (Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION2)
                || Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION3)) {
            analyzeValueV2(value);
        }
    }

    private void analyzeValue(long code) {

    }

    /**
     * Byte 1 selects the frame kind and is read unsigned. Numeric fields arrive offset by 0x10, so
     * a field byte 0x74 reads as 116 - 16 = 100. Some kinds are written back to the device
     * unchanged before they are processed. Frames with no matching kind are compared whole against
     * BleStateBean constants.
     */
    private void analyzeValueV2(byte[] data) {
        // Kind 73 maps bytes 2 to 9 onto gunShoot: hp, helmet life, armor life, raw state, raw gun
        // mode, equipment count, hit count and poison flag, with the 0x10 offset removed from all
        // but the two raw fields.
        if (getByte((byte) data[1]) == 73) {
            sendBleMsg(data);
            // 射击
            gunShoot(getByte(data[2]) - 0x10, getByte(data[3]) - 0x10, getByte(data[4]) - 0x10, getByte(data[5]),
                    getByte(data[6]), getByte(data[7]) - 0x10, getByte(data[8]) - 0x10, getByte(data[9]) - 0x10);
        } else if (getByte((byte) data[1]) == 72) {
            // Kind 72 carries the healed hp in byte 2, helmet life in byte 3 and the hit count in
            // byte 8.
            sendBleMsg(data);
            // 恢复生命
            localGetHp(getByte(data[2]) - 0x10, getByte(data[3]) - 0x10, getByte(data[8]) - 0x10);
        } else if (getByte((byte) data[1]) == 71) {
            if (Arrays.equals(data, BleStateBean.V2_GET_HP_FAILURE)) {
            }
        } else if (getByte((byte) data[1]) == 77) {
            if (Arrays.equals(data, BleStateBean.V2_SET_HP_FAILURE)) {
            }
        } else if (getByte((byte) data[1]) == 69) {
            // Kinds 69 and 70 both report the poison flag from byte 2; only kind 70 is written
            // back first.
            getBleed(getByte(data[2]) - 0x10, getByte(data[3]) - 0x10);
        } else if (getByte((byte) data[1]) == 70) {
            sendBleMsgDelay(data);
            getBleed(getByte(data[2]) - 0x10, getByte(data[3]) - 0x10);
        } else if (getByte((byte) data[1]) == 75) {
            sendBleMsgDelay(data);
            if (Arrays.equals(data, BleStateBean.V2_GET_HELMET_FAILURE)) {
            }
            // The zero tests check the raw bytes before the offset, so an absent armor or helmet
            // block is marked by a 0 byte; byte 8 is the equipment count for both.
            if (getByte((byte) data[5]) != 0) {
                localGetArmor(getByte(data[5]) - 0x10, getByte(data[6]) - 0x10, getByte(data[7]) - 0x10, getByte(data[8]) - 0x10);
            }
            if (getByte((byte) data[2]) != 0) {
                localGetHelmet(getByte(data[2]) - 0x10, getByte(data[3]) - 0x10, getByte(data[4]) - 0x10, getByte(data[8]) - 0x10);
            }
        } else if (getByte((byte) data[1]) == 76) {
        } else if (Arrays.equals(data, BleStateBean.V2_TRY_FIGHT)) {
            //  开始测试
        } else if (Arrays.equals(data, BleStateBean.V2_TRY_FIGHT_END)) {
            // 结束测试
        } else if (Arrays.equals(data, BleStateBean.V2_START_FIGHT)) {
            // 游戏开始
        } else if (Arrays.equals(data, BleStateBean.V2_FIGHT_OUT)) {
            // 出局
        } else if (Arrays.equals(data, BleStateBean.V2_FIGHT_END)) {
            // 游戏结束
        } else if (Arrays.equals(data, BleStateBean.V2_SET_LOCK_SUCCESS)) {
            //设置枪上锁成功
            if (activity != null) {
                // The codes describe the resulting lock: lock success and release failure give 0,
                // lock failure and release success give 1.
                activity.bleState(0);
            }
        } else if (Arrays.equals(data, BleStateBean.V2_SET_LOCK_FAILED)) {
            //设置枪上锁失败
            if (activity != null) {
                activity.bleState(1);
            }
        } else if (Arrays.equals(data, BleStateBean.V2_RELEASE_LOCK_SUCCESS)) {
            //设置枪解锁成功
            if (activity != null) {
                activity.bleState(1);
            }
        } else if (Arrays.equals(data, BleStateBean.V2_RELEASE_LOCK_FAILED)) {
            //设置枪解锁失败
            if (activity != null) {
                activity.bleState(0);
            }
        }
    }

    /**
     * 射击
     *
     * @param newHp          当前的hp
     * @param newHelmetLife  当前的头盔耐久
     * @param newArmorLife   当前的护甲耐久
     * @param state          未使用
     * @param gunMode        枪的模式
     * @param hasHelmetArmor 头盔和护甲的装备次数
     * @param newCount       当前中弹次数
     * @param isOpen         是否中毒
     */
    private void gunShoot(int newHp, int newHelmetLife, int newArmorLife, int state, int gunMode,
                          int hasHelmetArmor, int newCount, int isOpen) {
        if (fightBean == null || fightBean.player == null) {
            return;
        }
        if (activity != null) {
            activity.refreshGunMode(gunMode);
        }
        // Example: stored count 5 and device count 3 take this reset branch.
        if (fightBean.player.hpCount > newCount) {
            // hp次数重置或减少
            HpData hpData = new HpData();
            hpData.cmd = "HP";
            hpData.type = HpData.HP_GUN_SHOOT;
            hpData.fight = fight;
            hpData.user = userId;
            hpData.team = fightBean.player.team;
            hpData.hp = fightBean.player.hp;
            hpData.hpCount = fightBean.player.hpCount;
            hpData.poison = isOpen;

            Log.d("ffffa", "2:" + fightBean.player.hpCount);

            sendBleMsgDelay(BleStateBean.getHp(fightBean.player.hp, fightBean.player.hpCount,
                    fightBean.player.gunDamage, fightBean.player.hitDamage));
            // Device has fewer items than stored: the stored equipment is written back to the
            // device and nothing goes to the server.
            if (fightBean.player.equipsCount > hasHelmetArmor) {
                // 护甲和头盔丢失
                sendBleMsgDelay(BleStateBean.getEquipment(fightBean.player.helmetLevel, fightBean.player.helmetDurability,
                        fightBean.player.helmetPoints, fightBean.player.helmetBombHurt,
                        fightBean.player.armorLevel, fightBean.player.armorDurability,
                        fightBean.player.armorPoints, fightBean.player.armorBombHurt,
                        fightBean.player.equipsCount));
            } else if (fightBean.player.equipsCount < hasHelmetArmor) {
                // 护甲和头盔获取
                hpData.armorDurability = newArmorLife;
                hpData.helmetDurability = newHelmetLife;
                hpData.equipsCount = hasHelmetArmor;
                socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String message) {
                        fightBean.player.armorDurability = newArmorLife;
                        fightBean.player.helmetDurability = newHelmetLife;
                        fightBean.player.equipsCount = hasHelmetArmor;
                        if (newArmorLife == 0) {
                            fightBean.player.armorLevel = 0;
                        }
                        if (newHelmetLife == 0) {
                            fightBean.player.helmetLevel = 0;
                        }
                        fightBean.player.poison = isOpen;
                        if (activity != null) {
                            activity.refreshHelmetArmor(false, false);
                            activity.refreshBleed(isOpen);
                        }
                    }

                    @Override
                    public void sendMsgFailure(String message) {
                        if (activity != null) {
                            activity.sendMsgFailure(message);
                        }
                    }

                    @Override
                    public void sendMsgInvalid(String message) {
                        if (activity != null) {
                            activity.sendMsgInvalid("对局已结束");
                        }
                    }
                });
            } else {
                // Sent only when a durability differs, for example armor 10 on record against 8
                // from the device.
                if (fightBean.player.armorDurability != newArmorLife ||
                        fightBean.player.helmetDurability != newHelmetLife) {
                    hpData.armorDurability = newArmorLife;
                    hpData.helmetDurability = newHelmetLife;
                    hpData.equipsCount = hasHelmetArmor;
                    socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String message) {
                            fightBean.player.armorDurability = newArmorLife;
                            fightBean.player.helmetDurability = newHelmetLife;
                            fightBean.player.equipsCount = hasHelmetArmor;
                            if (newArmorLife == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (newHelmetLife == 0) {
                                fightBean.player.helmetLevel = 0;

                            }
                            fightBean.player.poison = isOpen;
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshBleed(isOpen);
                            }
                        }

                        @Override
                        public void sendMsgFailure(String message) {
                            if (activity != null) {
                                activity.sendMsgFailure(message);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String message) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                }
            }
        } else if (fightBean.player.hpCount < newCount) {
            // 中枪
            HpData hpData = new HpData();
            hpData.cmd = "HP";
            hpData.type = HpData.HP_GUN_SHOOT;
            hpData.fight = fight;
            hpData.user = userId;
            hpData.team = fightBean.player.team;
            hpData.hp = newHp;
            hpData.hpCount = newCount;
            hpData.poison = isOpen;
            // Device lost equipment: the device is restored from the stored values and the server
            // is sent those stored durabilities instead of the device's.
            if (fightBean.player.equipsCount > hasHelmetArmor) {
                // 护甲和头盔丢失
                sendBleMsgDelay(BleStateBean.getEquipment(fightBean.player.helmetLevel, fightBean.player.helmetDurability,
                        fightBean.player.helmetPoints, fightBean.player.helmetBombHurt,
                        fightBean.player.armorLevel, fightBean.player.armorDurability,
                        fightBean.player.armorPoints, fightBean.player.armorBombHurt,
                        fightBean.player.equipsCount));
                hpData.armorDurability = fightBean.player.armorDurability;
                hpData.helmetDurability = fightBean.player.helmetDurability;
                hpData.equipsCount = fightBean.player.equipsCount;
                socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String message) {
                        // Feedback compares against the stored hp before it is overwritten: 0
                        // means death, a lower hp above 20 without poison means hit, and with
                        // poison the bleeding voice plays and the wounded line is posted only on a
                        // change from 0 to 1. A lower hp from 1 to 20 produces no message.
                        if (newHp == 0) {
                            if (activity != null) {
                                activity.showToast("你已阵亡");
                                activity.refreshDie();
                            }
                            playLocalVoice("你已阵亡", R.raw.v2_you_die, true);
                            setFightChatList(2, "你已阵亡");
                        } else if (newHp < fightBean.player.hp && newHp > 20) {
                            if (isOpen == 0) {
                                if (activity != null) {
                                    activity.showToast("你已中弹");
                                }
                                playLocalVoice("你已中弹", R.raw.v2_you_shoot, true);
                                setFightChatList(2, "你已中弹，生命值" + newHp);
                            } else {
                                playLocalVoice("中毒流血中", R.raw.v2_bleed_ing, false);
                                if (fightBean.player.poison != isOpen) {
                                    if (isOpen == 1) {
                                        setFightChatList(2, "你已重伤，请队友救治");
                                    }
                                }
                            }
                        }
                        // Equipment fields stay as stored in this branch, since the device was
                        // restored from them.
                        fightBean.player.hpCount = newCount;
                        fightBean.player.poison = isOpen;
                        fightBean.player.hp = newHp;
                        refreshListHp(userId, newHp);
                        if (activity != null) {
                            activity.refreshMyHp(newHp);
                            activity.refreshBleed(isOpen);
                        }
                    }

                    @Override
                    public void sendMsgFailure(String message) {
                        if (activity != null) {
                            activity.sendMsgFailure(message);
                        }
                    }

                    @Override
                    public void sendMsgInvalid(String message) {
                        if (activity != null) {
                            activity.sendMsgInvalid("对局已结束");
                        }
                    }
                });
            } else if (fightBean.player.equipsCount < hasHelmetArmor) {
                // 护甲和头盔获取
                hpData.armorDurability = newArmorLife;
                hpData.helmetDurability = newHelmetLife;
                hpData.equipsCount = hasHelmetArmor;
                socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String message) {
                        if (newHp == 0) {
                            if (activity != null) {
                                activity.showToast("你已阵亡");
                                activity.refreshDie();
                            }
                            playLocalVoice("你已阵亡", R.raw.v2_you_die, true);
                            setFightChatList(2, "你已阵亡");
                        } else if (newHp < fightBean.player.hp && newHp > 20) {
                            if (isOpen == 0) {
                                if (activity != null) {
                                    activity.showToast("你已中弹");
                                }
                                playLocalVoice("你已中弹", R.raw.v2_you_shoot, true);
                                setFightChatList(2, "你已中弹，生命值" + newHp);
                            } else {
                                playLocalVoice("中毒流血中", R.raw.v2_bleed_ing, false);
                                if (fightBean.player.poison != isOpen) {
                                    if (isOpen == 1) {
                                        setFightChatList(2, "你已重伤，请队友救治");
                                    }

                                }
                            }
                        }
                        fightBean.player.armorDurability = newArmorLife;
                        fightBean.player.helmetDurability = newHelmetLife;
                        fightBean.player.equipsCount = hasHelmetArmor;
                        fightBean.player.hpCount = newCount;
                        if (newArmorLife == 0) {
                            fightBean.player.armorLevel = 0;
                        }
                        if (newHelmetLife == 0) {
                            fightBean.player.helmetLevel = 0;
                        }
                        fightBean.player.poison = isOpen;
                        fightBean.player.hp = newHp;
                        refreshListHp(userId, newHp);
                        if (activity != null) {
                            activity.refreshHelmetArmor(false, false);
                            activity.refreshMyHp(newHp);
                            activity.refreshBleed(isOpen);
                        }
                    }

                    @Override
                    public void sendMsgFailure(String message) {
                        if (activity != null) {
                            activity.sendMsgFailure(message);
                        }
                    }

                    @Override
                    public void sendMsgInvalid(String message) {
                        if (activity != null) {
                            activity.sendMsgInvalid("对局已结束");
                        }
                    }
                });
            } else {
                //　护甲和头盔不变
                hpData.armorDurability = newArmorLife;
                hpData.helmetDurability = newHelmetLife;
                hpData.equipsCount = hasHelmetArmor;
                socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String message) {
                        if (newHp == 0) {
                            if (activity != null) {
                                activity.showToast("你已阵亡");
                                activity.refreshDie();
                            }
                            playLocalVoice("你已阵亡", R.raw.v2_you_die, true);
                            setFightChatList(2, "你已阵亡");
                        } else if (newHp < fightBean.player.hp && newHp > 20) {
                            if (isOpen == 0) {
                                if (activity != null) {
                                    activity.showToast("你已中弹");
                                }
                                playLocalVoice("你已中弹", R.raw.v2_you_shoot, true);
                                setFightChatList(2, "你已中弹，生命值" + newHp);
                            } else {
                                playLocalVoice("中毒流血中", R.raw.v2_bleed_ing, false);
                                if (fightBean.player.poison != isOpen) {
                                    if (isOpen == 1) {
                                        setFightChatList(2, "你已重伤，请队友救治");
                                    }
                                }
                            }
                        }

                        fightBean.player.armorDurability = newArmorLife;
                        fightBean.player.helmetDurability = newHelmetLife;
                        fightBean.player.equipsCount = hasHelmetArmor;
                        if (newArmorLife == 0) {
                            fightBean.player.armorLevel = 0;
                        }
                        if (newHelmetLife == 0) {
                            fightBean.player.helmetLevel = 0;
                        }
                        fightBean.player.hpCount = newCount;
                        fightBean.player.poison = isOpen;
                        fightBean.player.hp = newHp;
                        refreshListHp(userId, newHp);
                        if (activity != null) {
                            activity.refreshHelmetArmor(false, false);
                            activity.refreshMyHp(newHp);
                            activity.refreshBleed(isOpen);
                        }
                    }

                    @Override
                    public void sendMsgFailure(String message) {
                        if (activity != null) {
                            activity.sendMsgFailure(message);
                        }
                    }

                    @Override
                    public void sendMsgInvalid(String message) {
                        if (activity != null) {
                            activity.sendMsgInvalid("对局已结束");
                        }
                    }
                });
            }
        } else {
            // Equal hit count: the hp comparison decides the case.
            HpData hpData = new HpData();
            hpData.cmd = "HP";
            hpData.type = HpData.HP_GUN_SHOOT;
            hpData.fight = fight;
            hpData.user = userId;
            hpData.team = fightBean.player.team;
            hpData.poison = isOpen;
            // An hp rise without a new hit is rejected: the stored hp and count are written back
            // to the device and reported to the server.
            if (newHp > fightBean.player.hp) {
                // 加血
                hpData.hp = fightBean.player.hp;
                hpData.hpCount = fightBean.player.hpCount;
                sendBleMsgDelay(BleStateBean.getHp(fightBean.player.hp, fightBean.player.hpCount,
                        fightBean.player.gunDamage, fightBean.player.hitDamage));
                if (fightBean.player.equipsCount > hasHelmetArmor) {
                    // 护甲和头盔丢失
                    sendBleMsgDelay(BleStateBean.getEquipment(fightBean.player.helmetLevel, fightBean.player.helmetDurability,
                            fightBean.player.helmetPoints, fightBean.player.helmetBombHurt,
                            fightBean.player.armorLevel, fightBean.player.armorDurability,
                            fightBean.player.armorPoints, fightBean.player.armorBombHurt,
                            fightBean.player.equipsCount));
                } else if (fightBean.player.equipsCount < hasHelmetArmor) {
                    // 护甲和头盔获取
                    hpData.armorDurability = newArmorLife;
                    hpData.helmetDurability = newHelmetLife;
                    hpData.equipsCount = hasHelmetArmor;
                    socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String message) {
                            if (newHp == 0) {
                                if (activity != null) {
                                    activity.showToast("你已阵亡");
                                    activity.refreshDie();
                                }
                                playLocalVoice("你已阵亡", R.raw.v2_you_die, true);
                                setFightChatList(2, "你已阵亡");
                            } else if (newHp < fightBean.player.hp && newHp > 20) {
                                if (isOpen == 0) {
                                    if (activity != null) {
                                        activity.showToast("你已中弹");
                                    }
                                    playLocalVoice("你已中弹", R.raw.v2_you_shoot, true);
                                    setFightChatList(2, "你已中弹，生命值" + newHp);
                                } else {
                                    playLocalVoice("中毒流血中", R.raw.v2_bleed_ing, false);
                                    if (fightBean.player.poison != isOpen) {
                                        if (isOpen == 1) {
                                            setFightChatList(2, "你已重伤，请队友救治");
                                        }
                                    }
                                }
                            }
                            fightBean.player.armorDurability = newArmorLife;
                            fightBean.player.helmetDurability = newHelmetLife;
                            fightBean.player.equipsCount = hasHelmetArmor;
                            if (newArmorLife == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (newHelmetLife == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.hpCount = newCount;
                            fightBean.player.poison = isOpen;
                            // The list and screen are refreshed with the stored hp, since the
                            // device value was rejected.
                            refreshListHp(userId, fightBean.player.hp);
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshMyHp(fightBean.player.hp);
                                activity.refreshBleed(isOpen);
                            }
                        }

                        @Override
                        public void sendMsgFailure(String message) {
                            if (activity != null) {
                                activity.sendMsgFailure(message);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String message) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                } else {
                    // 护甲和头盔不变
                    hpData.armorDurability = newArmorLife;
                    hpData.helmetDurability = newHelmetLife;
                    hpData.equipsCount = hasHelmetArmor;
                    socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String message) {
                            if (newHp == 0) {
                                if (activity != null) {
                                    activity.showToast("你已阵亡");
                                    activity.refreshDie();
                                }
                                playLocalVoice("你已阵亡", R.raw.v2_you_die, true);
                                setFightChatList(2, "你已阵亡");
                            } else if (newHp < fightBean.player.hp && newHp > 20) {
                                if (isOpen == 0) {
                                    if (activity != null) {
                                        activity.showToast("你已中弹");
                                    }
                                    playLocalVoice("你已中弹", R.raw.v2_you_shoot, true);
                                    setFightChatList(2, "你已中弹，生命值" + newHp);
                                } else {
                                    playLocalVoice("中毒流血中", R.raw.v2_bleed_ing, false);
                                    if (fightBean.player.poison != isOpen) {
                                        if (isOpen == 1) {
                                            setFightChatList(2, "你已重伤，请队友救治");
                                        }
                                    }
                                }
                            }
                            fightBean.player.armorDurability = newArmorLife;
                            fightBean.player.helmetDurability = newHelmetLife;
                            fightBean.player.equipsCount = hasHelmetArmor;
                            if (newArmorLife == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (newHelmetLife == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.hpCount = newCount;
                            fightBean.player.poison = isOpen;
                            refreshListHp(userId, fightBean.player.hp);
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshMyHp(fightBean.player.hp);
                                activity.refreshBleed(isOpen);
                            }
                        }

                        @Override
                        public void sendMsgFailure(String message) {
                            if (activity != null) {
                                activity.sendMsgFailure(message);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String message) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                }

            } else if (newHp < fightBean.player.hp) {
                // 掉血
                hpData.hpCount = newCount;
                hpData.hp = newHp;
                if (fightBean.player.equipsCount > hasHelmetArmor) {
                    // 护甲和头盔丢失
                    sendBleMsgDelay(BleStateBean.getEquipment(fightBean.player.helmetLevel, fightBean.player.helmetDurability,
                            fightBean.player.helmetPoints, fightBean.player.helmetBombHurt,
                            fightBean.player.armorLevel, fightBean.player.armorDurability,
                            fightBean.player.armorPoints, fightBean.player.armorBombHurt,
                            fightBean.player.equipsCount));
                    hpData.armorDurability = fightBean.player.armorDurability;
                    hpData.helmetDurability = fightBean.player.helmetDurability;
                    hpData.equipsCount = fightBean.player.equipsCount;
                    socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String message) {
                            if (newHp == 0) {
                                if (activity != null) {
                                    activity.showToast("你已阵亡");
                                    activity.refreshDie();
                                }
                                playLocalVoice("你已阵亡", R.raw.v2_you_die, true);
                                setFightChatList(2, "你已阵亡");
                            } else if (newHp < fightBean.player.hp && newHp > 20) {
                                if (isOpen == 0) {
                                    if (activity != null) {
                                        activity.showToast("你已中弹");
                                    }
                                    playLocalVoice("你已中弹", R.raw.v2_you_shoot, true);
                                    setFightChatList(2, "你已中弹，生命值" + newHp);
                                } else {
                                    playLocalVoice("中毒流血中", R.raw.v2_bleed_ing, false);
                                    if (fightBean.player.poison != isOpen) {
                                        if (isOpen == 1) {
                                            setFightChatList(2, "你已重伤，请队友救治");
                                        }
                                    }
                                }
                            }
                            fightBean.player.hpCount = newCount;
                            fightBean.player.poison = isOpen;
                            fightBean.player.hp = newHp;
                            refreshListHp(userId, newHp);
                            if (activity != null) {
                                activity.refreshMyHp(newHp);
                                activity.refreshBleed(isOpen);
                            }
                        }

                        @Override
                        public void sendMsgFailure(String message) {
                            if (activity != null) {
                                activity.sendMsgFailure(message);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String message) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                } else if (fightBean.player.equipsCount < hasHelmetArmor) {
                    // 护甲和头盔获取
                    hpData.armorDurability = newArmorLife;
                    hpData.helmetDurability = newHelmetLife;
                    hpData.equipsCount = hasHelmetArmor;
                    socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String message) {
                            if (newHp == 0) {
                                if (activity != null) {
                                    activity.showToast("你已阵亡");
                                    activity.refreshDie();
                                }
                                playLocalVoice("你已阵亡", R.raw.v2_you_die, true);
                                setFightChatList(2, "你已阵亡");
                            } else if (newHp < fightBean.player.hp && newHp > 20) {
                                if (isOpen == 0) {
                                    if (activity != null) {
                                        activity.showToast("你已中弹");
                                    }
                                    playLocalVoice("你已中弹", R.raw.v2_you_shoot, true);
                                    setFightChatList(2, "你已中弹，生命值" + newHp);
                                } else {
                                    playLocalVoice("中毒流血中", R.raw.v2_bleed_ing, false);
                                    if (fightBean.player.poison != isOpen) {
                                        if (isOpen == 1) {
                                            setFightChatList(2, "你已重伤，请队友救治");
                                        }
                                    }
                                }
                            }
                            fightBean.player.armorDurability = newArmorLife;
                            fightBean.player.helmetDurability = newHelmetLife;
                            fightBean.player.equipsCount = hasHelmetArmor;
                            if (newArmorLife == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (newHelmetLife == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.hpCount = newCount;
                            fightBean.player.poison = isOpen;
                            fightBean.player.hp = newHp;
                            refreshListHp(userId, newHp);
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshMyHp(newHp);
                                activity.refreshBleed(isOpen);
                            }
                        }

                        @Override
                        public void sendMsgFailure(String message) {
                            if (activity != null) {
                                activity.sendMsgFailure(message);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String message) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                } else {
                    // 护甲和头盔不变
                    hpData.armorDurability = newArmorLife;
                    hpData.helmetDurability = newHelmetLife;
                    hpData.equipsCount = hasHelmetArmor;
                    socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String message) {
                            if (newHp == 0) {
                                if (activity != null) {
                                    activity.showToast("你已阵亡");
                                    activity.refreshDie();
                                }
                                playLocalVoice("你已阵亡", R.raw.v2_you_die, true);
                                setFightChatList(2, "你已阵亡");
                            } else if (newHp < fightBean.player.hp && newHp > 20) {
                                if (isOpen == 0) {
                                    if (activity != null) {
                                        activity.showToast("你已中弹");
                                    }
                                    playLocalVoice("你已中弹", R.raw.v2_you_shoot, true);
                                    setFightChatList(2, "你已中弹，生命值" + newHp);
                                } else {
                                    playLocalVoice("中毒流血中", R.raw.v2_bleed_ing, false);
                                    if (fightBean.player.poison != isOpen) {
                                        if (isOpen == 1) {
                                            setFightChatList(2, "你已重伤，请队友救治");
                                        }
                                    }
                                }
                            }
                            fightBean.player.armorDurability = newArmorLife;
                            fightBean.player.helmetDurability = newHelmetLife;
                            fightBean.player.equipsCount = hasHelmetArmor;
                            if (newArmorLife == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (newHelmetLife == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.hpCount = newCount;
                            fightBean.player.poison = isOpen;
                            fightBean.player.hp = newHp;
                            refreshListHp(userId, newHp);
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshMyHp(newHp);
                                activity.refreshBleed(isOpen);
                            }
                        }

                        @Override
                        public void sendMsgFailure(String message) {
                            if (activity != null) {
                                activity.sendMsgFailure(message);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String message) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                }

            } else {
                // 血量不变
                hpData.hp = fightBean.player.hp;
                hpData.hpCount = fightBean.player.hpCount;
                if (fightBean.player.equipsCount > hasHelmetArmor) {
                    // 护甲和头盔丢失
                    sendBleMsgDelay(BleStateBean.getEquipment(fightBean.player.helmetLevel, fightBean.player.helmetDurability,
                            fightBean.player.helmetPoints, fightBean.player.helmetBombHurt,
                            fightBean.player.armorLevel, fightBean.player.armorDurability,
                            fightBean.player.armorPoints, fightBean.player.armorBombHurt,
                            fightBean.player.equipsCount));
                } else if (fightBean.player.equipsCount < hasHelmetArmor) {
                    // 护甲和头盔获取
                    hpData.armorDurability = newArmorLife;
                    hpData.helmetDurability = newHelmetLife;
                    hpData.equipsCount = hasHelmetArmor;
                    socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String message) {
                            fightBean.player.armorDurability = newArmorLife;
                            fightBean.player.helmetDurability = newHelmetLife;
                            fightBean.player.equipsCount = hasHelmetArmor;
                            if (newArmorLife == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (newHelmetLife == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.poison = isOpen;
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshBleed(isOpen);
                            }
                        }

                        @Override
                        public void sendMsgFailure(String message) {
                            if (activity != null) {
                                activity.sendMsgFailure(message);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String message) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                } else {
                    // Sent only when something changed, for example poison going from 0 to 1 with
                    // the same durabilities.
                    if (fightBean.player.armorDurability != newArmorLife ||
                            fightBean.player.helmetDurability != newHelmetLife ||
                            fightBean.player.poison != isOpen) {
                        hpData.armorDurability = newArmorLife;
                        hpData.helmetDurability = newHelmetLife;
                        hpData.equipsCount = hasHelmetArmor;
                        socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                            @Override
                            public void sendMsgSuccess(String message) {
                                fightBean.player.armorDurability = newArmorLife;
                                fightBean.player.helmetDurability = newHelmetLife;
                                fightBean.player.equipsCount = hasHelmetArmor;
                                if (newArmorLife == 0) {
                                    fightBean.player.armorLevel = 0;
                                }
                                if (newHelmetLife == 0) {
                                    fightBean.player.helmetLevel = 0;
                                }
                                fightBean.player.poison = isOpen;
                                if (activity != null) {
                                    activity.refreshHelmetArmor(false, false);
                                    activity.refreshBleed(isOpen);
                                }
                            }

                            @Override
                            public void sendMsgFailure(String message) {
                                if (activity != null) {
                                    activity.sendMsgFailure(message);
                                }
                            }

                            @Override
                            public void sendMsgInvalid(String message) {
                                if (activity != null) {
                                    activity.sendMsgInvalid("对局已结束");
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Handles a heal reported by the device. A count above BleStateBean.MAX_HP_COUNT resets the
     * device count to 0 and stores 0. Hp and count are written locally before the server replies,
     * unlike the gun paths.
     */
    public void localGetHp(int newHp, int newHelmetLife, int newCount) {
        if (fightBean == null || fightBean.player == null) {
            return;
        }
        if (newCount > BleStateBean.MAX_HP_COUNT) {
            sendBleMsg(BleStateBean.getHp(newHp, 0, fightBean.player.gunDamage,
                    fightBean.player.hitDamage));
            newCount = 0;
        }
        // The previous hp is kept for the hit check in the callback, since the stored value is
        // overwritten on the next line.
        final int oldHp = fightBean.player.hp;
        fightBean.player.hp = newHp;
        fightBean.player.hpCount = newCount;
        HpData hpData = new HpData();
        hpData.cmd = "HP";
        hpData.type = HpData.HP_LOCAL_HEAL;
        hpData.fight = fight;
        hpData.user = userId;
        hpData.team = fightBean.player.team;
        // 0x14 is 20, the same bleeding limit as elsewhere: hp above it clears poison, otherwise
        // the current poison flag is kept.
        if (newHp > 0x14) {
            hpData.poison = 0;
        } else {
            hpData.poison = fightBean.player.poison;
        }
        hpData.hp = newHp;
        hpData.hpCount = newCount;
        hpData.armorDurability = fightBean.player.armorDurability;
        hpData.helmetDurability = fightBean.player.helmetDurability;
        hpData.equipsCount = fightBean.player.equipsCount;
        socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String message) {
                if (newHp == 0) {
                    if (activity != null) {
                        activity.showToast("你已阵亡");
                    }
                    playLocalVoice("你已阵亡", R.raw.v2_you_die, true);
                    setFightChatList(2, "你已阵亡");
                } else if (newHp < oldHp) {
                    if (activity != null) {
                        activity.showToast("你已中弹");
                    }
                    playLocalVoice("你已中弹", R.raw.v2_you_shoot, true);
                    setFightChatList(2, "你已中弹，生命值" + newHp);
                }

                // The heal line is posted on every success, including after a death or hit line in
                // the same reply.
                setFightChatList(2, "使用实物急救，生命值" + newHp);
                if (newHp > 0x14) {
                    fightBean.player.poison = 0;
                }
                fightBean.player.hp = newHp;
                if (activity != null) {
                    activity.refreshMyHp(newHp);
                }
                refreshListHp(userId, newHp);
            }

            @Override
            public void sendMsgFailure(String message) {
                if (activity != null) {
                    activity.sendMsgFailure(message);
                }
            }

            @Override
            public void sendMsgInvalid(String message) {
                if (activity != null) {
                    activity.sendMsgInvalid("对局已结束");
                }
            }
        });
    }


    /**
     * @param newPoison 是否中毒
     */
    public void getBleed(int newPoison, int i) {
        if (fightBean == null || fightBean.player == null) {
            return;
        }
        HpData hpData = new HpData();
        hpData.cmd = "HP";
        hpData.type = HpData.HP_BLEED;
        hpData.fight = fight;
        hpData.user = userId;
        hpData.team = fightBean.player.team;
        hpData.hp = fightBean.player.hp;
        hpData.hpCount = fightBean.player.hpCount;
        hpData.armorDurability = fightBean.player.armorDurability;
        hpData.helmetDurability = fightBean.player.helmetDurability;
        hpData.equipsCount = fightBean.player.equipsCount;
        hpData.poison = newPoison;
        socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String message) {
                fightBean.player.poison = newPoison;
                if (activity != null) {
                    activity.refreshBleed(newPoison);
                }
            }

            @Override
            public void sendMsgFailure(String message) {
                if (activity != null) {
                    activity.sendMsgFailure(message);
                }
            }

            @Override
            public void sendMsgInvalid(String message) {
                if (activity != null) {
                    activity.sendMsgInvalid("对局已结束");
                }
            }
        });
    }

    /**
     * Runs only for a new pickup, meaning the device's equipment count is above the stored one and
     * the level is non-zero. The reported durability is sent as both current and full durability,
     * and on success the server's player record replaces fightBean.player entirely. Levels 1 to 3
     * post a chat line; other levels post none.
     */
    public void localGetArmor(int newArmorLevel, int newArmorLife, int newArmorPoints, int hasHelmetArmor) {
        if (fightBean != null && fightBean.player != null && hasHelmetArmor > fightBean.player.equipsCount && newArmorLevel != 0) {
            ArmorData armorData = new ArmorData();
            armorData.cmd = "Armor";
            armorData.fight = fight;
            armorData.user = userId;
            armorData.level = newArmorLevel;
            armorData.durability = newArmorLife;
            armorData.fullDurability = newArmorLife;
            armorData.points = newArmorPoints;
            armorData.equipsCount = hasHelmetArmor;
            socketService.sendSocketMsg(armorData, new MessageQueen.OnSendMsgCallback() {
                @Override
                public void sendMsgSuccess(String message) {
                    Type type = new TypeToken<SocketBean<FightMemberBean>>() {
                    }.getType();
                    SocketBean<FightMemberBean> fightMemberBeanSocketBean = new Gson().fromJson(message, type);
                    fightBean.player = fightMemberBeanSocketBean.data;
                    switch (fightBean.player.armorLevel) {
                        case 1:
                            setFightChatList(2, "使用资源箱 一级甲");
                            break;
                        case 2:
                            setFightChatList(2, "使用资源箱 二级甲");
                            break;
                        case 3:
                            setFightChatList(2, "使用资源箱 三级甲");
                            break;
                        default:
                            break;
                    }
                    if (activity != null) {
                        activity.refreshHelmetArmor(false, true);
                    }
                }

                @Override
                public void sendMsgFailure(String message) {
                    if (activity != null) {
                        activity.sendMsgFailure(message);
                    }
                }

                @Override
                public void sendMsgInvalid(String message) {
                    if (activity != null) {
                        activity.sendMsgInvalid("对局已结束");
                    }
                }
            });
        }

    }

    /**
     * Same flow as localGetArmor but builds a HelmetData; the parameters, though named for armor,
     * carry the helmet level, life and points.
     */
    public void localGetHelmet(int newArmorLevel, int newArmorLife, int newArmorPoints, int hasHelmetArmor) {
        if (fightBean != null && fightBean.player != null && hasHelmetArmor > fightBean.player.equipsCount && newArmorLevel != 0) {
            HelmetData helmetData = new HelmetData();
            helmetData.cmd = "Helmet";
            helmetData.fight = fight;
            helmetData.user = userId;
            helmetData.level = newArmorLevel;
            helmetData.durability = newArmorLife;
            helmetData.fullDurability = newArmorLife;
            helmetData.points = newArmorPoints;
            helmetData.equipsCount = hasHelmetArmor;
            socketService.sendSocketMsg(helmetData, new MessageQueen.OnSendMsgCallback() {
                @Override
                public void sendMsgSuccess(String message) {
                    Type type = new TypeToken<SocketBean<FightMemberBean>>() {
                    }.getType();
                    SocketBean<FightMemberBean> fightMemberBeanSocketBean = new Gson().fromJson(message, type);
                    fightBean.player = fightMemberBeanSocketBean.data;
                    switch (fightBean.player.helmetLevel) {
                        case 1:
                            setFightChatList(2, "使用资源箱 一级盔");
                            break;
                        case 2:
                            setFightChatList(2, "使用资源箱 二级盔");
                            break;
                        case 3:
                            setFightChatList(2, "使用资源箱 三级盔");
                            break;
                        default:
                            break;
                    }
                    if (activity != null) {
                        activity.refreshHelmetArmor(true, false);
                    }
                }

                @Override
                public void sendMsgFailure(String message) {
                    if (activity != null) {
                        activity.sendMsgFailure(message);
                    }
                }

                @Override
                public void sendMsgInvalid(String message) {
                    if (activity != null) {
                        activity.sendMsgInvalid("对局已结束");
                    }
                }
            });
        }
    }

    /**
     * Masks to an unsigned value: (byte) 0xF0 is -16 and becomes 240.
     */
    private int getByte(Byte b) {
        // 转为无符号整数 (0-255)
        return b & 0xFF;
    }

    @Override
    public void onConnected() {
        // Each web socket connect sends a heart at once, which also starts the 8 s loop.
        sendWebHeart();
    }

    @Override
    public void onConnectFailed(String s) {
    }

    /**
     * Web socket messages either raise the mission message count or carry a voice file. Voice from
     * this user or from any listed fight member is skipped. Other voice is queued with signed
     * request parameters built from the sender id, the current time and the token, and the chat
     * line is posted through the main looper. Malformed JSON is ignored.
     */
    @Override
    public void onMessage(String s, WebSocketBean bean) {
        try {
            WebSocketFileAccept webSocketFileAccept = new Gson().fromJson(s, WebSocketFileAccept.class);
            if (webSocketFileAccept.type == WebSocketFileAccept.FILE_TYPE_MISSION) {
                // 图文
                setMissionMsgCount(getMissionMsgCount() + 1);
            } else if (webSocketFileAccept.type == WebSocketFileAccept.FILE_TYPE_VOICE) {
                // 司令员语音导调
                int voiceUser = webSocketFileAccept.user;
                if (voiceUser == getUserId()) {
                    return;
                }
                String url = ImageVideoUtils.getFightMissionMediaPath(webSocketFileAccept.url);
                String team = webSocketFileAccept.team;
                boolean isOnGame = false;
                for (int i = 0; i < dataList.size(); i++) {
                    if (voiceUser == dataList.get(i).user) {
                        isOnGame = true;
                        break;
                    }
                }
                if (isOnGame) {
                    return;
                }

                initVoicePlayer();
                // 获取当前系统的时间
                long timeStampDouble = System.currentTimeMillis();
                // 声明HashMap保存参数
                Map<String, String> params = new HashMap<>();
                params.put("User", voiceUser + "");
                params.put("TimeStamp", timeStampDouble + "");
                params.put("Signature", RetrofitHttpTask.getSignature(voiceUser, timeStampDouble, token).trim());
                voiceImpl.addVoice("", url, params);
                setFightChatListChildThread(2, "收到导调员语音");
            }
        } catch (JsonSyntaxException e) {

        }
    }

    /**
     * Clears the static instance through clearInstance and drops the application's reference, so
     * the next getInstance builds a new presenter.
     */
    @Override
    public void destroyInstance() {
        if (presenter != null) {
            presenter.clearInstance();
        }
        MainApplication.userFightPresenter = null;
    }

    /**
     * Full teardown: timers, location, voice player, web socket and sensors, plus removal of the
     * BLE and socket callbacks under the same class-name key used in the constructor. Nulling
     * presenter afterwards keeps a second call from repeating the work.
     */
    private void clearInstance() {
        if (presenter != null) {
            cancelRefreshTimer();
            stopLocate();
            cancelLocateTimer();
            cancelWebSocketHeartTimer();
            cancelFightTimer();
            cancelMemberTimer();
            releaseVoicePlayer();
            closeWebSocket();
            destroyIUBlePresenter(this.getClass().getName());
            destroyIUSocketPresenter(this.getClass().getName());
            destroySensorManager();
            presenter = null;
        }
    }
}
