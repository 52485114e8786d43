/*
 * Runs the landscape fight screen and mirrors the presenter's fight state into views. Every view
 * is laid out in proportion to screenHeight, and the presenter calls back through
 * IUFightingV2Activity for player data, team lists, chat, equipment, bleeding, air drops and
 * raids, mortars and connection state. Scan results arrive as EventBus events and each becomes a
 * socket request; its success callback patches or replaces presenter.getFightBean().player, queues
 * a BLE message and redraws the affected views. The map engine is chosen in onCreate from
 * presenter.getMapType(), every drawing method checks the same value, and each overlay pass
 * removes what the previous pass stored before adding anew. Team-list, voice-notice and fight-time
 * updates go through handler, which runs on the main looper; onCreate attaches to EventBus and the
 * presenter before the views are built, and onDestroy detaches both.
 */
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
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapCustomStyleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.QRcode.ScanFightMedicQRcodeActivity;
import com.mirozo.qzqfightoutside.QRcode.ScanFightQRcodeActivity;
import com.mirozo.qzqfightoutside.fight.adapter.RoleItemAdapter;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightFeelLevelBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.socketData.GetHpAccept;
import com.mirozo.qzqfightoutside.fight.socketData.HealAccept;
import com.mirozo.qzqfightoutside.fight.socketData.HealData;
import com.mirozo.qzqfightoutside.fight.socketData.HpUpAccept;
import com.mirozo.qzqfightoutside.fight.socketData.HpUpData;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDrop;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDropDetail;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirRaid;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptMortar;
import com.mirozo.qzqfightoutside.fight.socketData.PasswordData;
import com.mirozo.qzqfightoutside.fight.socketData.RebornData;
import com.mirozo.qzqfightoutside.fight.socketData.RoleData;
import com.mirozo.qzqfightoutside.fight.socketData.VoltageData;
import com.mirozo.qzqfightoutside.fight.userV2New.SetMortarHActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.type11.UFightResultType11HActivity;
import com.mirozo.qzqfightoutside.fight.voice.VoiceAudioTouch;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketFileAccept;
import com.mirozo.qzqfightoutside.http.HttpResultData.BaseResultBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.nfc.NfcFightActivity;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.ValueBean;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.HorizontalItemDecoration;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.switchButton.SwitchButton;
import java.lang.reflect.Type;

/**
 * Fight screen for this player type. NFC or QR codes trigger hp, helmet, armor, revive and
 * teammate-heal requests over the socket, and the results are pushed to the BLE device and the
 * member list.
 *
 * Fight screen in its landscape layout. The activity is itself the click listener for every view
 * wired in initView and the item listener for the lists, so all of those clicks arrive at this one
 * instance.
 *
 * Fight screen: red and blue team lists, a role strip, an air-drop list, push-to-talk voice, a
 * device-setting dialog and either a Baidu or a GaoDe map. Most state and all socket, BLE and
 * location work are reached through presenter.
 *
 * This screen draws teammates, enemy death spots, the fence, the play circles and air raids on
 * AMap when map type is 1, otherwise on Baidu. Each overlay has an AMap field and a Baidu field
 * ending in _b.
 *
 * 地图模式
 *
 * Fight screen that the presenter drives through IUFightingV2Activity. Team checks compare against
 * the exact strings "红队" and "蓝队", so any other team value leaves the team views unchanged.
 *
 * Landscape fight screen: the presenter owns the fight data and the socket, and this class only
 * mirrors that state into views.
 *
 * Fight screen that lists air drops, the player's chat, enemy activity and roles. It forwards
 * air-drop pickups to the server through the presenter.
 *
 * Landscape fight screen. The two nested adapters below draw the blue and red team member lists
 * with one shared item layout.
 */
public class UFightingV2HActivity extends BaseNfcActivity implements IUFightingV2Activity, View.OnClickListener,
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private final String TAG = "UFightingV2NewActivity";
    /**
     * Owns the fight state, the socket and the BLE queue. Every handler here reads the player
     * through it.
     */
    //Presenter
    private UFightingV2Presenter presenter;

    private FrameLayout topBarRight;
    /**
     * Reborn variant of the top-left bar, shown instead of topBarLeft only when fightTypeId is 11;
     * onRefreshData swaps the two on every refresh.
     */
    private FrameLayout topBarLeftReborn;
    // 用户
    private FrameLayout userLayout;
    /**
     * Default top-left bar, visible for every fight type except 11.
     */
    private FrameLayout topBarLeft;

    /**
     * Frame around the avatar, sized 132 units like myMsgImgLayout so it covers the 122-unit
     * avatar, out and die images stacked inside.
     */
    private ImageView userImgLayer;
    /**
     * Shown by refreshMyHp only when hp is exactly 0 and hidden in every positive hp band.
     */
    private ImageView userImgDie;
    /**
     * Out marker on the avatar: onRefreshData shows it when player.out is nonzero and hides it
     * when out is 0, and meForceOut shows it directly.
     */
    private ImageView userImgOut;

    private TextView userName;
    /**
     * On-screen way back; onKeyDown swallows the hardware back key, so this button and the dialogs
     * that call finish are how the screen closes.
     */
    private ImageView fightBack;
    private RelativeLayout helmet;
    private TextView helmetState;
    /**
     * Fills with used helmet durability, full minus current, set by setHelmetUse; it is hidden
     * while helmetLevel is 0 or no device is connected.
     */
    private ProgressBar helmetProgress;
    // 枪
    private RelativeLayout gun;
    /**
     * Lock text for the gun, written from two encodings: bleState uses 0, 1 and 2, and
     * refreshGunMode uses 32, 33, 35 and 36.
     */
    private TextView gunState;
    /**
     * Holds the armour icon; refreshHelmetArmor swaps its background by armorLevel, and
     * deviceState and deviceProgress are its text and durability bar.
     */
    private RelativeLayout device;
    //设备名称
    private TextView deviceName;
    private TextView deviceState;
    /**
     * Armour durability bar, filled by setArmorUse with full minus current durability.
     */
    private ProgressBar deviceProgress;
    /**
     * Opens fightUDeviceSettingDialog, but onClick allows that only while the fight state is 0 or
     * 1.
     */
    private ImageView deviceSetting;
    // 头部
    private TextView fightState;
    /**
     * Filled from MyUtil.getFightTypeName(fightTypeId) on every onRefreshData.
     */
    private TextView fightTypeName;

    private FrameLayout deviceLayout;

    //高德地图View
    private MapView gaoDeMapView;
    //百度地图View
    private com.baidu.mapapi.map.MapView mMapView;

    //Wound Bleed
    private FightImageView fightBleed;
    /**
     * Written through handler's TIME_REFRESH, except in the try branch of onRefreshData, which
     * sets it directly from presenter.getFightTime().
     */
    private TextView fightTime;
    /**
     * Shown by VOICE_PLAY only when arg1 is 1 and hidden by VOICE_COMPLETE.
     */
    private TextView voiceNotice;

    private RecyclerView roleRecyclerView;
    /**
     * Backs roleAdapter; setMyRole clears and refills this same list in place, so the adapter
     * never needs a new list reference.
     */
    private List<String> roleList = new ArrayList<>();
    private RoleAdapter roleAdapter;

    private RecyclerView redRecyclerView;
    /**
     * Set by refreshListCalculate to 红队(alive/total) outside fight type 11.
     */
    private TextView redNum;
    /**
     * The same red counts shown in the team panel as a spannable, with the alive part coloured and
     * enlarged.
     */
    private TextView listRedNum;
    /**
     * Type-11 counter that countDie fills with the summed dieCount of the blue list.
     */
    private TextView redRebornNum;
    /**
     * Draws presenter.getRedDataList(); handler's REFRESH_RED and REFRESH_RED_ONE notify it.
     */
    private TeamRedAdapter redAdapter;

    private RecyclerView blueRecyclerView;
    /**
     * Set by refreshListCalculate to 蓝队(alive/total) outside fight type 11.
     */
    private TextView blueNum;
    private TextView listBlueNum;
    /**
     * Type-11 counter that countDie fills with the summed dieCount of the red list.
     */
    private TextView blueRebornNum;
    private TeamBlueAdapter blueAdapter;

    /**
     * Toggled between visible and gone by air_drop_btn, which swaps its own image to match.
     */
    private RecyclerView airDropRecycler;
    //拾取空投
    private AirDropAdapter airDropAdapter;

    //群聊信息
    private RecyclerView chatRecyclerView;
    /**
     * Wraps presenter.getFightChatList() itself, so refreshFightChat only has to announce the last
     * insert and scroll to it.
     */
    private FightChatAdapter fightChatAdapter;

    /**
     * Used only in fight type 11, where onRefreshData writes fightBean.killCount into it.
     */
    private TextView allKillCount;
    // 阵亡数
    private TextView dieCountText;
    //任务消息条数
    private TextView missionCount;
    //放置迫击炮
    private ImageView setMortar;
    /**
     * Added to skillViewList when the player holds the MEDIC role and slid into view by
     * skillClick; its click opens the medic QR scanner.
     */
    private ImageView setMedical;
    /**
     * With refereeName, shows the fight bean's own userName and userPhoto, not the player's.
     */
    private ImageView refereeImg;
    private ImageView refereeMark;
    private ImageView refereeLevel;
    private TextView refereeName;

    /**
     * Slides teamListLayout in and shows teamListLayoutBg behind it.
     */
    private ImageView teamMsgBtn;
    //敌方信息
    private RecyclerView enemyChatRecyclerView;
    /**
     * Kept as a field so the height code can find the first visible enemy-chat row and measure it.
     */
    private LinearLayoutManager enemyChatLayoutManager;
    /**
     * Wraps presenter.getFightEnemyChatList(); refreshFightEnemyChat announces each appended row.
     */
    private FightEnemyChatAdapter fightEnemyChatAdapter;
    //敌群聊（用于隐藏敌群和显示）
    private LinearLayout fightEnemyChatRecyclerLayout;
    //敌群聊（展开显示）
    private TextView enemyChatShow;
    /**
     * This is the number of enemy-chat rows shown when the list is expanded and holds at least
     * that many messages.
     */
    //敌台聊天最大可展开行数
    /**
     * 设置敌群群聊显示行数
     */
    private int MOST_ENEMY_CHAT_ROW = 6;

    private FrameLayout myMsgImgLayout;
    private ImageView userImg;
    // 密码按钮
    private ImageView password;
    /**
     * Level badge, set only when MyUtil.getUserLevelImg() has an entry for the cut level.
     */
    private ImageView userLevel;
    private ImageView userSex;
    private FrameLayout myBloodLayout;
    /**
     * Progress is the raw hp value; refreshMyHp picks one of progressbar_style0 to style6 by hp
     * band and out state.
     */
    private ProgressBar myBlood;
    private LinearLayout myMsgLayout;

    //航空炸弹布局
    private FrameLayout airRaidLayout;
    //轰炸时间
    private TextView airRaidTime;

    /**
     * Overlay for the mortar-bomb GIF; showBombGif shows it and the GIF's end callback hides it
     * again after one loop.
     */
    private ImageView bombImg;
    /**
     * Visible only in fight type 11; its click opens rebornWay when the player is dead and not
     * out.
     */
    private ImageView rebornBtn;

    //空投布局
    private LinearLayout airDropLayout;
    /**
     * Toggles airDropRecycler and switches its own image between the catch and close variants.
     */
    private ImageView airDropBtn;

    //任务
    private ImageView mission;

    /**
     * Translated left by its own scaled width in initView, so it starts off screen until the slide
     * animation moves it.
     */
    private LinearLayout teamListLayout;
    /**
     * Backdrop behind the team panel, shown by team_msg_btn and hidden by close_team_list.
     */
    private View teamListLayoutBg;
    /**
     * Club panel, also started off screen by its scaled width of 585 units.
     */
    private LinearLayout clubMsgLayout;
    private ImageView clubMsgBtn;
    // 队列
    private FrameLayout teamListTopLayout;
    private LinearLayout clubMsgTopLayout;
    /**
     * Closes the team panel with the same animation call that opened it and hides the backdrop.
     */
    private ImageView closeTeamList;
    /**
     * Closes the club panel with the same animation call as club_msg_btn.
     */
    private ImageView closeClub;

    /**
     * Shows or explains the player's skill buttons through skillClick.
     */
    private ImageView skill;

    /**
     * Push-to-talk button driven by VoiceAudioTouch; onRefreshData enables it and then disables it
     * when the player is dead or out, and refreshMyHp and meForceOut also disable it.
     */
    private ImageView speak;
    /**
     * Recording overlay, shown by startRecord and hidden only by actionCancel.
     */
    private LinearLayout recordDialog;
    private ImageView recordVolume;
    private TextView recordText;
    private TextView speakErrorTip;
    private LinearLayout fightStateLayout;

    /**
     * Routes to the NFC scan screen when an enabled NFC adapter exists and to the QR scanner
     * otherwise, after the dead and out checks in onClick.
     */
    private ImageView scan;

    private ImageView refreshBtn;
    /**
     * Recentres the camera on the player's last known position through backLocate.
     */
    private ImageView locateBtn;

    /**
     * Normal-map button; with fightMapType2 it picks normal or satellite, and the selected one
     * shows its _d image.
     */
    private ImageView fightMapType1;
    private ImageView fightMapType2;
    /**
     * Toggles isFollow and hides locateLockTip when following is switched off, showing it again
     * when switched back on.
     */
    private ImageView locateLock;
    /**
     * Also toggles isFollow, but only swaps its own image.
     */
    private ImageView locateLockTip;
    /**
     * Rotated by the negative heading in onDirectionChanged, so it turns against the device's
     * direction.
     */
    private ImageView compassLayout;
    private ImageView compassMap;
    /**
     * Gets its click listener only in onRefreshData; the click then opens the fight's map photo if
     * one is set.
     */
    private ImageView compassDirection;

    /**
     * Replaces teamListTopLayout in the team panel when fightTypeId is 11.
     */
    private FrameLayout teamListTopLayoutType11;
    private TextView listRedNumType11;
    private TextView listBlueNumType11;
    /**
     * Shows fightBean.killCount in the type-11 team header.
     */
    private TextView listAllNumType11;
    //炸弹动画
    private GifDrawable bomGgifDrawable;

    /**
     * Connection icon: the _d image after connect or reconnect success, the _u image after failure
     * or disconnect.
     */
    private ImageView internet;

    /**
     * Built on the first rebornWay call and reused after that.
     */
    private FightRebornDialog fightRebornDialog;
    /**
     * Built on the first showDieTipDialog call and reused after that.
     */
    private FightDieDialog fightDieDialog;

    //任务图标动画
    private AnimationDrawable animationDrawable;

    /**
     * Filled on a skillClick while it is empty, with the skill buttons the player's roles allow;
     * if no role matches it stays empty and is rebuilt on the next click.
     */
    List<View> skillViewList = new ArrayList<>();

    /**
     * 权限管理
     */
    private PermissionsUtil permissionsUtil;

    /**
     * dialog Instance
     */
    private WaitDialogUtil waitDialogUtil;

    //高德地图实例
    /**
     * 地图
     */
    private AMap aMap;
    //百度地图实例
    private BaiduMap mBaiduMap;
    /**
     * Last Baidu custom style id applied; onRefreshData reapplies the style only when the fight's
     * non-empty mapStyle differs from it.
     */
    private String mapStyleId = "";
    //定位小蓝点
    private MyLocationStyle myLocationStyle;
    /**
     * Baidu UI settings, used in initBaiduMapView to turn off rotate, overlook and compass.
     */
    private UiSettings uiSettings;
    /**
     * This flag is cleared only on the Baidu path in onDirectionChanged, after the first centring.
     */
    //是否首次定位
    /**
     * The map camera is centred only on the first location fix; later fixes leave the player's own
     * pan and zoom alone.
     */
    //是否是第一次获取地图定位
    private boolean isFirstLoc = true;

    /**
     * While true, the Baidu camera retargets the player on every heading update and the AMap dot
     * uses myLocationType 3; false switches AMap to type 7 and leaves the Baidu target where the
     * map is.
     */
    private boolean isFollow = true;
    /**
     * Current play circle on AMap. setCircle removes this, circleNext and their Baidu twins before
     * drawing, so at most one of each exists.
     */
    private Circle circle;

    /**
     * Next play circle on AMap, drawn only when the fight bean has a next centre and circleR is
     * above 10.
     */
    private Circle circleNext;
    private Overlay circle_b;
    private Overlay circleNext_b;
    /**
     * Fence outline on AMap; setFence removes the old polygon before MyUtil builds a new one from
     * presenter.getFenceList().
     */
    private Polygon fencePolygon;
    /**
     * Baidu fence overlay, replaced in the same remove-then-add way.
     */
    private Overlay fencePolygon_b;

    /**
     * These lists hold what the last pass added, so the next pass can remove it before redrawing.
     */
    // 地图覆盖物（高德 / 百度 _b）
    private List<Overlay> markersList_b = new ArrayList<>();
    /**
     * Teammate markers on AMap from the last setGaoDeMarker pass.
     */
    private List<Marker> markersList = new ArrayList<>();
    /**
     * Baidu death-spot markers for enemies from the last setEnemyMarker pass.
     */
    private List<Overlay> enemyMarkersList_b = new ArrayList<>();
    /**
     * AMap death-spot markers for enemies from the last setGaoDeEnemyMarker pass.
     */
    private List<Marker> enemyMarkersList = new ArrayList<>();
    /**
     * Air-raid areas on AMap; setAirRaid clears these and the raid markers for both engines before
     * redrawing.
     */
    private List<Circle> circleRaidList = new ArrayList<>();
    private List<Marker> airRaidMarkerList = new ArrayList<>();
    private List<Overlay> circleRaidList_b = new ArrayList<>();
    private List<Overlay> airRaidMarkerList_b = new ArrayList<>();
    //地图Mark
    private List<Marker> airDropMarkerList = new ArrayList<>();
    /**
     * Baidu air-drop markers, cleared with the AMap list at the start of setAirDrop.
     */
    private List<Overlay> airDropMarkerList_b = new ArrayList<>();
    /**
     * The player's own mortars on AMap: inner half-radius circles, with the outer circles and the
     * bombed-mortar markers in the two lists that follow.
     */
    private List<Circle> innerCircleMortarList = new ArrayList<>();
    private List<Circle> circleMortarList = new ArrayList<>();
    private List<Marker> mortarMarkerList = new ArrayList<>();
    /**
     * The player's own mortars on Baidu, kept in the same three-list layout as the AMap ones.
     */
    private List<Overlay> innerCircleMortarList_b = new ArrayList<>();
    private List<Overlay> circleMortarList_b = new ArrayList<>();
    private List<Overlay> mortarMarkerList_b = new ArrayList<>();
    /**
     * Enemy mortars on AMap, drawn by setEnemyMortar from the list refreshEnemyMortar hands over.
     */
    private List<Circle> innerEnemyCircleMortarList = new ArrayList<>();
    private List<Circle> circleEnemyMortarList = new ArrayList<>();
    private List<Marker> mortarEnemyMarkerList = new ArrayList<>();
    /**
     * Enemy mortars on Baidu, in the same three-list layout.
     */
    private List<Overlay> innerEnemyCircleMortarList_b = new ArrayList<>();
    private List<Overlay> circleEnemyMortarList_b = new ArrayList<>();
    private List<Overlay> mortarEnemyMarkerList_b = new ArrayList<>();

    /**
     * Fetched once in onResume and kept to create the wake lock.
     */
    private PowerManager pm;
    /**
     * Screen-dim wake lock acquired in every onResume and released and nulled in onPause and
     * onDestroy; reference counting is off, so one release undoes any number of acquires.
     */
    private PowerManager.WakeLock sCpuWakeLock;

    //初始化对话框
    private EditDialog editDialog;
    /**
     * Built once by initDeviceSettingDialog; shows the feel levels and the voice switch.
     */
    private FightUDeviceSettingDialog fightUDeviceSettingDialog;
    /**
     * Mission dialog; opening it through the mission button resets the mission message count to 0.
     */
    private FightMissionDialog fightMissionDialog;
    //掉线弹窗
    private FightInternetDialog fightInternetDialog;
    /**
     * Delay before fightInternetDialog appears after a connection loss; cancelInternetDialog stops
     * it if the link comes back first.
     */
    private CountDownTimer internetDialogTimer;

    /**
     * what codes for handler. The _ONE variants carry the adapter position in arg1; the list
     * variants redraw the whole team list.
     */
    private final int REFRESH_RED = 1;
    private final int REFRESH_RED_ONE = 2;
    private final int REFRESH_BLUE = 3;
    private final int REFRESH_BLUE_ONE = 4;
    /**
     * VOICE_PLAY carries the voice case in arg1 and, for cases 1 and 2, the text in obj; see
     * onVoicePlay.
     */
    private final int VOICE_PLAY = 12;
    private final int VOICE_COMPLETE = 13;
    /**
     * TIME_REFRESH carries the formatted time string in obj.
     */
    private final int TIME_REFRESH = 14;

    // 刷新队伍列表、语音提示和战斗时间
    private Handler handler = new Handler() {
        // Runs on the main looper, so callbacks from other threads can update views by posting
        // here; codes not listed are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_RED:
                    redAdapter.notifyDataSetChanged();
                    break;
                case REFRESH_RED_ONE:
                    // Position comes from refreshOne's arg1 and must lie inside the red adapter's
                    // list.
                    redAdapter.notifyItemChanged(msg.arg1);
                    break;
                case REFRESH_BLUE:
                    blueAdapter.notifyDataSetChanged();
                    break;
                case REFRESH_BLUE_ONE:
                    blueAdapter.notifyItemChanged(msg.arg1);
                    break;
                case VOICE_PLAY:
                    // Only arg1 1, a user name alone, shows the notice; cases 2, 3 and 4 change
                    // nothing here.
                    if (msg.arg1 == 1) {
                        // obj is the user name in case 1; the speaking string is appended after
                        // two spaces.
                        voiceNotice.setText(msg.obj + "  " + resource.getString(R.string.speaking));
                        voiceNotice.setVisibility(View.VISIBLE);
                    }
                    break;
                case VOICE_COMPLETE:
                    voiceNotice.setVisibility(View.GONE);
                    break;
                case TIME_REFRESH:
                    // obj is the String refreshFightTime placed there.
                    fightTime.setText((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Window flags and orientation are set before super.onCreate and setContentView, because
     * window features must be requested before the content view exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // Locks the screen to landscape, matching the _h layout it loads.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        // Reset on every create so the camera centres on the first fix of this instance.
        isFirstLoc = true;
        setContentView(R.layout.activity_user_fight_new_h);
        // Scan results come in through this registration to onGetEquipment and onGetMdeic;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        // initView reads the presenter's chat lists and the team list inits read its team lists,
        // so the presenter must be obtained and this activity set as its callback target before
        // them.
        presenter = UFightingV2Presenter.getInstance(getApplicationContext());
        presenter.setIUFightingV2NewActivity(this);
        // The presenter gets the same screenHeight used here for all layout scaling.
        presenter.setScreenHeight(screenHeight);

        waitDialogUtil = new WaitDialogUtil(UFightingV2HActivity.this);
        permissionsUtil = new PermissionsUtil();

        // initVoice attaches its listener to speak, which initView finds, so initView must run
        // first; the dialogs and adapters are in place before the socket starts and can call back.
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

        // Only one engine is initialised; the other map view stays null, which the lifecycle
        // methods check.
        if (presenter.getMapType() == 1) {
            initGaoDeMapView(savedInstanceState);
        } else {
            initBaiduMapView();
        }
        // Socket first, then the web socket; initSocket may show the 4-second wait dialog.
        initSocket();
        initWebSocket();

        // Location permission is asked last; location starts either here or after the result
        // arrives.
        requestPermission();

    }

    /**
     * 动态权限适配
     */
    private void requestPermission() {
        // When requestAllPermission returns true, location starts at once; otherwise the answer
        // comes through onRequestPermissionsResult with request code 1005.
        if (permissionsUtil.requestAllPermission(this, 1005, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            initLocation();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1005 on API 23 and above is handled below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 监听权限的获取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 1005) {
            // Any single denied entry makes granted false; an empty grantResults array leaves it
            // true.
            boolean granted = true;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                }
            }
            // Granted: start location. Denied: show the dialog that either asks again or leaves
            // the screen.
            if (granted) {
                initLocation();
                presenter.startLocate();
            } else {
                showNeedPermissionDialog();
            }
        }
    }

    /**
     * Modal prompt for the location permission, with ask-again and exit buttons.
     */
    private void showNeedPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UFightingV2HActivity.this);
        builder.setMessage("需开启定位权限");
        builder.setTitle("提示");
        // The search key is consumed; with setCancelable(false), only the two buttons close the
        // dialog.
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
                // Asks again through requestPermission; another denial brings this dialog back.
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
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the AMap view is given the saved state; it is non-null only on the AMap path.
        if (gaoDeMapView != null) {
            gaoDeMapView.onSaveInstanceState(savedInstanceState);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the screen closes only through fightBack or the dialogs and events
        // that call finish.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Main-thread subscriber for scan results; dispatches on scanType, and each branch casts data
     * to the class that scan type carries. Unknown scan types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetEquipment(FightQRcode fightQRcode) {

        // The scan bean must not be null; no check guards it.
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
     * Main-thread subscriber for medic scans; only ble_name scans are acted on, as a teammate heal
     * through hpUpTeamMate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMdeic(FightMedicQRcode fightQRcode) {
        if (TextUtils.equals(fightQRcode.baseQRcodeBean.scanType, "ble_name")) {
            hpUpTeamMate((BleQRcodeBean) fightQRcode.baseQRcodeBean.data);
        }
    }

    /**
     * Draws the player's own role labels from roleList as RoundTextView chips in the horizontal
     * role strip.
     */
    public class RoleAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public RoleAdapter(List<String> data) {
            super(R.layout.item_fight_role, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Each item is already a display label built by setMyRole.
            RoundTextView roundTextView = (RoundTextView) helper.getView(R.id.role_img);
            roundTextView.setText(item);
        }

    }

    /**
     * Draws the player's chat log from presenter.getFightChatList(), one time and content pair per
     * row.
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
     * NFC获取血量
     */
    private void getHp(final HpQRcodeBean message) {
        // A 5-second wait dialog whose timeout only shows a toast; each socket callback below
        // cancels the timer, so whichever comes first decides what the player sees.
        waitDialogUtil.showDialogWithTime("补血中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this,"超时，请重试");
            }
        });
        // The scanned password goes out as a Password command; the reply is parsed as GetHpAccept.
        PasswordData data = new PasswordData();
        data.cmd = "Password";
        data.fight = presenter.getFight();
        data.user = presenter.getUserId();
        data.password = message.password;
        presenter.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String parameter) {
                Type type = new TypeToken<SocketBean<GetHpAccept>>() {}.getType();
                SocketBean<GetHpAccept> socketBean = new Gson().fromJson(parameter, type);

                // Only hp and hpCount are copied into the local player; the helmet and armour
                // paths replace the whole player instead.
                presenter.getFightBean().player.hp = socketBean.data.bean.hp;
                presenter.getFightBean().player.hpCount = socketBean.data.bean.hpCount;

                // The device gets the new hp with the player's current hpCount, gun damage and hit
                // damage through the delayed BLE send.
                presenter.sendBleMsgDelay(BleStateBean.getHp(
                        presenter.getFightBean().player.hp,
                        presenter.getFightBean().player.hpCount,
                        presenter.getFightBean().player.gunDamage,
                        presenter.getFightBean().player.hitDamage));

                // Redraws the blood bar and die image from the new hp.
                refreshMyHp(socketBean.data.bean.hp);

                // Type-2 chat line naming the item from the reply's extra and the new hp.
                presenter.setFightChatList(2, "使用NFC"+socketBean.data.extra.name+" 生命值" + socketBean.data.bean.hp);
                // Updates this player's row in their own team's list.
                presenter.refreshListHp(presenter.getUserId(), socketBean.data.bean.hp, presenter.getFightBean().player.team);

                MyToast.showText(UFightingV2HActivity.this, "补血成功");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String parameter) {
                // parameter is shown as the failure text.
                MyToast.showText(UFightingV2HActivity.this, parameter);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String parameter) {
                MyToast.showText(UFightingV2HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * NFC获取装备 , 头盔
     */
    private void getHelmet(final HpQRcodeBean bean) {
        // Checks in order: fight data loaded, fight state 2, which the toasts treat as the fight
        // being on, and the scan's organization matching the presenter's; each failure toasts and
        // sends nothing.
        if (presenter.getFightBean() == null){
            MyToast.showText(UFightingV2HActivity.this,"使用失败，请刷新数据");
            return;
        }
        if (presenter.getFightStateValue() != 2){
            MyToast.showText(UFightingV2HActivity.this,"开战中才可使用");
            return;
        }
        if (bean.organization!=presenter.getOrganization()){
            MyToast.showText(UFightingV2HActivity.this,"非可用头盔");
            return;
        }

        // Same 5-second wait dialog pattern as getHp.
        waitDialogUtil.showDialogWithTime("获取头盔中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this,"超时，请重试");
            }
        });
        PasswordData data = new PasswordData();
        data.cmd = "Password";
        data.fight = presenter.getFight();
        data.user = presenter.getUserId();
        data.password = bean.password;
        presenter.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String parameter) {
                Type type = new TypeToken<SocketBean<GetHpAccept>>() {}.getType();
                SocketBean<GetHpAccept> socketBean = new Gson().fromJson(parameter, type);

                // BLE message is built from the reply's helmet fields and equipsCount before the
                // local player is replaced by that same bean.
                presenter.sendBleMsgDelay(BleStateBean.getHelmet(
                        socketBean.data.bean.helmetLevel,
                        socketBean.data.bean.helmetDurability,
                        socketBean.data.bean.helmetPoints,
                        socketBean.data.bean.helmetBombHurt,
                        socketBean.data.bean.equipsCount
                ));

                // The server's bean becomes the whole local player, so later reads such as
                // refreshHelmetArmor see the new helmet level and durability.
                presenter.getFightBean().player = socketBean.data.bean;

                // True plays the helmet voice; both slots are redrawn.
                refreshHelmetArmor(true, false);

                // Levels outside 1 to 3 add no chat line.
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
                MyToast.showText(UFightingV2HActivity.this, "获取头盔成功");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String parameter) {
                MyToast.showText(UFightingV2HActivity.this, parameter);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String parameter) {
                MyToast.showText(UFightingV2HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * 获取护甲
     */
    private void getArmor(final HpQRcodeBean bean) {
        // Same three guards as getHelmet, with an armour-specific toast for the organization
        // mismatch.
        if (presenter.getFightBean() == null){
            MyToast.showText(UFightingV2HActivity.this,"使用失败，请刷新数据");
            return;
        }
        if (presenter.getFightStateValue() != 2){
            MyToast.showText(UFightingV2HActivity.this,"开战中才可使用");
            return;
        }
        if (bean.organization!=presenter.getOrganization()){
            MyToast.showText(UFightingV2HActivity.this,"非可用护甲");
            return;
        }

        waitDialogUtil.showDialogWithTime("获取护甲中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this,"超时，请重试");
            }
        });
        PasswordData data = new PasswordData();
        data.cmd = "Password";
        data.fight = presenter.getFight();
        data.user = presenter.getUserId();
        data.password = bean.password;
        presenter.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String parameter) {
                Type type = new TypeToken<SocketBean<GetHpAccept>>() {}.getType();
                SocketBean<GetHpAccept> socketBean = new Gson().fromJson(parameter, type);

                // BLE message is built from the reply's armour fields and equipsCount.
                presenter.sendBleMsgDelay(BleStateBean.getArmor(
                        socketBean.data.bean.armorLevel,
                        socketBean.data.bean.armorDurability,
                        socketBean.data.bean.armorPoints,
                        socketBean.data.bean.armorBombHurt,
                        socketBean.data.bean.equipsCount
                ));

                // The reply bean replaces the local player, as in getHelmet.
                presenter.getFightBean().player = socketBean.data.bean;

                // Levels outside 1 to 3 add no chat line.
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

                // True plays the armour voice; both slots are redrawn from the new player.
                refreshHelmetArmor(false, true);
                MyToast.showText(UFightingV2HActivity.this, "获取护甲成功");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String parameter) {
                MyToast.showText(UFightingV2HActivity.this, parameter);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String parameter) {
                MyToast.showText(UFightingV2HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * NFC复活生命值
     */
    private void reviveHp(ReviveQRcodeBean bean) {
        // Checks in order: organization match, the revive code's team equal to the player's, hp
        // exactly 0 and fight state 2; each failure toasts and sends nothing.
        if (bean.organization!=presenter.getOrganization()){
            MyToast.showText(UFightingV2HActivity.this,"复活失败，该复活码不可用于此单位");
            return;
        }

        if (!TextUtils.equals(presenter.getFightBean().player.team,bean.team)){
            MyToast.showText(UFightingV2HActivity.this,"复活失败，该复活码属于敌方");
            return;
        }

        if (presenter.getFightBean().player.hp != 0){
            MyToast.showText(UFightingV2HActivity.this,"未阵亡，不可用");
            return;
        }

        if (presenter.getFightStateValue() != 2){
            MyToast.showText(UFightingV2HActivity.this,"开战后才可以复活");
            return;
        }

        // Wait dialog with an empty message and a 5-second timeout that only toasts.
        waitDialogUtil.showDialogWithTime("", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this, "超时，请重试");
            }
        });

        RebornData rebornData = new RebornData();
        rebornData.cmd = "Reborn";
        rebornData.user = presenter.getUserId();
        rebornData.fight = presenter.getFight();
        // life is always sent as 100; the reply decides the resulting hp.
        rebornData.life = 100;
        rebornData.team = presenter.getFightBean().player.team;

        presenter.sendSocketMsg(rebornData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String parameter) {
                // The timer is cancelled before parsing, unlike the pickup paths, which cancel
                // last.
                waitDialogUtil.cancelTimer();
                Type type = new TypeToken<SocketBean<FightMemberBean>>() {}.getType();
                SocketBean<FightMemberBean> data = new Gson().fromJson(parameter, type);
                // The reply is a full FightMemberBean and replaces the local player.
                presenter.getFightBean().player = data.data;
                refreshMyHp(presenter.getFightBean().player.hp);
                // dieCount comes from the reply, so the counter reflects the server's tally.
                dieCountText.setText("阵亡:" + presenter.getFightBean().player.dieCount);

                // Updates hp and dieCount together in the player's team row.
                presenter.refreshListHpDc(presenter.getUserId(), presenter.getFightBean().player.hp,presenter.getFightBean().player.dieCount, presenter.getFightBean().player.team);
                // Revive data goes to the device first, then V2_START_FIGHT, both through the
                // delayed BLE queue in this order.
                presenter.sendBleMsgDelay(BleStateBean.reviveHp(
                        presenter.getFightBean().player.hp,
                        presenter.getFightBean().player.hpCount,
                        presenter.getFightBean().player.gunDamage,
                        presenter.getFightBean().player.hitDamage));
                presenter.sendBleMsgDelay(BleStateBean.V2_START_FIGHT);
            }

            @Override
            public void sendMsgFailure(String parameter) {
                waitDialogUtil.cancelTimer();
                MyToast.showText(UFightingV2HActivity.this,parameter);
            }

            @Override
            public void sendMsgInvalid(String parameter) {
                waitDialogUtil.cancelTimer();
                MyToast.showText(UFightingV2HActivity.this, "对局已结束");
            }
        });
    }

    /**
     * 医护兵 给队友补血
     */
    public void hpUpTeamMate(BleQRcodeBean message) {
        waitDialogUtil.showDialogWithTime("医疗中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this,"超时，请重试");
            }
        });
        // HpUp request for a teammate identified only by the BLE device name from the medic scan.
        final HpUpData data = new HpUpData();
        data.cmd = "HpUp";
        data.fight = presenter.getFight();
        data.user = presenter.getUserId();
        data.targetBleName = message.bleName;
        // The heal amount is fixed at 50.
        data.hpUp = 50;
        presenter.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String parameter) {
                Type type = new TypeToken<SocketBean<HpUpAccept>>() {}.getType();
                SocketBean<HpUpAccept> data = new Gson().fromJson(parameter, type);
                // The reply names the healed user, their hp and team, and that row is refreshed,
                // not this player's.
                presenter.refreshListHp(data.data.targetUser, data.data.hp, data.data.team);
                MyToast.showText(UFightingV2HActivity.this,"医疗成功");
                // Type-2 chat line with a leading space.
                presenter.setFightChatList(2, " 医疗成功");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String parameter) {
                MyToast.showText(UFightingV2HActivity.this,parameter);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String parameter) {
                MyToast.showText(UFightingV2HActivity.this,"对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * 急救包 给队友补血
     */
    public void healTeamMate(BleQRcodeBean message) {
        waitDialogUtil.showDialogWithTime("救援中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this,"超时，请重试");
            }
        });
        // Heal request with no amount; the reply's hp is what the teammate's row shows.
        final HealData data = new HealData();
        data.cmd = "Heal";
        data.fight = presenter.getFight();
        data.user = presenter.getUserId();
        // The teammate is identified by the scanned BLE device name.
        data.targetBleName = message.bleName;
        presenter.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String parameter) {
                Type type = new TypeToken<SocketBean<HealAccept>>() {}.getType();
                SocketBean<HealAccept> data = new Gson().fromJson(parameter, type);
                // Refreshes the target's row from the reply, as in hpUpTeamMate.
                presenter.refreshListHp(data.data.targetUser, data.data.hp, data.data.team);
                MyToast.showText(UFightingV2HActivity.this,"救援成功");
                presenter.setFightChatList(2, " 为队友止血");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String parameter) {
                MyToast.showText(UFightingV2HActivity.this,parameter);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String parameter) {
                MyToast.showText(UFightingV2HActivity.this,"对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * 密码结束
     */
    private void endByPassword(String password) {
        // Same 5-second wait dialog pattern as the pickups.
        waitDialogUtil.showDialogWithTime("发送密码中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this,"超时，请重试");
            }
        });
        // Sends the typed text as a Password command; success only closes the wait dialog, and any
        // failure is shown as a wrong password regardless of the reason given.
        PasswordData data = new PasswordData();
        data.cmd = "Password";
        data.fight = presenter.getFight();
        data.user = presenter.getUserId();
        data.password = password;
        presenter.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String parameter) {
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String parameter) {
                MyToast.showText(UFightingV2HActivity.this, "密码错误");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String parameter) {
                MyToast.showText(UFightingV2HActivity.this,"对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Finds every view and sizes it with MyUtil.setMarginLayoutParams, passing screenHeight with
     * design numbers, the same screenHeight*n/1080 scaling this class applies directly elsewhere;
     * registers this activity as the click listener for most buttons.
     */
    private void initView() {

        fightBleed = findViewById(R.id.fight_bleed);
        // Three bleed frames for FightImageView; refreshBleed starts and stops the animation.
        fightBleed.setData(new Integer[]{R.mipmap.horizontal_fight_bleed1,R.mipmap.horizontal_fight_bleed2,R.mipmap.horizontal_fight_bleed3});

        bombImg = findViewById(R.id.bomb_img);
        // The bomb overlay is given 1440 by 1080 design units so it covers the landscape screen.
        MyUtil.setMarginLayoutParams(bombImg, screenHeight, 1440, 1080, 0, 0, 0, 0);

        voiceNotice = findViewById(R.id.voice_notice);
        MyUtil.setMarginLayoutParamsNoSize(voiceNotice, screenHeight, 212, 0, 0, 0);
        ///////////////////////////////////////////////////////Top bar
        speakErrorTip = findViewById(R.id.speak_error_tip);

        topBarLeft = findViewById(R.id.top_bar_left);
        MyUtil.setMarginLayoutParams(topBarLeft, screenHeight, 558, 82, 18, 0, 24, 0);
        topBarLeftReborn = findViewById(R.id.top_bar_left_reborn);
        MyUtil.setMarginLayoutParams(topBarLeftReborn, screenHeight, 588, 82, 18, 0, 24, 0);
        topBarRight = findViewById(R.id.top_bar_right);
        MyUtil.setMarginLayoutParams(topBarRight, screenHeight, 1281, 81, 18, 0, 0, 17);

        fightTypeName = findViewById(R.id.fight_type_name);
        fightTime = findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTypeName, screenHeight, 0, 0, 284, 0);
        MyUtil.setMarginLayoutParamsNoSize(fightTime, screenHeight, 0, 0, 507, 0);

        internet = findViewById(R.id.internet);

        refreshBtn = findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);

        MyUtil.setMarginLayoutParams(internet, screenHeight, 174, 54, 0, 0, 0, 210);
        MyUtil.setMarginLayoutParams(refreshBtn, screenHeight, 174, 54, 0, 0, 0, 27);

        redNum = findViewById(R.id.red_num);
        blueNum = findViewById(R.id.blue_num);
        MyUtil.setMarginLayoutParamsNoSize(redNum, screenHeight, 0, 0, 0, 33);
        MyUtil.setMarginLayoutParamsNoSize(blueNum, screenHeight, 0, 0, 33, 0);
        redRebornNum = findViewById(R.id.red_reborn_num);
        blueRebornNum = findViewById(R.id.blue_reborn_num);
        MyUtil.setMarginLayoutParamsNoSize(redRebornNum, screenHeight, 6, 0, 0, 126);
        MyUtil.setMarginLayoutParamsNoSize(blueRebornNum, screenHeight, 6, 0, 126, 0);
        allKillCount = findViewById(R.id.all_kill_count);
        MyUtil.setMarginLayoutParamsNoSize(allKillCount, screenHeight, 0, 2, 0, 0);

        fightBack = findViewById(R.id.fight_back);
        fightBack.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightBack, screenHeight, 72, 72, 113, 0, 33, 0);
        password = findViewById(R.id.password);
        password.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(password, screenHeight, 216, 72, 113, 0, 118, 0);
        rebornBtn = findViewById(R.id.reborn_btn);
        rebornBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(rebornBtn, screenHeight, 216, 72, 113, 0, 118, 0);

        teamMsgBtn= findViewById(R.id.team_msg_btn);
        teamMsgBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(teamMsgBtn, screenHeight, 90, 90, 218, 0, 8, 0);
        clubMsgBtn= findViewById(R.id.club_msg_btn);
        clubMsgBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(clubMsgBtn, screenHeight, 90, 90, 320, 0, 8, 0);

        fightMapType1 = findViewById(R.id.fight_map_type_1);
        fightMapType2 = findViewById(R.id.fight_map_type_2);
        fightMapType1.setOnClickListener(this);
        fightMapType2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightMapType1, screenHeight, 66, 150, 162, 0, 0, 14);
        MyUtil.setMarginLayoutParams(fightMapType2, screenHeight, 66, 150, 312, 0, 0, 14);

        fightStateLayout = findViewById(R.id.fight_state_layout);
        MyUtil.setMarginLayoutParams(fightStateLayout, screenHeight, 344, 65, 0, 528, 0, 117);
        fightState = findViewById(R.id.fight_state);
        chatRecyclerView = findViewById(R.id.fight_chat_recycler);
        MyUtil.setMarginLayoutParams(chatRecyclerView, screenHeight, 454, 250, 0, 269, 0, 14);
        // Linear list; change animations are switched off for this recycler so notifyItemChanged
        // redraws rows without the cross-fade.
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((DefaultItemAnimator) chatRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter wraps the presenter's chat list itself, so later appends only need a notify.
        fightChatAdapter = new FightChatAdapter(presenter.getFightChatList());
        chatRecyclerView.setAdapter(fightChatAdapter);
        // Scrolls to the newest row when there is one; an empty list would give position -1.
        if (presenter.getFightChatList().size() > 0){
            chatRecyclerView.scrollToPosition(presenter.getFightChatList().size() - 1);
        }

        enemyChatShow = findViewById(R.id.enemy_chat_show);
        // The enemy chat toggle is wired here; its tag holds the expanded flag.
        enemyChatShow.setOnClickListener(this);
        // The tag must be a Boolean before onClick or refreshFightEnemyChat casts it; false means
        // collapsed.
        enemyChatShow.setTag(new Boolean(false));
        fightEnemyChatRecyclerLayout = findViewById(R.id.fight_enemy_chat_recycler_layout);
        MyUtil.setMarginLayoutParamsNoSize(fightEnemyChatRecyclerLayout,screenHeight,113,0,0,0);

        enemyChatRecyclerView = findViewById(R.id.fight_enemy_chat_recycler);
        // Kept in a field so the height logic can measure the first visible row.
        enemyChatLayoutManager = new LinearLayoutManager(this);
        enemyChatRecyclerView.setLayoutManager(enemyChatLayoutManager);
        ((DefaultItemAnimator) enemyChatRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Wraps presenter.getFightEnemyChatList() directly.
        fightEnemyChatAdapter = new FightEnemyChatAdapter(presenter.getFightEnemyChatList());
        enemyChatRecyclerView.setAdapter(fightEnemyChatAdapter);

        compassMap = findViewById(R.id.compass_map);
        compassDirection = findViewById(R.id.compass_direction);
        compassLayout = findViewById(R.id.compass_layout);
        MyUtil.setMarginLayoutParams(compassMap, screenHeight, 312, 312, 157, 0, 0, 109);
        MyUtil.setMarginLayoutParams(compassDirection, screenHeight, 312, 312, 157, 0, 0, 109);
        MyUtil.setMarginLayoutParams(compassLayout, screenHeight, 312, 312, 157, 0, 0, 109);
        ///////////////////////////////////////////////////右侧的操作
        speak = findViewById(R.id.speak);
        MyUtil.setMarginLayoutParams(speak, screenHeight, 312, 312, 0, 36, 37, 0);
        locateLock = findViewById(R.id.locate_lock);
        locateLock.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(locateLock, screenHeight, 156, 60, 0, 336, 8, 0);
        locateLockTip = findViewById(R.id.locate_lock_tip);
        locateLockTip.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(locateLockTip, screenHeight, 302, 57, 0, 254, 0, 0);
        locateBtn = findViewById(R.id.locate_btn);
        locateBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(locateBtn, screenHeight, 159, 159, 0, 338, 20, 0);
        skill = findViewById(R.id.skill);
        skill.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(skill, screenHeight, 159, 159, 0, 342, 205, 0);
        setMortar = findViewById(R.id.set_mortar);
        setMortar.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(setMortar, screenHeight, 90, 90, 0, 380, 236, 0);

        mission = findViewById(R.id.mission);
        MyUtil.setMarginLayoutParams(mission, screenHeight, 159, 159, 0, 39, 360, 0);
        setMedical = findViewById(R.id.set_medical);
        setMedical.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(setMedical, screenHeight, 90, 90, 0, 380, 236, 0);
        scan = findViewById(R.id.scan);
        MyUtil.setMarginLayoutParams(scan, screenHeight, 159, 159, 0, 221, 343, 0);
        missionCount = findViewById(R.id.mission_count);
        MyUtil.setMarginLayoutParamsNoSize(missionCount, screenHeight, 0, 165, 481, 0);
        ///////////////////////////////////////////////////////////底部的血条和武器，和右下角的数字显示
        userLayout = findViewById(R.id.user_layout);
        MyUtil.setMarginLayoutParams(userLayout, screenHeight, 537, 162, 0, 30, 0, 14);
        dieCountText = findViewById(R.id.die_count_text);
        MyUtil.setMarginLayoutParams(dieCountText, screenHeight, 148, 38, 0, 197, 0, 367);
        // Left padding of 10 units; at screenHeight 1080 that is 10 px, at 720 it is 6.
        dieCountText.setPadding(screenHeight*10/1080,0,0,0);
        myMsgImgLayout = findViewById(R.id.my_msg_img_layout);
        MyUtil.setMarginLayoutParams(myMsgImgLayout, screenHeight, 132, 132, 0, 15, 54, 0);
        userImg = findViewById(R.id.user_img);
        MyUtil.setMarginLayoutParams(userImg, screenHeight, 122, 122, 0, 0, 0, 0);
        userImgOut = findViewById(R.id.user_img_out);
        MyUtil.setMarginLayoutParams(userImgOut, screenHeight, 122, 122, 0, 0, 0, 0);
        userImgDie = findViewById(R.id.user_img_die);
        MyUtil.setMarginLayoutParams(userImgDie, screenHeight, 122, 122, 0, 0, 0, 0);
        userImgLayer = findViewById(R.id.user_img_layer);
        MyUtil.setMarginLayoutParams(userImgLayer, screenHeight, 132, 132, 0, 0, 0, 0);

        userSex = findViewById(R.id.user_sex);
        userName = findViewById(R.id.user_name);
        userLevel = findViewById(R.id.user_level);
        myMsgLayout = findViewById(R.id.my_msg_layout);
        MyUtil.setMarginLayoutParamsNoSize(myMsgLayout, screenHeight, 0, 0, 0, 7);
        myBloodLayout = findViewById(R.id.my_blood_layout);
        MyUtil.setMarginLayoutParams(myBloodLayout, screenHeight, 330, 63, 11, 21, 0, 0);
        myBlood = findViewById(R.id.my_blood);
        MyUtil.setMarginLayoutParams(myBlood, screenHeight, 213, 22, 23, 0, 74, 0);

        deviceLayout = findViewById(R.id.device_layout);
        MyUtil.setMarginLayoutParams(deviceLayout, screenHeight, 597, 210, 0, 30, 0, 0);
        deviceSetting = findViewById(R.id.device_setting);
        MyUtil.setMarginLayoutParams(deviceSetting, screenHeight, 72, 198, 0, 0, 2, 0);
        deviceSetting.setOnClickListener(this);
        deviceName = findViewById(R.id.device_name);
        MyUtil.setMarginLayoutParams(deviceName, screenHeight, 510, 48, 0, 0, 2, 0);
        gun = findViewById(R.id.gun);
        MyUtil.setMarginLayoutParams(gun, screenHeight, 240, 147, 0, 0, 2, 0);
        gunState = findViewById(R.id.gun_state);
        MyUtil.setMarginLayoutParamsNoSize(gunState, screenHeight, 0, 10, 0, 0);
        helmet = findViewById(R.id.helmet);
        MyUtil.setMarginLayoutParams(helmet, screenHeight, 129, 147, 0, 0, 6, 0);
        helmetProgress = findViewById(R.id.helmet_progress);
        helmetState = findViewById(R.id.helmet_state);
        MyUtil.setMarginLayoutParamsNoSize(helmetState, screenHeight, 0, 10, 0, 0);
        device = findViewById(R.id.device);
        MyUtil.setMarginLayoutParams(device, screenHeight, 129, 147, 0, 0, 6, 0);
        deviceProgress = findViewById(R.id.device_progress);
        deviceState = findViewById(R.id.device_state);
        MyUtil.setMarginLayoutParamsNoSize(deviceState, screenHeight, 0, 10, 0, 0);

        //////////////////////////////////////与团队有关的布局
        teamListLayoutBg = findViewById(R.id.team_list_layout_bg);
        teamListLayout = findViewById(R.id.team_list_layout);
        MyUtil.setMarginLayoutParams(teamListLayout, screenHeight, 1155, 938, 114, 0, 0, 0);
        // Moves the panel off screen by its own width: at screenHeight 720, 1155*720/1080 = 770,
        // so translationX is -770.
        teamListLayout.setTranslationX(-(1155* screenHeight/1080));
        teamListTopLayout = findViewById(R.id.team_list_top_layout);
        MyUtil.setMarginLayoutParams(teamListTopLayout, screenHeight, 1086, 193, 0, 0, 0, 0);
        listRedNum = findViewById(R.id.list_red_num);
        MyUtil.setMarginLayoutParamsNoSize(listRedNum, screenHeight, 0, 35, 0, 175);
        listBlueNum = findViewById(R.id.list_blue_num);
        MyUtil.setMarginLayoutParamsNoSize(listBlueNum, screenHeight, 0, 35, 175, 0);

        teamListTopLayoutType11 = findViewById(R.id.team_list_top_layout_type11);
        MyUtil.setMarginLayoutParams(teamListTopLayoutType11, screenHeight, 1086, 228, 0, 0, 0, 0);
        listRedNumType11 = findViewById(R.id.list_red_num_type11);
        MyUtil.setMarginLayoutParamsNoSize(listRedNumType11, screenHeight, 0, 35, 0, 235);
        listBlueNumType11 = findViewById(R.id.list_blue_num_type11);
        MyUtil.setMarginLayoutParamsNoSize(listBlueNumType11, screenHeight, 0, 35, 235, 0);
        listAllNumType11 = findViewById(R.id.list_all_num_type11);
        MyUtil.setMarginLayoutParamsNoSize(listAllNumType11, screenHeight, 0, 15, 0, 0);



        closeTeamList = findViewById(R.id.close_team_list);
        MyUtil.setMarginLayoutParams(closeTeamList, screenHeight, 69, 192, 0, 0, 0, 0);
        closeTeamList.setOnClickListener(this);
        //////////////////////////////////////与社团有关的布局
        clubMsgLayout = findViewById(R.id.club_msg_layout);
        MyUtil.setMarginLayoutParams(clubMsgLayout, screenHeight, 585, 235, 200, 0, 0, 0);
        // Same off-screen start for the club panel: 585*720/1080 = 390 at screenHeight 720.
        clubMsgLayout.setTranslationX(-(585* screenHeight/1080));
        clubMsgTopLayout = findViewById(R.id.club_msg_top_layout);
        MyUtil.setMarginLayoutParams(clubMsgTopLayout, screenHeight, 516, 235, 0, 0, 0, 0);
        // Left padding of 30 units, 20 px at screenHeight 720.
        clubMsgTopLayout.setPadding(screenHeight*30/1080,0,0,0);
        refereeMark = findViewById(R.id.referee_mark);
        MyUtil.setMarginLayoutParams(refereeMark, screenHeight, 126, 33, 25, 10, 0, 0);

        closeClub = findViewById(R.id.close_club);
        MyUtil.setMarginLayoutParams(closeClub, screenHeight, 69, 192, 0, 0, 0, 0);
        closeClub.setOnClickListener(this);
        refereeImg = findViewById(R.id.referee_img);
        refereeName = findViewById(R.id.referee_name);
        refereeLevel = findViewById(R.id.referee_level);
        //////////////////////////////////////录制语音界面
        recordDialog = findViewById(R.id.record_dialog);
        recordText = findViewById(R.id.record_text);
        recordVolume = findViewById(R.id.record_volume);
        // scan gets its listener here; onRefreshData sets it again along with mission and
        // compassDirection, which get theirs only there.
        scan.setOnClickListener(this);
    }

    /**
     * Sets up the player's role strip over roleList.
     */
    private void initRoleRecyclerView() {
        roleRecyclerView = findViewById(R.id.role_recycler);
        MyUtil.setMarginLayoutParamsNoSize(roleRecyclerView,screenHeight,0,197,0,0);
        // A one-row horizontal staggered grid, so role chips flow left to right.
        roleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        // The decoration is given roleList, the same list the adapter shows.
        roleRecyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(this,2),roleList));
        roleAdapter = new RoleAdapter(roleList);
        roleRecyclerView.setAdapter(roleAdapter);
    }

    /**
     * Sets up the red team list over the presenter's red list.
     */
    private void initRedRecyclerView() {
        redRecyclerView = findViewById(R.id.recyclerView_A);
        redRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        redRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this,5),resource.getColor(R.color.transparent),0,false));
        ((DefaultItemAnimator) redRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        MyUtil.setMarginLayoutParamsNoSize(redRecyclerView,screenHeight,0,0,0,36);
        // The adapter holds the presenter's list itself; the presenter mutates it and signals
        // through refreshList and refreshOne.
        redAdapter = new TeamRedAdapter(presenter.getRedDataList());
        redRecyclerView.setAdapter(redAdapter);

    }
    private void initBlueRecyclerView() {
        blueRecyclerView = findViewById(R.id.recyclerView_B);
        blueRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        blueRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this,5),resource.getColor(R.color.transparent),0,false));
        MyUtil.setMarginLayoutParamsNoSize(blueRecyclerView,screenHeight,0,0,36,0);
        ((DefaultItemAnimator) blueRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Same arrangement for the blue list.
        blueAdapter = new TeamBlueAdapter(presenter.getBlueDataList());
        blueRecyclerView.setAdapter(blueAdapter);
    }

    /**
     * Sets up the air-drop panel; the presenter supplies its data later through refreshAirDrop.
     */
    private void initAirDropRecyclerView() {
        airDropLayout = findViewById(R.id.air_drop_layout);
        MyUtil.setMarginLayoutParamsNoSize(airDropLayout,screenHeight,240,0,0,500);
        airDropBtn = findViewById(R.id.air_drop_btn);
        MyUtil.setMarginLayoutParams(airDropBtn,screenHeight,264,90,0,18,0,0);
        airDropBtn.setOnClickListener(this);
        airDropRecycler = findViewById(R.id.air_drop_recycler);
        airDropRecycler.setLayoutManager(new LinearLayoutManager(this));
        airDropRecycler.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this,2),resource.getColor(R.color.transparent),0,false));
        ((DefaultItemAnimator) airDropRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // Starts with its own empty list; refreshAirDrop swaps in the presenter's list with
        // setNewData when the reference differs.
        airDropAdapter = new AirDropAdapter(new ArrayList<>());
        // Item clicks reach onItemClick, which handles pickups only for this adapter.
        airDropAdapter.setOnItemClickListener(this);
        airDropRecycler.setAdapter(airDropAdapter);
    }

    private void initDeviceSettingDialog() {
        // Built only once; the listener handles both the feel-level list and the voice switch.
        if(fightUDeviceSettingDialog == null){
            fightUDeviceSettingDialog = new FightUDeviceSettingDialog(this, R.style.dialog);
            // The dialog is cancellable by back and by touching outside.
            fightUDeviceSettingDialog.setScreenHeight(screenHeight)
                    .setCancel(true)
                    .setCancelOutside(true)
                    .setOnChooseListener(new FightUDeviceSettingDialog.OnChooseListener() {
                        @Override
                        public void onItemClick(final BaseQuickAdapter adapter, View view, final int position) {
                            final List<FightFeelLevelBean> feelLevelList = adapter.getData();
                            // 仅在未开战的状态下允许修改
                            if(presenter.getFightStateValue() == 0 || presenter.getFightStateValue() == 1){
                                // Only fight states 0 and 1 reach here; every row is deselected
                                // and the tapped one selected before the request goes out.
                                for (int i = 0; i < feelLevelList.size(); i++) {
                                    feelLevelList.get(i).isSelect = false;
                                }
                                feelLevelList.get(position).isSelect = true;
                                // Voltage request carrying the chosen level, with this player as
                                // both sender and target.
                                VoltageData voltageData = new VoltageData();
                                voltageData.cmd = "Voltage";
                                voltageData.fight = presenter.getFight();
                                voltageData.user = presenter.getUserId();
                                voltageData.targetUser = presenter.getUserId();
                                // level is the value sent to the server, the device and the
                                // player's voltage field.
                                voltageData.voltage = feelLevelList.get(position).level;
                                presenter.sendSocketMsg(voltageData, new MessageQueen.OnSendMsgCallback() {
                                    @Override
                                    public void sendMsgSuccess(String msg) {
                                        //设置手环
                                        presenter.sendBleMsg(BleStateBean.setHitLevel(feelLevelList.get(position).level));
                                        // On success the device gets the level through sendBleMsg,
                                        // not the delayed variant, and the local player's voltage
                                        // follows.
                                        presenter.getFightBean().player.voltage = feelLevelList.get(position).level;
                                        // Redraws the list so the new selection shows.
                                        adapter.notifyDataSetChanged();
                                        MyToast.showText(UFightingV2HActivity.this,"成功");
                                    }

                                    @Override
                                    public void sendMsgFailure(String msg) {
                                        MyToast.showText(UFightingV2HActivity.this,msg);
                                    }

                                    @Override
                                    public void sendMsgInvalid(String msg) {
                                        MyToast.showText(UFightingV2HActivity.this,"对局已结束");
                                    }
                                });
                            }else{
                                // States other than 0 and 1 refuse the change.
                                MyToast.showText(UFightingV2HActivity.this,"开战中不能修改");
                            }
                        }

                        @Override
                        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                            // The presenter keeps the switch state, then the device is told to
                            // open or close voice through the delayed BLE queue.
                            presenter.setVoiceCheck(isChecked);
                            if(isChecked){
                                presenter.sendBleMsgDelay(BleStateBean.V2_SET_VOICE_OPEN);
                            }else{
                                presenter.sendBleMsgDelay(BleStateBean.V2_SET_VOICE_CLOSE);
                            }
                        }
                    });
        }
    }


    private void initFightMissionDialog() {
        // Mission dialog sized by screenHeight; its content is loaded when shown from onClick.
        fightMissionDialog = new FightMissionDialog(this, R.style.dialog,screenHeight,this.getLayoutInflater(),false);
        fightMissionDialog.setCancel(true)
                .setCancelOutside(true);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets fields in the dialog bring up the soft keyboard.
        fightMissionDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void initInternetDialog() {
        fightInternetDialog = new FightInternetDialog(this, R.style.dialog);
        fightInternetDialog.setCancel(true)
                .setCancelOutside(true);
        fightInternetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Closing the offline dialog cancels it, forces a socket re-init and closes the screen.
        fightInternetDialog.setOnCloseListener(new FightInternetDialog.OnCloseListener() {
            @Override
            public void onCloseClick(Dialog dialog) {
                dialog.cancel();
                presenter.initSocketEnforce(true);
                finish();
            }
        });
    }

    private void initAirRaidView() {
        airRaidLayout = findViewById(R.id.air_raid_layout);
        // Air-raid banner, sized 475 by 76 units.
        MyUtil.setMarginLayoutParams(airRaidLayout,screenHeight,475,76,170,0,0,0);
        // Padding of 104 units on the left and 43 on the right, scaled as screenHeight*n/1080.
        airRaidLayout.setPadding(screenHeight *104/1080,0,screenHeight *43/1080,0);
        airRaidTime = findViewById(R.id.air_raid_time);
    }

    private void initVoice() {
        // VoiceAudioTouch owns the touch gesture on speak and reports each stage to the listener
        // below.
        speak.setOnTouchListener(new VoiceAudioTouch(this, new VoiceAudioTouch.VoiceRecordListener() {
            @Override
            public void startRecord() {
                // The overlay appears at record start and stays until actionCancel.
                recordDialog.setVisibility(View.VISIBLE);
                recordText.setText("正在录音");
            }

            @Override
            public void recordSuccess(String path, int longTime) {
                recordText.setText("录音成功");
                // The clip is sent only when fight data and a player are loaded.
                if (presenter.getFightBean() != null && presenter.getFightBean().player != null) {
                    // Uploaded over HTTP with the token, fight, user and team as a voice file, not
                    // over the socket.
                    RetrofitHttpTask.sendFightVoice(UFightingV2HActivity.this, presenter.getToken(), presenter.getFight(), presenter.getUserId(), WebSocketFileAccept.FILE_TYPE_VOICE, presenter.getFightBean().player.team, "", path, new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
                        @Override
                        public void onSuccess(BaseResultBean result) {
                            MyToast.showText(UFightingV2HActivity.this,"已发送");
                        }

                        @Override
                        public void onError(Throwable e, String errorMsg) {
                            MyToast.showText(UFightingV2HActivity.this, errorMsg);
                        }

                        @Override
                        public void onFailure(int code, String res) {
                            MyToast.showText(UFightingV2HActivity.this, res);
                        }
                    });
                } else {
                    // Without fight data the recording is dropped with a refresh hint.
                    MyToast.showText(UFightingV2HActivity.this, "发送失败，请刷新界面");
                }
            }

            @Override
            public void recordVolume(int value) {
                // Levels 0 to 7 pick the volume image; 0 clears it and any other value is ignored.
                switch (value) {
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
                    default:
                        break;
                }
            }

            @Override
            public void recordTooShort() {
                recordText.setText("录音时间过短");
                MyToast.showText(UFightingV2HActivity.this, "录音时间过短");
            }

            @Override
            public void recordTooLong() {
                recordText.setText("录音时间过长");
                MyToast.showText(UFightingV2HActivity.this, "录音时间过长");
            }

            @Override
            public void cancelRecord() {
                // Shown while the gesture is in its cancel state.
                recordText.setText("向上滑动取消录音");
            }

            @Override
            public void recordError(Exception e) {
                recordText.setText("录音出错");
                MyToast.showText(UFightingV2HActivity.this, "录音出错");
            }

            @Override
            public void actionCancel() {
                // The only callback that hides the recording overlay.
                recordDialog.setVisibility(View.GONE);
            }
        }));
    }

    private void initSocket() {
        // When presenter.initSocket(true) returns true, a 4-second wait dialog opens and locate
        // plus data refresh are requested.
        if(presenter.initSocket(true)){
            // The timeout forces a socket re-init; onRefreshData and onRefreshDataFailure cancel
            // the timer first.
            waitDialogUtil.showDialogWithTime("读取数据中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    MyToast.showText(UFightingV2HActivity.this,"超时，请重试");
                    presenter.initSocketEnforce(true);
                }
            });
            presenter.sendLocate();
            presenter.refreshData();
        }
    }

    private void initWebSocket() {
        // The web socket is set up through the presenter; this screen only triggers it.
        presenter.initWebSocket();
    }

    private void initBaiduMapView() {
        // The Baidu view is made visible only on this path.
        mMapView = findViewById(R.id.bmapView);
        mMapView.setVisibility(View.VISIBLE);
        // mBaiduMap stays null on the AMap path.
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        // Rotation and overlook gestures are off because onDirectionChanged sets rotation and
        // overlook itself.
        uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);  //取消地图旋转手势
        uiSettings.setOverlookingGesturesEnabled(false);  //取消地图俯仰手势操作
        uiSettings.setCompassEnabled(false);
        mMapView.showZoomControls(false);// 去除缩放按钮
        // A tapped marker gets an info window with its title, which the marker code sets to the
        // member's BLE name.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.baidu.mapapi.map.Marker marker) {
                TextView markerTextView = new TextView(getApplicationContext());
                markerTextView.setBackgroundResource(R.drawable.solid_0_stroke_0_corner_2);
                markerTextView.setPadding(10, 5, 10, 5);
                markerTextView.setTextSize(8);
                markerTextView.setTextColor(resource.getColor(R.color.colorTextPrimary));
                markerTextView.setText(marker.getTitle());
                // The window is offset above the marker by MyUtil.getFightMapIconSize for 65
                // units.
                InfoWindow infoWindow = new InfoWindow(markerTextView, marker.getPosition(), -MyUtil.getFightMapIconSize(screenHeight,65));
                mBaiduMap.showInfoWindow(infoWindow);
                return false;
            }
        });
        // Descriptor 6 is used for the player's own dot; a null result leaves Baidu's default
        // configuration.
        BitmapDescriptor myLocationIcon = presenter.getBaiduBitmapDescriptor(6);
        if(myLocationIcon != null){
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, myLocationIcon);
            mBaiduMap.setMyLocationConfiguration(config);
        }
        // Starts the presenter's Baidu location setup.
        presenter.initLocation();
    }

    private void initGaoDeMapView(Bundle savedInstanceState) {
        gaoDeMapView = findViewById(R.id.gaode_map_view);
        gaoDeMapView.setVisibility(View.VISIBLE);
        // The AMap view must receive onCreate with the saved state before getMap is called.
        gaoDeMapView.onCreate(savedInstanceState);
        // Reused if already present, so a second call keeps the same map.
        if (aMap == null) {
            aMap = gaoDeMapView.getMap();
        }
        myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
        // Dot type 3 while following; the lock buttons switch between 3 and 7.
        myLocationStyle.myLocationType(3);
        // Location interval of 1000 ms.
        myLocationStyle.interval(1000);
        myLocationStyle.myLocationIcon(presenter.getGaoDeBitmapDescriptor(6));
        // Fully transparent stroke and fill hide the accuracy circle around the dot.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(-100);
        // Starts the presenter's AMap location setup.
        presenter.initGaoDeLocation();
    }

    private void initLocation() {
        // getMapType() is compared with 1.0, which matches the same value as the == 1 checks
        // elsewhere.
        if(presenter.getMapType() == 1.0){
            presenter.initGaoDeLocation();
        }else{
            presenter.initLocation();
        }
        // Location starts after the engine-specific setup.
        presenter.startLocate();
    }

    private void backLocate() {
        // AMap jumps straight to the player's position at zoom 22.
        if (presenter.getMapType() == 1){
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(presenter.getMyLat(), presenter.getMyLng()), 22));
        } else {
            // Baidu animates to the player at zoom 23, keeping the current rotation and setting
            // overlook to 180.
            float mapRotate = mBaiduMap.getMapStatus().rotate;
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.overlook(180).rotate(mapRotate).target(new com.baidu.mapapi.model.LatLng(presenter.getMyLat(), presenter.getMyLng()))
                    .zoom(23);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * 队员Marker
     * @param memberList
     */
    private void setMarker(List<FightMemberBean> memberList) {
        //清除当前所有Marker
        for (int i = 0; i < markersList_b.size(); i++) {
            // Removes the teammate markers from the previous pass.
            markersList_b.get(i).remove();
        }
        markersList_b.clear();
        // Returns after clearing, so without fight data no teammates are drawn.
        if (presenter.getFightBean() == null) return;
        // Options are collected and added in one addOverlays call at the end.
        List<OverlayOptions> options = new ArrayList<>();
        OverlayOptions markerOptions;
        for (int i = 0; i < memberList.size(); i++) {
            // Null members and this player are skipped.
            FightMemberBean memberBean = memberList.get(i);
            //屏蔽自己
            if (memberBean == null ||memberBean.user == presenter.getUserId()) continue;

            //设置marker
            BitmapDescriptor bitmapDescriptor;
            // Precedence is (type not 11 and hp 0) or out: in type 11 a dead member keeps their
            // photo icon, while an out member always gets the team icon, 3 for 红队 and 4 for any
            // other team.
            if (presenter.getFightBean().fightTypeId != 11 && memberBean.hp == 0 || memberBean.out == 1) {
                if (TextUtils.equals(memberBean.team, "红队")){
                    bitmapDescriptor = presenter.getBaiduBitmapDescriptor(3);
                } else {
                    bitmapDescriptor = presenter.getBaiduBitmapDescriptor(4);
                }
                // The team icon is stored in photoBitmap, the same field the other branch reads.
                if (bitmapDescriptor != null) memberBean.photoBitmap = bitmapDescriptor;
            } else {
                // Falls back to descriptor 1 when no photo icon has been built.
                if (memberBean.photoBitmap != null) {
                    bitmapDescriptor = memberBean.photoBitmap;
                } else {
                    bitmapDescriptor = presenter.getBaiduBitmapDescriptor(1);
                }

            }

            // A member with no icon at all is skipped.
            if (bitmapDescriptor == null)continue;
            double lat;
            double lng;
            // Empty coordinates skip the member, and an unparsable number skips them through the
            // catch.
            if (TextUtils.isEmpty(memberBean.lat) || TextUtils.isEmpty(memberBean.lng)) continue;
            try {
                lat = Double.parseDouble(memberBean.lat);
                lng = Double.parseDouble(memberBean.lng);
            }  catch (NumberFormatException e) {
                continue;
            }

            com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(lat, lng);
            // Marker carries the BLE name as its title, which the Baidu click listener shows.
            markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor)
                    .yOffset(bitmapDescriptor.getBitmap().getHeight() / 2)
                    .title(memberBean.bleName).zIndex(ValueBean.MAP_MARKER_USER_ZINDEX).draggable(true);
            options.add(markerOptions);
        }
        //添加所有Marker
        markersList_b.addAll(mBaiduMap.addOverlays(options));
    }

    /**
     * 队员Marker
     * @param memberList
     */
    private void setGaoDeMarker(List<FightMemberBean> memberList) {
        //清除当前所有Marker
        for (int i = 0; i < markersList.size(); i++) {
            // Removes the AMap teammate markers from the previous pass.
            markersList.get(i).remove();
        }
        markersList.clear();
        // Returns after clearing when there is no fight data.
        if (presenter.getFightBean() == null) return;
        ArrayList<com.amap.api.maps.model.MarkerOptions> options = new ArrayList<>();
        com.amap.api.maps.model.MarkerOptions markerOptions;
        for (int i = 0; i < memberList.size(); i++) {
            FightMemberBean memberBean = memberList.get(i);
            //屏蔽自己
            if (memberBean == null || memberBean.user == presenter.getUserId()) continue;

            //设置marker
            com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor;
            // Same icon rule as setMarker, using the gaoDePhotoBitmap cache.
            if (presenter.getFightBean().fightTypeId != 11 && memberBean.hp == 0 || memberBean.out == 1) {
                if (TextUtils.equals(memberBean.team, "红队")){
                    bitmapDescriptor = presenter.getGaoDeBitmapDescriptor(3);
                } else {
                    bitmapDescriptor = presenter.getGaoDeBitmapDescriptor(4);
                }
                // The team icon is stored in gaoDePhotoBitmap.
                if (bitmapDescriptor != null)memberBean.gaoDePhotoBitmap = bitmapDescriptor;
            } else {
                // Falls back to descriptor 1 when no AMap photo icon exists.
                if (memberBean.gaoDePhotoBitmap != null) {
                    bitmapDescriptor = memberBean.gaoDePhotoBitmap;
                } else {
                    bitmapDescriptor = presenter.getGaoDeBitmapDescriptor(1);
                }

            }

            if (bitmapDescriptor == null)continue;

            double lat;
            double lng;
            if (TextUtils.isEmpty(memberBean.lat) || TextUtils.isEmpty(memberBean.lng)) continue;
            try {
                lat = Double.parseDouble(memberBean.lat);
                lng = Double.parseDouble(memberBean.lng);
            }  catch (NumberFormatException e) {
                continue;
            }
            // Members with missing or unparsable coordinates never reach here.
            com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(lat, lng);
            // Anchored at the icon centre.
            markerOptions = new com.amap.api.maps.model.MarkerOptions().position(latLng).icon(bitmapDescriptor)
                    .title(memberBean.bleName).anchor(0.5f, 0.5f).zIndex(ValueBean.MAP_MARKER_USER_ZINDEX)
                    .draggable(true);
            // All options go to aMap.addMarkers in one call, with the returned markers kept for
            // removal.
            options.add(markerOptions);
        }
        //添加所有Marker
        markersList.addAll(aMap.addMarkers(options, false));
    }

    /**
     * 敌人阵亡位置
     * */
    private void setEnemyMarker(List<FightMemberBean> memberList) {
        //清除当前所有Marker
        for (int i = 0; i < enemyMarkersList_b.size(); i++) {
            // Removes the Baidu death markers from the previous pass.
            enemyMarkersList_b.get(i).remove();
        }
        enemyMarkersList_b.clear();
        // Death spots are drawn only in fight state 2; otherwise the map is left clear of them.
        if (presenter.getFightBean() == null || presenter.getFightStateValue() != 2) return;
        List<OverlayOptions> options = new ArrayList<>();
        OverlayOptions markerOptions;
        for (int i = 0; i < memberList.size(); i++) {
            FightMemberBean memberBean = memberList.get(i);
            //屏蔽自己
            if (memberBean == null ||memberBean.user == presenter.getUserId()) continue;

            // Only members with hp 0 or out are drawn, at their death position.
            if (memberBean.hp != 0 && memberBean.out != 1) continue;

            //设置marker
            BitmapDescriptor bitmapDescriptor;
            // Builds and caches the team icon, 3 for 红队 and 4 otherwise, only when photoBitmap is
            // unset; a set value is used as is.
            if (memberBean.photoBitmap == null) {
                if (TextUtils.equals(memberBean.team, "红队")){
                    bitmapDescriptor = presenter.getBaiduBitmapDescriptor(3);
                } else {
                    bitmapDescriptor = presenter.getBaiduBitmapDescriptor(4);
                }
                if (bitmapDescriptor != null)memberBean.photoBitmap = bitmapDescriptor;
            } else {
                bitmapDescriptor = memberBean.photoBitmap;
            }
            if (bitmapDescriptor == null)continue;

            double lat;
            double lng;
            // Uses dieLat and dieLng, not the live position; empty or unparsable values skip the
            // member.
            if (TextUtils.isEmpty(memberBean.dieLat) || TextUtils.isEmpty(memberBean.dieLng)) continue;
            try {
                lat = Double.parseDouble(memberBean.dieLat);
                lng = Double.parseDouble(memberBean.dieLng);
            }  catch (Exception e) {
                continue;
            }

            com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(lat, lng);
            // Same z-index as teammate markers.
            markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor).title(memberBean.bleName)
                    .zIndex(ValueBean.MAP_MARKER_USER_ZINDEX).draggable(true);
            options.add(markerOptions);
        }
        //添加所有Marker
        enemyMarkersList_b.addAll(mBaiduMap.addOverlays(options));
    }

    /**
     * 敌人阵亡位置
     * */
    private void setGaoDeEnemyMarker(List<FightMemberBean> memberList) {
        //清除当前所有Marker
        for (int i = 0; i < enemyMarkersList.size(); i++) {
            // Removes the AMap death markers from the previous pass.
            enemyMarkersList.get(i).remove();
        }
        enemyMarkersList.clear();
        // Only in fight state 2, as on Baidu.
        if (presenter.getFightBean() == null || presenter.getFightStateValue() != 2) return;
        ArrayList<com.amap.api.maps.model.MarkerOptions> options = new ArrayList<>();
        com.amap.api.maps.model.MarkerOptions markerOptions;
        for (int i = 0; i < memberList.size(); i++) {
            FightMemberBean memberBean = memberList.get(i);
            //屏蔽自己
            if (memberBean == null ||memberBean.user == presenter.getUserId()) continue;

            // Only dead or out members.
            if (memberBean.hp != 0 && memberBean.out != 1) continue;

            //设置marker
            com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor;
            // Same cache rule with gaoDePhotoBitmap.
            if (memberBean.gaoDePhotoBitmap == null) {
                if (TextUtils.equals(memberBean.team, "红队")){
                    bitmapDescriptor = presenter.getGaoDeBitmapDescriptor(3);
                } else {
                    bitmapDescriptor = presenter.getGaoDeBitmapDescriptor(4);
                }
                if (bitmapDescriptor != null)memberBean.gaoDePhotoBitmap = bitmapDescriptor;
            } else {
                bitmapDescriptor = memberBean.gaoDePhotoBitmap;
            }
            if (bitmapDescriptor == null)continue;

            double lat;
            double lng;
            // Empty or unparsable death coordinates skip the member.
            if (TextUtils.isEmpty(memberBean.dieLat) || TextUtils.isEmpty(memberBean.dieLng)) continue;
            try {
                lat = Double.parseDouble(memberBean.dieLat);
                lng = Double.parseDouble(memberBean.dieLng);
            }  catch (Exception e) {
                continue;
            }
            com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(lat, lng);
            // AMap death markers are not draggable, unlike the teammate markers.
            markerOptions = new com.amap.api.maps.model.MarkerOptions().position(latLng)
                    .icon(bitmapDescriptor).title(memberBean.bleName).zIndex(ValueBean.MAP_MARKER_USER_ZINDEX).draggable(false);
            options.add(markerOptions);
        }
        //添加所有Marker
        enemyMarkersList.addAll(aMap.addMarkers(options, false));
    }

    /**
     * 设置围栏
     * */
    private void setFence() {
        // The old polygon is removed first so each refresh leaves one fence.
        if (presenter.getMapType() == 1) {
            if (fencePolygon != null) {
                fencePolygon.remove();
                fencePolygon = null;
            }
            // MyUtil builds the AMap polygon from presenter.getFenceList() and returns the handle
            // kept for removal.
            fencePolygon = MyUtil.setGaoDeFence(presenter.getFenceList(),aMap);
        } else {
            if (fencePolygon_b != null) {
                fencePolygon_b.remove();
                fencePolygon_b = null;
            }
            // Baidu variant of the same fence.
            fencePolygon_b = MyUtil.setFence(presenter.getFenceList(),mBaiduMap);
        }
    }

    /**
     * 设置圈
     * */
    private void setCircle() {
        // All four circle handles are removed regardless of map type, then the ones for the active
        // engine are redrawn.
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

        //当前
        if (!TextUtils.isEmpty(presenter.getFightBean().circleLat) &&
                !TextUtils.isEmpty(presenter.getFightBean().circleLng)){
            // The current circle is drawn at circleLat and circleLng with radius circleR.
            if (presenter.getMapType() == 1) {
                com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(Double.parseDouble(presenter.getFightBean().circleLat), Double.parseDouble(presenter.getFightBean().circleLng));
                CircleOptions options = new CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                        .center(latLng)
                        .strokeColor(resource.getColor(R.color.colorCircleOne))
                        .strokeWidth(2)
                        .radius(presenter.getFightBean().circleR);
                circle = aMap.addCircle(options);
            } else {
                // Baidu variant with a 2-width stroke.
                com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(Double.parseDouble(presenter.getFightBean().circleLat), Double.parseDouble(presenter.getFightBean().circleLng));
                com.baidu.mapapi.map.CircleOptions options = new com.baidu.mapapi.map.CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                        .center(latLng)
                        .stroke(new Stroke(2, resource.getColor(R.color.colorCircleOne)))
                        .radius(presenter.getFightBean().circleR);
                circle_b = mBaiduMap.addOverlay(options);
            }

        }

        //下一个
        if (!TextUtils.isEmpty(presenter.getFightBean().nextLat) && !TextUtils.isEmpty(presenter.getFightBean().nextLng) && presenter.getFightBean().circleR > 10){
            // Next radius is circleR minus distance with a floor of 10: circleR 100 and distance
            // 30 give 70; distance 95 gives 5, so the else branch draws radius 10.
            if ((presenter.getFightBean().circleR-presenter.getFightBean().distance) >= 10) {
                // AMap next circle at the computed radius.
                if (presenter.getMapType() == 1) {
                    com.amap.api.maps.model.LatLng latLng2 = new com.amap.api.maps.model.LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    CircleOptions options2 = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng2)
                            .strokeColor(resource.getColor(R.color.colorCircleTwo))
                            .strokeWidth(2)
                            .radius(presenter.getFightBean().circleR-presenter.getFightBean().distance);
                    circleNext = aMap.addCircle(options2);
                } else {
                    com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    com.baidu.mapapi.map.CircleOptions options = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo)))
                            .radius(presenter.getFightBean().circleR-presenter.getFightBean().distance);
                    circleNext_b = mBaiduMap.addOverlay(options);
                }
            } else {
                // Floor case: radius fixed at 10.
                if (presenter.getMapType() == 1) {
                    com.amap.api.maps.model.LatLng latLng2 = new com.amap.api.maps.model.LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    CircleOptions options2 = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng2)
                            .strokeColor(resource.getColor(R.color.colorCircleTwo))
                            .strokeWidth(2)
                            .radius(10);
                    circleNext = aMap.addCircle(options2);
                } else {
                    com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(Double.parseDouble(presenter.getFightBean().nextLat), Double.parseDouble(presenter.getFightBean().nextLng));
                    com.baidu.mapapi.map.CircleOptions options = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo)))
                            .radius(10);
                    circleNext_b = mBaiduMap.addOverlay(options);
                }
            }
        }
    }

    /**
     * 设置轰炸范围和轰炸图标
     * */
    private void setAirRaid() {
        //清除
        for (int i = 0; i < circleRaidList.size(); i++) {
            // Removes the raid circles and markers of both engines before redrawing.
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
        // Nothing is drawn without location data or a raid list.
        if (presenter.getLocationAccept() == null || presenter.getLocationAccept().airRaid == null) return;
        //添加
        for (int i = 0; i < presenter.getLocationAccept().airRaid.size(); i++) {
            // One circle and one marker per raid with coordinates.
            LocationAcceptAirRaid location = presenter.getLocationAccept().airRaid.get(i);
            // Raids with empty coordinates are skipped.
            if (TextUtils.isEmpty(location.lat) || TextUtils.isEmpty(location.lng)) continue;
            //高德地图
            if (presenter.getMapType() == 1) {
                com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(Double.parseDouble(location.lat), Double.parseDouble(location.lng));
                CircleOptions circleOptions ;
                // Distance between the server's now and bombTime, both read as yyyy-MM-dd
                // HH:mm:ss.
                long startDate = MyUtil.getTimeDistance(presenter.getLocationAccept().now, "yyyy-MM-dd HH:mm:ss", location.bombTime, "yyyy-MM-dd HH:mm:ss");
                // 30000 or less gives the boom fill with no stroke; more gives the warning fill
                // with a 2-width stroke.
                if (startDate <= 30000) {
                    circleOptions = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidBoomHalf))
                            .center(latLng)
                            .radius(location.radius);
                } else {
                    circleOptions = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                            .center(latLng)
                            .strokeColor(resource.getColor(R.color.colorAirRaid))
                            .strokeWidth(2)
                            .radius(location.radius);
                }
                circleRaidList.add(aMap.addCircle(circleOptions));

                // Marker with descriptor 8 and the raid z-index.
                com.amap.api.maps.model.MarkerOptions markerOptions = new com.amap.api.maps.model.MarkerOptions().position(latLng)
                        .icon(presenter.getGaoDeBitmapDescriptor(8))
                        .title("轰炸").zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                        .draggable(false);

                airRaidMarkerList.add(aMap.addMarker(markerOptions));
            } else {
                // Baidu variant with the same time split.
                com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(Double.parseDouble(location.lat), Double.parseDouble(location.lng));
                com.baidu.mapapi.map.CircleOptions circleOption ;
                long startTime = MyUtil.getTimeDistance(presenter.getLocationAccept().now, "yyyy-MM-dd HH:mm:ss", location.bombTime, "yyyy-MM-dd HH:mm:ss");
                if (startTime <= 30000) {
                    circleOption = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidBoomHalf))
                            .center(latLng)
                            .radius(location.radius);
                } else {
                    circleOption = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                            .center(latLng)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorAirRaid)))
                            .radius(location.radius);
                }
                circleRaidList_b.add(mBaiduMap.addOverlay(circleOption));

                // Baidu marker with descriptor 8.
                MarkerOptions options = new MarkerOptions().position(latLng)
                        .icon(presenter.getBaiduBitmapDescriptor(8))
                        .title("轰炸").zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                        .draggable(false);
                airRaidMarkerList_b.add(mBaiduMap.addOverlay(options));
            }
        }
    }

    /**
     * 设置空投信息
     */
    private void setAirDrop() {
        // Removes the drop markers of both engines before redrawing.
        for (int i = 0; i < airDropMarkerList.size(); i++) {
            airDropMarkerList.get(i).remove();
        }
        airDropMarkerList.clear();

        for (int i = 0; i < airDropMarkerList_b.size(); i++) {
            airDropMarkerList_b.get(i).remove();
        }
        airDropMarkerList_b.clear();

        // Drops come from presenter.getLocationAccept().airDrop; a null source or list leaves the
        // map clear.
        if (presenter.getLocationAccept() != null) {
            if (presenter.getLocationAccept().airDrop != null) {
                for (int i = 0; i < presenter.getLocationAccept().airDrop.size(); i++) {
                    LocationAcceptAirDrop mAirDrop = presenter.getLocationAccept().airDrop.get(i);

                    // Drops with empty coordinates are skipped.
                    if (!TextUtils.isEmpty(mAirDrop.lat) && !TextUtils.isEmpty(mAirDrop.lng)) {
                        if (presenter.getMapType() == 1) {
                            //高德地图
                            LatLng latLng = new LatLng(
                                Double.parseDouble(mAirDrop.lat), Double.parseDouble(mAirDrop.lng));
                            // AMap marker with descriptor 7 and the drop z-index.
                            com.amap.api.maps.model.MarkerOptions airDropMarker = new com.amap.api.maps.model.MarkerOptions()
                                .position(latLng)
                                .icon(presenter.getGaoDeBitmapDescriptor(7))
                                .title("空投")
                                .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                                .draggable(false);
                            airDropMarkerList.add(aMap.addMarker(airDropMarker));
                        } else {
                            //百度地图
                            com.baidu.mapapi.model.LatLng latLng =
                                new com.baidu.mapapi.model.LatLng(Double.parseDouble(mAirDrop.lat),
                                    Double.parseDouble(mAirDrop.lng));
                            // Baidu marker with descriptor 7.
                            com.baidu.mapapi.map.MarkerOptions airDropMarker = new com.baidu.mapapi.map.MarkerOptions()
                                .position(latLng)
                                .icon(presenter.getBaiduBitmapDescriptor(7))
                                .title("空投")
                                .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                                .draggable(false);
                            airDropMarkerList_b.add(mBaiduMap.addOverlay(airDropMarker));
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置迫击炮 Point
     */
    private void setMortar() {
        // Removes all six own-mortar lists for both engines before redrawing.
        for (int n = 0; n < innerCircleMortarList.size(); n++) {
            innerCircleMortarList.get(n).remove();
        }
        innerCircleMortarList.clear();

        for (int n = 0; n < circleMortarList.size(); n++) {
            circleMortarList.get(n).remove();
        }
        circleMortarList.clear();

        for (int i = 0; i < mortarMarkerList.size(); i++) {
            mortarMarkerList.get(i).remove();
        }
        mortarMarkerList.clear();

        for (int n = 0; n < innerCircleMortarList_b.size(); n++) {
            innerCircleMortarList_b.get(n).remove();
        }
        innerCircleMortarList_b.clear();

        for (int n = 0; n < circleMortarList_b.size(); n++) {
            circleMortarList_b.get(n).remove();
        }
        circleMortarList_b.clear();

        for (int i = 0; i < mortarMarkerList_b.size(); i++) {
            mortarMarkerList_b.get(i).remove();
        }
        mortarMarkerList_b.clear();

        // Three colours per mortar: outer fill, inner fill and AMap outer stroke.
        int moterBomb_color;
        int moterUnBomb_color;
        int moterUnBomb_center_color;

        // presenter.getMortarList() holds mortars from every player; only this player's are drawn
        // here.
        if (presenter.getMortarList() != null) {
            for (int i = 0; i < presenter.getMortarList().size(); i++) {
                // Each element is cast to LocationAcceptMortar.
                LocationAcceptMortar mortarMarker = (LocationAcceptMortar) presenter.getMortarList().get(i);

                // Only mortars placed by this player; setEnemyMortar draws the rest.
                if (presenter.getFightBean().player.user == mortarMarker.user) {

                    // A bombed mortar uses colorMortarBomb; an unbombed one uses the blue colour
                    // for 蓝队 and the red colour for any other team.
                    moterBomb_color = resource.getColor(R.color.colorMortarBomb);
                    if (!mortarMarker.isBomb) {
                        if (TextUtils.equals(mortarMarker.team, "蓝队")) {
                            moterBomb_color = resource.getColor(R.color.colorBlueMortar);
                        } else {
                            moterBomb_color = resource.getColor(R.color.colorRedMortar);
                        }
                    }

                    // Inner fill follows the same rule with the half-tone colours.
                    moterUnBomb_color = resource.getColor(R.color.colorMortarBomb);
                    if (!mortarMarker.isBomb) {
                        if (TextUtils.equals(mortarMarker.team, "蓝队")) {
                            moterUnBomb_color = resource.getColor(R.color.colorBlueMortarHalf);
                        } else {
                            moterUnBomb_color = resource.getColor(R.color.colorRedMortarHalf);
                        }
                    }

                    // Stroke colour is the team colour whether or not the mortar has bombed.
                    moterUnBomb_center_color = resource.getColor(R.color.colorRedMortar);
                    if (TextUtils.equals(mortarMarker.team, "蓝队")) {
                        moterUnBomb_center_color = resource.getColor(R.color.colorBlueMortar);
                    }

                    // Mortars with empty coordinates are skipped.
                    if (!TextUtils.isEmpty(mortarMarker.lat) && !TextUtils.isEmpty(mortarMarker.lng)) {

                        if (presenter.getMapType() == 1) {
                            //高德地图
                            LatLng latLng = new LatLng(
                                Double.parseDouble(mortarMarker.lat), Double.parseDouble(mortarMarker.lng));

                            // Inner circle at half the radius: radius 40 gives an inner circle of
                            // 20.
                            CircleOptions mInnerCircleOptions = new CircleOptions().fillColor(moterUnBomb_color)
                                .strokeWidth(0)
                                .center(latLng)
                                .radius(mortarMarker.radius / 2);
                            innerCircleMortarList.add(aMap.addCircle(mInnerCircleOptions));

                            // Outer circle at the full radius.
                            CircleOptions mCircleOptions = new CircleOptions().fillColor(moterBomb_color)
                                .center(latLng)
                                .radius(mortarMarker.radius);
                            // AMap outer circle gets a 5-width team stroke only once bombed.
                            if (mortarMarker.isBomb) {
                                mCircleOptions.strokeWidth(5).strokeColor(moterUnBomb_center_color);
                            } else {
                                mCircleOptions.strokeWidth(0);
                            }
                            circleMortarList.add(aMap.addCircle(mCircleOptions));

                            // AMap draws the mortar marker only for a bombed mortar.
                            if (mortarMarker.isBomb) {
                                com.amap.api.maps.model.MarkerOptions mortarMarkers = new com.amap.api.maps.model.MarkerOptions()
                                    .position(latLng)
                                    .icon(presenter.getGaoDeBitmapDescriptor(9))
                                    .title("迫击炮")
                                    .zIndex(ValueBean.MAP_MARKER_MORTAR_ZINDEX)
                                    .draggable(false);
                                mortarMarkerList.add(aMap.addMarker(mortarMarkers));
                            }
                        } else {
                            //百度地图
                            com.baidu.mapapi.model.LatLng latLng =
                                new com.baidu.mapapi.model.LatLng(Double.parseDouble(mortarMarker.lat),
                                    Double.parseDouble(mortarMarker.lng));

                            // Baidu inner circle at half the radius with no stroke setting.
                            com.baidu.mapapi.map.CircleOptions mInnerCircleOptions =
                                new com.baidu.mapapi.map.CircleOptions()
                                    .fillColor(moterUnBomb_color)
                                    .center(latLng)
                                    .radius(mortarMarker.radius / 2);
                            innerCircleMortarList_b.add(mBaiduMap.addOverlay(mInnerCircleOptions));

                            // Baidu outer circle at the full radius.
                            com.baidu.mapapi.map.CircleOptions mCircleOptions = new com.baidu.mapapi.map.CircleOptions()
                                .fillColor(moterBomb_color)
                                .center(latLng)
                                .radius(mortarMarker.radius);
                            circleMortarList_b.add(mBaiduMap.addOverlay(mCircleOptions));

                            // On Baidu the marker depends on isBombThree rather than isBomb.
                            if (mortarMarker.isBombThree) {
                                com.baidu.mapapi.map.MarkerOptions mortarMarkers = new com.baidu.mapapi.map.MarkerOptions()
                                    .position(latLng)
                                    .icon(presenter.getBaiduBitmapDescriptor(9))
                                    .title("迫击炮")
                                    .zIndex(ValueBean.MAP_MARKER_MORTAR_ZINDEX)
                                    .draggable(false);
                                mortarMarkerList_b.add(mBaiduMap.addOverlay(mortarMarkers));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置敌方迫击炮 Point
     */
    private void setEnemyMortar(List<LocationAcceptMortar> mortarList) {
        // Removes all six enemy-mortar lists for both engines before redrawing.
        for (int n = 0; n < innerEnemyCircleMortarList.size(); n++) {
            innerEnemyCircleMortarList.get(n).remove();
        }
        innerEnemyCircleMortarList.clear();

        for (int n = 0; n < circleEnemyMortarList.size(); n++) {
            circleEnemyMortarList.get(n).remove();
        }
        circleEnemyMortarList.clear();

        for (int i = 0; i < mortarEnemyMarkerList.size(); i++) {
            mortarEnemyMarkerList.get(i).remove();
        }
        mortarEnemyMarkerList.clear();

        for (int n = 0; n < innerEnemyCircleMortarList_b.size(); n++) {
            innerEnemyCircleMortarList_b.get(n).remove();
        }
        innerEnemyCircleMortarList_b.clear();

        for (int n = 0; n < circleEnemyMortarList_b.size(); n++) {
            circleEnemyMortarList_b.get(n).remove();
        }
        circleEnemyMortarList_b.clear();

        for (int i = 0; i < mortarEnemyMarkerList_b.size(); i++) {
            mortarEnemyMarkerList_b.get(i).remove();
        }
        mortarEnemyMarkerList_b.clear();

        int moterBomb_color;
        int moterUnBomb_color;
        int moterUnBomb_center_color;

        // A null list leaves the enemy mortars cleared.
        if (mortarList != null) {
            for (int i = 0; i < mortarList.size(); i++) {
                LocationAcceptMortar mortarMarker = mortarList.get(i);

                // Draws every mortar whose user differs from this player's.
                if (presenter.getFightBean().player.user != mortarMarker.user) {

                    moterBomb_color = resource.getColor(R.color.colorMortarBomb);
                    if (!mortarMarker.isBomb) {
                        if (TextUtils.equals(mortarMarker.team, "蓝队")) {
                            moterBomb_color = resource.getColor(R.color.colorBlueMortar);
                        } else {
                            moterBomb_color = resource.getColor(R.color.colorRedMortar);
                        }
                    }

                    moterUnBomb_color = resource.getColor(R.color.colorMortarBomb);
                    if (!mortarMarker.isBomb) {
                        if (TextUtils.equals(mortarMarker.team, "蓝队")) {
                            moterUnBomb_color = resource.getColor(R.color.colorBlueMortarHalf);
                        } else {
                            moterUnBomb_color = resource.getColor(R.color.colorRedMortarHalf);
                        }
                    }

                    moterUnBomb_center_color = resource.getColor(R.color.colorRedMortar);
                    if (TextUtils.equals(mortarMarker.team, "蓝队")) {
                        moterUnBomb_center_color = resource.getColor(R.color.colorBlueMortar);
                    }

                    if (!TextUtils.isEmpty(mortarMarker.lat) && !TextUtils.isEmpty(mortarMarker.lng)) {

                        // Same colour rules and circle layout as setMortar.
                        if (presenter.getMapType() == 1) {
                            //高德地图
                            LatLng latLng = new LatLng(
                                Double.parseDouble(mortarMarker.lat), Double.parseDouble(mortarMarker.lng));

                            // Inner circle at half the radius.
                            CircleOptions mInnerCircleOptions = new CircleOptions().fillColor(moterUnBomb_color)
                                .strokeWidth(0)
                                .center(latLng)
                                .radius(mortarMarker.radius / 2);
                            innerEnemyCircleMortarList.add(aMap.addCircle(mInnerCircleOptions));

                            CircleOptions mCircleOptions = new CircleOptions().fillColor(moterBomb_color)
                                .center(latLng)
                                .radius(mortarMarker.radius);
                            // Stroke only once bombed, as for own mortars.
                            if (mortarMarker.isBomb) {
                                mCircleOptions.strokeWidth(5).strokeColor(moterUnBomb_center_color);
                            } else {
                                mCircleOptions.strokeWidth(0);
                            }
                            circleEnemyMortarList.add(aMap.addCircle(mCircleOptions));

                            // Enemy mortars always get a marker, bombed or not.
                            com.amap.api.maps.model.MarkerOptions mortarMarkers = new com.amap.api.maps.model.MarkerOptions()
                                .position(latLng)
                                .icon(presenter.getGaoDeBitmapDescriptor(9))
                                .title("迫击炮")
                                .zIndex(ValueBean.MAP_MARKER_MORTAR_ZINDEX)
                                .draggable(false);
                            mortarEnemyMarkerList.add(aMap.addMarker(mortarMarkers));
                        } else {
                            //百度地图
                            com.baidu.mapapi.model.LatLng latLng =
                                new com.baidu.mapapi.model.LatLng(Double.parseDouble(mortarMarker.lat),
                                    Double.parseDouble(mortarMarker.lng));

                            com.baidu.mapapi.map.CircleOptions mInnerCircleOptions =
                                new com.baidu.mapapi.map.CircleOptions()
                                    .fillColor(moterUnBomb_color)
                                    .center(latLng)
                                    .radius(mortarMarker.radius / 2);
                            innerEnemyCircleMortarList_b.add(mBaiduMap.addOverlay(mInnerCircleOptions));

                            com.baidu.mapapi.map.CircleOptions mCircleOptions = new com.baidu.mapapi.map.CircleOptions()
                                .fillColor(moterBomb_color)
                                .center(latLng)
                                .radius(mortarMarker.radius);
                            circleEnemyMortarList_b.add(mBaiduMap.addOverlay(mCircleOptions));

                            // Baidu enemy marker, also added in every case.
                            com.baidu.mapapi.map.MarkerOptions mortarMarkers = new com.baidu.mapapi.map.MarkerOptions()
                                .position(latLng)
                                .icon(presenter.getBaiduBitmapDescriptor(9))
                                .title("迫击炮")
                                .zIndex(ValueBean.MAP_MARKER_MORTAR_ZINDEX)
                                .draggable(false);
                            mortarEnemyMarkerList_b.add(mBaiduMap.addOverlay(mortarMarkers));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Map views must get the activity's resume; only the initialised one is non-null.
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        if (gaoDeMapView != null) {
            gaoDeMapView.onResume();
        }

        if (mMapView != null) {
            mMapView.onResume();
        }

        //保持屏幕常亮
        if (pm == null) {
            // PowerManager is fetched once and reused.
            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }

        // Created once with reference counting off.
        if (sCpuWakeLock == null) {
            sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "mirozo:qzqLock");
            sCpuWakeLock.setReferenceCounted(false);
        }
        // Acquired on every resume to keep the screen on while the fight screen is in front.
        sCpuWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        // Pauses the active map view.
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        if (gaoDeMapView != null) {
            gaoDeMapView.onPause();
        }

        if (mMapView != null) {
            mMapView.onPause();
        }

        // Released and nulled so the next onResume builds a fresh lock.
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown follows super.onDestroy.
        super.onDestroy();

        // Pending handler messages are dropped so none touch views after teardown.
        handler.removeCallbacksAndMessages(null);

        //取消订阅
        EventBus.getDefault().unregister(this);
        // Detaches from the presenter so it stops calling back into this instance; the EventBus
        // registration is removed just above.
        presenter.setIUFightingV2NewActivity(null);

        // Cancels any running wait-dialog timer.
        waitDialogUtil.cancelTimer();

        // Stops the offline-dialog timer and closes the dialog if shown.
        cancelInternetDialog();

        // Stops the bleed animation.
        fightBleed.stopAnim();

        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (gaoDeMapView != null) {
            // Destroys whichever map view was initialised.
            gaoDeMapView.onDestroy();
        }

        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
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
        // Dispatches every click wired with this activity as listener; unlisted ids do nothing.
        switch (v.getId()) {
            case R.id.fight_back:
                finish();
                break;
            case R.id.fight_map_type_1:
                // Each map-type button calls the variant for the active engine.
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
            case R.id.locate_btn://定位
                // Recentres the camera on the player.
                backLocate();
                break;
            case R.id.refresh_btn://刷新
                // Refresh sends a locate over the socket when connected, pings or reconnects the
                // web socket, then shows a 4-second wait dialog whose timeout forces a socket
                // re-init.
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
                        MyToast.showText(UFightingV2HActivity.this, "超时，请重试");
                        //重连一下
                        presenter.initSocketEnforce(true);
                    }
                });
                // Requests fresh fight data; onRefreshData cancels the wait dialog.
                presenter.refreshData();
                break;
            case R.id.skill:
                skillClick();
                break;
            case R.id.scan:
                // Scanning is refused without data, when out, and when dead, except that a dead
                // type-11 player is offered the reborn dialog.
                if (presenter.getFightBean() == null || presenter.getFightBean().player == null) {
                    MyToast.showText(UFightingV2HActivity.this, "出错，请刷新...");
                } else if (presenter.getFightBean().player.out == 1) {
                    MyToast.showText(UFightingV2HActivity.this, "你已出局");
                } else if (presenter.getFightBean().player.hp == 0) {
                    if (presenter.getFightBean().fightTypeId == 11) {
                        rebornWay();
                    } else {
                        MyToast.showText(UFightingV2HActivity.this, "你已阵亡");
                    }
                } else {
                    // NFC scanning when an enabled adapter exists, QR scanning otherwise.
                    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
                    if (adapter != null && adapter.isEnabled()) {
                        ActivityStartUtil.startActivity(UFightingV2HActivity.this, NfcFightActivity.class);
                    } else {
                        ActivityStartUtil.startActivity(UFightingV2HActivity.this, ScanFightQRcodeActivity.class);
                    }
                }
                break;
            case R.id.password:
                // Type 1 has no password, per the toast; other types need fight state 2.
                if (presenter.getFightBean().fightTypeId == 1) {
                    MyToast.showText(UFightingV2HActivity.this, "歼灭模式没有密码");
                } else if (presenter.getFightStateValue() == 2) {
                    sendPassword();
                } else {
                    MyToast.showText(UFightingV2HActivity.this, "未开战");
                }
                break;
            case R.id.mission:
                // The mission dialog needs fight data for the player's team.
                if (presenter.getFightBean() == null) {
                    break;
                }
                fightMissionDialog.show(presenter.getFight()
                        , resource.getString(MyUtil.getFightRule(presenter.getFightBean().fightTypeId))
                        , WebSocketFileAccept.FILE_TYPE_MISSION, presenter.getFightBean().player.team);
                // Resets the unread mission count; refreshMissionMsgCount hides the badge for 0.
                presenter.setMissionMsgCount(0);
                break;
            case R.id.device_setting:
                // Device settings open only in fight states 0 and 1 and only with fight data.
                if (presenter.getFightStateValue() == 0 || presenter.getFightStateValue() == 1) {
                    if (presenter.getFightBean() != null) {
                        fightUDeviceSettingDialog.show(presenter.getFightBean().player.voltage, presenter.getVoiceCheck());
                    }
                } else {
                    MyToast.showText(UFightingV2HActivity.this, "开战中不能修改");
                }
                break;
            case R.id.set_mortar:
                // Opens the mortar placement screen.
                ActivityStartUtil.startActivity(UFightingV2HActivity.this, SetMortarHActivity.class);
                break;
            case R.id.set_medical:
                // Opens the medic QR scanner, whose result returns as a FightMedicQRcode event.
                ActivityStartUtil.startActivity(UFightingV2HActivity.this, ScanFightMedicQRcodeActivity.class);
                break;
            case R.id.compass_direction:
                // Refuses when the fight has no map photo.
                if (presenter.getFightBean() == null || TextUtils.isEmpty(presenter.getFightBean().mapPhoto)) {
                    MyToast.showText(UFightingV2HActivity.this, "本局没有设置地图");
                } else {
                    ActivityStartUtil.startFightingMapActivity(UFightingV2HActivity.this, presenter.getFightBean().mapPhoto, true);
                }
                break;
            case R.id.team_msg_btn:
                // Opening and closing use the identical slide call with the panel's width and 500
                // as the duration argument.
                MyUtil.getViewLeftAppearAnim(teamListLayout, teamListLayout.getWidth(), 500).start();
                teamListLayoutBg.setVisibility(View.VISIBLE);
                break;
            case R.id.close_team_list:
                MyUtil.getViewLeftAppearAnim(teamListLayout, teamListLayout.getWidth(), 500).start();
                teamListLayoutBg.setVisibility(View.GONE);
                break;
            case R.id.club_msg_btn:
                // Club panel slide, with 400 as the duration argument.
                MyUtil.getViewLeftAppearAnim(clubMsgLayout, clubMsgLayout.getWidth(), 400).start();
                break;
            case R.id.close_club:
                MyUtil.getViewLeftAppearAnim(clubMsgLayout, clubMsgLayout.getWidth(), 400).start();
                break;
            case R.id.enemy_chat_show:
                // Nothing to measure when the enemy chat is empty.
                if (presenter.getFightEnemyChatList().size() == 0) {
                    break;
                }
                //利用第一条可见消息的高度计算收起和展开时的高度
                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) enemyChatLayoutManager);
                // The first visible row sizes both states: a 40-px row with 8-px top and bottom
                // padding gives 56 collapsed and 40*6+16 = 256 expanded.
                View view = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
                int closeHeight = view.getHeight() + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom();
                int currentHeight = view.getHeight() * MOST_ENEMY_CHAT_ROW + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom();
                // The tag true means expanded, so this click collapses to one row.
                if ((boolean) enemyChatShow.getTag()) {
                    //收起
                    LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) enemyChatRecyclerView.getLayoutParams();
                    lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    lParams.height = closeHeight;
                    enemyChatRecyclerView.setLayoutParams(lParams);
                    // Collapsed, the list shows the newest message.
                    enemyChatRecyclerView.scrollToPosition(presenter.getFightEnemyChatList().size() - 1);
                    enemyChatShow.setText("展开");
                    enemyChatShow.setTag(new Boolean(false));
                } else {
                    //展开，判断消息数是否达到最大行数
                    if (presenter.getFightEnemyChatList().size() >= MOST_ENEMY_CHAT_ROW) {
                        // Expanding with at least MOST_ENEMY_CHAT_ROW messages caps the height at
                        // that many rows.
                        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) enemyChatRecyclerView.getLayoutParams();
                        lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        lParams.height = currentHeight;
                        enemyChatRecyclerView.setLayoutParams(lParams);
                        enemyChatRecyclerView.scrollToPosition(presenter.getFightEnemyChatList().size() - 1);
                    } else {
                        // Fewer messages than the cap: the list wraps its content and shows them
                        // all.
                        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) enemyChatRecyclerView.getLayoutParams();
                        lParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        lParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;//根据内容全部展开
                        enemyChatRecyclerView.setLayoutParams(lParams);
                    }
                    enemyChatShow.setText("收起");
                    enemyChatShow.setTag(new Boolean(true));
                }
                // Ends on the newest message in every case.
                enemyChatRecyclerView.scrollToPosition(presenter.getFightEnemyChatList().size() - 1);
                break;
            case R.id.air_drop_btn://空投点击
                // Toggles the drop list and shows the matching button image.
                if (airDropRecycler.getVisibility() == View.VISIBLE) {
                    airDropRecycler.setVisibility(View.GONE);
                    airDropBtn.setImageResource(R.mipmap.horizontal_fight_drop_catch);
                } else {
                    airDropRecycler.setVisibility(View.VISIBLE);
                    airDropBtn.setImageResource(R.mipmap.horizontal_fight_drop_close);
                }
                break;
            //锁定
            case R.id.locate_lock:
                // Turning follow off hides the tip and, on AMap, switches the dot to type 7.
                if (isFollow) {
                    isFollow = false;
                    locateLock.setImageResource(R.mipmap.horizontal_fight_locate_lock_u);
                    locateLockTip.setVisibility(View.GONE);
                    if (presenter.getMapType() == 1.0) {
                        myLocationStyle.myLocationType(7);
                        aMap.setMyLocationStyle(myLocationStyle);
                    }
                } else {
                    // Turning follow on restores the tip and dot type 3.
                    isFollow = true;
                    locateLock.setImageResource(R.mipmap.horizontal_fight_locate_lock_d);
                    locateLockTip.setVisibility(View.VISIBLE);
                    if (presenter.getMapType() == 1.0) {
                        myLocationStyle.myLocationType(3);
                        aMap.setMyLocationStyle(myLocationStyle);
                    }
                }
                break;
            case R.id.locate_lock_tip:
                // The tip button toggles follow the same way, swapping only its own image.
                if (isFollow) {
                    isFollow = false;
                    locateLockTip.setImageResource(R.mipmap.horizontal_fight_locate_lock_tips_u);
                    if (presenter.getMapType() == 1.0) {
                        myLocationStyle.myLocationType(7);
                        aMap.setMyLocationStyle(myLocationStyle);
                    }
                } else {
                    isFollow = true;
                    locateLockTip.setImageResource(R.mipmap.horizontal_fight_locate_lock_tips_d);
                    if (presenter.getMapType() == 1.0) {
                        myLocationStyle.myLocationType(3);
                        aMap.setMyLocationStyle(myLocationStyle);
                    }
                }
                break;
            case R.id.reborn_btn:
                // Reborn needs data, a player not out and hp 0; a living player gets a toast.
                if (presenter.getFightBean() != null && presenter.getFightBean().player != null) {
                    if (presenter.getFightBean().player.out == 1) {
                        MyToast.showText(UFightingV2HActivity.this, "已出局，无法使用");
                    } else if (presenter.getFightBean().player.hp == 0) {
                        rebornWay();
                    } else if (presenter.getFightBean().player.hp != 0) {
                        MyToast.showText(UFightingV2HActivity.this, "未阵亡，无需复活");
                    }
                } else {
                    MyToast.showText(UFightingV2HActivity.this, "出错，请刷新...");
                }
                break;
        }
    }

    /**
     * Baidu: 1 selects the normal map and any other value satellite; the button images mark the
     * choice.
     */
    private void setMapType(int i) {
        switch (i) {
            case 1:
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_d);
                fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_u);
                break;
            default:
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_u);
                fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_d);
                break;
        }
    }


    /**
     * AMap: 1 normal, any other value satellite, with the same button images.
     */
    private void setGaoDeMapType(int i) {
        if (i == 1) {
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
     * Asks for an end-of-fight password and hands it to endByPassword.
     */
    private void sendPassword() {
        // The dialog is created once and reused.
        if (editDialog == null)
            editDialog = new EditDialog(UFightingV2HActivity.this, UFightingV2HActivity.this.getLayoutInflater());
        // An empty entry toasts and leaves the dialog open; any other entry closes it after the
        // fight state is checked again, since it may have changed while the dialog was open.
        editDialog.init("输入密码", "", "", 262144, 0, new EditDialog.OnEditDialogCallBack() {
            @Override
            public void onSure(DialogInterface dialogInterface, String content) {
                if (TextUtils.isEmpty(content)) {
                    MyToast.showText(UFightingV2HActivity.this, resource.getString(R.string.no_content_empty));
                } else {
                    if (presenter.getFightStateValue() != 2) {
                        MyToast.showLongText(UFightingV2HActivity.this, "战斗未开始");
                    } else {
                        if (!TextUtils.isEmpty(content.toString())) {
                            UFightingV2HActivity.this.endByPassword(content.toString());
                        } else {
                            MyToast.showText(UFightingV2HActivity.this, "密码不能为空");
                        }
                    }
                    dialogInterface.cancel();
                }
            }
        }).show();
    }

    private void skillClick() {
        // The fight counts as not started when both startTime and stopTime are empty.
        if (TextUtils.isEmpty(presenter.getFightBean().startTime)
                && TextUtils.isEmpty(presenter.getFightBean().stopTime)) {
            MyToast.showText(UFightingV2HActivity.this, "未开战，不可使用");
            return;
        }
        // Builds the skill list while it is empty, from the GUNNER and MEDIC roles.
        if (skillViewList.size() == 0) {
            boolean isMortar = false, isMedical = false;
            // A null role list gives no skills.
            if (presenter.getFightBean().player.role != null) {
                for (String role : presenter.getFightBean().player.role) {
                    if (TextUtils.equals(role, RoleData.GUNNER)) {
                        isMortar = true;
                    }
                    if (TextUtils.equals(role, RoleData.MEDIC)) {
                        isMedical = true;
                    }
                }
            }
            if (isMortar) {
                skillViewList.add(setMortar);
            }

            if (isMedical) {
                skillViewList.add(setMedical);
            }
        }
        // No skills: toast only.
        if (skillViewList.size() == 0) {
            MyToast.showText(UFightingV2HActivity.this, "当前无技能");
        } else {
            for (int i = 0; i < skillViewList.size(); i++) {
                // Each button slides by screenHeight*(30+(i+1)*110)/1080: at 1080 the first moves
                // 140 and the second 250.
                MyUtil.getViewTranslateYAnim(skillViewList.get(i), this.screenHeight * (30 + (i + 1) * 110) / 1080, 300).start();
            }
        }
    }

    @Override
    public void onDirectionChanged(float direction) {
        // Heading updates can arrive before initView, so a null compass returns early.
        if (compassLayout == null) {
            return;
        }
        compassLayout.setRotation(-direction);
        // Only map type 2 drives the Baidu camera here, and only once a position other than 0,0 is
        // known.
        if (presenter.getMapType() == 2) {
            if (presenter.getMyLat() == 0 && presenter.getMyLng() == 0)
                return;
            // Feeds the heading and position to the Baidu location layer.
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(direction)
                    .accuracy(0)
                    .latitude(presenter.getMyLat())
                    .longitude(presenter.getMyLng())
                    .build();
            mBaiduMap.setMyLocationData(locData);

            // By default keeps the current zoom and target.
            float zoom = mBaiduMap.getMapStatus().zoom;
            com.baidu.mapapi.model.LatLng ll = mBaiduMap.getMapStatus().target;

            // The first fix centres on the player at zoom 23 and clears isFirstLoc.
            if (isFirstLoc) {
                isFirstLoc = false;
                zoom = 23;
                ll = new com.baidu.mapapi.model.LatLng(presenter.getMyLat(),
                        presenter.getMyLng());
            }
            // While following, every update retargets the player.
            if (isFollow) {
                ll = new com.baidu.mapapi.model.LatLng(presenter.getMyLat(),
                        presenter.getMyLng());
            }
            MapStatus.Builder builder = new MapStatus.Builder();
            // Overlook 180 and rotation to the heading, animated.
            builder.overlook(180f);
            builder.rotate(direction);
            builder.target(ll)
                    .zoom(zoom);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    @Override
    public void bleConnectResult(BluetoothDevice device) {
        // Redraws the helmet and armour slots for the new device, without voice.
        refreshHelmetArmor(false, false);
    }

    @Override
    public void bleDisConnect() {
        // Redraws the slots; with no device they show not connected.
        refreshHelmetArmor(false, false);
    }

    @Override
    public void bleReconnectFailure() {
        // Modal: only the OK button closes it and it finishes the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(UFightingV2HActivity.this);
        builder.setMessage("蓝牙已断开且重连失败，点击确定退出开战界面，重连蓝牙后再进入开战");
        builder.setTitle("提示");
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    @Override
    public void bleState(int state) {
        // 0 is locked, 1 unlocked, and 2 sets unknown text while keeping the background; other
        // values are ignored.
        switch (state) {
            case 0:
                gun.setBackgroundResource(R.mipmap.horizontal_fight_gun_d);
                gunState.setText("已上锁");
                break;
            case 1:
                gun.setBackgroundResource(R.mipmap.horizontal_fight_gun_u);
                gunState.setText("已解锁");
                break;
            case 2://未知
                gunState.setText(resource.getString(R.string.unknow));
                break;
        }
    }

    /**
     * Hands the time to handler as TIME_REFRESH with the string in obj instead of writing
     * fightTime directly.
     */
    @Override
    public void refreshFightTime(String time) {
        Message message = Message.obtain();
        message.what = TIME_REFRESH;
        message.obj = time;
        handler.sendMessage(message);
    }

    @Override
    public void onRefreshData(FightBean fightBean) {

        // Applies the Baidu custom style only when it is non-empty, different from the last one
        // applied, and the Baidu view exists.
        if (!TextUtils.isEmpty(fightBean.mapStyle) && !TextUtils.equals(mapStyleId, fightBean.mapStyle) && mMapView != null) {

            mapStyleId = fightBean.mapStyle;

            mMapView.setMapCustomStyleEnable(true);
            MapCustomStyleOptions options = new MapCustomStyleOptions();
            options.customStyleId(mapStyleId);
            // The style callbacks all return false.
            mMapView.setMapCustomStyle(options, new com.baidu.mapapi.map.MapView.CustomMapStyleCallBack() {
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

        // These listeners are set only once data has arrived, so those buttons do nothing before
        // the first refresh.
        mission.setOnClickListener(this);
        scan.setOnClickListener(this);
        compassDirection.setOnClickListener(this);
        // Enabled here, then disabled below when the player is dead or out.
        speak.setEnabled(true);

        // Phase from the times: both empty is a try, start without stop is fighting, and any stop
        // time ends the fight.
        if (TextUtils.isEmpty(fightBean.startTime) && TextUtils.isEmpty(fightBean.stopTime)) {//体验
            if (fightBean.tryMode == 1) {
                fightState.setText(R.string.try_fight);
            } else {
                fightState.setText(R.string.end_try_fight);
            }
            fightTime.setText(MyUtil.getDistanceTime(presenter.getFightTime()));
        } else if (!TextUtils.isEmpty(fightBean.startTime) && TextUtils.isEmpty(fightBean.stopTime)) {//开始
            fightState.setText(R.string.fighting);
        } else if (!TextUtils.isEmpty(fightBean.stopTime)) {//结束
            fightState.setText(R.string.end_fight);
            // Ending opens the type-11 or the regular result screen; finish does not return, so
            // the rest of this method still runs.
            if(fightBean.fightTypeId == 11){
                ActivityStartUtil.startActivity(this, UFightResultType11HActivity.class);
            }else{
                ActivityStartUtil.startActivity(this, UFightResultHActivity.class);
            }
            finish();
        }

        fightTypeName.setText(MyUtil.getFightTypeName(fightBean.fightTypeId));

        userName.setText(fightBean.player.userName);

        // The level image is set only when the map has an entry for the cut level.
        if (MyUtil.getUserLevelImg().get(MyUtil.cutLevel(fightBean.player.level)) != null) {
            userLevel.setImageResource(MyUtil.getUserLevelImg().get(MyUtil.cutLevel(fightBean.player.level)));
        }

        MyUtil.setImageWithErrorEmpty(getApplicationContext(), fightBean.player.userPhoto, userImg, R.mipmap.ic_avator_square, R.mipmap.ic_avator_square);


        // Team background; team values other than 红队 and 蓝队 keep the current one.
        if (TextUtils.equals(fightBean.player.team, "红队")) {
            userLayout.setBackgroundResource(R.mipmap.horizontal_fight_user_msg_red_bg);
        } else if (TextUtils.equals(fightBean.player.team, "蓝队")) {
            userLayout.setBackgroundResource(R.mipmap.horizontal_fight_user_msg_blue_bg);
        }

        // sex 0 selects the girl image and any other value the boy image.
        if (fightBean.player.sex == 0) {
            userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
        } else {
            userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
        }

        // The password button shows only for fight types 2 and 3.
        if (presenter.getFightBean().fightTypeId ==2 || presenter.getFightBean().fightTypeId ==3){
            password.setVisibility(View.VISIBLE);
        }else{
            password.setVisibility(View.GONE);
        }

        // Type 11 shows the reborn button, the reborn top bar, the type-11 team header and the
        // death counter.
        if (presenter.getFightBean().fightTypeId ==11){
            allKillCount.setText(fightBean.killCount+"");
            listAllNumType11.setText(fightBean.killCount+"");
            rebornBtn.setVisibility(View.VISIBLE);
            topBarLeftReborn.setVisibility(View.VISIBLE);
            topBarLeft.setVisibility(View.GONE);
            teamListTopLayoutType11.setVisibility(View.VISIBLE);
            teamListTopLayout.setVisibility(View.GONE);
            dieCountText.setVisibility(View.VISIBLE);
            dieCountText.setText("阵亡:" + presenter.getFightBean().player.dieCount);
        }else{
            rebornBtn.setVisibility(View.GONE);
            topBarLeftReborn.setVisibility(View.GONE);
            topBarLeft.setVisibility(View.VISIBLE);
            teamListTopLayoutType11.setVisibility(View.GONE);
            teamListTopLayout.setVisibility(View.VISIBLE);
            dieCountText.setVisibility(View.GONE);
        }


        setMyRole();

        // A dead player cannot talk.
        if (fightBean.player.hp == 0){
            speak.setEnabled(false);
        }

        // out 0 hides the out marker; any other value disables talk and shows it.
        if (fightBean.player.out == 0){
            userImgOut.setVisibility(View.GONE);
        }else{
            speak.setEnabled(false);
            userImgOut.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(fightBean.mapPhoto)) {
            String mapPhoto = fightBean.mapPhoto;
        }
        // Referee name and avatar come from the fight bean, not the player.
        refereeName.setText(presenter.getFightBean().userName);
        MyUtil.setAvatar(getApplicationContext(),presenter.getFightBean().userPhoto,refereeImg);
        // Closes the wait dialog opened by initSocket, refresh or connect.
        waitDialogUtil.cancelTimer();
    }

    @Override
    public void onRefreshDataFailure(String message) {
        // Shows the failure and closes the wait dialog.
        MyToast.showText(this, message);
        waitDialogUtil.cancelTimer();
    }

    @Override
    public void receiveTeam(String team) {

        // Same team background rule as onRefreshData.
        if (TextUtils.equals(team, "红队")) {
            userLayout.setBackgroundResource(R.mipmap.horizontal_fight_user_msg_red_bg);
        } else if (TextUtils.equals(team, "蓝队")) {
            userLayout.setBackgroundResource(R.mipmap.horizontal_fight_user_msg_blue_bg);
        }

    }

    @Override
    public void tryFight() {
        fightState.setText(R.string.try_fight);
        MyToast.showText(this, "测试开始");
    }

    @Override
    public void endTryFight() {
        fightState.setText(R.string.end_try_fight);
        MyToast.showText(this, "测试结束");
    }

    @Override
    public void startFight() {
        MyToast.showText(this, "战斗开始");
    }

    @Override
    public void endFight() {
        MyToast.showText(this, "战斗结束");
        // Opens the result screen matching the fight type and closes this one.
        if(presenter.getFightBean().fightTypeId == 11){
            ActivityStartUtil.startActivity(this, UFightResultType11HActivity.class);
        }else{
            ActivityStartUtil.startActivity(this, UFightResultHActivity.class);
        }
        finish();
    }

    @Override
    public void meForceOut() {
        userImgOut.setVisibility(View.VISIBLE);
        MyToast.showText(this, "你已出局");
        speak.setEnabled(false);
    }

    @Override
    public void receiveClose() {
        MyToast.showText(this, "战斗结束");
        // A close from the server ends the screen the same way as endFight.
        if(presenter.getFightBean().fightTypeId == 11){
            ActivityStartUtil.startActivity(this, UFightResultType11HActivity.class);
        }else{
            ActivityStartUtil.startActivity(this, UFightResultHActivity.class);
        }
        finish();
    }

    @Override
    public void receiveDelete() {
        // Modal: only OK closes it, and it finishes the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("你已被移出该对局");
        builder.setTitle("提示");
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        builder.setCancelable(false);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void refreshGunMode(int mode) {
        // 32 and 36 show locked, 33 and 35 unlocked; other codes are ignored.
        switch (mode) {
            // 锁枪
            case 32:
                gun.setBackgroundResource(R.mipmap.horizontal_fight_gun_d);
                gunState.setText("已上锁");
                break;
            // 解枪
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

    @Override
    public void refreshMyHp(int hp) {
        // The bar's progress is hp itself, so hp runs on the bar's scale.
        myBlood.setProgress(hp);

        // Bands: above 90 style5, 71 to 90 style4, 41 to 70 style3, 11 to 40 style2, 1 to 10
        // style1; an out player gets style6 in any positive band. For example, hp 55 gives style3.
        if (hp > 90) {
            userImgDie.setVisibility(View.GONE);
            if (presenter.getFightBean().player.out == 1){
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
            }else{
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                // In type 11, a living player who is not out can talk again, which matters after a
                // revive.
                if (presenter.getFightBean().fightTypeId == 11){
                    speak.setEnabled(true);
                }
            }
        } else if (hp > 70 && hp <= 90) {
            userImgDie.setVisibility(View.GONE);
            if (presenter.getFightBean().player.out == 1){
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
            }else{
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                if (presenter.getFightBean().fightTypeId == 11){
                    speak.setEnabled(true);
                }
            }
        } else if (hp > 40 && hp <= 70) {
            userImgDie.setVisibility(View.GONE);
            if (presenter.getFightBean().player.out == 1){
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
            }else{
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                if (presenter.getFightBean().fightTypeId == 11){
                    speak.setEnabled(true);
                }
            }
        } else if (hp > 10 && hp <= 40) {
            userImgDie.setVisibility(View.GONE);
            if (presenter.getFightBean().player.out == 1){
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
            }else{
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                if (presenter.getFightBean().fightTypeId == 11){
                    speak.setEnabled(true);
                }
            }
        } else if (hp > 0 && hp <= 10) {
            userImgDie.setVisibility(View.GONE);
            if (presenter.getFightBean().player.out == 1){
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
            }else{
                myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                if (presenter.getFightBean().fightTypeId == 11){
                    speak.setEnabled(true);
                }
            }
        } else if (hp == 0) {
            // hp 0 shows the die image, style0 and disables talk; negative hp matches no branch.
            userImgDie.setVisibility(View.VISIBLE);
            myBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            speak.setEnabled(false);
        }
    }

    @Override
    public void refreshDieCount(int count) {
        // Overwrites the counter with the given count.
        dieCountText.setText("阵亡:" + count);
    }

    private void rebornWay(){
        // Built once; later calls reshow it with the price reset to 1.
        if (fightRebornDialog==null){
            fightRebornDialog = new FightRebornDialog(this, R.style.dialog);
            fightRebornDialog.setScreenHeight(screenHeight)
                    .setCancel(true)
                    .setCancelOutside(false)
                    .setOnTypeListener(new FightRebornDialog.OnTypeListener() {
                        @Override
                        public void onTypeClick(Dialog dialog, int type) {
                            // Type 0 closes, 1 opens NFC or QR scanning for a revive code, 2 is
                            // unsupported; each closes the dialog.
                            switch (type) {
                                case 0:
                                    dialog.cancel();
                                    break;
                                case 1:
                                    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(UFightingV2HActivity.this);
                                    if (adapter != null && adapter.isEnabled()){
                                        ActivityStartUtil.startActivity(UFightingV2HActivity.this, NfcFightActivity.class);
                                    }else{
                                        ActivityStartUtil.startActivity(UFightingV2HActivity.this, ScanFightQRcodeActivity.class);
                                    }
                                    dialog.cancel();
                                    break;
                                case 2:
                                    MyToast.showText(UFightingV2HActivity.this, "暂不支持");
                                    dialog.cancel();
                                    break;
                            }
                        }
                    }).setRebornPrice(1).show();
        }else{
            fightRebornDialog.setRebornPrice(1).show();
        }
    }

    private void showDieTipDialog(){
        // Built once and reused.
        if (fightDieDialog==null){
            fightDieDialog = new FightDieDialog(this, R.style.dialog);
            fightDieDialog.setScreenHeight(screenHeight).setCancel(true).setCancelOutside(false);
        }
        fightDieDialog.show();
    }

    @Override
    public void refreshRole(List<String> myRole) {
        // The passed list is not used; setMyRole reads the player's roles again.
        setMyRole();
    }

    private void setMyRole() {
        // Clears and refills roleList in place, following the order of the player's roles; unknown
        // role strings add nothing.
        roleList.clear();
        if (presenter.getFightBean().player.role != null) {
            for (String role : presenter.getFightBean().player.role) {
                if (TextUtils.equals(role, RoleData.VIP)) {
                    roleList.add("首领");
                }
                if (TextUtils.equals(role, RoleData.GUNNER)) {
                    roleList.add("炮兵");
                }
                if (TextUtils.equals(role, RoleData.MEDIC)) {
                    roleList.add("医疗兵");
                }
                if (TextUtils.equals(role, RoleData.COMMANDER)) {
                    roleList.add("指挥官");
                }
            }
        }
        // Full redraw, since the list may shrink as well as grow.
        roleAdapter.notifyDataSetChanged();
    }

    /**
     * Red goes as REFRESH_RED_ONE and blue as REFRESH_BLUE_ONE, with the position in arg1. Other
     * team strings send nothing.
     */
    @Override
    public void refreshOne(String team, int position) {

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

    /**
     * Red goes as REFRESH_RED and blue as REFRESH_BLUE. Other team strings send nothing.
     */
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
        // Without fight data nothing is recounted.
        if (presenter.getFightBean() != null) {

            // Type 11 shows death totals instead of alive counts.
            if (presenter.getFightBean().fightTypeId == 11){
                countDie(team);
                return;
            }

            if (TextUtils.equals(team, "红队")) {

                // For example, 3 alive of 5 gives 红队(3/5).
                redNum.setText("红队(" + MyUtil.getExistNum(presenter.getRedDataList()) + "/" + presenter.getRedDataList().size() + ")");

                // The panel shows 3/5, with the 3 styled.
                String one = "" + MyUtil.getExistNum(presenter.getRedDataList());
                String two = "/" + presenter.getRedDataList().size();

                SpannableStringBuilder spannableString = new SpannableStringBuilder();
                spannableString.append(one);
                spannableString.append(two);

                // Colour and 18sp size cover only the alive part, from 0 to its length.
                spannableString.setSpan(new ForegroundColorSpan(resource.getColor(R.color.colorFightNewText5)), 0, one.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(MyUtil.sp2px(this,18)), 0, one.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                listRedNum.setText(spannableString);

            } else if (TextUtils.equals(team, "蓝队")) {

                // Same display for the blue team.
                blueNum.setText("蓝队(" + MyUtil.getExistNum(presenter.getBlueDataList()) + "/" + presenter.getBlueDataList().size() + ")");

                String one = "" + MyUtil.getExistNum(presenter.getBlueDataList());
                String two = "/" + presenter.getBlueDataList().size();

                SpannableStringBuilder spannableString = new SpannableStringBuilder();
                spannableString.append(one);
                spannableString.append(two);

                // The blue alive part uses colorFightNewText1.
                spannableString.setSpan(new ForegroundColorSpan(resource.getColor(R.color.colorFightNewText1)), 0, one.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(MyUtil.sp2px(this,18)), 0, one.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                listBlueNum.setText(spannableString);

            }
        }

    }


    private void countDie(String team) {
        // A blue update sums the blue members' deaths into the red counters.
        if (TextUtils.equals(team, "蓝队")) {
            int redCount = 0;
            for (int i = 0; i < presenter.getBlueDataList().size(); i++) {
                redCount += presenter.getBlueDataList().get(i).dieCount;
            }
            // For example, blue dieCounts 2, 0 and 3 put 5 in both red counters.
            redRebornNum.setText("" + redCount);
            listRedNumType11.setText("" + redCount);
        } else if (TextUtils.equals(team, "红队")) {
            // A red update sums the red members' deaths into the blue counters.
            int blueCount = 0;
            for (int i = 0; i < presenter.getRedDataList().size(); i++) {
                blueCount += presenter.getRedDataList().get(i).dieCount;
            }
            blueRebornNum.setText("" + blueCount);
            listBlueNumType11.setText("" + blueCount);
        }
    }

    /**
     * 头盔与护甲
     */
    @Override
    public void refreshHelmetArmor(boolean isHelmetVoice, boolean isArmorVoice) {
        // The slots depend on the connected BLE device; with none, both show not connected and the
        // _d icons.
        if (presenter.getBluetoothDevice() != null) {
            deviceName.setText("设备名：" + presenter.getBluetoothDevice().getName());
            // Connected but no fight data: both show unknown with the level-0 icons.
            if (presenter.getFightBean() == null) {
                deviceProgress.setVisibility(View.GONE);
                helmetProgress.setVisibility(View.GONE);
                deviceState.setText("未知");
                device.setBackgroundResource(R.mipmap.horizontal_fight_armor_0);
                helmetState.setText("未知");
                helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_0);
            } else {
                // Helmet level 0 shows connected without a bar; 1 to 3 show the level name, icon
                // and durability bar, and play the pickup voice when isHelmetVoice is true.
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
                        if (isHelmetVoice) {
                            presenter.playLocalVoice("获取一级盔", R.raw.v2_helmet_1, true);//获取一级盔
                        }
                        break;
                    case 2:
                        helmetState.setText("二级盔");
                        helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_2);
                        setHelmetUse();
                        if (isHelmetVoice) {
                            presenter.playLocalVoice("获取二级盔", R.raw.v2_helmet_2, true);//获取二级盔
                        }
                        break;
                    case 3:
                        helmetState.setText("三级盔");
                        helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_3);
                        setHelmetUse();
                        if (isHelmetVoice) {
                            presenter.playLocalVoice("获取三级盔", R.raw.v2_helmet_3, true);//获取三级盔
                        }
                        break;
                    default:
                        break;
                }

                // Armour follows the same rule with isArmorVoice.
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
                        if (isArmorVoice) {
                            presenter.playLocalVoice("获取一级甲", R.raw.v2_armor_1, true);//获取一级甲
                        }
                        break;
                    case 2:
                        deviceState.setText("二级甲");
                        device.setBackgroundResource(R.mipmap.horizontal_fight_armor_2);
                        setArmorUse();
                        if (isArmorVoice) {
                            presenter.playLocalVoice("获取二级甲", R.raw.v2_armor_2, true);//获取二级甲
                        }
                        break;
                    case 3:
                        deviceState.setText("三级甲");
                        device.setBackgroundResource(R.mipmap.horizontal_fight_armor_3);
                        setArmorUse();
                        if (isArmorVoice) {
                            presenter.playLocalVoice("获取三级甲", R.raw.v2_armor_3, true);//获取三级甲
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // No device: both bars hidden.
            deviceProgress.setVisibility(View.GONE);
            helmetProgress.setVisibility(View.GONE);
            deviceState.setText("未连接");
            device.setBackgroundResource(R.mipmap.horizontal_fight_armor_0_d);
            helmetState.setText("未连接");
            helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_0_d);
        }
    }

    private void setHelmetUse() {
        helmetProgress.setVisibility(View.VISIBLE);
        // The bar shows used durability: full 100 and current 70 give max 100 and progress 30.
        helmetProgress.setMax(presenter.getFightBean().player.helmetFullDurability);
        helmetProgress.setProgress(presenter.getFightBean().player.helmetFullDurability - presenter.getFightBean().player.helmetDurability);
    }

    private void setArmorUse() {
        deviceProgress.setVisibility(View.VISIBLE);
        deviceProgress.setMax(presenter.getFightBean().player.armorFullDurability);
        // Same used-durability fill for armour.
        deviceProgress.setProgress(presenter.getFightBean().player.armorFullDurability - presenter.getFightBean().player.armorDurability);
    }

    /**
     * 流血
     * 0：未在流血 1：流血中
     */
    @Override
    public void refreshBleed(int isBleed) {
        // A dead player never shows the bleed effect.
        if (presenter.getFightBean().player.hp == 0) {
            fightBleed.setVisibility(View.GONE);
            fightBleed.stopAnim();
        } else {
            // Shown while the flag is 1 or hp is 10 or less, so hp 8 with flag 0 still bleeds;
            // otherwise hidden and stopped.
            if (isBleed == 1 || presenter.getFightBean().player.hp <= 10) {
                fightBleed.setVisibility(View.VISIBLE);
                fightBleed.startAnim();
            } else if (isBleed == 0 || presenter.getFightBean().player.hp > 10) {
                fightBleed.setVisibility(View.GONE);
                fightBleed.stopAnim();
            }
        }
    }

    /**
     * Only the AMap path centres here; the Baidu camera is handled in onDirectionChanged.
     */
    @Override
    public void refreshMeLocate(double lat, double lng) {
        //显示地图
        if (presenter.getMapType() == 1) {
            // First fix only: zoom 22 at the presenter's position, not the parameters.
            if (isFirstLoc) {
                isFirstLoc = false;
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(presenter.getMyLat(), presenter.getMyLng()), 22));
            }
        }
    }

    @Override
    public void refreshMap() {
        // Redraws the fence, circles, teammates, enemy death spots, raids, drops and own mortars;
        // enemy mortars arrive separately through refreshEnemyMortar.
        setFence();
        setCircle();
        if (presenter.getMapType() == 1) {//高德地图
            // A red player's teammates come from the red list and dead enemies from the blue list;
            // any other team is treated as blue.
            if (TextUtils.equals(presenter.getFightBean().player.team, "红队")) {
                setGaoDeMarker(presenter.getRedDataList());//我方
                setGaoDeEnemyMarker(presenter.getBlueDataList());//敌方
            } else {
                setGaoDeMarker(presenter.getBlueDataList());
                setGaoDeEnemyMarker(presenter.getRedDataList());
            }
        } else {
            if (TextUtils.equals(presenter.getFightBean().player.team, "红队")) {
                setMarker(presenter.getRedDataList());//我方
                setEnemyMarker(presenter.getBlueDataList());//敌方
            } else {
                setMarker(presenter.getBlueDataList());
                setEnemyMarker(presenter.getRedDataList());
            }
        }
        setAirRaid();
        setAirDrop();
        setMortar();
    }


    /*
     * 航空空投
     */
    @Override
    public void refreshAirDrop(boolean isShowAirDrop, List<LocationAcceptAirDropDetail> airDropList) {
        if (isShowAirDrop) {
            // A dead or out player never sees drops.
            if (presenter.getFightBean().player.hp == 0 || presenter.getFightBean().player.out == 1) {
                airDropLayout.setVisibility(View.GONE);
            } else {
                airDropLayout.setVisibility(View.VISIBLE);
                // The list is replaced only when it is a different reference, so an unchanged list
                // is not reset.
                if (airDropList != airDropAdapter.getData()) {
                    airDropAdapter.setNewData(airDropList);
                }
            }
        } else {
            airDropLayout.setVisibility(View.GONE);
        }
    }


    /*
     * 航空炸弹
     */
    @Override
    public void refreshAirRaid(boolean isShowAirRaid, long time) {
        if (isShowAirRaid) {
            airRaidLayout.setVisibility(View.VISIBLE);
            // A time of 0 or more shows a countdown; a negative time shows 轰炸中.
            if (time >= 0) {
                airRaidTime.setText(MyUtil.getDistanceMin(time));
            } else {
                airRaidTime.setText("轰炸中");
            }
        } else {
            airRaidLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshEnemyMortar(List<LocationAcceptMortar> enemyMortarList) {
        setEnemyMortar(enemyMortarList);
    }

    @Override
    public void refreshMortarBomb() {
        // Played only while isActivityShow is true.
        if (isActivityShow) {
            showBombGif();
        }
    }

    private void showBombGif() {
        bombImg.setVisibility(View.VISIBLE);
        // The first call loads the GIF through Glide; later calls restart the cached drawable.
        if (bomGgifDrawable == null) {
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);//缓存策略 RESOURCE表示缓存转换后的资源
            RequestListener<GifDrawable> requestListener = new RequestListener<GifDrawable>() {

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The loaded drawable is cached, set to one loop, and given an end callback
                    // that hides the overlay.
                    bomGgifDrawable = resource;
                    bomGgifDrawable.setLoopCount(1);
                    bomGgifDrawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                        @Override
                        public void onAnimationStart(Drawable drawable) {
                            super.onAnimationStart(drawable);
                        }

                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            super.onAnimationEnd(drawable);
                            bombImg.setVisibility(View.GONE);
                        }
                    });
                    // Returning false lets Glide put the drawable into bombImg as usual.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    return false;
                }
            };
            // Resource cache strategy, so later loads reuse the decoded GIF.
            Glide.with(this).asGif().load(R.drawable.mortar_bomb).listener(requestListener).apply(requestOptions).into(bombImg);
        } else {
            bomGgifDrawable.start();
        }
    }

    @Override
    public void refreshFightChat(List<FightChatBean> fightChatBeans) {
        // Only the last row is announced as inserted, then shown.
        if (fightChatBeans.size() > 0) {
            fightChatAdapter.notifyItemInserted(fightChatBeans.size() - 1);
            chatRecyclerView.scrollToPosition(fightChatBeans.size() - 1);
        }
    }

    @Override
    public void refreshFightEnemyChat(List<FightChatBean> fightEnemyChatBeans) {
        // Collapsed, a list of two or more sets its height to one row plus padding when the height
        // differs or exactly two messages exist.
        if (!(boolean) enemyChatShow.getTag()) {
            if (fightEnemyChatBeans.size() > 1) {
                int firstPosition = enemyChatLayoutManager.findFirstVisibleItemPosition();
                View view = enemyChatLayoutManager.findViewByPosition(firstPosition);
                if (view != null) {
                    if (enemyChatRecyclerView.getHeight() != view.getHeight() + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom() || fightEnemyChatBeans.size() == 2) {
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) enemyChatRecyclerView.getLayoutParams();
                        linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        linearParams.height = view.getHeight() + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom();
                        enemyChatRecyclerView.setLayoutParams(linearParams);
                    }
                }
            }
        } else {
            // Expanded, at least MOST_ENEMY_CHAT_ROW messages fix the height at that many rows.
            if (fightEnemyChatBeans.size() >= MOST_ENEMY_CHAT_ROW) {
                int firstPosition = enemyChatLayoutManager.findFirstVisibleItemPosition();
                View view = enemyChatLayoutManager.findViewByPosition(firstPosition);
                if (view != null) {
                    if (enemyChatRecyclerView.getHeight() != view.getHeight() * MOST_ENEMY_CHAT_ROW + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom()) {
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) enemyChatRecyclerView.getLayoutParams();
                        linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        linearParams.height = view.getHeight() * MOST_ENEMY_CHAT_ROW + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom();
                        enemyChatRecyclerView.setLayoutParams(linearParams);
                    }
                }
            }
        }

        // The first message makes the enemy chat visible; each call announces the last row.
        if (fightEnemyChatBeans.size() > 0) {
            fightEnemyChatRecyclerLayout.setVisibility(View.VISIBLE);
            fightEnemyChatAdapter.notifyItemInserted(fightEnemyChatBeans.size() - 1);
            enemyChatRecyclerView.scrollToPosition(fightEnemyChatBeans.size() - 1);
        }
    }

    @Override
    public void refreshMissionMsgCount(int missionMsgCount) {
        // A nonzero count shows the badge and starts the mission animation, created once.
        if (missionMsgCount != 0) {
            if (animationDrawable == null) {
                animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.fight_mission_anim);
            }
            missionCount.setVisibility(View.VISIBLE);
            missionCount.setText(String.valueOf(missionMsgCount));
            mission.setImageDrawable(animationDrawable);
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        } else {
            // A zero count hides the badge, stops the animation and restores the still icon.
            missionCount.setVisibility(View.GONE);
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            mission.setImageDrawable(resource.getDrawable(R.mipmap.horizontal_fight_mission));
        }
    }


    @Override
    public void refreshDie() {
        // Type 11 offers the reborn dialog; others show the death tip.
        if (presenter.getFightBean().fightTypeId == 11) {
            rebornWay();
        } else {
            showDieTipDialog();
        }
    }

    @Override
    public void onVoicePlay(String userName, String voiceTip) {
        //播放语音播报
        Message message = Message.obtain();
        // VOICE_PLAY carries in arg1 which values are set: 1 only the user name, 2 only the voice
        // tip, 3 neither, 4 both. obj holds the value only for 1 and 2.
        message.what = VOICE_PLAY;
        // Decision order: both empty, both set, then whichever single value is set.
        if (TextUtils.isEmpty(voiceTip) && TextUtils.isEmpty(userName)) {
            //都不播 取消跟本地语音
            message.arg1 = 3;
        } else if (!TextUtils.isEmpty(voiceTip) && !TextUtils.isEmpty(userName)) {
            //都需要播
            message.arg1 = 4;
        } else if (TextUtils.isEmpty(voiceTip)) {
            //只有用户名
            message.obj = userName;
            message.arg1 = 1;
        } else {
            //只有语音提示
            message.obj = voiceTip;
            message.arg1 = 2;
        }
        handler.sendMessage(message);
    }

    @Override
    public void onVoiceComplete() {
        Message message = Message.obtain();
        // VOICE_COMPLETE reports that a voice has finished playing.
        message.what = VOICE_COMPLETE;
        handler.sendMessage(message);
    }

    @Override
    public void sendMsgFailure(String message) {
        MyToast.showText(this, message);
    }

    @Override
    public void showToast(String s) {
        MyToast.showText(this, s);
    }

    @Override
    public void connectSuccess() {
        // A new connection expects fresh data, so the 4-second wait dialog returns and its timeout
        // forces a re-init.
        waitDialogUtil.showDialogWithTime("读取数据中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this, "超时，请重试");
                presenter.initSocketEnforce(true);
            }
        });
        internet.setImageResource(R.mipmap.horizontal_fight_internet_d);//网络图标
        // Cancels any pending offline dialog.
        cancelInternetDialog();
    }

    @Override
    public void connectFailure() {
        // Shows the offline icon and starts the delayed offline dialog.
        internet.setImageResource(R.mipmap.horizontal_fight_internet_u);//网络图标
        startInternetDialog();
    }

    @Override
    public void socketDisconnect() {
        // A disconnect is handled like a failed connect.
        internet.setImageResource(R.mipmap.horizontal_fight_internet_u);//网络图标
        startInternetDialog();
    }

    @Override
    public void reConnectSuccess() {
        // Same as connectSuccess.
        waitDialogUtil.showDialogWithTime("读取数据中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this, "超时，请重试");
                presenter.initSocketEnforce(true);
            }
        });
        internet.setImageResource(R.mipmap.horizontal_fight_internet_d);//网络图标
        cancelInternetDialog();
    }

    @Override
    public void reConnectFail() {
        // Same as connectFailure.
        internet.setImageResource(R.mipmap.horizontal_fight_internet_u);//网络图标
        startInternetDialog();
    }

    private void startInternetDialog() {
        // The timer is built once: 5000 total with a 1000 tick, and the tick does nothing.
        if (internetDialogTimer == null) {
            internetDialogTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    fightInternetDialog.show();
                }
            };
        }
        // The shown flag is set when the timer starts, not when the dialog appears, so repeated
        // failures within those 5 seconds do not restart it.
        if (!fightInternetDialog.isShow()) {
            internetDialogTimer.start();
            fightInternetDialog.setShow(true);
        }
    }

    private void cancelInternetDialog() {
        // Stops the countdown and closes the dialog only when it is marked shown.
        if (internetDialogTimer != null) {
            internetDialogTimer.cancel();
        }
        if (fightInternetDialog.isShow()) {
            fightInternetDialog.cancel();
            fightInternetDialog.setShow(false);
        }
    }

    private void getAirDropArmor(BaseQuickAdapter adapter, String password) {
        // Same two guards as getArmor, without the organization check.
        if (presenter.getFightBean() == null) {
            MyToast.showText(UFightingV2HActivity.this, "使用失败，请刷新数据");
            return;
        }
        if (presenter.getFightStateValue() != 2) {
            MyToast.showText(UFightingV2HActivity.this, "开战中才可使用");
            return;
        }
        // 5-second wait dialog, cancelled by every callback.
        waitDialogUtil.showDialogWithTime("获取护甲中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this, "超时，请重试");
            }
        });
        // The drop's password is redeemed through the same Password command.
        PasswordData passwordData = new PasswordData();
        passwordData.cmd = "Password";
        passwordData.fight = presenter.getFight();
        passwordData.user = presenter.getUserId();
        passwordData.password = password;
        presenter.sendSocketMsg(passwordData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                Type type = new TypeToken<SocketBean<GetHpAccept>>() {
                }.getType();
                SocketBean<GetHpAccept> socketBean = new Gson().fromJson(msg, type);
                //蓝牙发送
                presenter.sendBleMsgDelay(BleStateBean.getArmor(socketBean.data.bean.armorLevel, socketBean.data.bean.armorDurability, socketBean.data.bean.armorPoints, socketBean.data.bean.armorBombHurt, socketBean.data.bean.equipsCount));
                //游戏存储
                presenter.getFightBean().player = socketBean.data.bean;
                //添加战斗消息
                switch (presenter.getFightBean().player.armorLevel) {
                    // Chat line for the drop pickup; levels outside 1 to 3 add none.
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
                //更新控件
                refreshHelmetArmor(false, true);
                MyToast.showText(UFightingV2HActivity.this, "获取护甲成功");
                // Removes every row with the redeemed password; i-- keeps the index on the row
                // that slid into the freed slot.
                List list = adapter.getData();
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.equals(((LocationAcceptAirDropDetail) list.get(i)).password, password)) {
                        adapter.remove(i);
                        i--;
                    }
                }
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(UFightingV2HActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(UFightingV2HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Helmet twin of getAirDropArmor with the same guards and removal.
     */
    private void getAirDropHelmet(BaseQuickAdapter adapter, String password) {
        if (presenter.getFightBean() == null) {
            MyToast.showText(UFightingV2HActivity.this, "使用失败，请刷新数据");
            return;
        }
        if (presenter.getFightStateValue() != 2) {
            MyToast.showText(this, "开战中才可使用");
            return;
        }
        waitDialogUtil.showDialogWithTime("获取头盔中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this, "超时，请重试");
            }
        });
        PasswordData passwordData = new PasswordData();
        passwordData.cmd = "Password";
        passwordData.fight = presenter.getFight();
        passwordData.user = presenter.getUserId();
        passwordData.password = password;
        presenter.sendSocketMsg(passwordData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                Type type = new TypeToken<SocketBean<GetHpAccept>>() {
                }.getType();
                SocketBean<GetHpAccept> socketBean = new Gson().fromJson(msg, type);
                //蓝牙发送
                presenter.sendBleMsgDelay(BleStateBean.getHelmet(socketBean.data.bean.helmetLevel, socketBean.data.bean.helmetDurability, socketBean.data.bean.helmetPoints, socketBean.data.bean.helmetBombHurt, socketBean.data.bean.equipsCount));
                //游戏存储
                presenter.getFightBean().player = socketBean.data.bean;
                //添加战斗消息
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
                //更新控件
                refreshHelmetArmor(true, false);
                MyToast.showText(UFightingV2HActivity.this, "获取头盔成功");
                // Removes matching rows in the same way.
                List list = adapter.getData();
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.equals(((LocationAcceptAirDropDetail) list.get(i)).password, password)) {
                        adapter.remove(i);
                        i--;
                    }
                }
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(UFightingV2HActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(UFightingV2HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the air-drop adapter is handled.
        if (adapter == airDropAdapter) {
            LocationAcceptAirDropDetail data = (LocationAcceptAirDropDetail) adapter.getData().get(position);
            // Armour rule: a higher level is picked up, the same level only below full durability,
            // and a lower level is refused; for example, level 2 at 80 of 100 takes a level-2 drop
            // but not level 1.
            if (TextUtils.equals(data.type, "armor")) {
                if (data.level > presenter.getFightBean().player.armorLevel) {
                    getAirDropArmor(adapter, data.password);
                } else if (data.level == presenter.getFightBean().player.armorLevel) {
                    if (presenter.getFightBean().player.armorDurability < presenter.getFightBean().player.armorFullDurability) {
                        getAirDropArmor(adapter, data.password);
                    } else {
                        MyToast.showText(UFightingV2HActivity.this, "相同护甲不可拾取");
                    }
                } else {
                    MyToast.showText(UFightingV2HActivity.this, "已拥有更高级的护甲");
                }
            }
            // The same rule applies to helmets.
            if (TextUtils.equals(data.type, "helmet")) {
                if (data.level > presenter.getFightBean().player.helmetLevel) {
                    getAirDropHelmet(adapter, data.password);
                } else if (data.level == presenter.getFightBean().player.helmetLevel) {
                    if (presenter.getFightBean().player.helmetDurability < presenter.getFightBean().player.helmetFullDurability) {
                        getAirDropHelmet(adapter, data.password);
                    } else {
                        MyToast.showText(UFightingV2HActivity.this, "相同头盔不可拾取");
                    }
                } else {
                    MyToast.showText(UFightingV2HActivity.this, "已拥有更高级的头盔");
                }
            }
        }
    }

    @Override
    public void sendMsgInvalid(String msg) {
    }

    /**
     * 敌人动态
     */
    private class FightEnemyChatAdapter extends BaseQuickAdapter<FightChatBean, BaseViewHolder> {
        public FightEnemyChatAdapter(List<FightChatBean> data) {
            super(R.layout.item_fight_enemy_chat_detail, data);
        }

        /**
         * Draws one enemy-activity row with time, user and content.
         */
        @Override
        protected void convert(BaseViewHolder helper, FightChatBean item) {
            helper.setText(R.id.time, item.time);
            helper.setText(R.id.user, item.userName);
            helper.setText(R.id.content, item.content);
            // Type 3 colours the user Text2 for a red player and Text1 for a blue one; type 5
            // reverses this, and other types keep the layout colour.
            if (item.type == 3) {
                if (TextUtils.equals(presenter.getFightBean().player.team, "红队")) {
                    helper.setTextColor(R.id.user, resource.getColor(R.color.colorFightNewText2));
                } else if (TextUtils.equals(presenter.getFightBean().player.team, "蓝队")) {
                    helper.setTextColor(R.id.user, resource.getColor(R.color.colorFightNewText1));
                }
            } else if (item.type == 5) {
                if (TextUtils.equals(presenter.getFightBean().player.team, "红队")) {
                    helper.setTextColor(R.id.user, resource.getColor(R.color.colorFightNewText1));
                } else if (TextUtils.equals(presenter.getFightBean().player.team, "蓝队")) {
                    helper.setTextColor(R.id.user, resource.getColor(R.color.colorFightNewText2));
                }
            }
        }
    }

    /**
     * 拾取空投
     */
    private class AirDropAdapter extends BaseQuickAdapter<LocationAcceptAirDropDetail, BaseViewHolder> {
        public AirDropAdapter(List<LocationAcceptAirDropDetail> data) {
            super(R.layout.item_fight_air_drop_detail, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, LocationAcceptAirDropDetail item) {
            // The raw type is set first, then replaced by a level name for armour or helmet.
            helper.setText(R.id.air_drop_name, item.type);
            LinearLayout linearLayout = helper.getView(R.id.air_drop_layout);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) linearLayout.getLayoutParams();
            // Row width 302 units; at screenHeight 1080, 302 px.
            layoutParams.width = screenHeight * 302 / 1080;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            linearLayout.setLayoutParams(layoutParams);

            ImageView imageView = helper.getView(R.id.air_drop_img);
            LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            imageParams.width = screenHeight * 96 / 1080;
            // Height keeps the 96 to 102 aspect, 96 by 102 at 1080.
            imageParams.height = imageParams.width * 102 / 96;
            imageView.setLayoutParams(imageParams);
            if (TextUtils.equals(item.type, "armor")) {
                if (item.level == 1) {
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_armor_1);
                    helper.setText(R.id.air_drop_name, "一级甲");
                } else if (item.level == 2) {
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_armor_2);
                    helper.setText(R.id.air_drop_name, "二级甲");
                } else if (item.level == 3) {
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_armor_3);
                    helper.setText(R.id.air_drop_name, "三级甲");
                } else {
                    // Levels outside 1 to 3 show as level 1.
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_armor_1);
                    helper.setText(R.id.air_drop_name, "一级甲");
                }
                //若甲等级比现有高，背景显黄
                if (item.level > presenter.getFightBean().player.armorLevel) {
                    // Highlighted when onItemClick would allow the pickup: a higher level, or the
                    // same level below full durability.
                    linearLayout.setBackgroundColor(Color.parseColor("#EEC61B"));
                    imageView.setBackgroundColor(Color.parseColor("#C8EEC61B"));
                } else if (item.level == presenter.getFightBean().player.armorLevel) {//若甲等级与现有相同，查看耐久，若当前耐久不是满耐，背景显黄
                    if (presenter.getFightBean().player.armorDurability < presenter.getFightBean().player.armorFullDurability) {
                        linearLayout.setBackgroundColor(Color.parseColor("#EEC61B"));
                        imageView.setBackgroundColor(Color.parseColor("#C8EEC61B"));
                    } else {
                        // Same level at full durability is not highlighted.
                        linearLayout.setBackgroundColor(Color.parseColor("#A6FFFFFF"));
                        imageView.setBackgroundColor(Color.parseColor("#80FFFFFF"));
                    }
                } else {//若甲等级比现有低，背景不显黄
                    linearLayout.setBackgroundColor(Color.parseColor("#A6FFFFFF"));
                    imageView.setBackgroundColor(Color.parseColor("#80FFFFFF"));
                }
            } else if (TextUtils.equals(item.type, "helmet")) {
                // Helmet rows follow the same level names and highlight rule.
                if (item.level == 1) {
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_helmet_1);
                    helper.setText(R.id.air_drop_name, "一级盔");
                } else if (item.level == 2) {
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_helmet_2);
                    helper.setText(R.id.air_drop_name, "二级盔");
                } else if (item.level == 3) {
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_helmet_3);
                    helper.setText(R.id.air_drop_name, "三级盔");
                } else {
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_helmet_1);
                    helper.setText(R.id.air_drop_name, "一级盔");
                }
                //若盔等级比现有高，背景显黄
                if (item.level > presenter.getFightBean().player.helmetLevel) {
                    linearLayout.setBackgroundColor(Color.parseColor("#EEC61B"));
                    imageView.setBackgroundColor(Color.parseColor("#C8EEC61B"));
                } else if (item.level == presenter.getFightBean().player.helmetLevel) {//若盔等级与现有相同，查看耐久，若当前耐久不是满耐，背景显黄
                    if (presenter.getFightBean().player.helmetDurability < presenter.getFightBean().player.helmetFullDurability) {
                        linearLayout.setBackgroundColor(Color.parseColor("#EEC61B"));
                        imageView.setBackgroundColor(Color.parseColor("#C8EEC61B"));
                    } else {
                        linearLayout.setBackgroundColor(Color.parseColor("#A6FFFFFF"));
                        imageView.setBackgroundColor(Color.parseColor("#80FFFFFF"));
                    }
                } else {//若盔等级比现有低，背景不显黄
                    linearLayout.setBackgroundColor(Color.parseColor("#A6FFFFFF"));
                    imageView.setBackgroundColor(Color.parseColor("#80FFFFFF"));
                }
            }
        }
    }

    /**
     * Binds one blue member per row and marks this player's row with the _me background.
     */
    private class TeamBlueAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamBlueAdapter(List<FightMemberBean> data) {
            super(R.layout.fight_member_item_horizontal_type0, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightMemberBean memberBean) {

            LinearLayout member_layout = helper.getView(R.id.fight_member_layout);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) member_layout.getLayoutParams();
            // Row width 495 units and height 180/495 of that, 495 by 180 at 1080.
            layoutParams.width = screenHeight * 495 / 1080;
            layoutParams.height = layoutParams.width * 180 / 495;
            member_layout.setLayoutParams(layoutParams);

            if (memberBean.user == presenter.getUserId()) {
                member_layout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_blue_me);
            } else {
                member_layout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_blue);
            }
            helper
                    .setText(R.id.user_name, memberBean.userName)
                    .setText(R.id.ble_name, "设备:" + memberBean.bleName);
            // The death count row is toggled on for fight type 11 only.
            if (presenter.getFightBean() != null && presenter.getFightBean().fightTypeId == 11) {
                helper.setGone(R.id.die_count, true);
                helper.setText(R.id.die_count, "阵亡: " + memberBean.dieCount);
            } else {
                helper.setGone(R.id.die_count, false);
            }

            //用户头像在设备上的边框位置与大小调节，根据屏幕大小
            FrameLayout image_layout = helper.getView(R.id.image_layout);
            MyUtil.setMarginLayoutParams(image_layout, screenHeight, 162, 180, 0, 0, 0, 8);
            FrameLayout image_user_layout = helper.getView(R.id.image_user_layout);
            MyUtil.setMarginLayoutParams(image_user_layout, screenHeight, 126, 123, 27, 0, 18, 0);

            //用户头像显示
            ImageView imageView = helper.getView(R.id.user_img);
            MyUtil.setImageWithErrorEmpty(getApplicationContext(), memberBean.userPhoto, imageView, R.mipmap.ic_avator_square, R.mipmap.ic_avator_square);

            //角色显示
            final List<String> roles = new ArrayList<>();
            final RecyclerView role_recycler = helper.getView(R.id.role_recycler);
            role_recycler.setLayoutManager(new StaggeredGridLayoutManager(1, LinearLayoutManager.HORIZONTAL));
            // Rows are recycled, so the old decoration is removed first and a fresh
            // RoleItemAdapter is set on every bind.
            if (role_recycler.getItemDecorationCount() > 0) {
                role_recycler.removeItemDecorationAt(0);
            }
            role_recycler.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roles, false));
            RoleItemAdapter roleItemAdapter = new RoleItemAdapter(roles);
            role_recycler.setAdapter(roleItemAdapter);
            if(memberBean.role!=null){
                for (String role : memberBean.role) {
                    if (TextUtils.equals(role, RoleData.VIP)) {
                        roles.add("首领");
                    }
                    if (TextUtils.equals(role, RoleData.GUNNER)) {
                        roles.add("炮兵");
                    }
                    if (TextUtils.equals(role, RoleData.MEDIC)) {
                        roles.add("医疗兵");
                    }
                    if (TextUtils.equals(role, RoleData.COMMANDER)) {
                        roles.add("指挥官");
                    }
                }
            }

            // The adapter was set before the roles were added, so it is notified after filling.
            roleItemAdapter.notifyDataSetChanged();

            /**
             * 是否被淘汰，user 有外框
             */
            if (memberBean.out == 0) {
                helper.setVisible(R.id.user_img_out, false);
            } else {
                helper.setVisible(R.id.user_img_out, true);
            }

            ProgressBar pb = helper.getView(R.id.my_blood);
            // Bar uses the same hp bands as refreshMyHp, without the talk logic.
            pb.setProgress(memberBean.hp);
            //用户血条以及图片死亡情况显示
            if (memberBean.hp > 90) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (memberBean.hp > 70 && memberBean.hp <= 90) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (memberBean.hp > 40 && memberBean.hp <= 70) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (memberBean.hp > 10 && memberBean.hp <= 40) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (memberBean.hp > 0 && memberBean.hp <= 10) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (memberBean.hp == 0) {
                helper.setVisible(R.id.user_img_die, true);
                pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }

    /**
     * Red twin of TeamBlueAdapter with the red backgrounds.
     */
    private class TeamRedAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamRedAdapter(List<FightMemberBean> data) {
            super(R.layout.fight_member_item_horizontal_type0, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightMemberBean memberBean) {

            LinearLayout member_layout = helper.getView(R.id.fight_member_layout);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) member_layout.getLayoutParams();
            // Same 495 by 180 unit row sizing.
            layoutParams.width = screenHeight * 495 / 1080;
            layoutParams.height = layoutParams.width * 180 / 495;
            member_layout.setLayoutParams(layoutParams);

            if (memberBean.user == presenter.getUserId()) {
                member_layout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_red_me);
            } else {
                member_layout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_red);
            }
            helper
                    .setText(R.id.user_name, memberBean.userName)
                    .setText(R.id.ble_name, "设备:" + memberBean.bleName);
            // Death count shown only in type 11.
            if (presenter.getFightBean() != null && presenter.getFightBean().fightTypeId == 11) {
                helper.setGone(R.id.die_count, true);
                helper.setText(R.id.die_count, "阵亡: " + memberBean.dieCount);
            } else {
                helper.setGone(R.id.die_count, false);
            }

            //用户头像在设备上的边框位置与大小调节，根据屏幕大小
            FrameLayout image_layout = helper.getView(R.id.image_layout);
            MyUtil.setMarginLayoutParams(image_layout, screenHeight, 162, 180, 0, 0, 0, 8);
            FrameLayout image_user_layout = helper.getView(R.id.image_user_layout);
            MyUtil.setMarginLayoutParams(image_user_layout, screenHeight, 126, 123, 27, 0, 18, 0);

            //用户头像显示
            ImageView imageView = helper.getView(R.id.user_img);
            MyUtil.setImageWithErrorEmpty(getApplicationContext(), memberBean.userPhoto, imageView, R.mipmap.ic_avator_square, R.mipmap.ic_avator_square);

            //角色显示
            final List<String> roles = new ArrayList<>();
            final RecyclerView role_recycler = helper.getView(R.id.role_recycler);
            role_recycler.setLayoutManager(new StaggeredGridLayoutManager(1, LinearLayoutManager.HORIZONTAL));
            // Recycled rows drop the old decoration before a new one is added.
            if (role_recycler.getItemDecorationCount() > 0) {
                role_recycler.removeItemDecorationAt(0);
            }
            role_recycler.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roles, false));
            RoleItemAdapter roleItemAdapter = new RoleItemAdapter(roles);
            role_recycler.setAdapter(roleItemAdapter);
            if(memberBean.role!=null){
                for (String role : memberBean.role) {
                    if (TextUtils.equals(role, RoleData.VIP)) {
                        roles.add("首领");
                    }
                    if (TextUtils.equals(role, RoleData.GUNNER)) {
                        roles.add("炮兵");
                    }
                    if (TextUtils.equals(role, RoleData.MEDIC)) {
                        roles.add("医疗兵");
                    }
                    if (TextUtils.equals(role, RoleData.COMMANDER)) {
                        roles.add("指挥官");
                    }
                }
            }

            roleItemAdapter.notifyDataSetChanged();

            /**
             * 是否被淘汰，user 有外框
             */
            if (memberBean.out == 0) {
                helper.setVisible(R.id.user_img_out, false);
            } else {
                helper.setVisible(R.id.user_img_out, true);
            }

            ProgressBar pb = helper.getView(R.id.my_blood);
            // Same hp bands and out styling as the blue list.
            pb.setProgress(memberBean.hp);
            //用户血条以及图片死亡情况显示
            if (memberBean.hp > 90) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (memberBean.hp > 70 && memberBean.hp <= 90) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (memberBean.hp > 40 && memberBean.hp <= 70) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (memberBean.hp > 10 && memberBean.hp <= 40) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (memberBean.hp > 0 && memberBean.hp <= 10) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (memberBean.hp == 0) {
                helper.setVisible(R.id.user_img_die, true);
                pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }
}
