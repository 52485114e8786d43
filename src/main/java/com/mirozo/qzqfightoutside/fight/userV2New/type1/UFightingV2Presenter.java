/*
 * Runs one player's live fight session as a process-wide singleton. It loads the fight and player
 * records over the socket, mirrors them to the armband over BLE, and keeps red and blue member
 * lists for whichever fight screen is attached. Loops drive the work: a 30 s reload re-pulls Fight
 * then Player and re-enters analyzeFight, a 3 s loop sends Location and stores the LocationAccept
 * reply, an 8 s loop sends websocket heartbeats, and a one-second Timer counts the fight down.
 * Each Baidu or AMap position update steps the reply's now clock, then tests the player against
 * the poison circle, fence, mortars, air raids and air drops, and reports damage to the device and
 * the server. Device reports are decoded by opcode and matched against fightBean.player, and the
 * local player changes once the server accepts, with fightStateValue (0 trial, 1 not started, 2
 * running, 3 ended) gating step counting and hazard checks.
 */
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
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Build;
import android.util.Log;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonSyntaxException;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.serviceNew.BleService;
import com.mirozo.qzqfightoutside.fight.socketData.ArmorData;
import com.mirozo.qzqfightoutside.fight.socketData.DeleteData;
import com.mirozo.qzqfightoutside.fight.socketData.DisconnectBleData;
import com.mirozo.qzqfightoutside.fight.socketData.ExitData;
import com.mirozo.qzqfightoutside.fight.socketData.GetHpAccept;
import com.mirozo.qzqfightoutside.fight.socketData.GetMemberData;
import com.mirozo.qzqfightoutside.fight.socketData.GunLockData;
import com.mirozo.qzqfightoutside.fight.socketData.HelmetData;
import com.mirozo.qzqfightoutside.fight.socketData.HpData;
import com.mirozo.qzqfightoutside.fight.socketData.HpUpAccept;
import com.mirozo.qzqfightoutside.fight.socketData.LifeData;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDrop;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptArray;
import com.mirozo.qzqfightoutside.fight.socketData.MvpData;
import com.mirozo.qzqfightoutside.fight.socketData.OutData;
import com.mirozo.qzqfightoutside.fight.socketData.TeamData;
import com.mirozo.qzqfightoutside.fight.socketData.TryFightData;
import com.mirozo.qzqfightoutside.fight.socketData.VoltageData;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketFileAccept;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;
import com.mirozo.qzqfightoutside.utils.stepUtils.StepValuePassListener;
import com.mirozo.qzqfightoutside.webSocket.data.WebMessageQueen;
import com.mirozo.qzqfightoutside.webSocket.data.WebSocketBean;
import com.mirozo.qzqfightoutside.widget.glideTransform.GlideCircleTransformWithBorder;
import com.mirozo.qzqfightoutside.widget.widgetUtils.GlideLocateOneTarget;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * Presenter for the in-fight screen. It merges socket, BLE, sensor and location callbacks into
 * team lists, the fight countdown, step counts and the poison, air-raid and air-drop checks on
 * each location fix.
 *
 * Fight screen presenter. It ties location fixes to the poison circle, fence, mortar, air raid and
 * air drop rules, and drives the BLE device, socket and websocket.
 *
 * Applies socket, websocket and BLE events to the player's own state in fightBean.player and to
 * the red and blue member lists. It then pushes the changes to the activity whenever one is
 * attached.
 *
 * Implements the socket, web-socket, BLE, sensor and AMap location callbacks for this fight
 * screen. The method below reconciles one gunShoot report with fightBean.player.
 *
 * Presenter for the in-fight screen. It takes socket, WebSocket, BLE, sensor and location
 * callbacks, and reports results to the activity when one is attached.
 */
public class UFightingV2Presenter extends BaseUserFightPresenter implements ISocketPresenter, IWebSocketPresenter, IBlePresenter,
        SensorEventListener, AMapLocationListener {
    private final String TAG = UFightingV2Presenter.class.getSimpleName();
    /*
     *  Activity的presenter实例
     */
    private static UFightingV2Presenter presenter;
    //对局中的activity实例
    private IUFightingV2Activity activity;
    /**
     * Result screen callbacks. Besides receiving MVP messages, its presence alone makes a Close
     * message run receiveClose instead of destroying the singleton at once.
     */
    private IUFightResultActivity resultActivity;
    /*
     * 所有对局成员
     */
    private List<FightMemberBean> allList = new ArrayList<>();
    //红队成员
    //红队队员所有人
    private List<FightMemberBean> redDataList = new ArrayList<>();
    //蓝队成员
    //蓝队队员所有人
    private List<FightMemberBean> blueDataList = new ArrayList<>();
    //迫击炮数据
    public List<LocationAcceptMortar> mortarList = new ArrayList<>();
    /**
     * Own event log shown on the fight screen. Every entry gets a bracketed stamp from
     * MyUtil.getDistanceMin of the remaining fightTime.
     */
    private List<FightChatBean> fightChatList = new ArrayList<>();
    /**
     * Lines about other players built by receiveHp, type 3 for team-mates and type 5 for
     * opponents.
     */
    private List<FightChatBean> fightEnemyChatList = new ArrayList<>();
    /**
     * 30-second countdown behind the periodic full reload; see refreshDataDelay.
     */
    private CountDownTimer refreshTimer;
    /**
     * Counts refreshTimer expiries while a fight screen is attached; every second expiry wakes the
     * screen.
     */
    private int screenTime = 0;
    //成员列表图片更新
    private List<FightMemberBean> bitmapList = new ArrayList<>();
    //对局中的操作接收位置实体
    //socket 下发的位置信息
    private LocationAccept locationAccept;
    //地图
    private LocationData locationData;
    /**
     * Baidu client: built by initLocation, started by startLocate, and stopped, unregistered and
     * nulled by stopLocate.
     */
    private LocationClient mLocationClient;
    /**
     * AMap client, used when mapType is 1; it has the same build, start and stop lifecycle as the
     * Baidu client.
     */
    private AMapLocationClient gaoDeLocationClient;
    private AMapLocationClientOption gaoDeLocationOption;
    /**
     * Air raid zone that held the player at the last position update, or null. sendAirRaid uses
     * null to announce entering a zone once, and any update with no zone around the player sets it
     * back to null.
     */
    private LocationAcceptAirRaid raid;
    //当前所在的毒圈
    private LocationAcceptCircle poisonCircle;
    /**
     * True while the last fence test found the player outside the polygon, so the outside-fence
     * line is logged once per exit rather than on every update.
     */
    private boolean isFence;
    /**
     * 传感器
     */
    private SensorManager mSensorManager;
    /**
     * Remaining fight time in milliseconds: duration*60*1000 before the start, the computed gap
     * once running, then lowered by 1000 on each Timer tick. It also stamps every chat line.
     */
    private long fightTime = 0;
    //成员更新定时器
    private CountDownTimer memberTimer;
    /**
     * False until the first cumulative step reading after a reset; that reading only becomes the
     * baseline and adds no steps.
     */
    private boolean hasRecord = false;
    //对局进行中倒计时
    private Timer fightTimer;
    //webSocket
    private WebSocketHeartData webSocketHeartData;
    /**
     * 3-second pause between Location requests; restarted by every sendLocate that gets past its
     * guards.
     */
    private CountDownTimer locateTimer;
    private Vibrator vibrator;
    /**
     * bombTime of the last air raid that dealt damage. A raid with the same bombTime string is
     * never applied twice, however many updates fall inside it.
     */
    private String lastAirRaidTime;
    /**
     * Accelerometer step counter, built only below KitKat or when the phone has neither step
     * sensor.
     */
    private StepCount mStepCount;
    /**
     * Last cumulative step reading; each new reading's delta is taken from it.
     */
    private int lastStepCount = 0;
    private int addStepCount = 0;
    /**
     * Steps walked during the running fight, sent as LocationData.steps. analyzeFight only ever
     * raises it to the server's count, never lowers it.
     */
    private int nowBuSu = 0;
    /**
     * 8-second pause between websocket heartbeats; its onFinish sends the next one.
     */
    private CountDownTimer webHeartTimer;
    //语音播放相关
    private VoiceImpl voiceImpl;

    /**
     * Base-class override for the mission message counter; the new count goes to the fight screen
     * only when one is attached.
     */
    @Override
    protected void refreshMissionMsgCount(int count) {
        if (activity != null) {
            activity.refreshMissionMsgCount(count);
        }
    }

    /**
     * Lazy singleton with no locking. clearInstance sets it back to null, so the next call builds
     * a fresh presenter with new BLE, socket and websocket registrations.
     */
    public static UFightingV2Presenter getInstance(Context context) {
        if (presenter == null) {
            presenter = new UFightingV2Presenter(context);
        }
        return presenter;
    }

    /**
     * Registers this presenter for BLE, socket and websocket callbacks under its class name;
     * clearInstance removes the BLE and socket ones with the same key.
     */
    private UFightingV2Presenter(Context context) {
        super(context);
        createBle(context, getClass().getName(), this);
        createSocket(context, getClass().getName(), this);
        createWebSocket(context, getClass().getName(), this);
    }

    /**
     * Switches the presenter to a fight. When the id differs, or none was set yet, every loop and
     * location client is stopped, credentials are reread, the own log, bitmap and member lists are
     * emptied, fightBean is dropped and steps are reset. The same id keeps all state, so reopening
     * the screen resumes the running session. Either way the presenter is published to
     * MainApplication and sensors are registered if not already.
     */
    public void initData(int fight, int chatRoomId) {
        if (this.fight == 0 || this.fight != fight) {
            cancelRefreshTimer();
            stopLocate();
            cancelLocateTimer();
            cancelWebSocketHeartTimer();
            cancelFightTimer();
            cancelMemberTimer();
            releaseVoicePlayer();
            this.fight = fight;
            // Credentials are reread only when the fight changes; within one fight the stored
            // token keeps signing photos, voices and heartbeats.
            this.account = SharePreferenceUtil.getInstance(context).getAccount();
            this.token = SharePreferenceUtil.getInstance(context).getToken();
            this.userId = SharePreferenceUtil.getInstance(context).getUserId();
            this.organization = SharePreferenceUtil.getInstance(context).getOrganization();
            this.chatRoomId = chatRoomId;
            fightChatList.clear();
            // With fightBean null, the callbacks that check it return early until refreshData
            // loads the new fight.
            fightBean = null;
            bitmapList.clear();
            allList.clear();
            redDataList.clear();
            blueDataList.clear();
            resetStepCount();
        }
        MainApplication.setUserFightPresenter(presenter);
        // initSensorManager does nothing while mSensorManager exists, so repeated calls never
        // register listeners twice.
        initSensorManager();
    }

    /**
     * Attaches the fight screen, or detaches it with null; every screen call in this class checks
     * it for null first.
     */
    public void setIUFightingV2NewActivity(IUFightingV2Activity activity) {
        this.activity = activity;
    }

    public void setIUFightResultNewActivity(IUFightResultActivity activity) {
        this.resultActivity = activity;
    }

    /**
     * Returns the live list, not a copy; refreshMember, receiveTeam and the other handlers change
     * it in place before telling the screen to redraw.
     */
    public List<FightMemberBean> getRedDataList() {
        return redDataList;
    }

    public List<FightMemberBean> getBlueDataList() {
        return blueDataList;
    }

    /**
     * Last Location reply, null until the first one arrives; its now field is stepped by the
     * position callbacks.
     */
    public LocationAccept getLocationAccept() {
        return locationAccept;
    }

    /**
     * Live list; handleOtherLocation replaces its contents on each reply that carries mortars
     * while a player is loaded.
     */
    public List<LocationAcceptMortar> getMortarList() {
        return mortarList;
    }

    public List<FightChatBean> getFightChatList() {
        return fightChatList;
    }

    /**
     * Appends to the own log and hands the whole list to the screen. It touches both directly, so
     * callers off the main thread use setFightChatListChildThread instead.
     */
    public void setFightChatList(int type, String msg) {
        fightChatList.add(new FightChatBean("[" + MyUtil.getDistanceMin(fightTime) + "] ", type, msg));
        if (activity != null) {
            activity.refreshFightChat(fightChatList);
        }
    }

    /**
     * Same work as setFightChatList, posted to the main looper; the websocket voice path uses it.
     * fightTime is read when the runnable runs, not when it is posted.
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

    /**
     * Appends a line about another player, with the name and the event text kept as separate
     * parts.
     */
    public void setFightEnemyChatList(int type, String userName, String content) {
        fightEnemyChatList.add(new FightChatBean("[" + MyUtil.getDistanceMin(fightTime) + "] ", type, userName, content));
        if (activity != null) {
            activity.refreshFightEnemyChat(fightEnemyChatList);
        }
    }

    /**
     * Starts or restarts the 30 s wait before the next full reload. analyzeFight calls it after
     * each successful load, so refreshData, getFightPlayer, analyzeFight and this method repeat
     * roughly every 30 s plus the round trip. The chain ends when the player has 0 hp or is out,
     * or when either request fails, since the failure paths do not call back here.
     */
    private void refreshDataDelay() {
        if (refreshTimer == null) {
            refreshTimer = new CountDownTimer(30 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (activity != null) {
                        screenTime++;
                        // screenTime goes to 1, then to 2, which resets it to 0 and wakes the
                        // screen, so the wake-up happens on every second expiry, about once a
                        // minute.
                        if (screenTime > 1) {
                            screenTime = 0;
                            MyUtil.wakeUpScreen(context);
                        }
                    }
                    // Only a living, not-out player keeps being reloaded; a dead or out player
                    // stops the loop here.
                    if (fightBean != null && fightBean.player != null && fightBean.player.hp != 0 && fightBean.player.out != 1) {
                        refreshData();
                    }
                }
            };
        }
        // Cancel before start so each call restarts the full 30 s wait.
        refreshTimer.cancel();
        refreshTimer.start();
    }

    /**
     * Nulls the timer so refreshDataDelay builds a new one next time.
     */
    public void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * First half of a full reload: asks for the Fight record, then passes the parsed FightBean to
     * getFightPlayer, which fetches this user's own record before anything is applied. Failure and
     * invalid replies only notify the screen.
     */
    public void refreshData() {
        FightData data = new FightData();
        data.cmd = "Fight";
        data.fight = fight;
        data.user = userId;
        socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String data) {
                // The reply is a SocketBean wrapper whose data is the FightBean. The local
                // fightBean shadows the field, so the field is untouched until getFightPlayer
                // succeeds.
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

    /**
     * Tells the server which armband this player uses, only when a device with a non-empty name
     * and address is bound and its name differs from fightBean.player.bleName. It reads fightBean,
     * so it runs only after getFightPlayer stored it.
     */
    private void refreshBle() {
        if (getBluetoothDevice() == null || TextUtils.isEmpty(getBluetoothDevice().getName()) ||
                TextUtils.isEmpty(getBluetoothDevice().getAddress())) {
            return;
        }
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
                    activity.sendMsgInvalid("对局已结束");
                }
            }
        });
    }

    /**
     * Second half of the reload: asks for the Player record with targetUser equal to this user and
     * attaches it as result.player before result becomes fightBean, so fightBean is never the new
     * fight without its player. On failure the player is set to null and analyzeFight takes its
     * teardown branch.
     */
    private void getFightPlayer(final FightBean result) {
        PlayerData data = new PlayerData();
        data.cmd = "Player";
        data.fight = result.fight;
        data.user = userId;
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
                // With no earlier fight loaded, the new record is adopted so analyzeFight has a
                // fightBean to read.
                if (fightBean == null) {
                    fightBean = result;
                }
                // A null player makes analyzeFight report a read failure, tell the screen the
                // player was removed, and cancel the loops.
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

    /**
     * Applies a freshly loaded fightBean. The fence is parsed first; then startTime and stopTime
     * pick the state: neither set means not started (tryMode 1 gives state 0, otherwise 1), only
     * startTime means running (state 2, countdown on), both mean ended (handleStopFight, state 3).
     * After the branch it always asks the device for its life, resends the out command when the
     * player is out, refreshes the screen and reloads the member lists.
     */
    private void analyzeFight() {
        // mapFence is a JSON array of objects with string lat and lng; an empty value leaves the
        // previous fenceList in place.
        if (!TextUtils.isEmpty(fightBean.mapFence)) {
            fenceList.clear();
            Type type = new TypeToken<List<FenceLatLngBean>>() {
            }.getType();
            List<FenceLatLngBean> list = new Gson().fromJson(fightBean.mapFence, type);
            for (int i = 0; i < list.size(); i++) {
                FenceLatLngBean bean = list.get(i);
                // A non-numeric coordinate throws NumberFormatException out of this method before
                // any state is applied.
                MyLatLng myLatLng = new MyLatLng(Double.parseDouble(bean.lat),
                        Double.parseDouble(bean.lng));
                fenceList.add(myLatLng);
            }
        }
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
        // Only a living, not-out player schedules the next 30 s reload.
        if (fightBean.player.hp != 0 && fightBean.player.out != 1) {
            refreshDataDelay();
        }
        // Sends a heartbeat at once when the websocket is up; sendWebHeart also restarts its own 8
        // s loop.
        if (isWebSocketConnect()) {
            sendWebHeart();
        }
        // Does nothing once stopLocate has nulled the clients; initLocation or initGaoDeLocation
        // has to run again before updates resume.
        startLocate();
        // 没开始，尝试开始，已结束
        if (TextUtils.isEmpty(fightBean.startTime) && TextUtils.isEmpty(fightBean.stopTime)) {
            if (fightBean.tryMode == 1) {
                this.fightStateValue = 0;
                sendBleMsgDelay(BleStateBean.V2_TRY_FIGHT);
            } else {
                this.fightStateValue = 1;
                sendBleMsgDelay(BleStateBean.V2_NO_FIGHT);
            }
            // The hit level follows the stored voltage; later changes come through receiveVoltage.
            sendBleMsgDelay(BleStateBean.setHitLevel(fightBean.player.voltage));
            // Before the start the countdown shows the full length; duration 30 gives 30*60*1000 =
            // 1,800,000 ms.
            fightTime = fightBean.duration * 60 * 1000;
            if (activity != null) {
                activity.refreshFightTime(MyUtil.getDistanceTime(fightTime));
            }
        } else if (!TextUtils.isEmpty(fightBean.startTime) && TextUtils.isEmpty(fightBean.stopTime)) {
            this.fightStateValue = 2;
            // Keeps the larger of the phone's and the server's step counts, so a reload never
            // discards steps counted here.
            if (nowBuSu < fightBean.player.steps) {
                nowBuSu = fightBean.player.steps;
            }
            // A dead or out player gets the gun locked; otherwise the start command is followed by
            // the lock state the server holds in gunLock.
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
            // curTime, startTime and duration fill the parameters named startTime, endTime and
            // second; MyUtil.getDistanceSecond turns them into the remaining time.
            startCountTime(fightBean.curTime, fightBean.startTime, fightBean.duration);
        } else if (!TextUtils.isEmpty(fightBean.startTime) && !TextUtils.isEmpty(fightBean.stopTime)) {
            //结算界面
            handleStopFight();
        }
        // The life check is sent in every state, after the state-specific commands.
        sendBleMsgDelay(BleStateBean.V2_CHECK_LIFE);
        // out != 0 sends the out command even after the running branch already locked the gun.
        if (fightBean.player.out != 0) {
            sendBleMsgDelay(BleStateBean.V2_FIGHT_OUT);
        }
        if (activity != null) {
            activity.onRefreshData(fightBean);
            activity.refreshHelmetArmor(false, false);
            activity.refreshMyHp(fightBean.player.hp);
        }
        // Members are reloaded on every fight load, so lists and avatars follow each 30 s reload.
        refreshMember();
    }

    /**
     * Nulls the watchdog so refreshMember builds a new one.
     */
    public void cancelMemberTimer() {
        if (memberTimer != null) {
            memberTimer.cancel();
            memberTimer = null;
        }
    }


    /**
     * 刷新成员列表数据
     */
    public void refreshMember() {
        // A 5-second watchdog guards the PlayerArray request: every reply path cancels it, and if
        // none arrives in time it stops the locate loop and forces a socket reconnect through
        // initSocketEnforce(true). The timer object is kept and restarted on later calls.
        if (null == memberTimer) {
            memberTimer = new CountDownTimer(5 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    cancelLocateTimer();
                    initSocketEnforce(true);
                }
            };
        }
        memberTimer.start();
        // PlayerArray returns the fight's members, which replace both team lists wholesale on
        // success.
        GetMemberData getMemberData = new GetMemberData();
        getMemberData.cmd = "PlayerArray";
        getMemberData.fromTime = null;
        getMemberData.user = userId;
        getMemberData.fight = fight;
        socketService.sendSocketMsg(getMemberData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                // Before the lists are cleared, the own team's list is copied into bitmapList so
                // avatar bitmaps already loaded can move onto the new member objects.
                if (null != fightBean) {
                    if (null != fightBean.player) {
                        if (bitmapList.size() > 0) {
                            bitmapList.clear();
                        }
                        if (TextUtils.equals(fightBean.player.team, "红队")) {
                            bitmapList.addAll(redDataList);
                        } else if (TextUtils.equals(fightBean.player.team, "蓝队")) {
                            bitmapList.addAll(blueDataList);
                        }
                    }
                }
                //清除所有成员列表
                if (redDataList.size() > 0) {
                    redDataList.clear();
                }
                if (blueDataList.size() > 0) {
                    blueDataList.clear();
                }
                if (null != allList) {
                    if (allList.size() > 0) {
                        allList.clear();
                    }
                }
                Type type = new TypeToken<SocketBean<List<FightMemberBean>>>() {
                }.getType();
                SocketBean<List<FightMemberBean>> socketBean = new Gson().fromJson(msg, type);
                if (null != socketBean.data) {
                    if (socketBean.data.size() > 0) {
                        // allList becomes the parsed list itself, and both team lists hold the
                        // same member objects, so a change made through one list shows in the
                        // others.
                        allList = socketBean.data;
                        //循环遍历分成员列表
                        for (int i = 0; i < allList.size(); i++) {
                            FightMemberBean memberData = allList.get(i);
                            // Placement order: the team field, then the team
                            // MyUtil.groupByBlueTooth derives from bleName, and anything still
                            // unmatched goes to red. Example: a member without a team whose
                            // bleName groups to neither team lands in redDataList.
                            if (memberData.team.equals("红队")) {
                                redDataList.add(allList.get(i));
                            } else if (memberData.team.equals("蓝队")) {
                                blueDataList.add(allList.get(i));
                            } else {
                                //循环遍历这里用户没有分队信息   根据蓝牙名字来分
                                if (MyUtil.groupByBlueTooth(memberData.bleName).equals("红队")) {
                                    redDataList.add(allList.get(i));
                                } else if (MyUtil.groupByBlueTooth(memberData.bleName).equals("蓝队")) {
                                    blueDataList.add(allList.get(i));
                                } else {
                                    redDataList.add(allList.get(i));
                                }
                            }
                        }
                        // Bitmaps are carried over only for the own team, the list that was copied
                        // into bitmapList above.
                        if (TextUtils.equals(fightBean.player.team, "红队")) {
                            setBitmapList(redDataList);
                        } else if (TextUtils.equals(fightBean.player.team, "蓝队")) {
                            setBitmapList(blueDataList);
                        }
                        if (null != activity) {
                            activity.refreshList("红队");
                            activity.refreshList("蓝队");
                            activity.refreshListCalculate("红队");
                            activity.refreshListCalculate("蓝队");
                        }
                    }
                }
                // Any reply cancels the watchdog, so only silence forces the reconnect.
                if (null != memberTimer) {
                    memberTimer.cancel();
                }
            }

            @Override
            public void sendMsgFailure(String msg) {
                if (null != activity) {
                    activity.sendMsgFailure(msg);
                }
                if (null != memberTimer) {
                    memberTimer.cancel();
                }
            }

            @Override
            public void sendMsgInvalid(String msg) {
                if (null != activity) {
                    activity.sendMsgInvalid("对局已结束");
                }
                if (null != memberTimer) {
                    memberTimer.cancel();
                }
            }
        });
    }

    //设置头像位图
    private void setBitmapList(List<FightMemberBean> list) {
        // For each new member, finds the snapshot entry with the same user id and copies the
        // bitmap for the active provider, AMap when mapType is 1 and Baidu otherwise. Unmatched
        // members keep a null bitmap, which getLocateBitmap fills on the next Location reply. Cost
        // grows with list size times snapshot size.
        for (int i = 0; i < list.size(); i++) {
            for (int k = 0; k < bitmapList.size(); k++) {
                if (list.get(i).user == bitmapList.get(k).user) {
                    if (mapType == 1) {
                        list.get(i).gaoDePhotoBitmap = bitmapList.get(k).gaoDePhotoBitmap;
                    } else {
                        list.get(i).photoBitmap = bitmapList.get(k).photoBitmap;
                    }
                    break;
                }
            }
        }
    }

    public long getFightTime() {
        return fightTime;
    }

    /**
     * Shows and counts down the remaining time. An empty first argument is replaced by the device
     * clock. A positive gap starts a java.util.Timer once, and later calls only reset fightTime;
     * it ticks on its own thread every 1000 ms after a 1000 ms delay and posts each tick to the
     * main looper before touching fightTime or the screen. A zero gap shows 00:00:00 and cancels
     * the Timer; a negative gap changes only fightTime.
     */
    private void startCountTime(String startTime, String endTime, int second) {
        if (TextUtils.isEmpty(startTime)) {
            startTime = MyUtil.getDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        }
        long distanceSecond = MyUtil.getDistanceSecond(startTime, endTime, second);
        fightTime = distanceSecond;
        if (distanceSecond > 0) {
            if (null != activity) {
                activity.refreshFightTime(MyUtil.getDistanceTime(distanceSecond));
            }
            if (null == fightTimer) {
                fightTimer = new Timer();
                fightTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Stops lowering at 1000 ms or less and keeps showing zeros until
                                // the Timer is cancelled. Example: 2500 shows 1500, then 500, then
                                // 00:00:00 from then on.
                                if (fightTime > 1000) {
                                    fightTime = fightTime - 1000;
                                    if (null != activity) {
                                        activity.refreshFightTime(MyUtil.getDistanceTime(fightTime));
                                    }
                                } else {
                                    if (null != activity) {
                                        activity.refreshFightTime("00:00:00");
                                    }
                                }
                            }
                        });
                    }
                }, 1000, 1000);
            }
        } else if (distanceSecond == 0) {
            if (null != activity) {
                activity.refreshFightTime("00:00:00");
            }
            if (null != fightTimer) {
                fightTimer.cancel();
            }
        }
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, so it is nulled and startCountTime makes
     * another.
     */
    public void cancelFightTimer() {
        if (null != fightTimer) {
            fightTimer.cancel();
            fightTimer = null;
        }
    }

    /**
     * Registers the orientation sensor, whose readings feed onDirectionChanged on both screens,
     * and one step source. Guarded by mSensorManager, which destroySensorManager nulls, so
     * registration happens once per session.
     */
    private void initSensorManager() {
        if (mSensorManager == null) {
            //使用传感
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            mSensorManager.registerListener(this, mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                addCountStepListener();
            } else {
                addBasePedometerListener();
            }
        }
    }

    /**
     * Prefers the cumulative step counter, then the per-step detector, then the accelerometer
     * counter; only one source is registered.
     */
    private void addCountStepListener() {
        Sensor mStepCountSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);      //步数传感器
        Sensor mStepDetectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);    //计步传感器
        if (mStepCountSensor != null) {
            mSensorManager.registerListener(this, mStepCountSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else if (mStepDetectorSensor != null) {
            mSensorManager.registerListener(this, mStepDetectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            addBasePedometerListener();
        }
    }

    /**
     * 老版本的计步实现, 通过加速度传感器
     */
    private void addBasePedometerListener() {
        // Seeds the counter with lastStepCount, then applies the same baseline-and-delta rule as
        // the cumulative sensor to the totals StepCount reports.
        mStepCount = new StepCount();
        mStepCount.setSteps(lastStepCount);
        Sensor sensor = mSensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(mStepCount.getStepDetector(), sensor, SensorManager.SENSOR_DELAY_UI);
        mStepCount.initListener(new StepValuePassListener() {
            @Override
            public void stepChanged(int steps) {
                Log.d("stepCount", steps + "   0");
                // Steps count only while the fight is running, state 2.
                if (fightStateValue != 2) {
                    return;
                }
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
    public void onSensorChanged(SensorEvent event) {
        // 获取触发event的传感器类型
        int sensorType = event.sensor.getType();
        switch (sensorType) {
            case Sensor.TYPE_ORIENTATION:
                // The mortar screen also gets values[2], the orientation roll, alongside the
                // shifted azimuth.
                float x = event.values[0] - 270;//手机旋转后方向也发生改变
                float y = event.values[2];
                if (null != activity) {
                    activity.onDirectionChanged(x);
                }
                if (null != mortarActivity) {
                    mortarActivity.onDirectionChanged(x, y);
                }
                break;
            case Sensor.TYPE_STEP_COUNTER:
                if (fightStateValue != 2) {
                    return;
                }
                // The cumulative counter reports the total since boot, so the first reading after
                // a reset is only a baseline. Example: readings 5000 then 5007 add 7 to nowBuSu;
                // the 5000 adds nothing.
                int stepCount = (int) event.values[0];

                if (!hasRecord) {
                    hasRecord = true;
                    lastStepCount = stepCount;
                } else {
                    addStepCount = stepCount - lastStepCount;
                    lastStepCount = stepCount;
                    nowBuSu += addStepCount;
                }
                break;
            case Sensor.TYPE_STEP_DETECTOR:
                if (fightStateValue != 2) {
                    return;
                }
                // The detector reports 1.0 per step, so each such event adds one.
                if (event.values[0] == 1.0) {
                    nowBuSu += 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重置步数
     */
    private void resetStepCount() {
        // Clearing hasRecord makes the next cumulative reading a new baseline; called on Start,
        // Stop and fight changes.
        hasRecord = false;
        nowBuSu = 0;
        lastStepCount = 0;
        addStepCount = 0;
    }

    /**
     * Unregisters this presenter from all sensors and the fallback detector, then nulls the
     * manager so initSensorManager can register again.
     */
    private void destroySensorManager() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            if (mStepCount != null) {
                mSensorManager.unregisterListener(mStepCount.getStepDetector());
            }
            mSensorManager = null;
        }
    }

    /**
     * 初始化百度定位
     */
    public void initLocation() {
        // Builds the Baidu client once with a 1000 ms request span; it is started only by
        // startLocate, and stopLocate destroys it, so this must run again before Baidu updates
        // resume.
        if (null == mLocationClient) {
            mLocationClient = new LocationClient(context);
            //注册监听函数
            mLocationClient.registerLocationListener(this);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //设置定位模式为高精度

            option.setCoorType("bd09ll");
            //设置返回经纬度坐标类型为百度经纬度坐标

            int span = 1000;
            option.setScanSpan(span);
            //设置发起定位请求的间隔，单位ms

            option.setIsNeedAddress(true);
            //设置需要地址信息

            option.setOpenGps(true);
            //设置使用gps

            option.setLocationNotify(true);
            //设置当GPS有效时按照1S/1次频率输出GPS结果

            option.setIsNeedLocationDescribe(true);
            //设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到

            option.setIsNeedLocationPoiList(true);
            //设置需要POI结果，可以在BDLocation.getPoiList里得到

            option.setIgnoreKillProcess(false);
            //设置在stop的时候杀死定位服务进程

            option.SetIgnoreCacheException(false);
            //设置收集Crash信息

            option.setEnableSimulateGps(false);
            //设置过滤GPS仿真结果
            mLocationClient.setLocOption(option);
        }
    }

    public void initGaoDeLocation() {
        // Builds the AMap client once with a 1000 ms high-accuracy interval. If the
        // AMapLocationClient constructor throws, the error is dropped and the client stays null,
        // so startLocate does nothing on the AMap path.
        if (null == gaoDeLocationClient) {
            try {
                gaoDeLocationClient = new AMapLocationClient(context);
                gaoDeLocationOption = new AMapLocationClientOption();
                gaoDeLocationClient.setLocationListener(this);
                gaoDeLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                gaoDeLocationOption.setInterval(1000);
                gaoDeLocationClient.setLocationOption(gaoDeLocationOption);
            } catch (Exception e) {
            }
        }
    }

    /**
     * mapType 1 selects AMap and any other value Baidu; a client that has not been built is
     * skipped without error. The Baidu path also asks for one immediate update after starting.
     */
    public void startLocate() {
        if (mapType == 1) {
            if (null != gaoDeLocationClient) {
                gaoDeLocationClient.startLocation();
            }
        } else {
            if (null != mLocationClient) {
                mLocationClient.start();
                mLocationClient.requestLocation();
            }
        }
    }

    /**
     * Stops, unregisters and destroys both clients whatever mapType is.
     */
    private void stopLocate() {
        if (null != mLocationClient) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient = null;
        }
        if (null != gaoDeLocationClient) {
            gaoDeLocationClient.stopLocation();
            gaoDeLocationClient.unRegisterLocationListener(this);
            gaoDeLocationClient.onDestroy();
            gaoDeLocationClient = null;
        }
    }

    /**
     * Runs once per Baidu position update, in a fixed order: store the position, step the clock,
     * record LocationData for the next send, then the circle, fence, mortar, air raid and air drop
     * checks, and last the own marker. The circle and fence checks only send device poison
     * commands; fightBean.player.poison is not written here, so the same command goes out on each
     * update until that flag changes elsewhere.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        Log.d("onReceiveLocation", location.getLatitude() + "     " + location.getLongitude());
        myLat = location.getLatitude();
        myLng = location.getLongitude();
        // One second per update, so timed events advance with updates; each Location reply puts
        // the server's value back.
        locationAccept.now = MyUtil.getAddSecond(locationAccept.now, "yyyy-MM-dd HH:mm:ss", 1);
        if (null == fightBean) {
            return;
        }
        if (null == fightBean.player) {
            return;
        }
//        1.设置红蓝点在地图上的位置数据---所有成员
        setLocationDate(fightBean.player.team, location.getLatitude(), location.getLongitude(), 6, true);
        //        2.判断毒，收到毒圈数据  把自己的位置和毒圈数据进行比对
        if (fightStateValue == 2) {
            if (locationAccept != null) {
                if (locationAccept.circle != null) {
                    double distance = MyUtil.getRoundDistance(Double.parseDouble(locationAccept.circle.lat),
                            Double.parseDouble(locationAccept.circle.lng),
                            location.getLatitude(), location.getLongitude());
                    // Inside the radius with bleeding on, bleeding is switched off and
                    // poisonCircle cleared, so the warning can show again after the next exit.
                    // Example: radius 200 with distance 150 is inside, 201 is outside.
                    if (distance <= locationAccept.circle.radius) {
                        //如果判断在圆圈里面  自己下毒
                        if (null != fightBean.player) {
                            if (fightBean.player.poison == 1) {
                                poisonCircle = null;
                                sendBleMsgDelay(BleStateBean.setPoison(0, 0));
                            }
                        }
                    } else {
                        // poisonCircle is null until the first update outside, so the warning is
                        // logged once per exit rather than every second.
                        if (null == poisonCircle) {
                            setFightChatList(2, "你已被毒气笼罩");
                        }
                        poisonCircle = locationAccept.circle;
                        //如果判断在圆圈外面  自己上毒
                        if (null != fightBean.player) {
                            if (fightBean.player.poison == 0) {
                                sendBleMsgDelay(BleStateBean.setPoison(1, 0));
                            }
                        }
                    }
                }
            }
        }
//        3.  判断是否在围栏外,收到围栏数据  把自己的位置和围栏数据进行比对
        if (fightStateValue == 2) {
            // A polygon needs at least three corners, so a fence of two points or fewer is
            // skipped.
            if (fenceList.size() > 2) {
                List<LatLng> points = new ArrayList<LatLng>();
                for (int i = 0; i < fenceList.size(); i++) {
                    points.add(new LatLng(fenceList.get(i).latitude, fenceList.get(i).longitude));
                }
                // Corners and own position are wrapped in Baidu LatLng for SpatialRelationUtil.
                boolean isContain = SpatialRelationUtil.isPolygonContainsPoint(points, new LatLng(myLat, myLng));
                if (isContain) {
                    if (null != fightBean.player) {
                        if (fightBean.player.poison == 1) {
                            isFence = false;
                            sendBleMsgDelay(BleStateBean.setPoison(0, 0));
                        }
                    }
                } else {
                    if (!isFence) {
                        setFightChatList(2, "你已在围栏外");
                    }
                    isFence = true;
                    if (null != fightBean.player) {
                        if (fightBean.player.poison == 0) {
                            sendBleMsgDelay(BleStateBean.setPoison(1, 0));
                        }
                    }

                }

            }
        }
//        4.判断是否在迫击炮轰炸范围里，迫击炮数据统一处理
        sendMortar(mortarList);
//        5.判断空袭，收到空袭数据  把自己的位置和空袭数据进行比对

        List<LocationAcceptAirRaid> raidList = new ArrayList<>();
        // Collects every raid whose radius contains the player; MyUtil.getFightAirRaidTimeOut then
        // picks one of them or returns null.
        if (null != locationAccept) {
            if (null != locationAccept.airRaid) {
                for (int i = 0; i < locationAccept.airRaid.size(); i++) {
                    double distance1 = MyUtil.getRoundDistance(Double.parseDouble(locationAccept.airRaid.get(i).lat),
                            Double.parseDouble(locationAccept.airRaid.get(i).lng),
                            myLat, myLng);
                    if (distance1 <= locationAccept.airRaid.get(i).radius) {
                        raidList.add(locationAccept.airRaid.get(i));
                    }
                }
            }
        }
        LocationAcceptAirRaid raid1 = MyUtil.getFightAirRaidTimeOut(raidList);
        // No raid in range resets raid, so the next entry is announced again, and hides the raid
        // banner.
        if (null == raid1) {
            raid = null;
            if (activity != null) {
                activity.refreshAirRaid(false, 0);
            }
        } else if (null != fightBean && null != fightBean.player
                //已阵亡或者当前阵亡时不再处理空袭
                && fightBean.player.out != 1 && fightBean.player.hp != 0) {
            // A dead or out player gets neither damage nor the countdown, and raid keeps its last
            // value.
            sendAirRaid(raid1);
        }
//            6.判断空投，收到空投数据  把自己的位置和最近的空投进行比对
        LocationAcceptAirDrop airDrop = null;
        // MyUtil.getFightAirDropRecent picks one drop from the player's position; the screen gets
        // its contents in both cases, flagged true only inside that drop's radius.
        if (locationAccept != null) {
            if (locationAccept.airDrop != null) {
                airDrop = MyUtil.getFightAirDropRecent(locationAccept.airDrop, myLat, myLng);
            }
        }
        if (airDrop == null) {
            if (activity != null) {
                activity.refreshAirDrop(false, null);
            }
        } else {
            double distanceLand = MyUtil.getRoundDistance(Double.parseDouble(airDrop.lat),
                    Double.parseDouble(airDrop.lng),
                    myLat, myLng);
            if (distanceLand <= airDrop.radius) {
                if (activity != null) {
                    activity.refreshAirDrop(true, airDrop.list);
                }
            } else {
                if (activity != null) {
                    activity.refreshAirDrop(false, airDrop.list);
                }
            }
        }
//        7.刷新自己在地图上的位置
        if (null != activity) {
            activity.refreshMeLocate(myLat, myLng);
        }
        if (null != mortarActivity) {
            mortarActivity.refreshMeLocate(myLat, myLng);
        }
    }

    /**
     * AMap counterpart of onReceiveLocation with the same order of checks. The clock is stepped
     * only once a Location reply exists, updates with a non-zero error code stop right after that
     * step, and circle, raid and drop distances use the AMap helpers from MyUtil.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.d("onLocationChanged", aMapLocation.getLatitude() + "     " + aMapLocation.getLongitude());
        // Steps the server-supplied now forward by one second per fix, so mortar and air raid
        // countdowns advance only as fixes arrive. A fix that comes before the first Location
        // reply has no time to step.
        if (locationAccept != null) {
            locationAccept.now = MyUtil.getAddSecond(locationAccept.now, "yyyy-MM-dd HH:mm:ss", 1);
        }
        // Error updates still advance the clock, since the step above runs first.
        if (aMapLocation.getErrorCode() != 0) {
            return;
        }
        myLat = aMapLocation.getLatitude();
        myLng = aMapLocation.getLongitude();
        if (fightBean == null || fightBean.player == null) {
            return;
        }
        setLocationDate(fightBean.player.team, myLat, myLng, 6, true);
        //判断毒气
        if (fightStateValue == 2 && locationAccept != null && locationAccept.circle != null) {
            double distance = MyUtil.getGaoDeRoundDistance(Double.parseDouble(locationAccept.circle.lat),
                    Double.parseDouble(locationAccept.circle.lng), aMapLocation.getLatitude(), aMapLocation.getLongitude());
            // Same circle rule as the Baidu path, measured with getGaoDeRoundDistance.
            if (distance <= locationAccept.circle.radius) {
                if (fightBean.player != null && fightBean.player.poison == 1) {
                    poisonCircle = null;
                    //解毒
                    sendBleMsgDelay(BleStateBean.setPoison(0, 0));
                }
            } else {
                if (poisonCircle == null) {
                    setFightChatList(2, "你已被毒气笼罩");
                }
                poisonCircle = locationAccept.circle;
                if (fightBean.player != null && fightBean.player.poison == 0) {
                    //中毒
                    sendBleMsgDelay(BleStateBean.setPoison(1, 0));
                }
            }
        }
        //判断栅栏
        if (fightStateValue == 2 && fenceList.size() > 2) {
            List<LatLng> list = new ArrayList<>();
            for (int i = 0; i < fenceList.size(); i++) {
                list.add(new LatLng(fenceList.get(i).latitude, fenceList.get(i).longitude));
            }
            LatLng point = new LatLng(myLat, myLng);

            // The fence test uses Baidu's SpatialRelationUtil on these coordinates as well.
            if (SpatialRelationUtil.isPolygonContainsPoint(list, point)) {
                if (fightBean.player != null && fightBean.player.poison == 1) {
                    isFence = false;
                    //解毒
                    sendBleMsgDelay(BleStateBean.setPoison(0, 0));
                }
            } else {
                if (!isFence) {
                    setFightChatList(2, "你已在围栏外");
                }
                isFence = true;
                if (fightBean.player != null && fightBean.player.poison == 0) {
                    //中毒
                    sendBleMsgDelay(BleStateBean.setPoison(1, 0));
                }
            }
        }
        //判断迫击炮
        sendMortar(mortarList);
        //空袭
        List<LocationAcceptAirRaid> airRaidList = new ArrayList<>();
        if (locationAccept != null && locationAccept.airRaid != null) {
            for (int i = 0; i < locationAccept.airRaid.size(); i++) {
                double distance = MyUtil.getGaoDeRoundDistance(Double.parseDouble(locationAccept.airRaid.get(i).lat),
                        Double.parseDouble(locationAccept.airRaid.get(i).lng), aMapLocation.getLatitude(), aMapLocation.getLongitude());
                if (distance <= locationAccept.airRaid.get(i).radius) {
                    airRaidList.add(locationAccept.airRaid.get(i));
                }
            }
        }

        LocationAcceptAirRaid bean = MyUtil.getFightAirRaidTimeOut(airRaidList);
        if (bean == null) {
            raid = null;
            if (activity != null) {
                activity.refreshAirRaid(false, 0L);
            }
        } else {
            if (fightBean.player == null || fightBean.player.out == 1 || fightBean.player.hp == 0) {
                //已死亡
            } else {
                sendAirRaid(bean);
            }
        }

        LocationAcceptAirDrop airDrop = null;
        if (locationAccept != null && locationAccept.airDrop != null) {//空投
            airDrop = MyUtil.getGaoDeFightAirDropRecent(locationAccept.airDrop, aMapLocation.getLatitude(), aMapLocation.getLongitude());
        }
        if (airDrop == null) {
            if (activity != null) {
                activity.refreshAirDrop(false, null);
            }
        } else {
            double distance = MyUtil.getGaoDeRoundDistance(Double.parseDouble(airDrop.lat),
                    Double.parseDouble(airDrop.lng), aMapLocation.getLatitude(), aMapLocation.getLongitude());
            if (distance <= airDrop.radius) {
                if (activity != null) {
                    activity.refreshAirDrop(true, airDrop.list);
                }
            } else {
                if (activity != null) {
                    activity.refreshAirDrop(false, airDrop.list);
                }
            }

        }

        if (activity != null) {
            activity.refreshMeLocate(myLat, myLng);
        }
        if (mortarActivity != null) {
            mortarActivity.refreshMeLocate(myLat, myLng);
        }
    }


    /**
     * Runs on every position update over the mortars from the last Location reply. A shell whose
     * gap to bombTime, from MyUtil.getTimeDistance against locationAccept.now, is at most 3000
     * joins the warning list; once the gap reaches 0 it explodes exactly once, marked by isBomb.
     * Damage applies only inside the radius and goes to the device, the server and the screen.
     */
    private void sendMortar(List<LocationAcceptMortar> mortarList) {
        List<LocationAcceptMortar> list = new ArrayList<>();
        for (int i = 0; i < mortarList.size(); i++) {
            LocationAcceptMortar data = mortarList.get(i);
            // Distance always comes from MyUtil.getRoundDistance, whichever map provider is
            // active.
            double distance = MyUtil.getRoundDistance(Double.parseDouble(data.lat),
                    Double.parseDouble(data.lng), myLat, myLng);
            // Positive while the shell is still incoming, zero or negative once bombTime has
            // passed on the stepped clock.
            long second = MyUtil.getTimeDistance(locationAccept.now, "yyyy-MM-dd HH:mm:ss",
                    data.bombTime, "yyyy-MM-dd HH:mm:ss");
            Log.d("faerwaewq", distance + "  " + second);
            // isBombThree is set on each qualifying pass and never cleared here; it marks shells
            // inside the warning window.
            if (second <= 1000 * 3) {
                data.isBombThree = true;
                list.add(data);
                // The incoming warning plays once per shell, guarded by isNotice, and only for a
                // player inside the radius.
                if (distance < data.radius) {
                    //半径范围内
                    if (!data.isNotice) {
                        playLocalVoice("迫击炮预警", R.raw.v2_mortar_come, false);
                        data.isNotice = true;
                    }
                }
            }
            // isBomb is set even when the player is outside, so walking into range afterwards
            // causes no damage.
            if (!data.isBomb && second <= 0) {
                data.isBomb = true;
                if (distance < data.radius) {
                    //半径范围内
                    int hurtMaxHp;
                    // Full damage up to half the radius; beyond it the factor is 2 minus 2d/r
                    // rounded half-up to two places, falling to zero at the edge. Example: radius
                    // 100, distance 75: 2*75/100 = 1.5, factor 0.5, so damage 40 becomes 20. At
                    // exactly 50 the full 40 applies.
                    if (distance > data.radius / 2) {
                        //如果大于半径的一半，那么做衰减
                        double distanceDouble = 2 - MyUtil.div(distance * 2, data.radius, 2, BigDecimal.ROUND_HALF_UP);
                        hurtMaxHp = (int) (distanceDouble * data.damage);

                    } else {
                        //没有衰减
                        hurtMaxHp = data.damage;
                    }
                    // Clamped at zero; hp 15 hit for 20 becomes 0.
                    int hp = fightBean.player.hp - hurtMaxHp;
                    if (hp < 0) {
                        hp = 0;
                    }

                    // Devices reporting DEVICE_VERSION3 take the new hp alone through setHurtHp;
                    // others get hp with hpCount, gunDamage and hitDamage.
                    if (Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION3)) {
                        sendBleMsgDelay(BleStateBean.setHurtHp(hp));
                    } else {
                        sendBleMsgDelay(BleStateBean.getHp(hp, fightBean.player.hpCount, fightBean.player.gunDamage, fightBean.player.hitDamage));
                    }


                    // Reports the new hp as HP_MORTAR with the current equipment and bleeding
                    // state; the reply does not change local state.
                    HpData hpData = new HpData();
                    hpData.cmd = "HP";
                    hpData.type = HpData.HP_MORTAR;
                    hpData.fight = fight;
                    hpData.user = userId;
                    hpData.team = fightBean.player.team;
                    hpData.poison = fightBean.player.poison;
                    hpData.dieCount = fightBean.player.dieCount;
                    hpData.hp = hp;
                    hpData.hpCount = fightBean.player.hpCount;
                    hpData.armorDurability = fightBean.player.armorDurability;
                    hpData.helmetDurability = fightBean.player.helmetDurability;
                    hpData.equipsCount = fightBean.player.equipsCount;
                    socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String data) {

                        }

                        @Override
                        public void sendMsgFailure(String data) {
                            if (activity != null) {
                                activity.sendMsgFailure(data);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String data) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                    playLocalVoice("迫击炮爆炸", R.raw.v2_mortar_bomb, true);
                    String name = "";
                    // Finds the firing user's name in allList; the last match wins and an unknown
                    // user leaves the name empty.
                    for (int n = 0; n < allList.size(); n++) {
                        if (allList.get(n).user == data.user) {
                            name = allList.get(n).userName;
                        }
                    }
                    setFightChatList(2, "你被“" + name + "”发射的迫击炮击中，生命值" + hp);
                    // Local hp is set right after the send is queued, without waiting for the
                    // reply.
                    fightBean.player.hp = hp;
                    refreshListHpDc(userId, fightBean.player.hp, fightBean.player.dieCount, fightBean.player.team);
                    if (activity != null) {
                        activity.refreshMyHp(fightBean.player.hp);
                    }
                    if (activity != null) {
                        activity.refreshMortarBomb();
                    }
                }
            }
        }
        // The warning list is rebuilt on every update and holds shells in the window whether or
        // not the player is in range.
        if (activity != null) {
            activity.refreshEnemyMortar(list);
        }
    }


    /**
     * Handles the player inside a chosen raid zone. A bombTime not yet applied whose gap has
     * reached 0 deals the raid's full damage once; the banner shows the gap, never below 0 in that
     * branch. The first call after raid was null announces entry. Example: hp 25, damage 30, gap
     * 0: hp becomes 0 and lastAirRaidTime is set, so later calls with that bombTime only update
     * the banner.
     */
    private void sendAirRaid(LocationAcceptAirRaid airRaid) {
        long second = MyUtil.getTimeDistance(locationAccept.now, "yyyy-MM-dd HH:mm:ss",
                airRaid.bombTime, "yyyy-MM-dd HH:mm:ss");
        Log.d("sendAirRaid", "bombTime:" + airRaid.bombTime + "    now:" + locationAccept.now + "   second:" + second);
        // A bombTime that already dealt damage goes to the else branch, which shows the raw gap,
        // negative values included.
        if (!TextUtils.equals(lastAirRaidTime, airRaid.bombTime)) {
            if (second <= 0) {
                int hp = fightBean.player.hp - airRaid.damage;
                if (hp < 0) {
                    hp = 0;
                }
                if (Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION3)) {
                    sendBleMsgDelay(BleStateBean.setHurtHp(hp));
                } else {
                    sendBleMsgDelay(BleStateBean.getHp(hp, fightBean.player.hpCount, fightBean.player.gunDamage, fightBean.player.hitDamage));
                }
                playLocalVoice("你被轰炸", R.raw.v2_air_raid_boom, true);
                setFightChatList(2, "你被轰炸，生命值" + hp);
                fightBean.player.hp = hp;
                refreshListHpDc(userId, fightBean.player.hp, fightBean.player.dieCount, fightBean.player.team);
                if (activity != null) {
                    activity.refreshMyHp(fightBean.player.hp);
                }

                // Recorded only when damage is dealt, so an approaching raid keeps reaching this
                // block until its gap reaches 0.
                lastAirRaidTime = airRaid.bombTime;

                HpData hpData = new HpData();
                hpData.cmd = "HP";
                hpData.type = HpData.HP_AIR_RAID;
                hpData.fight = fight;
                hpData.user = userId;
                hpData.team = fightBean.player.team;
                hpData.poison = fightBean.player.poison;
                hpData.dieCount = fightBean.player.dieCount;
                hpData.hp = hp;
                hpData.hpCount = fightBean.player.hpCount;
                hpData.armorDurability = fightBean.player.armorDurability;
                hpData.helmetDurability = fightBean.player.helmetDurability;
                hpData.equipsCount = fightBean.player.equipsCount;
                socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String data) {

                    }

                    @Override
                    public void sendMsgFailure(String data) {
                        if (activity != null) {
                            activity.sendMsgFailure(data);
                        }
                    }

                    @Override
                    public void sendMsgInvalid(String data) {
                        if (activity != null) {
                            activity.sendMsgInvalid("对局已结束");
                        }
                    }
                });
            }
            if (second >= 0) {
                if (activity != null) {
                    activity.refreshAirRaid(true, second);
                }
            } else {
                if (activity != null) {
                    activity.refreshAirRaid(true, 0L);
                }
            }

        } else {
            if (activity != null) {
                activity.refreshAirRaid(true, second);
            }
        }

        // raid is null on the first call after leaving every zone, so each new entry is announced.
        if (raid == null) {
            playLocalVoice("进入轰炸区", R.raw.v2_air_raid, false);
            setFightChatList(2, "你已进入轰炸区");
        }
        raid = airRaid;
    }


    /**
     * The payload is built once. Fight, user, timestamp and signature are refreshed on every send,
     * and the signature is derived from userId, the same timestamp and token.
     */
    public void setWebSocketHeartData() {
        if (webSocketHeartData == null) {
            webSocketHeartData = new WebSocketHeartData();
            webSocketHeartData.type = 1;
        }
        webSocketHeartData.fight = fight;
        webSocketHeartData.user = userId;
        long join = System.currentTimeMillis();
        webSocketHeartData.timeStamp = "" + join;
        String sign = RetrofitHttpTask.getSignature(userId, join, token);
        webSocketHeartData.signature = sign;
    }

    /**
     * Restarts the 8 s countdown; its onFinish sends the next heartbeat, which calls back here,
     * forming the loop. The timer object survives cancels and is reused.
     */
    private void startWebSocketHeartTimer() {
        if (webHeartTimer == null) {
            webHeartTimer = new CountDownTimer(1000 * 8, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    Log.d("UFightingV2Presenter", "onFinish");
                    sendWebHeart();
                }
            };
        }
        cancelWebSocketHeartTimer();
        webHeartTimer.start();
    }

    /**
     * Cancels without nulling; startWebSocketHeartTimer reuses the same object.
     */
    public void cancelWebSocketHeartTimer() {
        if (webHeartTimer != null) {
            webHeartTimer.cancel();
        }
    }

    /**
     * Sends one heartbeat and schedules the next. With no fight or user id it returns before
     * rescheduling, which ends the loop until onConnected or analyzeFight calls it again. Send
     * results are ignored.
     */
    public void sendWebHeart() {
        if (fight == 0 || userId == 0) {
            return;
        }
        setWebSocketHeartData();
        sendWebSocketMsg(webSocketHeartData, new WebMessageQueen.OnSendWebMsgCallback() {

            @Override
            public void sendMsgSuccess(String data) {

            }

            @Override
            public void sendMsgFailure(String data) {

            }
        });

        startWebSocketHeartTimer();
    }


    /**
     * Fills the reusable LocationData with the latest own position, team and step count; it sends
     * nothing, and cmd is set by sendLocate.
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

    /**
     * Restarts the 3 s countdown whose onFinish calls sendLocate again.
     */
    private void startLocateTimer() {
        if (locateTimer == null) {
            locateTimer = new CountDownTimer(1000 * 3, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    Log.d("UFightingV2Presenter", "onFinish");
                    sendLocate();
                }
            };
        }
        cancelLocateTimer();
        locateTimer.start();
    }

    /**
     * Cancels without nulling; the next sendLocate restarts the same object.
     */
    public void cancelLocateTimer() {
        if (locateTimer != null) {
            locateTimer.cancel();
        }
    }

    /**
     * One round of the location loop: sends the stored LocationData and, on a parsable reply while
     * a player is loaded, applies it through handleOtherLocation. Without a socket connection, or
     * with no fight or user id, it returns before restarting the timer, so the loop pauses until a
     * connect, a reconnect, or a Circle, AirRaid, AirDrop or Mortar message calls it.
     */
    public void sendLocate() {
        if (!socketService.isSocketConnect()) {
            return;
        }
        if (fight == 0 || userId == 0) {
            return;
        }
        if (locationData == null) {
            locationData = new LocationData();
        }
        locationData.cmd = "Location";
        locationData.fight = fight;
        locationData.user = userId;

        socketService.sendSocketMsg(locationData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String data) {
                Type type = new TypeToken<SocketBean<LocationAccept>>() {
                }.getType();
                SocketBean<LocationAccept> locationSocket;
                // Malformed JSON drops the reply; the timer below is restarted regardless.
                try {
                    locationSocket = new Gson().fromJson(data, type);
                } catch (JsonSyntaxException e) {
                    return;
                }
                // Replies that arrive before a player record is loaded are ignored.
                if (fightBean == null || fightBean.player == null) {
                    return;
                }
                if (locationSocket.data != null) {
                    handleOtherLocation(locationSocket.data);
                }
            }

            @Override
            public void sendMsgFailure(String data) {

            }

            @Override
            public void sendMsgInvalid(String data) {

            }
        });
        startLocateTimer();
    }

    /**
     * 根据socket获得地图位置信息
     */
    private void handleOtherLocation(LocationAccept infoBean) {
        // Applies one Location reply. It becomes locationAccept, so the stepped clock restarts
        // from the server's now on every reply. Positions are written into the existing member
        // objects matched by user id, and an avatar is loaded for any member still without one.
        this.locationAccept = infoBean;

        // A member is looked up only in the list of the team the reply names, so a team mismatch
        // leaves the position unapplied.
        if (infoBean.array != null) {
            for (int i = 0; i < infoBean.array.size(); i++) {
                LocationAcceptArray bean = infoBean.array.get(i);
                if (TextUtils.equals(bean.team, "红队")) {
                    for (int j = 0; j < redDataList.size(); j++) {
                        FightMemberBean data = redDataList.get(j);
                        if (data.user == bean.user) {
                            data.lat = bean.lat;
                            data.lng = bean.lng;
                            data.dieLat = bean.dieLat;
                            data.dieLng = bean.dieLng;
                            getLocateBitmap(context, data);
                            break;
                        }
                    }
                } else if (TextUtils.equals(bean.team, "蓝队")) {
                    for (int j = 0; j < blueDataList.size(); j++) {
                        FightMemberBean data = blueDataList.get(j);
                        if (data.user == bean.user) {
                            data.lat = bean.lat;
                            data.lng = bean.lng;
                            data.dieLat = bean.dieLat;
                            data.dieLng = bean.dieLng;
                            getLocateBitmap(context, data);
                            break;
                        }
                    }
                }
            }
        }

        // The mortar list is replaced only while a player is loaded. New entries whose uuid
        // matches one already held get bean.copy(old) first, the only point where state on the old
        // objects, such as the isBomb and isNotice flags from sendMortar, can reach the new ones.
        if (infoBean.mortar != null && fightBean != null && fightBean.player != null) {
            for (int i = 0; i < infoBean.mortar.size(); i++) {
                LocationAcceptMortar bean = infoBean.mortar.get(i);
                LocationAcceptMortar bean2 = null;
                for (int j = 0; j < mortarList.size(); j++) {
                    if (TextUtils.equals(bean.uuid, mortarList.get(j).uuid)) {
                        bean2 = mortarList.get(j);
                    }
                }
                if (bean2 != null) {
                    bean.copy(bean2);
                }
            }

            if (mortarList != null) {
                mortarList.clear();
            }
            mortarList.addAll(infoBean.mortar);

        }

        // Circle centre, radius, next centre, intervals and distance are copied into fightBean for
        // the map; a reply without a circle keeps the previous values.
        if (infoBean.circle != null) {
            fightBean.circleLat = infoBean.circle.lat;
            fightBean.circleLng = infoBean.circle.lng;
            fightBean.circleR = infoBean.circle.radius;

            fightBean.nextLat = infoBean.circle.nextLat;
            fightBean.nextLng = infoBean.circle.nextLng;
            fightBean.intervals = infoBean.circle.intervals;
            fightBean.distance = infoBean.circle.distance;
        }
        if (activity != null) {
            activity.refreshMap();
        }

        // The mortar screen takes circle, raids and drops straight from this reply.
        if (mortarActivity != null) {
            mortarActivity.refreshMap(infoBean.circle, infoBean.airRaid, infoBean.airDrop);
        }
    }

    /**
     * 获取高德或百度地图某一个人的位置照片
     */
    private void getLocateBitmap(final Context context, FightMemberBean data) {
        // Loads one member's map marker once per provider: an existing descriptor for the active
        // mapType returns early. The picture is cropped to a circle with a team-coloured border,
        // red for an unknown team, sized from screenHeight and never disk-cached; an empty
        // userPhoto uses the default avatar. The result is stored on the member as an AMap or
        // Baidu BitmapDescriptor.
        if (mapType == 1) {
            if (data.gaoDePhotoBitmap != null) {
                return;
            }
        } else {
            if (data.photoBitmap != null) {
                return;
            }
        }
        int color;
        if (TextUtils.equals(data.team, "红队")) {
            color = context.getResources().getColor(R.color.colorTeamRed);
        } else if (TextUtils.equals(data.team, "蓝队")) {
            color = context.getResources().getColor(R.color.colorTeamBlue);
        } else {
            color = context.getResources().getColor(R.color.colorTeamRed);
        }

        RequestOptions overrideDefault = new RequestOptions()
                .transform(new GlideCircleTransformWithBorder(context,
                        MyUtil.getFightMapIconSize(screenHeight, 4), color, MyUtil.getFightMapIconSize(screenHeight, 65)))
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        RequestBuilder<Bitmap> bitmapBuilder;
        if (TextUtils.isEmpty(data.userPhoto)) {
            bitmapBuilder = Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(R.mipmap.ic_avator)
                    .apply(overrideDefault);
        } else {
            // Photo requests carry User, TimeStamp and a Signature from
            // RetrofitHttpTask.getSignature over the same user, timestamp and token.
            long time = System.currentTimeMillis();
            int user = getUserId();
            String token = getToken();
            GlideUrl glideUrl = new GlideUrl(ImageVideoUtils.getMediaPath(data.userPhoto), new LazyHeaders.Builder()
                    .addHeader("User", "" + user)
                    .addHeader("TimeStamp", "" + time)
                    .addHeader("Signature", RetrofitHttpTask.getSignature(user, time, token).trim())
                    .build());
            bitmapBuilder = Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(glideUrl)
                    .apply(overrideDefault);
        }

        bitmapBuilder.into(new GlideLocateOneTarget(data) {
            @Override
            public void onResourceReady(FightMemberBean data, Bitmap resource, Transition<? super Bitmap> transition) {
                // mapType is read again when the picture arrives, so the descriptor type follows
                // the provider active at that moment.
                if (mapType == 1) {
                    data.gaoDePhotoBitmap = BitmapDescriptorFactory.fromBitmap(resource);
                } else {
                    data.photoBitmap = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                super.onLoadFailed(drawable);
            }
        });
    }

    /**
     * 初始化语音播放器
     */
    public void initVoicePlayer() {
        // Creates the player once; its start and finish callbacks go to the fight screen when
        // attached. releaseVoicePlayer nulls it, so the next call builds a new one.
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

    /**
     * 震动
     */
    public void shock() {
        // Pattern values alternate wait and vibrate in milliseconds, so 0, 1000, 0, 1000 gives two
        // seconds of unbroken vibration; -1 plays it once without repeating.
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        long[] pattern = {0, 1000, 0, 1000};   // 停止 开启 停止 开启 单位毫秒
        vibrator.vibrate(pattern, -1);
    }

    /**
     * 设置语音播放
     */
    public void playLocalVoice(String name, int rawId, boolean needShock) {
        // Queues a bundled sound; with needShock the phone vibrates first.
        initVoicePlayer();
        if (needShock) {
            shock();
        }
        voiceImpl.addVoice(name, rawId);
    }


    /**
     * 设置在线语音播放
     */
    public void playOnlineVoice(String audioName, String voiceUrl) {
        // Streams a remote voice file with the same signed headers used for photos.
        initVoicePlayer();
        long time = System.currentTimeMillis();
        Map<String, String> map = new HashMap<>();
        map.put("User", "" + userId);
        map.put("TimeStamp", "" + time);
        map.put("Signature", RetrofitHttpTask.getSignature(userId, time, token).trim());
        voiceImpl.addVoice(audioName, voiceUrl, map);
    }

    /**
     * 释放语音播放器
     */
    public void releaseVoicePlayer() {
        if (voiceImpl != null) {
            voiceImpl.onDestroy();
            voiceImpl = null;
        }
    }


    //--------------------接口实现--------------------

    @Override
    public void connectSuccess() {
        // After a socket connect, unless the fight has ended, restarts the location loop and does
        // a full reload, because the location loop pauses while the socket is down and a failed
        // reload does not reschedule itself.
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
    public void disConnect() {
        if (activity != null) {
            activity.socketDisconnect();
        }
    }

    @Override
    public void reConnectSuccess() {
        if (activity != null) {
            activity.reConnectSuccess();
        }
        // Same recovery as connectSuccess.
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


    /**
     * Dispatches server pushes by type. Some payloads are a SocketBean wrapping the record in
     * data, others map straight to a data class. Unknown types are ignored.
     */
    @Override
    public void receiveMsg(String type, String content) {
        if (TextUtils.equals(type, "Ready")) {
            Type type2 = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> fightMemberSocketBean = new Gson().fromJson(content, type2);
            FightMemberBean bean = fightMemberSocketBean.data;
            receiveReady(bean);
        } else if (TextUtils.equals(type, "Team")) {
            TeamData bean = new Gson().fromJson(content, TeamData.class);
            receiveTeam(bean);
        } else if (TextUtils.equals(type, "TryMode")) {
            TryFightData bean = new Gson().fromJson(content, TryFightData.class);
            // mode 0 ends trial mode; any other value starts it.
            if (bean.mode == 0) {
                endTryFight();
            } else {
                tryFight();
            }
        } else if (TextUtils.equals(type, "Start")) {
            // startFight reloads the fight, and that reload is what moves the state to running and
            // starts the countdown; steps are reset so counting starts now.
            startFight();
            resetStepCount();
        } else if (TextUtils.equals(type, "Stop")) {
            // Steps are reset here too, so nothing counted after the end carries into another
            // fight.
            endFight();
            resetStepCount();
        } else if (TextUtils.equals(type, "HP")) {
            Type type2 = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> fightMemberSocketBean = new Gson().fromJson(content, type2);
            FightMemberBean bean = fightMemberSocketBean.data;
            receiveHp(bean.user, bean.hp, bean.dieCount, bean.team);
        } else if (TextUtils.equals(type, "Life")) {
            LifeData bean = new Gson().fromJson(content, LifeData.class);
            receiveLife(bean.targetUser, bean.life, bean.team);
        } else if (TextUtils.equals(type, "GunLock")) {
            GunLockData data = new Gson().fromJson(content, GunLockData.class);
            if (data.lock == 0) {
                unLockGun(data.targetUser, data.team);
            } else {
                lockGun(data.targetUser, data.team);
            }
        } else if (TextUtils.equals(type, "Out")) {
            OutData outData = new Gson().fromJson(content, OutData.class);
            forceOut(outData.targetUser, outData.team);
        } else if (TextUtils.equals(type, "Exit")) {
            ExitData exitData = new Gson().fromJson(content, ExitData.class);
            // Exit is handled exactly like Out, using the leaving user's id.
            forceOut(exitData.user, exitData.team);
        } else if (TextUtils.equals(type, "PasswordResponse")) {
            Type type2 = new TypeToken<SocketBean<GetHpAccept>>() {
            }.getType();
            SocketBean<GetHpAccept> infoBean = new Gson().fromJson(content, type2);
            GetHpAccept data = infoBean.data;
            receivePasswordResponse(data);
        } else if (TextUtils.equals(type, "Heal")) {
            Type type2 = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> fightMemberSocketBean = new Gson().fromJson(content, type2);
            FightMemberBean bean = fightMemberSocketBean.data;
            receiveHeal(bean);
        } else if (TextUtils.equals(type, "DisconnectBle")) {
            DisconnectBleData infoBean = new Gson().fromJson(content, DisconnectBleData.class);
            // Only the targeted user drops the BLE link and clears the saved device address.
            if (context != null && userId == infoBean.targetUser) {
                BleService.getInstance(context).disConnectBle();
                BleService.getInstance(context).setBleAddressBySave("");
            }
        } else if (TextUtils.equals(type, "MVP")) {
            if (resultActivity != null) {
                MvpData infoBean = new Gson().fromJson(content, MvpData.class);
                resultActivity.receiveMvp(infoBean.targetUser, infoBean.team);
            }
        } else if (TextUtils.equals(type, "Close")) {
            // With a fight or result screen attached the session closes normally; with neither,
            // the singleton is destroyed at once.
            if (activity != null || resultActivity != null) {
                receiveClose();
            } else {
                destroyInstance();
            }
        } else if (TextUtils.equals(type, "Delete")) {
            DeleteData data = new Gson().fromJson(content, DeleteData.class);
            receiveDelete(data.targetUser, data.team);
        } else if (TextUtils.equals(type, "Voltage")) {
            VoltageData data = new Gson().fromJson(content, VoltageData.class);
            //目标为0或自己时处理
            if (data.targetUser == 0 || data.targetUser == userId) {
                // targetUser 0 addresses every player.
                receiveVoltage(data.fight, data.voltage);
            }
        } else if (TextUtils.equals(type, "Role")) {
            Type type2 = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> fightMemberSocketBean = new Gson().fromJson(content, type2);
            FightMemberBean bean = fightMemberSocketBean.data;
            receiveRole(bean);
        } else if (TextUtils.equals(type, "Reborn")) { // 复活模式
            Type type2 = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> fightMemberSocketBean = new Gson().fromJson(content, type2);
            FightMemberBean bean = fightMemberSocketBean.data;

            // Reborn reuses the list hp update with the life value; own state is untouched.
            refreshListHp(bean.user, bean.life, bean.team);
        } else if (TextUtils.equals(type, "Circle")) {
            // Circle, raid and mortar changes trigger an immediate Location request instead of
            // waiting for the 3 s loop.
            sendLocate();
        } else if (TextUtils.equals(type, "AirRaid")) {
            sendLocate();
        } else if (TextUtils.equals(type, "AirDrop")) {
            // New air drops are announced before the Location request fetches them.
            playLocalVoice("有新的空投出现", R.raw.v2_air_drop, false);
            sendLocate();
        } else if (TextUtils.equals(type, "Mortar")) {
            sendLocate();
        } else if (TextUtils.equals(type, "HpUp")) {
            Type type2 = new TypeToken<SocketBean<HpUpAccept>>() {
            }.getType();
            SocketBean<HpUpAccept> fightMemberSocketBean = new Gson().fromJson(content, type2);
            HpUpAccept bean = fightMemberSocketBean.data;
            receiveHpUp(bean);
        }
    }

    /**
     * 接收到就绪
     */
    private void receiveReady(FightMemberBean bean) {
        // Adds a newly ready member once. A user already in either list is ignored; a new one is
        // placed only by MyUtil.groupByBlueTooth(bleName), and one that groups to neither team is
        // not added.
        boolean isRed = false, isBlue = false;
        if (redDataList.size() > 0) {
            isRed = chatMemberExist(bean.user, redDataList);
        }

        if (!isRed && blueDataList.size() > 0) {
            isBlue = chatMemberExist(bean.user, blueDataList);
        }

        if (!isRed && !isBlue) {
            //蓝牙名称设置阵营
            if (MyUtil.groupByBlueTooth(bean.bleName).equals("红队")) {
                redDataList.add(bean);
                if (activity != null) {
                    activity.refreshList("红队");
                    activity.refreshListCalculate("红队");
                }
            } else if (MyUtil.groupByBlueTooth(bean.bleName).equals("蓝队")) {
                blueDataList.add(bean);
                if (activity != null) {
                    activity.refreshList("蓝队");
                    activity.refreshListCalculate("蓝队");
                }
            }
        }
    }

    /**
     * 判断某人是否已经在就绪队列中
     */
    private boolean chatMemberExist(int userid, List<FightMemberBean> datas) {
        // Linear search by user id.
        boolean isExist = false;
        for (FightMemberBean bean : datas) {
            if (bean.user == userid) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * 切换阵营
     */
    public void receiveTeam(TeamData data) {
        // Moves the targeted member to the named team. Only the opposite list is searched, so a
        // member already in the target list, or in neither, stays put. For the own user
        // fightBean.player.team changes too, which decides the list used for own voices and
        // bitmaps.
        if (data.targetUser == userId) {
            fightBean.player.team = data.team;
            if (activity != null) {
                activity.receiveTeam(data.team);
            }
        }
        if (TextUtils.equals(data.team, "红队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                FightMemberBean bean = blueDataList.get(i);
                if (bean.user == data.targetUser) {
                    bean.team = "红队";
                    // remove(i) followed by break keeps the loop index valid.
                    blueDataList.remove(i);
                    redDataList.add(bean);
                    if (activity != null) {
                        activity.refreshList("红队");
                        activity.refreshList("蓝队");
                        activity.refreshListCalculate("红队");
                        activity.refreshListCalculate("蓝队");
                    }
                    break;
                }
            }
        } else if (TextUtils.equals(data.team, "蓝队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                FightMemberBean bean = redDataList.get(i);
                if (bean.user == data.targetUser) {
                    bean.team = "蓝队";
                    redDataList.remove(i);
                    blueDataList.add(bean);
                    if (activity != null) {
                        activity.refreshList("红队");
                        activity.refreshList("蓝队");
                        activity.refreshListCalculate("红队");
                        activity.refreshListCalculate("蓝队");
                    }
                    break;
                }
            }
        }
    }

    /**
     * 测试战斗
     */
    public void tryFight() {
        // State 0 stops step counting and hazard checks; the device gets V2_TRY_FIGHT.
        fightStateValue = 0;
        sendBleMsgDelay(BleStateBean.V2_TRY_FIGHT);
        setFightChatList(1, "测试开始");

        if (activity != null) {
            activity.tryFight();
        }
    }

    /**
     * 停止测试战斗
     */
    public void endTryFight() {
        // Back to state 1, not started.
        fightStateValue = 1;
        sendBleMsgDelay(BleStateBean.V2_TRY_FIGHT_END);
        setFightChatList(1, "测试结束");

        if (activity != null) {
            activity.endTryFight();
        }
    }

    /**
     * 开始战斗
     */
    public void startFight() {
        // Sets no state itself; the reload's analyzeFight sets state 2 once the server reports a
        // startTime.
        refreshData();
        playLocalVoice("战斗开始", R.raw.v2_fighting_start, true);
        setFightChatList(1, "战斗开始");

        if (activity != null) {
            activity.startFight();
        }
    }

    /**
     * 停止战斗
     */
    public void endFight() {
        // handleStopFight sets state 3 and stops the loops before the screens are told.
        handleStopFight();
        setFightChatList(1, "战斗结束");

        if (activity != null) {
            activity.endFight();
        }

        if (mortarActivity != null) {
            mortarActivity.endFight();
        }
    }


    /**
     * 根据 Socket 更新生命值列表显示
     */
    public void receiveLife(int targetUser, int life, String team) {
        // For the own user the hp changes locally only; nothing is sent to the device here.
        if (targetUser == userId) {
            fightBean.player.hp = life;
            if (activity != null) {
                activity.refreshMyHp(life);
            }
        }
        refreshListHp(targetUser, life, team);
    }

    /**
     * 设备上锁
     */
    public void lockGun(int user, String team) {
        // Only the own user's device is locked; messages for other users do nothing.
        if (user == userId) {
            sendBleMsgDelay(BleStateBean.V2_SET_LOCK_GUN);
            if (activity != null) {
                activity.showToast("设备已上锁");
            }
        }
    }

    /**
     * 设备解锁
     */
    public void unLockGun(int user, String team) {
        if (user == userId) {
            sendBleMsgDelay(BleStateBean.V2_RELEASE_LOCK_GUN);
            if (activity != null) {
                activity.showToast("设备已解锁");
            }
        }
    }

    /**
     * 强制出局
     */
    public void forceOut(int user, String team) {
        // For the own user marks the player out and sends the out command. Any user is then marked
        // out in its team list, and team totals are recalculated even when the user was not found.
        if (user == userId) {
            fightBean.player.out = 1;
            sendBleMsgDelay(BleStateBean.V2_FIGHT_OUT);
            if (activity != null) {
                activity.meForceOut();
            }
        }
        if (TextUtils.equals(team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                if (redDataList.get(i).user == user) {
                    FightMemberBean bean = redDataList.get(i);
                    bean.out = 1;
                    // set(i, bean) stores the same object back; the change was already visible
                    // through the list.
                    redDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshList(team);
                    }
                    break;
                }
            }
            if (activity != null) {
                activity.refreshListCalculate(team);
            }
        } else if (TextUtils.equals(team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                if (blueDataList.get(i).user == user) {
                    FightMemberBean bean = blueDataList.get(i);
                    bean.out = 1;
                    blueDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshList(team);
                    }
                    break;
                }
            }
            if (activity != null) {
                activity.refreshListCalculate(team);
            }
        }
    }

    /**
     * 请求野战信息回应
     */
    public void receivePasswordResponse(GetHpAccept accept) {
        // Only type 1 replies are applied, as a list hp update.
        if (accept.type == 1) {    //血量
            refreshListHp(accept.bean.user, accept.bean.hp, accept.bean.team);
        }

    }

    /**
     * 接受现场急救，治疗止血
     *
     * @param bean 队友
     */
    public void receiveHeal(FightMemberBean bean) {
        // For the own user: adopts the healed hp and hpCount, clears bleeding and writes the full
        // hp record to the device. Every user then gets a list hp update.
        if (userId == bean.user) {
            fightBean.player.hp = bean.hp;
            fightBean.player.poison = 0;
            fightBean.player.hpCount = bean.hpCount;
            sendBleMsgDelay(BleStateBean.getHp(bean.hp, bean.hpCount, fightBean.player.gunDamage, fightBean.player.hitDamage));
            playLocalVoice("已止血，可扫描血包补血", R.raw.v2_stop_bleed, false);
            setFightChatList(2, "现场急救，已止血");
            if (activity != null) {
                activity.refreshMyHp(bean.hp);
                activity.refreshBleed(fightBean.player.poison);
            }
        }
        refreshListHp(bean.user, bean.hp, bean.team);
    }

    /**
     * 野战结束
     */
    public void receiveClose() {
        // Full shutdown on Close: loops, location, voice and websocket stop, then state 3. The
        // device end command and the screen notice go out only with a fight screen attached.
        // Sensors and registrations stay until destroyInstance.
        cancelRefreshTimer();
        stopLocate();
        cancelLocateTimer();
        cancelWebSocketHeartTimer();
        cancelFightTimer();
        cancelMemberTimer();
        releaseVoicePlayer();
        closeWebSocket();
        fightStateValue = 3;
        if (activity != null) {
            sendBleMsgDelay(BleStateBean.V2_FIGHT_END);
            activity.receiveClose();
        }
    }

    /**
     * 有人被删除队伍了
     */
    public void receiveDelete(int user, String team) {
        // Own removal is only reported to the screen; another user is removed from the named
        // team's list.
        if (user == this.userId) {
            if (activity != null) {
                activity.receiveDelete();
            }
        } else {
            if (TextUtils.equals(team, "红队")) {
                for (int i = 0; i < redDataList.size(); i++) {
                    if (user == redDataList.get(i).user) {
                        redDataList.remove(i);
                        if (activity != null) {
                            activity.refreshList("红队");
                        }
                        break;
                    }
                }
            } else if (TextUtils.equals(team, "蓝队")) {
                for (int i = 0; i < blueDataList.size(); i++) {
                    if (user == blueDataList.get(i).user) {
                        blueDataList.remove(i);
                        if (activity != null) {
                            activity.refreshList("蓝队");
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 接受角色切换
     */
    public void receiveRole(FightMemberBean bean) {
        //刷新列表
        if (TextUtils.equals(bean.team, "红队")) {
            // Moves the member to the top of its team list with the new role.
            for (int i = 0; i < redDataList.size(); i++) {
                FightMemberBean tmBean = redDataList.get(i);
                if (bean.user == tmBean.user) {
                    redDataList.remove(tmBean);
                    tmBean.role = bean.role;
                    redDataList.add(0, tmBean);
                    if (activity != null) {
                        activity.refreshList("红队");
                    }
                    break;
                }
            }
        } else if (TextUtils.equals(bean.team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                FightMemberBean tmBean = blueDataList.get(i);
                if (bean.user == tmBean.user) {
                    blueDataList.remove(tmBean);
                    tmBean.role = bean.role;
                    blueDataList.add(0, tmBean);
                    if (activity != null) {
                        activity.refreshList("蓝队");
                    }
                    break;
                }
            }
        }
        if (bean.user == this.userId) {
            fightBean.player.role = bean.role;
            if (activity != null) {
                activity.refreshRole(bean.role);
            }
        }
    }

    /**
     * 接受设备电压
     */
    public void receiveVoltage(int user, int voltage) {
        // Sends the new hit level through BleService.sendMsg directly rather than sendBleMsgDelay,
        // then stores the voltage that later reloads use.
        BleService.getInstance(context).sendMsg(BleStateBean.setHitLevel(voltage));
        fightBean.player.voltage = voltage;
    }


    /**
     * 刷新数据
     *
     * @param user 用户id
     * @param hp   血量
     */
    public void refreshListHp(int user, int hp, String team) {
        // Updates one member's hp in the named team list and redraws that row; a drop to 0 also
        // recalculates team totals. An unknown team string changes nothing.
        if (TextUtils.equals(team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                if (redDataList.get(i).user == user) {
                    FightMemberBean bean = redDataList.get(i);
                    bean.hp = hp;
                    redDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            if (hp == 0) {
                if (activity != null) {
                    activity.refreshListCalculate(team);
                }
            }
        } else if (TextUtils.equals(team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                if (blueDataList.get(i).user == user) {
                    FightMemberBean bean = blueDataList.get(i);
                    bean.hp = hp;
                    blueDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            if (hp == 0) {
                if (activity != null) {
                    activity.refreshListCalculate(team);
                }
            }
        }
    }

    /**
     * 刷新数据
     *
     * @param user   用户id
     * @param hp     血量
     * @param isKill 阵亡次数
     */
    public void refreshListHpDc(int user, int hp, int isKill, String team) {
        // Same as refreshListHp but also stores dieCount; used after the own hp changes locally.
        if (TextUtils.equals(team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                if (redDataList.get(i).user == user) {
                    FightMemberBean bean = redDataList.get(i);
                    bean.hp = hp;
                    bean.dieCount = isKill;
                    redDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            if (hp == 0) {
                if (activity != null) {
                    activity.refreshListCalculate(team);
                }
            }
        } else if (TextUtils.equals(team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                if (blueDataList.get(i).user == user) {
                    FightMemberBean bean = blueDataList.get(i);
                    bean.hp = hp;
                    bean.dieCount = isKill;
                    blueDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            if (hp == 0) {
                if (activity != null) {
                    activity.refreshListCalculate(team);
                }
            }
        }
    }

    /**
     * 设定队员血量 是否死亡，带上组队id 用于刷新血量
     */
    public void receiveHp(int user, int hp, int isKill, String team) {
        // Updates another player's row from an HP push and logs what happened: type 3 with the
        // bare name for team-mates, type 5 with an enemy prefix for opponents. Above 20 hp a drop
        // of more than 1 logs a hit, 0 logs a death, and between 1 and 20 a drop of more than 1
        // logs heavy bleeding. Example: 80 to 79 logs nothing, 80 to 60 a hit, 30 to 15 bleeding.
        if (TextUtils.equals(team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                if (redDataList.get(i).user == user) {
                    //判断过伤状态
                    FightMemberBean bean = redDataList.get(i);
                    // Comparing with the own team needs fightBean.player to be loaded.
                    if (TextUtils.equals(team, fightBean.player.team)) {
                        if (hp > 20) {
                            if (hp < bean.hp) {
                                if (bean.hp - hp > 1) {
                                    setFightEnemyChatList(3, "“" + bean.userName + "”", "中弹");
                                }
                            }
                        } else {
                            if (hp == 0) {
                                setFightEnemyChatList(3, "“" + bean.userName + "”", "已阵亡");
                            } else {
                                if (hp < bean.hp) {
                                    if (bean.hp - hp > 1) {
                                        setFightEnemyChatList(3, "“" + bean.userName + "”", "重伤流血");
                                    }
                                }
                            }
                        }
                    } else {
                        if (hp > 20) {
                            if (hp < bean.hp) {
                                if (bean.hp - hp > 1) {
                                    setFightEnemyChatList(5, "敌“" + bean.userName + "”", "中弹");
                                }
                            }
                        } else {
                            if (hp == 0) {
                                setFightEnemyChatList(5, "敌“" + bean.userName + "”", "已阵亡");
                            } else {
                                if (hp < bean.hp) {
                                    if (bean.hp - hp > 1) {
                                        setFightEnemyChatList(5, "敌“" + bean.userName + "”", "重伤流血");
                                    }
                                }
                            }
                        }
                    }

                    // The old hp is read above before it is overwritten here.
                    bean.hp = hp;
                    bean.dieCount = isKill;
                    redDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            if (hp == 0) {
                if (activity != null) {
                    activity.refreshListCalculate(team);
                }
            }
        } else if (TextUtils.equals(team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                if (blueDataList.get(i).user == user) {
                    //判断过伤状态
                    FightMemberBean bean = blueDataList.get(i);
                    if (TextUtils.equals(team, fightBean.player.team)) {
                        if (hp > 20) {
                            if (hp < bean.hp) {
                                if (bean.hp - hp > 1) {
                                    setFightEnemyChatList(3, "“" + bean.userName + "”", "中弹");
                                }
                            }
                        } else {
                            if (hp == 0) {
                                setFightEnemyChatList(3, "“" + bean.userName + "”", "已阵亡");
                            } else {
                                if (hp < bean.hp) {
                                    if (bean.hp - hp > 1) {
                                        setFightEnemyChatList(3, "“" + bean.userName + "”", "重伤流血");
                                    }
                                }
                            }
                        }
                    } else {
                        if (hp > 20) {
                            if (hp < bean.hp) {
                                if (bean.hp - hp > 1) {
                                    setFightEnemyChatList(5, "敌“" + bean.userName + "”", "中弹");
                                }
                            }
                        } else {
                            if (hp == 0) {
                                setFightEnemyChatList(5, "敌“" + bean.userName + "”", "已阵亡");
                            } else {
                                if (hp < bean.hp) {
                                    if (bean.hp - hp > 1) {
                                        setFightEnemyChatList(5, "敌“" + bean.userName + "”", "重伤流血");
                                    }
                                }
                            }
                        }
                    }
                    bean.hp = hp;
                    bean.dieCount = isKill;
                    blueDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            if (hp == 0) {
                if (activity != null) {
                    activity.refreshListCalculate(team);
                }
            }
        }
    }


    /**
     * 医疗兵治疗
     */
    public void receiveHpUp(HpUpAccept accept) {
        // Medic heal with the same own-state handling as receiveHeal, taken from an HpUpAccept.
        if (userId == accept.user) {
            fightBean.player.hp = accept.hp;
            fightBean.player.poison = 0;
            fightBean.player.hpCount = accept.hpCount;
            sendBleMsgDelay(BleStateBean.getHp(accept.hp, accept.hpCount, fightBean.player.gunDamage, fightBean.player.hitDamage));
            setFightChatList(2, "得到医疗兵治疗");
            if (activity != null) {
                activity.refreshMyHp(accept.hp);
                activity.refreshBleed(fightBean.player.poison);
            }
        }
        refreshListHp(accept.user, accept.hp, accept.team);
    }

    /**
     * 停止野战
     */
    public void handleStopFight() {
        // Ends the session locally: reload, location, heartbeat, countdown and member timers stop,
        // the websocket closes, sensors are unregistered, state becomes 3 and the device gets the
        // end command. Voice and socket registrations remain.
        cancelRefreshTimer();
        stopLocate();
        cancelWebSocketHeartTimer();
        cancelFightTimer();
        cancelMemberTimer();
        closeWebSocket();
        destroySensorManager();
        fightStateValue = 3;
        sendBleMsgDelay(BleStateBean.V2_FIGHT_END);
    }

    /**
     * 蓝牙连接成功 恢复本来数据
     */
    @Override
    public void bleConnectResult(BluetoothDevice device) {
        // A connected device is brought in line by a full reload, whose analyzeFight resends the
        // state commands.
        refreshData();
        if (activity != null) {
            activity.bleConnectResult(device);
        }
    }

    /**
     * 蓝牙断开连接
     */
    @Override
    public void bleDisConnect() {
        // Tries to reconnect unless the fight has ended; a false result from reConnectBle is
        // reported as a failure.
        if (activity != null) {
            activity.bleDisConnect();
        }
        if (fightStateValue != 3) {
            if (!bleService.reConnectBle()) {
                if (activity != null) {
                    activity.bleReconnectFailure();
                }
            }
        }

    }


    /**
     * 收到蓝牙消息 进行解析
     */
    @Override
    public void onGetBleMsg(byte[] msg) {
        // Only DEVICE_VERSION2 and DEVICE_VERSION3 devices are parsed; reports from others are
        // dropped.
        if (Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION2) || Arrays.equals(bleService.getBleVersion(), BleStateBean
                .DEVICE_VERSION3)) {
            analyzeValueV2(msg);
        }
    }

    /**
     * 解析版本2数据
     *
     * @param msg 设备数据
     */
    private void analyzeValueV2(byte[] msg) {
        // Byte 1 selects the report type. Fields are read unsigned through getByte, and most carry
        // an offset of 0x10 that is subtracted before use.
        if (getByte(msg[1]) == 0x49) {//射击
            // The report is echoed back to the device before it is handled.
            sendBleMsg(msg);
            // Bytes 2 to 4 give hp, helmet and armor, bytes 5 and 6 number and mode without
            // offset, bytes 7 to 9 equipsCount, hpCount and poison.
            gunShoot(getByte(msg[2]) - 0x10, getByte(msg[3]) - 0x10, getByte(msg[4]) - 0x10, getByte(msg[5]), getByte(msg[6]), getByte
                    (msg[7]) - 0x10, getByte(msg[8]) - 0x10, getByte(msg[9]) - 0x10);
        } else if (getByte(msg[1]) == 0x48) {//本机设备被射击的信息
            sendBleMsg(msg);
            // Bytes 2, 3 and 8 give hp, a reserved field and hpCount.
            localGetHp(getByte(msg[2]) - 0x10, getByte(msg[3]) - 0x10, getByte(msg[8]) - 0x10);
        } else if (getByte(msg[1]) == 0x47) {//拉取血量
            if (Arrays.equals(msg, BleStateBean.V2_GET_HP_FAILURE)) {
            } else {
            }
        } else if (getByte(msg[1]) == 0x4d) {//设定血量
            if (Arrays.equals(msg, BleStateBean.V2_SET_HP_FAILURE)) {
            } else {
            }
        } else if (getByte(msg[1]) == 0x45) {//止血器
            // 0x45 is handled without an echo and 0x46 with a delayed one; both pass byte 2 as the
            // bleeding state.
            getBleed(getByte(msg[2]) - 0x10, getByte(msg[3]) - 0x10);
        } else if (getByte(msg[1]) == 0x46) {//止血器
            sendBleMsgDelay(msg);
            getBleed(getByte(msg[2]) - 0x10, getByte(msg[3]) - 0x10);
        } else if (getByte(msg[1]) == 0x4b) {//装甲、头盔
            // Armour is applied only when byte 5 is non-zero and the helmet only when byte 2 is;
            // both take byte 8 as equipsCount.
            sendBleMsgDelay(msg);
            Arrays.equals(msg, BleStateBean.V2_GET_HELMET_FAILURE);
            //装甲
            if (getByte(msg[5]) != 0x00) {
                localGetArmor(getByte(msg[5]) - 0x10, getByte(msg[6]) - 0x10, getByte(msg[7]) - 0x10, getByte(msg[8]) - 0x10);
            }
            //头盔
            if (getByte(msg[2]) != 0x00) {
                localGetHelmet(getByte(msg[2]) - 0x10, getByte(msg[3]) - 0x10, getByte(msg[4]) - 0x10, getByte(msg[8]) - 0x10);
            }
        } else if (getByte(msg[1]) == 0x4c) {//装甲衣防爆解除

        } else if (getByte(msg[1]) == 0x54) {//时间同步

        } else if (Arrays.equals(msg, BleStateBean.V2_TRY_FIGHT)) {//试枪

        } else if (Arrays.equals(msg, BleStateBean.V2_TRY_FIGHT_END)) {//试枪结束

        } else if (Arrays.equals(msg, BleStateBean.V2_START_FIGHT)) {//开始野战

        } else if (Arrays.equals(msg, BleStateBean.V2_FIGHT_OUT)) {//强制出局

        } else if (Arrays.equals(msg, BleStateBean.V2_FIGHT_END)) {//结束野战

        } else if (Arrays.equals(msg, BleStateBean.V2_SET_LOCK_SUCCESS)) {
            // bleState gets 0 after a successful lock or a failed release, and 1 after a failed
            // lock or a successful release.
            if (activity != null) {
                activity.bleState(0);
            }
        } else if (Arrays.equals(msg, BleStateBean.V2_SET_LOCK_FAILED)) {
            if (activity != null) {
                activity.bleState(1);
            }
        } else if (Arrays.equals(msg, BleStateBean.V2_RELEASE_LOCK_SUCCESS)) {
            if (activity != null) {
                activity.bleState(1);
            }
        } else if (Arrays.equals(msg, BleStateBean.V2_RELEASE_LOCK_FAILED)) {
            if (activity != null) {
                activity.bleState(0);
            }
        }

    }
    /**
     * Matches one device status report against fightBean.player. The outer split is on hpCount:
     * when the phone's count is higher, the phone's hp is written back to the device; when the
     * device's is higher, its hp is taken; when equal, a device hp above the phone's is
     * overwritten and a lower one taken. Equipment follows equipsCount the same way. Taken values
     * reach fightBean only in the success callback of an HP message.
     */
    private void gunShoot(int hp, int helmet, int armor, int number, int mode, int equipsCount, int hpCount, int poison) {
        if (fightBean == null || fightBean.player == null) {
            return;
        }
        // The firing mode is shown even when nothing else changes.
        if (activity != null) {
            activity.refreshGunMode(mode);
        }
        // Phone hpCount higher: the device's hp is ignored and the phone's hp, count and damage
        // values are written back to it.
        if (fightBean.player.hpCount > hpCount) {
            HpData data = new HpData();
            data.cmd = "HP";
            data.type = HpData.HP_GUN_SHOOT;
            data.fight = fight;
            data.user = userId;
            data.team = fightBean.player.team;
            data.hp = fightBean.player.hp;
            data.hpCount = fightBean.player.hpCount;
            data.poison = poison;
            Log.d("ffffa","2:"+fightBean.player.hpCount);
            sendBleMsgDelay(BleStateBean.getHp(fightBean.player.hp,fightBean.player.hpCount,
                    fightBean.player.gunDamage,fightBean.player.hitDamage));
            // Phone has more equipment records: only the device is corrected, and no HP message is
            // sent in this case.
            if (fightBean.player.equipsCount > equipsCount) {
                sendBleMsgDelay(BleStateBean.getEquipment(
                        fightBean.player.helmetLevel,fightBean.player.helmetDurability,
                        fightBean.player.helmetPoints,fightBean.player.helmetBombHurt,
                        fightBean.player.armorLevel,fightBean.player.armorDurability,
                        fightBean.player.armorPoints,fightBean.player.armorBombHurt,fightBean.player.equipsCount));
            } else if (fightBean.player.equipsCount < equipsCount) {
                // Device has more equipment records: its armour and helmet durability and count
                // are sent, and adopted once the server accepts.
                data.armorDurability = armor;
                data.helmetDurability = helmet;
                data.equipsCount = equipsCount;
                socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String msg) {
                        fightBean.player.armorDurability = armor;
                        fightBean.player.helmetDurability = helmet;
                        fightBean.player.equipsCount = equipsCount;
                        // Zero durability clears the level, so broken armour or helmet shows as
                        // none.
                        if (armor == 0) {
                            fightBean.player.armorLevel = 0;
                        }
                        if (helmet == 0) {
                            fightBean.player.helmetLevel = 0;
                        }
                        fightBean.player.poison = poison;
                        if (activity != null) {
                            activity.refreshHelmetArmor(false, false);
                            activity.refreshBleed(poison);
                        }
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
                            activity.sendMsgInvalid("对局已结束");
                        }
                    }
                });
            } else {
                // Same equipment count: a message goes out only when a durability differs.
                if (fightBean.player.armorDurability != armor || fightBean.player.helmetDurability != helmet) {
                    data.armorDurability = armor;
                    data.helmetDurability = helmet;
                    data.equipsCount = equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            fightBean.player.armorDurability = armor;
                            fightBean.player.helmetDurability = helmet;
                            fightBean.player.equipsCount = equipsCount;
                            if (armor == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (helmet == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.poison = poison;
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshBleed(poison);
                            }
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
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                }
            }
        } else if (fightBean.player.hpCount < hpCount) {
            // Device hpCount higher: the device's hp and count are taken.
            HpData data = new HpData();
            data.cmd = "HP";
            data.type = HpData.HP_GUN_SHOOT;
            data.fight = fight;
            data.user = userId;
            data.team = fightBean.player.team;
            data.hp = hp;
            data.hpCount = hpCount;
            data.poison = poison;
            if (fightBean.player.equipsCount > equipsCount) {
                sendBleMsgDelay(BleStateBean.getEquipment(
                        fightBean.player.helmetLevel,fightBean.player.helmetDurability,
                        fightBean.player.helmetPoints,fightBean.player.helmetBombHurt,
                        fightBean.player.armorLevel,fightBean.player.armorDurability,
                        fightBean.player.armorPoints,fightBean.player.armorBombHurt,
                        fightBean.player.equipsCount));
                // The phone's equipment is reported, matching what the device was just given.
                data.armorDurability = fightBean.player.armorDurability;
                data.helmetDurability = fightBean.player.helmetDurability;
                data.equipsCount = fightBean.player.equipsCount;
                socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String msg) {
                        // Death and hit checks compare the new hp with fightBean.player.hp before
                        // it is overwritten below, so they must stay ahead of the writes. Example:
                        // 100 to 70 with poison 0 shows the hit toast and logs hp 70; 30 to 15
                        // logs nothing, as 15 is not above 20.
                        if (hp == 0) {
                            fightBean.player.dieCount += 1;
                            if (activity != null) {
                                activity.showToast("你已阵亡");
                                activity.refreshDieCount(fightBean.player.dieCount);
                                activity.refreshDie();
                            }
                            playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                            setFightChatList(2,"你已阵亡");
                        } else if (hp < fightBean.player.hp && hp > 20) {
                            if (poison == 0) {
                                if (activity != null) {
                                    activity.showToast("你已中弹");
                                }
                                playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                setFightChatList(2,"你已中弹，生命值" + hp);
                            }else {
                                playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                // The wounded line is logged only when bleeding switches on with
                                // this report.
                                if (fightBean.player.poison != poison){
                                    if (poison == 1){
                                        setFightChatList(2,"你已重伤，请队友救治");
                                    }
                                }
                            }
                        }
                        // hpCount, poison and hp are stored only after the server accepted the
                        // report.
                        fightBean.player.hpCount = hpCount;
                        fightBean.player.poison = poison;
                        fightBean.player.hp = hp;
                        refreshListHpDc(userId, hp, fightBean.player.dieCount, fightBean.player.team);
                        if (activity != null) {
                            activity.refreshMyHp(hp);
                            activity.refreshBleed(poison);
                        }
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
                            activity.sendMsgInvalid("对局已结束");
                        }
                    }
                });
            } else if (fightBean.player.equipsCount < equipsCount) {
                data.armorDurability = armor;
                data.helmetDurability = helmet;
                data.equipsCount = equipsCount;
                socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String msg) {
                        if (hp == 0) {
                            fightBean.player.dieCount += 1;
                            if (activity != null) {
                                activity.showToast("你已阵亡");
                                activity.refreshDieCount(fightBean.player.dieCount);
                                activity.refreshDie();
                            }
                            playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                            setFightChatList(2,"你已阵亡");
                        } else if (hp < fightBean.player.hp && hp > 20) {
                            if (poison == 0) {
                                if (activity != null) {
                                    activity.showToast("你已中弹");
                                }
                                playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                setFightChatList(2,"你已中弹，生命值" + hp);
                            }else {
                                playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                if (fightBean.player.poison != poison){
                                    if (poison == 1){
                                        setFightChatList(2,"你已重伤，请队友救治");
                                    }
                                }
                            }
                        }
                        fightBean.player.armorDurability = armor;
                        fightBean.player.helmetDurability = helmet;
                        fightBean.player.equipsCount = equipsCount;
                        fightBean.player.hpCount = hpCount;
                        if (armor == 0) {
                            fightBean.player.armorLevel = 0;
                        }
                        if (helmet == 0) {
                            fightBean.player.helmetLevel = 0;
                        }
                        fightBean.player.poison = poison;
                        fightBean.player.hp = hp;
                        refreshListHpDc(userId, hp, fightBean.player.dieCount, fightBean.player.team);
                        if (activity != null) {
                            activity.refreshHelmetArmor(false, false);
                            activity.refreshMyHp(hp);
                            activity.refreshBleed(poison);
                        }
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
                            activity.sendMsgInvalid("对局已结束");
                        }
                    }
                });
            } else {
                data.armorDurability = armor;
                data.helmetDurability = helmet;
                data.equipsCount = equipsCount;
                socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String msg) {
                        if (hp == 0) {
                            fightBean.player.dieCount += 1;
                            if (activity != null) {
                                activity.showToast("你已阵亡");
                                activity.refreshDieCount(fightBean.player.dieCount);
                                activity.refreshDie();
                            }
                            playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                            setFightChatList(2,"你已阵亡");
                        } else if (hp < fightBean.player.hp && hp > 20) {
                            if (poison == 0) {
                                if (activity != null) {
                                    activity.showToast("你已中弹");
                                }
                                playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                setFightChatList(2,"你已中弹，生命值" + hp);
                            }else {
                                playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                if (fightBean.player.poison != poison){
                                    if (poison == 1){
                                        setFightChatList(2,"你已重伤，请队友救治");
                                    }
                                }
                            }
                        }
                        fightBean.player.armorDurability = armor;
                        fightBean.player.helmetDurability = helmet;
                        fightBean.player.equipsCount = equipsCount;
                        if (armor == 0) {
                            fightBean.player.armorLevel = 0;
                        }
                        if (helmet == 0) {
                            fightBean.player.helmetLevel = 0;
                        }
                        fightBean.player.hpCount = hpCount;
                        fightBean.player.poison = poison;
                        fightBean.player.hp = hp;
                        refreshListHpDc(userId, hp, fightBean.player.dieCount, fightBean.player.team);
                        if (activity != null) {
                            activity.refreshHelmetArmor(false, false);
                            activity.refreshMyHp(hp);
                            activity.refreshBleed(poison);
                        }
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
                            activity.sendMsgInvalid("对局已结束");
                        }
                    }
                });
            }
        } else {
            // Same hpCount: which hp wins depends on the two hp values.
            HpData data = new HpData();
            data.cmd = "HP";
            data.type = HpData.HP_GUN_SHOOT;
            data.fight = fight;
            data.user = userId;
            data.team = fightBean.player.team;
            data.poison = poison;
            // Device hp above the phone's with no new count: the phone's hp is kept and written
            // back to the device.
            if (hp > fightBean.player.hp) {
                data.hp = fightBean.player.hp;
                data.hpCount = fightBean.player.hpCount;
                sendBleMsgDelay(BleStateBean.getHp(fightBean.player.hp,fightBean.player.hpCount,
                        fightBean.player.gunDamage,fightBean.player.hitDamage));
                // Only the device is corrected here; no HP message is sent.
                if (fightBean.player.equipsCount > equipsCount) {
                    sendBleMsgDelay(BleStateBean.getEquipment(
                            fightBean.player.helmetLevel,fightBean.player.helmetDurability,
                            fightBean.player.helmetPoints,fightBean.player.helmetBombHurt,
                            fightBean.player.armorLevel,fightBean.player.armorDurability,
                            fightBean.player.armorPoints,fightBean.player.armorBombHurt,
                            fightBean.player.equipsCount));
                } else if (fightBean.player.equipsCount < equipsCount) {
                    data.armorDurability = armor;
                    data.helmetDurability = helmet;
                    data.equipsCount = equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            if (hp == 0) {
                                fightBean.player.dieCount += 1;
                                if (activity != null) {
                                    activity.showToast("你已阵亡");
                                    activity.refreshDieCount(fightBean.player.dieCount);
                                    activity.refreshDie();
                                }
                                playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                                setFightChatList(2,"你已阵亡");
                            } else if (hp < fightBean.player.hp && hp > 20) {
                                if (poison == 0) {
                                    if (activity != null) {
                                        activity.showToast("你已中弹");
                                    }
                                    playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                    setFightChatList(2,"你已中弹，生命值" + hp);
                                }else {
                                    playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                    if (fightBean.player.poison != poison){
                                        if (poison == 1){
                                            setFightChatList(2,"你已重伤，请队友救治");
                                        }
                                    }
                                }
                            }
                            fightBean.player.armorDurability = armor;
                            fightBean.player.helmetDurability = helmet;
                            fightBean.player.equipsCount = equipsCount;
                            if (armor == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (helmet == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.hpCount = hpCount;
                            fightBean.player.poison = poison;
                            // The row keeps the phone's hp, since the device's higher value was
                            // not taken.
                            refreshListHpDc(userId, fightBean.player.hp, fightBean.player.dieCount, fightBean.player.team);
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshMyHp(fightBean.player.hp);
                                activity.refreshBleed(poison);
                            }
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
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                } else {
                    data.armorDurability = armor;
                    data.helmetDurability = helmet;
                    data.equipsCount = equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            if (hp == 0) {
                                fightBean.player.dieCount += 1;
                                if (activity != null) {
                                    activity.showToast("你已阵亡");
                                    activity.refreshDieCount(fightBean.player.dieCount);
                                    activity.refreshDie();
                                }
                                playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                                setFightChatList(2,"你已阵亡");
                            } else if (hp < fightBean.player.hp && hp > 20) {
                                if (poison == 0) {
                                    if (activity != null) {
                                        activity.showToast("你已中弹");
                                    }
                                    playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                    setFightChatList(2,"你已中弹，生命值" + hp);
                                }else {
                                    playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                    if (fightBean.player.poison != poison){
                                        if (poison == 1){
                                            setFightChatList(2,"你已重伤，请队友救治");
                                        }
                                    }
                                }
                            }
                            fightBean.player.armorDurability = armor;
                            fightBean.player.helmetDurability = helmet;
                            fightBean.player.equipsCount = equipsCount;
                            if (armor == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (helmet == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.hpCount = hpCount;
                            fightBean.player.poison = poison;
                            refreshListHpDc(userId, fightBean.player.hp, fightBean.player.dieCount, fightBean.player.team);
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshMyHp(fightBean.player.hp);
                                activity.refreshBleed(poison);
                            }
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
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                }
            } else if (hp < fightBean.player.hp) {
                // Device hp below the phone's: the lower hp is taken.
                data.hpCount = hpCount;
                data.hp = hp;
                if (fightBean.player.equipsCount > equipsCount) {
                    sendBleMsgDelay(BleStateBean.getEquipment(
                            fightBean.player.helmetLevel,fightBean.player.helmetDurability,
                            fightBean.player.helmetPoints,fightBean.player.helmetBombHurt,
                            fightBean.player.armorLevel,fightBean.player.armorDurability,
                            fightBean.player.armorPoints,fightBean.player.armorBombHurt,fightBean.player.equipsCount));
                    data.armorDurability = fightBean.player.armorDurability;
                    data.helmetDurability = fightBean.player.helmetDurability;
                    data.equipsCount = fightBean.player.equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            if (hp == 0) {
                                fightBean.player.dieCount += 1;
                                if (activity != null) {
                                    activity.showToast("你已阵亡");
                                    activity.refreshDieCount(fightBean.player.dieCount);
                                    activity.refreshDie();
                                }
                                playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                                setFightChatList(2,"你已阵亡");
                            } else if (hp < fightBean.player.hp && hp > 20) {
                                if (poison == 0) {
                                    if (activity != null) {
                                        activity.showToast("你已中弹");
                                    }
                                    playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                    setFightChatList(2,"你已中弹，生命值" + hp);
                                }else {
                                    playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                    if (fightBean.player.poison != poison){
                                        if (poison == 1){
                                            setFightChatList(2,"你已重伤，请队友救治");
                                        }
                                    }
                                }
                            }
                            fightBean.player.hpCount = hpCount;
                            fightBean.player.poison = poison;
                            fightBean.player.hp = hp;
                            refreshListHpDc(userId, hp, fightBean.player.dieCount, fightBean.player.team);
                            if (activity != null) {
                                activity.refreshMyHp(hp);
                                activity.refreshBleed(poison);
                            }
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
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                } else if (fightBean.player.equipsCount < equipsCount) {
                    data.armorDurability = armor;
                    data.helmetDurability = helmet;
                    data.equipsCount = equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            if (hp == 0) {
                                fightBean.player.dieCount += 1;
                                if (activity != null) {
                                    activity.showToast("你已阵亡");
                                    activity.refreshDieCount(fightBean.player.dieCount);
                                    activity.refreshDie();
                                }
                                playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                                setFightChatList(2,"你已阵亡");
                            } else if (hp < fightBean.player.hp && hp > 20) {
                                if (poison == 0) {
                                    if (activity != null) {
                                        activity.showToast("你已中弹");
                                    }
                                    playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                    setFightChatList(2,"你已中弹，生命值" + hp);
                                }else {
                                    playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                    if (fightBean.player.poison != poison){
                                        if (poison == 1){
                                            setFightChatList(2,"你已重伤，请队友救治");
                                        }
                                    }
                                }
                            }
                            fightBean.player.armorDurability = armor;
                            fightBean.player.helmetDurability = helmet;
                            fightBean.player.equipsCount = equipsCount;
                            if (armor == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (helmet == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.hpCount = hpCount;
                            fightBean.player.poison = poison;
                            fightBean.player.hp = hp;
                            refreshListHpDc(userId, hp, fightBean.player.dieCount, fightBean.player.team);
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshMyHp(hp);
                                activity.refreshBleed(poison);
                            }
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
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                } else {
                    data.armorDurability = armor;
                    data.helmetDurability = helmet;
                    data.equipsCount = equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            if (hp == 0) {
                                fightBean.player.dieCount += 1;
                                if (activity != null) {
                                    activity.showToast("你已阵亡");
                                    activity.refreshDieCount(fightBean.player.dieCount);
                                    activity.refreshDie();
                                }
                                playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                                setFightChatList(2,"你已阵亡");
                            } else if (hp < fightBean.player.hp && hp > 20) {
                                if (poison == 0) {
                                    if (activity != null) {
                                        activity.showToast("你已中弹");
                                    }
                                    playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                    setFightChatList(2,"你已中弹，生命值" + hp);
                                }else {
                                    playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                    if (fightBean.player.poison != poison){
                                        if (poison == 1){
                                            setFightChatList(2,"你已重伤，请队友救治");
                                        }
                                    }
                                }
                            }
                            fightBean.player.armorDurability = armor;
                            fightBean.player.helmetDurability = helmet;
                            fightBean.player.equipsCount = equipsCount;
                            if (armor == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (helmet == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.hpCount = hpCount;
                            fightBean.player.poison = poison;
                            fightBean.player.hp = hp;
                            refreshListHpDc(userId, hp, fightBean.player.dieCount, fightBean.player.team);
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshMyHp(hp);
                                activity.refreshBleed(poison);
                            }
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
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                }
            } else {
                // Same hp and count: only equipment or bleeding can produce a message.
                data.hp = fightBean.player.hp;
                data.hpCount = fightBean.player.hpCount;
                if (fightBean.player.equipsCount > equipsCount) {
                    sendBleMsgDelay(BleStateBean.getEquipment(
                            fightBean.player.helmetLevel,fightBean.player.helmetDurability,
                            fightBean.player.helmetPoints,fightBean.player.helmetBombHurt,
                            fightBean.player.armorLevel,fightBean.player.armorDurability,
                            fightBean.player.armorPoints,fightBean.player.armorBombHurt,fightBean.player.equipsCount));
                } else if (fightBean.player.equipsCount < equipsCount) {
                    data.armorDurability = armor;
                    data.helmetDurability = helmet;
                    data.equipsCount = equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            fightBean.player.armorDurability = armor;
                            fightBean.player.helmetDurability = helmet;
                            fightBean.player.equipsCount = equipsCount;
                            if (armor == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (helmet == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.poison = poison;
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshBleed(poison);
                            }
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
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                } else if (fightBean.player.armorDurability != armor || fightBean.player.helmetDurability != helmet || fightBean.player.poison != poison) {
                    // Sent when a durability or the bleeding state differs; a report with nothing
                    // changed produces no message.
                    data.armorDurability = armor;
                    data.helmetDurability = helmet;
                    data.equipsCount = equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            fightBean.player.armorDurability = armor;
                            fightBean.player.helmetDurability = helmet;
                            fightBean.player.equipsCount = equipsCount;
                            if (armor == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (helmet == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.poison = poison;
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshBleed(poison);
                            }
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
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Each websocket connect sends a heartbeat and starts its 8 s loop.
     */
    @Override
    public void onConnected() {
        sendWebHeart();
    }

    @Override
    public void connectIng() {

    }

    @Override
    public void onConnectFailed(String errorMsg) {

    }

    @Override
    public void exceptionCatch(Throwable errorMsg) {

    }

    @Override
    public void onMessage(String message, WebSocketBean webSocketBean) {
        // Handles websocket pushes. Mission notices raise the mission counter; voice notices from
        // other users are played and logged for own-team members or for non-members. Log lines go
        // through setFightChatListChildThread, which posts to the main looper. Malformed JSON is
        // dropped.
        try {
            WebSocketFileAccept bean = new Gson().fromJson(message, WebSocketFileAccept.class);
            if (bean.type == WebSocketFileAccept.FILE_TYPE_MISSION) {
                setMissionMsgCount(getMissionMsgCount() + 1);
            } else if (bean.type == WebSocketFileAccept.FILE_TYPE_VOICE) {
                // The user's own voice messages are not played back.
                if (bean.user == getUserId()) {
                    return;
                }
                String filePath = ImageVideoUtils.getFightMissionMediaPath(bean.url);
                String team = bean.team;
                // A sender found in neither team list goes to the non-member branch below.
                boolean unMember = true;
                List<FightMemberBean> memberList = new ArrayList<>();
                memberList.addAll(redDataList);
                memberList.addAll(blueDataList);
                for (int i = 0; i < memberList.size(); i++) {
                    if (bean.user == memberList.get(i).user) {
                        unMember = false;
                        break;
                    }
                }
                if (!unMember) {
                    // Voices from the other team are never played; own-team voices use the name
                    // from the own team list.
                    if (TextUtils.equals(team, fightBean.player.team)) {
                        if (fightBean.player.team.equals("红队")) {
                            for (int i = 0; i < redDataList.size(); i++) {
                                if (bean.user == redDataList.get(i).user) {
                                    playOnlineVoice(redDataList.get(i).userName, filePath);
                                    setFightChatListChildThread(2, "收到“" + redDataList.get(i).userName + "”语音");
                                    break;
                                }
                            }
                        } else if (fightBean.player.team.equals("蓝队")) {
                            for (int i = 0; i < blueDataList.size(); i++) {
                                if (bean.user == blueDataList.get(i).user) {
                                    playOnlineVoice(blueDataList.get(i).userName, filePath);
                                    setFightChatListChildThread(2, "收到“" + blueDataList.get(i).userName + "”语音");
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Non-member voices with no team, or with the own team, play under the fixed
                    // 导调员 label.
                    if (TextUtils.isEmpty(team) || TextUtils.equals(team, fightBean.player.team)) {
                        playOnlineVoice("导调员", filePath);
                        setFightChatListChildThread(2, "收到导调员语音");
                    } else {
                        try {
                            // The local userId shadows the field, so this compares the parsed team
                            // value with the sender id bean.user; a non-numeric team drops the
                            // message.
                            int userId = Integer.parseInt(team);
                            if (userId == bean.user) {
                                playOnlineVoice("导调员", filePath);
                                setFightChatListChildThread(2, "收到导调员语音");
                            }
                        } catch (NumberFormatException e) {
                            return;
                        }
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            return;
        }
    }

    /**
     * Applies an hp report sent by the device. An hpCount above BleStateBean.MAX_HP_COUNT is
     * replaced by 0 and the device is rewritten at once with count 0. The report goes out as
     * HP_LOCAL_HEAL, and dieCount rises only in the success callback.
     */
    public void localGetHp(final int hp, final int reserved, int hpCount) {
        if (fightBean == null || fightBean.player == null) {
            return;
        }
        int _hpCount = hpCount;
        if (hpCount > BleStateBean.MAX_HP_COUNT) {
            sendBleMsg(BleStateBean.getHp(hp, 0, fightBean.player.gunDamage, fightBean.player.hitDamage));
            _hpCount = 0;
        }
        // Local hp and count are written before the send. The success callback compares against
        // the hp held before that write.
        final int oldHp = fightBean.player.hp;
        fightBean.player.hp = hp;
        fightBean.player.hpCount = _hpCount;
        HpData hpData = new HpData();
        hpData.cmd = "HP";
        hpData.type = HpData.HP_LOCAL_HEAL;
        hpData.fight = fight;
        hpData.user = userId;
        hpData.team = fightBean.player.team;
        // Bleeding is reported off above 20 hp and kept otherwise; hp 25 reports 0, hp 20 keeps
        // the current state.
        if (hp > 20) {
            hpData.poison = 0;
        } else {
            hpData.poison = fightBean.player.poison;
        }
        hpData.hp = hp;
        hpData.hpCount = _hpCount;
        hpData.armorDurability = fightBean.player.armorDurability;
        hpData.helmetDurability = fightBean.player.helmetDurability;
        hpData.equipsCount = fightBean.player.equipsCount;
        socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String hpReult) {

                // Example: oldHp 40 to 0 logs a death, 40 to 30 a hit, 30 to 60 neither. The
                // first-aid line below is added on every success, after any of these.
                if (hp == 0) {
                    //执行死亡操作
                    fightBean.player.dieCount++;
                    if (activity != null) {
                        activity.showToast("你已阵亡");
                    }
                    playLocalVoice("你已阵亡", R.raw.v2_you_die, true);
                    setFightChatList(2, "你已阵亡");
                } else if (hp < oldHp) {
                    //处于非死亡状态下的扣血
                    if (activity != null) {
                        activity.showToast("你已中弹");
                    }
                    playLocalVoice("你已中弹", R.raw.v2_you_shoot, true);
                    setFightChatList(2, "你已中弹，生命值" + hp);
                }
                if (hp > 20) {
                    fightBean.player.poison = 0;
                }
                fightBean.player.hp = hp;
                setFightChatList(2, "使用实物急救，生命值" + hp);
                if (activity != null) {
                    activity.refreshMyHp(fightBean.player.hp);
                    activity.refreshBleed(fightBean.player.poison);
                }
                refreshListHpDc(userId, hp, fightBean.player.dieCount, fightBean.player.team);
            }

            @Override
            public void sendMsgFailure(String failureMsg) {
                if (activity != null) {
                    activity.sendMsgFailure(failureMsg);
                }
            }

            @Override
            public void sendMsgInvalid(String error) {
                if (activity != null) {
                    activity.sendMsgInvalid("对局已结束");
                }
            }
        });
    }

    /**
     * Reports the device's bleeding state with the current hp and equipment, and adopts it locally
     * once the server accepts.
     */
    public void getBleed(final int isOpen, final int reserved) {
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
        hpData.poison = isOpen;
        socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String hpReult) {

                fightBean.player.poison = isOpen;
                //更新流血状态
                if (activity != null) {
                    activity.refreshBleed(isOpen);
                }
            }

            @Override
            public void sendMsgFailure(String failureMsg) {
                if (activity != null) {
                    activity.sendMsgFailure(failureMsg);
                }
            }

            @Override
            public void sendMsgInvalid(String error) {
                if (activity != null) {
                    activity.sendMsgInvalid("对局已结束");
                }
            }
        });

    }

    /**
     * Registers newly picked up armour. Reports whose equipsCount is not above the phone's are old
     * and ignored, as is level 0. fullDurability starts at the reported durability. On success the
     * whole player record is replaced by the server's reply, and a log line names the armour level
     * for levels 1 to 3.
     */
    public void localGetArmor(final int level, int durability, int points, int equipsCount) {
        if (fightBean == null || fightBean.player == null || equipsCount <= fightBean.player.equipsCount) {
            return;
        }
        if (level == 0) {
            return;
        }
        ArmorData armorData = new ArmorData();
        armorData.cmd = "Armor";
        armorData.fight = fight;
        armorData.user = userId;
        armorData.level = level;
        armorData.durability = durability;
        armorData.fullDurability = durability;
        armorData.points = points;
        armorData.equipsCount = equipsCount;
        socketService.sendSocketMsg(armorData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String armorResult) {

                Type type = new TypeToken<SocketBean<FightMemberBean>>() {
                }.getType();
                SocketBean<FightMemberBean> socketBean = new Gson().fromJson(armorResult, type);
                // The player object is replaced, so everything read later comes from the server
                // reply.
                fightBean.player = socketBean.data;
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
                }
                if (activity != null) {
                    activity.refreshHelmetArmor(false, true);
                }
            }

            @Override
            public void sendMsgFailure(String failureMsg) {
                if (activity != null) {
                    activity.sendMsgFailure(failureMsg);
                }
            }

            @Override
            public void sendMsgInvalid(String error) {
                if (activity != null) {
                    activity.sendMsgInvalid("对局已结束");
                }
            }
        });
    }

    /**
     * Helmet counterpart of localGetArmor with the same rules and the same replacement of the
     * player record.
     */
    public void localGetHelmet(final int level, int durability, int points, int equipsCount) {
        if (fightBean == null || fightBean.player == null || equipsCount <= fightBean.player.equipsCount) {
            return;
        }
        if (level == 0) {
            return;
        }
        HelmetData helmetData = new HelmetData();
        helmetData.cmd = "Helmet";
        helmetData.fight = fight;
        helmetData.user = userId;
        helmetData.level = level;
        helmetData.durability = durability;
        helmetData.fullDurability = durability;
        helmetData.points = points;
        helmetData.equipsCount = equipsCount;
        socketService.sendSocketMsg(helmetData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String armorResult) {

                Type type = new TypeToken<SocketBean<FightMemberBean>>() {
                }.getType();
                SocketBean<FightMemberBean> socketBean = new Gson().fromJson(armorResult, type);
                fightBean.player = socketBean.data;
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
                }
                if (activity != null) {
                    activity.refreshHelmetArmor(true, false);
                }
            }

            @Override
            public void sendMsgFailure(String failureMsg) {
                if (activity != null) {
                    activity.sendMsgFailure(failureMsg);
                }
            }

            @Override
            public void sendMsgInvalid(String error) {
                if (activity != null) {
                    activity.sendMsgInvalid("对局已结束");
                }
            }
        });
    }

    /**
     * Widens a byte as unsigned: -1 becomes 255, so opcodes and fields above 0x7F compare
     * correctly.
     */
    private int getByte(Byte value) {
        return value & 0xFF;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void bleInitResult(int initState) {

    }

    @Override
    public void bleScanResult(BluetoothDevice bleDevice) {

    }

    @Override
    public void bleReconnectStart() {

    }


    /**
     * Tears down the singleton and clears the MainApplication reference, so getInstance builds a
     * new presenter.
     */
    @Override
    public void destroyInstance() {
        if (presenter != null) {
            presenter.clearInstance();
        }
        MainApplication.userFightPresenter = null;
    }

    /**
     * Stops every timer, location, voice and websocket, removes the BLE and socket registrations
     * made in the constructor under the class name, unregisters sensors and drops the singleton.
     */
    private void clearInstance() {
        if (presenter == null) {
            return;
        }
        cancelRefreshTimer();
        stopLocate();
        cancelLocateTimer();
        cancelWebSocketHeartTimer();
        cancelFightTimer();
        cancelMemberTimer();
        releaseVoicePlayer();
        closeWebSocket();
        destroyIUBlePresenter(getClass().getName());
        destroyIUSocketPresenter(getClass().getName());
        destroySensorManager();
        presenter = null;
    }
}
