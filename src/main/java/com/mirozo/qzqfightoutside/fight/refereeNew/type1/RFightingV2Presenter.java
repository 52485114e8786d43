/*
 * Drives the referee's live match screen. A single process-wide instance holds the red and blue
 * member lists, the match countdown, the poison circle, mortar entries and a chat log. It pushes
 * every change to an attached view interface and to the air-raid, air-drop and mortar views. The
 * socket carries match, member, location and stop requests, and its pushed events are routed by
 * receiveMsg to per-event handlers; the web socket carries heartbeats and voice clips.
 * Self-restarting CountDownTimers repeat the work: match data every 30 s, location exchange every
 * 3 s and heartbeat every 8 s. initData comes first, and handleStopFight or clearInstance stops
 * the loops.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew.type1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
import com.mirozo.qzqfightoutside.R;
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
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptMortar;
import com.mirozo.qzqfightoutside.fight.socketData.LocationData;
import com.mirozo.qzqfightoutside.fight.socketData.OutData;
import com.mirozo.qzqfightoutside.fight.socketData.RoleData;
import com.mirozo.qzqfightoutside.fight.socketData.TeamData;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*裁判对战的页面传入类型：传入裁判
* */
public class RFightingV2Presenter extends BaseRefereeFightPresenter implements ISocketPresenter, IWebSocketPresenter, AMapLocationListener, SensorEventListener {
    //每隔30秒重新拉取一次对战接口，看是否有改变数据
    private int screenTime=0;
    /**
     * The single 30-second wait between match-data requests. refreshDataDelay creates it lazily,
     * and cancelRefreshTimer sets it to null so that the next wait builds a fresh one.
     */
    private CountDownTimer refreshTimer;

    /**
     * The shared instance handed out by getInstance and set to null in clearInstance. endFight
     * sends its stop request through this field, so the field must be set whenever the countdown
     * can reach zero.
     */
    private static RFightingV2Presenter presenter;
    /**
     * View callbacks. Every call site checks for null, so the presenter keeps updating its own
     * state with no view attached; the results are then simply not shown.
     */
    private IRFightingV2Activity activity;

    /**
     * Baidu location client, built by initLocation and torn down by stopLocate. startLocate uses
     * it when mapType is anything but 1.
     */
    private LocationClient mLocationClient;
    /**
     * AMap location client, built by initGaoDeLocation and torn down by stopLocate. startLocate
     * uses it when mapType is 1.
     */
    private AMapLocationClient gaoDeLocationClient;
    private AMapLocationClientOption gaoDeLocationOption;

    public void setIRFightingV2Activity(IRFightingV2Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the shared presenter and creates it only on the first call. A context passed on a
     * later call is ignored for as long as the instance lives.
     */
    public static RFightingV2Presenter getInstance(Context context) {
        if (presenter == null) {
            presenter =  new RFightingV2Presenter(context);
        }
        return presenter;
    }

    /**
     * Building the presenter also opens both connections. The socket and the web socket are
     * registered under this class name, which is the same key clearInstance later passes to
     * destroyIUSocketPresenter.
     */
    private RFightingV2Presenter(Context context) {
        super(context);
        createSocket(context, getClass().getName(), this);
        createWebSocket(context, this.getClass().getName(), this);
    }

    /**
     * Prepares for the given match id. On the first call (fight still 0) or for a different id, it
     * stops the refresh, location, countdown and member loops, reloads account, token and user id
     * from shared preferences, and empties the match record and member lists. Calling again with
     * the same id keeps all state, so a view can reattach without losing data. In both cases the
     * presenter is registered with MainApplication and the orientation sensor is set up.
     */
    public void initData(int fight){
        if (this.fight==0||this.fight!=fight){
            cancelRefreshTimer();
            stopLocate();
            cancelLocateTimer();
            cancelFightTimer();
            cancelMemberTimer();

            this.fight=fight;

            account=SharePreferenceUtil.getInstance(context).getAccount();
            token=SharePreferenceUtil.getInstance(context).getToken();
            userId= SharePreferenceUtil.getInstance(context).getUserId();

            fightBean=null;

            allList.clear();
            redDataList.clear();
            blueDataList.clear();

            bitmapRedList.clear();
            bitmapBlueList.clear();
        }

        MainApplication.setRefereeFightPresenter(presenter);

        initSensorManager();
    }

    //每次请求对战信息成功后，休息30秒
    private void refreshDataDelay(){
        if (refreshTimer==null){
            // Only onFinish matters here; the 1000 ms tick interval drives nothing, so the timer
            // acts as a one-shot delay.
            refreshTimer=new CountDownTimer(30*1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    if (activity!=null){
                        screenTime++;
                        if (screenTime>1){
                            screenTime=0;
                            MyUtil.wakeUpScreen(context);
                        }
                    }
                    // The refresh runs only once a match reply has been stored. A wait that ends
                    // before any reply, or after initData has reset fightBean, sends nothing and
                    // ends the loop.
                    if (fightBean!=null){
                        refreshData();
                    }
                }
            };
        }

        refreshTimer.cancel();
        refreshTimer.start();
    }

    public void cancelRefreshTimer(){
        if (refreshTimer!=null){
            refreshTimer.cancel();
            refreshTimer=null;
        }
    }

    /**
     * Requests the full match record and then, without waiting, the member list. On a reply it
     * stores fightBean, rebuilds the fence, queues the next 30-second refresh, starts location
     * updates, sends a heartbeat if the web socket is up, derives the match state from startTime
     * and stopTime, and hands the record to the view. Failure and invalid replies both report code
     * 400 to the view and queue no further refresh, so the loop stops until refreshData is called
     * again.
     */
    public void refreshData(){
        FightData fightData = new FightData();
        fightData.cmd="Fight";
        fightData.fight = fight;
        fightData.user = userId;

        SocketBean<FightData> socketBean = new SocketBean<>("Fight", System.currentTimeMillis());
        socketBean.data=fightData;
        socketService.sendSocketMsg(fightData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                Type jsonType = new TypeToken<SocketBean<FightBean>>() {}.getType();
                SocketBean<FightBean> socketBean = new Gson().fromJson(msg, jsonType);
                FightBean fightBean=socketBean.data;
                RFightingV2Presenter.this.fightBean=fightBean;
                // The fence is rebuilt only when mapFence is non-empty; an empty value leaves the
                // previous fence in place. mapFence is a JSON list whose lat and lng arrive as
                // strings and are parsed to doubles, in list order.
                if (!TextUtils.isEmpty(RFightingV2Presenter.this.fightBean.mapFence)){
                    fenceList.clear();
                    Type fenceType = new TypeToken<List<FenceLatLngBean>>() {}.getType();
                    List<FenceLatLngBean> fenceLatLngList = new Gson().fromJson(RFightingV2Presenter.this.fightBean.mapFence, fenceType);
                    for (int i = 0; i < fenceLatLngList.size(); i++) {
                        FenceLatLngBean latLngBean = fenceLatLngList.get(i);
                        MyLatLng latLng = new MyLatLng(Double.parseDouble(latLngBean.lat), Double.parseDouble(latLngBean.lng));
                        fenceList.add(latLng);
                    }
                }
                // The next 30-second wait is queued before the state checks below, so even a reply
                // for a finished match schedules another refresh. In that case handleStopFight
                // cancels it a few lines later.
                refreshDataDelay();
                startLocate();
                if (isWebSocketConnect()){
                    sendWebHeart();
                }

                // The state comes from the two timestamps. With neither set the match has not
                // started: state 0 when tryMode is 1, otherwise 1. With only startTime set it is
                // running (2), and with both set it has ended (3). Before the start the full
                // duration is shown: 15 minutes gives 15*60*1000 = 900000 ms.
                if (TextUtils.isEmpty(fightBean.startTime)&&TextUtils.isEmpty(fightBean.stopTime)){
                    if (fightBean.tryMode==1){
                        fightStateValue= 0;
                    }else {
                        fightStateValue= 1;
                    }
                    fightTime=fightBean.duration*60*1000;
                    if (activity!=null){
                        activity.refreshFightTime(MyUtil.getDistanceTime(fightTime));
                    }
                }else if (!TextUtils.isEmpty(fightBean.startTime)&&TextUtils.isEmpty(fightBean.stopTime)){
                    //对战进行中，记录当前的毒圈数据
                    if (getSubmitCircleData()==null&&!TextUtils.isEmpty(fightBean.circleLat)&&!TextUtils.isEmpty(fightBean.circleLng)){
                        CircleData circleData = new CircleData();
                        circleData.fight = fight;
                        circleData.user = userId;
                        circleData.lat = fightBean.circleLat;
                        circleData.lng = fightBean.circleLng;
                        circleData.radius = fightBean.circleR;
                        circleData.distance = fightBean.distance;
                        circleData.intervals = fightBean.intervals;
                        setSubmitCircleData(circleData);
                    }
                    fightStateValue= 2;
                    // Resumes the countdown from the server's current time when the record carries
                    // one, so a referee who opens the screen mid-match sees the time actually
                    // left.
                    startCountTime(fightBean.curTime,fightBean.startTime,fightBean.duration);
                }else if (!TextUtils.isEmpty(fightBean.startTime)&&!TextUtils.isEmpty(fightBean.stopTime)){
                    fightStateValue= 3;
                    handleStopFight();
                }

                if (activity!=null){
                    activity.onRefreshData(fightBean);
                }
            }

            @Override
            public void sendMsgFailure(String msg) {
                if (activity!=null){
                    activity.onRefreshDataFailure(400,msg);
                }
            }

            @Override
            public void sendMsgInvalid(String msg) {
                if (activity!=null){
                    activity.onRefreshDataFailure(400,msg);
                }
            }
        });

        // Sent straight after the match request, so the member lists refresh on the same 30-second
        // cycle as the match record.
        refreshMember();
    }

    public long getFightTime() {
        return fightTime;
    }

    public List<LocationAcceptMortar> getMortarList() {
        return mortarList;
    }

    /**
     * Time left in the match in milliseconds. fightTimer counts it down by 1000 per tick, it feeds
     * the clock shown on screen, and it stamps every chat line.
     */
    private long fightTime=0;
    /**
     * Sets fightTime from the gap between now and startTime for the given duration, using the
     * server's curTime when present and the device clock formatted the same way otherwise. A
     * positive result is shown and starts a one-second ticker unless one is already running. Zero
     * ends the match at once with type 4 and shows zeros. A negative result only stores the value.
     */
    private void startCountTime(String curTime, String startTime, int duration){
        long time = MyUtil.getDistanceSecond(TextUtils.isEmpty(curTime)? MyUtil.getDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"):curTime, startTime, duration);
        fightTime=time;
        if (time>0){
            if (activity!=null){
                activity.refreshFightTime(MyUtil.getDistanceTime(time));
            }

            if (fightTimer==null){
                fightTimer=new Timer();
                fightTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // This runs every 1000 ms on the Timer's own thread, so each tick is
                        // posted to the main looper before fightTime and the views are touched.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // A tick still queued when the timer was cancelled is dropped.
                                if (fightTimer==null){
                                    return;
                                }
                                // Trace: 2500 becomes 1500, then 500. On the next tick 500 is not
                                // above 1000, so it is set to 0, the stop request goes out with
                                // type 4, zeros are shown and the timer is cancelled. The final
                                // partial second is never shown as its own value.
                                if (fightTime>1000){
                                    fightTime-=1000;
                                    if (activity!=null){
                                        activity.refreshFightTime(MyUtil.getDistanceTime(fightTime));
                                    }
                                }else {
                                    fightTime=0;
                                    endFight(4);
                                    if (activity!=null){
                                        activity.refreshFightTime("00:00:00");
                                    }
                                    cancelFightTimer();
                                }
                            }
                        });
                    }
                },1000,1000);
            }
        }else if (time==0){
            endFight(4);
            if (activity!=null){
                activity.refreshFightTime("00:00:00");
            }
            cancelFightTimer();
        }
    }

    /**
     * Null whenever no countdown is running. startCountTime builds a new Timer only while this is
     * null, so repeated refreshes during a match never stack tickers.
     */
    private Timer fightTimer;
    /**
     * Nulling the field here also makes any tick already posted to the main looper return without
     * touching fightTime.
     */
    public void cancelFightTimer(){
        if (fightTimer!=null){
            fightTimer.cancel();
            fightTimer=null;
        }
    }

    //初始化方向感应
    private SensorManager sensorManager;
    private Sensor oSensor;
    private Sensor aSensor;
    private Sensor mSensor;
    /**
     * Fetches the sensor manager and the sensors once and then keeps them. The accelerometer is
     * looked up only when no magnetic sensor was found. Only the orientation sensor is registered
     * in this method, at game rate, with this presenter as the listener.
     */
    private void initSensorManager(){
        if (sensorManager==null){
            sensorManager  = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        }
        if (oSensor==null){
            oSensor= sensorManager .getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }

        if (mSensor==null){
            mSensor = sensorManager .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);//获取磁场感应器
        }

        if (mSensor==null){
            aSensor = sensorManager .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//加速度感应器
        }

        sensorManager .registerListener(this, oSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Orientation events feed the mortar view. Heading is values[0] minus 270, so a reading of
        // 90 gives -180, and values[2] is passed as the tilt. The result is not wrapped back into
        // a 0-360 range.
        if (event.sensor.getType()==Sensor.TYPE_ORIENTATION){
            float direction = event .values[0]-270;//方向值
            float angle = event.values[2];//倾斜度

            if (mortarActivity!=null){
                mortarActivity.onDirectionChanged(direction,angle);
            }
        }
        // Magnetic readings are only stored. Each accelerometer reading then calls getValue with
        // the latest stored pair.
        if (event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
            mValue = event.values;
        }
        if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
            aValue = event.values;
            getValue();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    //角度处理
    private float values[] = new float[3];
    private float r[] = new float[9];
    private float mValue[] = new float[3];
    private float aValue[] = new float[3];

    /**
     * Builds a rotation matrix from the stored accelerometer and magnetic readings and turns it
     * into orientation angles in degrees. A negative azimuth is moved into 0-360, so -30 becomes
     * 330. The angles are only logged, not stored or passed on.
     */
    public void getValue(){
        SensorManager.getRotationMatrix(r, null, aValue, mValue);
        SensorManager.getOrientation(r, values);
        double degrees = Math.toDegrees(values[0]);
        if (degrees < 0) {
            degrees += 360;
        }
        double degrees2 = Math.toDegrees(values[1]);
        double degrees3 = Math.toDegrees(values[2]);
        Log.d("nehyttwz", degrees + "   " + degrees2 + "   " + degrees3 );
    }

    //百度定位初始化
    public void initLocation() {
        if (mLocationClient==null){
            //初始化
            mLocationClient = new LocationClient(context);
            mLocationClient.registerLocationListener(this);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            option.setScanSpan(1000);
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            option.setLocationNotify(true);
            option.setIsNeedLocationDescribe(true);
            option.setIsNeedLocationPoiList(true);
            option.setIgnoreKillProcess(false);
            option.SetIgnoreCacheException(false);
            option.setEnableSimulateGps(false);
            mLocationClient.setLocOption(option);
        }
    }

    /**
     * Creates the AMap client once, in high-accuracy mode with a 1000 ms interval. An exception
     * during setup is caught and ignored. If it comes from the constructor, the client stays null
     * and startLocate has nothing to start for map type 1.
     */
    public void initGaoDeLocation() {
        if (gaoDeLocationClient==null){
            try {
                gaoDeLocationClient = new AMapLocationClient(context);
                gaoDeLocationOption = new AMapLocationClientOption();
                //设置定位监听
                gaoDeLocationClient.setLocationListener(this);
                //设置为高精度定位模式
                gaoDeLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置定位参数
                gaoDeLocationOption.setInterval(1000);
                gaoDeLocationClient.setLocationOption(gaoDeLocationOption);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Starts the provider that matches mapType: 1 for AMap, any other value for Baidu. A provider
     * that its init method has not built is skipped without notice. Each match reply calls this
     * method again.
     */
    public void startLocate(){
        if (mapType==1){
            if (gaoDeLocationClient!=null){
                gaoDeLocationClient.startLocation();
            }
        }else {
            if (mLocationClient!=null){
                mLocationClient.start();
                mLocationClient.requestLocation();
            }
        }
    }

    //停止定位
    private void stopLocate(){
        if (mLocationClient!=null){
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient=null;
        }

        if (gaoDeLocationClient!=null){
            gaoDeLocationClient.stopLocation();
            gaoDeLocationClient.unRegisterLocationListener(this);
            gaoDeLocationClient.onDestroy();
            gaoDeLocationClient=null;
        }
    }

    //百度定位回调
    @Override
    public void onReceiveLocation(BDLocation location) {
        locationAccept.now = MyUtil.getAddSecond(locationAccept.now, "yyyy-MM-dd HH:mm:ss",1);
        myLat=location.getLatitude();
        myLng=location.getLongitude();
        setLocationDate(location.getLatitude(), location.getLongitude(),2, true);
        if (activity!=null){
            activity.refreshMeLocate(myLat,myLng);
        }
        if (airRaidActivity!=null){
            airRaidActivity.refreshMeLocate(myLat, myLng);
        }
        if (airDropActivity!=null){
            airDropActivity.refreshMeLocate(myLat, myLng);
        }
        for (int i = 0; i <mortarList.size(); i++) {
            LocationAcceptMortar mortar = mortarList.get(i);
            long time = MyUtil.getTimeDistance(locationAccept.now, "yyyy-MM-dd HH:mm:ss",mortar.bombTime, "yyyy-MM-dd HH:mm:ss");
            if (time<=3000&&!mortar.isBombThree){
                mortar.isBombThree=true;
            }

            if (time<=0){
                mortar.isBomb=true;
            }
        }
    }

    //高德定位回调
    @Override
    public void onLocationChanged(AMapLocation location) {
        // a fix that comes before the first Location reply has no time to step
        if (locationAccept != null) {
            locationAccept.now = MyUtil.getAddSecond(locationAccept.now, "yyyy-MM-dd HH:mm:ss",1);
        }
        if (location.getErrorCode() == 0) {
            myLat=location.getLatitude();
            myLng=location.getLongitude();
            Log.d("dadfasrc", myLat + "  " + myLng);
            setLocationDate(myLat, myLng,2, true);
            if (activity!=null){
                activity.refreshMeLocate(myLat,myLng);
            }
            if (airRaidActivity!=null){
                airRaidActivity.refreshMeLocate(myLat,myLng);
            }
            if (airDropActivity!=null){
                airDropActivity.refreshMeLocate(myLat, myLng);
            }
            if (mortarActivity!=null){
                mortarActivity.refreshMeLocate(myLat, myLng);
            }
        }

        for (int i = 0; i <mortarList.size(); i++) {
            LocationAcceptMortar mortar = mortarList.get(i);
            long time = MyUtil.getTimeDistance(locationAccept.now, "yyyy-MM-dd HH:mm:ss",mortar.bombTime, "yyyy-MM-dd HH:mm:ss");
            Log.d("faerwaewq", "  " + time);
            if (time<=3000&&!mortar.isBombThree){
                mortar.isBombThree=true;
            }

            if (time<=0){
                mortar.isBomb=true;
            }
        }
    }


    //WebSocket心跳包
    private WebSocketHeartData webSocketHeartData;
    /**
     * Refreshes match id, user id, timestamp and signature before each send. The signature is
     * computed from the user id, this timestamp and the token, so it differs on every call.
     */
    public void setWebSocketHeartData() {
        if (webSocketHeartData == null) {
            webSocketHeartData = new WebSocketHeartData();
            webSocketHeartData.type = 1;
        }
        webSocketHeartData.fight = fight;
        webSocketHeartData.user = userId;
        long timeMillis = System.currentTimeMillis();
        webSocketHeartData.timeStamp = timeMillis + "";
        webSocketHeartData.signature = RetrofitHttpTask.getSignature(userId, timeMillis, token);
    }

    private CountDownTimer webHeartTimer;
    /**
     * Schedules the next heartbeat 8 s out. Cancelling before the start keeps a single pending
     * wait, and together with sendWebHeart this forms a loop that runs until
     * cancelWebSocketHeartTimer is called.
     */
    private void startWebSocketHeartTimer() {
        if (webHeartTimer == null) {
            webHeartTimer = new CountDownTimer(8 * 1000, 1000) {
                @Override
                public void onTick(long l) {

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
     * Cancels but keeps the timer object, so startWebSocketHeartTimer reuses it instead of
     * building a new one.
     */
    public void cancelWebSocketHeartTimer() {
        if (webHeartTimer != null) {
            webHeartTimer.cancel();
        }
    }

    /**
     * Five-second watchdog for the member-list request. cancelMemberTimer sets it to null, so
     * refreshMember then builds a new one.
     */
    CountDownTimer memberTimer;

    public void cancelMemberTimer(){
        if (memberTimer!=null){
            memberTimer.cancel();
            memberTimer=null;
        }
    }

    /**
     * Sends a heartbeat only when both the match id and the user id are non-zero, then queues the
     * next one 8 s later. Send results are ignored, so the loop keeps going whether or not a send
     * succeeds.
     */
    public void sendWebHeart() {
        if (fight != 0 && userId != 0) {
            setWebSocketHeartData();
            sendWebSocketMsg(webSocketHeartData, new WebMessageQueen.OnSendWebMsgCallback() {
                @Override
                public void sendMsgFailure(String s) {
                }

                @Override
                public void sendMsgSuccess(String s) {
                }
            });
            startWebSocketHeartTimer();
        }
    }

    //设置要发送的位置数据
    private LocationData locationData;
    /**
     * Team is always sent empty. The location callbacks pass showList 2 and isShow true.
     */
    public void setLocationDate(double lat, double lng,int showList, boolean isShow) {
        if (locationData == null) {
            locationData = new LocationData();
        }
        locationData.fight = fight;
        locationData.user = userId;
        locationData.team="";

        locationData.lat = lat;
        locationData.lng = lng;
        locationData.showList=showList;
        locationData.isShow = isShow;
    }

    private CountDownTimer locateTimer;
    /**
     * Three-second wait before the next location exchange. Restarting cancels any pending wait
     * first, so only one exchange is ever queued.
     */
    private void startLocateTimer() {
        if (locateTimer == null) {
            locateTimer = new CountDownTimer(3 * 1000, 1000) {
                @Override
                public void onTick(long l) {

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

    /**
     * Cancels but keeps the timer, so startLocateTimer reuses the same object.
     */
    public void cancelLocateTimer() {
        if (locateTimer != null) {
            locateTimer.cancel();
        }
    }

    public LocationAccept getLocationAccept() {
        return locationAccept;
    }

    //给后端传递我的位置并得到别人的位置
    public void sendLocate() {
        if (socketService.isSocketConnect() && fight != 0 && userId != 0) {
            if (locationData == null) {
                locationData = new LocationData();
            }
            locationData.cmd = "Location";
            locationData.fight = fight;
            locationData.user = userId;

            socketService.sendSocketMsg(locationData, new MessageQueen.OnSendMsgCallback() {
                @Override
                public void sendMsgSuccess(String msg) {
                    Type jsonType = new TypeToken<SocketBean<LocationAccept>>() {}.getType();
                    SocketBean<LocationAccept> socketBean;
                    try {
                        socketBean = new Gson().fromJson(msg, jsonType);
                    }catch (JsonSyntaxException e){
                        return;
                    }
                    // handleOtherLocation writes circle data into fightBean, so it runs only after
                    // a match reply has been stored.
                    if (fightBean!=null&&socketBean.data!=null&&socketBean.data.array!=null){
                        handleOtherLocation(socketBean.data);
                    }
                }

                @Override
                public void sendMsgFailure(String msg) {
                }

                @Override
                public void sendMsgInvalid(String msg) {

                }
            });
            startLocateTimer();
        }
    }

    //炸弹的集合
    public List<LocationAcceptMortar>mortarList=new ArrayList<>();
    /**
     * The last location reply. Its now field is the clock that both location callbacks move
     * forward one second per fix.
     */
    private LocationAccept locationAccept;

    /**
     * Applies a location reply. It stores the reply, then copies each listed player's position and
     * death position onto the member with the same user id in that team's list, loading a map
     * marker if one is missing. Players on neither team, or absent from their team's list, are
     * skipped. It then replaces the mortar list, copies circle data into fightBean and asks the
     * views to redraw.
     */
    private void handleOtherLocation(LocationAccept locationAccept) {
        this.locationAccept=locationAccept;
        for (int i = 0; i < locationAccept.array.size(); i++) {
            LocationAcceptArray locationAcceptArray = locationAccept.array.get(i);
            if (TextUtils.equals(locationAcceptArray.team, "红队")) {
                for (int j = 0; j < redDataList.size(); j++) {
                    FightMemberBean fightMemberBean = redDataList.get(j);
                    if (fightMemberBean.user == locationAcceptArray.user) {
                        fightMemberBean.lat = locationAcceptArray.lat;
                        fightMemberBean.lng = locationAcceptArray.lng;
                        fightMemberBean.dieLat=locationAcceptArray.dieLat;
                        fightMemberBean.dieLng=locationAcceptArray.dieLng;
                        getLocateBitmap(context, fightMemberBean);
                        break;
                    }
                }
            } else if (TextUtils.equals(locationAcceptArray.team, "蓝队")) {
                for (int j = 0; j < blueDataList.size(); j++) {
                    FightMemberBean fightMemberBean = blueDataList.get(j);
                    if (fightMemberBean.user == locationAcceptArray.user) {
                        fightMemberBean.lat = locationAcceptArray.lat;
                        fightMemberBean.lng = locationAcceptArray.lng;
                        fightMemberBean.dieLat=locationAcceptArray.dieLat;
                        fightMemberBean.dieLng=locationAcceptArray.dieLng;
                        getLocateBitmap(context, fightMemberBean);
                        break;
                    }
                }
            }
        }

        //刷新炸弹
        if (locationAccept.mortar!=null&&fightBean!=null){
            for (int i = 0; i < locationAccept.mortar.size(); i++) {
                LocationAcceptMortar newMortar = locationAccept.mortar.get(i);
                LocationAcceptMortar oldMortar=null;
                for (int j = 0; j <mortarList.size(); j++) {
                    if (TextUtils.equals(newMortar.uuid,mortarList.get(j).uuid)){
                        oldMortar=mortarList.get(j);
                    }
                }
                if (oldMortar!=null){
                    newMortar.copy(oldMortar);
                }
            }

            if (mortarList!=null){
                mortarList.clear();
            }

            mortarList.addAll(locationAccept.mortar);
        }

        // A reply without circle data leaves the circle stored in fightBean as it was.
        if (locationAccept.circle!=null){
            fightBean.circleLat=locationAccept.circle.lat;
            fightBean.circleLng=locationAccept.circle.lng;
            fightBean.circleR=locationAccept.circle.radius;

            fightBean.nextLat=locationAccept.circle.nextLat;
            fightBean.nextLng=locationAccept.circle.nextLng;
            fightBean.intervals=locationAccept.circle.intervals;
            fightBean.distance=locationAccept.circle.distance;
        }

        if (activity!=null){
            activity.refreshMap();
        }
        if (airRaidActivity!=null){
            airRaidActivity.refreshMap(locationAccept.circle,locationAccept.airRaid,locationAccept.airDrop);
        }
        if (airDropActivity!=null){
            airDropActivity.refreshMap(locationAccept.circle,locationAccept.airRaid,locationAccept.airDrop);
        }
    }

    /**
     * Loads a member's avatar as a round, bordered map marker, at most once per member and map
     * type: an existing marker for the current mapType returns early. The border is red for the
     * red team and for any team other than blue. Members without a photo get the bundled default
     * image. Otherwise the image URL is fetched with User, TimeStamp and Signature headers, and
     * nothing is cached on disk.
     */
    private void getLocateBitmap(Context context, FightMemberBean fightMemberBean) {
        if (mapType==1){
            if (fightMemberBean.gaoDePhotoBitmap!=null){
                return;
            }
        }else {
            if (fightMemberBean.photoBitmap!=null){
                return;
            }
        }
        int color;
        if (TextUtils.equals(fightMemberBean.team, "红队")) {
            color = context.getResources().getColor(R.color.colorTeamRed);
        } else if (TextUtils.equals(fightMemberBean.team, "蓝队")) {
            color = context.getResources().getColor(R.color.colorTeamBlue);
        } else {
            color = context.getResources().getColor(R.color.colorTeamRed);
        }

        RequestOptions requestOptions = new RequestOptions()
                .transform(new GlideCircleTransformWithBorder(context, MyUtil.getFightMapIconSize(screenHeight, 4), color, MyUtil.getFightMapIconSize(screenHeight, 65)))
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        RequestBuilder<Bitmap> bitmapRequestBuilder;
        if (TextUtils.isEmpty(fightMemberBean.userPhoto)) {
            bitmapRequestBuilder = Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(R.mipmap.ic_avator)
                    .apply(requestOptions);
        } else {
            long timeStamp = System.currentTimeMillis();
            int userId = getUserId();
            String token = getToken();
            String signature = RetrofitHttpTask.getSignature(userId, timeStamp, token);
            GlideUrl glideUrl = new GlideUrl(ImageVideoUtils.getMediaPath(fightMemberBean.userPhoto),
                    new LazyHeaders.Builder()
                            .addHeader("User", userId + "")
                            .addHeader("TimeStamp", timeStamp + "")
                            .addHeader("Signature", signature.trim())
                            .build());
            bitmapRequestBuilder = Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(glideUrl)
                    .apply(requestOptions);
        }

        // The loaded bitmap is stored as an AMap descriptor when mapType is 1 and as a Baidu
        // descriptor otherwise, matching the field the early-return check above reads.
        bitmapRequestBuilder.into(new GlideLocateOneTarget(fightMemberBean) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (mapType==1){
                    fightMemberBean.gaoDePhotoBitmap=BitmapDescriptorFactory.fromBitmap(resource);
                }else {
                    fightMemberBean.photoBitmap = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }
        });
    }

    //播放语音
    private VoiceImpl voiceImpl;
    private Vibrator vibrator;
    /**
     * Builds the vibrator and the voice player once. The player's start and finish are forwarded
     * to the view as onVoicePlay and onVoiceComplete.
     */
    public void initVoicePlayer() {
        if (vibrator==null){
            vibrator= (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (voiceImpl == null) {
            voiceImpl = new VoiceImpl(context, new VoiceImpl.OnVoicePlayState() {
                @Override
                public void onPlay(String userName, String text) {
                    if (activity!=null){
                        activity.onVoicePlay(userName,text);
                    }
                }

                @Override
                public void onComplete() {
                    if (activity!=null){
                        activity.onVoiceComplete();
                    }
                }
            });
        }
    }

    /**
     * Vibrates with the pattern 0, 1000, 0, 1000 and repeat -1, which gives two 1000 ms pulses
     * with no pause and no repeat, then queues the local file for playback.
     */
    public void playLocalVoice(String filePath, int voiceDuration, boolean isVibrate) {
        initVoicePlayer();
        if (isVibrate){
            vibrator.vibrate(new long[]{0,1000,0,1000}, -1);
        }

        voiceImpl.addVoice(filePath, voiceDuration);
    }

    /**
     * Queues a remote clip with the same User, TimeStamp and Signature headers used for avatars,
     * built fresh from the stored user id and token at call time.
     */
    public void playOnlineVoice(String name, String url) {
        initVoicePlayer();
        long timeStamp = System.currentTimeMillis();
        String signature = RetrofitHttpTask.getSignature(userId, timeStamp, token);
        Map<String, String> headers = new HashMap<>();
        headers.put("User", userId + "");
        headers.put("TimeStamp", timeStamp + "");
        headers.put("Signature", signature.trim());
        voiceImpl.addVoice(name, url, headers);
    }

    /**
     * Destroys and drops the player, so initVoicePlayer builds a new one on its next use. The
     * vibrator is kept.
     */
    public void releaseVoicePlayer() {
        if (voiceImpl != null) {
            voiceImpl.onDestroy();
            voiceImpl = null;
        }
    }

    public String getSpeakTeam() {
        return speakTeam;
    }

    public void setSpeakTeam(String speakTeam) {
        this.speakTeam = speakTeam;
    }

    private String speakTeam;

    /**
     * Once the socket connects, an unfinished match (state not 3) restarts the location exchange
     * and the match request. Each of them then keeps its own timer loop going.
     */
    @Override
    public void connectSuccess() {
        if (activity!=null){
            activity.connectSuccess();
        }
        if (fightStateValue!=3){
            sendLocate();
            refreshData();
        }
    }

    @Override
    public void connectFail() {
        if (activity!=null){
            activity.connectFailure();
        }
    }

    @Override
    public void connectIng() {

    }


    @Override
    public void disConnect() {
        if (activity!=null){
            activity.socketDisconnect();
        }
    }

    /**
     * The same restart happens on reconnect, because sendLocate does not queue another exchange
     * while the socket is down, so that loop has ended by then.
     */
    @Override
    public void reConnectSuccess() {
        if (activity!=null){
            activity.reConnectSuccess();
        }
        if (fightStateValue!=3){
            sendLocate();
            refreshData();
        }
    }

    @Override
    public void reConnectFail() {
        if (activity!=null){
            activity.reConnectFail();
        }
    }

    @Override
    public void onConnectFailed(String e) {

    }


    //处理Socket数据
    @Override
    public void receiveMsg(String flag, String data) {
        if (TextUtils.equals(flag, "Ready")) {
            Type jsonType = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> socketBean = new Gson().fromJson(data, jsonType);
            receiveReady(socketBean.data);
        }  else if (TextUtils.equals(flag, "Start")) {
            //对战开始后，重新请求相关接口
            refreshData();
        } else if (TextUtils.equals(flag, "Stop")) {
            receiveStop();
        } else if (TextUtils.equals(flag, "Team")) {
            TeamData teamData = new Gson().fromJson(data, TeamData.class);
            receiveTeam(teamData);
        } else if (TextUtils.equals(flag, "Delete")) {
            DeleteData deleteData = new Gson().fromJson(data, DeleteData.class);
            receiveDelete(deleteData.targetUser, deleteData.team);
        } else if (TextUtils.equals(flag, "Out")) {
            OutData outData = new Gson().fromJson(data, OutData.class);
            forceOut(outData.targetUser, outData.team);
        } else if (TextUtils.equals(flag, "GunLock")) {
            GunLockData gunLockData = new Gson().fromJson(data, GunLockData.class);
            refreshLock(gunLockData.targetUser, gunLockData.lock, gunLockData.team);
        } else if (TextUtils.equals(flag, "Role")) {
            RoleData roleData = new Gson().fromJson(data, RoleData.class);
            receiveRole(roleData);
        } else if (TextUtils.equals(flag, "HP")) {
            Type jsonType = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> socketBean = new Gson().fromJson(data, jsonType);
            receiveHp(socketBean.data);
        } else if (TextUtils.equals(flag, "Heal")) {
            Type jsonType = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> socketBean = new Gson().fromJson(data, jsonType);
            refreshListHp(socketBean.data.user, socketBean.data.hp, socketBean.data.team);
        } else if (TextUtils.equals(flag, "Circle")) {
            CircleData circleData = new Gson().fromJson(data, CircleData.class);
            receiveCircle(circleData.lat,circleData.lng,circleData.nextLat,circleData.nextLng,circleData.radius, circleData.intervals,circleData.distance);
        } else if (TextUtils.equals(flag, "Reborn")) {
            Type jsonType = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> socketBean = new Gson().fromJson(data, jsonType);
            refreshListHp(socketBean.data.user, socketBean.data.life, socketBean.data.team);
        } else if (TextUtils.equals(flag, "PasswordResponse")) {
//            返回某位队员的装备数据
            Type jsonType = new TypeToken<SocketBean<GetHpAccept>>() {
            }.getType();
            SocketBean<GetHpAccept> socketBean = new Gson().fromJson(data, jsonType);
            receivePasswordResponse(socketBean.data);
        } else if (TextUtils.equals(flag, "Password")) {
//            推送你查看的那名队员的装备数据
            Type jsonType = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> socketBean = new Gson().fromJson(data, jsonType);
            Log.d("dafasdsadasdr",flag+"  ");
            receivePassword(socketBean.data);
        }
    }

    /**
     * allList holds the last member reply. redDataList and blueDataList hold the same members
     * split by team. Positions in the team lists are the indexes passed to the view's refreshOne.
     */
    private List<FightMemberBean>allList=new ArrayList<>();
    private List<FightMemberBean>redDataList=new ArrayList<>();
    private List<FightMemberBean>blueDataList=new ArrayList<>();

    public List<FightMemberBean> getRedDataList() {
        return redDataList;
    }

    public List<FightMemberBean> getBlueDataList() {
        return blueDataList;
    }

    private List<FightChatBean> fightChatList = new ArrayList<>();
    public List<FightChatBean> getFightChatList() {
        return fightChatList;
    }

    /**
     * Appends a line stamped with the time left, formatted by getDistanceMin, and hands the whole
     * list to the view. It touches the list and the view directly, so it runs on the caller's
     * thread.
     */
    public void setFightChatList(int type, String content) {
        fightChatList.add(new FightChatBean("[" + MyUtil.getDistanceMin(fightTime) + "] ", type, content));
        if (activity!=null){
            activity.refreshFightChat(fightChatList);
        }
    }

    /**
     * The same as setFightChatList, but the append and the view update are posted to the main
     * looper. onMessage uses this variant.
     */
    public void setFightChatListChildThread(int type, String content) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                fightChatList.add(new FightChatBean("[" + MyUtil.getDistanceMin(fightTime) + "] ", type, content));
                if (activity!=null){
                    activity.refreshFightChat(fightChatList);
                }
            }
        });
    }

    public void setFightEnemyChatList(int type, String userName,String content) {
        fightChatList.add(new FightChatBean("[" + MyUtil.getDistanceMin(fightTime) + "] ", type,userName , content));
        if (activity!=null){
            activity.refreshFightChat(fightChatList);
        }
    }

    /**
     * Copies of the previous team lists, taken while a member reply is merged so that avatar
     * markers can be carried over to the new entries.
     */
    List<FightMemberBean>bitmapRedList=new ArrayList<>();
    List<FightMemberBean>bitmapBlueList=new ArrayList<>();
    /**
     * Requests the full member list after starting a 5-second watchdog. Any reply cancels the
     * watchdog. If it expires first, it stops the location loop and calls initSocketEnforce(true).
     * On success both lists are rebuilt: by the team field, else by the team derived from bleName,
     * else red. Markers are carried over by user id, and the view refreshes both lists and their
     * totals. An empty or null reply leaves both lists empty with no view refresh.
     */
    public void refreshMember(){
        if (memberTimer==null){
            memberTimer=new CountDownTimer(5*1000,1000) {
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
        getMemberData.cmd="PlayerArray";
        getMemberData.fromTime=null;
        getMemberData.user=userId;
        getMemberData.fight=fight;

        socketService.sendSocketMsg(getMemberData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                if (bitmapRedList.size()>0){
                    bitmapRedList.clear();
                }
                if (bitmapBlueList.size()>0){
                    bitmapBlueList.clear();
                }
                // The old entries are saved here before the team lists are cleared below;
                // setBitmapList reads these copies.
                bitmapRedList.addAll(redDataList);
                bitmapBlueList.addAll(blueDataList);

                if (redDataList.size()>0){
                    redDataList.clear();
                }
                if (blueDataList.size()>0){
                    blueDataList.clear();
                }
                if (allList != null && allList.size()>0) {
                    allList.clear();
                }
                Type jsonType = new TypeToken<SocketBean<List<FightMemberBean>>>() {}.getType();
                SocketBean<List<FightMemberBean>> socketBean = new Gson().fromJson(msg, jsonType);
                // allList now refers to the reply's own list. The clear above emptied only the
                // previous one.
                allList = socketBean.data;
                if (allList != null && allList.size() > 0) {
                    for (int i = 0; i < allList.size(); i++) {
                        FightMemberBean bean = allList.get(i);
                        if (TextUtils.equals(bean.team, "红队")) {
                            redDataList.add(allList.get(i));
                        } else if (TextUtils.equals(bean.team, "蓝队")) {
                            blueDataList.add(allList.get(i));
                        } else {
                            String team = MyUtil.groupByBlueTooth(bean.bleName);
                            if (TextUtils.equals(team, "红队")) {
                                redDataList.add(allList.get(i));
                            } else if (TextUtils.equals(team, "蓝队")) {
                                blueDataList.add(allList.get(i));
                            } else {
                                redDataList.add(allList.get(i));
                            }
                        }
                    }
                    setBitmapList(redDataList,bitmapRedList);
                    setBitmapList(blueDataList,bitmapBlueList);

                    if (activity!=null){
                        activity.refreshList("红队");
                        activity.refreshList("蓝队");
                        activity.refreshListCalculate("红队");
                        activity.refreshListCalculate("蓝队");
                    }
                }

                if (memberTimer!=null){
                    memberTimer.cancel();
                }
            }

            @Override
            public void sendMsgFailure(String msg) {
                if (activity!=null){
                    activity.sendMsgFailure(msg);
                }
                if (memberTimer!=null){
                    memberTimer.cancel();
                }
            }

            @Override
            public void sendMsgInvalid(String msg) {
                if (activity!=null){
                    activity.sendMsgInvalid("对局已结束");
                }
                if (memberTimer!=null){
                    memberTimer.cancel();
                }
            }
        });
    }

    /**
     * Copies the marker for the current map type from the old list to the new one, matched by user
     * id. Members new to the list keep a null marker, so getLocateBitmap loads theirs on the next
     * location reply.
     */
    private void setBitmapList(List<FightMemberBean>bitmapList1, List<FightMemberBean>bitmapList2){
        for (int i = 0; i <bitmapList1.size(); i++) {
            for (int j = 0; j <bitmapList2.size(); j++) {
                if (bitmapList1.get(i).user==bitmapList2.get(j).user){
                    if (mapType==1){
                        bitmapList1.get(i).gaoDePhotoBitmap=bitmapList2.get(j).gaoDePhotoBitmap;
                    }else {
                        bitmapList1.get(i).photoBitmap=bitmapList2.get(j).photoBitmap;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Adds a newly ready member unless its user id is already in either team list. The team comes
     * only from groupByBlueTooth on bleName. Any result other than the red or blue team leaves the
     * member out.
     */
    private void receiveReady(FightMemberBean fightMemberBean) {
        boolean findExist = false;
        if (redDataList.size() > 0) {
            findExist = chatMemberExist(fightMemberBean.user, redDataList);
        }
        if (findExist) {
            return;
        }
        if (blueDataList.size() > 0) {
            findExist = chatMemberExist(fightMemberBean.user, blueDataList);
        }
        if (findExist) {
            return;
        }
        if (MyUtil.groupByBlueTooth(fightMemberBean.bleName).equals("红队")) {
            redDataList.add(fightMemberBean);
            if (activity!=null){
                activity.refreshList("红队");
                activity.refreshListCalculate("红队");
            }
        } else if (MyUtil.groupByBlueTooth(fightMemberBean.bleName).equals("蓝队")) {
            blueDataList.add(fightMemberBean);
            if (activity!=null){
                activity.refreshList("蓝队");
                activity.refreshListCalculate("蓝队");
            }
        }
    }

    /**
     * Linear search by user id. It returns on the first match and returns false for an empty list.
     */
    private boolean chatMemberExist(int targetUser, List<FightMemberBean> list) {
        for (FightMemberBean beans : list) {
            if (beans.user == targetUser) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a server stop: it clears tryMode, marks state 3, stops the loops and the web socket
     * through handleStopFight, and then tells the view.
     */
    private void receiveStop() {
        if (fightBean != null) {
            fightBean.tryMode = 0;
        }
        fightStateValue= 3;

        handleStopFight();
        if (activity!=null){
            activity.receiveEnd();
        }
    }

    /**
     * Moves the target to the named team. The target is looked up in the other team's list, its
     * team field is set, it is removed there and appended here. The loop breaks right after the
     * removal, so no index is visited after the list shifts. A target that is already in the named
     * team, or not found, changes nothing.
     */
    public void receiveTeam(TeamData teamData) {
        if (TextUtils.equals(teamData.team, "红队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                FightMemberBean members = blueDataList.get(i);
                if (members.user == teamData.targetUser) {
                    members.team="红队";
                    blueDataList.remove(i);
                    redDataList.add(members);
                    if (activity!=null){
                        activity.refreshList("红队");
                        activity.refreshList("蓝队");
                        activity.refreshListCalculate("红队");
                        activity.refreshListCalculate("蓝队");
                    }
                    break;
                }
            }
        } else if (TextUtils.equals(teamData.team, "蓝队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                FightMemberBean members = redDataList.get(i);
                if (members.user == teamData.targetUser) {
                    members.team="蓝队";
                    redDataList.remove(i);
                    blueDataList.add(members);
                    if (activity!=null){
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
     * Removes the target from the named team's list and refreshes only that list. The team totals
     * are not recalculated here.
     */
    public void receiveDelete(int targetUser, String team) {
        if (TextUtils.equals(team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                if (targetUser == redDataList.get(i).user) {
                    redDataList.remove(i);
                    if (activity!=null){
                        activity.refreshList("红队");
                    }
                    break;
                }
            }
        } else if (TextUtils.equals(team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                if (targetUser == blueDataList.get(i).user) {
                    blueDataList.remove(i);
                    if (activity!=null){
                        activity.refreshList("蓝队");
                    }
                    break;
                }
            }
        }
    }


    /**
     * Sends a stop request with the given reason type; the countdown uses 4 when time runs out.
     * Replies are ignored. Local shutdown happens when the server's Stop event arrives or a later
     * refresh sees a stop time.
     */
    public void endFight(int type){
        EndFightData endFightData = new EndFightData();
        endFightData.cmd = "Stop";
        endFightData.fight=fight;
        endFightData.user=userId;
        endFightData.type=type;
        presenter.sendSocketMsg(endFightData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
            }

            @Override
            public void sendMsgFailure(String msg) {
            }

            @Override
            public void sendMsgInvalid(String msg) {
            }
        });
    }

    /**
     * Sets out to 1 on the target and refreshes that team's list. The team totals are recalculated
     * even when the target is not found.
     */
    public void forceOut(int targetUser, String team) {
        if (TextUtils.equals(team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                if (redDataList.get(i).user == targetUser) {
                    FightMemberBean memberBean = redDataList.get(i);
                    memberBean.out = 1;
                    redDataList.set(i, memberBean);
                    if (activity!=null){
                        activity.refreshList(team);
                    }
                    break;
                }
            }
            if (activity!=null){
                activity.refreshListCalculate(team);
            }
        } else if (TextUtils.equals(team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                if (blueDataList.get(i).user == targetUser) {
                    FightMemberBean memberBean = blueDataList.get(i);
                    memberBean.out = 1;
                    blueDataList.set(i, memberBean);
                    if (activity!=null){
                        activity.refreshList(team);
                    }
                    break;
                }
            }
            if (activity!=null){
                activity.refreshListCalculate(team);
            }
        }
    }

    /**
     * Copies the circle centre, next centre, radius, interval and distance onto fightBean and
     * redraws the map. Before any match reply has been stored, the event is ignored.
     */
    private void receiveCircle(String circleLat, String circleLng,String nextLat,String nextLng, int circleR, int intervals,int distance) {
        if (fightBean != null) {
            fightBean.circleLat = circleLat;
            fightBean.circleLng = circleLng;

            fightBean.nextLat=nextLat;
            fightBean.nextLng=nextLng;

            fightBean.circleR = circleR;
            fightBean.intervals=intervals;
            fightBean.distance=distance;

            if (activity!=null){
                activity.refreshMap();
            }
        }
    }

    /**
     * Only responses of type 1 change anything; they set the listed member's hp.
     */
    private void receivePasswordResponse(GetHpAccept getHpAccept) {
        if (getHpAccept.type == 1) {
            refreshListHp(getHpAccept.bean.user, getHpAccept.bean.hp, getHpAccept.bean.team);
        }
    }

    /**被观察者的装备信息
     * @param memberBean
     */
    public void receivePassword(FightMemberBean memberBean) {
        if (TextUtils.equals(memberBean.team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                FightMemberBean dataBean = redDataList.get(i);
                if (dataBean.user == memberBean.user) {
                    dataBean.armorLevel = memberBean.armorLevel;
                    dataBean.armorDurability = memberBean.armorDurability;
                    dataBean.armorFullDurability = memberBean.armorFullDurability;
                    dataBean.armorBombHurt=memberBean.armorBombHurt;

                    dataBean.helmetLevel = memberBean.helmetLevel;
                    dataBean.helmetDurability = memberBean.helmetDurability;
                    dataBean.helmetFullDurability = memberBean.helmetFullDurability;
                    dataBean.helmetBombHurt=memberBean.helmetBombHurt;

                    redDataList.set(i, dataBean);
                    if (activity!=null){
                        activity.refreshOne(memberBean.team, i);
                    }
                    break;
                }
            }
        } else if (TextUtils.equals(memberBean.team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                FightMemberBean dataBean = blueDataList.get(i);
                if (dataBean.user == memberBean.user) {
                    dataBean.armorLevel = memberBean.armorLevel;
                    dataBean.armorDurability = memberBean.armorDurability;
                    dataBean.armorFullDurability = memberBean.armorFullDurability;
                    dataBean.armorBombHurt=memberBean.armorBombHurt;

                    dataBean.helmetLevel = memberBean.helmetLevel;
                    dataBean.helmetDurability = memberBean.helmetDurability;
                    dataBean.helmetFullDurability = memberBean.helmetFullDurability;
                    dataBean.helmetBombHurt=memberBean.helmetBombHurt;

                    blueDataList.set(i, dataBean);
                    if (activity!=null){
                        activity.refreshOne(memberBean.team, i);
                    }
                    break;
                }
            }
        }
    }


    /**
     * Sets hp on the target and refreshes its row. An hp of 0 also recalculates that team's
     * totals, whether or not the target was found.
     */
    public void refreshListHp(int targetUser, int hp, String team) {
        if (TextUtils.equals(team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                if (redDataList.get(i).user == targetUser) {
                    FightMemberBean memberBean = redDataList.get(i);
                    memberBean.hp = hp;
                    redDataList.set(i, memberBean);
                    if (activity!=null){
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            if (hp == 0) {
                if (activity!=null){
                    activity.refreshListCalculate(team);
                }
            }
        } else if (TextUtils.equals(team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                if (blueDataList.get(i).user == targetUser) {
                    FightMemberBean memberBean = blueDataList.get(i);
                    memberBean.hp = hp;
                    blueDataList.set(i, memberBean);
                    if (activity!=null){
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            if (hp == 0) {
                if (activity!=null){
                    activity.refreshListCalculate(team);
                }
            }
        }
    }

    /**
     * Stores the gun lock value on the target and refreshes only that row.
     */
    public void refreshLock(int targetUser, int lock, String team) {
        if (TextUtils.equals(team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                FightMemberBean dataBean = redDataList.get(i);
                if (dataBean.user == targetUser) {
                    dataBean.gunLock = lock;
                    redDataList.set(i, dataBean);
                    if (activity!=null){
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
        } else if (TextUtils.equals(team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                FightMemberBean dataBean = blueDataList.get(i);
                if (dataBean.user == targetUser) {
                    dataBean.gunLock = lock;
                    blueDataList.set(i, dataBean);
                    if (activity!=null){
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sets the new role and moves the member to the front of its team list. The whole list is then
     * refreshed, because the row indexes after it shift.
     */
    public void receiveRole(RoleData roleData) {
        if (TextUtils.equals(roleData.team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                FightMemberBean memberBean = redDataList.get(i);
                if (roleData.targetUser == memberBean.user) {
                    redDataList.remove(memberBean);
                    memberBean.role = roleData.role;
                    redDataList.add(0, memberBean);
                    if (activity!=null){
                        activity.refreshList("红队");
                    }
                    break;
                }
            }
        } else if (TextUtils.equals(roleData.team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                FightMemberBean memberBean = blueDataList.get(i);
                if (roleData.targetUser == memberBean.user) {
                    blueDataList.remove(memberBean);
                    memberBean.role = roleData.role;
                    blueDataList.add(0, memberBean);
                    if (activity!=null){
                        activity.refreshList("蓝队");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Like refreshListHp, but it also stores the death count; an hp of 0 likewise recalculates the
     * team totals.
     */
    public void refreshListHpDc(int targetUser, int hp, int dieCount, String team) {
        if (TextUtils.equals(team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                if (redDataList.get(i).user == targetUser) {
                    FightMemberBean memberBean = redDataList.get(i);
                    memberBean.hp = hp;
                    memberBean.dieCount = dieCount;
                    redDataList.set(i, memberBean);
                    if (activity!=null){
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            if (hp == 0) {
                if (activity!=null){
                    activity.refreshListCalculate(team);
                }
            }
        } else if (TextUtils.equals(team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                if (blueDataList.get(i).user == targetUser) {
                    FightMemberBean memberBean = blueDataList.get(i);
                    memberBean.hp = hp;
                    memberBean.dieCount = dieCount;
                    blueDataList.set(i, memberBean);
                    if (activity!=null){
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            if (hp == 0) {
                if (activity!=null){
                    activity.refreshListCalculate(team);
                }
            }
        }
    }


    /**
     * Applies a full status update. Chat lines are added before hp is overwritten, comparing the
     * new value with the stored one. Above 20 and more than 1 lower gives a hit line: 80 to 70
     * gives one, 80 to 79 does not. Exactly 0 gives a killed line, and 1 to 20 gives none. Then
     * hp, death count, armor and helmet are copied and the row is refreshed. An hp of 0 also
     * recalculates the totals.
     */
    public void receiveHp(FightMemberBean memberBean) {
        if (TextUtils.equals(memberBean.team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                if (redDataList.get(i).user == memberBean.user) {
                    FightMemberBean dataBean = redDataList.get(i);

                    if (memberBean.hp > 20) {
                        if (memberBean.hp<dataBean.hp&&dataBean.hp-memberBean.hp>1){
                            setFightEnemyChatList(3, "“" + dataBean.userName + "”", "中弹");
                        }
                    } else if (memberBean.hp == 0) {
                        setFightEnemyChatList(3, "“" + dataBean.userName + "”", "已阵亡");
                    }

                    dataBean.hp = memberBean.hp;
                    dataBean.dieCount = memberBean.dieCount;

                    dataBean.armorLevel = memberBean.armorLevel;
                    dataBean.armorDurability = memberBean.armorDurability;
                    dataBean.armorFullDurability = memberBean.armorFullDurability;
                    dataBean.armorBombHurt=memberBean.armorBombHurt;

                    dataBean.helmetLevel = memberBean.helmetLevel;
                    dataBean.helmetDurability = memberBean.helmetDurability;
                    dataBean.helmetFullDurability = memberBean.helmetFullDurability;
                    dataBean.helmetBombHurt=memberBean.helmetBombHurt;

                    redDataList.set(i, dataBean);
                    if (activity!=null){
                        activity.refreshOne(memberBean.team, i);
                    }
                    break;
                }
            }
            if (memberBean.hp == 0) {
                if (activity!=null){
                    activity.refreshListCalculate(memberBean.team);
                }
            }
        } else if (TextUtils.equals(memberBean.team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                if (blueDataList.get(i).user == memberBean.user) {
                    FightMemberBean dataBean = blueDataList.get(i);

                    if (memberBean.hp > 20) {
                        if (memberBean.hp<dataBean.hp&&dataBean.hp-memberBean.hp>1){
                            setFightEnemyChatList(3, "“" + dataBean.userName + "”", "中弹");
                        }
                    } else if (memberBean.hp == 0) {
                        setFightEnemyChatList(3, "“" + dataBean.userName + "”", "已阵亡");
                    }

                    dataBean.hp = memberBean.hp;
                    dataBean.dieCount = memberBean.dieCount;

                    dataBean.armorLevel = memberBean.armorLevel;
                    dataBean.armorDurability = memberBean.armorDurability;
                    dataBean.armorFullDurability = memberBean.armorFullDurability;
                    dataBean.armorBombHurt=memberBean.armorBombHurt;

                    dataBean.helmetLevel = memberBean.helmetLevel;
                    dataBean.helmetDurability = memberBean.helmetDurability;
                    dataBean.helmetFullDurability = memberBean.helmetFullDurability;
                    dataBean.helmetBombHurt=memberBean.helmetBombHurt;

                    blueDataList.set(i, dataBean);
                    if (activity!=null){
                        activity.refreshOne(memberBean.team, i);
                    }
                    break;
                }
            }
            if (memberBean.hp == 0) {
                if (activity!=null){
                    activity.refreshListCalculate(memberBean.team);
                }
            }
        }
    }


    /**
     * Cancels the refresh, countdown, member-watchdog and heartbeat timers, stops the location
     * providers, closes the web socket and marks state 3. The socket stays open and the sensor
     * listener stays registered; clearInstance handles those.
     */
    public void handleStopFight(){
        cancelRefreshTimer();
        stopLocate();
        cancelFightTimer();
        cancelMemberTimer();
        cancelWebSocketHeartTimer();
        closeWebSocket();
        fightStateValue=3;
    }

    //WebSocket处理
    @Override
    public void onConnected() {
        sendWebHeart();
    }

    @Override
    public void onMessage(String s, WebSocketBean socketBean) {
        try {
            WebSocketFileAccept webSocketFileAccept = new Gson().fromJson(s, WebSocketFileAccept.class);
            if (webSocketFileAccept.type == WebSocketFileAccept.FILE_TYPE_VOICE) {
                int user=webSocketFileAccept.user;
                if (user==getUserId()){
                    return;
                }
                String url = ImageVideoUtils.getFightMissionMediaPath(webSocketFileAccept.url);
                String team= webSocketFileAccept.team;
                List<FightMemberBean>allList=new ArrayList<>();
                allList.addAll(redDataList);
                allList.addAll(blueDataList);

                for (int i = 0; i <allList.size(); i++) {
                    if (allList.get(i).user==user) {
                        playOnlineVoice(allList.get(i).userName, url);
                        setFightChatListChildThread(2, "收到"+allList.get(i).userName+"的语音");
                        return;
                    }
                }
                return;
            }
        } catch (JsonSyntaxException jsonException) {
            return;
        }
    }

    @Override
    public void exceptionCatch(Throwable throwable) {

    }

    @Override
    public void destroyInstance() {
        if (presenter != null) {
            presenter.clearInstance();
        }
        MainApplication.refereeFightPresenter = null;
    }

    /**
     * Full teardown: every timer, both location providers, the web socket, the voice player, the
     * sensor listener and the socket registration. It then drops the singleton, so the next
     * getInstance builds a new presenter and reconnects.
     */
    public void clearInstance() {
        if (presenter != null) {
            cancelRefreshTimer();
            stopLocate();
            closeWebSocket();
            cancelWebSocketHeartTimer();
            cancelLocateTimer();
            cancelFightTimer();
            cancelMemberTimer();
            releaseVoicePlayer();
            if (sensorManager!=null){
                sensorManager.unregisterListener(this);
            }
            destroyIUSocketPresenter(getClass().getName());
            presenter = null;
        }
    }
}
