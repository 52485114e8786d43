/*
 * Lets a referee place one or more air-raid zones on a landscape map and send them to the fight as
 * a single socket command. The screen opens on a settings panel where radius, countdown and damage
 * are each picked from four fixed levels. The user then switches to the map, where each tap draws
 * a zone from the current choices and appends it to a pending list; a delete button undoes the
 * newest zone, and confirming sends the list through the shared referee presenter. While the
 * screen is open, the presenter pushes location and map refreshes through the registered activity,
 * and each refresh redraws the fight circles, existing raids, members and drops. Every drawing
 * step branches on the presenter's map type, using the AMap SDK when it is 1 and the Baidu map SDK
 * otherwise.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew.type1;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapCustomStyleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.refereeNew.BaseRefereeFightPresenter;
import com.mirozo.qzqfightoutside.fight.refereeNew.ISetAirFunActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type4.RFightingV2Type4Presenter;
import com.mirozo.qzqfightoutside.fight.socketData.AirRaidBean;
import com.mirozo.qzqfightoutside.fight.socketData.AirRaidData;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDrop;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirRaid;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptCircle;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.ValueBean;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.SpaceItemDecoration;
import com.mirozo.qzqfightoutside.widget.roundView.RoundLinearLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the Baidu and AMap click listener, the adapter item-click listener and the
 * orientation sensor listener at once, so each callback checks which source called it or which map
 * is active before acting.
 */
public class SetAirRaidHActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapClickListener, ISetAirFunActivity, BaseQuickAdapter.OnItemClickListener, SensorEventListener, AMap.OnMapClickListener {

    //百度
    private com.baidu.mapapi.map.MapView mMapView;
    /**
     * Set only when the presenter's map type is not 1; it stays null on the AMap path, so code
     * reachable from both paths checks it first.
     */
    private BaiduMap mBaiduMap;

    //高德
    private MapView gaoDeMapView;
    /**
     * Set only on the AMap path (map type 1); it stays null otherwise, which is what refreshMap's
     * null checks rely on.
     */
    private AMap aMap;

    private ImageView mapBack;
    private LinearLayout rightLayout;
    private ImageView fightMapType1, fightMapType2, locateBtn, airRaidTip, airRaidSure, airRaidDelete;
    private LinearLayout airRaidBottom;
    private TextView airRaidRangeMsg, airRaidTimeMsg, airRaidDamageMsg;

    /**
     * Shared referee presenter taken from the application object; it supplies the map type, fight
     * data and the player's position, and it sends socket messages on this screen's behalf.
     */
    private BaseRefereeFightPresenter presenter;

    //百度地图 自定义方向
    private MyLocationStyle myLocationStyle;//高德
    private SensorManager mSensorManager;
    private UiSettings uiSettings;
    /**
     * Shared by both map paths: AMap clears it on the first location callback, and the Baidu
     * sensor path clears it on its first usable reading. Each path centres the camera once and
     * then leaves the user free to pan.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    /**
     * Heading derived from the orientation sensor as -(azimuth - 270); it is written only by
     * onSensorChanged and used only to rotate the Baidu map.
     */
    private float currentDegree = 0f;   // 当前传感器角度

    private RecyclerView rangeRecyclerView, timeRecyclerView, damageRecyclerView;
    /**
     * The three level lists each hold four entries. Exactly one entry per list has isSelect true,
     * and onItemClick keeps that true.
     */
    private List<AirRaidLevelBean> rangeList = new ArrayList<>();
    private List<AirRaidLevelBean> timeList = new ArrayList<>();
    private List<AirRaidLevelBean> damageList = new ArrayList<>();
    private AriRaidParamAdapter rangeAdapter, timeAdapter, damageAdapter;
    private LinearLayout settingLayout;
    private View settingLayoutBg;
    private ImageView airRaidNext, airRaidLast;

    /**
     * These defaults (5 m, 30 s, 30 blood) must match the entries marked isSelect in
     * initBottomView, because a tap on the map before any level is chosen uses these fields
     * directly.
     */
    private int airRaidRangeNum = 5, airRaidTimeNum = 30, airRaidDamageNum = 30;
    /**
     * Zones placed but not yet sent, oldest first. Each entry keeps its own parameters plus the
     * handles of the map objects drawn for it, so the delete button can remove the newest zone
     * from the map and the list together.
     */
    private List<OverlayBean> airRaidOverlayList = new ArrayList<>();

    //地图规范 本地图片缓存
    private Map<Integer, SoftReference<Bitmap>> localImageCache = new HashMap<>();

    //本地sp缓存
    private SharePreferenceUtil sharePreferenceUtil;

    /**
     * Setup order matters. Window features are set before setContentView, views are bound before
     * the map is built, and the activity registers with the presenter last, so no refresh callback
     * reaches half-built views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes ahead
        // of the layout inflation below.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        setContentView(R.layout.activity_air_raid_h);
        // A static presenter owned by the application; this screen assumes it is already set,
        // since it is used without a null check.
        presenter = MainApplication.refereeFightPresenter;
        initView();
        initBottomView();
        // Only one of the two map views in the layout is made visible and initialised; the other
        // map field stays null for the life of the activity.
        if (presenter.getMapType() == 1) {
            initGaoDeMapView(savedInstanceState);
        } else {
            initMap();
        }
        // Starts in settings mode, with the level panel visible and the map controls hidden.
        showBottom();
        // Registration makes this activity the target of refreshMeLocate and refreshMap; onDestroy
        // undoes it by passing null.
        presenter.setAirRaidActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The AMap view needs its state saved explicitly, just as onCreate passes
        // savedInstanceState into it.
        if (gaoDeMapView != null) {
            gaoDeMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Binds the top and right map controls and sizes them with MyUtil from the screen height, so
     * layouts scale with the device's landscape height.
     */
    private void initView() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mapBack = findViewById(R.id.map_back);
        mapBack.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(mapBack, screenHeight, 90, 90, 41, 0, 32, 0);

        rightLayout = findViewById(R.id.right_layout);
        MyUtil.setMarginLayoutParamsNoSize(rightLayout, screenHeight, 0, 0, 0, 40);

        fightMapType1 = findViewById(R.id.fight_map_type_1);
        fightMapType2 = findViewById(R.id.fight_map_type_2);
        fightMapType1.setOnClickListener(this);
        fightMapType2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightMapType1, screenHeight, 66, 150, 0, 0, 0, 0);
        MyUtil.setMarginLayoutParams(fightMapType2, screenHeight, 66, 150, 0, 0, 0, 0);

        locateBtn = findViewById(R.id.locate_btn);
        locateBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(locateBtn, screenHeight, 90, 90, 43, 0, 0, 0);

        airRaidTip = findViewById(R.id.air_raid_tip);
        MyUtil.setMarginLayoutParams(airRaidTip, screenHeight, 749, 127, 21, 0, 0, 0);

        airRaidSure = findViewById(R.id.air_raid_sure);
        airRaidSure.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(airRaidSure, screenHeight, 195, 90, 0, 0, 64, 0);

        airRaidDelete = findViewById(R.id.air_raid_delete);
        airRaidDelete.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(airRaidDelete, screenHeight, 195, 90, 0, 110, 64, 0);

        airRaidBottom = findViewById(R.id.air_raid_bottom);
        MyUtil.setMarginLayoutParams(airRaidBottom, screenHeight, 799, 234, 0, 50, 0, 0);
        // Padding is scaled against a 1080-pixel reference height with integer division; for
        // example, a 720-pixel screen gets 720 * 56 / 1080 = 37 px of top padding and 720 * 29 /
        // 1080 = 19 px of bottom padding.
        airRaidBottom.setPadding(0, screenHeight * 56 / 1080, 0, screenHeight * 29 / 1080);

        airRaidRangeMsg = findViewById(R.id.air_raid_range_msg);
        airRaidTimeMsg = findViewById(R.id.air_raid_time_msg);
        airRaidDamageMsg = findViewById(R.id.air_raid_damage_msg);
    }

    /**
     * Builds the settings panel, with four levels each for radius, countdown and damage. Each
     * level pairs the numeric value that is sent with the label shown to the user, and each list
     * is shown in its own four-column grid.
     */
    private void initBottomView() {
        settingLayoutBg = findViewById(R.id.setting_layout_bg);
        settingLayout = findViewById(R.id.setting_layout);
        MyUtil.setMarginLayoutParams(settingLayout, screenHeight, 1188, 766, 0, 270, 26, 0);
        settingLayout.setPadding(screenHeight * 134 / 1080, screenHeight * 58 / 1080, screenHeight * 134 / 1080, screenHeight * 80 / 1080);

        // The first level of each list starts selected, matching the field defaults
        // airRaidRangeNum, airRaidTimeNum and airRaidDamageNum.
        AirRaidLevelBean levelBeanRange1 = new AirRaidLevelBean(5, "5米");
        levelBeanRange1.isSelect = true;
        AirRaidLevelBean levelBeanRange2 = new AirRaidLevelBean(10, "10米");
        AirRaidLevelBean levelBeanRange3 = new AirRaidLevelBean(20, "20米");
        AirRaidLevelBean levelBeanRange4 = new AirRaidLevelBean(30, "30米");
        rangeList.add(levelBeanRange1);
        rangeList.add(levelBeanRange2);
        rangeList.add(levelBeanRange3);
        rangeList.add(levelBeanRange4);

        // Countdown levels are stored in seconds, so the label "5分钟" carries the value 300.
        AirRaidLevelBean levelBeanTime1 = new AirRaidLevelBean(30, "30秒");
        levelBeanTime1.isSelect = true;
        AirRaidLevelBean levelBeanTime2 = new AirRaidLevelBean(60, "1分钟");
        AirRaidLevelBean levelBeanTime3 = new AirRaidLevelBean(300, "5分钟");
        AirRaidLevelBean levelBeanTime4 = new AirRaidLevelBean(600, "10分钟");
        timeList.add(levelBeanTime1);
        timeList.add(levelBeanTime2);
        timeList.add(levelBeanTime3);
        timeList.add(levelBeanTime4);

        AirRaidLevelBean levelBeanDamage1 = new AirRaidLevelBean(30, "30血");
        levelBeanDamage1.isSelect = true;
        AirRaidLevelBean levelBeanDamage2 = new AirRaidLevelBean(50, "50血");
        AirRaidLevelBean levelBeanDamage3 = new AirRaidLevelBean(80, "80血");
        AirRaidLevelBean levelBeanDamage4 = new AirRaidLevelBean(100, "100血");
        damageList.add(levelBeanDamage1);
        damageList.add(levelBeanDamage2);
        damageList.add(levelBeanDamage3);
        damageList.add(levelBeanDamage4);

        rangeRecyclerView = findViewById(R.id.range_recyclerView);
        // Four columns against four entries puts each option list on one row.
        GridLayoutManager gridLayoutManagerRange = new GridLayoutManager(this, 4);
        rangeRecyclerView.setLayoutManager(gridLayoutManagerRange);
        // The same adapter callback serves all three grids; onItemClick tells them apart by
        // comparing the adapter instance.
        rangeRecyclerView.addItemDecoration(new SpaceItemDecoration(MyUtil.dip2px(this, 15), 4));
        rangeAdapter = new AriRaidParamAdapter(rangeList);
        rangeAdapter.setOnItemClickListener(this);
        rangeRecyclerView.setAdapter(rangeAdapter);

        timeRecyclerView = findViewById(R.id.time_recyclerView);
        GridLayoutManager gridLayoutManagerTime = new GridLayoutManager(this, 4);
        timeRecyclerView.setLayoutManager(gridLayoutManagerTime);
        timeRecyclerView.addItemDecoration(new SpaceItemDecoration(MyUtil.dip2px(this, 15), 4));
        timeAdapter = new AriRaidParamAdapter(timeList);
        timeRecyclerView.setAdapter(timeAdapter);
        timeAdapter.setOnItemClickListener(this);

        damageRecyclerView = findViewById(R.id.damage_recyclerView);
        GridLayoutManager gridLayoutManagerDamage = new GridLayoutManager(this, 4);
        damageRecyclerView.setLayoutManager(gridLayoutManagerDamage);
        damageRecyclerView.addItemDecoration(new SpaceItemDecoration(MyUtil.dip2px(this, 15), 4));
        damageAdapter = new AriRaidParamAdapter(damageList);
        damageRecyclerView.setAdapter(damageAdapter);
        damageAdapter.setOnItemClickListener(this);

        airRaidNext = findViewById(R.id.air_raid_next);
        airRaidNext.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(airRaidNext, screenHeight, 90, 207, 0, 66, 26, 0);

        airRaidLast = findViewById(R.id.air_raid_last);
        airRaidLast.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(airRaidLast, screenHeight, 90, 207, 0, 66, 0, 26);
    }

    /**
     * Settings mode shows the level panel and the "next" arrow and hides everything used for
     * placing zones, including the right-side map controls. closeBottom is its exact mirror.
     */
    private void showBottom() {
        settingLayoutBg.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.VISIBLE);
        airRaidNext.setVisibility(View.VISIBLE);

        airRaidLast.setVisibility(View.GONE);
        airRaidTip.setVisibility(View.GONE);
        airRaidDelete.setVisibility(View.GONE);
        airRaidSure.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
    }

    /**
     * Placement mode hides the panel and shows the tip, the delete and confirm buttons, the "last"
     * arrow and the map controls. Map taps still add zones in either mode, because the click
     * listeners are never switched off.
     */
    private void closeBottom() {
        settingLayoutBg.setVisibility(View.GONE);
        settingLayout.setVisibility(View.GONE);
        airRaidNext.setVisibility(View.GONE);

        airRaidLast.setVisibility(View.VISIBLE);
        airRaidTip.setVisibility(View.VISIBLE);
        airRaidDelete.setVisibility(View.VISIBLE);
        airRaidSure.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Prepares the Baidu map: location display on, rotate and overlook gestures off, zoom buttons
     * hidden, a custom location icon, and an optional custom style from the fight.
     */
    private void initMap() {
        mMapView = (com.baidu.mapapi.map.MapView) findViewById(R.id.bmapView);
        mMapView.setVisibility(View.VISIBLE);
        mBaiduMap = mMapView.getMap();
        //进入默认定位模式
        mBaiduMap.setMyLocationEnabled(true);
        // The value 1 here matches what setMapType(1) passes for the first map-type button, so the
        // map starts in the state that button represents.
        mBaiduMap.setMapType(1);
        //我的位置 显示
        mBaiduMap.setMyLocationEnabled(true);

        mBaiduMap.setOnMapClickListener(this);
        uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);   //是否允许通过手势旋转地图 true允许 false不运行
        uiSettings.setOverlookingGesturesEnabled(false);
        mMapView.showZoomControls(false);//隐藏Zoom放大缩小

        // The location icon is applied only if the bitmap loads; otherwise the map keeps its
        // default location marker.
        Bitmap bm = getLocalImageBitmap(6);
        if (bm != null) {
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bm, 44, 61));
            //我的位置 设置定位蓝点的图标以及显示模式  NORMAL 普通 FOLLOWING 跟随 COMPASS 罗盘
            mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker));
        }

        // A custom style is applied only when the fight bean exists and names a non-empty style
        // id.
        if (presenter.getFightBean() != null && !TextUtils.isEmpty(presenter.getFightBean().mapStyle)) {
            mMapView.setMapCustomStyleEnable(true);
            MapCustomStyleOptions customMapStyleOptions = new MapCustomStyleOptions();
            customMapStyleOptions.customStyleId(presenter.getFightBean().mapStyle);
            // The style callbacks take no action and return false in every case.
            mMapView.setMapCustomStyle(customMapStyleOptions, new com.baidu.mapapi.map.MapView.CustomMapStyleCallBack() {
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


    }

    /**
     * Prepares the AMap view. Its onCreate must receive the saved bundle before getMap is used,
     * and its location style must be set before location display is enabled.
     */
    private void initGaoDeMapView(Bundle savedInstanceState) {
        gaoDeMapView = (MapView) findViewById(R.id.gaode_map_view);
        gaoDeMapView.setVisibility(View.VISIBLE);
        // The AMap view has to be driven through the activity lifecycle by hand: onCreate here,
        // then onResume, onPause, onDestroy and onSaveInstanceState in the matching activity
        // methods.
        gaoDeMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = gaoDeMapView.getMap();
        }

        myLocationStyle = new MyLocationStyle();
        // Location updates are requested at an interval of 1000, and the resized location icon
        // replaces the default marker.
        myLocationStyle.myLocationType(5);
        myLocationStyle.interval(1000);

        Bitmap bitmap = MyUtil.changeBitmapSize(getLocalImageBitmap(6), 44, 61);
        com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor = com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
        myLocationStyle.myLocationIcon(bitmapDescriptor);
        // All four ARGB components are zero, so the accuracy ring's stroke and fill are fully
        // transparent and only the icon shows.
        myLocationStyle.strokeColor(Color.argb(00, 00, 00, 00));
        myLocationStyle.radiusFillColor(Color.argb(00, 00, 00, 00));

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(-100);
        aMap.setOnMapClickListener(this);
    }

    /**
     * Stops orientation updates while the screen is not visible, then pauses whichever map view
     * exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (gaoDeMapView != null) {
            gaoDeMapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        // Orientation updates are registered here and removed in onPause, so heading updates
        // arrive only while the activity is in the foreground.
        super.onResume();
        // 为系统的方向传感器注册监听器
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (gaoDeMapView != null) {
            gaoDeMapView.onResume();
        }
    }

    /**
     * Destroys whichever map view exists, then unregisters from the presenter so it no longer
     * calls back into this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (gaoDeMapView != null) {
            gaoDeMapView.onDestroy();
        }
        presenter.setAirRaidActivity(null);
    }

    /**
     * Baidu tap: a zone is placed at the tapped point using the levels selected at this moment.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        setAirRaidCircle(latLng.latitude, latLng.longitude, airRaidRangeNum, airRaidTimeNum, airRaidDamageNum);
    }

    /**
     * A tap on a Baidu point of interest places a zone at that point's position, just like a plain
     * map tap.
     */
    @Override
    public void onMapPoiClick(MapPoi mapPoi) {
        //点击地图上有的单位，会调用该方法
        setAirRaidCircle(mapPoi.getPosition().latitude, mapPoi.getPosition().longitude, airRaidRangeNum, airRaidTimeNum, airRaidDamageNum);
    }

    /**
     * AMap tap, with the same behaviour as the Baidu handler, but receiving the AMap LatLng type.
     */
    @Override
    public void onMapClick(com.amap.api.maps.model.LatLng latLng) {
        setAirRaidCircle(latLng.latitude, latLng.longitude, airRaidRangeNum, airRaidTimeNum, airRaidDamageNum);
    }

    /**
     * Places one pending zone: a half-transparent circle of the given radius in metres plus a raid
     * icon centred on it. The parameters are copied into the OverlayBean, so choosing other levels
     * later does not change zones already placed. The drawn objects' handles are stored on the
     * bean so the zone can be removed or redrawn later.
     */
    private void setAirRaidCircle(double lat, double lng, int radius, int countDown, int damage) {
        OverlayBean overlayBean = new OverlayBean();
        overlayBean.lat = lat;
        overlayBean.lng = lng;
        overlayBean.radius = radius;
        overlayBean.countDown = countDown;
        overlayBean.damage = damage;
        // The AMap branch fills circle and marker, and the Baidu branch fills overlay and
        // overlayIcon; the delete button reads the same pair based on the same map-type check.
        if (presenter.getMapType() == 1) {
            CircleOptions circleOptions = new CircleOptions()
                    .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                    .center(new com.amap.api.maps.model.LatLng(lat, lng))
                    .strokeColor(resource.getColor(R.color.colorAirRaid))
                    .strokeWidth(2)
                    .radius(radius);

            MarkerOptions markerOptionsIcon = new MarkerOptions()
                    .position(new com.amap.api.maps.model.LatLng(lat, lng))
                    .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8),
                            MyUtil.getFightMapIconSize(screenHeight, 90),
                            MyUtil.getFightMapIconSize(screenHeight, 129))))
                    .title("轰炸")
                    .zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                    .draggable(false);

            overlayBean.circle = aMap.addCircle(circleOptions);
            overlayBean.marker = aMap.addMarker(markerOptionsIcon);

            // Appending at the end keeps the list in placement order, which the delete button
            // relies on to undo the newest zone first.
            airRaidOverlayList.add(overlayBean);
        } else {
            //圆
            com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                    .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                    .center(new LatLng(lat, lng))
                    .stroke(new Stroke(2, resource.getColor(R.color.colorAirRaid)))
                    .radius(radius);

            //标记
            com.baidu.mapapi.map.MarkerOptions markerOptionsIcon = new com.baidu.mapapi.map.MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8),
                            MyUtil.getFightMapIconSize(screenHeight, 90),
                            MyUtil.getFightMapIconSize(screenHeight, 129))))
                    .title("轰炸")
                    .zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                    .draggable(false);

            overlayBean.overlay = mBaiduMap.addOverlay(circleOptions);
            overlayBean.overlayIcon = mBaiduMap.addOverlay(markerOptionsIcon);

            airRaidOverlayList.add(overlayBean);
        }
    }

    /**
     * Dispatches every button on the screen by view id; the map-type buttons and the locate button
     * are routed to AMap or Baidu by the presenter's map type.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.map_back:
                finish();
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
            case R.id.locate_btn:
                backLocate();
                break;
            // Undo works last-in-first-out: the newest zone's two map objects are removed, then
            // its list entry. An empty list is ignored.
            case R.id.air_raid_delete:
                if (airRaidOverlayList.size() > 0) {
                    if (presenter.getMapType() == 1) {
                        // These handles are the ones most recently drawn, because setAirRaid
                        // reassigns them on every refresh after the map has been cleared.
                        airRaidOverlayList.get(airRaidOverlayList.size() - 1).circle.remove();
                        airRaidOverlayList.get(airRaidOverlayList.size() - 1).marker.remove();
                    } else {
                        airRaidOverlayList.get(airRaidOverlayList.size() - 1).overlay.remove();
                        airRaidOverlayList.get(airRaidOverlayList.size() - 1).overlayIcon.remove();
                    }
                    airRaidOverlayList.remove(airRaidOverlayList.size() - 1);
                }
                break;
            case R.id.air_raid_sure:
                // Sending is refused with a toast when no zone has been placed, so the server
                // never gets an empty array.
                if (airRaidOverlayList.size() == 0) {
                    MyToast.showText(this, "未添加轰炸区域");
                } else {
                    pushAirRaid();
                }
                break;
            case R.id.air_raid_last:
                showBottom();
                break;
            case R.id.air_raid_next:
                closeBottom();
                break;
        }
    }

    /**
     * The Baidu map takes the button number directly as its map type, and the two button images
     * swap between their pressed (d) and unpressed (u) resources to show the active one.
     */
    private void setMapType(int type) {
        if (type == 1) {
            mBaiduMap.setMapType(1);
            fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_d);
            fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_u);
        } else {
            mBaiduMap.setMapType(2);
            fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_u);
            fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_d);
        }
    }

    /**
     * Same button behaviour as setMapType, but button 1 maps to AMap's normal map and button 2 to
     * the satellite map.
     */
    private void setGaoDeMapType(int type) {
        if (type == 1) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 矢量地图模式
            fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_d);
            fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_u);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);// 卫星地图模式
            fightMapType1.setImageResource(R.mipmap.horizontal_fight_map_type1_u);
            fightMapType2.setImageResource(R.mipmap.horizontal_fight_map_type2_d);
        }
    }

    /**
     * Re-centres on the presenter's last known position. AMap jumps at zoom 22 without animation,
     * while Baidu animates to zoom 23.
     */
    private void backLocate() {
        if (presenter.getMapType() == 1) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(presenter.getMyLat(), presenter.getMyLng()), 22f));
        } else {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(new LatLng(presenter.getMyLat(), presenter.getMyLng())).zoom(23.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * Turns each pending zone into an AirRaidBean, keeping placement order, and sends them all in
     * one "AirRaid" command tagged with the fight and the stored user id. The list is cleared only
     * on success, so after a failure or invalid reply the zones stay on the map and can be sent
     * again.
     */
    private void pushAirRaid() {
        AirRaidData airRaidData = new AirRaidData();
        List<AirRaidBean> airRaidBeanList = new ArrayList<>();
        for (int i = 0; i < airRaidOverlayList.size(); i++) {
            AirRaidBean airRaidBean = new AirRaidBean();
            // Coordinates are sent as strings formatted through MyUtil.getSixDecimal; an empty
            // result is replaced by "0" so the field is never blank.
            airRaidBean.lat = String.valueOf(MyUtil.getSixDecimal(airRaidOverlayList.get(i).lat));
            if (TextUtils.isEmpty(airRaidBean.lat)) {
                airRaidBean.lat = "0";
            }
            airRaidBean.lng = String.valueOf(MyUtil.getSixDecimal(airRaidOverlayList.get(i).lng));
            if (TextUtils.isEmpty(airRaidBean.lng)) {
                airRaidBean.lng = "0";
            }
            airRaidBean.radius = airRaidOverlayList.get(i).radius;
            airRaidBean.countDown = airRaidOverlayList.get(i).countDown;
            airRaidBean.damage = airRaidOverlayList.get(i).damage;
            airRaidBeanList.add(airRaidBean);
        }
        // The command name, fight and user fields identify the message to the receiver, and array
        // carries the zones in the order they were placed.
        airRaidData.cmd = "AirRaid";
        airRaidData.fight = presenter.getFight();
        airRaidData.user = sharePreferenceUtil.getUserId();
        airRaidData.array = airRaidBeanList;

        presenter.sendSocketMsg(airRaidData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String data) {
                // On success the pending list is emptied before finishing, so no stale handles
                // remain if a refresh arrives during teardown.
                airRaidOverlayList.clear();
                MyToast.showText(SetAirRaidHActivity.this, "设置轰炸区成功");
                finish();
            }

            @Override
            public void sendMsgFailure(String data) {
                // Both failure paths show the message text returned by the send call and leave the
                // screen and its pending zones unchanged.
                MyToast.showText(SetAirRaidHActivity.this, data);
            }

            @Override
            public void sendMsgInvalid(String data) {
                MyToast.showText(SetAirRaidHActivity.this, data);
            }
        });
    }

    /**
     * Presenter callback for new positions. Only the AMap path uses it, and only to centre the
     * camera once at zoom 22; the Baidu path does its first centring in onSensorChanged.
     */
    @Override
    public void refreshMeLocate(double lat, double lng) {
        if (presenter.getMapType() == 1) {
            // The camera uses the presenter's stored position rather than the callback arguments.
            if (isFirstLoc) {
                isFirstLoc = false;
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(presenter.getMyLat(), presenter.getMyLng()), 22f));
            }
        }
    }

    /**
     * Presenter callback that rebuilds the whole map from scratch. It clears everything, then
     * draws the fight circles, the server's air raids together with this screen's pending zones,
     * the members, and finally the air drops. Pending zones survive the clear only because
     * setAirRaid redraws them from airRaidOverlayList.
     */
    @Override
    public void refreshMap(LocationAcceptCircle circle, List<LocationAcceptAirRaid> airRaidList, List<LocationAcceptAirDrop> airDrops) {
        // Clearing removes the pending zones' map objects as well, so their stored handles go
        // stale until setAirRaid assigns new ones later in this method.
        if (mBaiduMap != null) {
            mBaiduMap.clear();
        }
        if (aMap != null) {
            // The true argument asks AMap to keep the my-location layer while the other overlays
            // are removed.
            aMap.clear(true);
        }
        //圈 轰炸区
        setCircle(circle);
        setAirRaid(airRaidList);
        // When fightTypeId is 4, members come from one list on the type-4 presenter; otherwise the
        // presenter is cast to RFightingV2Presenter and its red and blue lists are drawn one after
        // the other.
        if (presenter.getMapType() == 1) {
            if (presenter.getFightBean().fightTypeId == 4) {
                setGaoDeMarker(((RFightingV2Type4Presenter) presenter).getDataList());
            } else {
                setGaoDeMarker(((RFightingV2Presenter) presenter).getRedDataList());
                setGaoDeMarker(((RFightingV2Presenter) presenter).getBlueDataList());
            }
        } else {
            if (presenter.getFightBean().fightTypeId == 4) {
                setMarker(((RFightingV2Type4Presenter) presenter).getDataList());
            } else {
                setMarker(((RFightingV2Presenter) presenter).getRedDataList());
                setMarker(((RFightingV2Presenter) presenter).getBlueDataList());
            }
        }
        // Drops are drawn last; their stacking against the other markers is set by the zIndex
        // values from ValueBean, not by drawing order.
        setAirDrop(airDrops);
    }

    /**
     * Draws the current circle and, when known, the next circle. Coordinates arrive as strings and
     * must parse as numbers, because Double.parseDouble throws on any other non-empty text.
     */
    private void setCircle(LocationAcceptCircle circle) {
        // The current circle needs both coordinates. On AMap its radius comes from circle.radius,
        // while the Baidu branch takes it from the fight bean's circleR.
        if (circle != null && !TextUtils.isEmpty(circle.lat) && !TextUtils.isEmpty(circle.lng)) {

            if (presenter.getMapType() == 1) {
                com.amap.api.maps.model.LatLng latLng1 = new com.amap.api.maps.model.LatLng(Double.parseDouble(circle.lat), Double.parseDouble(circle.lng));
                CircleOptions circleOptions1 = new CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                        .center(latLng1)
                        .strokeColor(resource.getColor(R.color.colorCircleOne))
                        .strokeWidth(2)
                        .radius(circle.radius);

                aMap.addCircle(circleOptions1);
            } else {
                //圆
                LatLng latLng = new LatLng(Double.parseDouble(circle.lat), Double.parseDouble(circle.lng));
                com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                        .center(latLng)
                        .stroke(new Stroke(2, resource.getColor(R.color.colorCircleOne)))
                        .radius(presenter.getFightBean().circleR);

                mBaiduMap.addOverlay(circleOptions);
            }
        }
        // The next circle is drawn only when its centre is known and the current radius is above
        // 10 m. Its radius is radius minus distance, clamped to at least 10.
        if (circle != null && !TextUtils.isEmpty(circle.nextLat) && !TextUtils.isEmpty(circle.nextLng) && circle.radius > 10) {
            // For example, radius 100 and distance 40 give a next circle of 60 m; radius 100 and
            // distance 95 give 5 m, which falls below 10, so the else branch draws it at 10 m
            // instead.
            if (circle.radius - circle.distance >= 10) {
                if (presenter.getMapType() == 1) {
                    com.amap.api.maps.model.LatLng latLng1 = new com.amap.api.maps.model.LatLng(Double.parseDouble(circle.nextLat), Double.parseDouble(circle.nextLng));
                    CircleOptions circleOptions1 = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng1)
                            .strokeColor(resource.getColor(R.color.colorCircleTwo))
                            .strokeWidth(2)
                            .radius(circle.radius - circle.distance);

                    aMap.addCircle(circleOptions1);
                } else {
                    LatLng latLng = new LatLng(Double.parseDouble(circle.nextLat), Double.parseDouble(circle.nextLng));
                    com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo)))
                            .radius(circle.radius - circle.distance);

                    mBaiduMap.addOverlay(circleOptions);
                }
            } else {
                if (presenter.getMapType() == 1) {
                    com.amap.api.maps.model.LatLng latLng1 = new com.amap.api.maps.model.LatLng(Double.parseDouble(circle.nextLat), Double.parseDouble(circle.nextLng));
                    CircleOptions circleOptions1 = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng1)
                            .strokeColor(resource.getColor(R.color.colorCircleTwo))
                            .strokeWidth(2)
                            .radius(10);

                    aMap.addCircle(circleOptions1);
                } else {
                    LatLng latLng = new LatLng(Double.parseDouble(circle.nextLat), Double.parseDouble(circle.nextLng));
                    com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo)))
                            .radius(10);

                    mBaiduMap.addOverlay(circleOptions);
                }
            }
        }
    }

    /**
     * Draws the server's existing raids as circle and icon pairs whose handles are not kept, so
     * they can only be removed by the next clear. It then redraws this screen's pending zones and
     * stores the new handles on their beans.
     */
    private void setAirRaid(List<LocationAcceptAirRaid> airRaidList) {
        if (airRaidList != null) {
            for (int i = 0; i < airRaidList.size(); i++) {
                LocationAcceptAirRaid locationAcceptAirRaid = airRaidList.get(i);
                if (presenter.getMapType() == 1) {
                    com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(Double.parseDouble(locationAcceptAirRaid.lat), Double.parseDouble(locationAcceptAirRaid.lng));
                    CircleOptions circleOptions = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                            .center(latLng)
                            .strokeColor(resource.getColor(R.color.colorAirRaid))
                            .strokeWidth(2)
                            .radius(locationAcceptAirRaid.radius);

                    aMap.addCircle(circleOptions);
                    MarkerOptions markerOptionsIcon = new MarkerOptions()
                            .position(latLng)
                            .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8),
                                    MyUtil.getFightMapIconSize(screenHeight, 90),
                                    MyUtil.getFightMapIconSize(screenHeight, 129))))
                            .title("轰炸")
                            .zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                            .draggable(false);

                    aMap.addMarker(markerOptionsIcon);
                } else {
                    LatLng latLng = new LatLng(Double.parseDouble(locationAcceptAirRaid.lat), Double.parseDouble(locationAcceptAirRaid.lng));
                    com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                            .center(latLng)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorAirRaid)))
                            .radius(locationAcceptAirRaid.radius);

                    mBaiduMap.addOverlay(circleOptions);
                    com.baidu.mapapi.map.MarkerOptions markerOptionsIcon = new com.baidu.mapapi.map.MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8),
                                    MyUtil.getFightMapIconSize(screenHeight, 90),
                                    MyUtil.getFightMapIconSize(screenHeight, 129))))
                            .title("轰炸")
                            .zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                            .draggable(false);

                    mBaiduMap.addOverlay(markerOptionsIcon);
                }
            }
        }
        // This loop runs even when airRaidList is null, so pending zones reappear after every
        // refresh whether or not the server sent any raids.
        for (int i = 0; i < airRaidOverlayList.size(); i++) {
            OverlayBean overlayBean = airRaidOverlayList.get(i);
            if (presenter.getMapType() == 1) {
                com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(overlayBean.lat, overlayBean.lng);
                CircleOptions circleOptions = new CircleOptions()
                        .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                        .center(latLng)
                        .strokeColor(resource.getColor(R.color.colorAirRaid))
                        .strokeWidth(2)
                        .radius(overlayBean.radius);

                // Overwriting the handles is what keeps the delete button working after a refresh,
                // since the old objects were removed by the clear in refreshMap.
                overlayBean.circle = aMap.addCircle(circleOptions);

                MarkerOptions markerOptionsIcon = new MarkerOptions()
                        .position(latLng)
                        .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8),
                                MyUtil.getFightMapIconSize(screenHeight, 90),
                                MyUtil.getFightMapIconSize(screenHeight, 129))))
                        .title("轰炸")
                        .zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                        .draggable(false);
                overlayBean.marker = aMap.addMarker(markerOptionsIcon);
            } else {
                LatLng latLng = new LatLng(overlayBean.lat, overlayBean.lng);
                com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                        .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                        .center(latLng)
                        .stroke(new Stroke(2, resource.getColor(R.color.colorAirRaid)))
                        .radius(overlayBean.radius);

                overlayBean.overlay = mBaiduMap.addOverlay(circleOptions);

                com.baidu.mapapi.map.MarkerOptions markerOptionsIcon = new com.baidu.mapapi.map.MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8),
                                MyUtil.getFightMapIconSize(screenHeight, 90),
                                MyUtil.getFightMapIconSize(screenHeight, 129))))
                        .title("轰炸")
                        .zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                        .draggable(false);
                overlayBean.overlayIcon = mBaiduMap.addOverlay(markerOptionsIcon);
            }
        }
    }

    /**
     * One drop icon is drawn at each drop's position, using image type 7 sized like the raid icon.
     * A null list draws nothing; coordinates must parse as numbers.
     */
    private void setAirDrop(List<LocationAcceptAirDrop> airDrops) {
        if (airDrops != null) {
            for (int i = 0; i < airDrops.size(); i++) {
                LocationAcceptAirDrop locationAcceptAirDrop = airDrops.get(i);
                if (presenter.getMapType() == 1) {
                    com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(Double.parseDouble(locationAcceptAirDrop.lat), Double.parseDouble(locationAcceptAirDrop.lng));
                    MarkerOptions markerOptionsIcon = new MarkerOptions()
                            .position(latLng)
                            .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7),
                                    MyUtil.getFightMapIconSize(screenHeight, 90),
                                    MyUtil.getFightMapIconSize(screenHeight, 129))))
                            .title("空投")
                            .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                            .draggable(false);

                    aMap.addMarker(markerOptionsIcon);
                } else {
                    LatLng latLng = new LatLng(Double.parseDouble(locationAcceptAirDrop.lat), Double.parseDouble(locationAcceptAirDrop.lng));
                    com.baidu.mapapi.map.MarkerOptions markerOptionsIcon = new com.baidu.mapapi.map.MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7),
                                    MyUtil.getFightMapIconSize(screenHeight, 90),
                                    MyUtil.getFightMapIconSize(screenHeight, 129))))
                            .title("空投")
                            .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                            .draggable(false);

                    mBaiduMap.addOverlay(markerOptionsIcon);
                }
            }
        }
    }

    /**
     * Batches one Baidu marker per member into a single addOverlays call. Live members, where hp
     * is not 0 and out is not 1, use their own photo descriptor or the default avatar. Any other
     * member gets a red-team or other-team icon. Members that are null, or that have missing or
     * unparsable coordinates, are skipped.
     */
    private void setMarker(List<FightMemberBean> list) {
        if (presenter.getFightBean() == null) {
            return;
        }

        List<OverlayOptions> overlayOptionsList = new ArrayList<>();

        BitmapDescriptor bitmapDescriptor;
        LatLng latLng;
        for (int i = 0; i < list.size(); i++) {
            bitmapDescriptor = null;

            FightMemberBean dataBean = list.get(i);

            if (dataBean == null) {
                continue;
            }
            //放入图标
            if (dataBean.hp != 0 && dataBean.out != 1) {
                if (dataBean.photoBitmap != null) {
                    bitmapDescriptor = dataBean.photoBitmap;
                } else {
                    Bitmap img = getLocalImageBitmap(1);
                    if (img != null) {
                        bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(img, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                    }
                }
                //阵亡
            } else {
                Bitmap img;
                // Any team value other than "红队" gets image type 4.
                if (TextUtils.equals(dataBean.team, "红队")) {
                    img = getLocalImageBitmap(3);
                } else {
                    img = getLocalImageBitmap(4);
                }
                if (img != null) {
                    // The team icon is stored on the member as its Baidu photo descriptor, so the
                    // live branch's photoBitmap check also finds it on later refreshes.
                    dataBean.photoBitmap = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(img, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                    bitmapDescriptor = dataBean.photoBitmap;
                }
            }

            if (bitmapDescriptor != null) {
                // Members with no position are skipped before parsing, and the try block below
                // catches coordinates that do not parse.
                if (TextUtils.isEmpty(dataBean.lat) || TextUtils.isEmpty(dataBean.lng)) {
                    continue;
                }
                try {
                    latLng = new LatLng(Double.parseDouble(dataBean.lat), Double.parseDouble(dataBean.lng));

                } catch (Exception e) {
                    latLng = null;
                }
                if (latLng != null) {
                    // The marker is shifted by half the icon's height; the AMap version centres
                    // its icon with anchor(0.5, 0.5) instead.
                    OverlayOptions marker = new com.baidu.mapapi.map.MarkerOptions()
                            .position(latLng)
                            .icon(bitmapDescriptor)
                            .yOffset(bitmapDescriptor.getBitmap().getHeight() / 2)
                            .title(dataBean.bleName)
                            .zIndex(ValueBean.MAP_MARKER_USER_ZINDEX)
                            .draggable(true);

                    overlayOptionsList.add(marker);
                }
            }
        }
        // All markers are added in one call; an empty list simply adds nothing.
        mBaiduMap.addOverlays(overlayOptionsList);
    }

    /**
     * The AMap counterpart of setMarker. It applies the same live and team icon rules, but stores
     * the team icon on gaoDePhotoBitmap so descriptors from the two SDKs never mix on one member.
     */
    private void setGaoDeMarker(List<FightMemberBean> list) {
        if (presenter.getFightBean() == null) {
            return;
        }

        ArrayList<MarkerOptions> markerOptionsList = new ArrayList<>();

        com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor;
        for (int i = 0; i < list.size(); i++) {
            bitmapDescriptor = null;
            com.amap.api.maps.model.LatLng latLng;
            FightMemberBean dataBean = list.get(i);

            if (dataBean == null) {
                continue;
            }
            //放入图标
            if (dataBean.hp != 0 && dataBean.out != 1) {
                if (dataBean.gaoDePhotoBitmap != null) {
                    bitmapDescriptor = dataBean.gaoDePhotoBitmap;
                } else {
                    Bitmap img = getLocalImageBitmap(1);
                    if (img != null) {
                        bitmapDescriptor = com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(img, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                    }
                }
                //阵亡
            } else {
                Bitmap img;
                if (TextUtils.equals(dataBean.team, "红队")) {
                    img = getLocalImageBitmap(3);
                } else {
                    img = getLocalImageBitmap(4);
                }
                if (img != null) {
                    dataBean.gaoDePhotoBitmap = com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(img, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                    bitmapDescriptor = dataBean.gaoDePhotoBitmap;
                }
            }

            if (bitmapDescriptor != null) {
                if (TextUtils.isEmpty(dataBean.lat) || TextUtils.isEmpty(dataBean.lng)) {
                    continue;
                }
                try {
                    latLng = new com.amap.api.maps.model.LatLng(Double.parseDouble(dataBean.lat), Double.parseDouble(dataBean.lng));

                } catch (Exception e) {
                    latLng = null;
                }
                if (latLng != null) {
                    // Unlike the Baidu markers, these are centred on the position through the
                    // anchor and cannot be dragged.
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(latLng)
                            .icon(bitmapDescriptor)
                            .title(dataBean.bleName)
                            .anchor(0.5f, 0.5f)
                            .zIndex(ValueBean.MAP_MARKER_USER_ZINDEX)
                            .draggable(false);

                    markerOptionsList.add(markerOptions);
                }
            }
        }

        // The false argument tells AMap not to move the camera to fit the added markers.
        aMap.addMarkers(markerOptionsList, false);
    }

    /**
     * Returns the cached bitmap for an image type: 1 is the default avatar, 2 to 4 are the
     * out-of-play avatars, 6 is the location icon, 7 the drop and 8 the raid. An entry is decoded
     * again when it is missing or its soft reference has been cleared.
     */
    private Bitmap getLocalImageBitmap(int type) {
        if (type == 1) {
            // Both checks are needed, because the map may hold a SoftReference whose bitmap the
            // system has already reclaimed.
            if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                Bitmap bitmap = MyUtil.getBitmap(this, R.mipmap.ic_avator);
                SoftReference<Bitmap> softReferenceBitmap = new SoftReference<>(bitmap);
                localImageCache.put(type, softReferenceBitmap);
            }
            return localImageCache.get(type).get();
        } else if (type == 2) {
            if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                Bitmap bitmap = MyUtil.getBitmap(this, R.mipmap.ic_avator_die_me);
                SoftReference<Bitmap> softReferenceBitmap = new SoftReference<>(bitmap);
                localImageCache.put(type, softReferenceBitmap);
            }
            return localImageCache.get(type).get();
        } else if (type == 3) {
            if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                Bitmap bitmap = MyUtil.getBitmap(this, R.mipmap.ic_avator_die_red);
                SoftReference<Bitmap> softReferenceBitmap = new SoftReference<>(bitmap);
                localImageCache.put(type, softReferenceBitmap);
            }
            return localImageCache.get(type).get();
        } else if (type == 4) {
            if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                Bitmap bitmap = MyUtil.getBitmap(this, R.mipmap.ic_avator_die_blue);
                SoftReference<Bitmap> softReferenceBitmap = new SoftReference<>(bitmap);
                localImageCache.put(type, softReferenceBitmap);
            }
            return localImageCache.get(type).get();
        } else if (type == 6) {
            if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                Bitmap bitmap = MyUtil.getBitmap(this, R.mipmap.horizontal_fight_me_locate);
                SoftReference<Bitmap> softReferenceBitmap = new SoftReference<>(bitmap);
                localImageCache.put(type, softReferenceBitmap);
            }
            return localImageCache.get(type).get();
        } else if (type == 7) {
            if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                Bitmap bitmap = MyUtil.getBitmap(this, R.mipmap.horizontal_fight_drop);
                SoftReference<Bitmap> softReferenceBitmap = new SoftReference<>(bitmap);
                localImageCache.put(type, softReferenceBitmap);
            }
            return localImageCache.get(type).get();
        } else if (type == 8) {
            if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                Bitmap bitmap = MyUtil.getBitmap(this, R.mipmap.horizontal_fight_raid);
                SoftReference<Bitmap> softReferenceBitmap = new SoftReference<>(bitmap);
                localImageCache.put(type, softReferenceBitmap);
            }
            return localImageCache.get(type).get();
        }
        // Any other type, including 5, returns null, and callers that check for null then skip the
        // icon.
        return null;
    }

    /**
     * Single selection per grid: the tapped entry is marked selected, its label goes into the
     * matching summary text and its value into the matching field, and every other entry is
     * unmarked. For example, tapping position 2 in the time grid sets airRaidTimeNum to 300 and
     * the label to "5分钟".
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The three grids share this listener, so the adapter instance decides which list and
        // which field change.
        if (adapter == rangeAdapter) {
            for (int i = 0; i < rangeList.size(); i++) {
                if (i == position) {
                    rangeList.get(i).isSelect = true;
                    airRaidRangeMsg.setText(rangeList.get(i).levelName);
                    airRaidRangeNum = rangeList.get(i).level;
                } else {
                    rangeList.get(i).isSelect = false;
                }
            }
            rangeAdapter.notifyDataSetChanged();
        } else if (adapter == timeAdapter) {
            for (int i = 0; i < timeList.size(); i++) {
                if (i == position) {
                    timeList.get(i).isSelect = true;
                    airRaidTimeMsg.setText(timeList.get(i).levelName);
                    airRaidTimeNum = timeList.get(i).level;
                } else {
                    timeList.get(i).isSelect = false;
                }
            }
            timeAdapter.notifyDataSetChanged();
        } else if (adapter == damageAdapter) {
            for (int i = 0; i < damageList.size(); i++) {
                if (i == position) {
                    damageList.get(i).isSelect = true;
                    airRaidDamageMsg.setText(damageList.get(i).levelName);
                    airRaidDamageNum = damageList.get(i).level;
                } else {
                    damageList.get(i).isSelect = false;
                }
            }
            damageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * One selectable option: level is the number stored and sent, levelName the text shown, and
     * isSelect drives the highlight in the adapter.
     */
    class AirRaidLevelBean {
        int level;
        String levelName;
        boolean isSelect;

        public AirRaidLevelBean(int level, String levelName) {
            this.level = level;
            this.levelName = levelName;
        }
    }

    /**
     * Grid adapter for the level options; each cell shows the level's label on a background that
     * marks whether it is selected.
     */
    public class AriRaidParamAdapter extends BaseQuickAdapter<AirRaidLevelBean, BaseViewHolder> {

        public AriRaidParamAdapter(List<AirRaidLevelBean> data) {
            super(R.layout.item_raid_param_h, data);
        }

        /**
         * The two branches differ only in background colour, since the text is white in both
         * states; the label is set after the colours.
         */
        @Override
        protected void convert(BaseViewHolder helper, AirRaidLevelBean item) {
            RoundLinearLayout roundLinearLayout = helper.getView(R.id.raid_level_bg);
            if (item.isSelect) {
                roundLinearLayout.setBgWithDownColor(mContext.getResources().getColor(R.color.colorFightNewText6));
                helper.setTextColor(R.id.level, resource.getColor(R.color.white));
            } else {
                roundLinearLayout.setBgWithDownColor(mContext.getResources().getColor(R.color.colorFightChatListBg));
                helper.setTextColor(R.id.level, resource.getColor(R.color.white));
            }
            helper.setText(R.id.level, item.levelName);
        }
    }

    /**
     * Only the Baidu path (map type 2) uses the heading. Each reading sets the location marker's
     * direction and animates the map to rotate with it, overlook 180, keeping the current target
     * and zoom.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // 获取触发event的传感器类型
            // 此处的检查是多余的，因为我们所注册的都是方向传感器。
            // 传回的数组中第一个值代表水平方向的变化角度
            currentDegree = -(event.values[0] - 270f);
            //地图模式 旋转角度
            if (presenter.getMapType() == 2) {
                // currentDegree is -(azimuth - 270); for example, an azimuth of 90 gives 180, and
                // the marker direction and map rotation both get -180. When both stored
                // coordinates are exactly 0, this reading is skipped and nothing is updated.
                if (presenter.getMyLat() == 0 && presenter.getMyLng() == 0) {

                } else {
                    MyLocationData locationData = new MyLocationData.Builder()
                            .direction(-currentDegree)//方向
                            .accuracy(0)//精度
                            .latitude(presenter.getMyLat())// 纬度
                            .longitude(presenter.getMyLng()).build();// 经度
                    mBaiduMap.setMyLocationData(locationData);

                    // The current camera target and zoom are kept so the rotation does not undo
                    // the user's pan or zoom, except on the first reading, which centres on the
                    // player at zoom 23.
                    float zoom = mBaiduMap.getMapStatus().zoom;
                    LatLng target = mBaiduMap.getMapStatus().target;
                    if (isFirstLoc) {
                        zoom = 23f;
                        target = new LatLng(presenter.getMyLat(), presenter.getMyLng());
                        isFirstLoc = false;
                    }

                    MapStatus.Builder builder3 = new MapStatus.Builder();
                    builder3.overlook(180f).rotate(-currentDegree).target(target).zoom(zoom);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder3.build()));
                }
            }
        }
    }

    /**
     * Accuracy changes need no handling; the method exists only because SensorEventListener
     * requires it.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * One pending zone: its coordinates and parameters as captured at tap time, plus the map
     * objects drawn for it.
     */
    class OverlayBean {
        public double lat;
        public double lng;
        int radius;
        int countDown;
        int damage;
        /**
         * Only the pair for the active map is set, overlay and overlayIcon on Baidu or marker and
         * circle on AMap; the other pair stays null.
         */
        Overlay overlay, overlayIcon;
        Marker marker;
        Circle circle;
    }
}
