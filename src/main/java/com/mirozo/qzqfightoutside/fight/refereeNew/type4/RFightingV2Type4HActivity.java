/*
 * Runs the landscape referee screen for one match type. It binds to a shared presenter, draws the
 * match on either an AMap or a Baidu map, lists the members, and turns button presses into socket
 * commands such as TryMode, Start, Stop, GunLock, Out and Delete. The presenter calls back through
 * the overridden interface methods, and several of those post to a main-thread Handler before they
 * touch views. The match state is an integer held by the presenter: 1 in normal pre-start, 0 in
 * test mode, 2 while fighting and 3 once ended. Most buttons check it first. Slow commands open a
 * four-second wait dialog whose timeout forces a socket re-initialisation.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew.type4;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapCustomStyleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.mirozo.camerax_lib.ShotPresenter;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightChatBean;
import com.mirozo.qzqfightoutside.fight.bean.FightFeelLevelBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.refereeNew.SetPoisonHActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.SetAirDropHActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.SetAirRaidHActivity;
import com.mirozo.qzqfightoutside.fight.socketData.DeleteData;
import com.mirozo.qzqfightoutside.fight.socketData.EndFightData;
import com.mirozo.qzqfightoutside.fight.socketData.GunLockData;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDrop;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirRaid;
import com.mirozo.qzqfightoutside.fight.socketData.OutData;
import com.mirozo.qzqfightoutside.fight.socketData.StartFightData;
import com.mirozo.qzqfightoutside.fight.socketData.TryFightData;
import com.mirozo.qzqfightoutside.fight.socketData.VoltageData;
import com.mirozo.qzqfightoutside.fight.voice.VoiceAudioTouch;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketFileAccept;
import com.mirozo.qzqfightoutside.http.HttpResultData.BaseResultBean;
import com.mirozo.qzqfightoutside.http.HttpResultData.Media;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.PermissionsUtil;
import com.mirozo.qzqfightoutside.utils.ValueBean;
import com.mirozo.qzqfightoutside.widget.CustomDialog.CustomDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightGroupTeamDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightInternetDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightMissionDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightRDeviceSettingDialog;
import com.mirozo.qzqfightoutside.widget.CustomImageView.IrregularClickView;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;
import com.mirozo.qzqfightoutside.widget.widgetUtils.UpLoadImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the presenter's view interface, so the presenter can call any of the overridden
 * methods below. It is also the click listener for every button registered in initView, the
 * orientation sensor listener, and the item click listener of the member list.
 */
public class RFightingV2Type4HActivity extends BaseActivity implements View.OnClickListener, SensorEventListener, IRFightingV2Type4Activity, BaseQuickAdapter.OnItemClickListener {

    private RecyclerView chatRecyclerView;

    /**
     * Most of these image views double as buttons: initView registers this activity as their click
     * listener, and onClick dispatches on the view id. Their sizes come from design values scaled
     * by screenHeight.
     */
    private ImageView fightIcon, teamMsgBtn, clubMsgBtn, refereeImg, closeClub, closeTeamList, refreshBtn,
            fightMapType1, fightMapType2, compassMap, compassDirection, compassLayout, deviceSetting, setPoison, uploadVideo,
            setFightChatImg, setMission, setAirRaid,setMission2,uploadVideo2, setAirDrop, functionBg, endFightBtn, shareFightBtn,
            tryFightBtn, startFightBtn, locateBtn, fightBack, refereeMark, refereeLevel, internet;
    private IrregularClickView speak;
    private LinearLayout topBarLayout, fightChatLayout, teamListLayout, clubMsgLayout, clubMsgTopLayout, bottomBarLeft,
            functionLayout1, functionLayout2, recordDialog;
    private FrameLayout teamListTopLayout, setFightChatLayout, speakLayout;
    private TextView fightTypeName, fightState, fightTime, internetState, existNum, allNum, listExistNum, listAllNum, refereeName, recordText, speakErrorTip, voiceNotice;
    private ImageView recordVolume;
    private FightChatAdapter fightChatAdapter;
    private ImageView teamListTopImg;
    private View teamListLayoutBg;

    private MapView gaoDeMapView;//高德地图
    private AMap aMap;//高德地图对象
    private MyLocationStyle myLocationStyle;//定位图标样式
    private UiSettings uiSettings;

    private com.baidu.mapapi.map.MapView mMapView;//百度地图
    private BaiduMap mBaiduMap;
    /**
     * Delays the network-error dialog. startInternetDialog creates it lazily, and
     * cancelInternetDialog and onDestroy stop it.
     */
    private CountDownTimer internetDialogTimer;
    private PowerManager pm;
    /**
     * Dim-screen wake lock held only between onResume and onPause. The field is nulled on release,
     * so the next onResume makes a fresh lock.
     */
    private PowerManager.WakeLock sCpuWakeLock;

    /**
     * Actions offered when a member row is tapped. onRefreshData replaces the array according to
     * the match phase, and dialogItemClick dispatches on these exact label strings, so renaming a
     * label here means renaming its case there too.
     */
    private String[] listDialogItems = {"枪支上锁", "枪支解锁", "踢出对局", "移除用户"};
    /**
     * Labels for the video source chooser; showVideoDialog switches on these exact strings.
     */
    private String[] takeVideoDialogItems = {"拍摄", "选择视频"};
    /**
     * Labels for the share chooser; showShareDialog dispatches on the label text, so each entry
     * must match one of its case strings.
     */
    private String[] shareDialogItems = {"提取观战链接（需二次验证）"};
    private SensorManager mSensorManager;
    /**
     * Last compass rotation applied, stored as the negated offset heading. onSensorChanged writes
     * it, and the Baidu path reads it back for the map rotation and the location arrow.
     */
    private float currentDegree = 0.0f;// 起始角度
    private AlertDialog.Builder shareDialog, takeVideoDialog;
    private RecyclerView recyclerView;
    private TeamAdapter adapter;
    private FightGroupTeamDialog fightGroupTeamDialog;
    private FightRDeviceSettingDialog fightRDeviceSettingDialog;
    private FightMissionDialog fightMissionDialog;
    private FightInternetDialog fightInternetDialog;
    private WaitDialogUtil waitDialogUtil;//提示Dialog
    private RFightingV2Type4Presenter presenter;
    private PermissionsUtil permissionsUtil;

    /**
     * Handler message codes. REFRESH_LIST and REFRESH_ONE redraw the member list, and TIME_REFRESH
     * carries the clock text in obj. VOICE_PLAY and VOICE_COMPLETE are the codes sent by
     * onVoicePlay and onVoiceComplete.
     */
    private final int REFRESH_LIST = 1;
    private final int REFRESH_ONE = 2;
    private final int VOICE_PLAY = 12;
    private final int VOICE_COMPLETE = 13;
    private final int TIME_REFRESH = 14;
    /**
     * Created while the activity is constructed, so it is bound to the main looper.
     * refreshFightTime, refreshOne, refreshList and the voice callbacks post here, so their view
     * updates run on the UI thread whichever thread calls them. onDestroy drops every pending
     * message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST:
                    adapter.notifyDataSetChanged();
                    break;
                case REFRESH_ONE:
                    adapter.notifyItemChanged(msg.arg1);
                    break;
                case TIME_REFRESH://刷新时间
                    fightTime.setText((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Built lazily in onItemClick and reused for every member tap.
     */
    private AlertDialog.Builder listDialog;

    /**
     * Makes the first usable location fix centre and zoom the map once. The Baidu path clears it
     * in onSensorChanged and the AMap path in refreshMeLocate. Only one map is live, so only one
     * of them consumes it.
     */
    private boolean isFirstLoc = true;// 是否首次定位
    /**
     * When true, each Baidu sensor update re-centres the map on the referee's position instead of
     * keeping the current target.
     */
    private boolean isFollow = false;
    /**
     * Fields without a suffix hold AMap objects, and fields ending in _b hold Baidu overlays. Each
     * drawing method removes its previous objects before adding new ones, so repeated refreshes
     * replace shapes rather than stack them.
     */
    private Circle circle, circleNext;
    private Overlay circle_b, circleNext_b;
    private Polygon fencePolygon;
    private Overlay fencePolygon_b;
    /**
     * One entry per drawn air raid circle or marker, kept so that setAirRaid can remove the
     * previous set before redrawing.
     */
    private List<Circle> circleRaidList = new ArrayList<>();
    private List<Marker> airRaidMarkerList = new ArrayList<>();
    private List<Overlay> circleRaidList_b = new ArrayList<>();
    private List<Overlay> airRaidMarkerList_b = new ArrayList<>();
    private List<Marker> airDropMarkerList = new ArrayList<>();
    private List<Overlay> airDropMarkerList_b = new ArrayList<>();

    /**
     * Member markers from the last refresh, for Baidu and AMap respectively. setMarker and
     * setGaoDeMarker clear and refill them on every call.
     */
    private List<Overlay> markersList_b = new ArrayList();
    private List<Marker> markersList = new ArrayList();
    /**
     * Id of the Baidu custom map style already applied. onRefreshData compares against it, so the
     * same style is not reapplied on every refresh.
     */
    private String mapStyleId = "";

    /**
     * The order matters. The presenter is bound before initView because the chat and member
     * adapters read the presenter's lists. The map is created before initSocket, so data refreshed
     * from the socket has a map to draw on. The dialogs are built before any callback can show
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal, the full-screen flag and the landscape lock are applied before
        // setContentView, because window features must be requested before content is set.
        supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        isFirstLoc = true;
        setContentView(R.layout.activity_referee_fight_type4_h);
        // The presenter comes from getInstance with the application context, so this activity
        // shares it rather than owns it. It is told about this view here and detached again in
        // onDestroy.
        presenter = RFightingV2Type4Presenter.getInstance(getApplicationContext());
        presenter.setIRFightingV2Type4Activity(this);
        // screenHeight from the base activity is the scale reference for every size on this
        // screen; the presenter receives it too.
        presenter.setScreenHeight(screenHeight);
        waitDialogUtil = new WaitDialogUtil(this);
        permissionsUtil = new PermissionsUtil();
        initView();//初始化控件
        initVoice();//初始化声音触摸
        initDeviceSettingDialog();//初始化设值Dialog
        initGroupTeamDialog();//初始化小组Dialog
        initFightMissionDialog();//初始化作战任务Dialog
        initInternetDialog();//初始化网络异常Dialog
        initRecyclerView();
        // getMapType is compared with 1.0, so it is a floating-point value. 1.0 selects AMap and
        // every other value selects Baidu. The same test picks the branch in each drawing and
        // camera method below.
        if (presenter.getMapType() == 1.0) {//高德地图
            initGaoDeMapView(savedInstanceState);
        } else {
            initBaiduMapView();//初始化百度地图
        }

        initSocket();//开启读取数据
        initWebSocket();//初始化WebSocket
    }

    /**
     * If the helper reports the permissions as held, location starts at once. Otherwise the
     * outcome is expected in onRequestPermissionsResult under request code 1005, the code passed
     * here.
     */
    private void requestPermission() {
        if (permissionsUtil.requestAllPermission(this, 1005, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            initLocation();
        }
    }

    /**
     * Handles only request code 1005. Location starts when no entry in grantResults is
     * PERMISSION_DENIED. A single denial opens the blocking dialog, which lets the user retry or
     * leave.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 1005) {
                boolean isNext = true;
                for (int b : grantResults) {
                    if (b == PackageManager.PERMISSION_DENIED) {
                        isNext = false;
                    }
                }
                if (isNext) {
                    initLocation();
                    presenter.startLocate();
                } else {
                    showNeedPermissionDialog();
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled by touch or back, and the search key is swallowed. The only
     * ways out are retrying the request or finishing the activity.
     */
    private void showNeedPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("需开启定位权限");
        builder.setTitle("提示");
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    //不执行关闭操作
                    return true;
                } else {
                    return false;
                }
            }
        });
        builder.setCancelable(false);
        builder.setPositiveButton("获取权限", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission();
            }
        }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RFightingV2Type4HActivity.this.finish();
            }
        }).show();
    }

    /**
     * Forwards the saved state to the AMap view, which needs its own save call to restore the map
     * after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gaoDeMapView != null) {
            gaoDeMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * When presenter.initSocket(true) returns true, a four-second wait dialog covers the first
     * data load; onRefreshData and its error callbacks cancel it. If the timer finishes first, the
     * user is told to retry and the socket is forcibly re-initialised.
     */
    private void initSocket() {
        if (presenter.initSocket(true)) {
            waitDialogUtil.showDialogWithTime("读取数据中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    MyToast.showText(RFightingV2Type4HActivity.this, "超时，请重试");
                    presenter.initSocketEnforce(true);
                }
            });
            // refreshData asks for the match state, whose reply arrives in onRefreshData.
            // sendLocate asks for positions, which end up drawn by refreshMap.
            presenter.refreshData();//刷新展示页面
            presenter.sendLocate();
        }
    }

    /**
     * 初始化WebSocket
     */
    private void initWebSocket() {
        presenter.initWebSocket();
    }

    /**
     * Registers the orientation sensor at game rate, resumes whichever map view exists, and takes
     * a dim-screen wake lock so the display stays on while the screen is visible. onPause undoes
     * each of these steps.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
        if (gaoDeMapView != null) {
            gaoDeMapView.onResume();
        }
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (pm == null) {
            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }
        // A new lock is made after each onPause, because onPause releases the lock and nulls the
        // field. With reference counting off, one release frees it however many acquires came
        // before.
        if (sCpuWakeLock == null) {
            //创建唤醒锁
            sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "mirozo:qzqLock");
            //不使用引用计数
            sCpuWakeLock.setReferenceCounted(false);

        }
        // acquire() without a timeout holds the lock until onPause or onDestroy releases it.
        sCpuWakeLock.acquire();
    }

    /**
     * Unregistering the sensor stops onSensorChanged while the screen is hidden, so the Baidu map
     * is not re-animated in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
        if (gaoDeMapView != null) {
            gaoDeMapView.onPause();
        }
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }

    /**
     * Pending handler messages are dropped and the shared presenter is detached first, so no
     * callback reaches the views of a destroyed activity. Then the network countdown and the wait
     * timer are stopped, the map views destroyed, the wake lock released if still held, and the
     * picture selector's cache files deleted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);//清空handle
        presenter.setIRFightingV2Type4Activity(null);//解除presenter和activity绑定
        cancelInternetDialog();
        waitDialogUtil.cancelTimer();
        if (gaoDeMapView != null) {
            gaoDeMapView.onDestroy();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
        PictureFileUtils.deleteAllCacheDirFile(getApplicationContext());
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Looks up every view, registers the click targets and sizes each view through MyUtil from
        // design values scaled by screenHeight. Positions computed directly in this method scale a
        // design value by screenHeight / 1080. For example, on a 720-pixel-high screen, 757
        // becomes 757 * 720 / 1080 = 504 pixels after integer truncation.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        topBarLayout = findViewById(R.id.top_bar_layout);
        MyUtil.setMarginLayoutParams(topBarLayout, screenHeight, 984, 87, 38, 0, 33, 0);

        fightIcon = findViewById(R.id.fight_icon);
        MyUtil.setMarginLayoutParams(fightIcon, screenHeight, 57, 57, 0, 0, 17, 0);
        fightTypeName = findViewById(R.id.fight_type_name);
        MyUtil.setMarginLayoutParamsNoSize(fightTypeName, screenHeight, 0, 0, 35, 0);
        fightState = findViewById(R.id.fight_state);
        MyUtil.setMarginLayoutParamsNoSize(fightState, screenHeight, 0, 0, 45, 0);
        fightTime = findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTime, screenHeight, 0, 0, 32, 0);

        internet = findViewById(R.id.internet);
        MyUtil.setMarginLayoutParams(internet, screenHeight, 40, 45, 0, 0, 15, 80);
        internetState = findViewById(R.id.internet_state);

        refreshBtn = findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(refreshBtn, screenHeight, 243, 85, 38, 0, 1004, 0);

        fightMapType1 = findViewById(R.id.fight_map_type_1);
        fightMapType2 = findViewById(R.id.fight_map_type_2);
        fightMapType1.setOnClickListener(this);
        fightMapType2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightMapType1, screenHeight, 157, 66, 66, 0, 0, 59);
        MyUtil.setMarginLayoutParams(fightMapType2, screenHeight, 110, 55, 147, 0, 0, 59);
        compassMap = findViewById(R.id.compass_map);
        compassDirection = findViewById(R.id.compass_direction);
        compassDirection.setOnClickListener(this);
        compassLayout = findViewById(R.id.compass_layout);
        MyUtil.setMarginLayoutParams(compassMap, screenHeight, 312, 312, 31, 0, 0, 180);
        MyUtil.setMarginLayoutParams(compassDirection, screenHeight, 312, 312, 31, 0, 0, 180);
        MyUtil.setMarginLayoutParams(compassLayout, screenHeight, 312, 312, 31, 0, 0, 180);
        fightBack = findViewById(R.id.fight_back);
        fightBack.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightBack, screenHeight, 90, 90, 153, 0, 33, 0);

        endFightBtn = findViewById(R.id.end_fight_btn);
        endFightBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(endFightBtn, screenHeight, 180, 90, 153, 0, 141, 0);
        shareFightBtn = findViewById(R.id.share_fight_btn);
        shareFightBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(shareFightBtn, screenHeight, 195, 90, 153, 0, 339, 0);

        teamMsgBtn = findViewById(R.id.team_msg_btn);//小组聊天
        clubMsgBtn = findViewById(R.id.club_msg_btn);//俱乐部聊天
        teamMsgBtn.setOnClickListener(this);
        clubMsgBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(teamMsgBtn, screenHeight, 114, 114, 372, 0, 36, 0);
        MyUtil.setMarginLayoutParams(clubMsgBtn, screenHeight, 114, 114, 539, 0, 36, 0);

        fightChatLayout = findViewById(R.id.fight_chat_layout);
        MyUtil.setMarginLayoutParams(fightChatLayout, screenHeight, 513, 237, 0, 37, 24, 0);
        setFightChatLayout = findViewById(R.id.set_fight_chat_layout);
        setFightChatLayout.setOnClickListener(this);
        setFightChatImg = findViewById(R.id.set_fight_chat_img);
        // The tag records whether the chat panel is expanded. It starts collapsed, and onClick
        // flips it in the set_fight_chat_layout case.
        setFightChatImg.setTag(new Boolean(false));
        MyUtil.setMarginLayoutParams(setFightChatImg, screenHeight, 48, 27, 10, 10, 0, 0);
        chatRecyclerView = findViewById(R.id.fight_chat_recycler);
        MyUtil.setMarginLayoutParamsNoSize(chatRecyclerView, screenHeight, 0, 0, 24, 24);
        // Rows stack vertically, and the following call turns off change animations, so
        // notifyItemChanged redraws a row in place without the default cross-fade.
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((DefaultItemAnimator) chatRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter is built on the presenter's chat list, so refreshFightChat only needs to
        // report the inserted rows.
        fightChatAdapter = new FightChatAdapter(presenter.getFightChatList());
        chatRecyclerView.setAdapter(fightChatAdapter);
        // Jumps to the newest message when the activity opens with history already present. An
        // empty list is skipped because position -1 is not valid.
        if (presenter.getFightChatList().size() > 0) {
            chatRecyclerView.scrollToPosition(presenter.getFightChatList().size() - 1);
        }

        bottomBarLeft = findViewById(R.id.bottom_bar_left);
        MyUtil.setMarginLayoutParams(bottomBarLeft, screenHeight, 513, 100, 0, 0, 0, 0);
        existNum = findViewById(R.id.exist_num);
        allNum = findViewById(R.id.all_num);

        functionBg = findViewById(R.id.function_bg);
        MyUtil.setMarginLayoutParams(functionBg, screenHeight, 1081, 369, 0, 37, 0, 36);
        functionLayout1 = findViewById(R.id.function_layout_1);
        MyUtil.setMarginLayoutParamsNoSize(functionLayout1, screenHeight, 0, 57, 0, 443);
        deviceSetting = findViewById(R.id.device_setting);
        deviceSetting.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(deviceSetting, screenHeight, 120, 165, 0, 0, 0, 46);
        setPoison = findViewById(R.id.set_poison);
        setPoison.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(setPoison, screenHeight, 120, 165, 0, 0, 0, 46);
        uploadVideo = findViewById(R.id.upload_video);
        uploadVideo.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(uploadVideo, screenHeight, 120, 165, 0, 0, 0, 46);
        setMission = findViewById(R.id.set_mission);
        setMission.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(setMission, screenHeight, 120, 165, 0, 0, 0, 0);
        functionLayout2 = findViewById(R.id.function_layout_2);
        MyUtil.setMarginLayoutParamsNoSize(functionLayout2, screenHeight, 0, 57, 0, 443);
        setAirRaid = findViewById(R.id.set_air_raid);
        setAirRaid.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(setAirRaid, screenHeight, 120, 165, 0, 0, 0, 46);
        setAirDrop = findViewById(R.id.set_air_drop);
        setAirDrop.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(setAirDrop, screenHeight, 120, 165, 0, 0, 0, 46);
        uploadVideo2 = findViewById(R.id.upload_video_2);
        uploadVideo2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(uploadVideo2, screenHeight, 120, 165, 0, 0, 0, 46);
        setMission2 = findViewById(R.id.set_mission_2);
        setMission2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(setMission2, screenHeight, 120, 165, 0, 0, 0, 0);

        speakLayout = findViewById(R.id.speak_layout);
        MyUtil.setMarginLayoutParamsNoSize(speakLayout, screenHeight, 0, 87, 0, 82);
        speak = findViewById(R.id.speak);
        MyUtil.setMarginLayoutParams(speak, screenHeight, 273, 273, 0, 0, 0, 0);
        tryFightBtn = findViewById(R.id.try_fight_btn);
        tryFightBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(tryFightBtn, screenHeight, 210, 78, 456, 0, 0, 59);
        locateBtn = findViewById(R.id.locate_btn);
        locateBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(locateBtn, screenHeight, 90, 90, 548, 0, 0, 59);
        startFightBtn = findViewById(R.id.start_fight_btn);
        startFightBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(startFightBtn, screenHeight, 319, 90, 0, 255, 0, 380);

        teamListLayoutBg = findViewById(R.id.team_list_layout_bg);
        teamListLayout = findViewById(R.id.team_list_layout);
        MyUtil.setMarginLayoutParams(teamListLayout, screenHeight, 757, 938, 114, 0, 0, 0);
        // Starts the team panel shifted left by its own scaled width, so it is hidden until
        // team_msg_btn slides it in. With screenHeight 1080 the shift is -757 pixels.
        teamListLayout.setTranslationX(-screenHeight * 757 / 1080);
        teamListTopLayout = findViewById(R.id.team_list_top_layout);
        MyUtil.setMarginLayoutParams(teamListTopLayout, screenHeight, 688, 82, 0, 29, 0, 0);
        teamListTopLayout.setPadding(screenHeight * 45 / 1080, 0, screenHeight * 45 / 1080, 0);
        teamListTopImg = findViewById(R.id.team_list_top_img);
        MyUtil.setMarginLayoutParams(teamListTopImg, screenHeight, 222, 51, 0, 0, 0, 0);
        closeTeamList = findViewById(R.id.close_team_list);
        MyUtil.setMarginLayoutParams(closeTeamList, screenHeight, 69, 192, 0, 0, 0, 0);
        closeTeamList.setOnClickListener(this);
        listExistNum = findViewById(R.id.list_exist_num);
        listAllNum = findViewById(R.id.list_all_num);

        clubMsgLayout = findViewById(R.id.club_msg_layout);
        MyUtil.setMarginLayoutParams(clubMsgLayout, screenHeight, 585, 235, 500, 0, 0, 0);
        // Gives the club panel the same off-screen start, using its design width of 585.
        clubMsgLayout.setTranslationX(-screenHeight * 585 / 1080);
        clubMsgTopLayout = findViewById(R.id.club_msg_top_layout);
        MyUtil.setMarginLayoutParams(clubMsgTopLayout, screenHeight, 516, 235, 0, 0, 0, 0);
        clubMsgTopLayout.setPadding(screenHeight * 30 / 1080, 0, 0, 0);
        refereeMark = findViewById(R.id.referee_mark);
        MyUtil.setMarginLayoutParams(refereeMark, screenHeight, 126, 33, 25, 10, 0, 0);
        closeClub = findViewById(R.id.close_club);
        MyUtil.setMarginLayoutParams(closeClub, screenHeight, 69, 192, 0, 0, 0, 0);
        closeClub.setOnClickListener(this);
        refereeImg = findViewById(R.id.referee_img);
        refereeName = findViewById(R.id.referee_name);
        refereeLevel = findViewById(R.id.referee_level);

        recordDialog = findViewById(R.id.record_dialog);
        recordText = findViewById(R.id.record_text);
        recordVolume = findViewById(R.id.record_volume);
        speakErrorTip = findViewById(R.id.speak_error_tip);
        voiceNotice = findViewById(R.id.voice_notice);
    }

    /**
     * Hands the talk button's touches to VoiceAudioTouch, which reports recording progress through
     * this listener. The overlay opened in startRecord stays until actionCancel hides it; the
     * other callbacks only change its text or show a toast.
     */
    private void initVoice() {
        speak.setOnTouchListener(new VoiceAudioTouch(this, new VoiceAudioTouch.VoiceRecordListener() {
            @Override
            public void startRecord() {
                recordDialog.setVisibility(View.VISIBLE);
                recordText.setText("正在录音");
            }

            @Override
            public void recordSuccess(String voiceFilePath, int timeSecond) {
                recordText.setText("录音成功");
                // The upload needs the match data from the fight bean, so a recording finished
                // before the first refresh is dropped with a prompt to refresh.
                if (presenter.getFightBean() == null) {
                    MyToast.showText(RFightingV2Type4HActivity.this, "发送失败，请刷新界面");
                    return;
                }
                // Sends the recorded file over HTTP as a voice attachment for this match and user.
                // The outcome only produces a toast.
                RetrofitHttpTask.sendFightVoice(RFightingV2Type4HActivity.this, presenter.getToken(), presenter.getFight(), presenter.getUserId(), WebSocketFileAccept.FILE_TYPE_VOICE,
                        "", "", voiceFilePath, new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
                            @Override
                            public void onSuccess(BaseResultBean baseResultBean) {
                                MyToast.showText(RFightingV2Type4HActivity.this, "已发送");
                            }

                            @Override
                            public void onError(Throwable e, String errorMessage) {
                                MyToast.showText(RFightingV2Type4HActivity.this, errorMessage);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                MyToast.showText(RFightingV2Type4HActivity.this, errorMessage);
                            }
                        });
            }

            @Override
            public void recordVolume(int volumeLevel) {
                // volumeLevel maps straight to the volume1 to volume7 images. 0 clears the image,
                // and any other value leaves the last image shown.
                switch (volumeLevel) {
                    case 0:
                        recordVolume.setImageDrawable(null);
                        break;
                    case 1:
                        recordVolume.setImageResource(R.mipmap.volume1);
                        break;
                    case 2:
                        recordVolume.setImageResource(R.mipmap.volume2);
                        break;
                    case 3:
                        recordVolume.setImageResource(R.mipmap.volume3);
                        break;
                    case 4:
                        recordVolume.setImageResource(R.mipmap.volume4);
                        break;
                    case 5:
                        recordVolume.setImageResource(R.mipmap.volume5);
                        break;
                    case 6:
                        recordVolume.setImageResource(R.mipmap.volume6);
                        break;
                    case 7:
                        recordVolume.setImageResource(R.mipmap.volume7);
                        break;
                }
            }

            @Override
            public void recordTooShort() {
                recordText.setText("录音时间过短");
                MyToast.showText(RFightingV2Type4HActivity.this, "录音时间过短");
            }

            @Override
            public void recordTooLong() {
                recordText.setText("录音时间过长");
                MyToast.showText(RFightingV2Type4HActivity.this, "录音时间过长");
            }

            @Override
            public void cancelRecord() {
                recordText.setText("向上滑动取消录音");
            }

            @Override
            public void recordError(Exception e) {
                recordText.setText("录音出错");
                MyToast.showText(RFightingV2Type4HActivity.this, "录音出错");
            }

            @Override
            public void actionCancel() {
                recordDialog.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * 初始化设备设置Dialog，选择感应等级
     */
    private void initDeviceSettingDialog() {
        // The dialog is built once. Choosing a level marks only that row as selected and sends a
        // Voltage command. The fight bean's voltage is updated and the list redrawn only after the
        // socket confirms. The device_setting click opens the dialog with the current voltage.
        if (fightRDeviceSettingDialog == null) {
            fightRDeviceSettingDialog = new FightRDeviceSettingDialog(this, R.style.dialog);
            fightRDeviceSettingDialog.setScreenHeight(screenHeight).setCancel(true).setCancelOutside(true)
                    .setOnChooseListener(new FightRDeviceSettingDialog.OnChooseListener() {
                        @Override
                        public void onItemClick(final BaseQuickAdapter adapter, View view, final int position) {
                            final List<FightFeelLevelBean> feelLevelList = adapter.getData();
                            // Clears every row first, so exactly one level ends up selected.
                            for (int i = 0; i < feelLevelList.size(); i++) {
                                feelLevelList.get(i).isSelect = false;
                            }
                            feelLevelList.get(position).isSelect = true;
                            VoltageData socketBean = new VoltageData();
                            socketBean.cmd = "Voltage";
                            socketBean.fight = presenter.getFight();
                            socketBean.user = presenter.getUserId();
                            socketBean.voltage = feelLevelList.get(position).level;
                            presenter.sendSocketMsg(socketBean, new MessageQueen.OnSendMsgCallback() {
                                @Override
                                public void sendMsgSuccess(String msg) {
                                    presenter.getFightBean().voltage = feelLevelList.get(position).level;
                                    adapter.notifyDataSetChanged();
                                    MyToast.showText(RFightingV2Type4HActivity.this, "成功");
                                }

                                @Override
                                public void sendMsgFailure(String msg) {
                                    MyToast.showText(RFightingV2Type4HActivity.this, msg);
                                }

                                @Override
                                public void sendMsgInvalid(String msg) {
                                    MyToast.showText(RFightingV2Type4HActivity.this, "对局已结束");
                                }
                            });
                        }
                    });
        }
    }

    private void initGroupTeamDialog() {
        fightGroupTeamDialog = new FightGroupTeamDialog(this, R.style.dialog);
        fightGroupTeamDialog.setScreenHeight(screenHeight).setCancel(true).setCancelOutside(true);

    }

    private void initFightMissionDialog() {
        fightMissionDialog = new FightMissionDialog(this, R.style.dialog, screenHeight, getLayoutInflater(), true);
        //点击空白区域关闭弹框
        fightMissionDialog.setCancel(true).setCancelOutside(true);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets text fields in the dialog window bring up the soft
        // keyboard.
        fightMissionDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void initInternetDialog() {
        fightInternetDialog = new FightInternetDialog(this, R.style.dialog);//有点击退出的Dialog
        //点击空白区域关闭弹框
        fightInternetDialog.setCancel(true).setCancelOutside(true);
        fightInternetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Closing the network dialog forces a socket re-initialisation and then leaves this
        // screen.
        fightInternetDialog.setOnCloseListener(new FightInternetDialog.OnCloseListener() {
            @Override
            public void onCloseClick(Dialog dialog) {
                dialog.cancel();
                presenter.initSocketEnforce(true);
                finish();
            }
        });
    }

    /**
     * The member adapter wraps the presenter's data list directly, so the presenter changes rows
     * and this activity only notifies through refreshList or refreshOne. This activity is the item
     * click listener and opens the per-member action dialog.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 8), resource.getColor(R.color.transparent), 0, true));
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new TeamAdapter(presenter.getDataList());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化百度地图
     */
    private void initBaiduMapView() {
        mMapView = findViewById(R.id.bmapView);
        mMapView.setVisibility(View.VISIBLE);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        uiSettings = mBaiduMap.getUiSettings();
        // Rotation and overlook gestures and the compass are turned off because onSensorChanged
        // drives the map rotation itself. A user rotation would be overwritten by the next sensor
        // event anyway.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        mMapView.showZoomControls(false);

        // Builds a small text bubble from the marker's title and shows it above the marker, lifted
        // by the scaled icon size from getFightMapIconSize. Returning false leaves the SDK's
        // default click handling in place.
        mBaiduMap.setOnMarkerClickListener(new com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.baidu.mapapi.map.Marker marker) {

                TextView text = new TextView(getApplicationContext());
                text.setBackgroundResource(R.drawable.solid_0_stroke_0_corner_2);
                text.setPadding(10, 5, 10, 5);
                text.setTextSize(8);
                text.setTextColor(resource.getColor(R.color.colorTextPrimary));
                text.setText(marker.getTitle());
                InfoWindow window = new InfoWindow(text, marker.getPosition(), -MyUtil.getFightMapIconSize(screenHeight, 65));
                mBaiduMap.showInfoWindow(window);
                return false;
            }
        });

        // Descriptor 6 becomes the own-location icon, as it does in initGaoDeMapView. If it is
        // null, the location configuration is not replaced.
        com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = presenter.getBaiduBitmapDescriptor(6);
        if (bitmapDescriptor != null) {
            MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, bitmapDescriptor);
            mBaiduMap.setMyLocationConfiguration(configuration);
        }
        presenter.initLocation();
    }

    /**
     * 初始化高德地图
     */
    private void initGaoDeMapView(Bundle savedInstanceState) {
        // gaoDeMapView.onCreate must run before getMap. From then on, onResume, onPause, onDestroy
        // and onSaveInstanceState forward the view's lifecycle, and the map will not render or
        // save correctly without those calls.
        gaoDeMapView = findViewById(R.id.gaode_map_view);
        gaoDeMapView.setVisibility(View.VISIBLE);
        gaoDeMapView.onCreate(savedInstanceState);// 此方法必须重写
        if (aMap == null) {
            aMap = gaoDeMapView.getMap();
        }

        // The location style uses descriptor 6 as its icon. Its stroke and fill get alpha 0
        // through Color.argb, so the accuracy circle around the own position is invisible.
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(7);
        myLocationStyle.interval(1000);
        myLocationStyle.myLocationIcon(presenter.getGaoDeBitmapDescriptor(6));
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);//不显示缩放按钮
        aMap.getUiSettings().setRotateGesturesEnabled(false);//禁止旋转
        aMap.getUiSettings().setLogoBottomMargin(-100);//隐藏logo

        // Marker clicks log the title and open the marker's info window, which shows the title set
        // in the marker options. Returning false keeps the SDK's default behaviour as well.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.d("cdstweadas", marker.getTitle());
                marker.showInfoWindow();
                return false;
            }
        });

        presenter.initGaoDeLocation();
    }

    /**
     * 初始化定位设置
     */
    private void initLocation() {
        // Picks the location setup that matches the live map, then starts locating. It runs from
        // requestPermission when the permissions are already held, and from the permission
        // callback.
        if (presenter.getMapType() == 1.0) {
            presenter.initGaoDeLocation();
        } else {
            presenter.initLocation();
        }
        presenter.startLocate();
    }


    /**
     * 回到定位地点
     */
    private void backLocate() {
        // Moves the camera to the presenter's last own position. AMap jumps there without
        // animation at zoom 22. Baidu animates to zoom 23 with overlook 180 and keeps the current
        // rotation, so the compass-driven heading is not reset.
        if (presenter.getMapType() == 1.0) {
            //实现使用经纬度移动
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(presenter.getMyLat(), presenter.getMyLng()), 22.0f));
        } else {
            float rotate = mBaiduMap.getMapStatus().rotate;
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.overlook(180).rotate(rotate).target(new com.baidu.mapapi.model.LatLng(presenter.getMyLat(), presenter.getMyLng())).zoom(23.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * 围栏
     */
    private void setFence() {
        // Removes the previous fence, then rebuilds it from presenter.getFenceList() through
        // MyUtil on the live map only. The other SDK's field stays null.
        if (presenter.getMapType() == 1.0) {
            if (fencePolygon != null) {
                fencePolygon.remove();
                fencePolygon = null;
            }
            fencePolygon = MyUtil.setGaoDeFence(presenter.getFenceList(), aMap);
        } else {
            if (fencePolygon_b != null) {
                fencePolygon_b.remove();
                fencePolygon_b = null;
            }
            fencePolygon_b = MyUtil.setFence(presenter.getFenceList(), mBaiduMap);
        }

    }

    /**
     * 安全圈
     */
    private void setCircle() {
        // Clears the current and next circles of both SDKs, then draws again from the fight bean.
        // The coordinates arrive as strings and are parsed here, and circleR is passed unchanged
        // to both SDKs as the radius.
        if (circle != null) {
            circle.remove();
            circle = null;
        }
        if (circleNext != null) {
            circleNext.remove();
            circleNext = null;
        }
        if (circle_b != null) {
            circle_b.remove();
            circle_b = null;
        }
        if (circleNext_b != null) {
            circleNext_b.remove();
            circleNext_b = null;
        }
        // An empty circleLat or circleLng means no current circle, and the map is left without one
        // after the removals above.
        if (!TextUtils.isEmpty(presenter.getFightBean().circleLat) && !TextUtils.isEmpty(presenter.getFightBean().circleLng)) {
            if (presenter.getMapType() == 1.0) {
                LatLng center1 = new LatLng(Double.parseDouble(presenter.getFightBean().circleLat), Double.parseDouble(presenter.getFightBean().circleLng));
                CircleOptions circleOptions = new CircleOptions().fillColor(resource.getColor(R.color.colorCircleOneHalf)).center(center1)
                        .strokeColor(resource.getColor(R.color.colorCircleOne)).strokeWidth(2).radius(presenter.getFightBean().circleR);
                circle = aMap.addCircle(circleOptions);
            } else {
                com.baidu.mapapi.model.LatLng p1 = new com.baidu.mapapi.model.LatLng(Double.parseDouble(presenter.getFightBean().circleLat), Double.parseDouble(presenter.getFightBean().circleLng));
                com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions().fillColor(resource.getColor(R.color.colorCircleOneHalf)).center(p1)
                        .stroke(new Stroke(2, resource.getColor(R.color.colorCircleOne))).radius(presenter.getFightBean().circleR);
                circle_b = mBaiduMap.addOverlay(circleOptions);
            }

        }
        // The next circle is drawn only when its centre is set and the current radius exceeds 10
        // m. Its radius is circleR - distance, floored at 10. For example, circleR 200 and
        // distance 150 give 50, while distance 195 gives 5, which is drawn as 10.
        if (!TextUtils.isEmpty(presenter.getFightBean().nextLat) && !TextUtils.isEmpty(presenter.getFightBean().nextLng) && presenter.getFightBean().circleR > 10) {
            // Both branches use the same colours and only the radius differs, so a style change
            // has to be made in all four builders.
            if (presenter.getFightBean().circleR - presenter.getFightBean().distance >= 10) {
                if (presenter.getMapType() == 1.0) {
                    LatLng center2 = new LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    CircleOptions circleOptions2 = new CircleOptions().fillColor(resource.getColor(R.color.colorCircleTwoHalf)).center(center2)
                            .strokeColor(resource.getColor(R.color.colorCircleTwo)).strokeWidth(2).radius(presenter.getFightBean().circleR - presenter.getFightBean().distance);
                    circleNext = aMap.addCircle(circleOptions2);
                } else {
                    com.baidu.mapapi.model.LatLng p2 = new com.baidu.mapapi.model.LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    com.baidu.mapapi.map.CircleOptions circleOptions2 = new com.baidu.mapapi.map.CircleOptions().fillColor(resource.getColor(R.color.colorCircleTwoHalf)).center(p2)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo))).radius(presenter.getFightBean().circleR - presenter.getFightBean().distance);
                    circleNext_b = mBaiduMap.addOverlay(circleOptions2);
                }

            } else {
                if (presenter.getMapType() == 1.0) {
                    LatLng center2 = new LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    CircleOptions circleOptions2 = new CircleOptions().fillColor(resource.getColor(R.color.colorCircleTwoHalf)).center(center2)
                            .strokeColor(resource.getColor(R.color.colorCircleTwo)).strokeWidth(2).radius(10);
                    circleNext = aMap.addCircle(circleOptions2);
                } else {
                    com.baidu.mapapi.model.LatLng p2 = new com.baidu.mapapi.model.LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    com.baidu.mapapi.map.CircleOptions circleOptions2 = new com.baidu.mapapi.map.CircleOptions().fillColor(resource.getColor(R.color.colorCircleTwoHalf)).center(p2)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo))).radius(10);
                    circleNext_b = mBaiduMap.addOverlay(circleOptions2);
                }
            }

        }
    }

    /**
     * 空袭
     */
    private void setAirRaid() {
        // Removes every raid circle and marker drawn last time, for both SDKs, before checking
        // whether anything is to be drawn. A null location payload or raid list therefore clears
        // the raids from the map.
        for (int i = 0; i < circleRaidList.size(); i++) {
            circleRaidList.get(i).remove();
        }
        circleRaidList.clear();
        for (int i = 0; i < airRaidMarkerList.size(); i++) {
            airRaidMarkerList.get(i).remove();
        }
        airRaidMarkerList.clear();
        for (int i = 0; i < circleRaidList_b.size(); i++) {
            circleRaidList_b.get(i).remove();
        }
        circleRaidList_b.clear();
        for (int i = 0; i < airRaidMarkerList_b.size(); i++) {
            airRaidMarkerList_b.get(i).remove();
        }
        airRaidMarkerList_b.clear();
        // Each raid that has both coordinates then gets a circle and a marker titled for tap
        // display.
        if (presenter.getLocationAccept() == null || presenter.getLocationAccept().airRaid == null) {
            return;
        }
        for (int i = 0; i < presenter.getLocationAccept().airRaid.size(); i++) {
            LocationAcceptAirRaid locationAcceptAirRaid = presenter.getLocationAccept().airRaid.get(i);
            if (!TextUtils.isEmpty(locationAcceptAirRaid.lat) && !TextUtils.isEmpty(locationAcceptAirRaid.lng)) {
                if (presenter.getMapType() == 1.0) {
                    LatLng airRaidCenter = new LatLng(Double.parseDouble(locationAcceptAirRaid.lat), Double.parseDouble(locationAcceptAirRaid.lng));
                    CircleOptions circleOptions = null;
                    // When MyUtil.getTimeDistance between the payload's now and the raid's
                    // bombTime, both parsed with the same pattern, is at most 30000, the circle
                    // uses the boom fill without an outline. Otherwise it gets the warning fill
                    // with a width-2 outline. The choice is checked again only when refreshMap
                    // runs.
                    if (MyUtil.getTimeDistance(presenter.getLocationAccept().now, "yyyy-MM-dd HH:mm:ss", locationAcceptAirRaid.bombTime, "yyyy-MM-dd HH:mm:ss") <= 30000) {
                        circleOptions = new CircleOptions().fillColor(resource.getColor(R.color.colorAirRaidBoomHalf)).center(airRaidCenter)
                                .radius(locationAcceptAirRaid.radius);
                    } else {
                        circleOptions = new CircleOptions().fillColor(resource.getColor(R.color.colorAirRaidHalf)).center(airRaidCenter)
                                .strokeColor(resource.getColor(R.color.colorAirRaid)).strokeWidth(2).radius(locationAcceptAirRaid.radius);
                    }
                    circleRaidList.add(aMap.addCircle(circleOptions));

                    // Raid markers use descriptor 8 and the raid z-index from ValueBean, which
                    // fixes their layer relative to member and drop markers.
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(airRaidCenter)
                            .icon(presenter.getGaoDeBitmapDescriptor(8))
                            .title("轰炸")
                            .zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                            .draggable(false);
                    airRaidMarkerList.add(aMap.addMarker(markerOptions));
                } else {
                    com.baidu.mapapi.model.LatLng p3 = new com.baidu.mapapi.model.LatLng(Double.parseDouble(locationAcceptAirRaid.lat), Double.parseDouble(locationAcceptAirRaid.lng));
                    com.baidu.mapapi.map.CircleOptions circleOptions = null;
                    if (MyUtil.getTimeDistance(presenter.getLocationAccept().now, "yyyy-MM-dd HH:mm:ss", locationAcceptAirRaid.bombTime, "yyyy-MM-dd HH:mm:ss") <= 30000) {
                        circleOptions = new com.baidu.mapapi.map.CircleOptions().fillColor(resource.getColor(R.color.colorAirRaidBoomHalf)).center(p3)
                                .radius(locationAcceptAirRaid.radius);
                    } else {
                        circleOptions = new com.baidu.mapapi.map.CircleOptions().fillColor(resource.getColor(R.color.colorAirRaidHalf)).center(p3)
                                .stroke(new Stroke(2, resource.getColor(R.color.colorAirRaid))).radius(locationAcceptAirRaid.radius);
                    }
                    circleRaidList_b.add(mBaiduMap.addOverlay(circleOptions));

                    com.baidu.mapapi.map.MarkerOptions markerOptions = new com.baidu.mapapi.map.MarkerOptions()
                            .position(p3)
                            .icon(presenter.getBaiduBitmapDescriptor(8))
                            .title("轰炸")
                            .zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                            .draggable(false);
                    airRaidMarkerList_b.add(mBaiduMap.addOverlay(markerOptions));
                }
            }
        }
    }

    /**
     * 空投
     */
    private void setAirDrop() {
        // Follows the same clear-then-redraw pattern as setAirRaid, but drops get only a marker,
        // with descriptor 7. Entries missing either coordinate are skipped.
        for (int i = 0; i < airDropMarkerList.size(); i++) {
            airDropMarkerList.get(i).remove();
        }
        airDropMarkerList.clear();
        for (int i = 0; i < airDropMarkerList_b.size(); i++) {
            airDropMarkerList_b.get(i).remove();
        }
        airDropMarkerList_b.clear();
        if (presenter.getLocationAccept() == null || presenter.getLocationAccept().airDrop == null) {
            return;
        }
        for (int i = 0; i < presenter.getLocationAccept().airDrop.size(); i++) {
            LocationAcceptAirDrop locationAcceptAirDrop = presenter.getLocationAccept().airDrop.get(i);
            if (TextUtils.isEmpty(locationAcceptAirDrop.lat) || TextUtils.isEmpty(locationAcceptAirDrop.lng)) {
                continue;
            }
            if (presenter.getMapType() == 1.0) {
                LatLng airRaidCenter = new LatLng(Double.parseDouble(locationAcceptAirDrop.lat), Double.parseDouble(locationAcceptAirDrop.lng));
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(airRaidCenter)
                        .icon(presenter.getGaoDeBitmapDescriptor(7))
                        .title("空投")
                        .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                        .draggable(false);
                airDropMarkerList.add(aMap.addMarker(markerOptions));
            } else {
                com.baidu.mapapi.model.LatLng p = new com.baidu.mapapi.model.LatLng(Double.parseDouble(locationAcceptAirDrop.lat), Double.parseDouble(locationAcceptAirDrop.lng));
                com.baidu.mapapi.map.MarkerOptions markerOptions = new com.baidu.mapapi.map.MarkerOptions()
                        .position(p)
                        .icon(presenter.getBaiduBitmapDescriptor(7))
                        .title("空投")
                        .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                        .draggable(false);
                airDropMarkerList_b.add(mBaiduMap.addOverlay(markerOptions));
            }
        }
    }

    /**
     * 用户Marker
     */
    private void setMarker(List<FightMemberBean> markerList) {
        // Rebuilds the Baidu member markers in one addOverlays batch. Old overlays are always
        // removed, but nothing is drawn until the fight bean exists.
        for (int i = 0; i < markersList_b.size(); i++) {
            markersList_b.get(i).remove();
        }
        markersList_b.clear();
        if (presenter.getFightBean() == null) {
            return;
        }

        List<OverlayOptions> markerOptionList = new ArrayList<>();

        for (int i = 0; i < markerList.size(); i++) {
            FightMemberBean fm = markerList.get(i);
            if (fm == null) {
                continue;
            }
            BitmapDescriptor bdA = null;
            // A member with hp 0 or out 1 gets descriptor 3 whatever photo is stored, and that
            // descriptor is also written into photoBitmap. Otherwise the stored photoBitmap is
            // used, and failing that descriptor 1.
            if (fm.hp == 0 || fm.out == 1) {
                bdA = presenter.getBaiduBitmapDescriptor(3);
                if (bdA != null) {
                    fm.photoBitmap = bdA;
                }
            } else if (fm.photoBitmap != null) {
                bdA = fm.photoBitmap;
            } else {
                bdA = presenter.getBaiduBitmapDescriptor(1);
            }
            // Members without a usable icon or without both coordinate strings are skipped rather
            // than drawn at a default spot.
            if (bdA == null || TextUtils.isEmpty(fm.lat) || TextUtils.isEmpty(fm.lng)) {
                continue;
            }
            double Lat;
            double Lng;
            // A malformed coordinate string makes parseDouble throw. The exception is caught, so
            // one bad member does not stop the rest from being drawn.
            try {
                Lat = Double.parseDouble(fm.lat);
                Lng = Double.parseDouble(fm.lng);
            } catch (Exception e) {
                continue;
            }
            //构建Marker图标
            com.baidu.mapapi.model.LatLng p = new com.baidu.mapapi.model.LatLng(Lat, Lng);
            // The y offset is half the bitmap height, so a 64-pixel-high icon is shifted by 32.
            // The title is the device name, which the marker click bubble shows.
            OverlayOptions overlayOptions = new com.baidu.mapapi.map.MarkerOptions().position(p).icon(bdA).yOffset(bdA.getBitmap().getHeight() / 2).title(fm.bleName)
                    .zIndex(ValueBean.MAP_MARKER_USER_ZINDEX).draggable(true);
            markerOptionList.add(overlayOptions);
        }
        //在地图上添加Marker，并显示
        List<Overlay> markList = mBaiduMap.addOverlays(markerOptionList);
        // The returned overlays are kept so that the next call can remove them.
        markersList_b.addAll(markList);
    }

    /**
     * AMap twin of setMarker with the same icon rules, except that the dead icon is cached in
     * gaoDePhotoBitmap.
     */
    private void setGaoDeMarker(List<FightMemberBean> markerList) {
        for (int i = 0; i < markersList.size(); i++) {
            markersList.get(i).remove();
        }
        markersList.clear();
        if (presenter.getFightBean() == null) {
            return;
        }
        ArrayList<MarkerOptions> markerOptionList = new ArrayList<>();

        for (int i = 0; i < markerList.size(); i++) {
            FightMemberBean fm = markerList.get(i);
            if (fm == null) {
                continue;
            }
            com.amap.api.maps.model.BitmapDescriptor bdA = null;
            if (fm.hp == 0 || fm.out == 1) {
                bdA = presenter.getGaoDeBitmapDescriptor(3);
                if (bdA != null) {
                    fm.gaoDePhotoBitmap = bdA;
                }
            } else if (fm.gaoDePhotoBitmap != null) {
                bdA = fm.gaoDePhotoBitmap;
            } else {
                bdA = presenter.getGaoDeBitmapDescriptor(1);
            }
            if (bdA == null || TextUtils.isEmpty(fm.lat) || TextUtils.isEmpty(fm.lng)) {
                continue;
            }
            double Lat;
            double Lng;
            try {
                Lat = Double.parseDouble(fm.lat);
                Lng = Double.parseDouble(fm.lng);
            } catch (Exception e) {
                continue;
            }
            //构建Marker图标
            LatLng p = new LatLng(Lat, Lng);
            // anchor(0.5, 0.5) centres the icon on the position; the Baidu version shifts it with
            // yOffset instead.
            MarkerOptions overlayOptions = new MarkerOptions().position(p).icon(bdA).title(fm.bleName).zIndex(ValueBean.MAP_MARKER_USER_ZINDEX).anchor(0.5f, 0.5f).draggable(false);

            markerOptionList.add(overlayOptions);
        }
        // The false argument keeps the camera where it is instead of moving it to fit the new
        // markers.
        List<Marker> markList = aMap.addMarkers(markerOptionList, false);
        markersList.addAll(markList);

    }

    /**
     * Handles only TYPE_ORIENTATION. values[0] is the azimuth in degrees, and 270 is subtracted.
     * With an azimuth of 300 the offset heading is 30, the compass layer rotates to -30 and
     * currentDegree stores -30. On Baidu, the location arrow direction and the map rotation both
     * use -currentDegree, which is 30 here.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:
                float degree = event.values[0] - 270f;
                compassLayout.setRotation(-degree);
                currentDegree = -degree;

                if (presenter.getMapType() == 2.0) {
                    // Until a fix exists (both coordinates exactly 0), the map is left alone, so
                    // the first-fix zoom applies to a real position.
                    if (presenter.getMyLat() == 0 && presenter.getMyLng() == 0) {
                        return;
                    }
                    MyLocationData locData = new MyLocationData.Builder()
                            .direction(-currentDegree)
                            .accuracy(0)
                            .latitude(presenter.getMyLat())
                            .longitude(presenter.getMyLng())
                            .build();
                    mBaiduMap.setMyLocationData(locData);
                    // Normally the current zoom and target are kept, so only the rotation changes.
                    // The first fix forces zoom 23 centred on the referee, and follow mode
                    // re-centres on every event.
                    float zoom = mBaiduMap.getMapStatus().zoom;
                    com.baidu.mapapi.model.LatLng center = mBaiduMap.getMapStatus().target;
                    if (isFirstLoc) {
                        isFirstLoc = false;
                        zoom = 23.0f;
                        center = new com.baidu.mapapi.model.LatLng(presenter.getMyLat(), presenter.getMyLng());
                    }
                    if (isFollow) {
                        center = new com.baidu.mapapi.model.LatLng(presenter.getMyLat(), presenter.getMyLng());
                    }
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.overlook(180).rotate(-currentDegree).target(center).zoom(zoom);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Dispatches every registered button by view id. Several actions need the match data first and
     * do nothing while the fight bean is null. The buttons that change the match check the
     * presenter's state value before sending anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fight_back:

                finish();
                break;
            case R.id.close_team_list:
                // Opening and closing the team panel call the same slide helper with the panel's
                // width and 500. The two cases differ only in the visibility of the dim
                // background.
                MyUtil.getViewLeftAppearAnim(teamListLayout, teamListLayout.getWidth(), 500).start();
                teamListLayoutBg.setVisibility(View.GONE);
                break;
            case R.id.team_msg_btn:
                MyUtil.getViewLeftAppearAnim(teamListLayout, teamListLayout.getWidth(), 500).start();
                teamListLayoutBg.setVisibility(View.VISIBLE);
                break;
            case R.id.close_club:
                // The club panel works the same way with 400 in place of 500 and has no background
                // overlay.
                MyUtil.getViewLeftAppearAnim(clubMsgLayout, clubMsgLayout.getWidth(), 400).start();
                break;
            case R.id.club_msg_btn:
                MyUtil.getViewLeftAppearAnim(clubMsgLayout, clubMsgLayout.getWidth(), 400).start();
                break;
            case R.id.set_fight_chat_layout:
                // Toggles between the collapsed (237) and expanded (330) design heights of the
                // chat panel, updating the arrow image, the background and the stored tag
                // together.
                if ((Boolean) setFightChatImg.getTag()) {
                    setFightChatImg.setTag(new Boolean(false));
                    setFightChatImg.setImageResource(R.mipmap.horizontal_r_fight_chat_up);
                    fightChatLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_chat_bg);
                    MyUtil.setMarginLayoutParams(fightChatLayout, screenHeight, 513, 237, 0, 37, 24, 0);
                } else {
                    setFightChatImg.setTag(new Boolean(true));
                    setFightChatImg.setImageResource(R.mipmap.horizontal_r_fight_chat_down);
                    fightChatLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_chat_bg_more);
                    MyUtil.setMarginLayoutParams(fightChatLayout, screenHeight, 513, 330, 0, 37, 24, 0);
                }
                break;
            case R.id.refresh_btn:
                // Refresh re-sends the location request if the socket is connected and pings or
                // reconnects the web socket. It then reloads the match data under a four-second
                // wait dialog that onRefreshData closes.
                if (presenter.isSocketConnect()) {
                    presenter.sendLocate();
                }
                if (presenter.isWebSocketConnect()) {
                    presenter.sendWebHeart();
                } else {
                    presenter.reConnectWebSocket();
                }
                waitDialogUtil.showDialogWithTime("刷新中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                    @Override
                    public void onFinish() {
                        MyToast.showText(RFightingV2Type4HActivity.this, "超时，请重试");
                        presenter.initSocketEnforce(true);
                    }
                });
                presenter.refreshData();
                break;
            case R.id.fight_map_type_1:
                if (presenter.getMapType() == 1.0) {
                    setGaoDeMapType(1);
                } else {
                    setMapType(1);
                }
                break;
            case R.id.fight_map_type_2:
                if (presenter.getMapType() == 1.0) {
                    setGaoDeMapType(2);
                } else {
                    setMapType(2);
                }
                break;
            case R.id.compass_direction:
                // Opens the match's map image only when the fight bean has a mapPhoto.
                if (presenter.getFightBean() == null || TextUtils.isEmpty(presenter.getFightBean().mapPhoto)) {
                    MyToast.showText(this, "本局没有设置地图");
                } else {
                    ActivityStartUtil.startFightingMapActivity(this, presenter.getFightBean().mapPhoto, true);
                }
                break;
            case R.id.end_fight_btn:
                final CustomDialog customDialog = new CustomDialog(this, R.style.dialog);
                // Asks for confirmation first. Only the positive button asks the presenter to end
                // the match with type 3.
                customDialog.setTitle("提示").setContent("是否结束战事？").setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        presenter.endFight(3);//裁判点击结束对局
                        dialog.cancel();
                    }
                }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {
                    }
                }).show();
                customDialog.setCancelOutside(true);
                break;
            case R.id.share_fight_btn:
                showShareDialog();
                break;
            case R.id.try_fight_btn:
                tryMode();
                break;
            case R.id.locate_btn:
                backLocate();
                break;
            case R.id.start_fight_btn:
                startFight();
                break;
            case R.id.device_setting:
                if (presenter.getFightBean() != null) {
                    fightRDeviceSettingDialog.show(presenter.getFightBean().voltage);
                }
                break;
            case R.id.upload_video:
                showVideoDialog();
                break;
            case R.id.set_poison:
                if (presenter.getFightBean() != null) {
                    // The shrinking circle can be set only while no fence exists and the state is
                    // 0 or 1, which is before the fight starts. A fence and a circle are mutually
                    // exclusive.
                    if (presenter.getFenceList().size() > 0) {
                        MyToast.showText(this, "已设置电子围栏，不可设置毒圈");
                        break;
                    }
                    if (presenter.getFightStateValue() != 0 && presenter.getFightStateValue() != 1) {
                        MyToast.showText(this, "开战中不可设置缩圈");
                        break;
                    }
                    ActivityStartUtil.startActivity(this, SetPoisonHActivity.class);
                }
                break;
            case R.id.set_mission:
                if (presenter.getFightBean() != null) {
                    // The mission dialog receives the match id, the rule text resolved from the
                    // fight type, and the mission file type used for uploads.
                    fightMissionDialog.show(presenter.getFight(), resource.getString(MyUtil.getFightRule(presenter.getFightBean().fightTypeId)), WebSocketFileAccept.FILE_TYPE_MISSION, "");
                }
                break;
            case R.id.set_mission_2:
                fightMissionDialog.show(presenter.getFight(), resource.getString(MyUtil.getFightRule(presenter.getFightBean().fightTypeId)), WebSocketFileAccept.FILE_TYPE_MISSION, "");
                break;
            case R.id.set_air_raid:
                if (presenter.getFightBean() != null) {
                    // Air raids and air drops can be placed only in state 2, while fighting.
                    if (presenter.getFightStateValue() == 2) {
                        ActivityStartUtil.startActivity(this, SetAirRaidHActivity.class);
                    } else {
                        MyToast.showText(this, "未开战，不可设置");
                    }
                }
                break;
            case R.id.set_air_drop:
                if (presenter.getFightBean() != null) {
                    if (presenter.getFightStateValue() == 2) {
                        ActivityStartUtil.startActivity(this, SetAirDropHActivity.class);
                    } else {
                        MyToast.showText(this, "未开战，不可设置");
                    }
                }
                break;
            case R.id.upload_video_2:
                showVideoDialog();
                break;
        }
    }

    /**
     * 切换地图类型
     *
     * @param type 1 地图 2 卫星
     */
    private void setMapType(int type) {
        // Switches the Baidu base layer and swaps the two toggle images, so the active choice
        // shows its _d variant.
        if (type == 1) {
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            fightMapType1.setImageResource(R.mipmap.horizontal_r_fight_map_type1_d);
            fightMapType2.setImageResource(R.mipmap.horizontal_r_fight_map_type2_u);
        } else {
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            fightMapType1.setImageResource(R.mipmap.horizontal_r_fight_map_type1_u);
            fightMapType2.setImageResource(R.mipmap.horizontal_r_fight_map_type2_d);
        }
    }

    /**
     * 切换地图类型
     *
     * @param type 1 地图 2 卫星
     */
    private void setGaoDeMapType(int type) {
        // AMap counterpart of setMapType, with the same image swap.
        if (type == 1) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            fightMapType1.setImageResource(R.mipmap.horizontal_r_fight_map_type1_d);
            fightMapType2.setImageResource(R.mipmap.horizontal_r_fight_map_type2_u);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            fightMapType1.setImageResource(R.mipmap.horizontal_r_fight_map_type1_u);
            fightMapType2.setImageResource(R.mipmap.horizontal_r_fight_map_type2_d);
        }
    }

    /**
     * 测试
     */
    public void tryMode() {
        // Toggles test mode based on the state. From 1 it sends TryMode with mode 1; on
        // confirmation it marks the bean tryMode 1 and sets state 0. From 0 it sends mode 0 and
        // restores state 1. State 2 only shows a toast, and other states do nothing.
        if (presenter.getFightStateValue() == 1) {
            //开始测试
            waitDialogUtil.showDialogWithTime("设置测试模式中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    MyToast.showText(RFightingV2Type4HActivity.this, "超时，请重试");
                    presenter.initSocketEnforce(true);
                }
            });
            TryFightData socketBean = new TryFightData();
            socketBean.cmd = "TryMode";
            socketBean.fight = presenter.getFight();
            socketBean.user = presenter.getUserId();
            socketBean.mode = 1;//0正常模式  1测试模式
            presenter.sendSocketMsg(socketBean, new MessageQueen.OnSendMsgCallback() {
                @Override
                public void sendMsgSuccess(String msg) {
                    // Local state changes only after the socket confirms. The list is redrawn
                    // because the gun icons depend on the state, and the wait timer is cancelled
                    // once the UI shows the new mode.
                    presenter.getFightBean().tryMode = 1;
                    presenter.setFightStateValue(0);
                    presenter.setFightChatList(1, "测试开始");
                    fightState.setText(resource.getString(R.string.try_fight));
                    tryFightBtn.setImageResource(R.mipmap.horizontal_r_fight_end_try_fight);
                    refreshList();
                    MyToast.showText(RFightingV2Type4HActivity.this, "开始测试");
                    waitDialogUtil.cancelTimer();
                }

                @Override
                public void sendMsgFailure(String msg) {
                    MyToast.showText(RFightingV2Type4HActivity.this, msg);
                    waitDialogUtil.cancelTimer();
                }

                @Override
                public void sendMsgInvalid(String msg) {
                    MyToast.showText(RFightingV2Type4HActivity.this, "对局已结束");
                    waitDialogUtil.cancelTimer();
                }
            });
        } else if (presenter.getFightStateValue() == 0) {
            //结束测试
            waitDialogUtil.showDialogWithTime("结束测试中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    MyToast.showText(RFightingV2Type4HActivity.this, "超时，请重试");
                    presenter.initSocketEnforce(true);
                }
            });
            TryFightData socketBean = new TryFightData();
            socketBean.cmd = "TryMode";
            socketBean.fight = presenter.getFight();
            socketBean.user = presenter.getUserId();
            socketBean.mode = 0;//0正常模式  1测试模式
            presenter.sendSocketMsg(socketBean, new MessageQueen.OnSendMsgCallback() {
                @Override
                public void sendMsgSuccess(String msg) {
                    presenter.getFightBean().tryMode = 0;
                    presenter.setFightStateValue(1);
                    presenter.setFightChatList(1, "测试结束");
                    fightState.setText(resource.getString(R.string.end_try_fight));
                    tryFightBtn.setImageResource(R.mipmap.horizontal_r_fight_try_fight);
                    refreshList();
                    MyToast.showText(RFightingV2Type4HActivity.this, "测试结束");
                    waitDialogUtil.cancelTimer();
                }

                @Override
                public void sendMsgFailure(String msg) {
                    MyToast.showText(RFightingV2Type4HActivity.this, msg);
                    waitDialogUtil.cancelTimer();
                }

                @Override
                public void sendMsgInvalid(String msg) {
                    MyToast.showText(RFightingV2Type4HActivity.this, "对局已结束");
                    waitDialogUtil.cancelTimer();
                }
            });
        } else if (presenter.getFightStateValue() == 2) {
            MyToast.showLongText(this, "开战中，不可测试");
        } else {
            presenter.getFightStateValue();
        }
    }

    /**
     * 开战
     */
    private void startFight() {
        // From state 0 or 1 it sends Start. On confirmation it logs the start and reloads the
        // data; onRefreshData then switches to the fighting layout and closes the wait dialog,
        // which this success branch leaves open. In state 2 the same button offers to end the
        // match instead.
        if (presenter.getFightStateValue() == 0 || presenter.getFightStateValue() == 1) {
            //开始对局
            waitDialogUtil.showDialogWithTime("进入开战中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    MyToast.showText(RFightingV2Type4HActivity.this, "超时，请重试");
                    presenter.initSocketEnforce(true);
                }
            });
            StartFightData socketBean = new StartFightData();
            socketBean.cmd = "Start";
            socketBean.fight = presenter.getFight();
            socketBean.user = presenter.getUserId();
            presenter.sendSocketMsg(socketBean, new MessageQueen.OnSendMsgCallback() {
                @Override
                public void sendMsgSuccess(String msg) {
                    MyToast.showText(RFightingV2Type4HActivity.this, "战斗开始");
                    presenter.setFightChatList(1, "战斗开始");
                    presenter.refreshData();
                }

                @Override
                public void sendMsgFailure(String msg) {
                    MyToast.showText(RFightingV2Type4HActivity.this, msg);
                    waitDialogUtil.cancelTimer();
                }

                @Override
                public void sendMsgInvalid(String msg) {
                    MyToast.showText(RFightingV2Type4HActivity.this, "对局已结束");
                    waitDialogUtil.cancelTimer();
                }
            });
        } else if (presenter.getFightStateValue() == 2) {
            final CustomDialog customDialog1 = new CustomDialog(this, R.style.dialog);
            customDialog1.setTitle("提示").setContent("是否结束战事？").setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    presenter.endFight(3);//裁判点击结束对局
                    dialog.cancel();
                }
            }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
                @Override
                public void onNegativeClick(Dialog dialog) {
                }
            }).show();
            customDialog1.setCancelOutside(true);
        } else {
            presenter.getFightStateValue();
        }
    }

    /**
     * 结束战事
     */
    @Override
    public void endFight(int type) {
        // Unless the state is already 3, it sends Stop with the given end type under a wait
        // dialog. On confirmation, presenter.handleStopFight runs before the ended label is shown.
        // In state 3 it opens the result screen directly and closes this one.
        if (presenter.getFightStateValue() != 3) {
            waitDialogUtil.showDialogWithTime("结束对局中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    MyToast.showText(RFightingV2Type4HActivity.this, "超时，请重试");
                    presenter.initSocketEnforce(true);
                }
            });
            EndFightData socketBean = new EndFightData();
            socketBean.cmd = "Stop";
            socketBean.fight = presenter.getFight();
            socketBean.user = presenter.getUserId();
            socketBean.type = type;
            presenter.sendSocketMsg(socketBean, new MessageQueen.OnSendMsgCallback() {
                @Override
                public void sendMsgSuccess(String msg) {
                    presenter.handleStopFight();
                    fightState.setText(resource.getString(R.string.end_fight));
                    waitDialogUtil.cancelTimer();
                }

                @Override
                public void sendMsgFailure(String msg) {
                    MyToast.showText(RFightingV2Type4HActivity.this, msg);
                    waitDialogUtil.cancelTimer();
                }

                @Override
                public void sendMsgInvalid(String msg) {
                    MyToast.showText(RFightingV2Type4HActivity.this, "对局已结束");
                    waitDialogUtil.cancelTimer();
                }
            });
        } else {//对局结束
            ActivityStartUtil.startActivity(this, RFightResultType4HActivity.class);
            finish();
        }

    }

    /**
     * An end notice needs no confirmation: the result screen opens and this activity finishes.
     */
    @Override
    public void receiveEnd() {
        ActivityStartUtil.startActivity(this, RFightResultType4HActivity.class);
        finish();
    }

    /**
     * The builder is created once and reused. The chosen label selects which link builder runs;
     * the link is copied to the clipboard and then shown in a dialog.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new AlertDialog.Builder(this);
            shareDialog.setTitle("选择链接形式");
            shareDialog.setItems(shareDialogItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (shareDialogItems[which]) {//判断选择
                        case "提取观战链接（可直接打开）":
                            String url = RetrofitHttpTask.getWatchFightUrl(presenter.getFight());
                            MyUtil.copyContentToClipboard(RFightingV2Type4HActivity.this, url);
                            showShareDetailDialog(url);
                            break;
                        case "提取观战链接（需二次验证）":
                            String encryptUrl = RetrofitHttpTask.getWatchFightEncryptUrl(presenter.getFight());
                            MyUtil.copyContentToClipboard(RFightingV2Type4HActivity.this, encryptUrl);
                            showShareDetailDialog(encryptUrl);
                            break;
                    }

                }
            });
        }
        shareDialog.show();
    }

    /**
     * Shows the copied link so it can also be read from the screen; OK only closes the dialog.
     */
    private void showShareDetailDialog(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("观战网址已复制");
        builder.setMessage(url);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Lets the referee record with the landscape camera screen or pick a file through the picture
     * selector. Picked files come back through pictureSelectCallBack, and onActivityResult handles
     * request code 3002 with a video_path extra.
     */
    private void showVideoDialog() {
        if (takeVideoDialog == null) {
            takeVideoDialog = new AlertDialog.Builder(this);
            takeVideoDialog.setTitle("选择上传方式");
            takeVideoDialog.setItems(takeVideoDialogItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (takeVideoDialogItems[which]) {//判断选择
                        case "拍摄":
                            ShotPresenter.getInstance().startShotVideoHorizontalActivity(RFightingV2Type4HActivity.this);
                            break;
                        case "选择视频":
                            MyUtil.getRefereeVideoConfig(RFightingV2Type4HActivity.this, 45, 0, new ArrayList<LocalMedia>(), pictureSelectCallBack);
                            break;
                    }

                }
            });
        }
        takeVideoDialog.show();
    }

    /**
     * Request code 2003 with RESULT_OK reloads the match data. Request code 3002 with RESULT_OK
     * uploads the file named by the video_path extra for the current match. Other codes and
     * results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2003 && resultCode == RESULT_OK) {
            presenter.refreshData();
        } else if (requestCode == 3002 && resultCode == RESULT_OK) {
            String videoFilePath = data.getStringExtra("video_path");
            UpLoadImpl.getInstance(getApplicationContext()).upLoad(presenter.getToken(), presenter.getUserId(), presenter.getFightBean().fight, videoFilePath);
        }
    }

    /**
     * Only the first selected item is uploaded, after conversion to the app's media type. An empty
     * result or a cancel does nothing.
     */
    private OnResultCallbackListener<LocalMedia> pictureSelectCallBack = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(List<LocalMedia> result) {
            if (result.size() > 0) {
                List<Media> mediaList = MyUtil.localMediaToMedia(result);
                UpLoadImpl.getInstance(getApplicationContext()).upLoad(presenter.getToken(), presenter.getUserId(), presenter.getFightBean().fight, mediaList.get(0).path);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * The back key is consumed. The screen is left through fight_back, the network dialog's close
     * action or the end-of-match flow.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * The same builder is reused, with its title and items reset on each tap, so it reflects the
     * current listDialogItems that onRefreshData swaps by phase. The tapped position is captured
     * for dialogItemClick.
     */
    @Override
    public void onItemClick(final BaseQuickAdapter adapter, View view, final int position) {
        if (listDialogItems == null) {
            return;
        }
        if (listDialog == null) {
            listDialog = new AlertDialog.Builder(this);
        }
        listDialog.setTitle("用户：" + presenter.getDataList().get(position).userName);
        listDialog.setItems(listDialogItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogItemClick(listDialogItems[which], adapter, position);
            }
        });
        listDialog.show();
    }

    /**
     * Routes by the chosen label. Kicking needs state 2 and a member whose out is 0, while out 1
     * only shows a toast. Removal is refused only while fighting.
     */
    private void dialogItemClick(String item, BaseQuickAdapter adapter, int position) {
        switch (item) {//判断选择
            case "枪支上锁":
                setGunLock(presenter.getDataList().get(position), 1);
                break;
            case "枪支解锁":
                setGunLock(presenter.getDataList().get(position), 0);
                break;
            case "踢出对局":
                if (presenter.getFightStateValue() == 2) {
                    if (presenter.getDataList().get(position).out == 1) {
                        MyToast.showText(this, "已出局");
                    } else if (presenter.getDataList().get(position).out == 0) {
                        forceOut(presenter.getDataList(), adapter, position);
                    }
                } else {
                    MyToast.showText(this, "未开战");
                }
                break;
            case "移除用户":
                if (presenter.getFightStateValue() != 2) {
                    //移除用户
                    deleteMember(presenter.getDataList(), adapter, position);
                } else {
                    MyToast.showText(this, "已开战，不可移除");
                }
                break;
        }
    }

    /**
     * 枪支锁定请求(需确认收到)
     *
     * @param lock 1锁定 0解锁
     */
    private void setGunLock(final FightMemberBean fm, final int lock) {
        // Requires state 2 and a member who is neither out nor at hp 0, then sends GunLock aimed
        // at that member's user and team. On confirmation, the presenter's refreshLock records the
        // new lock value.
        if (presenter.getFightStateValue() != 2) {
            MyToast.showText(this, "未开战");
            return;
        }
        if (fm.out == 1) {
            MyToast.showText(this, "用户已出局");
            return;
        }
        if (fm.hp == 0) {
            MyToast.showText(this, "用户已阵亡");
            return;
        }
        SocketBean<GunLockData> socketBean = new SocketBean<>("GunLock", System.currentTimeMillis());
        GunLockData data = new GunLockData();
        data.cmd = "GunLock";
        data.fight = presenter.getFight();
        data.user = presenter.getUserId();
        data.targetUser = fm.user;
        data.team = fm.team;
        data.lock = lock;
        presenter.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String socketMessageSend) {
                presenter.refreshLock(fm.user, lock);
                if (lock == 1) {
                    MyToast.showText(RFightingV2Type4HActivity.this, "锁枪成功");
                } else {
                    MyToast.showText(RFightingV2Type4HActivity.this, "解锁成功");
                }
            }

            @Override
            public void sendMsgFailure(String error) {
                MyToast.showText(RFightingV2Type4HActivity.this, error);
                waitDialogUtil.cancelDialog();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(RFightingV2Type4HActivity.this, "对局已结束");
                waitDialogUtil.cancelDialog();
            }
        });
    }

    /**
     * 裁判踢出
     */
    private void forceOut(final List<FightMemberBean> memberList, final BaseQuickAdapter adapter, final int position) {
        // Sends Out for the member at the given position. On confirmation the row is marked out
        // and redrawn, and the alive and total counts in the bottom bar and the team panel are
        // recomputed with MyUtil.getExistNum.
        waitDialogUtil.showDialogWithTime("正在踢出对局...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(RFightingV2Type4HActivity.this, "超时，请重试");
                presenter.initSocketEnforce(true);
            }
        });
        OutData socketBean = new OutData();
        socketBean.cmd = "Out";
        socketBean.fight = presenter.getFight();
        socketBean.user = presenter.getUserId();
        socketBean.targetUser = memberList.get(position).user;
        socketBean.team = memberList.get(position).team;
        presenter.sendSocketMsg(socketBean, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String message) {
                FightMemberBean bean = memberList.get(position);
                // The out flag is set only after the server confirms, so a failed or invalid reply
                // leaves the row unchanged.
                bean.out = 1;
                memberList.set(position, bean);
                adapter.notifyDataSetChanged();
                waitDialogUtil.cancelTimer();
                existNum.setText(MyUtil.getExistNum(memberList) + "");
                allNum.setText("" + memberList.size());
                listExistNum.setText("" + MyUtil.getExistNum(memberList));
                listAllNum.setText("/" + memberList.size());
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(RFightingV2Type4HActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(RFightingV2Type4HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * 移除用户
     */
    public void deleteMember(final List<FightMemberBean> memberList, final BaseQuickAdapter adapter, final int position) {
        // Sends Delete for the member. On confirmation the row is removed through the adapter and
        // both count displays are recomputed from memberList. The position has to point at the
        // same member when the reply arrives.
        waitDialogUtil.showDialogWithTime("移除中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(RFightingV2Type4HActivity.this, "超时，请重试");
                presenter.initSocketEnforce(true);
            }
        });
        DeleteData socketBean = new DeleteData();
        socketBean.cmd = "Delete";
        socketBean.fight = presenter.getFight();
        socketBean.user = presenter.getUserId();
        socketBean.targetUser = memberList.get(position).user;
        socketBean.team = memberList.get(position).team;
        presenter.sendSocketMsg(socketBean, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String message) {
                adapter.remove(position);
                MyToast.showText(RFightingV2Type4HActivity.this, "移除成功");
                waitDialogUtil.cancelTimer();
                existNum.setText(MyUtil.getExistNum(memberList) + "");
                allNum.setText("" + memberList.size());
                listExistNum.setText("" + MyUtil.getExistNum(memberList));
                listAllNum.setText("/" + memberList.size());
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(RFightingV2Type4HActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(RFightingV2Type4HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Posts the clock text through the handler, so it is set on the UI thread.
     */
    @Override
    public void refreshFightTime(String time) {
        Message message = Message.obtain();
        message.what = TIME_REFRESH;
        message.obj = time;
        handler.sendMessage(message);
    }

    /**
     * Applies a fresh FightBean. Empty startTime and stopTime mean not started: only removal is
     * offered and the pre-start tools show. startTime alone means fighting: the end and test
     * buttons hide, and lock, unlock and kick are offered. Any stopTime opens the result screen.
     * Finally the referee is shown and the wait dialog closed.
     */
    @Override
    public void onRefreshData(FightBean fight) {
        // mMapView is null on the AMap path, so custom styles apply only to Baidu, and only when
        // the style id changes.
        if (!TextUtils.isEmpty(fight.mapStyle) && !TextUtils.equals(mapStyleId, fight.mapStyle) && mMapView != null) {
            mapStyleId = fight.mapStyle;
            mMapView.setMapCustomStyleEnable(true);
            MapCustomStyleOptions customStyleOptions = new MapCustomStyleOptions();
            customStyleOptions.customStyleId(mapStyleId);
            mMapView.setMapCustomStyle(customStyleOptions, new com.baidu.mapapi.map.MapView.CustomMapStyleCallBack() {
                @Override
                public boolean onPreLoadLastCustomMapStyle(String s) {
                    return false;
                }

                @Override
                public boolean onCustomMapStyleLoadSuccess(boolean b, String s) {
                    return false;
                }

                @Override
                public boolean onCustomMapStyleLoadFailed(int i, String s, String s1) {
                    return false;
                }
            });
        }
        if (TextUtils.isEmpty(fight.startTime) && TextUtils.isEmpty(fight.stopTime)) {
            //未开始对局
            if (fight.tryMode == 1) {
                fightState.setText(R.string.try_fight);
            } else {
                fightState.setText(R.string.end_try_fight);
            }
            listDialogItems = new String[]{"移除用户"};
            functionLayout1.setVisibility(View.VISIBLE);
            functionLayout2.setVisibility(View.GONE);
            startFightBtn.setImageResource(R.mipmap.horizontal_r_fight_start_fight);
            if (fight.fightTypeId == 11 || presenter.getFenceList().size() > 0) {//该玩法或已设置电子围栏时，毒圈按钮置灰
                setPoison.setImageResource(R.mipmap.horizontal_r_fight_set_poison_d);
            }
        } else if (!TextUtils.isEmpty(fight.startTime) && TextUtils.isEmpty(fight.stopTime)) {
            //开始对局
            fightState.setText(R.string.fighting);
            startFightBtn.setImageResource(R.mipmap.horizontal_r_fight_end_fight);
            endFightBtn.setVisibility(View.GONE);
            tryFightBtn.setVisibility(View.GONE);
            // A left margin of 141 is what endFightBtn uses in initView, so the share button moves
            // into the freed slot.
            MyUtil.setMarginLayoutParams(shareFightBtn, screenHeight, 195, 90, 153, 0, 141, 0);
            functionLayout1.setVisibility(View.GONE);
            functionLayout2.setVisibility(View.VISIBLE);
            listDialogItems = new String[]{"枪支上锁", "枪支解锁", "踢出对局"};
        } else if (!TextUtils.isEmpty(fight.stopTime)) {
            //结束对局
            fightState.setText(R.string.end_fight);
            ActivityStartUtil.startActivity(this, RFightResultType4HActivity.class);
            finish();
        }
        // The referee's name and avatar come from the presenter's fight bean rather than from the
        // argument.
        refereeName.setText(presenter.getFightBean().userName);
        MyUtil.setAvatar(getApplicationContext(), presenter.getFightBean().userPhoto, refereeImg);

        waitDialogUtil.cancelTimer();
    }

    /**
     * Either failure callback still closes the wait dialog, so a failed load does not leave the
     * screen blocked.
     */
    @Override
    public void onRefreshDataError(Throwable throwable, String errorMessage) {
        MyToast.showText(RFightingV2Type4HActivity.this, errorMessage);
        waitDialogUtil.cancelTimer();
    }

    @Override
    public void onRefreshDataFailure(int errorCode, String errorMessage) {
        MyToast.showText(RFightingV2Type4HActivity.this, errorMessage);
        waitDialogUtil.cancelTimer();
    }

    /**
     * The index travels in arg1, and the handler redraws only that row.
     */
    @Override
    public void refreshOne(int index) {
        Message message = Message.obtain();
        message.what = REFRESH_ONE;
        message.arg1 = index;
        handler.sendMessage(message);
    }

    @Override
    public void refreshList() {
        Message message = Message.obtain();
        message.what = REFRESH_LIST;
        handler.sendMessage(message);
    }

    /**
     * Writes the alive and total counts to the bottom bar and the team panel. Unlike the
     * handler-based refreshes, it touches views directly, so it has to be called on the UI thread.
     */
    @Override
    public void refreshListCalculate() {
        existNum.setText(MyUtil.getExistNum(presenter.getDataList()) + "");
        allNum.setText("" + presenter.getDataList().size());
        listExistNum.setText("" + MyUtil.getExistNum(presenter.getDataList()));
        listAllNum.setText("/" + presenter.getDataList().size());
    }

    /**
     * Only the AMap path centres here, at zoom 22 on the first fix; the Baidu path does the same
     * in onSensorChanged.
     */
    @Override
    public void refreshMeLocate(double lat, double lng) {
        if (presenter.getMapType() == 1.0) {
            if (isFirstLoc) {
                isFirstLoc = false;
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(presenter.getMyLat(), presenter.getMyLng()), 22.0f));
            }
        }
    }

    /**
     * Redraws every map layer from presenter data in a fixed order: circles, fence, member markers
     * for the live SDK, raids and drops. Each step removes its own previous shapes, so repeated
     * calls do not stack them.
     */
    @Override
    public void refreshMap() {
        setCircle();
        setFence();
        if (presenter.getMapType() == 1.0) {
            setGaoDeMarker(presenter.getDataList());
        } else {
            setMarker(presenter.getDataList());
        }

        setAirRaid();
        setAirDrop();
    }

    /**
     * Assumes the presenter has just appended one message: the last index is reported as inserted
     * and scrolled into view. An empty list does nothing.
     */
    @Override
    public void refreshFightChat(List<FightChatBean> chatList) {
        if (chatList.size() > 0 && fightChatAdapter != null && chatRecyclerView != null) {
            fightChatAdapter.notifyItemInserted(chatList.size() - 1);
            chatRecyclerView.scrollToPosition(chatList.size() - 1);
        }
    }

    /**
     * Packs which voice details are present into arg1. Both empty gives 3 and both set gives 4.
     * Only the tip gives 2 with the tip in obj, and only the user name gives 1 with the name in
     * obj.
     */
    @Override
    public void onVoicePlay(String userName, String voiceTip) {
        Message message = Message.obtain();
        message.what = VOICE_PLAY;
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(voiceTip)) {
            message.arg1 = 3;
        } else if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(voiceTip)) {
            message.arg1 = 4;
        } else if (TextUtils.isEmpty(userName)) {
            message.obj = voiceTip;
            message.arg1 = 2;
        } else {
            message.obj = userName;
            message.arg1 = 1;
        }
        handler.sendMessage(message);
    }

    @Override
    public void onVoiceComplete() {
        Message message = Message.obtain();
        message.what = VOICE_COMPLETE;
        handler.sendMessage(message);
    }

    @Override
    public void sendMsgFailure(String error) {
        MyToast.showText(RFightingV2Type4HActivity.this, error);
    }

    @Override
    public void sendMsgInvalid(String msg) {
        MyToast.showText(RFightingV2Type4HActivity.this, msg);
    }

    @Override
    public void showToast(String msg) {
        MyToast.showText(this, msg);
    }

    /**
     * The connection callbacks come in two groups. Success and reconnect success show the online
     * label and icon and cancel the pending network dialog. Failure, disconnect and reconnect
     * failure show the reconnecting label and start the countdown.
     */
    @Override
    public void connectSuccess() {
        internetState.setText("战网");
        internet.setBackgroundResource(R.mipmap.horizontal_r_fight_internet_d);
        cancelInternetDialog();
    }

    @Override
    public void connectFailure() {
        internetState.setText("重连中");
        internet.setBackgroundResource(R.mipmap.horizontal_r_fight_internet_u);
        startInternetDialog();
    }

    @Override
    public void socketDisconnect() {
        internetState.setText("重连中");
        internet.setBackgroundResource(R.mipmap.horizontal_r_fight_internet_u);
        startInternetDialog();
    }

    @Override
    public void reConnectSuccess() {
        internetState.setText("战网");
        internet.setBackgroundResource(R.mipmap.horizontal_r_fight_internet_d);
        cancelInternetDialog();
    }

    @Override
    public void reConnectFail() {
        internetState.setText("重连中");
        internet.setBackgroundResource(R.mipmap.horizontal_r_fight_internet_u);
        startInternetDialog();
    }

    /**
     * Shows the network dialog only if the connection stays down for 5 seconds, using a 5000 ms
     * timer with 1000 ms ticks. The dialog's shown flag is set as soon as the timer starts, so
     * repeated failures during that window do not restart the countdown.
     */
    private void startInternetDialog() {
        if (internetDialogTimer == null) {
            internetDialogTimer = new CountDownTimer(1000 * 5, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    fightInternetDialog.show();
                }
            };
        }
        if (!fightInternetDialog.isShow()) {
            internetDialogTimer.start();
            fightInternetDialog.setShow(true);
        }
    }

    /**
     * Stops any pending countdown. If the flag marks the dialog as shown or scheduled, it closes
     * the dialog and clears the flag, so the next failure can start a new countdown.
     */
    private void cancelInternetDialog() {
        if (internetDialogTimer != null) {
            internetDialogTimer.cancel();
        }
        if (fightInternetDialog.isShow()) {
            fightInternetDialog.cancel();
            fightInternetDialog.setShow(false);
        }
    }

    /**
     * 聊天列表
     */
    private class FightChatAdapter extends BaseQuickAdapter<FightChatBean, BaseViewHolder> {
        public FightChatAdapter(List<FightChatBean> data) {
            super(R.layout.item_fight_chat_detail, data);
        }

        /**
         * Each chat row shows its time. Type 3 messages are prefixed with the sender's name, and
         * all other types show the content only.
         */
        @Override
        protected void convert(BaseViewHolder helper, FightChatBean item) {
            helper.setText(R.id.time, item.time);
            if (item.type == 3) {
                helper.setText(R.id.content, item.userName + item.content);
            } else {
                helper.setText(R.id.content, item.content);
            }
        }
    }

    /**
     * 成员列表
     */
    private class TeamAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamAdapter(List<FightMemberBean> memberList) {
            super(R.layout.fight_member_item_horizontal_r_type4, memberList);
        }

        /**
         * Binds one member row: its size, the own-row highlight, helmet and armour level images
         * with wear bars, name, device, avatar, the out and dead overlays, a gun icon that depends
         * on the match state, and a health bar coloured by hp band.
         */
        @Override
        protected void convert(BaseViewHolder helper, FightMemberBean item) {
            LinearLayout fightMemberLayout = helper.getView(R.id.fight_member_layout);
            RecyclerView.LayoutParams fightMemberParams = (RecyclerView.LayoutParams) fightMemberLayout.getLayoutParams();
            // Row width is 595 design units scaled by screenHeight / 1080, and the height keeps a
            // 180:495 ratio. At screenHeight 1080 the row is 595 by 216 pixels.
            fightMemberParams.width = screenHeight * 595 / 1080;
            fightMemberParams.height = fightMemberParams.width * 180 / 495;
            fightMemberLayout.setLayoutParams(fightMemberParams);
            // The referee's own row, matched by user id, gets a distinct background.
            if (item.user == presenter.getUserId()) {
                fightMemberLayout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_type4_me);
            } else {
                fightMemberLayout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_type4);
            }
            RelativeLayout helmet = helper.getView(R.id.helmet);
            MyUtil.setMarginLayoutParams(helmet, screenHeight, 45, 45, 0, 0, 0, 0);
            ProgressBar helmetProgress = helper.getView(R.id.helmet_progress);
            RelativeLayout armor = helper.getView(R.id.armor);
            MyUtil.setMarginLayoutParams(armor, screenHeight, 45, 45, 0, 0, 4, 4);
            ProgressBar armorProgress = helper.getView(R.id.armor_progress);
            ImageView gun = helper.getView(R.id.gun);
            MyUtil.setMarginLayoutParams(gun, screenHeight, 96, 45, 0, 0, 0, 0);
            // Level 0 hides the wear bar. Levels 1 to 3 pick an image and show wear through
            // setHelmetArmorUse.
            switch (item.helmetLevel) {
                case 0:
                    helmetProgress.setVisibility(View.GONE);
                    helmet.setBackgroundResource(R.mipmap.horizontal_r_fight_item_helmet_0);
                    break;
                case 1:
                    helmet.setBackgroundResource(R.mipmap.horizontal_r_fight_item_helmet_1);
                    setHelmetArmorUse(helmetProgress, item);
                    break;
                case 2:
                    helmet.setBackgroundResource(R.mipmap.horizontal_r_fight_item_helmet_2);
                    setHelmetArmorUse(helmetProgress, item);
                    break;
                case 3:
                    helmet.setBackgroundResource(R.mipmap.horizontal_r_fight_item_helmet_3);
                    setHelmetArmorUse(helmetProgress, item);
                    break;
            }
            switch (item.armorLevel) {
                case 0:
                    armorProgress.setVisibility(View.GONE);
                    armor.setBackgroundResource(R.mipmap.horizontal_r_fight_item_armor_0);
                    break;
                case 1:
                    armor.setBackgroundResource(R.mipmap.horizontal_r_fight_item_armor_1);
                    setHelmetArmorUse(armorProgress, item);
                    break;
                case 2:
                    armor.setBackgroundResource(R.mipmap.horizontal_r_fight_item_armor_2);
                    setHelmetArmorUse(armorProgress, item);
                    break;
                case 3:
                    armor.setBackgroundResource(R.mipmap.horizontal_r_fight_item_armor_3);
                    setHelmetArmorUse(armorProgress, item);
                    break;
            }
            helper.setText(R.id.user_name, item.userName);
            helper.setText(R.id.ble_name, "设备:" + item.bleName);

            FrameLayout imageLayout = helper.getView(R.id.image_layout);
            MyUtil.setMarginLayoutParams(imageLayout, screenHeight, 162, 180, 0, 0, 0, 8);
            FrameLayout imageUserLayout = helper.getView(R.id.image_user_layout);
            MyUtil.setMarginLayoutParams(imageUserLayout, screenHeight, 126, 123, 27, 0, 18, 0);
            ImageView userImg = helper.getView(R.id.user_img);
            MyUtil.setImageWithErrorEmpty(getApplicationContext(), item.userPhoto, userImg, R.mipmap.ic_avator_square, R.mipmap.ic_avator_square);
            ImageView leaderImg = helper.getView(R.id.leader_img);
            MyUtil.setMarginLayoutParams(leaderImg, screenHeight, 162, 180, 0, 0, 0, 0);
            // The leader badge is sized but always hidden on this screen.
            leaderImg.setVisibility(View.INVISIBLE);

            // The out overlay follows the out flag: only 0 hides it, and any other value shows it.
            if (item.out == 0) {
                helper.setVisible(R.id.user_img_out, false);
            } else {
                helper.setVisible(R.id.user_img_out, true);
            }
            // In state 2 the gun shows as active only for a member who is alive, not out and not
            // locked. In test mode, state 0, it is always active. In every other state it shows as
            // inactive.
            if (presenter.getFightStateValue() == 2) {
                if (item.out == 1 || item.hp == 0) {
                    helper.setImageResource(R.id.gun, R.mipmap.horizontal_r_fight_item_gun_d);
                } else {
                    if (item.gunLock == 0) {
                        helper.setImageResource(R.id.gun, R.mipmap.horizontal_r_fight_item_gun_u);
                    } else {
                        helper.setImageResource(R.id.gun, R.mipmap.horizontal_r_fight_item_gun_d);
                    }
                }
            } else if (presenter.getFightStateValue() == 0) {
                helper.setImageResource(R.id.gun, R.mipmap.horizontal_r_fight_item_gun_u);
            } else {
                helper.setImageResource(R.id.gun, R.mipmap.horizontal_r_fight_item_gun_d);
            }

            ProgressBar myProgress = helper.getView(R.id.my_blood);
            // hp is the progress value directly. Above 90, 71 to 90, 41 to 70, 11 to 40 and 1 to
            // 10 pick style5 down to style1, and an out member gets style6 instead. hp 0 uses
            // style0 and shows the dead overlay. For example, hp 55 and not out gives style3.
            myProgress.setProgress(item.hp);
            if (item.hp > 90) {
                helper.setVisible(R.id.user_img_die, false);
                if (item.out == 1) {
                    myProgress.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    myProgress.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (item.hp > 70 && item.hp <= 90) {
                helper.setVisible(R.id.user_img_die, false);
                if (item.out == 1) {
                    myProgress.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    myProgress.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (item.hp > 40 && item.hp <= 70) {
                helper.setVisible(R.id.user_img_die, false);
                if (item.out == 1) {
                    myProgress.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    myProgress.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (item.hp > 10 && item.hp <= 40) {
                helper.setVisible(R.id.user_img_die, false);
                if (item.out == 1) {
                    myProgress.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    myProgress.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (item.hp > 0 && item.hp <= 10) {
                helper.setVisible(R.id.user_img_die, false);
                if (item.out == 1) {
                    myProgress.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    myProgress.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (item.hp == 0) {
                helper.setVisible(R.id.user_img_die, true);
                myProgress.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }

        /**
         * Chooses the helmet or armour fields by the bar's view id. Progress is full durability
         * minus the remaining durability, so the bar fills as the gear wears: a full value of 100
         * with 70 left shows 30 of 100.
         */
        private void setHelmetArmorUse(ProgressBar progress, FightMemberBean item) {
            progress.setVisibility(View.VISIBLE);
            if (progress.getId() == R.id.helmet_progress) {
                progress.setMax(item.helmetFullDurability);
                progress.setProgress(item.helmetFullDurability - item.helmetDurability);
            } else if (progress.getId() == R.id.armor_progress) {
                progress.setMax(item.armorFullDurability);
                progress.setProgress(item.armorFullDurability - item.armorDurability);
            }
        }
    }
}
