/*
 * Runs the referee's landscape screen for a live match: it shows both teams' members, a chat log,
 * the connection state and a map drawn with either the AMap or the Baidu SDK, chosen once in
 * onCreate from presenter.getMapType(). A shared RFightingV2Presenter singleton owns the match
 * data, sockets and location. This activity sends referee commands through it (start, test mode,
 * voltage, gun lock, kick, remove) and receives updates back through the IRFightingV2Activity
 * callbacks. List redraws, the fight timer and the voice notice are posted to a main-thread
 * Handler. refreshMap redraws every overlay from presenter state, and onRefreshData switches the
 * controls between the before-fight, fighting and ended phases.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew.type1;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.mirozo.qzqfightoutside.fight.adapter.RoleItemAdapter;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightChatBean;
import com.mirozo.qzqfightoutside.fight.bean.FightFeelLevelBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.refereeNew.SetPoisonHActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type11.RFightResultType11HActivity;
import com.mirozo.qzqfightoutside.fight.socketData.DeleteData;
import com.mirozo.qzqfightoutside.fight.socketData.GunLockData;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDrop;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirRaid;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptMortar;
import com.mirozo.qzqfightoutside.fight.socketData.OutData;
import com.mirozo.qzqfightoutside.fight.socketData.RoleData;
import com.mirozo.qzqfightoutside.fight.socketData.StartFightData;
import com.mirozo.qzqfightoutside.fight.socketData.TryFightData;
import com.mirozo.qzqfightoutside.fight.socketData.VoltageData;
import com.mirozo.qzqfightoutside.fight.voice.VoiceAudioIrregularTouch;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketFileAccept;
import com.mirozo.qzqfightoutside.http.HttpResultData.BaseResultBean;
import com.mirozo.qzqfightoutside.http.HttpResultData.Media;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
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
import com.mirozo.qzqfightoutside.widget.deciration.HorizontalItemDecoration;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;
import com.mirozo.qzqfightoutside.widget.widgetUtils.UpLoadImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every button, the orientation-sensor listener, the view callback
 * the presenter calls into, and the row-click listener of both team lists, so each of those entry
 * points lands in a method of this class.
 */
public class RFightingV2HActivity extends BaseActivity implements View.OnClickListener, SensorEventListener, IRFightingV2Activity, BaseQuickAdapter.OnItemClickListener {

    private PermissionsUtil permissionsUtil;

    /**
     * Baidu map view. It is looked up only in initBaiduMapView, so it stays null while the AMap
     * view is in use, and every lifecycle method checks it for null before forwarding.
     */
    private com.baidu.mapapi.map.MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private UiSettings uiSettings;

    private SensorManager mSensorManager;

    /**
     * Comes from RFightingV2Presenter.getInstance, so the same presenter and its lists outlive
     * this activity; onCreate attaches this view to it and onDestroy detaches it again.
     */
    private RFightingV2Presenter presenter;
    private WaitDialogUtil waitDialogUtil;

    private LinearLayout topBarLayout, fightChatLayout;
    private FrameLayout speakLayout;
    private LinearLayout bottomBarLeft, bottomBarLeftReborn, functionLayout1, functionLayout2, teamListLayout, clubMsgLayout, clubMsgTopLayout;
    private FrameLayout setFightChatLayout, teamListTopLayout, teamListTopLayoutType11;
    private View teamListLayoutBg;

    private ImageView fightIcon, internet, fightBack, functionBg;
    private ImageView deviceSetting, setPoison, uploadVideo, setMission, setAirRaid, setAirDrop, uploadVideo2, setMission2;
    private ImageView startFightBtn, endFightBtn, teamMsgBtn, clubMsgBtn, closeClub, closeTeamList,
            setFightChatImg, changeTeam, tryFightBtn, locateBtn, shareFightBtn;
    private TextView fightTypeName, fightState, fightTime, internetState;
    private ImageView refreshBtn;
    private ImageView compassMap, compassDirection, compassLayout;
    private ImageView fightMapType1, fightMapType2;

    private TextView redRebornNum, blueRebornNum, allKillCount;
    private ImageView teamImg1, teamImg2, teamImg3, teamImg4;
    private TextView redNum, blueNum;
    private ImageView refereeMark, refereeImg, refereeLevel;
    private TextView refereeName;

    private RecyclerView chatRecyclerView;
    private FightChatAdapter fightChatAdapter;

    private RecyclerView redRecyclerView, blueRecyclerView;
    private TeamRedAdapter redAdapter;
    private TeamBlueAdapter blueAdapter;
    private TextView listRedNum, listBlueNum, listRedNumType11, listBlueNumType11, listAllNumType11;

    private FightRDeviceSettingDialog fightRDeviceSettingDialog;
    private FightGroupTeamDialog fightGroupTeamDialog;
    private FightMissionDialog fightMissionDialog;
    private FightInternetDialog fightInternetDialog;
    /**
     * Five-second countdown before the connection-lost dialog appears. startInternetDialog creates
     * it once and reuses it, and cancelInternetDialog stops it when the link comes back.
     */
    private CountDownTimer internetDialogTimer;

    private AlertDialog.Builder takeVideoDialog;
    /**
     * The same strings are the case labels in showVideoDialog's switch, so an entry renamed here
     * must be renamed there as well, or clicking it does nothing.
     */
    private String[] takeVideoDialogItems = {"拍摄", "选择视频"};

    private AlertDialog.Builder shareDialog;
    /**
     * Matched by its text in showShareDialog's switch, so the label and the case string must stay
     * identical.
     */
    private String[] shareDialogItems = {"提取观战链接（需二次验证）"};

    private AlertDialog.Builder listDialog;
    /**
     * Row actions offered when a team member is clicked. onRefreshData replaces this array with
     * the remove-only list before the fight and with the lock, unlock and kick list during it, and
     * dialogItemClick matches the chosen text.
     */
    private String[] listDialogItems = {"枪支上锁", "枪支解锁", "踢出对局", "移除用户"};

    /**
     * AMap map object, set only when the map type is 1.0, so AMap-only paths must never run while
     * the Baidu map is in use.
     */
    private AMap aMap;
    private MapView gaoDeMapView;
    private MyLocationStyle myLocationStyle;
    /**
     * Latest compass rotation in degrees as applied to compassLayout: the negation of the sensor
     * azimuth minus 270. The Baidu map uses its negation again as the map rotation and heading.
     */
    private float currentDegree = 0f;
    /**
     * what codes for messages posted to handler; the REFRESH_*_ONE codes carry the row position in
     * arg1, and TIME_REFRESH carries the clock text in obj.
     */
    private final int REFRESH_RED = 1;
    private final int REFRESH_RED_ONE = 2;
    private final int REFRESH_BLUE = 3;
    private final int REFRESH_BLUE_ONE = 4;
    private final int VOICE_PLAY = 12;
    private final int VOICE_COMPLETE = 13;
    private final int TIME_REFRESH = 14;
    /**
     * Set by changeTeam once the team dialog has actually opened; until then every before-fight
     * onRefreshData opens that dialog by itself.
     */
    private boolean firstGroup = false;

    private TextView recordText;
    private LinearLayout recordDialog;
    private ImageView recordVolume;
    private IrregularClickView speak, speakAll, speakRed, speakBlue;
    private TextView speakErrorTip, voiceNotice;

    /**
     * Acquired in onResume, then released and cleared in onPause and onDestroy. Because it is not
     * reference counted, a single release undoes however many acquires came before.
     */
    private PowerManager.WakeLock sCpuWakeLock;//休眠锁
    private PowerManager pm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the no-title feature has to happen before setContentView adds content, so
        // these window settings stay ahead of the layout inflation below.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Cleared after the first centring, by refreshMeLocate on the AMap path and by
        // onSensorChanged on the Baidu path.
        isFirstLoc = true;//每次重新进入，重新定位一次。
        setContentView(R.layout.activity_referee_fight_h);
        // The presenter must exist before initView and the recycler setup, because they read its
        // chat and team lists and bind adapters directly to them.
        presenter = RFightingV2Presenter.getInstance(getApplicationContext());
        presenter.setIRFightingV2Activity(this);
        presenter.setScreenHeight(screenHeight);
        waitDialogUtil = new WaitDialogUtil(this);
        permissionsUtil = new PermissionsUtil();
        //初始化控件
        initView();
        initVoice();
        initDeviceSettingDialog();
        initGroupTeamDialog();
        initFightMissionDialog();
        initInternetDialog();
        initRedRecyclerView();
        initBlueRecyclerView();
        // Map type 1.0 selects the AMap view and any other value selects the Baidu view. Only the
        // chosen view is made visible and set up, and the other map's fields stay null for the
        // life of the activity.
        if (presenter.getMapType() == 1.0) {
            initGaoDeMapView(savedInstanceState);
        } else {
            initBaiduMapView();
        }
        initSocket();
        initWebSocket();
        // Location starts only after permission is granted, either right away inside
        // requestPermission or later from onRequestPermissionsResult.
        requestPermission();
    }

    /******************************************************定位******************************************************/
    //定位
    private void requestPermission() {
        // When requestAllPermission returns true, location starts at once; otherwise the answer
        // arrives in onRequestPermissionsResult under request code 1005.
        if (permissionsUtil.requestAllPermission(this, 1005, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            initLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied entry sends the user to the blocking dialog. An empty grantResults array
        // leaves b true, so location starts as if permission had been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 1005) {
                boolean b = true;
                for (int i : grantResults) {
                    if (i == PackageManager.PERMISSION_DENIED) {
                        b = false;
                    }
                }
                if (b) {
                    initLocation();
                    presenter.startLocate();
                } else {
                    showNeedPermissionDialog();
                }
            }
        }
    }

    /**
     * Back and outside touches cannot dismiss this dialog, so the user must either retry the
     * request, which can lead back here on another denial, or leave the screen.
     */
    private void showNeedPermissionDialog() {
        AlertDialog.Builder building = new AlertDialog.Builder(this);
        building.setMessage("需开启定位权限");
        building.setTitle("提示");
        building.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The search key is consumed while the dialog is up; every other key passes
                // through unchanged.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        building.setCancelable(false);
        building.setPositiveButton("获取权限", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestPermission();
            }
        }).setNegativeButton("退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    /*****************************************生命周期******************************************/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The AMap view keeps its own state and needs this call alongside
        // onCreate(savedInstanceState) in initGaoDeMapView; the Baidu view is given no saved state
        // here.
        if (gaoDeMapView != null) {
            gaoDeMapView.onSaveInstanceState(outState);
        }
    }

    private void initSocket() {
        // The loading wait and the data and position requests happen only when initSocket(true)
        // returns true. If the wait times out, the socket is forcibly reinitialised. onRefreshData
        // and its two error callbacks cancel this wait.
        if (presenter.initSocket(true)) {
            waitDialogUtil.showDialogWithTime("读取数据中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    MyToast.showText(RFightingV2HActivity.this, "超时，请重试");
                    presenter.initSocketEnforce(true);
                }
            });
            presenter.refreshData();
            presenter.sendLocate();
        }
    }

    private void initWebSocket() {
        presenter.initWebSocket();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //为了方向传感器定义的
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
        //地图相关
        if (gaoDeMapView != null) {
            // Both map SDKs need their view lifecycle forwarded; whichever view was not set up is
            // null and is skipped.
            gaoDeMapView.onResume();
        }
        if (mMapView != null) {
            mMapView.onResume();
        }
        //防止息屏
        if (pm == null) {
            pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        }
        // A fresh lock is created whenever onPause released and cleared the previous one, so every
        // resume holds a screen-dim lock until the next pause.
        if (sCpuWakeLock == null) {
            sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "mirozo:qzqLock");
            sCpuWakeLock.setReferenceCounted(false);
        }
        sCpuWakeLock.acquire();//锁定
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the compass and the Baidu map stop turning
        // while the screen is in the background.
        mSensorManager.unregisterListener(this);
        if (gaoDeMapView != null) {
            gaoDeMapView.onPause();
        }
        if (mMapView != null) {
            mMapView.onPause();
        }
        //释放息屏
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release(); //解锁
            sCpuWakeLock = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending list, voice and timer messages are dropped first, so handleMessage never runs
        // against a destroyed screen. The presenter then stops calling back into this instance,
        // because the presenter outlives it.
        handler.removeCallbacksAndMessages(null);
        presenter.setIRFightingV2Activity(null);
        cancelInternetDialog();
        waitDialogUtil.cancelTimer();
        if (gaoDeMapView != null) {
            gaoDeMapView.onDestroy();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        //释放息屏
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release(); //解锁
            sCpuWakeLock = null;
        }
        // Clears the cache directory used by the picture-selector library when the screen goes
        // away.
        PictureFileUtils.deleteAllCacheDirFile(getApplicationContext());
    }

    private void initView() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        topBarLayout = (LinearLayout) findViewById(R.id.top_bar_layout);
        // Sizes and margins throughout initView are passed to MyUtil as fixed numbers together
        // with screenHeight; the offsets computed directly further down scale numbers of the same
        // kind by screenHeight / 1080.
        MyUtil.setMarginLayoutParams(topBarLayout, screenHeight, 984, 87, 38, 0, 33, 0);
        fightIcon = (ImageView) findViewById(R.id.fight_icon);
        MyUtil.setMarginLayoutParams(fightIcon, screenHeight, 57, 57, 0, 0, 17, 0);
        fightTypeName = (TextView) findViewById(R.id.fight_type_name);
        MyUtil.setMarginLayoutParamsNoSize(fightTypeName, screenHeight, 0, 0, 35, 0);
        fightState = (TextView) findViewById(R.id.fight_state);
        MyUtil.setMarginLayoutParamsNoSize(fightState, screenHeight, 0, 0, 45, 0);
        fightTime = (TextView) findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTime, screenHeight, 0, 0, 32, 0);
        internet = (ImageView) findViewById(R.id.internet);
        MyUtil.setMarginLayoutParams(internet, screenHeight, 40, 45, 0, 0, 15, 80);
        internetState = (TextView) findViewById(R.id.internet_state);
        refreshBtn = (ImageView) findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(refreshBtn, screenHeight, 243, 85, 38, 0, 1004, 0);
        fightMapType1 = (ImageView) findViewById(R.id.fight_map_type_1);
        fightMapType2 = (ImageView) findViewById(R.id.fight_map_type_2);
        fightMapType1.setOnClickListener(this);
        fightMapType2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightMapType1, screenHeight, 157, 66, 66, 0, 0, 59);
        MyUtil.setMarginLayoutParams(fightMapType2, screenHeight, 110, 55, 147, 0, 0, 59);
        compassMap = (ImageView) findViewById(R.id.compass_map);
        compassDirection = (ImageView) findViewById(R.id.compass_direction);
        compassDirection.setOnClickListener(this);
        compassLayout = (ImageView) findViewById(R.id.compass_layout);
        MyUtil.setMarginLayoutParams(compassMap, screenHeight, 312, 312, 31, 0, 0, 180);
        MyUtil.setMarginLayoutParams(compassDirection, screenHeight, 312, 312, 31, 0, 0, 180);
        MyUtil.setMarginLayoutParams(compassLayout, screenHeight, 312, 312, 31, 0, 0, 180);
        fightBack = (ImageView) findViewById(R.id.fight_back);
        fightBack.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightBack, screenHeight, 90, 90, 153, 0, 33, 0);
        endFightBtn = (ImageView) findViewById(R.id.end_fight_btn);
        endFightBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(endFightBtn, screenHeight, 180, 90, 153, 0, 141, 0);
        shareFightBtn = (ImageView) findViewById(R.id.share_fight_btn);
        shareFightBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(shareFightBtn, screenHeight, 195, 90, 153, 0, 339, 0);
        teamMsgBtn = (ImageView) findViewById(R.id.team_msg_btn);
        clubMsgBtn = (ImageView) findViewById(R.id.club_msg_btn);
        teamMsgBtn.setOnClickListener(this);
        clubMsgBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(teamMsgBtn, screenHeight, 114, 114, 372, 0, 36, 0);
        MyUtil.setMarginLayoutParams(clubMsgBtn, screenHeight, 114, 114, 539, 0, 36, 0);

        //内容
        fightChatLayout = (LinearLayout) findViewById(R.id.fight_chat_layout);
        MyUtil.setMarginLayoutParams(fightChatLayout, screenHeight, 513, 237, 0, 37, 24, 0);
        setFightChatLayout = (FrameLayout) findViewById(R.id.set_fight_chat_layout);
        setFightChatLayout.setOnClickListener(this);
        setFightChatImg = (ImageView) findViewById(R.id.set_fight_chat_img);
        // The tag holds the chat panel state read by the set_fight_chat_layout click: false means
        // the short panel and true means the tall one.
        setFightChatImg.setTag(new Boolean(false));
        MyUtil.setMarginLayoutParams(setFightChatImg, screenHeight, 48, 27, 10, 10, 0, 0);
        chatRecyclerView = (RecyclerView) findViewById(R.id.fight_chat_recycler);
        MyUtil.setMarginLayoutParamsNoSize(chatRecyclerView, screenHeight, 0, 0, 24, 24);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(RFightingV2HActivity.this));
        ((DefaultItemAnimator) chatRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        fightChatAdapter = new FightChatAdapter(presenter.getFightChatList());
        chatRecyclerView.setAdapter(fightChatAdapter);
        // The chat list belongs to the presenter, so it can already hold entries when the screen
        // opens; the view then starts at the newest one.
        if (presenter.getFightChatList().size() > 0) {
            chatRecyclerView.scrollToPosition(presenter.getFightChatList().size() - 1);
        }
        bottomBarLeft = (LinearLayout) findViewById(R.id.bottom_bar_left);
        MyUtil.setMarginLayoutParams(bottomBarLeft, screenHeight, 513, 100, 0, 0, 0, 0);
        teamImg1 = (ImageView) findViewById(R.id.team_img_1);
        MyUtil.setMarginLayoutParams(teamImg1, screenHeight, 36, 69, 0, 0, 35, 19);
        teamImg2 = (ImageView) findViewById(R.id.team_img_2);
        MyUtil.setMarginLayoutParams(teamImg2, screenHeight, 36, 69, 0, 0, 19, 35);

        bottomBarLeftReborn = (LinearLayout) findViewById(R.id.bottom_bar_left_reborn);
        MyUtil.setMarginLayoutParams(bottomBarLeftReborn, screenHeight, 513, 100, 0, 0, 0, 0);
        teamImg3 = (ImageView) findViewById(R.id.team_img_3);
        MyUtil.setMarginLayoutParams(teamImg3, screenHeight, 36, 69, 0, 0, 35, 19);
        teamImg4 = (ImageView) findViewById(R.id.team_img_4);
        MyUtil.setMarginLayoutParams(teamImg4, screenHeight, 36, 69, 0, 0, 19, 35);

        redNum = (TextView) findViewById(R.id.red_num);
        blueNum = (TextView) findViewById(R.id.blue_num);
        redRebornNum = (TextView) findViewById(R.id.red_reborn_num);
        blueRebornNum = (TextView) findViewById(R.id.blue_reborn_num);
        allKillCount = (TextView) findViewById(R.id.all_kill_count);

        functionBg = (ImageView) findViewById(R.id.function_bg);
        MyUtil.setMarginLayoutParams(functionBg, screenHeight, 1081, 369, 0, 37, 0, 36);
        functionLayout1 = (LinearLayout) findViewById(R.id.function_layout_1);
        MyUtil.setMarginLayoutParamsNoSize(functionLayout1, screenHeight, 0, 57, 0, 443);
        deviceSetting = (ImageView) findViewById(R.id.device_setting);
        deviceSetting.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(deviceSetting, screenHeight, 120, 165, 0, 0, 0, 46);
        setPoison = (ImageView) findViewById(R.id.set_poison);
        setPoison.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(setPoison, screenHeight, 120, 165, 0, 0, 0, 46);
        uploadVideo = (ImageView) findViewById(R.id.upload_video);
        uploadVideo.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(uploadVideo, screenHeight, 120, 165, 0, 0, 0, 46);
        setMission = (ImageView) findViewById(R.id.set_mission);
        setMission.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(setMission, screenHeight, 120, 165, 0, 0, 0, 0);

        functionLayout2 = (LinearLayout) findViewById(R.id.function_layout_2);
        MyUtil.setMarginLayoutParamsNoSize(functionLayout2, screenHeight, 0, 57, 0, 443);
        setAirRaid = (ImageView) findViewById(R.id.set_air_raid);
        setAirRaid.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(setAirRaid, screenHeight, 120, 165, 0, 0, 0, 46);
        setAirDrop = (ImageView) findViewById(R.id.set_air_drop);
        setAirDrop.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(setAirDrop, screenHeight, 120, 165, 0, 0, 0, 46);
        uploadVideo2 = (ImageView) findViewById(R.id.upload_video_2);
        uploadVideo2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(uploadVideo2, screenHeight, 120, 165, 0, 0, 0, 46);
        setMission2 = (ImageView) findViewById(R.id.set_mission_2);
        setMission2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(setMission2, screenHeight, 120, 165, 0, 0, 0, 0);

        speakLayout = (FrameLayout) findViewById(R.id.speak_layout);
        MyUtil.setMarginLayoutParamsNoSize(speakLayout, screenHeight, 0, 87, 0, 82);
        speakAll = (IrregularClickView) findViewById(R.id.speak_all);
        speakAll.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(speakAll, screenHeight, 273, 273, 0, 0, 0, 0);
        speakBlue = (IrregularClickView) findViewById(R.id.speak_blue);
        speakBlue.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(speakBlue, screenHeight, 273, 273, 0, 0, 0, 0);
        speakRed = (IrregularClickView) findViewById(R.id.speak_red);
        speakRed.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(speakRed, screenHeight, 273, 273, 0, 0, 0, 0);
        speak = (IrregularClickView) findViewById(R.id.speak);
        MyUtil.setMarginLayoutParams(speak, screenHeight, 273, 273, 0, 0, 0, 0);
        changeTeam = (ImageView) findViewById(R.id.change_team);
        changeTeam.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(changeTeam, screenHeight, 210, 78, 348, 0, 0, 59);
        tryFightBtn = (ImageView) findViewById(R.id.try_fight_btn);
        tryFightBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(tryFightBtn, screenHeight, 210, 78, 456, 0, 0, 59);
        locateBtn = (ImageView) findViewById(R.id.locate_btn);
        locateBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(locateBtn, screenHeight, 90, 90, 564, 0, 0, 59);
        startFightBtn = (ImageView) findViewById(R.id.start_fight_btn);
        startFightBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(startFightBtn, screenHeight, 319, 90, 0, 255, 0, 380);

        teamListLayoutBg = findViewById(R.id.team_list_layout_bg);
        teamListLayout = (LinearLayout) findViewById(R.id.team_list_layout);
        MyUtil.setMarginLayoutParams(teamListLayout, screenHeight, 1355, 938, 114, 0, 0, 0);
        // Starts the team list shifted left by its own scaled width, so it sits off screen; at a
        // screen height of 1080 the shift is -1355 pixels. team_msg_btn and close_team_list run
        // the slide animation on it.
        teamListLayout.setTranslationX(-(screenHeight * 1355 / 1080));
        teamListTopLayout = (FrameLayout) findViewById(R.id.team_list_top_layout);
        MyUtil.setMarginLayoutParams(teamListTopLayout, screenHeight, 1286, 193, 0, 0, 0, 0);
        listRedNum = (TextView) findViewById(R.id.list_red_num);
        MyUtil.setMarginLayoutParamsNoSize(listRedNum, screenHeight, 0, 35, 0, 175);
        listBlueNum = (TextView) findViewById(R.id.list_blue_num);
        MyUtil.setMarginLayoutParamsNoSize(listBlueNum, screenHeight, 0, 35, 175, 0);

        teamListTopLayoutType11 = (FrameLayout) findViewById(R.id.team_list_top_layout_type11);
        MyUtil.setMarginLayoutParams(teamListTopLayoutType11, screenHeight, 1286, 228, 0, 0, 0, 0);
        listRedNumType11 = (TextView) findViewById(R.id.list_red_num_type11);
        MyUtil.setMarginLayoutParamsNoSize(listRedNumType11, screenHeight, 0, 35, 0, 235);
        listBlueNumType11 = (TextView) findViewById(R.id.list_blue_num_type11);
        MyUtil.setMarginLayoutParamsNoSize(listBlueNumType11, screenHeight, 0, 35, 235, 0);
        listAllNumType11 = (TextView) findViewById(R.id.list_all_num_type11);
        MyUtil.setMarginLayoutParamsNoSize(listAllNumType11, screenHeight, 0, 15, 0, 0);

        closeTeamList = (ImageView) findViewById(R.id.close_team_list);
        MyUtil.setMarginLayoutParams(closeTeamList, screenHeight, 69, 192, 0, 0, 0, 0);
        closeTeamList.setOnClickListener(this);

        clubMsgLayout = (LinearLayout) findViewById(R.id.club_msg_layout);
        MyUtil.setMarginLayoutParams(clubMsgLayout, screenHeight, 585, 235, 500, 0, 0, 0);
        // Same off-screen start for the club panel using 585: -585 pixels at a screen height of
        // 1080 and -390 at a screen height of 720.
        clubMsgLayout.setTranslationX(-(screenHeight * 585 / 1080));
        clubMsgTopLayout = (LinearLayout) findViewById(R.id.club_msg_top_layout);
        MyUtil.setMarginLayoutParams(clubMsgTopLayout, screenHeight, 516, 235, 0, 0, 0, 0);
        clubMsgTopLayout.setPadding(screenHeight * 30 / 1080, 0, 0, 0);
        refereeMark = (ImageView) findViewById(R.id.referee_mark);
        MyUtil.setMarginLayoutParams(refereeMark, screenHeight, 126, 33, 25, 10, 0, 0);
        closeClub = (ImageView) findViewById(R.id.close_club);
        MyUtil.setMarginLayoutParams(closeClub, screenHeight, 69, 192, 0, 0, 0, 0);
        closeClub.setOnClickListener(this);

        refereeImg = (ImageView) findViewById(R.id.referee_img);
        refereeName = (TextView) findViewById(R.id.referee_name);
        refereeLevel = (ImageView) findViewById(R.id.referee_level);

        // Overlay views driven by the recorder callbacks in initVoice and by the VOICE_PLAY and
        // VOICE_COMPLETE messages in handler.
        recordDialog = (LinearLayout) findViewById(R.id.record_dialog);
        recordText = (TextView) findViewById(R.id.record_text);
        recordVolume = (ImageView) findViewById(R.id.record_volume);
        speakErrorTip = (TextView) findViewById(R.id.speak_error_tip);
        voiceNotice = (TextView) findViewById(R.id.voice_notice);
    }

    private void initVoice() {
        // Only the speak view records. Its touch handler reports start, volume, length errors,
        // cancel and success, and this listener turns those reports into overlay text and an
        // upload.
        speak.setOnTouchListener(new VoiceAudioIrregularTouch(RFightingV2HActivity.this, new VoiceAudioIrregularTouch.VoiceRecordListener() {
            @Override
            public void startRecord() {
                recordDialog.setVisibility(View.VISIBLE);
                recordText.setText("正在录音");
            }

            @Override
            public void recordSuccess(String filePath, int time) {
                recordText.setText("录音成功");
                // The upload needs the fight data, so a clip recorded before that data has loaded
                // is dropped with a prompt to refresh.
                if (presenter.getFightBean() == null) {
                    MyToast.showText(RFightingV2HActivity.this, "发送失败，请刷新界面");
                    return;
                }
                // The voice file is sent over HTTP rather than the socket. It is addressed to
                // presenter.getSpeakTeam(), which setSpeakTeam sets to an empty string for
                // everyone or to one team's string.
                RetrofitHttpTask.sendFightVoice(RFightingV2HActivity.this, presenter.getToken(), presenter.getFight(), presenter.getUserId(), WebSocketFileAccept.FILE_TYPE_VOICE, presenter.getSpeakTeam(), "", filePath, new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean baseResultBean) {
                        MyToast.showText(RFightingV2HActivity.this, "已发送");
                    }

                    @Override
                    public void onError(Throwable e, String errorMsg) {
                        MyToast.showText(RFightingV2HActivity.this, errorMsg);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        MyToast.showText(RFightingV2HActivity.this, msg);
                    }
                });
            }

            @Override
            public void recordVolume(int volume) {
                // Volume levels 0 to 7 map to an empty image and seven meter images; any other
                // value leaves the current image in place.
                switch (volume) {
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
                MyToast.showText(RFightingV2HActivity.this, "录音时间过短");
            }

            @Override
            public void recordTooLong() {
                recordText.setText("录音时间过长");
                MyToast.showText(RFightingV2HActivity.this, "录音时间过长");
            }

            @Override
            public void cancelRecord() {
                recordText.setText("向上滑动取消录音");
            }

            @Override
            public void recordError(Exception e) {
                recordText.setText("录音出错");
                MyToast.showText(RFightingV2HActivity.this, "录音出错");
            }

            @Override
            public void actionCancel() {
                // The overlay is hidden only here, so each ending case above keeps its text on
                // screen until the touch handler reports actionCancel.
                recordDialog.setVisibility(View.GONE);
            }
        }));
    }

    private void initDeviceSettingDialog() {
        // The dialog is built only once, so calling this method again keeps the existing instance
        // and its listener.
        if (fightRDeviceSettingDialog == null) {
            fightRDeviceSettingDialog = new FightRDeviceSettingDialog(this, R.style.dialog);
            fightRDeviceSettingDialog.setScreenHeight(screenHeight).setCancel(true).setCancelOutside(true).setOnChooseListener(new FightRDeviceSettingDialog.OnChooseListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The selection is moved in the adapter data before sending. The stored
                    // voltage and the redraw happen only after the send succeeds, so a failed send
                    // leaves the flags moved but not redrawn.
                    List<FightFeelLevelBean> feelLevelList = adapter.getData();
                    for (int i = 0; i < feelLevelList.size(); i++) {
                        feelLevelList.get(i).isSelect = false;
                    }
                    feelLevelList.get(position).isSelect = true;
                    VoltageData voltageData = new VoltageData();
                    voltageData.cmd = "Voltage";
                    // The Voltage command carries the fight, the referee's user id and the chosen
                    // level.
                    voltageData.fight = presenter.getFight();
                    voltageData.user = presenter.getUserId();
                    voltageData.voltage = feelLevelList.get(position).level;
                    presenter.sendSocketMsg(voltageData, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String s) {
                            // Keeps the fight's voltage in step, so the next device_setting click
                            // opens the dialog on this level.
                            presenter.getFightBean().voltage = feelLevelList.get(position).level;
                            adapter.notifyDataSetChanged();
                            MyToast.showText(RFightingV2HActivity.this, "成功");
                        }

                        @Override
                        public void sendMsgFailure(String s) {
                            MyToast.showText(RFightingV2HActivity.this, s);
                        }

                        @Override
                        public void sendMsgInvalid(String errorMsg) {
                            MyToast.showText(RFightingV2HActivity.this, "对局已结束");
                        }
                    });
                }
            });
        }
    }

    private void initGroupTeamDialog() {
        // Dismissing the team dialog in any way asks the presenter to reload members, so the lists
        // reflect whatever changed while the dialog was open.
        fightGroupTeamDialog = new FightGroupTeamDialog(this, R.style.dialog);
        fightGroupTeamDialog
                .setScreenHeight(screenHeight)
                .setCancel(true)
                .setCancelOutside(true)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        presenter.refreshMember();
                    }
                });
    }

    private void initFightMissionDialog() {
        fightMissionDialog = new FightMissionDialog(this, R.style.dialog, screenHeight, getLayoutInflater(), true);
        fightMissionDialog.setCancel(true).setCancelOutside(true);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets text inputs in this dialog bring up the soft
        // keyboard; the internet dialog below gets the same treatment.
        fightMissionDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void initInternetDialog() {
        fightInternetDialog = new FightInternetDialog(this, R.style.dialog);
        fightInternetDialog.setCancel(true).setCancelOutside(true);
        fightInternetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Closing the connection-lost dialog abandons the screen: the socket is forcibly
        // reinitialised and the activity finishes.
        fightInternetDialog.setOnCloseListener(new FightInternetDialog.OnCloseListener() {
            @Override
            public void onCloseClick(Dialog dialog) {
                dialog.cancel();
                presenter.initSocketEnforce(true);
                finish();
            }
        });
    }

    private void initRedRecyclerView() {
        redRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_A);
        redRecyclerView.setLayoutManager(new LinearLayoutManager(RFightingV2HActivity.this));
        // Adds 5 dp of transparent spacing between member rows; change animations are turned off
        // so single-row updates do not flash.
        redRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(RFightingV2HActivity.this, 5), resource.getColor(R.color.transparent), 0, false));
        ((DefaultItemAnimator) redRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        MyUtil.setMarginLayoutParamsNoSize(redRecyclerView, screenHeight, 0, 0, 0, 36);
        // The adapter is given the presenter's red list, and a REFRESH_RED or REFRESH_RED_ONE
        // message redraws it after that data changes.
        redAdapter = new TeamRedAdapter(presenter.getRedDataList());
        // Both team adapters share this activity as their click listener; getListByAdapter tells
        // them apart by comparing with blueAdapter.
        redAdapter.setOnItemClickListener(RFightingV2HActivity.this);
        redRecyclerView.setAdapter(redAdapter);
    }

    private void initBlueRecyclerView() {
        blueRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_B);
        blueRecyclerView.setLayoutManager(new LinearLayoutManager(RFightingV2HActivity.this));
        blueRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(RFightingV2HActivity.this, 5), resource.getColor(R.color.transparent), 0, false));
        MyUtil.setMarginLayoutParamsNoSize(blueRecyclerView, screenHeight, 0, 0, 36, 0);
        ((DefaultItemAnimator) blueRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        blueAdapter = new TeamBlueAdapter(presenter.getBlueDataList());
        blueAdapter.setOnItemClickListener(RFightingV2HActivity.this);
        blueRecyclerView.setAdapter(blueAdapter);
    }

    /**************************************************************************百度地图********************************************************************************/

    private void initBaiduMapView() {
        mMapView = findViewById(R.id.bmapView);
        mMapView.setVisibility(View.VISIBLE);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        uiSettings = mBaiduMap.getUiSettings();
        // Rotation and tilt gestures are off because onSensorChanged sets rotation and overlook
        // itself on every reading.
        uiSettings.setRotateGesturesEnabled(false);//关闭手势旋转
        uiSettings.setOverlookingGesturesEnabled(false);//关闭上下俯仰
        uiSettings.setCompassEnabled(false);//隐藏指南针
        mMapView.showZoomControls(false);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.baidu.mapapi.map.Marker marker) {
                // A tapped marker gets a small text bubble showing its title, which setMarker
                // fills with the device name. The bubble is lifted by a scaled 65 so it sits clear
                // of the icon.
                TextView button = new TextView(getApplicationContext());
                button.setBackgroundResource(R.drawable.solid_0_stroke_0_corner_2);
                button.setPadding(10, 5, 10, 5);
                button.setTextSize(8);
                button.setTextColor(resource.getColor(R.color.colorTextPrimary));
                button.setText(marker.getTitle());
                InfoWindow mInfoWindow = new InfoWindow(button, marker.getPosition(), -MyUtil.getFightMapIconSize(screenHeight, 65));
                mBaiduMap.showInfoWindow(mInfoWindow);
                return false;
            }
        });
        // Custom icon 6 replaces the location arrow when the presenter has it; when the presenter
        // returns null, the default Baidu style stays.
        BitmapDescriptor mCurrentMarker = presenter.getBaiduBitmapDescriptor(6);
        if (mCurrentMarker != null) {
            mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker));
        }
    }

    private boolean isFirstLoc = true;

    private void initGaoDeMapView(Bundle savedInstanceState) {
        gaoDeMapView = (MapView) findViewById(R.id.gaode_map_view);
        gaoDeMapView.setVisibility(View.VISIBLE);
        // The AMap view must receive onCreate with the saved state before getMap or any other use.
        gaoDeMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = gaoDeMapView.getMap();
        }
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(7);
        myLocationStyle.interval(1000); //1秒1次定位
        myLocationStyle.myLocationIcon(presenter.getGaoDeBitmapDescriptor(6));
        // The accuracy circle's stroke and fill are fully transparent, leaving only icon 6 at the
        // user's position.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放按钮
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(-100);//logo跑到看不见的地方了
        // Tapping a marker opens its info window with the marker's title: the device name for
        // players, or the fixed labels for air raid, air drop and mortar markers.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                return false;
            }
        });
    }

    /***************************************地图控制**************************************************/
    private void initLocation() {
        // Location is set up for the same SDK as the map and then started; refreshMeLocate and
        // getMyLat/getMyLng carry the results back.
        if (presenter.getMapType() == 1.0) {
            presenter.initGaoDeLocation();
        } else {
            presenter.initLocation();
        }
        presenter.startLocate();
    }

    private void backLocate() {
        if (presenter.getMapType() == 1.0) {
            // AMap jumps to the last known position at zoom 22 with no animation.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(presenter.getMyLat(), presenter.getMyLng()), 22));//移动地图到指定的位置
        } else {
            //不改变地图当前方向，恢复上一次传感器旋转方向
            float rotate = mBaiduMap.getMapStatus().rotate;
            // Baidu animates to zoom 23 with overlook 180, centred on the last known position.
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.overlook(180).rotate(rotate).target(new com.baidu.mapapi.model.LatLng(presenter.getMyLat(), presenter.getMyLng())).zoom(23);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * Fence overlays, one per SDK. Each is removed before a new one is drawn, so a redraw never
     * stacks outlines.
     */
    private Polygon fencePolygon;
    private Overlay fencePolygon_b;

    private void setFence() {//设置围栏
        if (presenter.getMapType() == 1.0) {
            if (fencePolygon != null) {
                fencePolygon.remove();
                fencePolygon = null;
            }
            // MyUtil draws the fence from presenter.getFenceList() and returns the overlay, which
            // is kept for removal on the next redraw.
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
     * Current and next play-area circles for both SDKs. setCircle removes all four before drawing,
     * and only the pair for the active map is ever filled.
     */
    private Circle circle, circleNext;
    private Overlay circle_b, circleNext_b;

    private void setCircle() {//设置圆圈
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
        // The current circle is drawn only when both centre strings are non-empty. They are parsed
        // with Double.parseDouble, so a non-numeric string throws NumberFormatException here.
        if (!TextUtils.isEmpty(presenter.getFightBean().circleLat) && !TextUtils.isEmpty(presenter.getFightBean().circleLng)) {
            if (presenter.getMapType() == 1.0) {
                LatLng center = new LatLng(Double.parseDouble(presenter.getFightBean().circleLat), Double.parseDouble(presenter.getFightBean().circleLng));
                CircleOptions circleOptions = new CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                        .center(center)
                        .strokeColor(resource.getColor(R.color.colorCircleOne))
                        .strokeWidth(2)
                        .radius(presenter.getFightBean().circleR);
                circle = aMap.addCircle(circleOptions);
            } else {
                com.baidu.mapapi.model.LatLng center = new com.baidu.mapapi.model.LatLng(Double.parseDouble(presenter.getFightBean().circleLat), Double.parseDouble(presenter.getFightBean().circleLng));
                com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                        .center(center).stroke(new Stroke(2, resource.getColor(R.color.colorCircleOne)))
                        .radius(presenter.getFightBean().circleR);
                circle_b = mBaiduMap.addOverlay(circleOptions);
            }
        }
        if (!TextUtils.isEmpty(presenter.getFightBean().nextLat) && !TextUtils.isEmpty(presenter.getFightBean().nextLng)) {
            // The next circle is drawn only while circleR is above 10. Its radius is circleR minus
            // distance, with 10 as the floor: circleR 100 and distance 30 give 70, while distance
            // 95 leaves 5, so 10 is used.
            if (presenter.getFightBean().circleR > 10) {
                if (presenter.getFightBean().circleR - presenter.getFightBean().distance >= 10) {
                    if (presenter.getMapType() == 1.0) {
                        LatLng center = new LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                        CircleOptions circleOptions = new CircleOptions()
                                .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                                .center(center)
                                .strokeColor(resource.getColor(R.color.colorCircleTwo))
                                .strokeWidth(2)
                                .radius(presenter.getFightBean().circleR - presenter.getFightBean().distance);
                        circleNext = aMap.addCircle(circleOptions);
                    } else {
                        com.baidu.mapapi.model.LatLng center = new com.baidu.mapapi.model.LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                        com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                                .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                                .center(center).stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo)))
                                .radius(presenter.getFightBean().circleR - presenter.getFightBean().distance);
                        circleNext_b = mBaiduMap.addOverlay(circleOptions);
                    }
                } else {
                    if (presenter.getMapType() == 1.0) {
                        LatLng center = new LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                        CircleOptions circleOptions = new CircleOptions()
                                .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                                .center(center)
                                .strokeColor(resource.getColor(R.color.colorCircleTwo))
                                .strokeWidth(2)
                                .radius(10);
                        circleNext = aMap.addCircle(circleOptions);
                    } else {
                        com.baidu.mapapi.model.LatLng center = new com.baidu.mapapi.model.LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                        com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                                .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                                .center(center).stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo))).radius(10);
                        circleNext_b = mBaiduMap.addOverlay(circleOptions);
                    }
                }
            }
        }
    }

    /**
     * Overlays from the last air-raid draw, split by SDK. setAirRaid removes and clears them all
     * before redrawing from presenter.getLocationAccept().
     */
    private List<Circle> circleRaidList = new ArrayList<>();
    private List<Marker> airRaidMarkerList = new ArrayList<>();
    private List<Overlay> circleRaidList_b = new ArrayList<>();
    private List<Overlay> airRaidMarkerList_b = new ArrayList<>();

    private void setAirRaid() {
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

        // Nothing is drawn when there is no location data or no air-raid list, and any entry with
        // an empty coordinate is skipped on its own.
        if (presenter.getLocationAccept() != null) {
            if (presenter.getLocationAccept().airRaid != null) {
                for (int i = 0; i < presenter.getLocationAccept().airRaid.size(); i++) {
                    LocationAcceptAirRaid acceptAirRaid = presenter.getLocationAccept().airRaid.get(i);
                    if (TextUtils.isEmpty(acceptAirRaid.lat) || TextUtils.isEmpty(acceptAirRaid.lng)) {
                        continue;
                    }
                    if (presenter.getMapType() == 1.0) {
                        LatLng latLng = new LatLng(Double.parseDouble(acceptAirRaid.lat), Double.parseDouble(acceptAirRaid.lng));
                        CircleOptions circleOptions;
                        // timeDistance comes from the server's now and the raid's bombTime, both
                        // parsed with the same pattern. At 30000 ms or less the circle takes the
                        // boom colour with no outline, so 20000 gives the boom style and 45000 the
                        // normal outlined one.
                        long timeDistance = MyUtil.getTimeDistance(presenter.getLocationAccept().now, "yyyy-MM-dd HH:mm:ss", acceptAirRaid.bombTime, "yyyy-MM-dd HH:mm:ss");
                        if (timeDistance <= 30 * 1000) {
                            circleOptions = new CircleOptions().fillColor(resource.getColor(R.color.colorAirRaidBoomHalf)).center(latLng).radius(acceptAirRaid.radius);
                        } else {
                            circleOptions = new CircleOptions()
                                    .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                                    .center(latLng)
                                    .strokeColor(resource.getColor(R.color.colorAirRaid))
                                    .strokeWidth(2)
                                    .radius(acceptAirRaid.radius);
                        }
                        circleRaidList.add(aMap.addCircle(circleOptions));
                        // Each raid also gets marker icon 8 with a title, layered by ValueBean's
                        // air-raid z-index.
                        MarkerOptions markerOption = new MarkerOptions()
                                .position(latLng)
                                .icon(presenter.getGaoDeBitmapDescriptor(8))
                                .title("轰炸")
                                .zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                                .draggable(false);
                        airRaidMarkerList.add(aMap.addMarker(markerOption));
                    } else {
                        com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(Double.parseDouble(acceptAirRaid.lat), Double.parseDouble(acceptAirRaid.lng));
                        com.baidu.mapapi.map.CircleOptions circleOptions;
                        long timeDistance = MyUtil.getTimeDistance(presenter.getLocationAccept().now, "yyyy-MM-dd HH:mm:ss", acceptAirRaid.bombTime, "yyyy-MM-dd HH:mm:ss");
                        if (timeDistance <= 30 * 1000) {
                            circleOptions = new com.baidu.mapapi.map.CircleOptions().fillColor(resource.getColor(R.color.colorAirRaidBoomHalf)).center(latLng).radius(acceptAirRaid.radius);
                        } else {
                            circleOptions = new com.baidu.mapapi.map.CircleOptions()
                                    .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                                    .center(latLng).stroke(new Stroke(2, resource.getColor(R.color.colorAirRaid)))
                                    .radius(acceptAirRaid.radius);
                        }
                        circleRaidList_b.add(mBaiduMap.addOverlay(circleOptions));
                        com.baidu.mapapi.map.MarkerOptions markerOption = new com.baidu.mapapi.map.MarkerOptions()
                                .position(latLng)
                                .icon(presenter.getBaiduBitmapDescriptor(8))
                                .title("轰炸")
                                .zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                                .draggable(false);
                        airRaidMarkerList_b.add(mBaiduMap.addOverlay(markerOption));
                    }
                }
            }
        }
    }

    private List<Marker> airDropMarkerList = new ArrayList<>();
    private List<Overlay> airDropMarkerList_b = new ArrayList<>();

    /**
     * Air drops are markers only, using icon 7, and are rebuilt from scratch on every call like
     * the raids.
     */
    private void setAirDrop() {
        for (int i = 0; i < airDropMarkerList.size(); i++) {
            airDropMarkerList.get(i).remove();
        }
        airDropMarkerList.clear();
        for (int i = 0; i < airDropMarkerList_b.size(); i++) {
            airDropMarkerList_b.get(i).remove();
        }
        airDropMarkerList_b.clear();
        if (presenter.getLocationAccept() != null) {
            if (presenter.getLocationAccept().airDrop != null) {
                for (int i = 0; i < presenter.getLocationAccept().airDrop.size(); i++) {
                    LocationAcceptAirDrop acceptAirDrop = presenter.getLocationAccept().airDrop.get(i);
                    if (TextUtils.isEmpty(acceptAirDrop.lat) || TextUtils.isEmpty(acceptAirDrop.lng)) {
                        continue;
                    }
                    if (presenter.getMapType() == 1.0) {
                        LatLng latLng = new LatLng(Double.parseDouble(acceptAirDrop.lat), Double.parseDouble(acceptAirDrop.lng));
                        MarkerOptions markerOption = new MarkerOptions()
                                .position(latLng)
                                .icon(presenter.getGaoDeBitmapDescriptor(7))
                                .title("空投")
                                .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                                .draggable(false);
                        airDropMarkerList.add(aMap.addMarker(markerOption));
                    } else {
                        com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(Double.parseDouble(acceptAirDrop.lat), Double.parseDouble(acceptAirDrop.lng));
                        com.baidu.mapapi.map.MarkerOptions markerOption = new com.baidu.mapapi.map.MarkerOptions()
                                .position(latLng)
                                .icon(presenter.getBaiduBitmapDescriptor(7))
                                .title("空投")
                                .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                                .draggable(false);
                        airDropMarkerList_b.add(mBaiduMap.addOverlay(markerOption));
                    }
                }
            }
        }
    }

    /**
     * Mortar overlays from the last draw: the inner rings, the outer rings and the optional icons,
     * each list held per SDK and emptied at the start of setMortar.
     */
    private List<Circle> innerCircleMortarList = new ArrayList<>();
    private List<Circle> circleMortarList = new ArrayList<>();
    private List<Marker> mortarMarkerList = new ArrayList<>();
    private List<Overlay> innerCircleMortarList_b = new ArrayList<>();
    private List<Overlay> circleMortarList_b = new ArrayList<>();
    private List<Overlay> mortarMarkerList_b = new ArrayList<>();

    private void setMortar() {
        for (int i = 0; i < innerCircleMortarList.size(); i++) {
            innerCircleMortarList.get(i).remove();
        }
        innerCircleMortarList.clear();
        for (int i = 0; i < circleMortarList.size(); i++) {
            circleMortarList.get(i).remove();
        }
        circleMortarList.clear();
        for (int i = 0; i < mortarMarkerList.size(); i++) {
            mortarMarkerList.get(i).remove();
        }
        mortarMarkerList.clear();
        for (int i = 0; i < innerCircleMortarList_b.size(); i++) {
            innerCircleMortarList_b.get(i).remove();
        }
        innerCircleMortarList_b.clear();
        for (int i = 0; i < circleMortarList_b.size(); i++) {
            circleMortarList_b.get(i).remove();
        }
        circleMortarList_b.clear();
        for (int i = 0; i < mortarMarkerList_b.size(); i++) {
            mortarMarkerList_b.get(i).remove();
        }
        mortarMarkerList_b.clear();
        if (presenter.getMortarList() != null) {
            for (int i = 0; i < presenter.getMortarList().size(); i++) {
                LocationAcceptMortar mortar = (LocationAcceptMortar) presenter.getMortarList().get(i);
                // A fired mortar (isBomb) fills both rings with the bomb colour. Otherwise the
                // blue-team string picks blue and any other team picks red, with the half shade
                // used for the inner ring. bombColor is the team's full colour and serves only as
                // a fired mortar's outline.
                int color = resource.getColor(R.color.colorMortarBomb);
                if (!mortar.isBomb) {
                    if (TextUtils.equals(mortar.team, "蓝队")) {
                        color = resource.getColor(R.color.colorBlueMortar);
                    } else {
                        color = resource.getColor(R.color.colorRedMortar);
                    }
                }
                int innerColor = resource.getColor(R.color.colorMortarBomb);
                if (!mortar.isBomb) {
                    if (TextUtils.equals(mortar.team, "蓝队")) {
                        innerColor = resource.getColor(R.color.colorBlueMortarHalf);
                    } else {
                        innerColor = resource.getColor(R.color.colorRedMortarHalf);
                    }
                }
                int bombColor = resource.getColor(R.color.colorRedMortar);
                if (TextUtils.equals(mortar.team, "蓝队")) {
                    bombColor = resource.getColor(R.color.colorBlueMortar);
                }
                // The colours are worked out before this check, but an entry without coordinates
                // is still skipped and nothing is drawn for it.
                if (TextUtils.isEmpty(mortar.lat) || TextUtils.isEmpty(mortar.lng)) {
                    continue;
                }
                if (presenter.getMapType() == 1.0) {
                    LatLng center = new LatLng(Double.parseDouble(mortar.lat), Double.parseDouble(mortar.lng));
                    // Each mortar gets two concentric circles: an inner one at half of
                    // mortar.radius and an outer one at the full radius, so a radius of 40 gives
                    // rings of 20 and 40.
                    CircleOptions circleOptions = new CircleOptions()
                            .fillColor(innerColor)
                            .strokeWidth(0)
                            .center(center)
                            .radius(mortar.radius / 2);
                    innerCircleMortarList.add(aMap.addCircle(circleOptions));
                    CircleOptions circleOptions1 = new CircleOptions()
                            .fillColor(color)
                            .center(center)
                            .radius(mortar.radius);
                    // On AMap a fired mortar gets a 5-wide outline in its team colour; the Baidu
                    // branch below sets no outline.
                    if (mortar.isBomb) {
                        circleOptions1.strokeWidth(5).strokeColor(bombColor);
                    } else {
                        circleOptions1.strokeWidth(0);
                    }
                    circleMortarList.add(aMap.addCircle(circleOptions1));
                    // isBombThree adds mortar icon 9 at the centre.
                    if (mortar.isBombThree) {
                        MarkerOptions markerOption = new MarkerOptions()
                                .position(center)
                                .icon(presenter.getGaoDeBitmapDescriptor(9))
                                .title("迫击炮")
                                .zIndex(ValueBean.MAP_MARKER_MORTAR_ZINDEX)
                                .draggable(false);
                        mortarMarkerList.add(aMap.addMarker(markerOption));
                    }
                } else {
                    com.baidu.mapapi.model.LatLng center = new com.baidu.mapapi.model.LatLng(Double.parseDouble(mortar.lat), Double.parseDouble(mortar.lng));
                    com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(innerColor)
                            .center(center).radius(mortar.radius / 2);
                    innerCircleMortarList_b.add(mBaiduMap.addOverlay(circleOptions));
                    com.baidu.mapapi.map.CircleOptions circleOptions1 = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(color)
                            .center(center)
                            .radius(mortar.radius);
                    circleMortarList_b.add(mBaiduMap.addOverlay(circleOptions1));
                    if (mortar.isBombThree) {
                        com.baidu.mapapi.map.MarkerOptions markerOption = new com.baidu.mapapi.map.MarkerOptions()
                                .position(center)
                                .icon(presenter.getBaiduBitmapDescriptor(9))
                                .title("迫击炮")
                                .zIndex(ValueBean.MAP_MARKER_MORTAR_ZINDEX)
                                .draggable(false);
                        mortarMarkerList_b.add(mBaiduMap.addOverlay(markerOption));
                    }
                }
            }
        }
    }

    /**
     * Member markers on the Baidu map. refreshMap removes and clears them before calling setMarker
     * for each team, because setMarker only appends.
     */
    private List<Overlay> markersList_b = new ArrayList<>();

    /**
     * Builds one Baidu marker for each member that has a usable icon and parseable coordinates,
     * then adds them all in a single addOverlays call.
     */
    private void setMarker(List<FightMemberBean> memberBeanList) {
        if (presenter.getFightBean() == null) {
            return;
        }
        List<OverlayOptions> optionsList_b = new ArrayList<>();
        for (int i = 0; i < memberBeanList.size(); i++) {
            FightMemberBean memberBean = memberBeanList.get(i);
            if (memberBean == null) {
                continue;
            }
            BitmapDescriptor bitmapDescriptor;

            //重生战场始终显示头像
            if ((memberBean.hp == 0 || memberBean.out == 1) && presenter.getFightBean().fightTypeId != 11) {
                // Outside fight type 11, an out or dead member uses team icon 3 for the red-team
                // string and icon 4 for any other team, and that icon is stored into photoBitmap.
                if (TextUtils.equals(memberBean.team, "红队")) {
                    bitmapDescriptor = presenter.getBaiduBitmapDescriptor(3);
                } else {
                    bitmapDescriptor = presenter.getBaiduBitmapDescriptor(4);
                }
                if (bitmapDescriptor != null) {
                    memberBean.photoBitmap = bitmapDescriptor;
                }
            } else {
                // Other members use the cached photoBitmap, or icon 1 while none is set.
                if (memberBean.photoBitmap != null) {
                    bitmapDescriptor = memberBean.photoBitmap;
                } else {
                    bitmapDescriptor = presenter.getBaiduBitmapDescriptor(1);
                }
            }
            if (bitmapDescriptor != null && !TextUtils.isEmpty(memberBeanList.get(i).lat) && !TextUtils.isEmpty(memberBeanList.get(i).lng)) {
                double mLat;
                double mLng;
                // A coordinate that does not parse skips only that member.
                try {
                    mLat = Double.parseDouble(memberBeanList.get(i).lat);
                    mLng = Double.parseDouble(memberBeanList.get(i).lng);
                } catch (Exception e) {
                    continue;
                }
                com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(mLat, mLng);
                // The icon is offset by half its height. Markers are draggable on Baidu, whereas
                // the AMap version sets draggable to false.
                OverlayOptions option = new com.baidu.mapapi.map.MarkerOptions()
                        .position(latLng)
                        .icon(bitmapDescriptor)
                        .title(memberBeanList.get(i).bleName)
                        .yOffset(bitmapDescriptor.getBitmap().getHeight() / 2)
                        .zIndex(ValueBean.MAP_MARKER_USER_ZINDEX)
                        .draggable(true);
                optionsList_b.add(option);
            }
        }
        // The new markers are appended to markersList_b, so the next refreshMap can remove them.
        markersList_b.addAll(mBaiduMap.addOverlays(optionsList_b));
    }

    private List<Marker> markersList = new ArrayList<>();

    /**
     * AMap counterpart of setMarker that caches icons in gaoDePhotoBitmap. Icons are centred on
     * the point with anchor 0.5, 0.5, and all markers are added in one addMarkers call that does
     * not move the camera.
     */
    private void setGaoDeMarker(List<FightMemberBean> memberBeanList) {
        if (presenter.getFightBean() == null) {
            return;
        }
        ArrayList<MarkerOptions> optionList = new ArrayList<>();
        for (int i = 0; i < memberBeanList.size(); i++) {
            FightMemberBean memberBean = memberBeanList.get(i);
            if (memberBean == null) {
                continue;
            }
            com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor;
            //重生战场始终显示头像
            if ((memberBean.hp == 0 || memberBean.out == 1) && presenter.getFightBean().fightTypeId != 11) {
                if (TextUtils.equals(memberBean.team, "红队")) {
                    bitmapDescriptor = presenter.getGaoDeBitmapDescriptor(3);
                } else {
                    bitmapDescriptor = presenter.getGaoDeBitmapDescriptor(4);
                }
                if (bitmapDescriptor != null) {
                    memberBean.gaoDePhotoBitmap = bitmapDescriptor;
                }
            } else {
                if (memberBean.gaoDePhotoBitmap != null) {
                    bitmapDescriptor = memberBean.gaoDePhotoBitmap;
                } else {
                    bitmapDescriptor = presenter.getGaoDeBitmapDescriptor(1);
                }
            }
            if (bitmapDescriptor != null && !TextUtils.isEmpty(memberBeanList.get(i).lat) && !TextUtils.isEmpty(memberBeanList.get(i).lng)) {
                double mLat;
                double mLng;
                try {
                    mLat = Double.parseDouble(memberBeanList.get(i).lat);
                    mLng = Double.parseDouble(memberBeanList.get(i).lng);
                } catch (Exception e) {
                    continue;
                }
                LatLng latLng = new LatLng(mLat, mLng);
                MarkerOptions markerOption = new MarkerOptions()
                        .position(latLng)
                        .icon(bitmapDescriptor)
                        .title(memberBeanList.get(i).bleName)
                        .zIndex(ValueBean.MAP_MARKER_USER_ZINDEX)
                        .anchor(0.5f, 0.5f)
                        .draggable(false);
                optionList.add(markerOption);
            }
        }
        markersList.addAll(aMap.addMarkers(optionList, false));
    }

    /************************************************************************************************************************************/
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        //只处理方向传感器
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {//获取当前传感器返回的临时方向值
            // The orientation azimuth is shifted by 270 for the landscape screen, and the compass
            // turns the opposite way: an azimuth of 300 gives a degree of 30, a compass rotation
            // of -30 and a currentDegree of -30.
            float degree = sensorEvent.values[0] - 270;
            //旋转指南针
            compassLayout.setRotation(-degree);
            currentDegree = -degree;//更新当前的方向值
            // Only the Baidu path moves the map here, and it waits until a position other than 0,0
            // is known.
            if (presenter.getMapType() == 2.0) {
                if (!(presenter.getMyLat() == 0 && presenter.getMyLng() == 0)) {
                    // 构造定位数据
                    MyLocationData locData = new MyLocationData.Builder()
                            .direction(-currentDegree) // 此处设置开发者获取到的方向信息，顺时针0-360
                            .accuracy(0) // 定位精度
                            .latitude(presenter.getMyLat())
                            .longitude(presenter.getMyLng())
                            .build();
                    // The location layer receives the heading as direction, which works out to
                    // degree again: 30 in the example above.
                    mBaiduMap.setMyLocationData(locData);

                    // By default the camera keeps its zoom and centre and only rotates. The first
                    // reading after a fresh start centres on the user at zoom 23, and isFollow
                    // keeps the camera centred on every reading.
                    float zoomLevel = mBaiduMap.getMapStatus().zoom;
                    com.baidu.mapapi.model.LatLng mLatLng = mBaiduMap.getMapStatus().target;
                    if (isFirstLoc) {
                        isFirstLoc = false;
                        zoomLevel = 23;
                        mLatLng = new com.baidu.mapapi.model.LatLng(presenter.getMyLat(), presenter.getMyLng());
                    }
                    if (isFollow) {
                        mLatLng = new com.baidu.mapapi.model.LatLng(presenter.getMyLat(), presenter.getMyLng());
                    }
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.overlook(180)
                            .rotate(-currentDegree)
                            .target(mLatLng)
                            .zoom(zoomLevel);
                    // This animation runs on every sensor event, which arrives at the game rate
                    // set when onResume registered the listener.
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_btn:
                // Refresh re-sends the position only if the socket is connected, then pings or
                // reconnects the web socket, shows a timed wait and reloads data. onRefreshData or
                // its error callbacks clear the wait.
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
                        MyToast.showText(RFightingV2HActivity.this, "超时，请重试");
                        presenter.initSocketEnforce(true);
                    }
                });
                presenter.refreshData();
                break;
            case R.id.fight_back:
                finish();
                break;
            case R.id.fight_map_type_1:
                // Buttons 1 and 2 choose the normal or satellite map on whichever SDK is active.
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
                // The compass opens the match's map image when one was set.
                if (presenter.getFightBean() != null && !TextUtils.isEmpty(presenter.getFightBean().mapPhoto)) {
                    ActivityStartUtil.startFightingMapActivity(this, presenter.getFightBean().mapPhoto, true);
                } else {
                    MyToast.showText(this, "本局没有设置地图");
                }
                break;
            case R.id.set_fight_chat_layout:
                // Toggles the chat panel between heights 237 and 330 as passed to MyUtil, swapping
                // the arrow and background to match the tag flipped here.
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
            case R.id.device_setting:
                if (presenter.getFightBean() != null) {
                    // The device dialog opens on the fight's current voltage level.
                    fightRDeviceSettingDialog.show(presenter.getFightBean().voltage);
                }
                break;
            case R.id.set_poison:
                if (presenter.getFightBean() != null) {
                    // Setting the poison circle is blocked when any fence exists or for fight type
                    // 11, and is otherwise allowed only in states 0 and 1.
                    if (presenter.getFenceList().size() > 0) {
                        MyToast.showText(this, "已设置电子围栏，不可设置毒圈");
                        return;
                    }
                    if (presenter.getFightBean().fightTypeId == 11) {
                        MyToast.showText(this, "重生战场不能使用");
                        return;
                    }
                    if (presenter.getFightStateValue() == 0 || presenter.getFightStateValue() == 1) {
                        ActivityStartUtil.startActivity(this, SetPoisonHActivity.class);
                    } else {
                        MyToast.showText(this, "开战中不可设置缩圈");
                    }
                }
                break;
            case R.id.upload_video:
                showVideoDialog();
                break;
            case R.id.set_mission:
                if (presenter.getFightBean() != null) {
                    // Opens the mission dialog with the rule text for this fight type.
                    fightMissionDialog.show(presenter.getFight(), resource.getString(MyUtil.getFightRule(presenter.getFightBean().fightTypeId)), WebSocketFileAccept.FILE_TYPE_MISSION, "");
                }
                break;
            case R.id.set_air_raid:
                if (presenter.getFightBean() != null) {
                    // Air raid and air drop can be set only in state 2.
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
            case R.id.set_mission_2:
                // Second copy of the mission button, in the function row that onRefreshData shows
                // during the fight.
                fightMissionDialog.show(presenter.getFight(), resource.getString(MyUtil.getFightRule(presenter.getFightBean().fightTypeId)), WebSocketFileAccept.FILE_TYPE_MISSION, "");
                break;
            case R.id.speak_all:
                setSpeakTeam("");
                break;
            case R.id.speak_blue:
                setSpeakTeam("蓝队");
                break;
            case R.id.speak_red:
                setSpeakTeam("红队");
                break;
            case R.id.change_team:
                changeTeam();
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
            case R.id.share_fight_btn:
                showShareDialog();
                break;
            case R.id.end_fight_btn:
                // Ending the fight asks for confirmation first, and endFight(3) is sent only from
                // the positive button; start_fight_btn shows the same dialog in state 2.
                CustomDialog customDialog = new CustomDialog(this, R.style.dialog);
                customDialog.setTitle("提示").setContent("是否结束战事？").setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        presenter.endFight(3);
                        dialog.cancel();
                    }
                }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {

                    }
                }).show();
                customDialog.setCancelOutside(true);

                break;
            case R.id.team_msg_btn:
                // Opening and closing both call the same animation helper with the panel width;
                // the dark background is shown only while the team list is open.
                MyUtil.getViewLeftAppearAnim(teamListLayout, teamListLayout.getWidth(), 500).start();
                teamListLayoutBg.setVisibility(View.VISIBLE);
                break;
            case R.id.close_team_list:
                MyUtil.getViewLeftAppearAnim(teamListLayout, teamListLayout.getWidth(), 500).start();
                teamListLayoutBg.setVisibility(View.GONE);
                break;
            case R.id.club_msg_btn:
                MyUtil.getViewLeftAppearAnim(clubMsgLayout, clubMsgLayout.getWidth(), 400).start();
                break;
            case R.id.close_club:
                MyUtil.getViewLeftAppearAnim(clubMsgLayout, clubMsgLayout.getWidth(), 400).start();
                break;
        }
    }

    /**
     * An empty team means everyone, and the blue or red string highlights that team's button. Any
     * other string changes no button but is still passed to the presenter, whose value
     * recordSuccess sends with each voice clip.
     */
    private void setSpeakTeam(String team) {
        if (TextUtils.isEmpty(team)) {
            speakAll.setBackgroundResource(R.mipmap.horizontal_r_fight_all_speak_d);
            speakBlue.setBackgroundResource(R.mipmap.horizontal_r_fight_blue_speak_u);
            speakRed.setBackgroundResource(R.mipmap.horizontal_r_fight_red_speak_u);
        } else {
            if (TextUtils.equals(team, "蓝队")) {
                speakAll.setBackgroundResource(R.mipmap.horizontal_r_fight_all_speak_u);
                speakBlue.setBackgroundResource(R.mipmap.horizontal_r_fight_blue_speak_d);
                speakRed.setBackgroundResource(R.mipmap.horizontal_r_fight_red_speak_u);
            } else if (TextUtils.equals(team, "红队")) {
                speakAll.setBackgroundResource(R.mipmap.horizontal_r_fight_all_speak_u);
                speakBlue.setBackgroundResource(R.mipmap.horizontal_r_fight_blue_speak_u);
                speakRed.setBackgroundResource(R.mipmap.horizontal_r_fight_red_speak_d);
            }
        }
        presenter.setSpeakTeam(team);
    }

    /**
     * When true, onSensorChanged keeps the Baidu camera centred on the user at every reading.
     */
    private boolean isFollow = false;

    /**
     * Type 1 gives the normal map and any other value gives satellite; the two button images swap
     * between their pressed and released versions.
     */
    private void setMapType(int type) {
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

    private void setGaoDeMapType(int type) {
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
     * State 1 starts test mode, state 0 ends it and state 2 refuses. Each request shows a timed
     * wait. On success it flips tryMode and the state, adds a chat line, updates the label and
     * icon, and redraws both lists so the gun images follow the new state.
     */
    public void tryMode() {
        if (presenter.getFightStateValue() == 1) {
            waitDialogUtil.showDialogWithTime("设置测试模式中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    MyToast.showText(RFightingV2HActivity.this, "超时，请重试");
                    presenter.initSocketEnforce(true);
                }
            });
            TryFightData tryFightData = new TryFightData();
            tryFightData.cmd = "TryMode";
            tryFightData.fight = presenter.getFight();
            tryFightData.user = presenter.getUserId();
            tryFightData.mode = 1;
            presenter.sendSocketMsg(tryFightData, new MessageQueen.OnSendMsgCallback() {
                @Override
                public void sendMsgSuccess(String msg) {
                    // Entering test mode sets state 0, in which the team rows show every gun with
                    // the usable image.
                    presenter.getFightBean().tryMode = 1;
                    presenter.setFightStateValue(0);
                    presenter.setFightChatList(1, "测试开始");
                    fightState.setText(resource.getString(R.string.try_fight));
                    tryFightBtn.setImageResource(R.mipmap.horizontal_r_fight_end_try_fight);
                    refreshList("红队");
                    refreshList("蓝队");
                    MyToast.showText(RFightingV2HActivity.this, "测试开始");
                    waitDialogUtil.cancelTimer();
                }

                @Override
                public void sendMsgFailure(String s) {
                    MyToast.showText(RFightingV2HActivity.this, s);
                    waitDialogUtil.cancelTimer();
                }

                @Override
                public void sendMsgInvalid(String errorMsg) {
                    MyToast.showText(RFightingV2HActivity.this, "对局已结束");
                    waitDialogUtil.cancelTimer();
                }
            });
        } else if (presenter.getFightStateValue() == 0) {
            waitDialogUtil.showDialogWithTime("结束测试中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    MyToast.showText(RFightingV2HActivity.this, "超时，请重试");
                    presenter.initSocketEnforce(true);
                }
            });
            TryFightData tryFightData = new TryFightData();
            tryFightData.cmd = "TryMode";
            tryFightData.fight = presenter.getFight();
            tryFightData.user = presenter.getUserId();
            tryFightData.mode = 0;
            presenter.sendSocketMsg(tryFightData, new MessageQueen.OnSendMsgCallback() {
                @Override
                public void sendMsgSuccess(String msg) {
                    // Ending test mode returns to state 1, in which the rows show the other gun
                    // image.
                    presenter.getFightBean().tryMode = 0;
                    presenter.setFightStateValue(1);
                    presenter.setFightChatList(1, "测试结束");
                    fightState.setText(resource.getString(R.string.end_try_fight));
                    tryFightBtn.setImageResource(R.mipmap.horizontal_r_fight_try_fight);
                    refreshList("红队");
                    refreshList("蓝队");
                    MyToast.showText(RFightingV2HActivity.this, "测试结束");
                    waitDialogUtil.cancelTimer();
                }

                @Override
                public void sendMsgFailure(String s) {
                    MyToast.showText(RFightingV2HActivity.this, s);
                    waitDialogUtil.cancelTimer();
                }

                @Override
                public void sendMsgInvalid(String errorMsg) {
                    MyToast.showText(RFightingV2HActivity.this, "对局已结束");
                    waitDialogUtil.cancelTimer();
                }
            });
        } else if (presenter.getFightStateValue() == 2) {
            // Running fights cannot enter test mode; the long toast tells the referee so.
            MyToast.showLongText(this, "开战中，不可测试");
        } else {
            presenter.getFightStateValue();
        }
    }

    //检查是否含有首领
    private boolean getHasLeader(List<FightMemberBean> fightMemberBeanList) {
        // Returns true as soon as any member's role list contains RoleData.VIP. Members with a
        // null role list are skipped, and an empty list gives false.
        boolean isHasLeader = false;
        for (int i = 0; i < fightMemberBeanList.size(); i++) {
            if (fightMemberBeanList.get(i).role != null) {
                for (String s : fightMemberBeanList.get(i).role) {
                    if (TextUtils.equals(s, RoleData.VIP)) {
                        isHasLeader = true;
                        break;
                    }
                }
                if (isHasLeader) {
                    break;
                }
            }
        }
        return isHasLeader;
    }

    private void startFight() {
        // States 0 and 1 start the fight; in state 2 the same button asks whether to end it.
        if (presenter.getFightStateValue() == 0 || presenter.getFightStateValue() == 1) {
            // Fight type 5 needs a VIP role in each team; a team without one opens the team dialog
            // instead of starting the fight.
            if (presenter.getFightBean().fightTypeId == 5) {
                if (!getHasLeader(presenter.getRedDataList())) {
                    MyToast.showText(this, "红队没有设置首领");
                    changeTeam();
                    return;
                }
                if (!getHasLeader(presenter.getBlueDataList())) {
                    MyToast.showText(this, "蓝队没有设置首领");
                    changeTeam();
                    return;
                }
            }
            waitDialogUtil.showDialogWithTime("进入开战中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    MyToast.showText(RFightingV2HActivity.this, "超时，请重试");
                    presenter.initSocketEnforce(true);
                }
            });
            StartFightData startFightData = new StartFightData();
            startFightData.cmd = "Start";
            startFightData.fight = presenter.getFight();
            startFightData.user = presenter.getUserId();
            presenter.sendSocketMsg(startFightData, new MessageQueen.OnSendMsgCallback() {
                @Override
                public void sendMsgSuccess(String msg) {
                    MyToast.showText(RFightingV2HActivity.this, "战斗开始");
                    presenter.setFightChatList(1, "战斗开始");
                    // On success the wait timer is left running; it stops when onRefreshData or
                    // its error callbacks run, or when it fires and forces a socket reinit.
                    presenter.refreshData();
                }

                @Override
                public void sendMsgFailure(String s) {
                    MyToast.showText(RFightingV2HActivity.this, s);
                    waitDialogUtil.cancelTimer();
                }

                @Override
                public void sendMsgInvalid(String errorMsg) {
                    MyToast.showText(RFightingV2HActivity.this, "对局已结束");
                    waitDialogUtil.cancelTimer();
                }
            });
        } else if (presenter.getFightStateValue() == 2) {
            CustomDialog customDialog = new CustomDialog(this, R.style.dialog);
            customDialog.setTitle("提示").setContent("是否结束战事？").setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    presenter.endFight(3);
                    dialog.cancel();
                }
            }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
                @Override
                public void onNegativeClick(Dialog dialog) {

                }
            }).show();
            customDialog.setCancelOutside(true);
        } else {
            presenter.getFightStateValue();
        }
    }

    @Override
    public void receiveEnd() {
        // Presenter callback at the end of a match: fight type 11 opens its own result screen,
        // every other type opens the common one, and this screen closes.
        if (presenter.getFightBean().fightTypeId == 11) {
            ActivityStartUtil.startActivity(this, RFightResultType11HActivity.class);
        } else {
            ActivityStartUtil.startActivity(this, RFightResultHActivity.class);
        }
        finish();
    }

    private void changeTeam() {
        if (presenter.getFightBean() == null) {
            return;
        }
        // Regrouping is allowed only in states 0 and 1.
        if (presenter.getFightStateValue() != 0 && presenter.getFightStateValue() != 1) {
            return;
        }
        fightGroupTeamDialog.show(presenter.getFight(), presenter.getFightBean().fightTypeId);
        // From here on onRefreshData stops opening the team dialog by itself.
        firstGroup = true;
    }

    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new AlertDialog.Builder(this);
            shareDialog.setTitle("选择链接形式");
            shareDialog.setItems(shareDialogItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (shareDialogItems[which]) {
                        case "提取观战链接（可直接打开）":
                            String url = RetrofitHttpTask.getWatchFightUrl(presenter.getFight());
                            MyUtil.copyContentToClipboard(RFightingV2HActivity.this, url);
                            showShareDetailDialog(url);
                            break;
                        case "提取观战链接（需二次验证）":
                            // The link for this fight is copied to the clipboard and then shown in
                            // a dialog so the referee can read it.
                            String encryptUrl = RetrofitHttpTask.getWatchFightEncryptUrl(presenter.getFight());
                            MyUtil.copyContentToClipboard(RFightingV2HActivity.this, encryptUrl);
                            showShareDetailDialog(encryptUrl);
                            break;
                    }

                }
            });
        }
        shareDialog.show();
    }

    private void showShareDetailDialog(String url) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("观战网址已复制");
        dialog.setMessage(url);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void showVideoDialog() {
        // Built on first use and reused; the choice either opens the horizontal camera or the
        // video picker, whose result goes to pictureSelectCallBack.
        if (takeVideoDialog == null) {
            takeVideoDialog = new AlertDialog.Builder(this);
            takeVideoDialog.setTitle("选择上传方式");
            takeVideoDialog.setItems(takeVideoDialogItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (takeVideoDialogItems[which]) {
                        case "拍摄":
                            ShotPresenter.getInstance().startShotVideoHorizontalActivity(RFightingV2HActivity.this);
                            break;
                        case "选择视频":
                            MyUtil.getRefereeVideoConfig(RFightingV2HActivity.this, 45, 0, new ArrayList<LocalMedia>(), pictureSelectCallBack);
                            break;
                    }
                }
            });
        }
        takeVideoDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3002 with RESULT_OK carries the recorded file path in the video_path extra,
        // and that file is uploaded for this fight.
        if (requestCode == 3002 && resultCode == Activity.RESULT_OK) {
            String shotVideoPath = data.getStringExtra("video_path");
            UpLoadImpl.getInstance(getApplicationContext()).upLoad(presenter.getToken(), presenter.getUserId(), presenter.getFightBean().fight, shotVideoPath);
        }
    }

    private OnResultCallbackListener<LocalMedia> pictureSelectCallBack = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(List<LocalMedia> result) {
            // Only the first selected file is uploaded; an empty result does nothing.
            if (result.size() > 0) {
                List<Media> mediaList = MyUtil.localMediaToMedia(result);
                String videoPath = mediaList.get(0).path;
                UpLoadImpl.getInstance(getApplicationContext()).upLoad(presenter.getToken(), presenter.getUserId(), presenter.getFightBean().fight, videoPath);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (listDialogItems != null) {
            if (listDialog == null) {
                listDialog = new AlertDialog.Builder(this);
            }
            // The builder is reused, so the title and items are set again on every click, and the
            // clicked position is captured for the chosen action.
            listDialog.setTitle("用户：" + getListByAdapter(adapter).get(position).userName);
            listDialog.setItems(listDialogItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogItemClick(listDialogItems[which], adapter, position);
                }
            });
            listDialog.show();
        }
    }

    private void dialogItemClick(String itemName, BaseQuickAdapter adapter, int position) {
        // Actions are matched by text, so these labels must match the arrays assigned to
        // listDialogItems exactly.
        switch (itemName) {
            case "枪支上锁":
                setGunLock(getListByAdapter(adapter).get(position), 1);
                break;
            case "枪支解锁":
                setGunLock(getListByAdapter(adapter).get(position), 0);
                break;
                case "踢出对局":
                    // Kicking works only during the fight and only for members whose out flag is
                    // 0; out 1 just reports that the member is already out.
                    if (presenter.getFightStateValue() == 2) {
                        if (getListByAdapter(adapter).get(position).out == 1) {
                            MyToast.showText(this, "已出局");
                        } else if (getListByAdapter(adapter).get(position).out == 0) {
                            forceOut(getListByAdapter(adapter), adapter, position);
                        }
                    } else {
                        MyToast.showText(this, "未开战");
                    }
                    break;
                case "移除用户":
                    // Removal is refused during the fight and allowed in every other state.
                    if (presenter.getFightStateValue() != 2) {
                        deleteMember(getListByAdapter(adapter), adapter, position);
                    } else {
                        MyToast.showText(this, "已开战，不可移除");
                    }
                    break;
        }
    }

    private List<FightMemberBean> getListByAdapter(BaseQuickAdapter adapter) {
        // Any adapter other than blueAdapter maps to the red list.
        if (adapter == blueAdapter) {
            return presenter.getBlueDataList();
        } else {
            return presenter.getRedDataList();
        }
    }

    private void setGunLock(FightMemberBean bean, int locked) {
        // Before sending GunLock, checks that the fight is running and that the member is neither
        // out nor at 0 hp.
        if (presenter.getFightStateValue() != 2) {
            MyToast.showText(this, "未开战");
            return;
        }
        if (bean.out == 1) {
            MyToast.showText(this, "用户已出局");
            return;
        }
        if (bean.hp == 0) {
            MyToast.showText(this, "用户已阵亡");
            return;
        }
        GunLockData gunLockData = new GunLockData();
        gunLockData.cmd = "GunLock";
        gunLockData.fight = presenter.getFight();
        gunLockData.user = presenter.getUserId();
        gunLockData.targetUser = bean.user;
        gunLockData.team = bean.team;
        gunLockData.lock = locked;
        presenter.sendSocketMsg(gunLockData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                // The presenter records the new lock for that user and team once the socket
                // confirms it.
                presenter.refreshLock(bean.user, locked, bean.team);
                if (locked == 1) {
                    MyToast.showText(RFightingV2HActivity.this, "锁枪成功");
                } else {
                    MyToast.showText(RFightingV2HActivity.this, "解锁成功");
                }
            }

            @Override
            public void sendMsgFailure(String s) {
                MyToast.showText(RFightingV2HActivity.this, s);
                waitDialogUtil.cancelDialog();
            }

            @Override
            public void sendMsgInvalid(String errorMsg) {
                MyToast.showText(RFightingV2HActivity.this, "对局已结束");
                waitDialogUtil.cancelDialog();
            }
        });
    }

    private void forceOut(List<FightMemberBean> list, BaseQuickAdapter adapter, int position) {
        waitDialogUtil.showDialogWithTime("正在踢出对局...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(RFightingV2HActivity.this, "超时，请重试");
                presenter.initSocketEnforce(true);
            }
        });
        OutData outData = new OutData();
        outData.cmd = "Out";
        outData.fight = presenter.getFight();
        outData.user = presenter.getUserId();
        outData.targetUser = list.get(position).user;
        outData.team = list.get(position).team;
        presenter.sendSocketMsg(outData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                // The member is marked out in the same list the adapter shows, the whole list is
                // redrawn and the team totals are recounted.
                FightMemberBean newMember = list.get(position);
                newMember.out = 1;
                list.set(position, newMember);
                adapter.notifyDataSetChanged();
                waitDialogUtil.cancelTimer();
                refreshListCalculate(newMember.team);
            }

            @Override
            public void sendMsgFailure(String s) {
                MyToast.showText(RFightingV2HActivity.this, s);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String errorMsg) {
                MyToast.showText(RFightingV2HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * 移除用户
     */
    public void deleteMember(List<FightMemberBean> list, BaseQuickAdapter adapter, int position) {
        waitDialogUtil.showDialogWithTime("移除中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(RFightingV2HActivity.this, "超时，请重试");
                presenter.initSocketEnforce(true);
            }
        });
        DeleteData deleteData = new DeleteData();
        deleteData.cmd = "Delete";
        deleteData.fight = presenter.getFight();
        deleteData.user = presenter.getUserId();
        deleteData.targetUser = list.get(position).user;
        deleteData.team = list.get(position).team;
        presenter.sendSocketMsg(deleteData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                // adapter.remove drops the row from the adapter's data, which is the list handed
                // to it at construction, and the totals are then recounted for the removed
                // member's team.
                adapter.remove(position);
                MyToast.showText(RFightingV2HActivity.this, "移除成功");
                refreshListCalculate(deleteData.team);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String s) {
                MyToast.showText(RFightingV2HActivity.this, s);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String errorMsg) {
                MyToast.showText(RFightingV2HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /******************************************** socket******************************************************/
    @Override
    public void refreshFightTime(String time) {
        // The presenter may call this from any thread; posting to handler moves the text update
        // onto the main thread.
        Message message = Message.obtain();
        message.what = TIME_REFRESH;
        message.obj = time;
        handler.sendMessage(message);
    }

    /**
     * Id of the Baidu custom style last applied; an empty or unchanged mapStyle leaves the map as
     * it is.
     */
    private String mapStyleId = "";

    @Override
    public void onRefreshData(FightBean fightBean) {//刷新标题
        // Custom styles apply only to the Baidu view. On the AMap path mMapView is null and
        // mapStyleId never changes, so this check repeats on every refresh.
        if (!TextUtils.isEmpty(fightBean.mapStyle) && !TextUtils.equals(mapStyleId, fightBean.mapStyle)) {
            if (mMapView != null) {
                mapStyleId = fightBean.mapStyle;
                mMapView.setMapCustomStyleEnable(true);
                MapCustomStyleOptions styleOptions = new MapCustomStyleOptions();
                styleOptions.customStyleId(mapStyleId);
                mMapView.setMapCustomStyle(styleOptions, new com.baidu.mapapi.map.MapView.CustomMapStyleCallBack() {
                    @Override
                    public boolean onCustomMapStyleLoadSuccess(boolean b, String s) {
                        return false;
                    }

                    @Override
                    public boolean onCustomMapStyleLoadFailed(int i, String s, String s1) {
                        return false;
                    }

                    @Override
                    public boolean onPreLoadLastCustomMapStyle(String s) {
                        return false;
                    }
                });
            }
        }
        // The phase comes from the two timestamps: neither set means before the fight, only
        // startTime set means fighting, and any stopTime means ended whatever startTime holds.
        if (TextUtils.isEmpty(fightBean.startTime) && TextUtils.isEmpty(fightBean.stopTime)) {
            //开战前
            if (fightBean.tryMode == 1) {
                fightState.setText(R.string.try_fight);
                tryFightBtn.setImageResource(R.mipmap.horizontal_r_fight_end_try_fight);
            } else {
                fightState.setText(R.string.end_try_fight);
                tryFightBtn.setImageResource(R.mipmap.horizontal_r_fight_try_fight);
            }
            // Until regrouping has happened, the team dialog opens by itself on each refresh; once
            // changeTeam gets past its checks it sets firstGroup and this stops.
            if (!firstGroup) {
                changeTeam();
            }
            // Before the fight only removal is offered; during the fight the list switches to
            // lock, unlock and kick.
            listDialogItems = new String[]{"移除用户"};
            functionLayout1.setVisibility(View.VISIBLE);
            functionLayout2.setVisibility(View.GONE);

            startFightBtn.setImageResource(R.mipmap.horizontal_r_fight_start_fight);
            // The poison button shows its disabled image for type 11 or when fences exist,
            // matching the checks in onClick.
            if (fightBean.fightTypeId == 11 || presenter.getFenceList().size() > 0) {
                setPoison.setImageResource(R.mipmap.horizontal_r_fight_set_poison_d);
            }
        } else if (!TextUtils.isEmpty(fightBean.startTime) && TextUtils.isEmpty(fightBean.stopTime)) {
            //开战中
            fightState.setText(R.string.fighting);
            startFightBtn.setImageResource(R.mipmap.horizontal_r_fight_end_fight);
            //隐藏
            endFightBtn.setVisibility(View.GONE);
            tryFightBtn.setVisibility(View.GONE);
            // With the end and test buttons hidden, the share button takes the margin value 141
            // that endFightBtn had, in place of 339.
            MyUtil.setMarginLayoutParams(shareFightBtn, screenHeight, 195, 90, 153, 0, 141, 0);
            changeTeam.setVisibility(View.GONE);
            functionLayout1.setVisibility(View.GONE);
            functionLayout2.setVisibility(View.VISIBLE);
            listDialogItems = new String[]{"枪支上锁", "枪支解锁", "踢出对局"};
        } else if (!TextUtils.isEmpty(fightBean.stopTime)) {
            // The ended phase opens the result screen for the type and finishes, but the code
            // after this chain still runs on this instance first.
            fightState.setText(R.string.end_fight);
            //结束战事
            if (fightBean.fightTypeId == 11) {
                ActivityStartUtil.startActivity(this, RFightResultType11HActivity.class);
            } else {
                ActivityStartUtil.startActivity(this, RFightResultHActivity.class);
            }
            finish();
        }
        String typeName = MyUtil.getFightTypeName(fightBean.fightTypeId);
        fightTypeName.setText(typeName);
        refereeName.setText(presenter.getFightBean().userName);
        MyUtil.setAvatar(getApplicationContext(), presenter.getFightBean().userPhoto, refereeImg);
        // Type 11 swaps in the reborn panels, which show kill and death totals instead of the
        // alive counts.
        if (presenter.getFightBean().fightTypeId == 11) {
            allKillCount.setText("" + fightBean.killCount);
            listAllNumType11.setText("" + fightBean.killCount);
            bottomBarLeftReborn.setVisibility(View.VISIBLE);
            bottomBarLeft.setVisibility(View.GONE);
            teamListTopLayoutType11.setVisibility(View.VISIBLE);
            teamListTopLayout.setVisibility(View.GONE);
        } else {
            bottomBarLeftReborn.setVisibility(View.GONE);
            bottomBarLeft.setVisibility(View.VISIBLE);
            teamListTopLayoutType11.setVisibility(View.GONE);
            teamListTopLayout.setVisibility(View.VISIBLE);
        }
        // Any successful refresh ends a pending wait started by refresh, start or initSocket.
        waitDialogUtil.cancelTimer();
    }

    @Override
    public void onRefreshDataError(Throwable e, String errorMsg) {
        MyToast.showText(this, errorMsg);
        waitDialogUtil.cancelTimer();
    }

    @Override
    public void onRefreshDataFailure(int errorCode, String msg) {
        MyToast.showText(this, msg);
        waitDialogUtil.cancelTimer();
    }

    @Override
    public void refreshOne(String team, int position) {
        // Row refreshes are posted with the position in arg1; team strings other than red or blue
        // are ignored.
        if (TextUtils.equals(team, "红队")) {
            Message message = Message.obtain();
            message.what = REFRESH_RED_ONE;
            message.arg1 = position;
            handler.sendMessage(message);
        } else if (TextUtils.equals(team, "蓝队")) {
            Message message = Message.obtain();
            message.what = REFRESH_BLUE_ONE;
            message.arg1 = position;
            handler.sendMessage(message);
        }
    }

    @Override
    public void refreshList(String team) {
        if (TextUtils.equals(team, "红队")) {
            Message message = Message.obtain();
            message.what = REFRESH_RED;
            handler.sendMessage(message);
        } else if (TextUtils.equals(team, "蓝队")) {
            Message message = Message.obtain();
            message.what = REFRESH_BLUE;
            handler.sendMessage(message);
        }
    }

    @Override
    public void refreshListCalculate(String team) {
        // Type 11 shows summed deaths through countDie. Other types show alive/total for the given
        // team, with the alive part coloured and set at 18 sp: with 3 of 5 alive both labels read
        // 3/5, and the list header styles the 3.
        if (presenter.getFightBean() != null) {
            if (presenter.getFightBean().fightTypeId == 11) {
                countDie(team);
            } else {
                if (TextUtils.equals(team, "红队")) {
                    redNum.setText(MyUtil.getExistNum(presenter.getRedDataList()) + "" + "/" + presenter.getRedDataList().size());
                    String s1 = "" + MyUtil.getExistNum(presenter.getRedDataList());
                    String s2 = "/" + presenter.getRedDataList().size();
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append(s1).append(s2);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(resource.getColor(R.color.colorFightNewText5)), 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new AbsoluteSizeSpan(MyUtil.sp2px(this, 18)), 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    listRedNum.setText(spannableStringBuilder);
                } else if (TextUtils.equals(team, "蓝队")) {
                    blueNum.setText(MyUtil.getExistNum(presenter.getBlueDataList()) + "" + "/" + presenter.getBlueDataList().size());
                    String s1 = "" + MyUtil.getExistNum(presenter.getBlueDataList());
                    String s2 = "/" + presenter.getBlueDataList().size();
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append(s1).append(s2);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(resource.getColor(R.color.colorFightNewText1)), 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new AbsoluteSizeSpan(MyUtil.sp2px(this, 18)), 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    listBlueNum.setText(spannableStringBuilder);
                }
            }
        }
    }

    private void countDie(String team) {
        // The blue members' summed dieCount goes into the red-side labels and the red sum into the
        // blue-side ones; blue die counts of 2, 0 and 3 make redRebornNum show 5.
        if (TextUtils.equals(team, "蓝队")) {
            int num = 0;
            for (int i = 0; i < presenter.getBlueDataList().size(); i++) {
                num += presenter.getBlueDataList().get(i).dieCount;
            }
            redRebornNum.setText(num + "");
            listRedNumType11.setText(num + "");
        } else if (TextUtils.equals(team, "红队")) {
            int num = 0;
            for (int i = 0; i < presenter.getRedDataList().size(); i++) {
                num += presenter.getRedDataList().get(i).dieCount;
            }
            blueRebornNum.setText(num + "");
            listBlueNumType11.setText(num + "");
        }
    }

    @Override
    public void refreshMeLocate(double lat, double lng) {
        // Only the AMap path acts here, centring the camera at zoom 22 on the first fix; the Baidu
        // map is centred from onSensorChanged instead.
        if (presenter.getMapType() == 1.0) {
            Log.d("dfasdfrdw", "gsaode");
            if (isFirstLoc) {
                isFirstLoc = false;
                //设置当前地图显示为当前位置
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(presenter.getMyLat(), presenter.getMyLng()), 22));
            }
        }
    }

    @Override
    public void refreshMap() {
        // Rebuilds every overlay from presenter state: circles and fence first, then member
        // markers, which are removed and cleared beforehand because the marker builders only
        // append, then air raids, drops and mortars.
        setCircle();
        setFence();
        if (presenter.getMapType() == 1.0) {
            for (int i = 0; i < markersList.size(); i++) {
                markersList.get(i).remove();
            }
            markersList.clear();
            setGaoDeMarker(presenter.getRedDataList());
            setGaoDeMarker(presenter.getBlueDataList());
        } else {
            for (int i = 0; i < markersList_b.size(); i++) {
                markersList_b.get(i).remove();
            }
            markersList_b.clear();
            setMarker(presenter.getRedDataList());
            setMarker(presenter.getBlueDataList());
        }
        setAirRaid();
        setAirDrop();
        setMortar();
    }

    @Override
    public void refreshFightChat(List<FightChatBean> fightChatBeanList) {
        // Expects a single entry appended at the end of the list shared with the adapter; only
        // that slot is notified and the list scrolls to it.
        if (fightChatBeanList.size() > 0) {
            if (fightChatAdapter != null && chatRecyclerView != null) {
                fightChatAdapter.notifyItemInserted(fightChatBeanList.size() - 1);
                chatRecyclerView.scrollToPosition(fightChatBeanList.size() - 1);
            }
        }
    }

    @Override
    public void onVoicePlay(String userName, String voiceTip) {
        Message message = Message.obtain();
        message.what = VOICE_PLAY;
        // arg1 records which values are set: 3 is neither user name nor voice tip, 4 is both, 1
        // is user name only with obj the user name, 2 is voice tip only with obj the voice tip.
        // handleMessage sets text only for 1 and 2; for 3 and 4 the notice shows its previous text.
        if (TextUtils.isEmpty(voiceTip) && TextUtils.isEmpty(userName)) {
            message.arg1 = 3;
        } else if (!TextUtils.isEmpty(voiceTip) && !TextUtils.isEmpty(userName)) {
            message.arg1 = 4;
        } else {
            if (TextUtils.isEmpty(voiceTip)) {
                message.obj = userName;
                message.arg1 = 1;
            } else {
                message.obj = voiceTip;
                message.arg1 = 2;
            }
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
    public void sendMsgFailure(String errorMessage) {
        MyToast.showText(this, errorMessage);
    }

    @Override
    public void sendMsgInvalid(String errorMsg) {
        MyToast.showText(this, errorMsg);
    }

    @Override
    public void showToast(String message) {
        MyToast.showText(this, message);
    }

    @Override
    public void connectSuccess() {
        // Connect and reconnect successes show the online image and drop any pending connection
        // dialog; the three failure callbacks below show the offline image and start the
        // countdown.
        internet.setImageResource(R.mipmap.horizontal_r_fight_internet_d);
        internetState.setText("战网");
        cancelInternetDialog();
    }

    @Override
    public void connectFailure() {
        internet.setImageResource(R.mipmap.horizontal_r_fight_internet_u);
        internetState.setText("重连中");
        startInternetDialog();
    }

    @Override
    public void socketDisconnect() {
        internet.setImageResource(R.mipmap.horizontal_r_fight_internet_u);
        internetState.setText("重连中");
        startInternetDialog();
    }

    @Override
    public void reConnectSuccess() {
        internet.setImageResource(R.mipmap.horizontal_r_fight_internet_d);
        internetState.setText("战网");
        cancelInternetDialog();
    }

    @Override
    public void reConnectFail() {
        internet.setImageResource(R.mipmap.horizontal_r_fight_internet_u);
        internetState.setText("重连中");
        startInternetDialog();
    }

    private void startInternetDialog() {
        // The timer is created once and reused on later failures.
        if (internetDialogTimer == null) {
            internetDialogTimer = new CountDownTimer(5 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    fightInternetDialog.show();
                }
            };
        }
        // The show flag is set when the timer starts, not when the dialog appears, so further
        // failures within the five seconds neither restart the timer nor open more dialogs; a
        // success in that window cancels the timer before the dialog opens.
        if (!fightInternetDialog.isShow()) {
            internetDialogTimer.start();
            fightInternetDialog.setShow(true);
        }
    }

    private void cancelInternetDialog() {
        if (internetDialogTimer != null) {
            internetDialogTimer.cancel();
        }
        // Clearing the flag lets the next failure start a new countdown.
        if (fightInternetDialog.isShow()) {
            fightInternetDialog.cancel();
            fightInternetDialog.setShow(false);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_RED:
                    redAdapter.notifyDataSetChanged();
                    break;
                case REFRESH_RED_ONE:
                    redAdapter.notifyItemChanged(msg.arg1);
                    break;
                case REFRESH_BLUE:
                    blueAdapter.notifyDataSetChanged();
                    break;
                case REFRESH_BLUE_ONE:
                    blueAdapter.notifyItemChanged(msg.arg1);
                    break;
                case VOICE_PLAY:
                    if (msg.arg1 == 1) {
                        voiceNotice.setText(msg.obj + "  " + resource.getString(R.string.speaking));
                    } else if (msg.arg1 == 2) {
                        voiceNotice.setText(msg.obj + "");
                    }
                    // The notice becomes visible on every VOICE_PLAY message, whatever arg1 holds,
                    // and only VOICE_COMPLETE hides it.
                    voiceNotice.setVisibility(View.VISIBLE);
                    break;
                case VOICE_COMPLETE:
                    voiceNotice.setVisibility(View.GONE);
                    break;
                case TIME_REFRESH:
                    fightTime.setText((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * The back key is ignored; the screen closes only through the back button, the connection
     * dialog's close, the permission dialog's exit or the end of the match.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    /**
     * Chat rows show the time and the content, with the user name prefixed for type 3 entries.
     */
    private class FightChatAdapter extends BaseQuickAdapter<FightChatBean, BaseViewHolder> {

        public FightChatAdapter(List<FightChatBean> data) {
            super(R.layout.item_fight_chat_detail, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, FightChatBean item) {
            holder.setText(R.id.time, item.time);
            if (item.type == 3) {
                holder.setText(R.id.content, item.userName + item.content);
            } else {
                holder.setText(R.id.content, item.content);
            }
        }
    }

    /**
     * Red team row: size, helmet and armour levels, roles, out and death marks, gun state and hp
     * bar are all set on every bind, because rows are recycled.
     */
    private class TeamRedAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamRedAdapter(List<FightMemberBean> data) {
            super(R.layout.fight_member_item_horizontal_r_type0, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, FightMemberBean item) {
            LinearLayout fightMemberLayout = holder.getView(R.id.fight_member_layout);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) fightMemberLayout.getLayoutParams();
            // Row width is 595/1080 of the screen height, and the height keeps a 495:180 ratio: at
            // a screen height of 1080 the row is 595 by 216 pixels.
            layoutParams.width = screenHeight * 595 / 1080;
            layoutParams.height = layoutParams.width * 180 / 495;
            fightMemberLayout.setLayoutParams(layoutParams);

            RelativeLayout helmetLayout = holder.getView(R.id.helmet);
            MyUtil.setMarginLayoutParams(helmetLayout, screenHeight, 45, 45, 0, 0, 0, 0);
            ProgressBar progressBar_h = holder.getView(R.id.helmet_progress);
            RelativeLayout armorLayout = holder.getView(R.id.armor);
            MyUtil.setMarginLayoutParams(armorLayout, screenHeight, 45, 45, 0, 0, 4, 4);
            ProgressBar progressBar_a = holder.getView(R.id.armor_progress);
            MyUtil.setMarginLayoutParams((ImageView) holder.getView(R.id.gun), screenHeight, 96, 45, 0, 0, 0, 0);
            // Levels 0 to 3 pick the background. Level 0 hides the durability bar, and higher
            // levels show it through setHelmetArmorUse; any other level changes neither.
            switch (item.helmetLevel) {
                case 0:
                    progressBar_h.setVisibility(View.GONE);
                    helmetLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_helmet_0);
                    break;
                case 1:
                    helmetLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_helmet_1);
                    setHelmetArmorUse(progressBar_h, item);
                    break;
                case 2:
                    helmetLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_helmet_2);
                    setHelmetArmorUse(progressBar_h, item);
                    break;
                case 3:
                    helmetLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_helmet_3);
                    setHelmetArmorUse(progressBar_h, item);
                    break;
            }

            switch (item.armorLevel) {
                case 0:
                    progressBar_a.setVisibility(View.GONE);
                    armorLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_armor_0);
                    break;
                case 1:
                    armorLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_armor_1);
                    setHelmetArmorUse(progressBar_a, item);
                    break;
                case 2:
                    armorLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_armor_2);
                    setHelmetArmorUse(progressBar_a, item);
                    break;
                case 3:
                    armorLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_armor_3);
                    setHelmetArmorUse(progressBar_a, item);
                    break;
            }

            // The referee's own row uses the highlighted background.
            if (item.user == presenter.getUserId()) {
                fightMemberLayout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_red_me);
            } else {
                fightMemberLayout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_red);
            }
            holder.setText(R.id.user_name, item.userName);
            holder.setText(R.id.ble_name, "设备:" + item.bleName);

            // The death count is shown only for fight type 11.
            if (presenter.getFightBean() != null && presenter.getFightBean().fightTypeId == 11) {
                holder.setGone(R.id.die_count, true);
                holder.setText(R.id.die_count, "阵亡: " + item.dieCount);
            } else {
                holder.setGone(R.id.die_count, false);
            }

            MyUtil.setMarginLayoutParams((FrameLayout) holder.getView(R.id.image_layout), screenHeight, 162, 180, 0, 0, 0, 8);
            MyUtil.setMarginLayoutParams((FrameLayout) holder.getView(R.id.image_user_layout), screenHeight, 126, 123, 27, 0, 18, 0);
            ImageView userImg = holder.getView(R.id.user_img);
            MyUtil.setImageWithErrorEmpty(getApplicationContext(), item.userPhoto, userImg, R.mipmap.ic_avator_square, R.mipmap.ic_avator_square);
            // roleArray is handed empty to both the decoration and the adapter and is filled
            // afterwards; the later notifyDataSetChanged makes the adapter show the entries.
            List<String> roleArray = new ArrayList<>();
            RecyclerView recyclerView = holder.getView(R.id.role_recycler);
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            // The previous decoration is removed so this bind's role list decides the last item,
            // and the adapter is rebuilt on every bind.
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            recyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roleArray, false));
            RoleItemAdapter roleItemAdapter = new RoleItemAdapter(roleArray);
            recyclerView.setAdapter(roleItemAdapter);
            // Each known role string adds its label and unknown roles add nothing; a member with
            // several roles gets several labels in list order.
            if (item.role != null) {
                for (String s : item.role) {
                    if (TextUtils.equals(s, RoleData.VIP)) {
                        roleArray.add("首领");
                    }
                    if (TextUtils.equals(s, RoleData.GUNNER)) {
                        roleArray.add("炮兵");
                    }
                    if (TextUtils.equals(s, RoleData.MEDIC)) {
                        roleArray.add("医疗兵");
                    }
                    if (TextUtils.equals(s, RoleData.COMMANDER)) {
                        roleArray.add("指挥官");
                    }
                }
            }
            roleItemAdapter.notifyDataSetChanged();
            // The out image is hidden only when out is 0; any other value shows it.
            if (item.out == 0) {
                holder.setVisible(R.id.user_img_out, false);
            } else {
                holder.setVisible(R.id.user_img_out, true);
            }
            // During the fight the gun shows the usable image only for a member who is in, alive
            // and unlocked. In state 0 it is always usable, and in any other state it shows the
            // other image.
            if (presenter.getFightStateValue() == 2) {
                if (item.out == 1 || item.hp == 0) {
                    holder.setImageResource(R.id.gun, R.mipmap.horizontal_r_fight_item_gun_d);
                } else {
                    if (item.gunLock == 0) {
                        holder.setImageResource(R.id.gun, R.mipmap.horizontal_r_fight_item_gun_u);
                    } else {
                        holder.setImageResource(R.id.gun, R.mipmap.horizontal_r_fight_item_gun_d);
                    }
                }
            } else if (presenter.getFightStateValue() == 0) {
                holder.setImageResource(R.id.gun, R.mipmap.horizontal_r_fight_item_gun_u);
            } else {
                holder.setImageResource(R.id.gun, R.mipmap.horizontal_r_fight_item_gun_d);
            }
            ProgressBar progressBar = holder.getView(R.id.my_blood);
            progressBar.setProgress(item.hp);
            // hp bands pick the bar style: above 90 style5, 71 to 90 style4, 41 to 70 style3, 11
            // to 40 style2, 1 to 10 style1, and 0 style0 with the death image. An out member above
            // 0 hp uses style6 in every band, while hp 55 for a member still in gives style3.
            if (item.hp > 90) {
                holder.setVisible(R.id.user_img_die, false);
                if (item.out == 1) {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (item.hp > 70 && item.hp <= 90) {
                holder.setVisible(R.id.user_img_die, false);
                if (item.out == 1) {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (item.hp > 40 && item.hp <= 70) {
                holder.setVisible(R.id.user_img_die, false);
                if (item.out == 1) {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (item.hp > 10 && item.hp <= 40) {
                holder.setVisible(R.id.user_img_die, false);
                if (item.out == 1) {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (item.hp > 0 && item.hp <= 10) {
                holder.setVisible(R.id.user_img_die, false);
                if (item.out == 1) {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (item.hp == 0) {
                holder.setVisible(R.id.user_img_die, true);
                progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }

        /**
         * The bar shows durability used: max is the full value and progress is full minus
         * remaining, so 100 full with 30 left shows 70. The view id decides whether helmet or
         * armour fields are read.
         */
        private void setHelmetArmorUse(ProgressBar progressBar, FightMemberBean item) {
            progressBar.setVisibility(View.VISIBLE);
            if (progressBar.getId() == R.id.helmet_progress) {
                progressBar.setMax(item.helmetFullDurability);
                progressBar.setProgress(item.helmetFullDurability - item.helmetDurability);
            } else if (progressBar.getId() == R.id.armor_progress) {
                progressBar.setMax(item.armorFullDurability);
                progressBar.setProgress(item.armorFullDurability - item.armorDurability);
            }
        }
    }

    /**
     * Blue team row, bound the same way as TeamRedAdapter apart from the blue backgrounds.
     */
    private class TeamBlueAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamBlueAdapter(List<FightMemberBean> data) {
            super(R.layout.fight_member_item_horizontal_r_type0, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, FightMemberBean item) {
            LinearLayout fightMemberLayout = holder.getView(R.id.fight_member_layout);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) fightMemberLayout.getLayoutParams();
            layoutParams.width = screenHeight * 595 / 1080;
            layoutParams.height = layoutParams.width * 180 / 495;
            fightMemberLayout.setLayoutParams(layoutParams);

            RelativeLayout helmetLayout = holder.getView(R.id.helmet);
            MyUtil.setMarginLayoutParams(helmetLayout, screenHeight, 45, 45, 0, 0, 0, 0);
            ProgressBar progressBar_h = holder.getView(R.id.helmet_progress);
            RelativeLayout armorLayout = holder.getView(R.id.armor);
            MyUtil.setMarginLayoutParams(armorLayout, screenHeight, 45, 45, 0, 0, 4, 4);
            ProgressBar progressBar_a = holder.getView(R.id.armor_progress);
            MyUtil.setMarginLayoutParams((ImageView) holder.getView(R.id.gun), screenHeight, 96, 45, 0, 0,0, 0);
            switch (item.helmetLevel) {
                case 0:
                    progressBar_h.setVisibility(View.GONE);
                    helmetLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_helmet_0);
                    break;
                case 1:
                    helmetLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_helmet_1);
                    setHelmetArmorUse(progressBar_h, item);
                    break;
                case 2:
                    helmetLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_helmet_2);
                    setHelmetArmorUse(progressBar_h, item);
                    break;
                case 3:
                    helmetLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_helmet_3);
                    setHelmetArmorUse(progressBar_h, item);
                    break;
            }

            switch (item.armorLevel) {
                case 0:
                    progressBar_a.setVisibility(View.GONE);
                    armorLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_armor_0);
                    break;
                case 1:
                    armorLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_armor_1);
                    setHelmetArmorUse(progressBar_a, item);
                    break;
                case 2:
                    armorLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_armor_2);
                    setHelmetArmorUse(progressBar_a, item);
                    break;
                case 3:
                    armorLayout.setBackgroundResource(R.mipmap.horizontal_r_fight_item_armor_3);
                    setHelmetArmorUse(progressBar_a, item);
                    break;
            }

            // Blue backgrounds, with the highlighted one for the referee's own row.
            if (item.user == presenter.getUserId()) {
                fightMemberLayout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_blue_me);
            } else {
                fightMemberLayout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_blue);
            }
            holder.setText(R.id.user_name, item.userName);
            holder.setText(R.id.ble_name, "设备:" + item.bleName);

            // Same rule as the red rows: the death count is shown only for fight type 11.
            if (presenter.getFightBean() != null && presenter.getFightBean().fightTypeId == 11) {
                holder.setGone(R.id.die_count, true);
                holder.setText(R.id.die_count, "阵亡: " + item.dieCount);
            } else {
                holder.setGone(R.id.die_count, false);
            }

            MyUtil.setMarginLayoutParams((FrameLayout) holder.getView(R.id.image_layout), screenHeight, 162, 180, 0, 0, 0, 8);
            MyUtil.setMarginLayoutParams((FrameLayout) holder.getView(R.id.image_user_layout), screenHeight, 126, 123, 27, 0, 18, 0);
            ImageView userImg = holder.getView(R.id.user_img);
            MyUtil.setImageWithErrorEmpty(getApplicationContext(), item.userPhoto, userImg, R.mipmap.ic_avator_square, R.mipmap.ic_avator_square);
            List<String> roleArray = new ArrayList<>();
            RecyclerView recyclerView = holder.getView(R.id.role_recycler);
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            recyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roleArray, false));
            RoleItemAdapter roleItemAdapter = new RoleItemAdapter(roleArray);
            recyclerView.setAdapter(roleItemAdapter);
            if (item.role != null) {
                for (String s : item.role) {
                    if (TextUtils.equals(s, RoleData.VIP)) {
                        roleArray.add("首领");
                    }
                    if (TextUtils.equals(s, RoleData.GUNNER)) {
                        roleArray.add("炮兵");
                    }
                    if (TextUtils.equals(s, RoleData.MEDIC)) {
                        roleArray.add("医疗兵");
                    }
                    if (TextUtils.equals(s, RoleData.COMMANDER)) {
                        roleArray.add("指挥官");
                    }
                }
            }
            roleItemAdapter.notifyDataSetChanged();
            if (item.out == 0) {
                holder.setVisible(R.id.user_img_out, false);
            } else {
                holder.setVisible(R.id.user_img_out, true);
            }
            if (presenter.getFightStateValue() == 2) {
                if (item.out == 1 || item.hp == 0) {
                    holder.setImageResource(R.id.gun, R.mipmap.horizontal_r_fight_item_gun_d);
                } else {
                    if (item.gunLock == 0) {
                        holder.setImageResource(R.id.gun, R.mipmap.horizontal_r_fight_item_gun_u);
                    } else {
                        holder.setImageResource(R.id.gun, R.mipmap.horizontal_r_fight_item_gun_d);
                    }
                }
            } else if (presenter.getFightStateValue() == 0) {
                holder.setImageResource(R.id.gun, R.mipmap.horizontal_r_fight_item_gun_u);
            } else {
                holder.setImageResource(R.id.gun, R.mipmap.horizontal_r_fight_item_gun_d);
            }
            ProgressBar progressBar = holder.getView(R.id.my_blood);
            progressBar.setProgress(item.hp);
            // Same hp bands and out override as the red rows.
            if (item.hp > 90) {
                holder.setVisible(R.id.user_img_die, false);
                if (item.out == 1) {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (item.hp > 70 && item.hp <= 90) {
                holder.setVisible(R.id.user_img_die, false);
                if (item.out == 1) {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (item.hp > 40 && item.hp <= 70) {
                holder.setVisible(R.id.user_img_die, false);
                if (item.out == 1) {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (item.hp > 10 && item.hp <= 40) {
                holder.setVisible(R.id.user_img_die, false);
                if (item.out == 1) {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (item.hp > 0 && item.hp <= 10) {
                holder.setVisible(R.id.user_img_die, false);
                if (item.out == 1) {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (item.hp == 0) {
                holder.setVisible(R.id.user_img_die, true);
                progressBar.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }

        /**
         * Same durability-used calculation as the red adapter's helper.
         */
        private void setHelmetArmorUse(ProgressBar progressBar, FightMemberBean item) {
            progressBar.setVisibility(View.VISIBLE);
            if (progressBar.getId() == R.id.helmet_progress) {
                progressBar.setMax(item.helmetFullDurability);
                progressBar.setProgress(item.helmetFullDurability - item.helmetDurability);
            } else if (progressBar.getId() == R.id.armor_progress) {
                progressBar.setMax(item.armorFullDurability);
                progressBar.setProgress(item.armorFullDurability - item.armorDurability);
            }
        }
    }
}
