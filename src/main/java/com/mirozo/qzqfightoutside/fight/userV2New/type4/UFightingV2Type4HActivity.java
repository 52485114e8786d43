/*
 * Runs the landscape battle screen for one player. It lays out the HUD and shows an AMap or a
 * Baidu map, picked by presenter.getMapType(). Scanned equipment codes, air-drop picks and device
 * settings become socket requests, and their replies update the player data and the paired
 * Bluetooth device. The shared UFightingV2Type4Presenter holds the fight data, the team and chat
 * lists and the connections; onCreate registers this activity as its IUFightingV4NewActivity and
 * onDestroy clears that link. Presenter callbacks either change views directly or post messages to
 * the main-thread handler, which updates adapters, the fight clock and the voice notice.
 * refreshMap rebuilds every map overlay, and each helper first removes what it drew last time.
 */
package com.mirozo.qzqfightoutside.fight.userV2New.type4;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapCustomStyleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.QRcode.ScanFightQRcodeActivity;
import com.mirozo.qzqfightoutside.QRcode.bean.BleQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.HpQRcodeBean;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.eventbus.FightQRcode;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightChatBean;
import com.mirozo.qzqfightoutside.fight.bean.FightFeelLevelBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.socketData.GetHpAccept;
import com.mirozo.qzqfightoutside.fight.socketData.HealAccept;
import com.mirozo.qzqfightoutside.fight.socketData.HealData;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDrop;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDropDetail;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirRaid;
import com.mirozo.qzqfightoutside.fight.socketData.PasswordData;
import com.mirozo.qzqfightoutside.fight.socketData.VoltageData;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketFileAccept;
import com.mirozo.qzqfightoutside.nfc.BaseNfcActivity;
import com.mirozo.qzqfightoutside.nfc.NfcFightActivity;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.PermissionsUtil;
import com.mirozo.qzqfightoutside.utils.ValueBean;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightDieDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightInternetDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightMissionDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightUDeviceSettingDialog;
import com.mirozo.qzqfightoutside.widget.CustomImageView.FightImageView;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.roundView.RoundLinearLayout;
import com.mirozo.qzqfightoutside.widget.switchButton.SwitchButton;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UFightingV2Type4HActivity extends BaseNfcActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, IUFightingV4NewActivity {
    private final String TAG = "UFightType4Activity";
    /**
     * Obtained through getInstance with the application context. onCreate hands it this activity
     * as its view and onDestroy sets that link back to null, so every method here can reach the
     * fight data only while the link is set.
     */
    private UFightingV2Type4Presenter presenter;

    private TextView voiceNotice, speakErrorTip;
    private LinearLayout topBarLeft;
    private FrameLayout topBarRight;
    private TextView fightTypeName, fightTime, existNum, allNum;
    private ImageView mission, scan, fightBack, internet, refreshBtn;
    private ImageView clubMsgBtn, teamMsgBtn;
    private ImageView fightMapType1, fightMapType2;

    private LinearLayout fightStateLayout, fightEnemyChatRecyclerLayout;
    private TextView fightState, enemyChatShow;
    private RecyclerView enemyChatRecyclerView;
    private FightChatAdapter fightChatAdapter;
    private FightEnemyChatAdapter fightEnemyChatAdapter;
    private RecyclerView chatRecyclerView;
    /**
     * Number of enemy chat rows the list grows to when expanded. With rows 40 px tall and 8 px of
     * top and bottom padding, the expanded height is 40 * 6 + 16 = 256 px.
     */
    private int MOST_ENEMY_CHAT_ROW = 6;
    private LinearLayoutManager enemyChatLayoutManager;

    private ImageView compassMap, compassDirection, compassLayout, speak, locateLock, locateBtn, locateLockTip;

    private FrameLayout userLayout, myMsgImgLayout, myBloodLayout;
    private TextView bornText;
    private ImageView userImg, userImgOut, userImgDie, userImgLayer, userSex, userLevel;
    private TextView userName;
    private LinearLayout myMsgLayout;
    private ProgressBar myBlood;

    private com.baidu.mapapi.map.MapView mMapView;
    private UiSettings uiSettings;
    private BaiduMap mBaiduMap;
    /**
     * True until the first location has positioned the camera. refreshMeLocate (AMap) and
     * onDirectionChanged (Baidu) each clear it after zooming onto the player once.
     */
    private boolean isFirstLoc = true;
    /**
     * Whether the camera tracks the player. The lock button toggles it, the lock tip only turns it
     * off, and onDirectionChanged reads it to re-centre the Baidu map on each heading change.
     */
    private boolean isFollow = true;
    /**
     * Baidu overlays are kept so the next redraw can remove them. The _b suffix marks the Baidu
     * counterparts of the AMap fields below, and only one of the two sets ever gets filled on a
     * given screen.
     */
    private Overlay fencePolygon_b, circle_b, circleNext_b;
    private List<Overlay> markersList_b = new ArrayList<>();

    private MapView gaoDeMapView;
    private AMap aMap;
    private MyLocationStyle myLocationStyle;
    /**
     * AMap markers for fallen or out teammates. setGaoDeMarker removes and rebuilds them on every
     * map refresh.
     */
    private List<Marker> markersList = new ArrayList<>();
    private Polygon fencePolygon;
    private Circle circle, circleNext;

    private ImageView airDropBtn;
    private FrameLayout airRaidLayout;
    private TextView airRaidTime;
    /**
     * Air-raid circles and markers for both engines. setAirRaid removes everything in these four
     * lists before drawing the current raids, so a raid that ended leaves nothing behind.
     */
    private List<Circle> circleRaidList = new ArrayList<>();
    private List<Marker> airRaidMarkerList = new ArrayList<>();
    private List<Overlay> circleRaidList_b = new ArrayList<>();
    private List<Overlay> airRaidMarkerList_b = new ArrayList<>();

    private LinearLayout airDropLayout;
    private RecyclerView airDropRecycler;
    private AirDropAdapter airDropAdapter;
    /**
     * Air-drop markers for both engines, cleared and rebuilt by setAirDrop each time the map
     * refreshes.
     */
    private List<Marker> airDropMarkerList = new ArrayList<>();
    private List<Overlay> airDropMarkerList_b = new ArrayList<>();

    private FrameLayout deviceLayout;
    private RelativeLayout device, gun, helmet;
    private TextView deviceName, gunState, helmetState, deviceState;
    private ProgressBar deviceProgress, helmetProgress;
    private ImageView deviceSetting;

    private WaitDialogUtil waitDialogUtil;

    private RecyclerView recyclerView;
    private TeamAdapter adapter;
    private LinearLayout teamListLayout;
    private View teamListLayoutBg;
    private FrameLayout teamListTopLayout;
    private ImageView teamListTopImg, closeTeamList;
    private TextView listExistNum, listAllNum;

    private LinearLayout clubMsgLayout, clubMsgTopLayout;
    private ImageView refereeMark, closeClub, refereeImg, refereeLevel;
    private TextView refereeName;

    private FightUDeviceSettingDialog fightUDeviceSettingDialog;
    private FightInternetDialog fightInternetDialog;
    private FightMissionDialog fightMissionDialog;

    private FightDieDialog fightDieDialog;

    /**
     * Delays the lost-connection dialog by 5 seconds. startInternetDialog creates it lazily and
     * cancelInternetDialog stops it when the connection comes back.
     */
    private CountDownTimer internetDialogTimer;
    private FightImageView fightBleed;

    /**
     * Handler "what" codes. The presenter-facing refresh methods wrap their work in messages with
     * these codes so the view changes run on the main looper.
     */
    private final int REFRESH_ONE = 1, REFRESH_LIST = 2;
    private final int VOICE_PLAY = 12, VOICE_COMPLETE = 13, TIME_REFRESH = 14;

    private AnimationDrawable animationDrawable;
    private TextView missionCount;

    private PermissionsUtil permissionsUtil;
    /**
     * Screen wake lock held while the screen is in the foreground. onResume acquires it and
     * onPause or onDestroy releases it and drops the reference.
     */
    private PowerManager.WakeLock sCpuWakeLock;
    private PowerManager pm;

    /**
     * Baidu custom style id applied last. onRefreshData compares against it so the same style is
     * not re-applied on every data refresh.
     */
    private String mapStyleId = "";

    /**
     * Window features and orientation are set before super.onCreate and setContentView, because
     * window features must be requested before content is added. The presenter is attached before
     * initView, which builds the chat adapters from presenter lists. Only one map engine is
     * initialised, so the other engine's view fields stay null, and the null checks in the
     * lifecycle methods rely on that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        isFirstLoc = true;
        setContentView(R.layout.activity_user_fight_type4_new_h);
        // Registration lets onGetEquipment receive FightQRcode events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        presenter = UFightingV2Type4Presenter.getInstance(getApplicationContext());
        presenter.setIUFightingV4NewActivity(this);
        // screenHeight is inherited from the base activity and is the scale used by every layout
        // call in this class.
        presenter.setScreenHeight(screenHeight);

        waitDialogUtil = new WaitDialogUtil(this);
        permissionsUtil = new PermissionsUtil();

        initView();
        initRecyclerView();
        initAirDropRecyclerView();
        initAirRaidView();
        initDeviceSettingDialog();
        initInternetDialog();
        initFightMissionDialog();

        // Map type 1 selects AMap. Any other value selects Baidu. Only AMap gets the saved bundle,
        // because its MapView forwards onCreate.
        if (presenter.getMapType() == 1) {
            initGaoDeMapView(savedInstanceState);
        } else {
            initBaiduMapView();
        }
        // Socket setup comes after the views and the map, so the wait dialog and any early
        // callbacks find their views already bound. The permission request comes last.
        initSocket();
        initWebSocket();
        requestPermission();
    }

    /**
     * When requestAllPermission returns true, location starts here. Otherwise the outcome arrives
     * in onRequestPermissionsResult under request code 1005, which that method matches.
     */
    private void requestPermission() {
        if (permissionsUtil.requestAllPermission(UFightingV2Type4HActivity.this, 1005,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            initLocation();
        }
    }

    /**
     * A single denied entry marks the whole request as failed and brings up the blocking
     * permission dialog. A full grant sets up location for the active engine and starts locating.
     * Other request codes, and any call below Android M, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 1005) {
                boolean isAllGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        isAllGranted = false;
                    }
                }
                if (isAllGranted) {
                    // 权限获取成功
                    initLocation();
                    presenter.startLocate();
                } else {
                    // 权限获取失败
                    showNeedPermissionDialog();
                }
            }
        }
    }

    /**
     * Holds the screen until the user asks for the permission again or leaves. The dialog cannot
     * be cancelled, and the key listener consumes the search key so it cannot dismiss the dialog
     * either. "获取权限" loops back into requestPermission, and "退出" finishes the activity.
     */
    private void showNeedPermissionDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("需开启定位权限");
        builder.setTitle("提示");
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        builder.setCancelable(false);
        builder.setPositiveButton("获取权限", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestPermission();
            }
        }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    /**
     * The AMap MapView keeps its own state and needs the bundle passed on. The Baidu view gets
     * nothing here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gaoDeMapView != null) {
            gaoDeMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Back is consumed. The screen is left only through the back button view, the end-of-fight
     * paths, or a dialog that calls finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread for each FightQRcode event. scanType picks the handler: fight_hp,
     * fight_armor and fight_helmet carry an HpQRcodeBean, and ble_name carries a BleQRcodeBean.
     * Any other scan type is dropped without feedback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetEquipment(FightQRcode fightQRcode) {
        if (TextUtils.equals(fightQRcode.baseQRcodeBean.scanType, "fight_hp")) {
            getHp((HpQRcodeBean) fightQRcode.baseQRcodeBean.data);
        } else if (TextUtils.equals(fightQRcode.baseQRcodeBean.scanType, "fight_armor")) {
            getArmor((HpQRcodeBean) fightQRcode.baseQRcodeBean.data);
        } else if (TextUtils.equals(fightQRcode.baseQRcodeBean.scanType, "fight_helmet")) {
            getHelmet((HpQRcodeBean) fightQRcode.baseQRcodeBean.data);
        } else if (TextUtils.equals(fightQRcode.baseQRcodeBean.scanType, "ble_name")) {
            healTeamMate((BleQRcodeBean) fightQRcode.baseQRcodeBean.data);
        }
    }

    /**
     * Redeems a scanned armor code. Three checks run before anything is sent: fight data is
     * loaded, the fight state value is 2 (the state the toast calls in battle), and the code's
     * organization matches the player's. Each failed check shows a toast and stops.
     */
    private void getArmor(HpQRcodeBean hpQRcodeBean) {
        if (presenter.getFightBean() == null) {
            MyToast.showText(UFightingV2Type4HActivity.this, "使用失败，请刷新数据");
            return;
        }
        if (presenter.getFightStateValue() != 2) {
            MyToast.showText(UFightingV2Type4HActivity.this, "开战中才可使用");
            return;
        }
        if (hpQRcodeBean.organization != presenter.getOrganization()) {
            MyToast.showText(UFightingV2Type4HActivity.this, "非可用护甲");
            return;
        }

        // Shows the wait dialog with a timeout toast. Each reply path below cancels the timer, so
        // the timeout message appears only when no reply arrives in time.
        waitDialogUtil.showDialogWithTime("获取护甲中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2Type4HActivity.this, "超时，请重试");
            }
        });

        // The server tells armor, helmet and health codes apart by their password alone; all three
        // send the same Password command.
        final PasswordData passwordData = new PasswordData();
        passwordData.cmd = "Password";
        passwordData.fight = presenter.getFight();
        passwordData.user = presenter.getUserId();
        passwordData.password = hpQRcodeBean.password;
        presenter.sendSocketMsg(passwordData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                // An anonymous TypeToken subclass keeps the generic type, so Gson builds a
                // SocketBean<GetHpAccept> instead of untyped maps.
                Type type = new TypeToken<SocketBean<GetHpAccept>>() {
                }.getType();
                SocketBean<GetHpAccept> bean = new Gson().fromJson(msg, type);
                // The device command is built from the reply's armor fields. The next line then
                // replaces the whole local player object with the reply bean, so every player
                // field the reply carries overrides the local copy.
                presenter.sendBleMsgDelay(BleStateBean.getArmor(bean.data.bean.armorLevel, bean.data.bean.armorDurability, bean.data.bean.armorPoints, bean.data.bean.armorBombHurt, bean.data.bean.equipsCount));
                presenter.getFightBean().player = bean.data.bean;

                // Only armor levels 1 to 3 add a line to the fight chat. Level 0 or any other
                // value adds nothing.
                switch (presenter.getFightBean().player.armorLevel) {
                    case 1:
                        presenter.setFightChatList(2, "使用NFC 一级甲");
                        break;
                    case 2:
                        presenter.setFightChatList(2, "使用NFC 二级甲");
                        break;
                    case 3:
                        presenter.setFightChatList(2, "使用NFC 三级甲");
                        break;
                }

                // The second flag is the armor voice flag, so only the armor voice plays. The
                // helmet display is redrawn without sound.
                refreshHelmetArmor(false, true);
                MyToast.showText(UFightingV2Type4HActivity.this, "获取护甲成功");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(UFightingV2Type4HActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(UFightingV2Type4HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Same checks and flow as getArmor, applied to helmets. The device gets the helmet values from
     * the reply, the local player object is replaced, and refreshHelmetArmor plays only the helmet
     * voice.
     */
    private void getHelmet(HpQRcodeBean hpQRcodeBean) {
        if (presenter.getFightBean() == null) {
            MyToast.showText(UFightingV2Type4HActivity.this, "使用失败，请刷新数据");
            return;
        }
        if (presenter.getFightStateValue() != 2) {
            MyToast.showText(UFightingV2Type4HActivity.this, "开战中才可使用");
            return;
        }
        if (hpQRcodeBean.organization != presenter.getOrganization()) {
            MyToast.showText(UFightingV2Type4HActivity.this, "非可用头盔");
            return;
        }

        waitDialogUtil.showDialogWithTime("获取头盔中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2Type4HActivity.this, "超时，请重试");
            }
        });

        final PasswordData passwordData = new PasswordData();
        passwordData.cmd = "Password";
        passwordData.fight = presenter.getFight();
        passwordData.user = presenter.getUserId();
        passwordData.password = hpQRcodeBean.password;
        presenter.sendSocketMsg(passwordData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                Type type = new TypeToken<SocketBean<GetHpAccept>>() {
                }.getType();
                SocketBean<GetHpAccept> bean = new Gson().fromJson(msg, type);
                presenter.sendBleMsgDelay(BleStateBean.getHelmet(bean.data.bean.helmetLevel, bean.data.bean.helmetDurability, bean.data.bean.helmetPoints, bean.data.bean.helmetBombHurt, bean.data.bean.equipsCount));
                presenter.getFightBean().player = bean.data.bean;

                // Only helmet levels 1 to 3 add a chat line.
                switch (presenter.getFightBean().player.helmetLevel) {
                    case 1:
                        presenter.setFightChatList(2, "使用NFC 一级盔");
                        break;
                    case 2:
                        presenter.setFightChatList(2, "使用NFC 二级盔");
                        break;
                    case 3:
                        presenter.setFightChatList(2, "使用NFC 三级盔");
                        break;
                }

                refreshHelmetArmor(true, false);
                MyToast.showText(UFightingV2Type4HActivity.this, "获取头盔成功");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(UFightingV2Type4HActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(UFightingV2Type4HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Redeems a scanned health code. Unlike the armor and helmet paths, it copies only hp and
     * hpCount into the existing player object, so all other player fields stay as they were
     * locally.
     */
    private void getHp(HpQRcodeBean hpQRcodeBean) {
        waitDialogUtil.showDialogWithTime("补血中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2Type4HActivity.this, "超时，请重试");
            }
        });
        final PasswordData passwordData = new PasswordData();
        passwordData.cmd = "Password";
        passwordData.fight = presenter.getFight();
        passwordData.user = presenter.getUserId();
        passwordData.password = hpQRcodeBean.password;
        presenter.sendSocketMsg(passwordData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                Type type = new TypeToken<SocketBean<GetHpAccept>>() {
                }.getType();
                SocketBean<GetHpAccept> bean = new Gson().fromJson(msg, type);
                // Only these two values come from the reply. The device message on the next line
                // combines them with the player's stored gunDamage and hitDamage.
                presenter.getFightBean().player.hp = bean.data.bean.hp;
                presenter.getFightBean().player.hpCount = bean.data.bean.hpCount;

                presenter.sendBleMsgDelay(BleStateBean.getHp(presenter.getFightBean().player.hp, presenter.getFightBean().player.hpCount, presenter.getFightBean().player.gunDamage, presenter.getFightBean().player.hitDamage));
                // Updates three places from one reply: the player's own bar, a chat line naming
                // the item from the reply's extra data, and the player's own row in the team list
                // through refreshListHp.
                refreshMyHp(bean.data.bean.hp);
                presenter.setFightChatList(2, "使用NFC" + bean.data.extra.name + " 生命值" + bean.data.bean.hp);
                presenter.refreshListHp(presenter.getUserId(), bean.data.bean.hp);
                MyToast.showText(UFightingV2Type4HActivity.this, "补血成功");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(UFightingV2Type4HActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(UFightingV2Type4HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Asks the server to heal the teammate whose device name was read from a scanned code. On
     * success only that teammate's team-list row changes, using the target user and hp the server
     * returns. Nothing about the local player is touched.
     */
    public void healTeamMate(BleQRcodeBean bleQRcodeBean) {
        waitDialogUtil.showDialogWithTime("救援中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2Type4HActivity.this, "超时，请重试");
            }
        });

        final HealData healData = new HealData();
        healData.cmd = "Heal";
        healData.fight = presenter.getFight();
        healData.user = presenter.getUserId();
        // The target is identified by the device name from the code, not by a user id; the server
        // reply supplies the matching user for the list update.
        healData.targetBleName = bleQRcodeBean.bleName;
        presenter.sendSocketMsg(healData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                Type type = new TypeToken<SocketBean<HealAccept>>() {
                }.getType();
                SocketBean<HealAccept> bean = new Gson().fromJson(msg, type);
                presenter.refreshListHp(bean.data.targetUser, bean.data.hp);
                MyToast.showText(UFightingV2Type4HActivity.this, "救援成功");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(UFightingV2Type4HActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(UFightingV2Type4HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Sends a typed password with the same Password command. Success only closes the wait dialog,
     * and any failure is reported as a wrong password regardless of the server's message.
     */
    private void endByPassword(String password) {
        waitDialogUtil.showDialogWithTime("发送密码中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2Type4HActivity.this, "超时，请重试");
            }
        });

        final PasswordData passwordData = new PasswordData();
        passwordData.cmd = "Password";
        passwordData.fight = presenter.getFight();
        passwordData.user = presenter.getUserId();
        passwordData.password = password;
        presenter.sendSocketMsg(passwordData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(UFightingV2Type4HActivity.this, "密码错误");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(UFightingV2Type4HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Binds the HUD views and sizes them through MyUtil from design values measured against
     * screenHeight. The direct padding and translation lines use value * screenHeight / 1080: for
     * example, 56 stays 56 on a 1080-px-high screen and becomes 37 on a 720-px one (40320 / 1080,
     * integer division).
     */
    private void initView() {
        fightBleed = (FightImageView) findViewById(R.id.fight_bleed);
        // Three frames for the low-health overlay. refreshBleed decides when it shows and
        // animates, and onDestroy stops it.
        fightBleed.setData(new Integer[]{R.mipmap.horizontal_fight_bleed1, R.mipmap.horizontal_fight_bleed2, R.mipmap.horizontal_fight_bleed3});

        voiceNotice = (TextView) findViewById(R.id.voice_notice);
        MyUtil.setMarginLayoutParamsNoSize(voiceNotice, screenHeight, 212, 0, 0, 0);
        speakErrorTip = (TextView) findViewById(R.id.speak_error_tip);

        topBarLeft = (LinearLayout) findViewById(R.id.top_bar_left);
        MyUtil.setMarginLayoutParams(topBarLeft, screenHeight, 525, 82, 18, 0, 24, 0);
        topBarLeft.setPadding(screenHeight * 56 / 1080, 0, 0, 0);

        topBarRight = (FrameLayout) findViewById(R.id.top_bar_right);
        MyUtil.setMarginLayoutParams(topBarRight, screenHeight, 1281, 81, 18, 0, 0, 17);

        fightTypeName = (TextView) findViewById(R.id.fight_type_name);
        fightTime = (TextView) findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTypeName, screenHeight, 0, 0, 284, 0);
        MyUtil.setMarginLayoutParamsNoSize(fightTime, screenHeight, 0, 0, 507, 0);

        internet = (ImageView) findViewById(R.id.internet);
        refreshBtn = (ImageView) findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(internet, screenHeight, 174, 54, 0, 0, 0, 210);
        MyUtil.setMarginLayoutParams(refreshBtn, screenHeight, 174, 54, 0, 0, 0, 27);
        existNum = (TextView) findViewById(R.id.exist_num);
        allNum = (TextView) findViewById(R.id.all_num);

        fightBack = (ImageView) findViewById(R.id.fight_back);
        MyUtil.setMarginLayoutParams(fightBack, screenHeight, 72, 72, 113, 0, 33, 0);
        fightBack.setOnClickListener(this);
        teamMsgBtn = (ImageView) findViewById(R.id.team_msg_btn);
        MyUtil.setMarginLayoutParams(teamMsgBtn, screenHeight, 90, 90, 218, 0, 8, 0);
        teamMsgBtn.setOnClickListener(this);
        clubMsgBtn = (ImageView) findViewById(R.id.club_msg_btn);
        clubMsgBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(clubMsgBtn, screenHeight, 90, 90, 320, 0, 8, 0);

        fightMapType1 = (ImageView) findViewById(R.id.fight_map_type_1);
        fightMapType2 = (ImageView) findViewById(R.id.fight_map_type_2);
        fightMapType1.setOnClickListener(this);
        fightMapType2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightMapType1, screenHeight, 66, 150, 162, 0, 0, 14);
        MyUtil.setMarginLayoutParams(fightMapType2, screenHeight, 66, 150, 312, 0, 0, 14);

        fightStateLayout = (LinearLayout) findViewById(R.id.fight_state_layout);
        MyUtil.setMarginLayoutParams(fightStateLayout, screenHeight, 344, 65, 0, 504, 0, 117);
        fightState = (TextView) findViewById(R.id.fight_state);
        chatRecyclerView = (RecyclerView) findViewById(R.id.fight_chat_recycler);
        // Change animations are turned off for this list and the others, so notifyItemChanged
        // redraws a row in place instead of cross-fading it.
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((DefaultItemAnimator) chatRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter is built on the presenter's chat list. refreshFightChat therefore only has
        // to report the insert at the end.
        fightChatAdapter = new FightChatAdapter(presenter.getFightChatList());
        chatRecyclerView.setAdapter(fightChatAdapter);
        MyUtil.setMarginLayoutParams(chatRecyclerView, screenHeight, 454, 270, 0, 225, 0, 7);
        enemyChatShow = (TextView) findViewById(R.id.enemy_chat_show);
        enemyChatShow.setOnClickListener(this);
        // The tag holds whether the enemy chat list is expanded. It starts false, meaning
        // collapsed to one row; onClick flips it and refreshFightEnemyChat reads it.
        enemyChatShow.setTag(Boolean.valueOf(false));
        fightEnemyChatRecyclerLayout = (LinearLayout) findViewById(R.id.fight_enemy_chat_recycler_layout);
        MyUtil.setMarginLayoutParamsNoSize(fightEnemyChatRecyclerLayout, screenHeight, 113, 0, 0, 0);
        enemyChatRecyclerView = (RecyclerView) findViewById(R.id.fight_enemy_chat_recycler);
        enemyChatLayoutManager = new LinearLayoutManager(this);
        enemyChatRecyclerView.setLayoutManager(enemyChatLayoutManager);
        ((DefaultItemAnimator) enemyChatRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Built on the presenter's enemy chat list, the same list refreshFightEnemyChat receives
        // and counts.
        fightEnemyChatAdapter = new FightEnemyChatAdapter(presenter.getFightEnemyChatList());
        enemyChatRecyclerView.setAdapter(fightEnemyChatAdapter);

        compassMap = (ImageView) findViewById(R.id.compass_map);
        compassDirection = (ImageView) findViewById(R.id.compass_direction);
        compassLayout = (ImageView) findViewById(R.id.compass_layout);
        // The three compass images get the same size and margins, so they stack. Only
        // compassLayout is rotated, in onDirectionChanged.
        MyUtil.setMarginLayoutParams(compassMap, screenHeight, 312, 312, 157, 0, 0, 109);
        MyUtil.setMarginLayoutParams(compassDirection, screenHeight, 312, 312, 157, 0, 0, 109);
        MyUtil.setMarginLayoutParams(compassLayout, screenHeight, 312, 312, 157, 0, 0, 109);

        speak = (ImageView) findViewById(R.id.speak);
        locateLock = (ImageView) findViewById(R.id.locate_lock);
        MyUtil.setMarginLayoutParams(locateLock, screenHeight, 156, 60, 0, 336, 8, 0);
        locateLock.setOnClickListener(this);
        locateLockTip = (ImageView) findViewById(R.id.locate_lock_tip);
        MyUtil.setMarginLayoutParams(locateLockTip, screenHeight, 302, 57, 0, 254, 0, 0);
        locateLockTip.setOnClickListener(this);
        scan = (ImageView) findViewById(R.id.scan);
        mission = (ImageView) findViewById(R.id.mission);
        missionCount = (TextView) findViewById(R.id.mission_count);
        locateBtn = (ImageView) findViewById(R.id.locate_btn);
        locateBtn.setOnClickListener(this);
        // scan gets its listener here and again in onRefreshData. mission and compass_direction
        // are wired only in onRefreshData, so they ignore taps until the first fight data arrives.
        scan.setOnClickListener(this);
        MyUtil.setMarginLayoutParamsNoSize(missionCount, screenHeight, 0, 373, 458, 0);
        MyUtil.setMarginLayoutParams(speak, screenHeight, 312, 312, 0, 36, 37, 0);
        MyUtil.setMarginLayoutParams(scan, screenHeight, 159, 159, 0, 359, 172, 0);
        MyUtil.setMarginLayoutParams(mission, screenHeight, 159, 159, 0, 243, 336, 0);
        MyUtil.setMarginLayoutParams(locateBtn, screenHeight, 159, 159, 0, 50, 372, 0);

        userLayout = (FrameLayout) findViewById(R.id.user_layout);
        MyUtil.setMarginLayoutParams(userLayout, screenHeight, 486, 171, 0, 30, 0, 29);
        bornText = (TextView) findViewById(R.id.born_text);
        MyUtil.setMarginLayoutParams(bornText, screenHeight, 148, 38, 0, 197, 0, 367);
        bornText.setPadding(screenHeight * 10 / 1080, 0, 0, 0);
        myMsgImgLayout = (FrameLayout) findViewById(R.id.my_msg_img_layout);
        MyUtil.setMarginLayoutParams(myMsgImgLayout, screenHeight, 132, 132, 0, 15, 9, 0);
        userImg = (ImageView) findViewById(R.id.user_img);
        MyUtil.setMarginLayoutParams(userImg, screenHeight, 122, 122, 0, 0, 0, 0);
        userImgOut = (ImageView) findViewById(R.id.user_img_out);
        MyUtil.setMarginLayoutParams(userImgOut, screenHeight, 122, 122, 0, 0, 0, 0);
        userImgDie = (ImageView) findViewById(R.id.user_img_die);
        MyUtil.setMarginLayoutParams(userImgDie, screenHeight, 122, 122, 0, 0, 0, 0);
        userImgLayer = (ImageView) findViewById(R.id.user_img_layer);
        MyUtil.setMarginLayoutParams(userImgLayer, screenHeight, 132, 132, 0, 0, 0, 0);
        userSex = (ImageView) findViewById(R.id.user_sex);
        userName = (TextView) findViewById(R.id.user_name);
        userLevel = (ImageView) findViewById(R.id.user_level);
        myMsgLayout = (LinearLayout) findViewById(R.id.my_msg_layout);
        MyUtil.setMarginLayoutParamsNoSize(myMsgLayout, screenHeight, 0, 0, 0, 7);
        myBloodLayout = (FrameLayout) findViewById(R.id.my_blood_layout);
        MyUtil.setMarginLayoutParams(myBloodLayout, screenHeight, 330, 63, 0, 21, 0, 0);
        myBlood = (ProgressBar) findViewById(R.id.my_blood);
        MyUtil.setMarginLayoutParams(myBlood, screenHeight, 213, 22, 23, 0, 74, 0);

        deviceLayout = (FrameLayout) findViewById(R.id.device_layout);
        MyUtil.setMarginLayoutParams(deviceLayout, screenHeight, 597, 210, 0, 30, 0, 0);
        deviceSetting = (ImageView) findViewById(R.id.device_setting);
        MyUtil.setMarginLayoutParams(deviceSetting, screenHeight, 72, 198, 0, 0, 2, 0);
        deviceSetting.setOnClickListener(this);
        deviceName = (TextView) findViewById(R.id.device_name);
        MyUtil.setMarginLayoutParams(deviceName, screenHeight, 510, 48, 0, 0, 2, 0);
        gun = (RelativeLayout) findViewById(R.id.gun);
        MyUtil.setMarginLayoutParams(gun, screenHeight, 240, 147, 0, 0, 2, 0);
        gunState = (TextView) findViewById(R.id.gun_state);
        MyUtil.setMarginLayoutParamsNoSize(gunState, screenHeight, 0, 10, 0, 0);
        helmet = (RelativeLayout) findViewById(R.id.helmet);
        MyUtil.setMarginLayoutParams(helmet, screenHeight, 129, 147, 0, 0, 6, 0);
        helmetProgress = (ProgressBar) findViewById(R.id.helmet_progress);
        helmetState = (TextView) findViewById(R.id.helmet_state);
        MyUtil.setMarginLayoutParamsNoSize(helmetState, screenHeight, 0, 10, 0, 0);
        device = (RelativeLayout) findViewById(R.id.device);
        MyUtil.setMarginLayoutParams(device, screenHeight, 129, 147, 0, 0, 6, 0);
        deviceProgress = (ProgressBar) findViewById(R.id.device_progress);
        deviceState = (TextView) findViewById(R.id.device_state);
        MyUtil.setMarginLayoutParamsNoSize(deviceState, screenHeight, 0, 10, 0, 0);

        teamListLayoutBg = findViewById(R.id.team_list_layout_bg);
        teamListLayout = (LinearLayout) findViewById(R.id.team_list_layout);
        MyUtil.setMarginLayoutParams(teamListLayout, screenHeight, 657, 938, 114, 0, 0, 0);
        // The team panel starts shifted left by its full scaled width (657 design units), which
        // puts it off screen until the team button runs MyUtil.getViewLeftAppearAnim on it.
        teamListLayout.setTranslationX(-screenHeight * 657 / 1080);
        teamListTopLayout = (FrameLayout) findViewById(R.id.team_list_top_layout);
        MyUtil.setMarginLayoutParams(teamListTopLayout, screenHeight, 588, 82, 0, 29, 0, 0);
        teamListTopLayout.setPadding(screenHeight * 45 / 1080, 0, screenHeight * 45 / 1080, 0);
        teamListTopImg = (ImageView) findViewById(R.id.team_list_top_img);
        MyUtil.setMarginLayoutParams(teamListTopImg, screenHeight, 222, 51, 0, 0, 0, 0);
        closeTeamList = (ImageView) findViewById(R.id.close_team_list);
        MyUtil.setMarginLayoutParams(closeTeamList, screenHeight, 69, 192, 0, 0, 0, 0);
        closeTeamList.setOnClickListener(this);
        listExistNum = (TextView) findViewById(R.id.list_exist_num);
        listAllNum = (TextView) findViewById(R.id.list_all_num);

        clubMsgLayout = (LinearLayout) findViewById(R.id.club_msg_layout);
        MyUtil.setMarginLayoutParams(clubMsgLayout, screenHeight, 585, 235, 240, 0, 0, 0);
        // The club panel uses the same off-screen start as the team panel, shifted by its own
        // 585-unit width.
        clubMsgLayout.setTranslationX(-screenHeight * 585 / 1080);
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
    }

    /**
     * Team list backed by presenter.getDataList(), with an 8 dp transparent gap between rows. The
     * REFRESH_ONE and REFRESH_LIST handler messages notify this adapter.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        VerticalItemDecoration verticalItemDecoration = new VerticalItemDecoration(MyUtil.dip2px(this, 8), resource.getColor(R.color.transparent), 0, true);
        recyclerView.addItemDecoration(verticalItemDecoration);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new TeamAdapter(presenter.getDataList());
        recyclerView.setAdapter(adapter);
    }

    /**
     * The air-drop adapter starts on an empty list. refreshAirDrop later swaps in the presenter's
     * list, and row taps go to this activity's onItemClick.
     */
    private void initAirDropRecyclerView() {
        airDropLayout = (LinearLayout) findViewById(R.id.air_drop_layout);
        MyUtil.setMarginLayoutParamsNoSize(airDropLayout, screenHeight, 240, 0, 0, 500);
        airDropBtn = (ImageView) findViewById(R.id.air_drop_btn);
        MyUtil.setMarginLayoutParams(airDropBtn, screenHeight, 264, 90, 0, 18, 0, 0);
        airDropBtn.setOnClickListener(this);
        airDropRecycler = (RecyclerView) findViewById(R.id.air_drop_recycler);
        airDropRecycler.setLayoutManager(new LinearLayoutManager(this));
        VerticalItemDecoration verticalItemDecoration = new VerticalItemDecoration(MyUtil.dip2px(this, 2), resource.getColor(R.color.transparent), 0, false);
        airDropRecycler.addItemDecoration(verticalItemDecoration);
        ((DefaultItemAnimator) airDropRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        airDropAdapter = new AirDropAdapter(new ArrayList<LocationAcceptAirDropDetail>());
        airDropAdapter.setOnItemClickListener(UFightingV2Type4HActivity.this);
        airDropRecycler.setAdapter(airDropAdapter);
    }

    /**
     * Builds the device-settings dialog once; later calls find the field set and return. Its two
     * callbacks change the hit level and the device voice.
     */
    private void initDeviceSettingDialog() {
        if (fightUDeviceSettingDialog == null) {
            fightUDeviceSettingDialog = new FightUDeviceSettingDialog(this, R.style.dialog);
            fightUDeviceSettingDialog.setScreenHeight(screenHeight)
                    .setCancel(true)
                    .setCancelOutside(true)
                    .setOnChooseListener(new FightUDeviceSettingDialog.OnChooseListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                            final List<FightFeelLevelBean> feelLevelList = adapter.getData();
                            // A level change is allowed only in fight states 0 and 1. onClick
                            // applies the same rule before it opens the dialog.
                            if (presenter.getFightStateValue() != 0 && presenter.getFightStateValue() != 1) {
                                MyToast.showText(UFightingV2Type4HActivity.this, "开战中不能修改");
                                return;
                            }

                            // Single selection: every entry is cleared, then the tapped one is
                            // marked. This happens before the server answers; the adapter is
                            // notified only in the success callback.
                            for (int i = 0; i < feelLevelList.size(); i++) {
                                FightFeelLevelBean bean = feelLevelList.get(i);
                                bean.isSelect = false;
                            }
                            feelLevelList.get(position).isSelect = true;

                            final VoltageData voltageData = new VoltageData();
                            voltageData.cmd = "Voltage";
                            voltageData.fight = presenter.getFight();
                            voltageData.user = presenter.getUserId();
                            // The player is both sender and target, because this changes their own
                            // device.
                            voltageData.targetUser = presenter.getUserId();
                            voltageData.voltage = feelLevelList.get(position).level;
                            presenter.sendSocketMsg(voltageData, new MessageQueen.OnSendMsgCallback() {
                                @Override
                                public void sendMsgSuccess(String msg) {
                                    // The device hit level and the stored voltage change only
                                    // after the server accepts the value.
                                    presenter.sendBleMsg(BleStateBean.setHitLevel(feelLevelList.get(position).level));
                                    presenter.getFightBean().player.voltage = feelLevelList.get(position).level;

                                    adapter.notifyDataSetChanged();
                                    MyToast.showText(UFightingV2Type4HActivity.this, "成功");
                                }

                                @Override
                                public void sendMsgFailure(String msg) {
                                    MyToast.showText(UFightingV2Type4HActivity.this, msg);
                                }

                                @Override
                                public void sendMsgInvalid(String msg) {
                                    MyToast.showText(UFightingV2Type4HActivity.this, "对局已结束");
                                }
                            });
                        }

                        // Stores the switch state in the presenter, which the dialog reads back
                        // when it is next opened, and sends the matching voice command to the
                        // device.
                        @Override
                        public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                            presenter.setVoiceCheck(isChecked);
                            if (isChecked) {
                                presenter.sendBleMsgDelay(BleStateBean.V2_SET_VOICE_OPEN);
                            } else {
                                presenter.sendBleMsgDelay(BleStateBean.V2_SET_VOICE_CLOSE);
                            }
                        }
                    });
        }
    }

    /**
     * Mission dialog, shown from the mission button with the fight id, rule text and team.
     */
    private void initFightMissionDialog() {
        fightMissionDialog = new FightMissionDialog(this, R.style.dialog, screenHeight, getLayoutInflater(), false);
        fightMissionDialog.setCancel(true)
                .setCancelOutside(true);
        // FLAG_ALT_FOCUSABLE_IM is cleared so an input method can be shown over this focusable
        // dialog. The internet dialog gets the same treatment.
        fightMissionDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void initInternetDialog() {
        fightInternetDialog = new FightInternetDialog(this, R.style.dialog);
        fightInternetDialog.setCancel(true)
                .setCancelOutside(true);
        fightInternetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Closing the connection dialog forces a socket re-initialisation in the presenter and
        // leaves the battle screen.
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
     * The air-raid banner stays hidden until refreshAirRaid is asked to show it.
     */
    private void initAirRaidView() {
        airRaidLayout = (FrameLayout) findViewById(R.id.air_raid_layout);
        MyUtil.setMarginLayoutParams(airRaidLayout, screenHeight, 475, 76, 170, 0, 0, 0);
        airRaidLayout.setPadding(screenHeight * 104 / 1080, 0, screenHeight * 43 / 1080, 0);
        airRaidTime = (TextView) findViewById(R.id.air_raid_time);
    }

    /**
     * Runs only when presenter.initSocket(true) returns true. The screen then waits for data while
     * the presenter sends the location and refreshes. onRefreshData or onRefreshDataFailure
     * cancels the wait; on timeout the socket is rebuilt through initSocketEnforce.
     */
    private void initSocket() {
        if (presenter.initSocket(true)) {
            waitDialogUtil.showDialogWithTime("读取数据中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    MyToast.showText(UFightingV2Type4HActivity.this, "超时，请重试");
                    presenter.initSocketEnforce(true);
                }
            });
            presenter.sendLocate();
            presenter.refreshData();
        }
    }

    private void initWebSocket() {
        presenter.initWebSocket();
    }

    /**
     * Prepares the Baidu map. Map type and location layer are set, and rotation, overlooking, the
     * built-in compass and zoom buttons are disabled, so camera angle and rotation are driven only
     * by onDirectionChanged.
     */
    private void initBaiduMapView() {
        mMapView = (com.baidu.mapapi.map.MapView) findViewById(R.id.bmapView);
        mMapView.setVisibility(View.VISIBLE);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        mMapView.showZoomControls(false);

        // Tapping a marker shows its title, a member's device name or the raid or drop label, in a
        // small text bubble. The bubble is raised by the scaled icon size so it sits above the
        // icon rather than over it.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.baidu.mapapi.map.Marker marker) {
                TextView textView = new TextView(getApplicationContext());
                textView.setBackgroundResource(R.drawable.solid_0_stroke_0_corner_2);
                textView.setPadding(10, 5, 10, 5);
                textView.setTextSize(8);
                textView.setTextColor(resource.getColor(R.color.colorTextPrimary));
                textView.setText(marker.getTitle());

                InfoWindow infoWindow = new InfoWindow(textView, marker.getPosition(), -MyUtil.getFightMapIconSize(screenHeight, 65));
                mBaiduMap.showInfoWindow(infoWindow);
                return false;
            }
        });

        // Descriptor 6 is the player's own icon. If the presenter returns null, the default
        // location configuration is left in place.
        BitmapDescriptor meBitmap = presenter.getBaiduBitmapDescriptor(6);
        if (meBitmap != null) {
            mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, meBitmap));
        }
        presenter.initLocation();
    }

    /**
     * Prepares the AMap view. onCreate must receive the saved bundle before getMap is used, and
     * the location style set here governs how the player's own position is drawn.
     */
    private void initGaoDeMapView(Bundle savedInstanceState) {
        gaoDeMapView = (MapView) findViewById(R.id.gaode_map_view);
        gaoDeMapView.setVisibility(View.VISIBLE);
        gaoDeMapView.onCreate(savedInstanceState);

        if (aMap == null) {
            aMap = gaoDeMapView.getMap();
        }

        myLocationStyle = new MyLocationStyle();
        // 3 is the type used while following. The lock button swaps it with 7 when following is
        // turned off and back to 3 when it is turned on.
        myLocationStyle.myLocationType(3);
        // Location updates are requested every 1000 ms.
        myLocationStyle.interval(1000);
        myLocationStyle.myLocationIcon(presenter.getGaoDeBitmapDescriptor(6));
        // Fully transparent stroke and fill hide the accuracy circle, leaving only the player's
        // icon.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(-100);

        presenter.initGaoDeLocation();
    }

    /**
     * Called after permission is granted. It sets up location for the active engine and then
     * starts locating.
     */
    private void initLocation() {
        if (presenter.getMapType() == 1) {
            presenter.initGaoDeLocation();
        } else {
            presenter.initLocation();
        }
        presenter.startLocate();
    }

    /**
     * Re-centres on the player. AMap jumps to zoom 22. Baidu animates to zoom 23 with overlook 180
     * and keeps the current rotation, so the compass-driven heading is not reset.
     */
    private void backLocate() {
        if (presenter.getMapType() == 1) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(presenter.getMyLat(), presenter.getMyLng()), 22));
        } else {
            MapStatus mapStatus;
            float rotate;
            mapStatus = mBaiduMap.getMapStatus();
            rotate = mapStatus.rotate;
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.overlook(180)
                    .rotate(rotate)
                    .target(new com.baidu.mapapi.model.LatLng(presenter.getMyLat(), presenter.getMyLng()))
                    .zoom(23);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }


    /**
     * 在地图上标注阵亡或出局的队员
     */
    private void setMarker(List<FightMemberBean> dataList) {
        // Old overlays are removed first. The early returns below therefore still clear markers
        // from an earlier state, for example once the fight state is no longer 2.
        for (int i = 0; i < markersList_b.size(); i++) {
            Overlay marker = markersList_b.get(i);
            marker.remove();
        }
        markersList_b.clear();

        if (presenter.getFightBean() == null) {
            return;
        }
        if (presenter.getFightStateValue() != 2) {
            return;
        }
        List<OverlayOptions> optionsList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            FightMemberBean bean = dataList.get(i);
            if (bean == null) {
                continue;
            }
            // The player's own entry is skipped, because the location layer already draws them.
            if (bean.user == presenter.getFightBean().player.user) {
                continue;
            }
            // Only members with hp 0 or out flag 1 are marked. Living teammates are not drawn by
            // this method.
            if (bean.hp == 0 || bean.out == 1) {
                BitmapDescriptor photo = null;
                // The icon is cached on the member bean, so later redraws reuse it instead of
                // asking the presenter again.
                if (bean.photoBitmap != null) {
                    photo = bean.photoBitmap;
                } else {
                    photo = presenter.getBaiduBitmapDescriptor(3);
                    if (photo != null) {
                        bean.photoBitmap = photo;
                    }
                }
                if (photo != null) {
                    if (!TextUtils.isEmpty(bean.dieLat) && !TextUtils.isEmpty(bean.dieLng)) {
                        if (TextUtils.isEmpty(bean.dieLat) || TextUtils.isEmpty(bean.dieLng)) {
                            continue;
                        }
                        // Die coordinates that fail to parse skip just this member instead of
                        // stopping the whole redraw.
                        double lat, lng;
                        try {
                            lat = Double.parseDouble(bean.dieLat);
                            lng = Double.parseDouble(bean.dieLng);
                        } catch (Exception e) {
                            continue;
                        }
                        //定义Maker坐标点
                        com.baidu.mapapi.model.LatLng point = new com.baidu.mapapi.model.LatLng(lat, lng);
                        //构建MarkerOption，用于在地图上添加Marker
                        MarkerOptions options = new MarkerOptions()
                                .position(point)
                                .icon(photo)
                                .yOffset(photo.getBitmap().getHeight() / 2)
                                .title(bean.bleName)
                                .zIndex(ValueBean.MAP_MARKER_USER_ZINDEX)
                                .draggable(true);
                        optionsList.add(options);
                    }
                }
            }
        }

        // All markers go in with one addOverlays call, and the returned handles are kept for the
        // next clear.
        markersList_b.addAll(mBaiduMap.addOverlays(optionsList));
    }

    /**
     * AMap version of setMarker, with the same clear-first rule, the same fight-state gate and the
     * same self, hp and out filtering. It positions markers from the member's lat and lng fields
     * and centres the icon on that point with anchor 0.5, 0.5.
     */
    private void setGaoDeMarker(List<FightMemberBean> dataList) {
        for (int i = 0; i < markersList.size(); i++) {
            Marker marker = markersList.get(i);
            marker.remove();
        }
        markersList.clear();

        if (presenter.getFightBean() == null) {
            return;
        }
        if (presenter.getFightStateValue() != 2) {
            return;
        }
        ArrayList<com.amap.api.maps.model.MarkerOptions> markerOptionsList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            FightMemberBean bean = dataList.get(i);
            if (bean == null) {
                continue;
            }
            if (bean.user == presenter.getFightBean().player.user) {
                continue;
            }
            if (bean.hp == 0 || bean.out == 1) {
                com.amap.api.maps.model.BitmapDescriptor photo = null;
                if (bean.gaoDePhotoBitmap != null) {
                    photo = bean.gaoDePhotoBitmap;
                } else {
                    photo = presenter.getGaoDeBitmapDescriptor(3);
                    if (photo != null) {
                        bean.gaoDePhotoBitmap = photo;
                    }
                }
                if (photo != null) {
                    if (!TextUtils.isEmpty(bean.lat) && !TextUtils.isEmpty(bean.lng)) {
                        double lat, lng;
                        try {
                            lat = Double.parseDouble(bean.lat);
                            lng = Double.parseDouble(bean.lng);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        LatLng latLng = new LatLng(lat, lng);
                        com.amap.api.maps.model.MarkerOptions markerOptions = new com.amap.api.maps.model.MarkerOptions()
                                .position(latLng)
                                .icon(photo)
                                .title(bean.bleName)
                                .anchor(0.5f, 0.5f)
                                .zIndex(ValueBean.MAP_MARKER_USER_ZINDEX)
                                .draggable(true);
                        markerOptionsList.add(markerOptions);
                    }
                }
            }
        }
        // The markers are added in one batch. The false argument keeps the camera where it is
        // instead of moving it to fit them.
        markersList.addAll(aMap.addMarkers(markerOptionsList, false));
    }

    /**
     * Replaces the fence polygon for the active engine with one built by MyUtil from
     * presenter.getFenceList(). The old shape is removed first, so repeated refreshes never stack
     * fences.
     */
    private void setFence() {
        if (presenter.getMapType() == 1) {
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
     * Redraws the current zone and the predicted zone from the fight bean. All four circle fields
     * are cleared first for both engines, so a zone whose centre is missing from the data
     * disappears from the map.
     */
    private void setCircle() {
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

        //当前圈
        if (!TextUtils.isEmpty(presenter.getFightBean().circleLat) &&
                !TextUtils.isEmpty(presenter.getFightBean().circleLng)) {
            // The current zone is drawn only when both centre strings are non-empty, with radius
            // circleR and a 2-wide outline.
            if (presenter.getMapType() == 1) {
                //原点
                LatLng center = new LatLng(Double.parseDouble(presenter.getFightBean().circleLat), Double.parseDouble(presenter.getFightBean().circleLng));
                //半径
                CircleOptions circleOptions = new CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                        .center(center)
                        .strokeColor(resource.getColor(R.color.colorCircleOne))//边框颜色
                        .strokeWidth(2)
                        .radius(presenter.getFightBean().circleR);
                circle = aMap.addCircle(circleOptions);
            } else {
                //原点
                com.baidu.mapapi.model.LatLng center = new com.baidu.mapapi.model.LatLng(Double.parseDouble(presenter.getFightBean().circleLat), Double.parseDouble(presenter.getFightBean().circleLng));
                //半径
                com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                        .center(center)
                        .stroke(new Stroke(2, resource.getColor(R.color.colorCircleOne)))//边框颜色
                        .radius(presenter.getFightBean().circleR);
                circle_b = mBaiduMap.addOverlay(circleOptions);
            }
        }
        //预测圈
        if (!TextUtils.isEmpty(presenter.getFightBean().nextLat) &&
                !TextUtils.isEmpty(presenter.getFightBean().nextLng) && presenter.getFightBean().circleR > 10) {
            // The predicted zone is drawn only while circleR is above 10, with radius circleR
            // minus distance but never below 10. Example: circleR 500 and distance 120 give 380;
            // circleR 60 and distance 55 give 5, so 10 is drawn; circleR 10 draws no predicted
            // zone.
            if (presenter.getFightBean().circleR - presenter.getFightBean().distance >= 10) {
                if (presenter.getMapType() == 1) {
                    //原点
                    LatLng center = new LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    CircleOptions circleOptions = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(center)
                            .strokeColor(resource.getColor(R.color.colorCircleTwo))//边框颜色
                            .strokeWidth(2)
                            .radius(presenter.getFightBean().circleR - presenter.getFightBean().distance);
                    circleNext = aMap.addCircle(circleOptions);
                } else {
                    //原点
                    com.baidu.mapapi.model.LatLng center = new com.baidu.mapapi.model.LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(center)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo)))//边框颜色
                            .radius(presenter.getFightBean().circleR - presenter.getFightBean().distance);
                    circleNext_b = mBaiduMap.addOverlay(circleOptions);
                }
            } else {
                if (presenter.getMapType() == 1) {
                    //原点
                    LatLng center = new LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    CircleOptions circleOptions = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(center)
                            .strokeColor(resource.getColor(R.color.colorCircleTwo))//边框颜色
                            .strokeWidth(2)
                            .radius(10);
                    circleNext = aMap.addCircle(circleOptions);
                } else {
                    //原点
                    com.baidu.mapapi.model.LatLng center = new com.baidu.mapapi.model.LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(center)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo)))//边框颜色
                            .radius(10);
                    circleNext_b = mBaiduMap.addOverlay(circleOptions);
                }
            }
        }
    }

    /**
     * Redraws every air raid from presenter.getLocationAccept(). The previous circles and markers
     * of both engines are removed first. A missing location reply or raid list leaves the map
     * without raids.
     */
    private void setAirRaid() {
        for (int i = 0; i < circleRaidList.size(); i++) {
            Circle circle = circleRaidList.get(i);
            circle.remove();
        }
        circleRaidList.clear();
        for (int i = 0; i < airRaidMarkerList.size(); i++) {
            Marker marker = airRaidMarkerList.get(i);
            marker.remove();
        }
        airRaidMarkerList.clear();
        for (int i = 0; i < circleRaidList_b.size(); i++) {
            Overlay circle = circleRaidList_b.get(i);
            circle.remove();
        }
        circleRaidList_b.clear();
        for (int i = 0; i < airRaidMarkerList_b.size(); i++) {
            Overlay marker = airRaidMarkerList_b.get(i);
            marker.remove();
        }
        airRaidMarkerList_b.clear();

        if (presenter.getLocationAccept() == null || presenter.getLocationAccept().airRaid == null) {
            return;
        }

        for (int i = 0; i < presenter.getLocationAccept().airRaid.size(); i++) {
            LocationAcceptAirRaid bean = presenter.getLocationAccept().airRaid.get(i);
            // Raids without coordinates are skipped.
            if (TextUtils.isEmpty(bean.lat) || TextUtils.isEmpty(bean.lng)) {
                continue;
            }
            if (presenter.getMapType() == 1) {
                LatLng point = new LatLng(Double.parseDouble(bean.lat), Double.parseDouble(bean.lng));
                CircleOptions circleOptions;
                // Raids within 30,000 ms of their bomb time, as measured by MyUtil.getTimeDistance
                // from the server's now to bombTime, get the boom fill with no outline. Others get
                // the warning fill with a width-2 outline. A result of 20000 picks the boom style
                // and 45000 the warning style.
                if (MyUtil.getTimeDistance(presenter.getLocationAccept().now, "yyyy-MM-dd HH:mm:ss", bean.bombTime, "yyyy-MM-dd HH:mm:ss") <= 1000 * 30) {
                    circleOptions = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidBoomHalf))
                            .center(point)
                            .radius(bean.radius);
                } else {
                    circleOptions = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                            .center(point)
                            .strokeColor(resource.getColor(R.color.colorAirRaid))
                            .strokeWidth(2)
                            .radius(bean.radius);
                }
                Circle circle = aMap.addCircle(circleOptions);
                circleRaidList.add(circle);

                // Each raid also gets a non-draggable icon (descriptor 8) titled "轰炸", layered by
                // the air-raid z-index.
                com.amap.api.maps.model.MarkerOptions markerOptions = new com.amap.api.maps.model.MarkerOptions()
                        .position(point)
                        .icon(presenter.getGaoDeBitmapDescriptor(8))
                        .title("轰炸")
                        .zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                        .draggable(false);
                Marker marker = aMap.addMarker(markerOptions);
                airRaidMarkerList.add(marker);
            } else {
                // The Baidu branch draws the same circle and marker pair. Both handles go into the
                // _b lists, so the next call can remove them.
                com.baidu.mapapi.model.LatLng point = new com.baidu.mapapi.model.LatLng(Double.parseDouble(bean.lat), Double.parseDouble(bean.lng));
                com.baidu.mapapi.map.CircleOptions circleOptions;
                if (MyUtil.getTimeDistance(presenter.getLocationAccept().now, "yyyy-MM-dd HH:mm:ss", bean.bombTime, "yyyy-MM-dd HH:mm:ss") <= 1000 * 30) {
                    circleOptions = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidBoomHalf))
                            .center(point)
                            .radius(bean.radius);
                } else {
                    circleOptions = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                            .center(point)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorAirRaid)))
                            .radius(bean.radius);
                }

                Overlay circle = mBaiduMap.addOverlay(circleOptions);
                circleRaidList_b.add(circle);

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(point)
                        .icon(presenter.getBaiduBitmapDescriptor(8))
                        .title("轰炸")
                        .zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                        .draggable(false);
                Overlay marker = mBaiduMap.addOverlay(markerOptions);
                airRaidMarkerList_b.add(marker);
            }
        }
    }

    /**
     * Rebuilds the air-drop markers (descriptor 7, titled "空投") from the latest location reply,
     * clearing both engines' previous markers first. Drops without coordinates are skipped.
     */
    private void setAirDrop() {
        for (int i = 0; i < airDropMarkerList.size(); i++) {
            Marker marker = airDropMarkerList.get(i);
            marker.remove();
        }
        airDropMarkerList.clear();
        for (int i = 0; i < airDropMarkerList_b.size(); i++) {
            Overlay marker = airDropMarkerList_b.get(i);
            marker.remove();
        }
        airDropMarkerList_b.clear();
        if (presenter.getLocationAccept() == null || presenter.getLocationAccept().airDrop == null) {
            return;
        }
        for (int i = 0; i < presenter.getLocationAccept().airDrop.size(); i++) {
            LocationAcceptAirDrop bean = presenter.getLocationAccept().airDrop.get(i);
            if (TextUtils.isEmpty(bean.lat) || TextUtils.isEmpty(bean.lng)) {
                continue;
            }
            if (presenter.getMapType() == 1) {
                LatLng point = new LatLng(Double.parseDouble(bean.lat), Double.parseDouble(bean.lng));
                com.amap.api.maps.model.MarkerOptions markerOptions = new com.amap.api.maps.model.MarkerOptions()
                        .position(point)
                        .icon(presenter.getGaoDeBitmapDescriptor(7))
                        .title("空投")
                        .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                        .draggable(false);
                Marker marker = aMap.addMarker(markerOptions);
                airDropMarkerList.add(marker);
            } else {
                com.baidu.mapapi.model.LatLng point = new com.baidu.mapapi.model.LatLng(Double.parseDouble(bean.lat), Double.parseDouble(bean.lng));
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(point)
                        .icon(presenter.getBaiduBitmapDescriptor(7))
                        .title("空投")
                        .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                        .draggable(false);
                Overlay marker = mBaiduMap.addOverlay(markerOptions);
                airDropMarkerList_b.add(marker);
            }
        }
    }

    /**
     * Forwards resume to whichever map exists and takes the screen wake lock. The lock is created
     * once per resume cycle and is not reference counted, so the single release in onPause undoes
     * it however often acquire ran.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (gaoDeMapView != null) {
            gaoDeMapView.onResume();
        }
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (pm == null) {
            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }
        if (sCpuWakeLock == null) {
            sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "mirozo:qzqLock");
            sCpuWakeLock.setReferenceCounted(false);
        }
        sCpuWakeLock.acquire();
    }

    /**
     * Pauses the active map and releases the wake lock. The reference is dropped, so the next
     * onResume builds a fresh lock.
     */
    @Override
    protected void onPause() {
        super.onPause();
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
     * Tears the screen down. Queued handler messages are dropped first, so a pending list, voice
     * or clock update never reaches destroyed views. The presenter link, wait timer, internet
     * dialog, bleed animation, map views and wake lock follow.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        presenter.setIUFightingV4NewActivity(null);
        waitDialogUtil.cancelTimer();
        cancelInternetDialog();
        fightBleed.stopAnim();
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
    }

    @Override
    public void onClick(View v) {
        // The team button slides the panel in and shows the dim background; close_team_list runs
        // the same animation call and hides the background.
        switch (v.getId()) {
            case R.id.team_msg_btn:
                MyUtil.getViewLeftAppearAnim(teamListLayout, teamListLayout.getWidth(), 400).start();
                teamListLayoutBg.setVisibility(View.VISIBLE);
                break;
            // Opens the fight's map image when one is set. Without fight data or a mapPhoto, only
            // a toast appears.
            case R.id.compass_direction:
                if (presenter.getFightBean() == null || TextUtils.isEmpty(presenter.getFightBean().mapPhoto)) {
                    MyToast.showText(UFightingV2Type4HActivity.this, "本局没有设置地图");
                } else {
                    ActivityStartUtil.startFightingMapActivity(this, presenter.getFightBean().mapPhoto, true);
                }
                break;
            case R.id.locate_btn:
                backLocate();
                break;
            // Toggles camera following. The icon and tip change with it, and on AMap the location
            // style switches between types 7 and 3. On Baidu, following is applied through
            // isFollow in onDirectionChanged.
            case R.id.locate_lock:
                if (isFollow) {
                    isFollow = false;
                    locateLock.setImageResource(R.mipmap.horizontal_fight_locate_lock_u);
                    locateLockTip.setVisibility(View.GONE);
                    if (presenter.getMapType() == 1) {
                        myLocationStyle.myLocationType(7);
                        aMap.setMyLocationStyle(myLocationStyle);
                    }
                } else {
                    isFollow = true;
                    locateLock.setImageResource(R.mipmap.horizontal_fight_locate_lock_d);
                    locateLockTip.setVisibility(View.VISIBLE);
                    if (presenter.getMapType() == 1) {
                        myLocationStyle.myLocationType(3);
                        aMap.setMyLocationStyle(myLocationStyle);
                    }
                }
                break;
            // The tip can only turn following off; turning it back on needs the lock button.
            case R.id.locate_lock_tip:
                if (isFollow) {
                    isFollow = false;
                    locateLock.setImageResource(R.mipmap.horizontal_fight_locate_lock_u);
                    locateLockTip.setVisibility(View.GONE);
                    if (presenter.getMapType() == 1) {
                        myLocationStyle.myLocationType(7);
                        aMap.setMyLocationStyle(myLocationStyle);
                    }
                }
                break;
            case R.id.fight_map_type_1:
                if (presenter.getMapType() == 1) {
                    setGaoDeMapType(1);
                } else {
                    setMapType(1);
                }
                break;
            case R.id.fight_map_type_2:
                if (presenter.getMapType() == 1) {
                    setGaoDeMapType(2);
                } else {
                    setMapType(2);
                }
                break;
            // Opens device settings only in fight states 0 or 1, seeded with the stored voltage
            // and voice switch. Without fight data, nothing opens.
            case R.id.device_setting:
                if (presenter.getFightStateValue() != 0 && presenter.getFightStateValue() != 1) {
                    MyToast.showText(UFightingV2Type4HActivity.this, "开战中不能修改");
                    return;
                }
                if (presenter.getFightBean() != null) {
                    fightUDeviceSettingDialog.show(presenter.getFightBean().player.voltage, presenter.getVoiceCheck());
                }
                break;
            // Both club buttons run the same animation call on the panel; whether it opens or
            // closes is up to MyUtil.getViewLeftAppearAnim.
            case R.id.club_msg_btn:
                MyUtil.getViewLeftAppearAnim(clubMsgLayout, clubMsgLayout.getWidth(), 400).start();
                break;
            case R.id.close_club:
                MyUtil.getViewLeftAppearAnim(clubMsgLayout, clubMsgLayout.getWidth(), 400).start();
                break;
            case R.id.close_team_list:
                MyUtil.getViewLeftAppearAnim(teamListLayout, teamListLayout.getWidth(), 400).start();
                teamListLayoutBg.setVisibility(View.GONE);
                break;
            // Shows or hides the air-drop list and swaps the button image to match.
            case R.id.air_drop_btn:
                if (airDropRecycler.getVisibility() == View.VISIBLE) {
                    airDropRecycler.setVisibility(View.GONE);
                    airDropBtn.setImageResource(R.mipmap.horizontal_fight_drop_catch);
                } else {
                    airDropRecycler.setVisibility(View.VISIBLE);
                    airDropBtn.setImageResource(R.mipmap.horizontal_fight_drop_close);
                }
                break;
            // Opens the mission dialog with the fight id, the rule text for the fight type and the
            // player's team, then resets the unread mission count to 0.
            case R.id.mission:
                if (presenter.getFightBean() == null) {
                    return;
                }
                fightMissionDialog.show(presenter.getFight(), resource.getString(MyUtil.getFightRule(presenter.getFightBean().fightTypeId)), WebSocketFileAccept.FILE_TYPE_MISSION, presenter.getFightBean().player.team);
                presenter.setMissionMsgCount(0);
                break;
            // Dead or out players cannot scan. Otherwise the NFC screen opens when an NFC adapter
            // exists and is enabled; in every other case the camera QR scanner opens instead.
            case R.id.scan:
                if (presenter.getFightBean().player.hp == 0) {
                    MyToast.showText(UFightingV2Type4HActivity.this, "你已阵亡");
                    return;
                }
                if (presenter.getFightBean().player.out == 1) {
                    MyToast.showText(UFightingV2Type4HActivity.this, "你已出局");
                    return;
                }
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
                if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
                    ActivityStartUtil.startActivity(this, ScanFightQRcodeActivity.class);
                } else {
                    ActivityStartUtil.startActivity(this, NfcFightActivity.class);
                }
                break;
            case R.id.fight_back:
                finish();
                break;
            // Expands or collapses the enemy chat by measuring the first visible row. With a 40 px
            // row and 8 px top and bottom padding, collapsed is 56 px and expanded is 256 px.
            // Expanding with fewer than six messages uses wrap_content instead.
            case R.id.enemy_chat_show:
                View view = enemyChatLayoutManager.findViewByPosition(enemyChatLayoutManager.findFirstVisibleItemPosition());
                int h = view.getHeight() + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom();
                int fullH = view.getHeight() * MOST_ENEMY_CHAT_ROW + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom();
                if ((Boolean) enemyChatShow.getTag()) {
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) enemyChatRecyclerView.getLayoutParams();
                    param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    param.height = h;
                    enemyChatRecyclerView.setLayoutParams(param);
                    enemyChatRecyclerView.scrollToPosition(presenter.getFightEnemyChatList().size() - 1);

                    enemyChatShow.setText("展开");
                    enemyChatShow.setTag(Boolean.valueOf(false));
                } else {
                    if (presenter.getFightEnemyChatList().size() >= MOST_ENEMY_CHAT_ROW) {
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) enemyChatRecyclerView.getLayoutParams();
                        param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        param.height = fullH;
                        enemyChatRecyclerView.setLayoutParams(param);
                        enemyChatRecyclerView.scrollToPosition(presenter.getFightEnemyChatList().size() - 1);
                    } else {
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) enemyChatRecyclerView.getLayoutParams();
                        param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        enemyChatRecyclerView.setLayoutParams(param);
                    }
                    enemyChatShow.setText("收起");
                    enemyChatShow.setTag(Boolean.valueOf(true));
                }
                // Every toggle ends on the newest message, whatever height was chosen.
                enemyChatRecyclerView.scrollToPosition(presenter.getFightEnemyChatList().size() - 1);
                break;
        }
    }

    /**
     * Switches Baidu between normal and satellite views and swaps the two button images, so the
     * selected one shows its pressed variant.
     */
    private void setMapType(int type) {
        if (type == 1) {
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_d);
            fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_u);
        } else {
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_u);
            fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_d);
        }
    }

    /**
     * AMap counterpart of setMapType, with the same image swap.
     */
    private void setGaoDeMapType(int type) {
        if (type == 1) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_d);
            fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_u);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_u);
            fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_d);
        }
    }

    /**
     * The compass image turns opposite to the heading, so north stays fixed on screen. On Baidu
     * the heading also feeds the location layer and the camera rotation. Nothing happens before
     * the presenter has a position other than 0, 0.
     */
    @Override
    public void onDirectionChanged(float direction) {
        if (compassLayout == null) {
            return;
        }
        compassLayout.setRotation(-direction);

        if (presenter.getMapType() == 2) {
            if (presenter.getMyLat() == 0 && presenter.getMyLng() == 0) {
                return;
            }
            // Accuracy 0 keeps the Baidu accuracy circle from drawing.
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(direction)
                    .accuracy(0)
                    .latitude(presenter.getMyLat())
                    .longitude(presenter.getMyLng())
                    .build();
            mBaiduMap.setMyLocationData(locData);
            float zoom = mBaiduMap.getMapStatus().zoom;
            com.baidu.mapapi.model.LatLng target = mBaiduMap.getMapStatus().target;

            // The first call jumps to zoom 23 on the player. Later calls keep the user's zoom and
            // target unless following is on, which moves the target back to the player each time.
            if (isFirstLoc) {
                isFirstLoc = false;
                zoom = 23;
                target = new com.baidu.mapapi.model.LatLng(presenter.getMyLat(), presenter.getMyLng());
            }

            if (isFollow) {
                target = new com.baidu.mapapi.model.LatLng(presenter.getMyLat(), presenter.getMyLng());
            }

            // Rotation follows the heading on every call, even when the user has panned away with
            // following off.
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.overlook(180)
                    .rotate(direction)
                    .target(target)
                    .zoom(zoom);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        }
    }

    @Override
    public void refreshMortar() {
    }

    /**
     * Connecting or losing the device both redraw the equipment panel without voice.
     * refreshHelmetArmor shows "未连接" when there is no device.
     */
    @Override
    public void bleConnectResult(BluetoothDevice bluetoothDevice) {
        refreshHelmetArmor(false, false);
    }

    @Override
    public void bleDisConnect() {
        refreshHelmetArmor(false, false);
    }

    /**
     * The Bluetooth reconnect failed. The dialog cannot be cancelled or dismissed with the search
     * key, and its only button leaves the battle screen.
     */
    @Override
    public void bleReconnectFailure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("蓝牙已断开且重连失败，点击确定退出开战界面，重连蓝牙后再进入开战");
        builder.setTitle("提示");
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    /**
     * State 0 shows the locked gun image and text, and 1 the unlocked ones. State 2 only sets the
     * unknown text and leaves the image as it was. Other values change nothing.
     */
    @Override
    public void bleState(int bleState) {
        switch (bleState) {
            case 0:
                gun.setBackgroundResource(R.mipmap.horizontal_fight_gun_d);
                gunState.setText("已上锁");
                break;
            case 1:
                gun.setBackgroundResource(R.mipmap.horizontal_fight_gun_u);
                gunState.setText("已解锁");
                break;
            case 2:
                gunState.setText(resource.getString(R.string.unknow));
                break;
        }
    }

    /**
     * Posted through the handler, so the clock text is always set on the main looper whatever
     * thread the presenter calls from.
     */
    @Override
    public void refreshFightTime(String time) {
        Message message = Message.obtain();
        message.what = TIME_REFRESH;
        message.obj = time;
        handler.sendMessage(message);
    }

    /**
     * Applies a fresh FightBean to the HUD: Baidu style, button listeners, fight state text,
     * player card and referee card. It also ends the data wait started by initSocket or a
     * reconnect.
     */
    @Override
    public void onRefreshData(FightBean bean) {
        // A new custom style is applied only on Baidu, only when the id is non-empty, and only
        // when it differs from the one applied last.
        if (!TextUtils.isEmpty(bean.mapStyle) && !TextUtils.equals(mapStyleId, bean.mapStyle)) {
            if (mMapView != null) {
                mapStyleId = bean.mapStyle;
                mMapView.setMapCustomStyleEnable(true);
                MapCustomStyleOptions mapCustomStyleOptions = new MapCustomStyleOptions();
                mapCustomStyleOptions.customStyleId(mapStyleId);
                mMapView.setMapCustomStyle(mapCustomStyleOptions, new com.baidu.mapapi.map.MapView.CustomMapStyleCallBack() {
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

        // These listeners are attached on every refresh. Until the first one, mission and
        // compass_direction do not respond.
        mission.setOnClickListener(this);
        scan.setOnClickListener(this);
        compassDirection.setOnClickListener(this);

        // No start and no stop time means a test round, labelled by tryMode. A start without a
        // stop means the fight is running.
        if (TextUtils.isEmpty(bean.startTime) && TextUtils.isEmpty(bean.stopTime)) {
            if (bean.tryMode == 1) {
                fightState.setText(R.string.try_fight);
            } else {
                fightState.setText(R.string.end_try_fight);
            }
        } else if (!TextUtils.isEmpty(bean.startTime) && TextUtils.isEmpty(bean.stopTime)) {
            fightState.setText(R.string.fighting);
        } else if (!TextUtils.isEmpty(bean.stopTime)) {
            fightState.setText(R.string.end_fight);
            ActivityStartUtil.startActivity(UFightingV2Type4HActivity.this, UFightResultType4HActivity.class);
            finish();
        }
        fightTypeName.setText(MyUtil.getFightTypeName(bean.fightTypeId));

        userName.setText(bean.player.userName);
        // The level image comes from MyUtil's level-to-image map; a level with no entry keeps the
        // current image.
        if (MyUtil.getUserLevelImg().get(MyUtil.cutLevel(bean.player.level)) != null) {
            userLevel.setImageResource(MyUtil.getUserLevelImg().get(MyUtil.cutLevel(bean.player.level)));
        }
        MyUtil.setImageWithErrorEmpty(getApplicationContext(),
                bean.player.userPhoto,
                userImg,
                R.mipmap.ic_avator_square,
                R.mipmap.ic_avator_square);
        // Sex 0 gets the girl icon; every other value gets the boy icon.
        if (bean.player.sex == 0) {
            userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
        } else {
            userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
        }
        if (!TextUtils.isEmpty(bean.player.pointName)) {
            bornText.setText("出生点:" + bean.player.pointName);
            bornText.setVisibility(View.VISIBLE);
        } else {
            bornText.setVisibility(View.GONE);
        }

        // Out flag 0 hides the out overlay and any other value shows it.
        if (bean.player.out == 0) {
            userImgOut.setVisibility(View.GONE);
        } else {
            userImgOut.setVisibility(View.VISIBLE);
        }

        // The bean's top-level userName and userPhoto fill the referee card, separate from the
        // player fields above.
        refereeName.setText(bean.userName);
        MyUtil.setAvatar(this, bean.userPhoto, refereeImg);
        waitDialogUtil.cancelTimer();
    }

    /**
     * Shows the server's message and ends the wait dialog, so the timeout toast does not also
     * appear.
     */
    @Override
    public void onRefreshDataFailure(String msg) {
        MyToast.showText(UFightingV2Type4HActivity.this, msg);
        waitDialogUtil.cancelTimer();
    }

    @Override
    public void tryFight() {
        fightState.setText(R.string.try_fight);
        MyToast.showText(UFightingV2Type4HActivity.this, "测试开始");
    }

    @Override
    public void endTryFight() {
        fightState.setText(R.string.end_try_fight);
        MyToast.showText(UFightingV2Type4HActivity.this, "测试结束");
    }

    @Override
    public void startFight() {
        MyToast.showText(UFightingV2Type4HActivity.this, "战斗开始");
    }

    /**
     * Ends the fight from a push: it opens the result screen and closes this one. receiveClose
     * does the same.
     */
    @Override
    public void endFight() {
        MyToast.showText(UFightingV2Type4HActivity.this, "战斗结束");
        ActivityStartUtil.startActivity(UFightingV2Type4HActivity.this, UFightResultType4HActivity.class);
        finish();
    }

    /**
     * Marks the player out on the card. The health bar colour follows on the next refreshMyHp.
     */
    @Override
    public void meForceOut() {
        userImgOut.setVisibility(View.VISIBLE);
        MyToast.showText(UFightingV2Type4HActivity.this, "你已出局");
    }

    @Override
    public void receiveClose() {
        MyToast.showText(UFightingV2Type4HActivity.this, "战斗结束");
        ActivityStartUtil.startActivity(UFightingV2Type4HActivity.this, UFightResultType4HActivity.class);
        finish();
    }

    /**
     * The player was removed from the fight. The blocking dialog leaves only one way out,
     * finishing the screen.
     */
    @Override
    public void receiveDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("你已被移出该对局");
        builder.setTitle("提示");
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    /**
     * Modes 32 and 36 show locked and 33 and 35 show unlocked. Any other mode leaves the gun
     * display unchanged.
     */
    @Override
    public void refreshGunMode(int mode) {
        switch (mode) {
            case 32:
                gun.setBackgroundResource(R.mipmap.horizontal_fight_gun_d);
                gunState.setText("已上锁");
                break;
            case 33:
                gun.setBackgroundResource(R.mipmap.horizontal_fight_gun_u);
                gunState.setText("已解锁");
                break;
            case 35:
                gun.setBackgroundResource(R.mipmap.horizontal_fight_gun_u);
                gunState.setText("已解锁");
                break;
            case 36:
                gun.setBackgroundResource(R.mipmap.horizontal_fight_gun_d);
                gunState.setText("已上锁");
                break;
        }
    }

    /**
     * Sets the bar and picks its drawable by band: above 90 style5, 71–90 style4, 41–70 style3,
     * 11–40 style2, 1–10 style1. Out players get style6 in every band above 0. Example: hp 55
     * gives style3, or style6 when out.
     */
    @Override
    public void refreshMyHp(int hp) {
        myBlood.setProgress(hp);
        if (hp > 90) {
            if (presenter.getFightBean().player.out == 1) {
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
            } else {
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
            }
        } else if (hp > 70 && hp <= 90) {
            if (presenter.getFightBean().player.out == 1) {
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
            } else {
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
            }
        } else if (hp > 40 && hp <= 70) {
            if (presenter.getFightBean().player.out == 1) {
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
            } else {
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
            }
        } else if (hp > 10 && hp <= 40) {
            if (presenter.getFightBean().player.out == 1) {
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
            } else {
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
            }
        } else if (hp > 0 && hp <= 10) {
            if (presenter.getFightBean().player.out == 1) {
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
            } else {
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
            }
        } else if (hp == 0) {
            userImgDie.setVisibility(View.VISIBLE);
            myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
        }
    }

    /**
     * The row position travels in arg1, and the handler notifies just that team-list row on the
     * main looper.
     */
    @Override
    public void refreshOne(int position) {
        Message message = Message.obtain();
        message.what = REFRESH_ONE;
        message.arg1 = position;
        handler.sendMessage(message);
    }

    @Override
    public void refreshList() {
        Message message = Message.obtain();
        message.what = REFRESH_LIST;
        handler.sendMessage(message);
    }

    /**
     * Both headers show the survivor count from MyUtil.getExistNum and the total member count. The
     * panel header prefixes the total with "/".
     */
    @Override
    public void refreshListCalculate() {
        existNum.setText(MyUtil.getExistNum(presenter.getDataList()) + "");
        allNum.setText(presenter.getDataList().size() + "");

        listExistNum.setText(MyUtil.getExistNum(presenter.getDataList()) + "");
        listAllNum.setText("/" + presenter.getDataList().size());
    }

    /**
     * Three display states: no device shows "未连接" for both items, a device without fight data
     * shows "未知", and otherwise each item shows its level. The flags choose whether the
     * acquisition voice plays for the helmet and the armor.
     */
    @Override
    public void refreshHelmetArmor(boolean voiceHelmet, boolean voiceArmor) {
        if (presenter.getBluetoothDevice() != null) {
            deviceName.setText("设备名：" + presenter.getBluetoothDevice().getName());

            if (presenter.getFightBean() == null)  //连接，但还没有对局信息
            {
                deviceProgress.setVisibility(View.GONE);
                helmetProgress.setVisibility(View.GONE);
                deviceState.setText("未知");
                device.setBackgroundResource(R.mipmap.horizontal_fight_armor_0);
                helmetState.setText("未知");
                helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_0);
            } else {
                // Level 0 shows "已连接" and hides the durability bar. Levels 1 to 3 show the level
                // and its bar. Other levels leave the helmet display unchanged.
                switch (presenter.getFightBean().player.helmetLevel) {
                    case 0:
                        helmetProgress.setVisibility(View.GONE);
                        helmetState.setText("已连接");
                        helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_0);
                        break;
                    case 1:
                        helmetState.setText("一级盔");
                        helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_1);
                        setHelmetUse();

                        if (voiceHelmet) {
                            presenter.playLocalVoice("获取一级盔", R.raw.v2_helmet_1, true);
                        }

                        break;
                    case 2:
                        helmetState.setText("二级盔");
                        helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_2);
                        setHelmetUse();

                        if (voiceHelmet) {
                            presenter.playLocalVoice("获取二级盔", R.raw.v2_helmet_2, true);
                        }

                        break;
                    case 3:
                        helmetState.setText("三级盔");
                        helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_3);
                        setHelmetUse();

                        if (voiceHelmet) {
                            presenter.playLocalVoice("获取三级盔", R.raw.v2_helmet_3, true);
                        }

                        break;
                }
                // Armor follows the same rule as the helmet, using armorLevel and the armor voice
                // flag.
                switch (presenter.getFightBean().player.armorLevel) {
                    case 0:
                        deviceProgress.setVisibility(View.GONE);
                        deviceState.setText("已连接");
                        device.setBackgroundResource(R.mipmap.horizontal_fight_armor_0);
                        break;
                    case 1:
                        deviceState.setText("一级甲");
                        device.setBackgroundResource(R.mipmap.horizontal_fight_armor_1);

                        setArmorUse();

                        if (voiceArmor) {
                            presenter.playLocalVoice("获取一级甲", R.raw.v2_armor_1, true);
                        }

                        break;
                    case 2:
                        deviceState.setText("二级甲");
                        device.setBackgroundResource(R.mipmap.horizontal_fight_armor_2);

                        setArmorUse();

                        if (voiceArmor) {
                            presenter.playLocalVoice("获取二级甲", R.raw.v2_armor_2, true);
                        }

                        break;
                    case 3:
                        deviceState.setText("三级甲");
                        device.setBackgroundResource(R.mipmap.horizontal_fight_armor_3);

                        setArmorUse();

                        if (voiceArmor) {
                            presenter.playLocalVoice("获取三级甲", R.raw.v2_armor_3, true);
                        }

                        break;
                }
            }
        } else {
            deviceProgress.setVisibility(View.GONE);
            helmetProgress.setVisibility(View.GONE);
            deviceState.setText("未连接");
            device.setBackgroundResource(R.mipmap.horizontal_fight_armor_0_d);
            helmetState.setText("未连接");
            helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_0_d);
        }
    }

    /**
     * The bar shows durability already used. Full durability 100 with 70 left gives max 100 and
     * progress 30.
     */
    private void setHelmetUse() {
        helmetProgress.setVisibility(View.VISIBLE);
        helmetProgress.setMax(presenter.getFightBean().player.helmetFullDurability);
        helmetProgress.setProgress(presenter.getFightBean().player.helmetFullDurability - presenter.getFightBean().player.helmetDurability);
    }

    /**
     * Armor version of setHelmetUse, with the same used-durability arithmetic.
     */
    private void setArmorUse() {
        deviceProgress.setVisibility(View.VISIBLE);
        deviceProgress.setMax(presenter.getFightBean().player.armorFullDurability);
        deviceProgress.setProgress(presenter.getFightBean().player.armorFullDurability - presenter.getFightBean().player.armorDurability);
    }

    /**
     * Health 0 always hides the overlay. Otherwise it animates when equipNum is 1 or health is 10
     * or below. Example: hp 8 animates for any equipNum; hp 50 animates only with equipNum 1.
     */
    @Override
    public void refreshBleed(int equipNum) {
        if (presenter.getFightBean().player.hp == 0) {
            fightBleed.setVisibility(View.GONE);
            fightBleed.stopAnim();
        } else if (equipNum == 1 || presenter.getFightBean().player.hp <= 10) {
            fightBleed.setVisibility(View.VISIBLE);
            fightBleed.startAnim();
        } else {
            fightBleed.setVisibility(View.GONE);
            fightBleed.stopAnim();
        }
    }

    /**
     * Only AMap uses this. The first fix jumps the camera to the player at zoom 22, and later
     * fixes leave the camera to the location style. Baidu positions its camera in
     * onDirectionChanged.
     */
    @Override
    public void refreshMeLocate(double meLat, double meLng) {
        if (presenter.getMapType() == 1) {
            if (isFirstLoc) {
                isFirstLoc = false;
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(presenter.getMyLat(), presenter.getMyLng()), 22));
            }
        }
    }

    /**
     * Redraws everything on the map in a fixed order: fence, zones, fallen teammates for the
     * active engine, air raids, then air drops. Each helper clears its own previous overlays.
     */
    @Override
    public void refreshMap() {
        setFence();
        setCircle();

        if (presenter.getMapType() == 1) {
            setGaoDeMarker(presenter.getDataList());
        } else {
            setMarker(presenter.getDataList());
        }


        setAirRaid();
        setAirDrop();
    }

    /**
     * Dead or out players never see the drop list, even when asked to show it.
     */
    @Override
    public void refreshAirDrop(boolean show, List<LocationAcceptAirDropDetail> airDropDetailList) {
        if (show) {
            if (presenter.getFightBean().player.hp == 0 || presenter.getFightBean().player.out == 1) {
                airDropLayout.setVisibility(View.GONE);
            } else {
                airDropLayout.setVisibility(View.VISIBLE);
                // The data is swapped only when a different list object arrives. The same list
                // passed again keeps the adapter's current data without a reset.
                if (airDropDetailList != airDropAdapter.getData()) {
                    airDropAdapter.setNewData(airDropDetailList);
                }
            }
        } else {
            airDropLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A non-negative distance is shown as a countdown formatted by MyUtil.getDistanceMin. A
     * negative one means the bombing has started and shows "轰炸中".
     */
    @Override
    public void refreshAirRaid(boolean show, long distance) {
        if (show) {
            airRaidLayout.setVisibility(View.VISIBLE);
            if (distance >= 0) {
                airRaidTime.setText(MyUtil.getDistanceMin(distance));
            } else {
                airRaidTime.setText("轰炸中");
            }
        } else {
            airRaidLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes one message was appended to the adapter's backing list. It notifies that last
     * position and scrolls to it. An empty list changes nothing.
     */
    @Override
    public void refreshFightChat(List<FightChatBean> bean) {
        if (bean.size() > 0) {
            fightChatAdapter.notifyItemInserted(bean.size() - 1);
            chatRecyclerView.scrollToPosition(bean.size() - 1);
        }
    }

    /**
     * Keeps the enemy chat at the height its state needs as messages arrive. Collapsed, it holds
     * one row once there is more than one message. Expanded, it caps at six rows once six or more
     * exist. Below six, the expanded list keeps the height set in onClick.
     */
    @Override
    public void refreshFightEnemyChat(List<FightChatBean> bean) {
        if (!(Boolean) enemyChatShow.getTag()) {
            if (bean.size() > 1) {
                View view = enemyChatLayoutManager.findViewByPosition(enemyChatLayoutManager.findFirstVisibleItemPosition());
                if (view != null) {
                    int h = view.getHeight() + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom();
                    // With exactly two messages the height is always reset, moving it from
                    // wrap_content to one row. Later messages reset it only when the measured
                    // height has drifted.
                    if (enemyChatRecyclerView.getHeight() != h || bean.size() == 2) {
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) enemyChatRecyclerView.getLayoutParams();
                        param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        param.height = h;
                        enemyChatRecyclerView.setLayoutParams(param);
                    }
                }
            }
        } else {
            if (bean.size() >= MOST_ENEMY_CHAT_ROW) {
                View view = enemyChatLayoutManager.findViewByPosition(enemyChatLayoutManager.findFirstVisibleItemPosition());
                if (view != null) {
                    int h = view.getHeight() * MOST_ENEMY_CHAT_ROW + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom();

                    if (enemyChatRecyclerView.getHeight() != h) {
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) enemyChatRecyclerView.getLayoutParams();
                        param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        param.height = h;
                        enemyChatRecyclerView.setLayoutParams(param);
                    }
                }
            }
        }

        // The first message also reveals the enemy chat block, which stays visible after that.
        if (bean.size() > 0) {
            fightEnemyChatRecyclerLayout.setVisibility(View.VISIBLE);
            fightEnemyChatAdapter.notifyItemInserted(bean.size() - 1);
            enemyChatRecyclerView.scrollToPosition(bean.size() - 1);
        }
    }

    /**
     * A non-zero count shows the badge and runs the mission animation. The drawable is loaded once
     * and reused. Zero hides the badge, stops the animation and restores the static icon.
     */
    @Override
    public void refreshMissionMsgCount(int count) {
        if (count != 0) {
            if (animationDrawable == null) {
                animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.fight_mission_anim);
            }
            missionCount.setVisibility(View.VISIBLE);
            missionCount.setText(String.valueOf(count));

            mission.setImageDrawable(animationDrawable);
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        } else {
            missionCount.setVisibility(View.GONE);
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            mission.setImageDrawable(resource.getDrawable(R.mipmap.horizontal_fight_mission));
        }
    }

    @Override
    public void refreshDie() {
        showDieTipDialog();
    }

    /**
     * The death dialog is built once and reused on later deaths. It cannot be dismissed by tapping
     * outside.
     */
    private void showDieTipDialog() {
        if (fightDieDialog == null) {
            fightDieDialog = new FightDieDialog(this, R.style.dialog);
            fightDieDialog.setScreenHeight(screenHeight)
                    .setCancel(true)
                    .setCancelOutside(false);
        }
        fightDieDialog.show();
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it runs on the main looper. Presenter callbacks that post here can therefore arrive from any
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // arg1 carries the row position set by refreshOne.
                case REFRESH_ONE:
                    adapter.notifyItemChanged(msg.arg1);
                    break;
                case REFRESH_LIST:
                    adapter.notifyDataSetChanged();
                    break;
                case VOICE_PLAY:
                    // Only arg1 1 (user name only) shows the speaking notice. Codes 2, 3 and 4
                    // leave the notice as it is.
                    if (msg.arg1 == 1) {
                        voiceNotice.setText(msg.obj + "  " + resource.getString(R.string.speaking));
                        voiceNotice.setVisibility(View.VISIBLE);
                    }
                    break;
                // Hides the notice whatever code the matching VOICE_PLAY carried.
                case VOICE_COMPLETE:
                    voiceNotice.setVisibility(View.GONE);
                    break;
                case TIME_REFRESH:
                    fightTime.setText((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onVoicePlay(String userName, String voiceTip) {
        // Message.obtain takes a message from the shared pool instead of allocating a new one on
        // each voice event.
        Message message = Message.obtain();
        message.what = VOICE_PLAY;
        // arg1 codes: 3 means neither value and 4 means both. 1 means user name only, with obj =
        // userName. 2 means voice tip only, with obj = voiceTip.
        if (TextUtils.isEmpty(voiceTip) && TextUtils.isEmpty(userName)) {
            message.arg1 = 3;
        } else if (!TextUtils.isEmpty(voiceTip) && !TextUtils.isEmpty(userName)) {
            message.arg1 = 4;
        } else if (TextUtils.isEmpty(voiceTip)) {
            message.obj = userName;
            message.arg1 = 1;
        } else {
            message.obj = voiceTip;
            message.arg1 = 2;
        }

        handler.sendMessage(message);
    }

    @Override
    public void onVoiceComplete() {
        Message message = Message.obtain();
        message.what = VOICE_COMPLETE;
        handler.sendMessage(message);
    }

    /**
     * Shows the presenter's failure text as a toast.
     */
    @Override
    public void sendMsgFailure(String msg) {
        MyToast.showText(UFightingV2Type4HActivity.this, msg);
    }

    @Override
    public void sendMsgInvalid(String msg) {
    }

    @Override
    public void showToast(String msg) {
        MyToast.showText(UFightingV2Type4HActivity.this, msg);
    }

    /**
     * The socket connected. A data wait starts, the same as in initSocket with the same timeout
     * fallback, the status icon switches to connected, and any pending or shown connection dialog
     * is dismissed.
     */
    @Override
    public void connectSuccess() {
        waitDialogUtil.showDialogWithTime("读取数据中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2Type4HActivity.this, "超时，请重试");
                presenter.initSocketEnforce(true);
            }
        });
        internet.setImageResource(R.mipmap.horizontal_fight_internet_d);
        cancelInternetDialog();
    }

    /**
     * A connect failure, a disconnect and a failed reconnect all switch the icon to offline and
     * start the delayed connection dialog.
     */
    @Override
    public void connectFailure() {
        internet.setImageResource(R.mipmap.horizontal_fight_internet_u);
        startInternetDialog();
    }

    @Override
    public void socketDisconnect() {
        internet.setImageResource(R.mipmap.horizontal_fight_internet_u);
        startInternetDialog();
    }

    /**
     * Same steps as connectSuccess, for a socket that came back after a drop.
     */
    @Override
    public void reConnectSuccess() {
        waitDialogUtil.showDialogWithTime("读取数据中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2Type4HActivity.this, "超时，请重试");
                presenter.initSocketEnforce(true);
            }
        });
        internet.setImageResource(R.mipmap.horizontal_fight_internet_d);
        cancelInternetDialog();
    }

    @Override
    public void reConnectFail() {
        internet.setImageResource(R.mipmap.horizontal_fight_internet_u);
        startInternetDialog();
    }

    /**
     * Waits 5 seconds before showing the connection dialog, so a quick reconnect can cancel it
     * unseen. The ticks do nothing.
     */
    private void startInternetDialog() {
        if (internetDialogTimer == null) {
            internetDialogTimer = new CountDownTimer(1000 * 5, 1000) {
                @Override
                public void onFinish() {
                    fightInternetDialog.show();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };
        }
        // The dialog's show flag is set when the countdown starts, not when the dialog appears.
        // Further failure callbacks during those 5 seconds therefore do not restart it.
        if (!fightInternetDialog.isShow()) {
            internetDialogTimer.start();
            fightInternetDialog.setShow(true);
        }
    }

    /**
     * Stops a pending countdown and, when the show flag is set, closes the dialog and clears the
     * flag. Called from onDestroy and the reconnect paths.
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
     * Redeems an air-drop armor through the same Password command as a scanned code. The drop's
     * password is sent, and the player object is replaced by the server's reply bean. On success,
     * every list entry with that password is removed, so the picked drop disappears from the
     * panel.
     */
    private void getAirDropArmor(final BaseQuickAdapter adapter, final String password) {
        if (presenter.getFightBean() == null) {
            MyToast.showText(UFightingV2Type4HActivity.this, "使用失败，请刷新数据");
            return;
        }
        if (presenter.getFightStateValue() != 2) {
            MyToast.showText(UFightingV2Type4HActivity.this, "开战中才可使用");
            return;
        }
        waitDialogUtil.showDialogWithTime("获取护甲中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2Type4HActivity.this, "超时，请重试");
            }
        });

        final PasswordData passwordData = new PasswordData();
        passwordData.cmd = "Password";
        passwordData.fight = presenter.getFight();
        passwordData.user = presenter.getUserId();
        passwordData.password = password;
        presenter.sendSocketMsg(passwordData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                Type type = new TypeToken<SocketBean<GetHpAccept>>() {
                }.getType();
                SocketBean<GetHpAccept> bean = new Gson().fromJson(msg, type);
                presenter.sendBleMsgDelay(BleStateBean.getArmor(bean.data.bean.armorLevel, bean.data.bean.armorDurability, bean.data.bean.armorPoints, bean.data.bean.armorBombHurt, bean.data.bean.equipsCount));
                presenter.getFightBean().player = bean.data.bean;

                switch (presenter.getFightBean().player.armorLevel) {
                    case 1:
                        presenter.setFightChatList(2, "使用空投 一级甲");
                        break;
                    case 2:
                        presenter.setFightChatList(2, "使用空投 二级甲");
                        break;
                    case 3:
                        presenter.setFightChatList(2, "使用空投 三级甲");
                        break;
                }

                refreshHelmetArmor(false, true);
                MyToast.showText(UFightingV2Type4HActivity.this, "获取护甲成功");

                // Removal walks back one index after each hit. The next item shifts into the freed
                // slot and would otherwise be skipped. Example: passwords p1, p2, p1 with p1
                // picked leave only p2.
                List<LocationAcceptAirDropDetail> data = adapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    if (TextUtils.equals(data.get(i).password, password)) {
                        adapter.remove(i);
                        i--;
                    }
                }

                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(UFightingV2Type4HActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(UFightingV2Type4HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Helmet counterpart of getAirDropArmor, with the same checks, the same replacement of the
     * player from the reply and the same removal of every entry carrying the password.
     */
    private void getAirDropHelmet(final BaseQuickAdapter adapter, final String password) {
        if (presenter.getFightBean() == null) {
            MyToast.showText(UFightingV2Type4HActivity.this, "使用失败，请刷新数据");
            return;
        }
        if (presenter.getFightStateValue() != 2) {
            MyToast.showText(UFightingV2Type4HActivity.this, "开战中才可使用");
            return;
        }
        waitDialogUtil.showDialogWithTime("获取头盔中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2Type4HActivity.this, "超时，请重试");
            }
        });

        final PasswordData passwordData = new PasswordData();
        passwordData.cmd = "Password";
        passwordData.fight = presenter.getFight();
        passwordData.user = presenter.getUserId();
        passwordData.password = password;
        presenter.sendSocketMsg(passwordData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                Type type = new TypeToken<SocketBean<GetHpAccept>>() {
                }.getType();
                SocketBean<GetHpAccept> bean = new Gson().fromJson(msg, type);
                presenter.sendBleMsgDelay(BleStateBean.getHelmet(bean.data.bean.helmetLevel, bean.data.bean.helmetDurability, bean.data.bean.helmetPoints, bean.data.bean.helmetBombHurt, bean.data.bean.equipsCount));
                presenter.getFightBean().player = bean.data.bean;

                switch (presenter.getFightBean().player.helmetLevel) {
                    case 1:
                        presenter.setFightChatList(2, "使用空投 一级盔");
                        break;
                    case 2:
                        presenter.setFightChatList(2, "使用空投 二级盔");
                        break;
                    case 3:
                        presenter.setFightChatList(2, "使用空投 三级盔");
                        break;
                }

                refreshHelmetArmor(true, false);
                MyToast.showText(UFightingV2Type4HActivity.this, "获取头盔成功");

                List<LocationAcceptAirDropDetail> data = adapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    if (TextUtils.equals(data.get(i).password, password)) {
                        adapter.remove(i);
                        i--;
                    }
                }

                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(UFightingV2Type4HActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(UFightingV2Type4HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Decides whether a drop can be picked. A higher level than the current item is always
     * allowed. The same level is allowed only while the current item is worn. Example: holding
     * armor level 2 at 40 of 100, a level-2 drop is picked; at 100 of 100, the same-item toast
     * shows; a level-1 drop is refused.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter == airDropAdapter) {
            LocationAcceptAirDropDetail bean = (LocationAcceptAirDropDetail) adapter.getData().get(position);
            if (TextUtils.equals(bean.type, "armor")) {
                if (bean.level > presenter.getFightBean().player.armorLevel) {
                    getAirDropArmor(adapter, bean.password);
                } else if (bean.level == presenter.getFightBean().player.armorLevel) {
                    if (presenter.getFightBean().player.armorDurability < presenter.getFightBean().player.armorFullDurability) {
                        getAirDropArmor(adapter, bean.password);
                    } else {
                        MyToast.showText(UFightingV2Type4HActivity.this, "相同护甲不可拾取");
                    }
                } else {
                    MyToast.showText(UFightingV2Type4HActivity.this, "已拥有更高级的护甲");
                }
            }
            if (TextUtils.equals(bean.type, "helmet")) {
                if (bean.level > presenter.getFightBean().player.helmetLevel) {
                    getAirDropHelmet(adapter, bean.password);
                } else if (bean.level == presenter.getFightBean().player.helmetLevel) {
                    if (presenter.getFightBean().player.helmetDurability < presenter.getFightBean().player.helmetFullDurability) {
                        getAirDropHelmet(adapter, bean.password);
                    } else {
                        MyToast.showText(UFightingV2Type4HActivity.this, "相同头盔不可拾取");
                    }
                } else {
                    MyToast.showText(UFightingV2Type4HActivity.this, "已拥有更高级的头盔");
                }
            }
        }
    }

    /**
     * Team list rows. Each row is sized from screenHeight and coloured by health with the same
     * bands as refreshMyHp. The player's own row has its own background.
     */
    private class TeamAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {
        public TeamAdapter(List<FightMemberBean> data) {
            super(R.layout.fight_member_item_horizontal_type4, data);
        }

        @Override
        protected void convert(final BaseViewHolder holder, FightMemberBean item) {
            LinearLayout layout = (LinearLayout) holder.getView(R.id.fight_member_layout);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) layout.getLayoutParams();
            // The width is 495/1080 of the screen height and the height keeps the 495:180 ratio:
            // 1080 gives 495 by 180, and 720 gives 330 by 120.
            layoutParams.width = screenHeight * 495 / 1080;
            layoutParams.height = layoutParams.width * 180 / 495;
            layout.setLayoutParams(layoutParams);
            // The own row is found by comparing user ids with the presenter's user id.
            if (item.user == presenter.getUserId()) {
                layout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_type4_me);
            } else {
                layout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_type4);
            }

            holder.setText(R.id.user_name, item.userName);
            holder.setText(R.id.ble_name, "设备:" + item.bleName);

            FrameLayout imageLayout = (FrameLayout) holder.getView(R.id.image_layout);
            MyUtil.setMarginLayoutParams(imageLayout, screenHeight, 162, 180, 0, 0, 0, 8);
            FrameLayout imageUserLayout = (FrameLayout) holder.getView(R.id.image_user_layout);
            MyUtil.setMarginLayoutParams(imageUserLayout, screenHeight, 126, 123, 27, 0, 18, 0);
            ImageView userImg = (ImageView) holder.getView(R.id.user_img);
            MyUtil.setImageWithErrorEmpty(getApplicationContext(),
                    item.userPhoto,
                    userImg,
                    R.mipmap.ic_avator_square,
                    R.mipmap.ic_avator_square);
            ImageView leaderImg = (ImageView) holder.getView(R.id.leader_img);
            MyUtil.setMarginLayoutParams(leaderImg, screenHeight, 162, 180, 0, 0, 0, 0);
            // The leader badge is sized but always hidden in this screen type.
            leaderImg.setVisibility(View.INVISIBLE);

            if (item.out == 0) {
                holder.setVisible(R.id.user_img_out, false);
            } else {
                holder.setVisible(R.id.user_img_out, true);
            }

            ProgressBar progressBar = (ProgressBar) holder.getView(R.id.my_blood);
            progressBar.setProgress(item.hp);
            // Same bands as refreshMyHp. Each band above 0 also hides the death overlay, because
            // rows are recycled and may still show it from another member.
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
    }

    /**
     * Plain fight chat rows showing time and content from the presenter's chat list.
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

    /**
     * Enemy chat rows, which add the sender's name to the time and content.
     */
    private class FightEnemyChatAdapter extends BaseQuickAdapter<FightChatBean, BaseViewHolder> {
        public FightEnemyChatAdapter(List<FightChatBean> data) {
            super(R.layout.item_fight_enemy_chat_detail, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightChatBean item) {
            helper.setText(R.id.time, item.time);
            helper.setText(R.id.user, item.userName);
            helper.setText(R.id.content, item.content);
        }
    }

    /**
     * Air-drop rows with a fixed scaled size. The image and name come from type and level, and the
     * background tells whether the drop can be picked under the same rule as onItemClick.
     */
    private class AirDropAdapter extends BaseQuickAdapter<LocationAcceptAirDropDetail, BaseViewHolder> {
        public AirDropAdapter(List<LocationAcceptAirDropDetail> data) {
            super(R.layout.item_fight_air_drop_detail, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, LocationAcceptAirDropDetail item) {
            // The raw type is set first. Armor and helmet entries overwrite it, so only an unknown
            // type shows its raw string and keeps the default image.
            helper.setText(R.id.air_drop_name, item.type);
            LinearLayout airDropLayout = (LinearLayout) helper.getView(R.id.air_drop_layout);
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) airDropLayout.getLayoutParams();
            // Row width is 302/1080 of the screen height: 302 px at 1080 and 201 px at 720.
            param.width = screenHeight * 302 / 1080;
            param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            airDropLayout.setLayoutParams(param);
            ImageView airDrowImg = helper.getView(R.id.air_drop_img);
            LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) airDrowImg.getLayoutParams();
            // The image keeps a 96:102 ratio: 96 by 102 at 1080, and 64 by 68 at 720.
            param1.width = screenHeight * 96 / 1080;
            param1.height = param1.width * 102 / 96;
            airDrowImg.setLayoutParams(param1);

            if (TextUtils.equals(item.type, "armor")) {
                // Levels outside 1 to 3 fall back to the level-1 image and name.
                if (item.level == 1) {
                    airDrowImg.setImageResource(R.mipmap.horizontal_fight_drop_armor_1);
                    helper.setText(R.id.air_drop_name, "一级甲");
                } else if (item.level == 2) {
                    airDrowImg.setImageResource(R.mipmap.horizontal_fight_drop_armor_2);
                    helper.setText(R.id.air_drop_name, "二级甲");
                } else if (item.level == 3) {
                    airDrowImg.setImageResource(R.mipmap.horizontal_fight_drop_armor_3);
                    helper.setText(R.id.air_drop_name, "三级甲");
                } else {
                    airDrowImg.setImageResource(R.mipmap.horizontal_fight_drop_armor_1);
                    helper.setText(R.id.air_drop_name, "一级甲");
                }

                // A pickable drop gets the highlight colours and an unpickable one gets
                // translucent white, using the same level and durability comparison as
                // onItemClick.
                if (item.level > presenter.getFightBean().player.armorLevel) {
                    airDropLayout.setBackgroundColor(Color.parseColor("#EEC61B"));
                    airDrowImg.setBackgroundColor(Color.parseColor("#C8EEC61B"));
                } else if (item.level == presenter.getFightBean().player.armorLevel) {
                    if (presenter.getFightBean().player.armorDurability < presenter.getFightBean().player.armorFullDurability) {
                        airDropLayout.setBackgroundColor(Color.parseColor("#EEC61B"));
                        airDrowImg.setBackgroundColor(Color.parseColor("#C8EEC61B"));
                    } else {
                        airDropLayout.setBackgroundColor(Color.parseColor("#A6FFFFFF"));
                        airDrowImg.setBackgroundColor(Color.parseColor("#80FFFFFF"));
                    }
                } else {
                    airDropLayout.setBackgroundColor(Color.parseColor("#A6FFFFFF"));
                    airDrowImg.setBackgroundColor(Color.parseColor("#80FFFFFF"));
                }
            } else if (TextUtils.equals(item.type, "helmet")) {
                if (item.level == 1) {
                    airDrowImg.setImageResource(R.mipmap.horizontal_fight_drop_helmet_1);
                    helper.setText(R.id.air_drop_name, "一级盔");
                } else if (item.level == 2) {
                    airDrowImg.setImageResource(R.mipmap.horizontal_fight_drop_helmet_2);
                    helper.setText(R.id.air_drop_name, "二级盔");
                } else if (item.level == 3) {
                    airDrowImg.setImageResource(R.mipmap.horizontal_fight_drop_helmet_3);
                    helper.setText(R.id.air_drop_name, "三级盔");
                } else {
                    airDrowImg.setImageResource(R.mipmap.horizontal_fight_drop_helmet_1);
                    helper.setText(R.id.air_drop_name, "一级盔");
                }

                // Helmet drops use the same highlight rule, comparing against the helmet level and
                // durability.
                if (item.level > presenter.getFightBean().player.helmetLevel) {
                    airDropLayout.setBackgroundColor(Color.parseColor("#EEC61B"));
                    airDrowImg.setBackgroundColor(Color.parseColor("#C8EEC61B"));
                } else if (item.level == presenter.getFightBean().player.helmetLevel) {
                    if (presenter.getFightBean().player.helmetDurability < presenter.getFightBean().player.helmetFullDurability) {
                        airDropLayout.setBackgroundColor(Color.parseColor("#EEC61B"));
                        airDrowImg.setBackgroundColor(Color.parseColor("#C8EEC61B"));
                    } else {
                        airDropLayout.setBackgroundColor(Color.parseColor("#A6FFFFFF"));
                        airDrowImg.setBackgroundColor(Color.parseColor("#80FFFFFF"));
                    }
                } else {
                    airDropLayout.setBackgroundColor(Color.parseColor("#A6FFFFFF"));
                    airDrowImg.setBackgroundColor(Color.parseColor("#80FFFFFF"));
                }
            }
        }
    }

    /**
     * Rows of feel levels. The selected entry gets the highlight stroke and text colour, and every
     * other entry gets the background stroke and white text.
     */
    public class FightFeelAdapter extends BaseQuickAdapter<FightFeelLevelBean, BaseViewHolder> {

        public FightFeelAdapter(List<FightFeelLevelBean> data) {
            super(R.layout.item_feel_level, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightFeelLevelBean item) {
            RoundLinearLayout hitLevelBg = (RoundLinearLayout) helper.getView(R.id.hit_level_bg);
            if (item.isSelect) {
                hitLevelBg.setStrokeColor(mContext.getResources().getColor(R.color.colorFightNewText1));
                helper.setTextColor(R.id.level, resource.getColor(R.color.colorFightNewText1));
            } else {
                hitLevelBg.setStrokeColor(mContext.getResources().getColor(R.color.colorFightBg));
                helper.setTextColor(R.id.level, resource.getColor(R.color.white));
            }

            // Level 0 shows "关闭" and any other level shows "级别" plus the number.
            if (item.level == 0) {
                helper.setText(R.id.level, "关闭");
            } else {
                helper.setText(R.id.level, "级别" + item.level);
            }
        }
    }
}
