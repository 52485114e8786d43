/*
 * Runs the referee's live view of a fight as a singleton. It polls fight state and the player
 * roster over a command socket and pushes its own position on a loop. It keeps a web-socket
 * heartbeat alive, plays other players' voice clips, and folds server push commands into the
 * shared member list that the attached view reads. Several timers drive the work: a 30 s state
 * refresh, a 5 s roster watchdog, a 3 s location send, an 8 s heartbeat and a 1 s fight clock. The
 * expected order is getInstance, setIRFightingV2Type4Activity, initData, initLocation or
 * initGaoDeLocation, then refreshData. handleStopFight or clearInstance tear the loops down.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew.type4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightChatBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.bean.MyLatLng;
import com.mirozo.qzqfightoutside.fight.fence.bean.FenceLatLngBean;
import com.mirozo.qzqfightoutside.fight.refereeNew.BaseRefereeFightPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.IWebSocketPresenter;
import com.mirozo.qzqfightoutside.fight.socketData.CircleData;
import com.mirozo.qzqfightoutside.fight.socketData.DeleteData;
import com.mirozo.qzqfightoutside.fight.socketData.EndFightData;
import com.mirozo.qzqfightoutside.fight.socketData.FightData;
import com.mirozo.qzqfightoutside.fight.socketData.GetHpAccept;
import com.mirozo.qzqfightoutside.fight.socketData.GetMemberData;
import com.mirozo.qzqfightoutside.fight.socketData.GunLockData;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAccept;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptArray;
import com.mirozo.qzqfightoutside.fight.socketData.LocationData;
import com.mirozo.qzqfightoutside.fight.socketData.OutData;
import com.mirozo.qzqfightoutside.fight.voice.VoiceImpl;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketFileAccept;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketHeartData;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.webSocket.data.WebMessageQueen;
import com.mirozo.qzqfightoutside.webSocket.data.WebSocketBean;
import com.mirozo.qzqfightoutside.widget.glideTransform.GlideCircleTransformWithBorder;
import com.mirozo.qzqfightoutside.widget.widgetUtils.GlideLocateOneTarget;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RFightingV2Type4Presenter extends BaseRefereeFightPresenter implements ISocketPresenter, IWebSocketPresenter, AMapLocationListener {
    /**
     * Single shared instance. getInstance creates it lazily, and clearInstance sets it back to
     * null so the next getInstance builds a fresh one.
     */
    private static RFightingV2Type4Presenter presenter;
    private IRFightingV2Type4Activity activity;
    /**
     * Roster shown by the view, matched by user id everywhere. The view is told positions through
     * refreshOne(i), so entries are updated in place or replaced at the same index rather than
     * reordered.
     */
    private List<FightMemberBean> dataList = new ArrayList<>();
    /**
     * Reused outgoing location packet. The location callbacks fill in the coordinates, and
     * sendLocate stamps cmd, fight and user on it before each send.
     */
    private LocationData locationData;
    private LocationAccept locationAccept;
    private List<FightChatBean> fightChatList = new ArrayList<>();
    /**
     * Counts finished 30 s refresh cycles while a view is attached, so the screen is woken on
     * every second cycle.
     */
    private int screenTime = 0;
    private CountDownTimer refreshTimer;
    private WebSocketHeartData webSocketHeartData;
    private CountDownTimer webHeartTimer;
    private Timer fightTimer;
    /**
     * Elapsed fight time in milliseconds. startCountTime seeds it, and each fight-timer tick adds
     * 1000. Chat entries and the clock text are formatted from it.
     */
    private long fightTime = 0;
    private CountDownTimer locateTimer;
    private LocationClient mLocationClient;
    private AMapLocationClient gaoDeLocationClient;
    private AMapLocationClientOption gaoDeLocationOption;
    private VoiceImpl voiceImpl;
    private Vibrator vibrator;

    public List<FightMemberBean> getDataList() {
        return dataList;
    }

    public long getFightTime() {
        return fightTime;
    }

    /**
     * May be null or replaced at any time, so every callback below checks it before use.
     */
    public void setIRFightingV2Type4Activity(IRFightingV2Type4Activity activity){
        this.activity = activity;
    }

    /**
     * The context is only used on the first call. Later calls return the existing instance and
     * ignore the argument. There is no locking, so this assumes calls come from a single thread.
     */
    public static RFightingV2Type4Presenter getInstance(Context context) {
        if (presenter == null) {
            presenter = new RFightingV2Type4Presenter(context);
        }
        return presenter;
    }

    /**
     * Registers this object with both the command socket and the web socket under its class name.
     * clearInstance unregisters with the same key through destroyIUSocketPresenter.
     */
    private RFightingV2Type4Presenter(Context context){
        super(context);
        createSocket(context,getClass().getName(),this);
        createWebSocket(context,getClass().getName(),this);
    }

    /**
     * State is reset only when no fight is set yet or a different fight id arrives. For example,
     * with fight 12 current, initData(12) keeps the roster and timers and only re-registers with
     * MainApplication. initData(15) cancels every timer, stops location, reloads the account,
     * token and user id from preferences, drops fightBean and clears the roster.
     */
    public void initData(int fight) {
        if (this.fight == 0 || this.fight != fight) {
            cancelRefreshTimer();
            stopLocate();
            cancelLocateTimer();
            cancelFightTimer();
            cancelMemberTimer();
            this.fight = fight;
            account = SharePreferenceUtil.getInstance(context).getAccount();
            token = SharePreferenceUtil.getInstance(context).getToken();
            userId = SharePreferenceUtil.getInstance(context).getUserId();
            fightBean = null;
            dataList.clear();
        }
        // Runs on every call, whether or not a reset happened, so the application always points at
        // this instance afterwards.
        MainApplication.setRefereeFightPresenter(presenter);
    }

    public LocationAccept getLocationAccept() {
        return locationAccept;
    }

    public List<FightChatBean> getFightChatList() {
        return fightChatList;
    }

    /**
     * Appends to the log and redraws on the calling thread, so it must be called from the main
     * thread. Each entry is prefixed with fightTime formatted by MyUtil.getDistanceMin.
     */
    public void setFightChatList(int type, String content) {
        fightChatList.add(new FightChatBean("[" + MyUtil.getDistanceMin(fightTime) + "] ", type, content));
        if(activity != null){
            activity.refreshFightChat(fightChatList);
        }
    }
    /**
     * Same append as setFightChatList, but posted to the main looper. onMessage uses this form so
     * that the list and the view are only touched on the main thread.
     */
    public void setFightChatListChildThread(int type, String content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fightChatList.add(new FightChatBean("[" + MyUtil.getDistanceMin(fightTime) + "] ", type, content));
                if(activity != null){
                    activity.refreshFightChat(fightChatList);
                }
            }
        });
    }

    /**
     * Variant that also carries a user name. receiveHp uses it for hit and death entries.
     */
    public void setFightEnemyChatList(int type, String userName, String content) {
        fightChatList.add(new FightChatBean("[" + MyUtil.getDistanceMin(fightTime) + "] ", type, userName, content));
        if(activity != null){
            activity.refreshFightChat(fightChatList);
        }
    }

    /**
     * 设置定时刷新
     */
    private void refreshDataDelay(){
        // The timer is built once and then reused. Cancelling before starting restarts the full 30
        // s countdown, so repeated successful refreshes never stack timers. Each refresh only
        // pushes the next one 30 s further out.
        if (refreshTimer == null) {
            refreshTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // screenTime goes 0→1 on the first finish, then 1→2 on the second, which
                    // exceeds 1 and resets it to 0 with a screen wake. The screen is therefore
                    // woken roughly every 60 s while a view is attached.
                    if(activity != null){
                        screenTime++;
                        if(screenTime > 1){
                            screenTime = 0;
                            MyUtil.wakeUpScreen(context);
                        }
                    }
                    // refreshData reschedules this timer on success, so this forms a
                    // self-repeating loop. It stops when cancelRefreshTimer runs or fightBean is
                    // null.
                    if(fightBean != null){
                        refreshData();
                    }
                }
            };
        }
        refreshTimer.cancel();
        refreshTimer.start();
    }

    /**
     * 取消定时刷新
     */
    public void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // Nulling the field lets refreshDataDelay build a new timer the next time a refresh
            // succeeds.
            refreshTimer = null;
        }
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Requests the fight record with the "Fight" command and applies the reply in the success
        // callback. The roster request at the end is sent right away, independent of whether this
        // request succeeds.
        FightData fightData = new FightData();
        fightData.cmd = "Fight";
        fightData.fight = fight;
        fightData.user = userId;
        SocketBean<FightData> socketBean = new SocketBean<>("Fight", System.currentTimeMillis());
        socketBean.data = fightData;
        socketService.sendSocketMsg(fightData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String message) {
                // Replies arrive as a SocketBean envelope, and the fight record is in its data
                // field.
                Type type = new TypeToken<SocketBean<FightBean>>(){}.getType();
                SocketBean<FightBean> reciveSocketBean = new Gson().fromJson(message,type);
                FightBean fightBean = reciveSocketBean.data;
                RFightingV2Type4Presenter.this.fightBean = fightBean;
                // mapFence holds a JSON array of latitude/longitude strings. fenceList is rebuilt
                // only when the field is non-empty, so an empty fence in a reply leaves the
                // previous fence in place.
                if(!TextUtils.isEmpty(RFightingV2Type4Presenter.this.fightBean.mapFence)){
                    fenceList.clear();
                    Type type2 = new TypeToken<List<FenceLatLngBean>>(){}.getType();
                    List<FenceLatLngBean> fenceLngLatList = new Gson().fromJson(RFightingV2Type4Presenter.this.fightBean.mapFence,type2);
                    for(int i=0;i<fenceLngLatList.size();i++){
                        FenceLatLngBean fenceLatLngBean = fenceLngLatList.get(i);
                        // The coordinates are strings. Double.parseDouble throws
                        // NumberFormatException inside this callback if one is not numeric.
                        MyLatLng myLatLng = new MyLatLng(Double.parseDouble(fenceLatLngBean.lat),Double.parseDouble(fenceLatLngBean.lng));
                        fenceList.add(myLatLng);
                    }
                }
                // These steps restart the refresh loop, location updates and heartbeat before the
                // state is examined. A stopped fight then reaches handleStopFight below, which
                // cancels the refresh timer and location again.
                refreshDataDelay();
                startLocate();
                if(isWebSocketConnect()){
                    sendWebHeart();
                }
                // The state is derived from the two timestamps. No start and no stop gives 0 when
                // tryMode is 1, otherwise 1. Start without stop gives 2. Start and stop gives 3. A
                // stop time without a start time matches no branch and leaves fightStateValue
                // unchanged.
                if (TextUtils.isEmpty(fightBean.startTime) && TextUtils.isEmpty(fightBean.stopTime)) { //倒计时
                    if (fightBean.tryMode == 1) {
                        fightStateValue = 0;
                    } else {
                        fightStateValue = 1;
                    }
                } else if (!TextUtils.isEmpty(fightBean.startTime) && TextUtils.isEmpty(fightBean.stopTime)) { //进行中
                    // Seeds the stored circle only once, when none is stored yet and the reply
                    // carries a circle centre. After that, circle changes arrive through the
                    // Circle command and location replies.
                    if(getSubmitCircleData() == null && !TextUtils.isEmpty(RFightingV2Type4Presenter.this.fightBean.circleLat) && !TextUtils.isEmpty(RFightingV2Type4Presenter.this.fightBean.circleLng)) {
                        CircleData circleData = new CircleData();
                        circleData.fight = fight;
                        circleData.user = RFightingV2Type4Presenter.this.userId;
                        circleData.lat = RFightingV2Type4Presenter.this.fightBean.circleLat;
                        circleData.lng = RFightingV2Type4Presenter.this.fightBean.circleLng;
                        circleData.radius = RFightingV2Type4Presenter.this.fightBean.circleR;
                        circleData.distance = RFightingV2Type4Presenter.this.fightBean.distance;
                        circleData.intervals = RFightingV2Type4Presenter.this.fightBean.intervals;
                        setSubmitCircleData(circleData);
                    }
                    fightStateValue = 2;
                    // Passing the server's curTime makes the clock independent of the device clock
                    // whenever the server supplies it. Each 30 s refresh re-seeds fightTime this
                    // way.
                    startCountTime(fightBean.curTime, fightBean.startTime);
                } else if (!TextUtils.isEmpty(fightBean.startTime) && !TextUtils.isEmpty(fightBean.stopTime)) {
                    fightStateValue = 3;
                    handleStopFight();
                }
                if(activity != null){
                    activity.onRefreshData(fightBean);
                }
            }

            @Override
            public void sendMsgFailure(String message) {
                if(activity != null){
                    activity.onRefreshDataFailure(400, message);
                }
            }

            @Override
            public void sendMsgInvalid(String message) {
                if(activity != null){
                    activity.onRefreshDataFailure(400,message);
                }
            }
        });
        // The roster is fetched incrementally from the first entry's updateTime, or from an empty
        // string when the list is empty or that time is missing.
        refreshMember(this.getRefreshTime());
    }

    /**
     * Watchdog for the roster request. Every reply path cancels it. If nothing answers within 5 s,
     * onFinish stops the location timer and forces a socket re-initialisation through
     * initSocketEnforce(true).
     */
    CountDownTimer memberTimer;
    public void cancelMemberTimer() {
        if (memberTimer != null) {
            memberTimer.cancel();
            memberTimer = null;
        }
    }

    /**
     * Merges the roster reply into dataList. The first load adds everything. After that, each
     * received member replaces the entry with the same user id, or is appended if it is new.
     * Members missing from the reply stay in the list. For example, [A, B] merged with [B', C]
     * gives [A, B', C].
     */
    public void refreshMember(String fromtime) {
        if (memberTimer == null) {
            memberTimer = new CountDownTimer(5000, 1000) {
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
        GetMemberData getMemberData = new GetMemberData();
        getMemberData.cmd = "PlayerArray";
        getMemberData.fromTime = fromtime;
        getMemberData.user = userId;
        getMemberData.fight = fight;
        socketService.sendSocketMsg(getMemberData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String message) {
                Type type = new TypeToken<SocketBean<List<FightMemberBean>>>(){}.getType();
                SocketBean<List<FightMemberBean>> reciveSocketBean = new Gson().fromJson(message,type);
                if(dataList.size() == 0){
                    dataList.addAll(reciveSocketBean.data);
                }else{
                    for(int i=0;i<reciveSocketBean.data.size();i++){
                        int flag = 0;
                        for(int j=0;j<dataList.size();j++){
                            if(dataList.get(j).user == reciveSocketBean.data.get(i).user){
                                // Carries the already rendered avatar marker over to the replacing
                                // entry, but only for the active map type (1 uses the AMap
                                // descriptor, anything else the Baidu one). This way
                                // handleOtherLocation does not reload it.
                                if(mapType == 1) {
                                    if (dataList.get(j).gaoDePhotoBitmap != null) {
                                        reciveSocketBean.data.get(i).gaoDePhotoBitmap = dataList.get(j).gaoDePhotoBitmap;
                                    }
                                }else{
                                    if (dataList.get(j).photoBitmap != null) {
                                        reciveSocketBean.data.get(i).photoBitmap = dataList.get(j).photoBitmap;
                                    }
                                }
                                dataList.set(j,reciveSocketBean.data.get(i));
                                flag = 1;
                                break;
                            }
                        }
                        if(flag == 0){
                            dataList.add(reciveSocketBean.data.get(i));
                        }
                    }
                }
                if(activity != null){
                    activity.refreshList();
                    activity.refreshListCalculate();
                }
                if(memberTimer != null){
                    memberTimer.cancel();
                }
            }

            @Override
            public void sendMsgFailure(String message) {
                if(activity != null){
                    activity.sendMsgFailure(message);
                }
                if(memberTimer != null){
                    memberTimer.cancel();
                }
            }

            @Override
            public void sendMsgInvalid(String message) {
                if(activity != null){
                    // An invalid reply is always reported to the view with a fixed "fight has
                    // ended" message, not with the server text.
                    activity.sendMsgInvalid("对局已结束");
                }
                if(memberTimer != null){
                    memberTimer.cancel();
                }
            }
        });
    }

    private String getRefreshTime(){
        // Depends on index 0, so the incremental fetch time follows whichever member sits first in
        // the list.
        if(dataList.size() > 0){
            if (TextUtils.isEmpty(dataList.get(0).updateTime)) {
                return "";
            }
            return dataList.get(0).updateTime;
        }
        return "";
    }


    /**
     * 计时器启动
     */
    private void startCountTime(String curTime,String startTime) {
        // Both times use the "yyyy-MM-dd HH:mm:ss" pattern in the device's default time zone. If
        // curTime is 90 s after startTime, fightTime starts at 90000. When curTime is empty, the
        // device clock stands in for it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startDate = simpleDateFormat.parse(startTime);
            if(TextUtils.isEmpty(curTime)){
                fightTime = System.currentTimeMillis() - startDate.getTime();
            }else{
                fightTime = simpleDateFormat.parse(curTime).getTime() - startDate.getTime();
            }
            // The Timer is created only once per fight. Later calls just re-seed fightTime while
            // the running task keeps adding 1000 each second, which corrects any drift at every
            // refresh.
            if (fightTimer == null) {
                fightTimer = new Timer();
                // TimerTask runs on the Timer's own thread, so each tick is posted to the main
                // looper before fightTime and refreshFightTime are touched.
                fightTimer.schedule(new TimerTask() {
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                fightTime += 1000;
                                if(activity != null){
                                    activity.refreshFightTime(MyUtil.getDistanceTime(fightTime));
                                }
                            }
                        });
                    }
                }, 0, 1000);
            }
        } catch (ParseException e) {
        }
    }

    /**
     * Nulling the timer lets the next startCountTime create and schedule a new one.
     */
    public void cancelFightTimer(){
        if(fightTimer != null){
            fightTimer.cancel();
            fightTimer = null;
        }
    }

    public void initLocation(){
        // Sets up the Baidu client once, with bd09ll coordinates and a 1 s scan span, delivering
        // to onReceiveLocation. stopLocate nulls this client, so initLocation must run again after
        // a stop before startLocate has any effect.
        if(mLocationClient == null) {
            mLocationClient = new LocationClient(context);
            mLocationClient.registerLocationListener(this);
            LocationClientOption mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mOption.setCoorType("bd09ll");
            mOption.setScanSpan(1000);
            mOption.setIsNeedAddress(true); //可选，设置是否需要地址信息
            mOption.setOpenGps(true); //可选，设置是否使用gps
            //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
            mOption.setLocationNotify(true);
            mOption.setIsNeedLocationDescribe(true);
            mOption.setIsNeedLocationPoiList(true);
            //设置是否在stop的时候杀死定位进程
            mOption.setIgnoreKillProcess(false);
            mOption.SetIgnoreCacheException(false);
            mOption.setEnableSimulateGps(false);
            mLocationClient.setLocOption(mOption);
        }
    }
    public void initGaoDeLocation() {
        // Sets up the AMap client once, with a 1 s interval and onLocationChanged as the listener.
        // Any exception during construction is caught. If the client could not be created it stays
        // null, and startLocate then does nothing for map type 1.
        if (gaoDeLocationClient == null) {
            try {
                gaoDeLocationClient = new AMapLocationClient(context);
                gaoDeLocationOption = new AMapLocationClientOption();
                gaoDeLocationClient.setLocationListener(this);
                //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
                gaoDeLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置定位间隔,单位毫秒
                gaoDeLocationOption.setInterval(1000);
                //设置定位参数
                gaoDeLocationClient.setLocationOption(gaoDeLocationOption);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Starts only the client that matches mapType (1 is AMap, otherwise Baidu). It is a no-op when
     * that client was never initialised or was released by stopLocate. requestLocation asks the
     * Baidu client for an immediate fix on top of its periodic ones.
     */
    public void startLocate() {
        if (mapType == 1) {
            if (gaoDeLocationClient != null) {
                gaoDeLocationClient.startLocation();
            }
        } else {
            if(mLocationClient != null) {
                mLocationClient.start();
                mLocationClient.requestLocation();
            }
        }
    }
    /**
     * Stops, unregisters and releases both clients and nulls them. A later start therefore needs
     * initLocation or initGaoDeLocation first.
     */
    private void stopLocate(){
        if(mLocationClient != null) {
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

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Every Baidu fix is accepted without an error check. The position is only stored in
        // locationData here, and the 3 s sendLocate loop is what delivers it to the server. Each
        // fix is marked with showList 2 and isShow true.
        myLat = bdLocation.getLatitude();
        myLng = bdLocation.getLongitude();
        setLocationDate(bdLocation.getLatitude(), bdLocation.getLongitude(), 2, true);
        if(activity != null){
            activity.refreshMeLocate(myLat,myLng);
        }
        if(airRaidActivity != null){
            airRaidActivity.refreshMeLocate(myLat,myLng);
        }
        if(airDropActivity != null){
            airDropActivity.refreshMeLocate(myLat,myLng);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // AMap fixes with a non-zero error code are dropped, so the last good position stays in
        // myLat, myLng and locationData.
        if (aMapLocation.getErrorCode() != 0) {
            return;
        }
        myLat = aMapLocation.getLatitude();
        myLng = aMapLocation.getLongitude();
        setLocationDate(aMapLocation.getLatitude(), aMapLocation.getLongitude(), 2, true);
        if(activity != null){
            activity.refreshMeLocate(myLat,myLng);
        }
        if(airRaidActivity != null){
            airRaidActivity.refreshMeLocate(myLat,myLng);
        }
        if(airDropActivity != null){
            airDropActivity.refreshMeLocate(myLat,myLng);
        }
    }

    /**
     * WebSocket心跳SocketData包
     */
    public void setWebSocketHeartData() {
        // The heartbeat packet is reused, and its type is set to 1 only when it is created. Every
        // call refreshes fight, user, timestamp and the signature computed from the user id, that
        // timestamp and the token.
        if (webSocketHeartData == null) {
            webSocketHeartData = new WebSocketHeartData();
            webSocketHeartData.type = 1;
        }
        webSocketHeartData.fight = fight;
        webSocketHeartData.user = userId;
        long timeStamp = System.currentTimeMillis();
        webSocketHeartData.timeStamp = timeStamp + "";
        webSocketHeartData.signature = RetrofitHttpTask.getSignature(userId, timeStamp, token);
    }

    /**
     * WebSocket心跳定时器
     */
    private void startWebSocketHeartTimer() {
        // Built once. The cancel-then-start below restarts the 8 s countdown, and sendWebHeart
        // restarts it again on finish, so heartbeats repeat about every 8 s.
        if (webHeartTimer == null) {
            webHeartTimer = new CountDownTimer(8000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    sendWebHeart();
                }
            };
        }
        cancelWebSocketHeartTimer();
        webHeartTimer.start();
    }

    /**
     * 关闭WebSocket心跳定时器
     */
    public void cancelWebSocketHeartTimer() {
        // The timer is kept rather than nulled, so startWebSocketHeartTimer can reuse the same
        // instance.
        if (webHeartTimer != null) {
            webHeartTimer.cancel();
        }
    }

    public void sendWebHeart() {
        // No heartbeat is sent and the loop stops while the fight or user id is 0. The send result
        // is ignored, and the timer restarts whether or not the send worked.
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
     * 设置个人位置信息
     */
    public void setLocationDate(double lat, double lng, int showList, boolean isShow) {
        // Only updates the cached packet and never sends it. The team is always sent as an empty
        // string.
        if(locationData == null) {
            locationData = new LocationData();
        }
        locationData.fight = fight;
        locationData.user = userId;
        locationData.team = "";
        locationData.lat = lat;
        locationData.lng = lng;
        locationData.showList = showList;
        locationData.isShow = isShow;
    }

    /**
     * 定位定时器
     */
    private void startLocateTimer(){
        // Built once and restarted on each sendLocate. Together they resend the position about
        // every 3 s.
        if(locateTimer == null) {
            locateTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    sendLocate();
                }
            };
        }
        cancelLocateTimer();
        locateTimer.start();
    }

    public void cancelLocateTimer(){
        if(locateTimer != null){
            locateTimer.cancel();
        }
    }

    public void sendLocate() {
        // The loop continues only while the socket is connected and both ids are set. If the
        // socket drops, the loop ends until connectSuccess or reConnectSuccess calls sendLocate
        // again. Without a fix yet, a freshly created packet is sent without coordinates set.
        if (socketService.isSocketConnect() && fight != 0 && userId != 0) {
            if(locationData == null){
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
                    SocketBean<LocationAccept> locationAcceptSocketBean;
                    // A malformed reply is dropped. A parsed one is applied only once the fight
                    // record is loaded and the reply lists player positions.
                    try {
                       locationAcceptSocketBean = new Gson().fromJson(message, type);
                    }catch (JsonSyntaxException e){
                        return;
                    }
                    if (fightBean != null && locationAcceptSocketBean.data != null) {
                        if (locationAcceptSocketBean.data.array != null) {
                            handleOtherLocation(locationAcceptSocketBean.data);
                        }
                    }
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
    }

    /**
     * Copies the live and death positions into each roster entry with a matching user id. Members
     * absent from the reply keep their old positions. A circle in the reply overwrites the fight
     * record's circle fields, and the caller ensures fightBean is non-null. The view is then
     * redrawn, and the air raid and air drop views receive the raw circle, airRaid and airDrop
     * objects.
     */
    private void handleOtherLocation(LocationAccept locationAccept) {
        this.locationAccept = locationAccept;
        for (int i = 0; i < dataList.size(); i++) {
            FightMemberBean fightMemberBean = dataList.get(i);
            for (int j = 0; j < locationAccept.array.size(); j++) {
                LocationAcceptArray locationAcceptArray = locationAccept.array.get(j);
                if (fightMemberBean.user == locationAcceptArray.user) {
                    fightMemberBean.lat = locationAcceptArray.lat;
                    fightMemberBean.lng = locationAcceptArray.lng;
                    fightMemberBean.dieLat = locationAcceptArray.dieLat;
                    fightMemberBean.dieLng = locationAcceptArray.dieLng;
                    // Requests the member's map avatar, which returns at once if one is cached for
                    // the current map type.
                    getLocateBitmap(context, fightMemberBean);
                    break;
                }
            }
        }

        if(locationAccept.circle != null) {
            fightBean.circleLat = locationAccept.circle.lat;
            fightBean.circleLng = locationAccept.circle.lng;
            fightBean.circleR = locationAccept.circle.radius;
            fightBean.nextLat = locationAccept.circle.nextLat;
            fightBean.nextLng = locationAccept.circle.nextLng;
            fightBean.intervals = locationAccept.circle.intervals;
            fightBean.distance = locationAccept.circle.distance;
        }
        if(activity != null){
            activity.refreshMap();
        }
        if(airRaidActivity != null){
            airRaidActivity.refreshMap(locationAccept.circle,locationAccept.airRaid,locationAccept.airDrop);
        }
        if(airDropActivity != null){
            airDropActivity.refreshMap(locationAccept.circle,locationAccept.airRaid,locationAccept.airDrop);
        }
    }

    private void getLocateBitmap(Context context, FightMemberBean fightMemberBean) {
        // The cache check is per map type. The field is only set when Glide delivers, so a
        // location reply that arrives before then starts another load for the same member.
        if (mapType == 1) {
            if (fightMemberBean.gaoDePhotoBitmap != null) {
                return;
            }
        } else {
            if (fightMemberBean.photoBitmap != null) {
                return;
            }
        }
        // The avatar is cut into a circle with a golden border, sized from screenHeight through
        // MyUtil.getFightMapIconSize. Disk caching is off, so each load fetches again.
        int color = context.getResources().getColor(com.mirozo.qzqfightoutside.R.color.colorGolden);
        RequestOptions fightMap = new RequestOptions()
                .transform(new GlideCircleTransformWithBorder(context,
                        MyUtil.getFightMapIconSize(screenHeight,4),color,
                        MyUtil.getFightMapIconSize(screenHeight,65)))
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        RequestBuilder<Bitmap> requestBuilder;
        if (TextUtils.isEmpty(fightMemberBean.userPhoto)) {
            requestBuilder = Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(com.mirozo.qzqfightoutside.R.mipmap.ic_avator)
                    .apply(fightMap);
        } else {
            // A remote photo is requested with User, TimeStamp and Signature headers. The
            // signature is built from the current user id, the time and the token. These locals
            // shadow the fields of the same names.
            long timeStamp = System.currentTimeMillis();
            int userId = getUserId();
            String token = getToken();
            GlideUrl glideUrl = new GlideUrl(ImageVideoUtils.getMediaPath(fightMemberBean.userPhoto), new LazyHeaders.Builder()
                    .addHeader("User", userId + "")
                    .addHeader("TimeStamp", timeStamp + "")
                    .addHeader("Signature", RetrofitHttpTask.getSignature(userId, timeStamp, token).trim())
                    .build());
            requestBuilder = Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(glideUrl)
                    .apply(fightMap);
        }
        requestBuilder.into(new GlideLocateOneTarget(fightMemberBean) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Stores the result in the descriptor type that the active map SDK uses. Until
                // this runs, the member has no avatar on the map.
                if (mapType == 1) {
                    fightMemberBean.gaoDePhotoBitmap = BitmapDescriptorFactory.fromBitmap(resource);
                } else {
                    fightMemberBean.photoBitmap = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);

            }
        });
    }

    public void initVoicePlayer(){
        // Creates the vibrator and voice player lazily, once each. Playback start and completion
        // are forwarded to the view when one is attached.
        if (vibrator == null) {
            //获取系统震动服务
            vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if(voiceImpl == null) {
            voiceImpl = new VoiceImpl(context, new VoiceImpl.OnVoicePlayState() {
                @Override
                public void onPlay(String userName,String voiceTip) {
                    if(activity != null){
                        activity.onVoicePlay(userName,voiceTip);
                    }
                }
                @Override
                public void onComplete() {
                    if(activity != null){
                        activity.onVoiceComplete();
                    }
                }
            });
        }
    }

    /**
     * 播放语音
     * @param path
     * @param duration
     */
    public void playLocalVoice(String path,int duration,boolean isAddTeam){
        initVoicePlayer();
        if(isAddTeam) {
            // 设置周期 单位:ms
            long[] pattern = {0, 1000, 0, 1000}; // 立即震动,震动1秒,停止0秒,再震动1秒
            // With a 0 ms pause between them, the two 1 s pulses run together as about 2 s of
            // vibration. A repeat index of -1 plays the pattern once.
            vibrator.vibrate(pattern, -1);
        }
        voiceImpl.addVoice(path,duration);
    }
    /**
     * 播放语音
     * @param voiceUrl
     * @param jsonString
     */
    public void playOnlineVoice(String voiceUrl,String jsonString) {
        initVoicePlayer();
        // The two strings go to VoiceImpl.addVoice unchanged, together with a signed User,
        // TimeStamp and Signature header map built like the avatar request headers.
        long timeStamp = System.currentTimeMillis();
        Map<String, String> map = new HashMap<>();
        map.put("User", userId + "");
        map.put("TimeStamp", timeStamp + "");
        map.put("Signature", RetrofitHttpTask.getSignature(userId, timeStamp, token).trim());
        voiceImpl.addVoice(voiceUrl, jsonString, map);
    }

    public void releaseVoicePlayer(){
        // Releases only the voice player. The vibrator is kept, and initVoicePlayer builds a new
        // player on the next play.
        if(voiceImpl != null) {
            voiceImpl.onDestroy();
            voiceImpl = null;
        }
    }

    /*****************************Socket******************************/

    @Override
    public void connectIng() {

    }

    @Override
    public void connectSuccess() {
        // Unless the fight has already ended (state 3), a fresh connection restarts the location
        // loop and the refresh cycle, which also restarts the roster fetch.
        if(activity != null){
            activity.connectSuccess();
        }
        if (fightStateValue != 3) {
            sendLocate();
            refreshData();
        }
    }

    @Override
    public void connectFail() {
        if(activity != null){
            activity.connectFailure();
        }
    }

    @Override
    public void disConnect() {
        if(activity != null){
            activity.socketDisconnect();
        }
    }

    @Override
    public void reConnectSuccess() {
        // A reconnect resumes the same loops as a first connect, because the 3 s location loop
        // ends whenever the socket is down.
        if(activity != null){
            activity.reConnectSuccess();
        }
        if (fightStateValue != 3) {
            sendLocate();
            refreshData();
        }
    }

    @Override
    public void reConnectFail() {
        if(activity != null){
            activity.reConnectFail();
        }
    }

    @Override
    public void receiveMsg(String cmd, String receiveMsg) {
        // Routes each server push by command name, and any other name is ignored. Ready, HP, Heal,
        // PasswordResponse and Password carry a SocketBean envelope. Delete, Out, GunLock and
        // Circle are parsed as flat objects. Start does not parse its payload and simply triggers
        // a full refresh.
        if (TextUtils.equals(cmd, "Ready")) {
            Type type = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> socketBean = new Gson().fromJson(receiveMsg, type);
            receiveReady(socketBean.data);
        } else if (TextUtils.equals(cmd, "Start")) {
            refreshData();
        } else if (TextUtils.equals(cmd, "Stop")) {
            receiveStop();
        } else if (TextUtils.equals(cmd, "Delete")) {
            receiveDelete(new Gson().fromJson(receiveMsg, DeleteData.class).targetUser);
        } else if (TextUtils.equals(cmd, "Out")) {
            forceOut(new Gson().fromJson(receiveMsg, OutData.class).targetUser);
        } else if (TextUtils.equals(cmd, "GunLock")) {
            GunLockData gunLockData = new Gson().fromJson(receiveMsg, GunLockData.class);
            refreshLock(gunLockData.targetUser, gunLockData.lock);
        } else if (TextUtils.equals(cmd, "HP")) {
            Type type = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> socketBean = new Gson().fromJson(receiveMsg, type);
            receiveHp(socketBean.data);
        } else if (TextUtils.equals(cmd, "Heal")) {
            Type type = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> socketBean = new Gson().fromJson(receiveMsg, type);
            refreshListHp(socketBean.data.user, socketBean.data.hp);
        } else if (TextUtils.equals(cmd, "Circle")) {
            CircleData circleData = new Gson().fromJson(receiveMsg, CircleData.class);
            receiveCircle(circleData.lat, circleData.lng, circleData.nextLat, circleData.nextLng, circleData.radius, circleData.intervals, circleData.distance);
        } else if (TextUtils.equals(cmd, "PasswordResponse")) {
            Type type = new TypeToken<SocketBean<GetHpAccept>>() {
            }.getType();
            SocketBean<GetHpAccept> socketBean = new Gson().fromJson(receiveMsg, type);
            receivePasswordResponse(socketBean.data);
        } else if (TextUtils.equals(cmd, "Password")) {
            Type type = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> socketBean = new Gson().fromJson(receiveMsg, type);
            receivePassword(socketBean.data);
        }
    }

    /**
     * 有新队员进入队伍
     *
     * @param fightMemberBean
     */
    private void receiveReady(FightMemberBean fightMemberBean) {
        // A duplicate Ready for a member already listed is ignored. Sorting happens only once the
        // fight record is loaded with a non-zero mapId.
        if (!chatMemberExist(fightMemberBean.user, dataList)) {
            dataList.add(fightMemberBean);
            if(fightBean != null && fightBean.mapId != 0){
                MyUtil.getFightMemberSort(dataList);
            }
            if(activity != null){
                activity.refreshList();
                activity.refreshListCalculate();
            }
        }
    }

    /**
     * Linear scan by user id over the given list.
     */
    private boolean chatMemberExist(int userId, List<FightMemberBean> fightMemberList) {
        boolean isExist = false;
        for (FightMemberBean fightMemberBean : fightMemberList) {
            if (fightMemberBean.user == userId) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * tryMode is cleared before the teardown. The view is then told to end with code 3, the same
     * value as the stopped state.
     */
    private void receiveStop() {
        if (fightBean != null) {
            fightBean.tryMode = 0;
        }
        fightStateValue = 3;
        handleStopFight();
        if(activity != null){
            activity.endFight(3);
        }
    }

    //结束本局
    public void endFight(int type) {
        // Sends the Stop command with the given type, and all of its reply callbacks are empty.
        // The local teardown happens in receiveStop when a Stop command comes back through
        // receiveMsg.
        EndFightData endFightData = new EndFightData();
        endFightData.cmd = "Stop";
        endFightData.fight = fight;
        endFightData.user = userId;
        endFightData.type = type;
        presenter.sendSocketMsg(endFightData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String message) {
            }

            @Override
            public void sendMsgFailure(String message) {

            }

            @Override
            public void sendMsgInvalid(String message) {

            }
        });
    }

    public void receiveDelete(int targetUser) {
        // Removes only the first matching entry. The whole list is redrawn because the indices
        // after it shift.
        for (int i = 0; i < dataList.size(); i++) {
            if (targetUser == dataList.get(i).user) {
                dataList.remove(i);
                if(activity != null){
                    activity.refreshList();
                }
                break;
            }
        }
    }

    /**
     * 安全圈改变
     *
     * @param circleLat  当前安全圈圆心坐标
     * @param circleLng
     * @param nextLat    下一个安全圈圆心纬度
     * @param nextLng    下一个安全圈圆心经度
     * @param circleR    当前安全圈R
     * @param intervals  间隔时间
     * @param distance   安全圈距离
     */
    private void receiveCircle(String circleLat, String circleLng, String nextLat, String nextLng, int circleR, int intervals, int distance) {
        // Ignored until the fight record is loaded. Otherwise the circle values are overwritten as
        // received and the map is redrawn.
        if (fightBean != null) {
            fightBean.circleLat = circleLat;
            fightBean.circleLng = circleLng;
            fightBean.nextLat = nextLat;
            fightBean.nextLng = nextLng;
            fightBean.circleR = circleR;
            fightBean.intervals = intervals;
            fightBean.distance = distance;
            if(activity != null){
                activity.refreshMap();
            }
        }
    }

    private void receivePasswordResponse(GetHpAccept getHpAccept) {
        // Only a response of type 1 changes a member's hp, and any other type is ignored.
        if (getHpAccept.type == 1) {
            refreshListHp(getHpAccept.bean.user, getHpAccept.bean.hp);
        }
    }

    //刷新护甲、头盔
    private void receivePassword(FightMemberBean fightMemberBean) {
        // Copies only the armor and helmet fields, leaving hp untouched, then redraws just that
        // row.
        for (int i = 0; i < dataList.size(); i++) {
            FightMemberBean fightMember = dataList.get(i);
            if (fightMember.user == fightMemberBean.user) {
                fightMember.armorLevel = fightMemberBean.armorLevel;
                fightMember.armorDurability = fightMemberBean.armorDurability;
                fightMember.armorFullDurability = fightMemberBean.armorFullDurability;
                fightMember.armorBombHurt = fightMemberBean.armorBombHurt;
                fightMember.helmetLevel = fightMemberBean.helmetLevel;
                fightMember.helmetDurability = fightMemberBean.helmetDurability;
                fightMember.helmetFullDurability = fightMemberBean.helmetFullDurability;
                fightMember.helmetBombHurt = fightMemberBean.helmetBombHurt;
                dataList.set(i, fightMember);
                if(activity != null){
                    activity.refreshOne(i);
                }
                break;
            }
        }
    }

    /**
     * 中弹扣血
     *
     * @param fightMemberBean
     */
    public void receiveHp(FightMemberBean fightMemberBean) {
        // A hit entry is logged only when the new hp is above 20 and drops by more than 1. A death
        // entry is logged when it reaches 0. For example, 100→99 logs nothing, 100→80 logs a hit,
        // 30→15 logs nothing, and anything→0 logs a death. hp and gear are then copied onto the
        // existing entry.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).user == fightMemberBean.user) {
                FightMemberBean oldFightMember = dataList.get(i);
                if(fightMemberBean.hp > 20){
                    if(fightMemberBean.hp < oldFightMember.hp) {
                        if ((oldFightMember.hp - fightMemberBean.hp) > 1) {
                            setFightEnemyChatList(3, "“" + oldFightMember.userName + "”", "中弹");
                        }
                    }
                }else if(fightMemberBean.hp == 0){
                    setFightEnemyChatList(3, "“" + oldFightMember.userName + "”", "已阵亡");
                }
                oldFightMember.hp = fightMemberBean.hp;
                oldFightMember.armorLevel = fightMemberBean.armorLevel;
                oldFightMember.armorDurability = fightMemberBean.armorDurability;
                oldFightMember.armorFullDurability = fightMemberBean.armorFullDurability;
                oldFightMember.armorBombHurt = fightMemberBean.armorBombHurt;
                oldFightMember.helmetLevel = fightMemberBean.helmetLevel;
                oldFightMember.helmetDurability = fightMemberBean.helmetDurability;
                oldFightMember.helmetFullDurability = fightMemberBean.helmetFullDurability;
                oldFightMember.helmetBombHurt = fightMemberBean.helmetBombHurt;
                dataList.set(i,oldFightMember);
                if(activity != null){
                    activity.refreshOne(i);
                }
                break;
            }
        }
        // Recalculates at hp 0 even when the user was not found in the roster.
        if (fightMemberBean.hp == 0) {
            if(activity != null){
                activity.refreshListCalculate();
            }
        }
    }

    /**
     * Updates hp alone. A zero value triggers the same recalculation as receiveHp.
     */
    public void refreshListHp(int targetUser, int hp) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).user == targetUser) {
                FightMemberBean fightMember = dataList.get(i);
                fightMember.hp = hp;
                dataList.set(i, fightMember);
                if(activity != null){
                    activity.refreshOne(i);
                }
                break;
            }
        }
        if (hp == 0) {
            if(activity != null){
                activity.refreshListCalculate();
            }
        }
    }

    /**
     * Updates only the lock flag and redraws that single row.
     */
    public void refreshLock(int targetUser, int gunLock) {
        for (int i = 0; i < dataList.size(); i++) {
            FightMemberBean fightMemberBean = dataList.get(i);
            if (fightMemberBean.user == targetUser) {
                fightMemberBean.gunLock = gunLock;
                dataList.set(i, fightMemberBean);
                if(activity != null){
                    activity.refreshOne(i);
                }
                break;
            }
        }
    }

    /**
     * Marks the member as out by setting out to 1 instead of removing them. The recalculation runs
     * even when no member matched.
     */
    public void forceOut(int targetUser) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).user == targetUser) {
                FightMemberBean fightMember = dataList.get(i);
                fightMember.out = 1;
                dataList.set(i, fightMember);
                if(activity != null){
                    activity.refreshList();
                }
                break;
            }
        }
        if(activity != null){
            activity.refreshListCalculate();
        }
    }

    /**
     * Like refreshListHp, but also overwrites dieCount.
     */
    public void refreshListHpDc(int targetUser, int hp, int dieCount) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).user == targetUser) {
                FightMemberBean fightMember = dataList.get(i);
                fightMember.hp = hp;
                fightMember.dieCount = dieCount;
                dataList.set(i, fightMember);
                if(activity != null){
                    activity.refreshOne(i);
                }
                break;
            }
        }
        if (hp == 0) {
            if(activity != null){
                activity.refreshListCalculate();
            }
        }
    }

    public void handleStopFight() {
        // Cancels the refresh, fight-clock and roster timers, stops location, and closes the web
        // socket along with its heartbeat timer. It sets state 3, which makes connectSuccess and
        // reConnectSuccess skip restarting the loops.
        cancelRefreshTimer();
        stopLocate();
        closeWebSocket();
        cancelWebSocketHeartTimer();
        cancelFightTimer();
        cancelMemberTimer();
        fightStateValue = 3;
    }

    /*****************************WebSocket******************************/

    @Override
    public void onConnected() {
        // Starts the heartbeat loop as soon as the web socket connects. It sends nothing while the
        // fight or user id is still 0.
        sendWebHeart();
    }

    @Override
    public void onConnectFailed(String message) {

    }

    @Override
    public void onMessage(String cmdString, WebSocketBean webSocketBean) {
        // A player's voice is played as in the team fight; the referee's own is skipped.
        try {
            WebSocketFileAccept webSocketFileAccept = new Gson().fromJson(cmdString, WebSocketFileAccept.class);
            // Only voice files from a sender in the roster are played and logged, and unknown
            // senders are ignored. A message that is not valid JSON is ignored.
            if (webSocketFileAccept.type == WebSocketFileAccept.FILE_TYPE_VOICE && webSocketFileAccept.user != getUserId()) {
                for (FightMemberBean member : dataList) {
                    if (member.user == webSocketFileAccept.user) {
                        playOnlineVoice(member.userName, ImageVideoUtils.getFightMissionMediaPath(webSocketFileAccept.url));
                        setFightChatListChildThread(2, "收到" + member.userName + "的语音");
                        return;
                    }
                }
            }
        } catch (JsonSyntaxException jsonException) {
            return;
        }
    }

    @Override
    public void exceptionCatch(Throwable throwable) {

    }

    /*****************************Other******************************/

    @Override
    public void destroyInstance() {
        // Tears the instance down and detaches it from the application, so MainApplication no
        // longer holds a reference to it.
        if(presenter != null) {
            presenter.clearInstance();
        }
        MainApplication.refereeFightPresenter = null;
    }

    public void clearInstance(){
        // Full teardown, which unlike handleStopFight also stops the location timer and the voice
        // player and unregisters both socket listeners. Clearing presenter means the next
        // getInstance builds a new instance that registers again.
        if(presenter != null) {
            cancelRefreshTimer();
            stopLocate();
            closeWebSocket();
            cancelWebSocketHeartTimer();
            cancelLocateTimer();
            cancelFightTimer();
            cancelMemberTimer();
            releaseVoicePlayer();
            destroyIUSocketPresenter(getClass().getName());
            presenter = null;
        }
    }
}
