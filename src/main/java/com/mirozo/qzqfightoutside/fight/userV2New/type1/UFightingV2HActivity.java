package com.mirozo.qzqfightoutside.fight.userV2New.type1;
import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.text.TextUtils;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.UiSettings;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.QRcode.bean.BaseQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.BleQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.HpQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.ReviveQRcodeBean;
import com.mirozo.qzqfightoutside.eventbus.FightMedicQRcode;
import com.mirozo.qzqfightoutside.eventbus.FightQRcode;
import com.mirozo.qzqfightoutside.fight.bean.FightChatBean;
import com.mirozo.qzqfightoutside.nfc.BaseNfcActivity;
import com.mirozo.qzqfightoutside.utils.PermissionsUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.EditDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightDieDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightInternetDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightMissionDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightRebornDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightUDeviceSettingDialog;
import com.mirozo.qzqfightoutside.widget.CustomImageView.FightImageView;
import com.mirozo.qzqfightoutside.widget.roundView.RoundTextView;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UFightingV2HActivity extends BaseNfcActivity implements IUFightingV2Activity, View.OnClickListener,
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private final String TAG = "UFightingV2NewActivity";
    private UFightingV2Presenter presenter;

    private FrameLayout topBarRight;
    private FrameLayout topBarLeftReborn;
    private FrameLayout userLayout;
    private FrameLayout topBarLeft;

    private ImageView userImgLayer;
    private ImageView userImgDie;
    private ImageView userImgOut;

    private TextView userName;
    private ImageView fightBack;
    private RelativeLayout helmet;
    private TextView helmetState;
    private ProgressBar helmetProgress;
    private RelativeLayout gun;
    private TextView gunState;
    private RelativeLayout device;
    private TextView deviceName;
    private TextView deviceState;
    private ProgressBar deviceProgress;
    private ImageView deviceSetting;
    private TextView fightState;
    private TextView fightTypeName;

    private FrameLayout deviceLayout;

    private MapView gaoDeMapView;
    private com.baidu.mapapi.map.MapView mMapView;

    private FightImageView fightBleed;
    private TextView fightTime;
    private TextView voiceNotice;

    private RecyclerView roleRecyclerView;
    private List<String> roleList = new ArrayList<>();
    private RoleAdapter roleAdapter;

    private RecyclerView redRecyclerView;
    private TextView redNum;
    private TextView listRedNum;
    private TextView redRebornNum;
    private TeamRedAdapter redAdapter;

    private RecyclerView blueRecyclerView;
    private TextView blueNum;
    private TextView listBlueNum;
    private TextView blueRebornNum;
    private TeamBlueAdapter blueAdapter;

    private RecyclerView airDropRecycler;
    private AirDropAdapter airDropAdapter;

    private RecyclerView chatRecyclerView;
    private FightChatAdapter fightChatAdapter;

    private TextView allKillCount;
    private TextView dieCountText;
    private TextView missionCount;
    private ImageView setMortar;
    private ImageView setMedical;
    private ImageView refereeImg;
    private ImageView refereeMark;
    private ImageView refereeLevel;
    private TextView refereeName;

    private ImageView teamMsgBtn;
    private RecyclerView enemyChatRecyclerView;
    private LinearLayoutManager enemyChatLayoutManager;
    private FightEnemyChatAdapter fightEnemyChatAdapter;
    private LinearLayout fightEnemyChatRecyclerLayout;
    private TextView enemyChatShow;
    private int MOST_ENEMY_CHAT_ROW = 6;

    private FrameLayout myMsgImgLayout;
    private ImageView userImg;
    private ImageView password;
    private ImageView userLevel;
    private ImageView userSex;
    private FrameLayout myBloodLayout;
    private ProgressBar myBlood;
    private LinearLayout myMsgLayout;

    private FrameLayout airRaidLayout;
    private TextView airRaidTime;

    private ImageView bombImg;
    private ImageView rebornBtn;

    private LinearLayout airDropLayout;
    private ImageView airDropBtn;

    private ImageView mission;

    private LinearLayout teamListLayout;
    private View teamListLayoutBg;
    private LinearLayout clubMsgLayout;
    private ImageView clubMsgBtn;
    private FrameLayout teamListTopLayout;
    private LinearLayout clubMsgTopLayout;
    private ImageView closeTeamList;
    private ImageView closeClub;

    private ImageView skill;

    private ImageView speak;
    private LinearLayout recordDialog;
    private ImageView recordVolume;
    private TextView recordText;
    private TextView speakErrorTip;
    private LinearLayout fightStateLayout;

    private ImageView scan;

    private ImageView refreshBtn;
    private ImageView locateBtn;

    private ImageView fightMapType1;
    private ImageView fightMapType2;
    private ImageView locateLock;
    private ImageView locateLockTip;
    private ImageView compassLayout;
    private ImageView compassMap;
    private ImageView compassDirection;

    private FrameLayout teamListTopLayoutType11;
    private TextView listRedNumType11;
    private TextView listBlueNumType11;
    private TextView listAllNumType11;
    private GifDrawable bomGgifDrawable;

    private ImageView internet;

    private FightRebornDialog fightRebornDialog;
    private FightDieDialog fightDieDialog;

    private AnimationDrawable animationDrawable;

    List<View> skillViewList = new ArrayList<>();

    /**
     * 权限管理
     */
    private PermissionsUtil permissionsUtil;

    private WaitDialogUtil waitDialogUtil;

    /**
     * 地图
     */
    private AMap aMap;
    private BaiduMap mBaiduMap;
    private String mapStyleId = "";
    //定位小蓝点
    private MyLocationStyle myLocationStyle;
    private UiSettings uiSettings;
    private boolean isFirstLoc = true;

    private boolean isFollow = true;
    private Circle circle;

    private Circle circleNext;
    private Overlay circle_b;
    private Overlay circleNext_b;
    private Polygon fencePolygon;
    private Overlay fencePolygon_b;

    // 地图覆盖物（高德 / 百度 _b）
    private List<Overlay> markersList_b = new ArrayList<>();
    private List<Marker> markersList = new ArrayList<>();
    private List<Overlay> enemyMarkersList_b = new ArrayList<>();
    private List<Marker> enemyMarkersList = new ArrayList<>();
    private List<Circle> circleRaidList = new ArrayList<>();
    private List<Marker> airRaidMarkerList = new ArrayList<>();
    private List<Overlay> circleRaidList_b = new ArrayList<>();
    private List<Overlay> airRaidMarkerList_b = new ArrayList<>();
    private List<Marker> airDropMarkerList = new ArrayList<>();
    private List<Overlay> airDropMarkerList_b = new ArrayList<>();
    private List<Circle> innerCircleMortarList = new ArrayList<>();
    private List<Circle> circleMortarList = new ArrayList<>();
    private List<Marker> mortarMarkerList = new ArrayList<>();
    private List<Overlay> innerCircleMortarList_b = new ArrayList<>();
    private List<Overlay> circleMortarList_b = new ArrayList<>();
    private List<Overlay> mortarMarkerList_b = new ArrayList<>();
    private List<Circle> innerEnemyCircleMortarList = new ArrayList<>();
    private List<Circle> circleEnemyMortarList = new ArrayList<>();
    private List<Marker> mortarEnemyMarkerList = new ArrayList<>();
    private List<Overlay> innerEnemyCircleMortarList_b = new ArrayList<>();
    private List<Overlay> circleEnemyMortarList_b = new ArrayList<>();
    private List<Overlay> mortarEnemyMarkerList_b = new ArrayList<>();

    private PowerManager pm;
    private PowerManager.WakeLock sCpuWakeLock;

    //初始化对话框
    private EditDialog editDialog;
    private FightUDeviceSettingDialog fightUDeviceSettingDialog;
    private FightMissionDialog fightMissionDialog;
    private FightInternetDialog fightInternetDialog;
    private CountDownTimer internetDialogTimer;

    private final int REFRESH_RED = 1;
    private final int REFRESH_RED_ONE = 2;
    private final int REFRESH_BLUE = 3;
    private final int REFRESH_BLUE_ONE = 4;
    private final int VOICE_PLAY = 12;
    private final int VOICE_COMPLETE = 13;
    private final int TIME_REFRESH = 14;

    // 刷新队伍列表、语音提示和战斗时间
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_RED:
                    redAdapter.notifyDataSetChanged();
                    break;
                // For the *_ONE codes, arg1 must hold the adapter position of the row to rebind.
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
                    // Only arg1 == 1 shows the notice. Other values leave it as it was. obj is put
                    // in front of the "speaking" text.
                    if (msg.arg1 == 1) {
                        voiceNotice.setText(msg.obj + "  " + resource.getString(R.string.speaking));
                        voiceNotice.setVisibility(View.VISIBLE);
                    }
                    break;
                case VOICE_COMPLETE:
                    voiceNotice.setVisibility(View.GONE);
                    break;
                case TIME_REFRESH:
                    // obj must be a String here, or the cast throws.
                    fightTime.setText((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view exists, so this, the
        // fullscreen flags and the landscape lock all come ahead of super.onCreate and
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        // The first location fix after each creation is treated as a first fix again, even if the
        // instance is reused.
        isFirstLoc = true;
        setContentView(R.layout.activity_user_fight_new_h);
        // This registers the @Subscribe methods below. Their events are delivered on the main
        // thread, so they may touch views directly.
        EventBus.getDefault().register(this);

        // The presenter is obtained with the application context, and this activity is then
        // attached as its view. The presenter can report back only after
        // setIUFightingV2NewActivity has run.
        presenter = UFightingV2Presenter.getInstance(getApplicationContext());
        presenter.setIUFightingV2NewActivity(this);
        presenter.setScreenHeight(screenHeight);

        waitDialogUtil = new WaitDialogUtil(UFightingV2HActivity.this);
        permissionsUtil = new PermissionsUtil();

        initView();
        initVoice();
        initRoleRecyclerView();
        initRedRecyclerView();
        initBlueRecyclerView();
        initAirDropRecyclerView();
        initAirRaidView();
        initDeviceSettingDialog();
        initFightMissionDialog();
        initInternetDialog();

        // Map type 1 selects the Gaode map, which needs savedInstanceState to restore its own
        // state. Any other value falls back to the Baidu map.
        if (presenter.getMapType() == 1) {
            initGaoDeMapView(savedInstanceState);
        } else {
            initBaiduMapView();
        }
        initSocket();
        initWebSocket();

        // Permissions are requested last, after the map and both sockets are set up. Location can
        // then start against an initialised map.
        requestPermission();

    }

    /**
     * 动态权限适配
     */
    private void requestPermission() {
        // Request code 1005 must match the one checked in onRequestPermissionsResult. When
        // requestAllPermission returns true, location is initialised here at once. Otherwise the
        // result callback does it and also calls presenter.startLocate().
        if (permissionsUtil.requestAllPermission(this, 1005, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            initLocation();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 监听权限的获取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 1005) {
            boolean granted = true;
            // A single denial fails the whole request. An empty grantResults array leaves granted
            // true.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                }
            }
            if (granted) {
                initLocation();
                presenter.startLocate();
            } else {
                showNeedPermissionDialog();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, and the search key is swallowed, so only the two buttons
     * close it. "获取权限" re-requests permission, which can bring this dialog back after another
     * denial. "退出" finishes the activity.
     */
    private void showNeedPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UFightingV2HActivity.this);
        builder.setMessage("需开启定位权限");
        builder.setTitle("提示");
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH)
                    return true;
                return false;
            }
        });
        builder.setCancelable(false);
        builder.setPositiveButton("获取权限", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
        // gaoDeMapView is set only when map type 1 chose the Gaode map. In the Baidu case nothing
        // extra is saved here.
        if (gaoDeMapView != null) {
            gaoDeMapView.onSaveInstanceState(savedInstanceState);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that a fight cannot be left by pressing back. All other keys
        // keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches a scanned code by scanType. Each type casts data to its own bean class, so a
     * scanType paired with the wrong bean fails with a ClassCastException. Health, armor and
     * helmet codes all share HpQRcodeBean. A null or unknown scanType matches nothing and is
     * ignored, because TextUtils.equals returns false against null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetEquipment(FightQRcode fightQRcode) {

        BaseQRcodeBean baseQRcodeBean = fightQRcode.baseQRcodeBean;

        if (TextUtils.equals(baseQRcodeBean.scanType, "fight_hp")) {
            getHp((HpQRcodeBean) fightQRcode.baseQRcodeBean.data);
        } else if (TextUtils.equals(baseQRcodeBean.scanType, "fight_armor")) {
            getArmor((HpQRcodeBean) fightQRcode.baseQRcodeBean.data);
        } else if (TextUtils.equals(baseQRcodeBean.scanType, "fight_helmet")) {
            getHelmet((HpQRcodeBean) fightQRcode.baseQRcodeBean.data);
        } else if (TextUtils.equals(baseQRcodeBean.scanType, "ble_name")) {
            healTeamMate((BleQRcodeBean) fightQRcode.baseQRcodeBean.data);
        } else if (TextUtils.equals(baseQRcodeBean.scanType, "fight_revive")) {
            reviveHp((ReviveQRcodeBean) fightQRcode.baseQRcodeBean.data);
        }

    }

    /**
     * Only "ble_name" is acted on for medic scans. It goes to hpUpTeamMate, whereas the same type
     * from FightQRcode goes to healTeamMate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMdeic(FightMedicQRcode fightQRcode) {
        if (TextUtils.equals(fightQRcode.baseQRcodeBean.scanType, "ble_name")) {
            hpUpTeamMate((BleQRcodeBean) fightQRcode.baseQRcodeBean.data);
        }
    }

    /**
     * Each role string is shown as the text of a RoundTextView in item_fight_role.
     */
    public class RoleAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public RoleAdapter(List<String> data) {
            super(R.layout.item_fight_role, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            RoundTextView roundTextView = (RoundTextView) helper.getView(R.id.role_img);
            roundTextView.setText(item);
        }

    }

    /**
     * Binds the time and content of each chat entry as they are, with no formatting.
     */
    private class FightChatAdapter extends BaseQuickAdapter<FightChatBean, BaseViewHolder> {

        public FightChatAdapter(List<FightChatBean> data) {
            super(R.layout.item_fight_chat_detail, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightChatBean item) {
            helper.setText(R.id.time, item.time);
            helper.setText(R.id.content, item.content);
        }
    }

}
