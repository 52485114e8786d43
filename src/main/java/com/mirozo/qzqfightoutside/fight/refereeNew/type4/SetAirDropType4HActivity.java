/*
 * Lets a referee pick airdrop supplies (one helmet level and one armor level, each with a count)
 * and a landing point on a map, then sends an "AirDrop" socket message through the shared
 * presenter. The presenter's getMapType() picks the map: type 1 uses the AMap view, and any other
 * value uses the Baidu view. Each map-dependent method branches on that same value. The flow has
 * two stages: the supply panel comes first, "next" swaps it for the map-picking controls, a tap
 * drops a pending marker, and "sure" rebuilds the supply list and sends it. While registered with
 * the presenter, the activity receives refreshMap and refreshMeLocate calls. refreshMap wipes both
 * maps and redraws the circle, air raids, team members, existing drops and the pending marker.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew.type4;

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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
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
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.refereeNew.ISetAirFunActivity;
import com.mirozo.qzqfightoutside.fight.socketData.AirDropData;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDrop;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirRaid;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptCircle;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.utils.MyUtil;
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
 * Landscape, full-screen activity that acts as both map-click listener types, the
 * orientation-sensor listener, the grid item-click listener and the presenter's airdrop callback
 * target. Most map work checks presenter.getMapType() on every call rather than caching it, so the
 * map type is assumed not to change while this screen is open.
 */
@Deprecated
public class SetAirDropType4HActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapClickListener,
        ISetAirFunActivity, BaseQuickAdapter.OnItemClickListener, SensorEventListener , AMap.OnMapClickListener {
    /**
     * Shared singleton fetched with the application context. It supplies the map type, the fight
     * data, the member list and the player's own position, and it sends the socket message.
     */
    private RFightingV2Type4Presenter presenter;
    private com.baidu.mapapi.map.MapView mMapView;
    private BaiduMap mBaiduMap;
    private UiSettings uiSettings;
    private com.amap.api.maps.MapView gaoDeMapView;
    private AMap aMap;

    /**
     * Shared by refreshMeLocate (AMap) and onSensorChanged (Baidu), so only the first of those to
     * act centres the camera on the player; after that, each map keeps the user's own pan and
     * zoom.
     */
    private boolean isFirstLoc = true;
    private MyLocationStyle myLocationStyle;
    private ImageView mapBack;
    private LinearLayout rightLayout;
    //底部界面
    private View settingLayoutBg;
    private LinearLayout settingLayout;
    private ImageView airDropNext;
    private ImageView airDropLast;
    private ImageView airDropTip;
    private ImageView airDropSure;
    private ImageView fightMapType1, fightMapType2;//卫星与普通
    private ImageView locateBtn;//回到中心
    private LinearLayout airDropBottom;
    private TextView airDropHelmet, airDropArmor, airDropAll;//底部投放数量

    private TextView helmetNum;
    private ImageView helmetReduce;
    private ImageView helmetAdd;
    private RecyclerView helmetRecyclerView;
    private AriDropParamAdapter helmetAdapter;
    private TextView armorNum;
    private ImageView armorReduce;
    private ImageView armorAdd;
    private RecyclerView armorRecyclerView;
    private AriDropParamAdapter armorAdapter;
    /**
     * Counts start at zero and change only through the add and reduce buttons. Reduce stops at
     * zero, and add has no upper bound in this class. Each count is applied to whichever level in
     * its list is currently selected.
     */
    private int helmetSelectNum = 0;
    private int armorSelectNum = 0;
    /**
     * Each list holds three levels (1 to 3) built in initBottomView. onItemClick keeps exactly one
     * entry per list with isSelect set, and level 1 starts selected.
     */
    private List<AirDropLevelBean> helmetList = new ArrayList<>();
    private List<AirDropLevelBean> armorList = new ArrayList<>();

    //地图方向
    // 定义传感器管理器
    private SensorManager mSensorManager;

    // 记录罗盘的旋转角度
    private float currentDegree = 0f;

    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * Holds the one pending drop point. It is set to null after a successful send and after a
     * replaced marker is removed. setAirDrop redraws it after each map clear.
     */
    private OverlayBean airDropOverlay = new OverlayBean();//空投标签


    // 本地图片缓存
    private Map<Integer, SoftReference<Bitmap>> localImageCache = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window feature and fullscreen flags are requested here, before setContentView, as
        // Android requires for window features to take effect.
        supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        setContentView(R.layout.activity_air_drop_h);

        // The presenter must be fetched before initView and the map setup, because the map branch
        // and later refreshes read its map type and fight bean.
        presenter = RFightingV2Type4Presenter.getInstance(getApplicationContext());
        initView();
        initBottomView();
        // Only one map view is made visible and initialised. The other view's fields
        // (mMapView/mBaiduMap, or gaoDeMapView/aMap) stay null, which is why the lifecycle and
        // refresh methods null-check both.
        if(presenter.getMapType()==1){
            initGaoDeMapView(savedInstanceState);
        }else {
            initMap();
        }
        // showBottom needs the views from both initView and initBottomView (tip, sure button and
        // right layout come from initView), so it runs after both.
        showBottom();
        //注册到presenter，接收地图刷新
        presenter.setAirDropActivity(this);

    }

    /**
     * Only the AMap view takes saved state. The Baidu view gets no state here, and the same Bundle
     * is passed to the AMap view's onCreate in initGaoDeMapView.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if(gaoDeMapView!=null){
            gaoDeMapView.onSaveInstanceState(savedInstanceState);
        }

    }

    /**
     * Builds the supply panel: both level lists, their three-column grids with a shared adapter
     * class, the plus and minus buttons, and the next and back arrows. All listeners route to
     * onClick or onItemClick on this activity.
     */
    private void initBottomView() {
        settingLayoutBg = (View) findViewById(R.id.setting_layout_bg);
        settingLayout = findViewById(R.id.setting_layout);
        MyUtil.setMarginLayoutParams(settingLayout, screenHeight,
                1188, 766, 0, 270, 26, 0);
        // Padding scales each number by screenHeight/1080 with integer division. For example, at
        // screenHeight 720 the sides get 720*124/1080 = 82 and the top gets 720*58/1080 = 38.
        settingLayout.setPadding(screenHeight * 124 / 1080, screenHeight * 58 / 1080, screenHeight * 124 / 1080, screenHeight * 80 / 1080);
        //盔甲等级
        AirDropLevelBean level1 = new AirDropLevelBean(1, "一级盔");
        // Pre-selecting level 1 keeps the "one selected per list" rule true before any tap, so
        // setAirDropCircle and the label updates always find a selected level.
        level1.isSelect = true;
        AirDropLevelBean level2 = new AirDropLevelBean(2, "二级盔");
        AirDropLevelBean level3 = new AirDropLevelBean(3, "三级盔");
        helmetList.add(level1);
        helmetList.add(level2);
        helmetList.add(level3);
        AirDropLevelBean armorLevel1 = new AirDropLevelBean(1, "一级甲");
        armorLevel1.isSelect = true;
        AirDropLevelBean armorLevel2 = new AirDropLevelBean(2, "二级甲");
        AirDropLevelBean armorLevel3 = new AirDropLevelBean(3, "三级甲");
        armorList.add(armorLevel1);
        armorList.add(armorLevel2);
        armorList.add(armorLevel3);
        helmetNum = findViewById(R.id.helmet_num);
        helmetReduce = findViewById(R.id.helmet_reduce);
        helmetAdd = findViewById(R.id.helmet_add);
        helmetReduce.setOnClickListener(this);
        helmetAdd.setOnClickListener(this);
        helmetRecyclerView = findViewById(R.id.helmet_recyclerView);
        // Three columns for three levels, so each list shows as a single row.
        helmetRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        helmetRecyclerView.addItemDecoration(new SpaceItemDecoration(MyUtil.dip2px(this, 15), 4));
        helmetAdapter = new AriDropParamAdapter(helmetList);
        helmetAdapter.setOnItemClickListener(this);
        helmetRecyclerView.setAdapter(helmetAdapter);
        armorNum = findViewById(R.id.armor_num);
        armorReduce = findViewById(R.id.armor_reduce);
        armorAdd = findViewById(R.id.armor_add);
        armorReduce.setOnClickListener(this);
        armorAdd.setOnClickListener(this);
        armorRecyclerView = findViewById(R.id.armor_recyclerView);
        armorRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        armorRecyclerView.addItemDecoration(new SpaceItemDecoration(MyUtil.dip2px(this, 15), 4));
        armorAdapter = new AriDropParamAdapter(armorList);
        armorAdapter.setOnItemClickListener(this);
        armorRecyclerView.setAdapter(armorAdapter);

        airDropNext = findViewById(R.id.air_drop_next);
        airDropNext.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(airDropNext, screenHeight,
                90, 207, 0, 66, 26, 0);
        airDropLast = findViewById(R.id.air_drop_last);
        airDropLast.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(airDropLast, screenHeight,
                90, 207, 0, 66, 0, 26);
    }

    /**
     * Stage one: the supply panel and the "next" arrow are shown, and the map-picking controls
     * (tip, sure button, back arrow, right-side map buttons) are hidden.
     */
    private void showBottom() {
        settingLayoutBg.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.VISIBLE);
        airDropNext.setVisibility(View.VISIBLE);
        airDropLast.setVisibility(View.GONE);
        //中间布局
        airDropTip.setVisibility(View.GONE);
        airDropSure.setVisibility(View.GONE);
        //右边布局
        rightLayout.setVisibility(View.GONE);
    }

    /**
     * Stage two: the exact inverse of showBottom, so map taps and the confirm button become usable
     * and the panel is hidden.
     */
    private void closeBottom() {
        settingLayoutBg.setVisibility(View.GONE);
        settingLayout.setVisibility(View.GONE);
        airDropNext.setVisibility(View.GONE);
        airDropLast.setVisibility(View.VISIBLE);//左边布局
        airDropTip.setVisibility(View.VISIBLE);
        airDropSure.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);//右边布局
    }

    /**
     * Finds and sizes the controls shared by both stages and grabs the sensor manager that
     * onResume and onPause use. Clicks on the bottom summary strip return to stage one.
     */
    private void initView() {
        // 初始化传感器管理器
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mapBack = (ImageView) findViewById(R.id.map_back);
        mapBack.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(mapBack, screenHeight,
                90, 90, 41, 0, 32, 0);
        //右边布局
        rightLayout = (LinearLayout) findViewById(R.id.right_layout);
        MyUtil.setMarginLayoutParamsNoSize(rightLayout, screenHeight,
                0, 0, 0, 40);
        //地图页面相关点
        fightMapType1 = (ImageView) findViewById(R.id.fight_map_type_1);
        fightMapType2 = (ImageView) findViewById(R.id.fight_map_type_2);
        fightMapType1.setOnClickListener(this);
        fightMapType2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightMapType1, screenHeight,
                66, 150, 0, 0, 0, 0);
        MyUtil.setMarginLayoutParams(fightMapType2, screenHeight,
                66, 150, 0, 0, 0, 0);
        locateBtn = (ImageView) findViewById(R.id.locate_btn);
        locateBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(locateBtn, screenHeight,
                90, 90, 43, 0, 0, 0);
        //中间布局
        airDropTip = (ImageView) findViewById(R.id.air_drop_tip);
        MyUtil.setMarginLayoutParams(airDropTip, screenHeight,
                688, 127, 21, 0, 0, 0);
        airDropSure = findViewById(R.id.air_drop_sure);
        airDropSure.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(airDropSure, screenHeight,
                195, 90, 0, 0, 64, 0);
        //底部布局
        airDropBottom = (LinearLayout) findViewById(R.id.air_drop_bottom);
        airDropBottom.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(airDropBottom, screenHeight,
                799, 234, 0, 50, 0, 0);
        airDropBottom.setPadding(0, screenHeight * 56 / 1080, 0, screenHeight * 29 / 1080);
        airDropHelmet = (TextView) findViewById(R.id.air_drop_helmet);
        airDropArmor = (TextView) findViewById(R.id.air_drop_armor);
        airDropAll = (TextView) findViewById(R.id.air_drop_all);
    }

    /**
     * Sets up the Baidu map: click listener, no rotate or tilt gestures, no zoom buttons, the
     * player's location icon, and an optional custom style from the fight bean.
     */
    private void initMap() {
        mMapView = (com.baidu.mapapi.map.MapView) findViewById(R.id.bmapView);
        mMapView.setVisibility(View.VISIBLE);
        //获取地图控件引用
        mBaiduMap = mMapView.getMap();
        // My-location display must be on for the MyLocationData pushed in onSensorChanged to show.
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        // 设置地图点击监听
        mBaiduMap.setOnMapClickListener(this);
        //百度地图手势监听器
        uiSettings = mBaiduMap.getUiSettings();
        //通过设置enable为false禁用相应手势
        uiSettings.setRotateGesturesEnabled(false);//禁止旋转手势
        uiSettings.setOverlookingGesturesEnabled(false);//禁止双指上下滑动改变俯仰角
        mMapView.showZoomControls(false);

        // The custom location icon is set only when the cached bitmap loads. Otherwise the map
        // keeps its default location configuration.
        Bitmap aloneBitmap = getLocalImageBitmap(6);
        if (aloneBitmap != null) {
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(aloneBitmap, 44, 61));
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
            mBaiduMap.setMyLocationConfiguration(config);
        }

        //设置地图格式
        if (presenter.getFightBean() != null && !TextUtils.isEmpty(presenter.getFightBean().mapStyle)) {
            // Runs only when the fight bean exists and carries a non-empty mapStyle id, which is
            // passed as the custom style id.
            mMapView.setMapCustomStyleEnable(true);
            MapCustomStyleOptions mapCustomStyleOptions = new MapCustomStyleOptions();
            mapCustomStyleOptions.customStyleId(presenter.getFightBean().mapStyle);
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

    /**
     * 初始化高德地图
     */
    private void initGaoDeMapView(Bundle savedInstanceState) {
        // Sets up the AMap view: lifecycle onCreate, a continuously updated location dot using the
        // type-6 icon with a transparent accuracy circle, no zoom buttons or rotate gestures, and
        // the click listener.
        gaoDeMapView = (MapView) findViewById(R.id.gaode_map_view);
        gaoDeMapView.setVisibility(View.VISIBLE);
        // The AMap view needs its lifecycle forwarded. The matching onResume, onPause, onDestroy
        // and onSaveInstanceState calls are made in this activity's own lifecycle methods.
        gaoDeMapView.onCreate(savedInstanceState);// 此方法必须重写

        if (aMap == null) {
            aMap = gaoDeMapView.getMap();
        }
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);//连续定位，定位点随设备方向旋转，不移动到地图中心点
        myLocationStyle.interval(1000);
        com.amap.api.maps.model.BitmapDescriptor descriptor = com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(6), 44, 61));
        myLocationStyle.myLocationIcon(descriptor);//设置小蓝点的图标
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色透明色就是没颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色透明色就是没颜色
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

        com.amap.api.maps.UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);//禁止缩小放大按钮
        uiSettings.setRotateGesturesEnabled(false);//禁止旋转手势

        // 设置地图点击监听
        aMap.setOnMapClickListener(this);

    }


    //Activity的生命周期方法
    @Override
    protected void onPause() {
        // Stops the orientation listener so sensor events stop while the screen is not in front,
        // then forwards the pause to whichever map view exists.
        super.onPause();
        // 删除监听器
        mSensorManager.unregisterListener(this);
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (gaoDeMapView != null) {
            gaoDeMapView.onPause();
        }
    }

    /**
     * Registers for the orientation sensor at game rate each time the screen resumes, pairing with
     * the unregister in onPause, and forwards the resume to the live map view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 为系统的方向传感器注册监听器
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(
                        Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (gaoDeMapView != null) {
            gaoDeMapView.onResume();
        }
    }

    /**
     * Tears down the live map view and clears the presenter's reference, so later presenter
     * refreshes no longer reach this finished activity.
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
        // Must match the registration in onCreate. Without it the presenter would keep calling
        // refreshMap on a destroyed activity with destroyed map views.
        presenter.setAirDropActivity(null);

    }

    /**
     * Baidu tap on empty map: places the pending drop at the tapped point.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        setAirDropCircle(latLng.latitude, latLng.longitude);
    }

    /**
     * Baidu tap on a point of interest is treated like a plain tap and uses the POI's position.
     */
    @Override
    public void onMapPoiClick(MapPoi mapPoi) {
        setAirDropCircle(mapPoi.getPosition().latitude, mapPoi.getPosition().longitude);

    }

    /**
     * AMap tap: same behaviour as the Baidu handler, with the AMap coordinate type.
     */
    @Override
    public void onMapClick(com.amap.api.maps.model.LatLng latLng) {
        setAirDropCircle(latLng.latitude, latLng.longitude);
    }

    /**
     * Replaces any earlier pending point, so at most one drop marker is on the map. It also
     * records the supply list as it is at the moment of the tap, and confirm calls it again so
     * later count or level changes are sent too.
     */
    private void setAirDropCircle(double lat, double lng) {
        // Removes whichever marker the old point had (overlay for Baidu, marker for AMap) before
        // dropping the reference, so old drop icons do not pile up on the map.
        if (airDropOverlay != null) {
            if (airDropOverlay.overlay != null) {
                airDropOverlay.overlay.remove();
            }
            if (airDropOverlay.marker != null) {
                airDropOverlay.marker.remove();
            }
            // Always replaced with a fresh OverlayBean, so fields from the previous point (such as
            // the other map's marker) never carry over.
            airDropOverlay = null;
        }
        if (airDropOverlay == null) {
            airDropOverlay = new OverlayBean();
        }
        // Icon type 7 is scaled through getFightMapIconSize with 90 and 129 on both branches; only
        // the marker API differs between the two maps.
        if(presenter.getMapType()==1){
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new com.amap.api.maps.model.LatLng(lat, lng))
                    .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7),MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                    .title("空投").draggable(false);
            airDropOverlay.marker = aMap.addMarker(markerOptions);
        }else {
            OverlayOptions overlayOptions = new com.baidu.mapapi.map.MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7),MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                    .title("空投")
                    .draggable(false);
            airDropOverlay.overlay = mBaiduMap.addOverlay(overlayOptions);
        }
        // The coordinates are kept separately from the marker so confirm and setAirDrop can redraw
        // the marker after the map has been cleared.
        airDropOverlay.lat = lat;
        airDropOverlay.lng = lng;
        // Expands the selected level and count into one string per item. For example, helmet level
        // 2 with a count of 3 and armor level 1 with a count of 2 gives helmet2, helmet2, helmet2,
        // armor1, armor1. A zero count adds nothing for that list.
        List<String> types = new ArrayList<>();
        for (int i = 0; i < helmetList.size(); i++) {
            if (helmetList.get(i).isSelect) {
                for (int j = 0; j < helmetSelectNum; j++) {
                    types.add("helmet" + helmetList.get(i).level);
                }
            }
        }
        for (int i = 0; i < armorList.size(); i++) {
            if (armorList.get(i).isSelect) {
                for (int j = 0; j < armorSelectNum; j++) {
                    types.add("armor" + armorList.get(i).level);
                }
            }
        }
        airDropOverlay.type = types;
    }

    /**
     * Single click router for every button, dispatched by view id. Ids with no case are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.map_back:
                finish();
                break;
            case R.id.air_drop_bottom:
                showBottom();
                break;
            case R.id.air_drop_last:
                showBottom();
                break;
            case R.id.air_drop_next:
                // Stage two is blocked until at least one helmet or armor is counted, so a sent
                // drop always has a non-empty types list unless the counts are lowered after this
                // point.
                if (helmetSelectNum + armorSelectNum == 0) {
                    MyToast.showText(SetAirDropType4HActivity.this, "未选择空投物资");
                } else {
                    closeBottom();
                }
                break;
            case R.id.air_drop_sure:
                // The check looks at the marker field for the active map, because only that field
                // is filled in setAirDropCircle and setAirDrop.
                if(presenter.getMapType()==1){
                    if (airDropOverlay == null || airDropOverlay.marker == null) {
                        MyToast.showText(SetAirDropType4HActivity.this, "未选择空投降落点");
                    } else {
                        // Re-placing the point at its own coordinates rebuilds the types list, so
                        // counts or levels changed after the tap are included. It also replaces
                        // the marker with a new one at the same spot.
                        setAirDropCircle(airDropOverlay.lat, airDropOverlay.lng);
                        pushAirDrop();
                    }
                }else {
                    if (airDropOverlay == null || airDropOverlay.overlay == null) {
                        MyToast.showText(SetAirDropType4HActivity.this, "未选择空投降落点");
                    } else {
                        setAirDropCircle(airDropOverlay.lat, airDropOverlay.lng);
                        pushAirDrop();
                    }
                }

                break;
            case R.id.helmet_reduce:
                // The guard keeps the count at zero or above. The label and summary update only
                // when the count actually changes.
                if (helmetSelectNum > 0) {
                    helmetSelectNum--;
                    helmetNum.setText("" + helmetSelectNum);
                    setHelmetNum();
                }
                break;
            case R.id.helmet_add:
                // No upper bound is applied; the summary strip is refreshed through setHelmetNum.
                helmetSelectNum++;
                helmetNum.setText("" + helmetSelectNum);
                setHelmetNum();
                break;
            case R.id.armor_reduce:
                if (armorSelectNum > 0) {
                    armorSelectNum--;
                    armorNum.setText("" + armorSelectNum);
                    setArmorNum();
                }
                break;
            case R.id.armor_add:
                armorSelectNum++;
                armorNum.setText("" + armorSelectNum);
                setArmorNum();
                break;
            //右部地图选择
            case R.id.fight_map_type_1:
                if(presenter.getMapType()==1){
                    setGaoDeMapType(1);
                }else {
                    setMapType(1);
                }
                break;
            case R.id.fight_map_type_2:
                if(presenter.getMapType()==1){
                    setGaoDeMapType(2);
                }else {
                    setMapType(2);
                }
                break;
            case R.id.locate_btn:
                backLocate();
                break;
        }
    }

    /**
     * Writes "levelName*count" for the selected helmet level and the combined total into the
     * bottom summary. With exactly one selected level the loop writes once, e.g. a level named A
     * with 2 helmets and 1 armor gives "A*2" and "3件".
     */
    private void setHelmetNum() {
        for (int i = 0; i < helmetList.size(); i++) {
            if (helmetList.get(i).isSelect) {
                airDropHelmet.setText(helmetList.get(i).levelName + "*" + helmetSelectNum);
                airDropAll.setText((helmetSelectNum + armorSelectNum) + "件");
            }
        }
    }

    /**
     * Mirror of setHelmetNum for the armor list and its summary label.
     */
    private void setArmorNum() {
        for (int i = 0; i < armorList.size(); i++) {
            if (armorList.get(i).isSelect) {
                airDropArmor.setText(armorList.get(i).levelName + "*" + armorSelectNum);
                airDropAll.setText((helmetSelectNum + armorSelectNum) + "件");
            }
        }
    }

    /**
     * 设置地图状态
     * BaiduMap.MAP_TYPE_NORMAL：普通地图
     * BaiduMap.MAP_TYPE_SATELLITE：卫星地图
     */
    private void setMapType(int i) {
        // 1 means the normal map and any other value means satellite. The two button images swap
        // between their _d and _u resources so the active type is marked.
        if (i == 1) {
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
     * 设置地图状态 高德
     * AMap.MAP_TYPE_NORMAL：普通地图
     * AMap.MAP_TYPE_SATELLITE：卫星地图
     */
    private void setGaoDeMapType(int i) {
        // Same mapping as setMapType, applied to the AMap instance.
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
     * 回到中央
     */
    private void backLocate() {
        // AMap jumps straight to the player's position at zoom 22, while Baidu animates to it at
        // zoom 23. Both read the position from the presenter, not from the map's own location
        // layer.
        if(presenter.getMapType()==1){
            //这里是高德的
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(presenter.getMyLat(), presenter.getMyLng()), 22f));

        }else {
            // Only target and zoom are set, so the overlook and rotate values set by
            // onSensorChanged come from this status change's defaults.
            MapStatus.Builder builder = new MapStatus.Builder();
            //地图缩放级别
            builder.target(new LatLng(presenter.getMyLat(), presenter.getMyLng())).zoom(23.0f);
            //给地图设置状态
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }

    }

    /**
     * 推送数据
     */
    private void pushAirDrop() {
        // The message carries the rounded coordinates, the supply list rebuilt on confirm, the
        // fight and the user id.
        if (airDropOverlay != null) {
            // Does nothing when no point is pending. onClick already checks this before calling.
            AirDropData airDropData = new AirDropData();
            airDropData.cmd = "AirDrop";
            airDropData.lat = String.valueOf(MyUtil.getSixDecimal(airDropOverlay.lat));
            // A blank formatted value is replaced with "0" so the message never carries an empty
            // coordinate string.
            if (TextUtils.isEmpty(airDropData.lat)) {
                airDropData.lat = "0";
            }
            airDropData.lng = String.valueOf(MyUtil.getSixDecimal(airDropOverlay.lng));
            if (TextUtils.isEmpty(airDropData.lat)) {
                airDropData.lng = "0";
            }
            // Sends the list as built by the most recent setAirDropCircle call, which confirm runs
            // just before this one.
            airDropData.types = airDropOverlay.type;
            airDropData.fight = presenter.getFight();
            airDropData.user = sharePreferenceUtil.getUserId();
            // The callbacks decide the outcome: success ends the screen, while failure or an
            // invalid result only shows the returned text and keeps the pending point so the user
            // can confirm again.
            presenter.sendSocketMsg(airDropData, new MessageQueen.OnSendMsgCallback() {
                @Override
                public void sendMsgSuccess(String message) {
                    // Clearing the point before finish means a refreshMap that arrives late will
                    // not redraw the sent drop as a pending one.
                    airDropOverlay = null;
                    MyToast.showText(SetAirDropType4HActivity.this, "设置空投成功");
                    finish();
                }

                @Override
                public void sendMsgFailure(String message) {
                    MyToast.showText(SetAirDropType4HActivity.this, message);
                }

                @Override
                public void sendMsgInvalid(String message) {
                    MyToast.showText(SetAirDropType4HActivity.this, message);
                }
            });
        }
    }


    /**
     * 刷新我的位置
     */
    @Override
    public void refreshMeLocate(double myLat, double myLng) {
        // Only the AMap case is handled here, and only once. The Baidu first-centre happens in
        // onSensorChanged, which shares the same isFirstLoc flag. The position passed in is not
        // used; the presenter's stored position is read instead.
        if (presenter.getMapType() == 1 && isFirstLoc) {
            isFirstLoc = false;
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(presenter.getMyLat(), presenter.getMyLng()), 22f));
        }

    }


    /**
     * Full redraw on each presenter update: both maps are cleared (only the non-null one exists),
     * then the circle, air raids, members, existing drops and the pending drop are added in that
     * order.
     */
    @Override
    public void refreshMap(LocationAcceptCircle circleData, List<LocationAcceptAirRaid> airRaidData, List<LocationAcceptAirDrop> airDropData) {
        // Clearing also removes the pending drop marker, which is why setAirDrop runs last and
        // re-adds it from the stored coordinates.
        if(mBaiduMap!=null){
            mBaiduMap.clear();
        }
        if(aMap!=null){
            aMap.clear(true);
        }
        // The member list comes from the presenter rather than from the parameters, so members are
        // redrawn from the presenter's latest data on every refresh.
        setCircle(circleData);
        setAirRaid(airRaidData);
        if(presenter.getMapType()==1){
            setGaoDeMarker(presenter.getDataList());
        }else {
            setMarker(presenter.getDataList());
        }
        setAirDrop(airDropData);
    }

    /**
     * 设置圈
     */
    private void setCircle(LocationAcceptCircle circleData) {
        // The current circle is drawn only when both its coordinate strings are non-empty. Parsing
        // uses Double.parseDouble, so a non-numeric string throws here.
        if (circleData != null && !TextUtils.isEmpty(circleData.lat) && !TextUtils.isEmpty(circleData.lng)) {
            if(presenter.getMapType()==1){
                com.amap.api.maps.model.LatLng centerOne = new com.amap.api.maps.model.LatLng(Double.parseDouble(circleData.lat),Double.parseDouble(circleData.lng));
                CircleOptions options = new CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                        .center(centerOne)
                        .strokeColor(resource.getColor(R.color.colorCircleOne))
                        .strokeWidth(2)
                        .radius(circleData.radius);
                aMap.addCircle(options);
            }else {
                LatLng centerOne = new LatLng(Double.parseDouble(circleData.lat), Double.parseDouble(circleData.lng));
                com.baidu.mapapi.map.CircleOptions options = new com.baidu.mapapi.map.CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                        .center(centerOne)
                        .stroke(new Stroke(2, resource.getColor(R.color.colorCircleOne)))
                        .radius(circleData.radius);
                mBaiduMap.addOverlay(options);
            }

        }
        // The next circle needs a current radius above 10 and both next coordinates present. Its
        // radius is radius minus distance, but never below 10. For example, radius 100 with
        // distance 30 gives 70; radius 15 with distance 8 gives 7, so 10 is used; radius 10 or
        // less draws no next circle.
        if (circleData != null && !TextUtils.isEmpty(circleData.nextLat) && !TextUtils.isEmpty(circleData.nextLng)) {
            if (circleData.radius > 10) {
                if (circleData.radius - circleData.distance >= 10) {
                    if(presenter.getMapType()==1){
                        com.amap.api.maps.model.LatLng centerTwo = new com.amap.api.maps.model.LatLng(Double.parseDouble(circleData.nextLat),Double.parseDouble(circleData.nextLng));
                        CircleOptions options = new CircleOptions()
                                .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                                .center(centerTwo)
                                .strokeColor(resource.getColor(R.color.colorCircleTwo))
                                .strokeWidth(2)
                                .radius(circleData.radius - circleData.distance);
                        aMap.addCircle(options);
                    }else {
                        LatLng centerTwo = new LatLng(Double.parseDouble(circleData.nextLat), Double.parseDouble(circleData.nextLng));
                        com.baidu.mapapi.map.CircleOptions optionsTwo = new com.baidu.mapapi.map.CircleOptions()
                                .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                                .center(centerTwo)
                                .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo)))
                                .radius(circleData.radius - circleData.distance);
                        mBaiduMap.addOverlay(optionsTwo);
                    }
                } else {
                    // The floor case: the next circle is drawn at a fixed radius of 10 around the
                    // next centre.
                    if(presenter.getMapType()==1){
                        com.amap.api.maps.model.LatLng centerTwo = new com.amap.api.maps.model.LatLng(Double.parseDouble(circleData.nextLat),Double.parseDouble(circleData.nextLng));
                        CircleOptions options = new CircleOptions()
                                .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                                .center(centerTwo)
                                .strokeColor(resource.getColor(R.color.colorCircleTwo))
                                .strokeWidth(2)
                                .radius(10);
                        aMap.addCircle(options);
                    }else {
                        LatLng centerTwo = new LatLng(Double.parseDouble(circleData.nextLat), Double.parseDouble(circleData.nextLng));
                        com.baidu.mapapi.map.CircleOptions optionsTwo = new com.baidu.mapapi.map.CircleOptions()
                                .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                                .center(centerTwo)
                                .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo)))
                                .radius(10);
                        mBaiduMap.addOverlay(optionsTwo);
                    }

                }
            }
        }

    }

    /**
     * 设置轰炸范围
     */
    private void setAirRaid(List<LocationAcceptAirRaid> airRaidData) {
        // Each raid is drawn as a filled circle of its own radius plus a type-8 icon at its
        // centre. On Baidu the icon gets zIndex 15, which the AMap branch does not set.
        if (airRaidData != null) {
            for (int i = 0; i < airRaidData.size(); i++) {
                LocationAcceptAirRaid airRaid = airRaidData.get(i);
                if(presenter.getMapType()==1){
                    com.amap.api.maps.model.LatLng center = new com.amap.api.maps.model.LatLng(Double.parseDouble(airRaid.lat),Double.parseDouble(airRaid.lng));
                    CircleOptions options = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                            .center(center)
                            .strokeColor(resource.getColor(R.color.colorAirRaid))
                            .strokeWidth(2)
                            .radius(airRaid.radius);
                    aMap.addCircle(options);
                    //绘制图标
                    com.amap.api.maps.model.MarkerOptions markerOptions = new MarkerOptions()
                            .position(center)
                            .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8),MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                            .title("轰炸").draggable(false);
                    aMap.addMarker(markerOptions);
                }else {
                    LatLng center = new LatLng(Double.parseDouble(airRaid.lat), Double.parseDouble(airRaid.lng));
                    com.baidu.mapapi.map.CircleOptions options = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                            .center(center)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorAirRaid)))
                            .radius(airRaid.radius);
                    mBaiduMap.addOverlay(options);
                    //绘制图标
                    OverlayOptions overlayOptions = new com.baidu.mapapi.map.MarkerOptions()
                            .position(center)
                            .icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8),MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                            .title("轰炸")
                            .zIndex(15)
                            .draggable(false);
                    mBaiduMap.addOverlay(overlayOptions);
                }
            }
        }
    }

    /**
     * 设置空投
     */
    private void setAirDrop(List<LocationAcceptAirDrop> airDropData) {
        // Draws every drop the presenter reported with the type-7 icon. A null list skips straight
        // to the pending marker.
        if (airDropData != null) {
            for (int i = 0; i < airDropData.size(); i++) {
                LocationAcceptAirDrop airDrop = airDropData.get(i);
                if(presenter.getMapType()==1){
                    com.amap.api.maps.model.LatLng center = new com.amap.api.maps.model.LatLng(Double.parseDouble(airDrop.lat),Double.parseDouble(airDrop.lng));
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(center)
                            .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7),MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                            .title("空投").draggable(false);
                    aMap.addMarker(markerOptions);
                }else {
                    LatLng center = new LatLng(Double.parseDouble(airDrop.lat), Double.parseDouble(airDrop.lng));
                    OverlayOptions overlayOptions = new com.baidu.mapapi.map.MarkerOptions()
                            .position(center)
                            .icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7),MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                            .title("空投")
                            .draggable(false);
                    mBaiduMap.addOverlay(overlayOptions);
                }

            }
        }
        // Re-adds the not-yet-sent drop point after the clear and stores the new marker back into
        // airDropOverlay. A later tap or confirm can then remove the marker that is actually on
        // the map.
        if (airDropOverlay != null) {
            if(presenter.getMapType()==1){
                com.amap.api.maps.model.LatLng center = new com.amap.api.maps.model.LatLng(airDropOverlay.lat,airDropOverlay.lng);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(center)
                        .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7),MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                        .title("空投").draggable(false);
                airDropOverlay.marker = aMap.addMarker(markerOptions);
            }else {
                LatLng center = new LatLng(airDropOverlay.lat, airDropOverlay.lng);
                OverlayOptions overlayOptions = new com.baidu.mapapi.map.MarkerOptions()
                        .position(center)
                        .icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7),MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                        .title("空投")
                        .draggable(false);
                airDropOverlay.overlay = mBaiduMap.addOverlay(overlayOptions);
            }

        }
    }


    /**
     * 根据队员信息刷新title信息
     * 头像
     * hp
     * out
     *
     */
    private void setMarker(List<FightMemberBean> dataList) {
        // Baidu member markers. Without a fight bean nothing is drawn, and dataList must be
        // non-null because size() is called on it.
        if (presenter.getFightBean() == null) {
            return;
        }
        // Markers are collected first and added in one addOverlays call instead of one call per
        // member.
        List<OverlayOptions> optionsList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            FightMemberBean memberBean = dataList.get(i);
            BitmapDescriptor bitmapDescriptor = null;
            Bitmap bitmap = null;
            if (memberBean != null) {
                // A member counts as down when hp is 0 or out is 1 and gets a team-coloured icon:
                // type 3 when team equals the fixed red-team name, type 4 otherwise. That icon is
                // stored into photoBitmap, overwriting any avatar held there.
                if (memberBean.hp == 0 || memberBean.out == 1) {
                    //死亡 || 淘汰
                    if (TextUtils.equals(memberBean.team, "红队")) {
                        bitmap = getLocalImageBitmap(3);
                    } else {
                        bitmap = getLocalImageBitmap(4);
                    }
                    if (bitmap != null) {
                        memberBean.photoBitmap = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                        bitmapDescriptor = memberBean.photoBitmap;
                    }
                } else {//活着的都加载头像
                    // Living members reuse a stored photoBitmap when present. Otherwise the
                    // default avatar (type 1) is built for this draw only and not stored on the
                    // member.
                    if (memberBean.photoBitmap != null) {
                        bitmapDescriptor = memberBean.photoBitmap;
                    } else {
                        bitmap = getLocalImageBitmap(1);
                        if (bitmap != null) {
                            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                        }
                    }
                }
                // Members with blank or unparseable coordinates are skipped with continue, so one
                // bad entry does not stop the rest from drawing.
                if (bitmapDescriptor != null) {
                    LatLng ll = null;
                    // 经纬度
                    if (!TextUtils.isEmpty(memberBean.lat) && !TextUtils.isEmpty(memberBean.lng)) {
                        try {
                            ll = new LatLng(Double.parseDouble(memberBean.lat), Double.parseDouble(memberBean.lng));
                        } catch (Exception e) {
                            continue;
                        }
                    } else {
                        continue;
                    }

                    // 生成marker
                    OverlayOptions options = new com.baidu.mapapi.map.MarkerOptions()
                            .position(ll)
                            .icon(bitmapDescriptor)
                            .yOffset(bitmapDescriptor.getBitmap().getHeight() / 2)
                            .title(memberBean.bleName)
                            .draggable(true);
                    optionsList.add(options);
                }

            }
        }
        // Adds the whole batch at once; an empty list adds nothing.
        mBaiduMap.addOverlays(optionsList);
    }

    /**
     * AMap counterpart of setMarker with the same down/alive and skip rules. It uses
     * gaoDePhotoBitmap instead of photoBitmap, centres each icon with anchor 0.5 and 0.5 instead
     * of a y offset, and makes markers non-draggable.
     */
    private void setGaoDeMarker(List<FightMemberBean> dataList) {
        if (presenter.getFightBean() == null) {
            return;
        }
        ArrayList<MarkerOptions> optionsList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            FightMemberBean memberBean = dataList.get(i);
            com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor = null;
            Bitmap bitmap = null;
            if (memberBean != null) {
                if (memberBean.hp == 0 || memberBean.out == 1) {
                    //死亡 || 淘汰
                    if (TextUtils.equals(memberBean.team, "红队")) {
                        bitmap = getLocalImageBitmap(3);
                    } else {
                        bitmap = getLocalImageBitmap(4);
                    }
                    if (bitmap != null) {
                        memberBean.gaoDePhotoBitmap = com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                        bitmapDescriptor = memberBean.gaoDePhotoBitmap;
                    }
                } else {//活着的都加载头像
                    if (memberBean.gaoDePhotoBitmap != null) {
                        bitmapDescriptor = memberBean.gaoDePhotoBitmap;
                    } else {
                        bitmap = getLocalImageBitmap(1);
                        if (bitmap != null) {
                            bitmapDescriptor = com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                        }
                    }
                }
                if (bitmapDescriptor != null) {
                    com.amap.api.maps.model.LatLng ll = null;
                    // 经纬度
                    if (!TextUtils.isEmpty(memberBean.lat) && !TextUtils.isEmpty(memberBean.lng)) {
                        try {
                            ll = new com.amap.api.maps.model.LatLng(Double.parseDouble(memberBean.lat), Double.parseDouble(memberBean.lng));
                        } catch (Exception e) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    // 生成marker
                    MarkerOptions options = new com.amap.api.maps.model.MarkerOptions()
                            .position(ll)
                            .icon(bitmapDescriptor)
                            .title(memberBean.bleName)
                            .anchor(0.5f, 0.5f)
                            .draggable(false);
                    optionsList.add(options);
                }

            }
        }
        // The false argument is passed to AMap's addMarkers together with the batch.
        aMap.addMarkers(optionsList, false);
    }

    // 获取本地图片缓存的bitmap
    private Bitmap getLocalImageBitmap(int type) {
        // Lazily loads fixed icons by type (1 to 4 and 6 to 8) and keeps them behind
        // SoftReferences, so they are decoded once but can be freed under memory pressure. Any
        // other type, such as 5, returns null.
        Bitmap bitmap = null;
        switch (type) {
            case 1:
                // Reloads when there is no entry yet or when the soft reference has been cleared,
                // then returns what the reference holds.
                if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                    bitmap = MyUtil.getBitmap(this, R.mipmap.ic_avator);
                    SoftReference<Bitmap> reference = new SoftReference<>(bitmap);
                    localImageCache.put(type, reference);
                }
                return localImageCache.get(type).get();
            case 2:
                if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                    bitmap = MyUtil.getBitmap(this, R.mipmap.ic_avator_die_me);
                    SoftReference<Bitmap> reference = new SoftReference<>(bitmap);
                    localImageCache.put(type, reference);
                }
                return localImageCache.get(type).get();
            case 3:
                if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                    bitmap = MyUtil.getBitmap(this, R.mipmap.ic_avator_die_red);
                    SoftReference<Bitmap> reference = new SoftReference<>(bitmap);
                    localImageCache.put(type, reference);
                }
                return localImageCache.get(type).get();
            case 4:
                if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                    bitmap = MyUtil.getBitmap(this, R.mipmap.ic_avator_die_blue);
                    SoftReference<Bitmap> reference = new SoftReference<>(bitmap);
                    localImageCache.put(type, reference);
                }
                return localImageCache.get(type).get();
            case 6:
                if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                    bitmap = MyUtil.getBitmap(this, R.mipmap.horizontal_fight_me_locate);
                    SoftReference<Bitmap> reference = new SoftReference<>(bitmap);
                    localImageCache.put(type, reference);
                }
                return localImageCache.get(type).get();
            case 7:
                if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                    bitmap = MyUtil.getBitmap(this, R.mipmap.horizontal_fight_drop);
                    SoftReference<Bitmap> reference = new SoftReference<>(bitmap);
                    localImageCache.put(type, reference);
                }
                return localImageCache.get(type).get();
            case 8:
                if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                    bitmap = MyUtil.getBitmap(this, R.mipmap.horizontal_fight_raid);
                    SoftReference<Bitmap> reference = new SoftReference<>(bitmap);
                    localImageCache.put(type, reference);
                }
                return localImageCache.get(type).get();
        }
        return null;
    }


    /**
     * Grid taps on either supply list; the adapter identity tells the two lists apart.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Makes the tapped level the only selected one in the helmet list and refreshes its
        // summary label with the current count. notifyDataSetChanged then redraws every cell's
        // highlight.
        if (adapter == helmetAdapter) {
            for (int i = 0; i < helmetList.size(); i++) {
                if (i == position) {
                    helmetList.get(i).isSelect = true;
                    airDropHelmet.setText(helmetList.get(i).levelName + "*" + helmetSelectNum);
                    airDropAll.setText((helmetSelectNum + armorSelectNum) + "件");
                } else {
                    helmetList.get(i).isSelect = false;
                }
            }
            // A full refresh is used because two cells change at once: the old selection loses its
            // highlight and the new one gains it.
            helmetAdapter.notifyDataSetChanged();
        } else if (adapter == armorAdapter) {
            for (int i = 0; i < armorList.size(); i++) {
                if (i == position) {
                    armorList.get(i).isSelect = true;
                    airDropArmor.setText(armorList.get(i).levelName + "*" + armorSelectNum);
                    airDropAll.setText((helmetSelectNum + armorSelectNum) + "件");
                } else {
                    armorList.get(i).isSelect = false;
                }
            }
            armorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Feeds compass heading to the Baidu map only. The AMap location dot rotates by itself through
     * LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // currentDegree = -(heading - 270). For example, a heading of 90 gives 180, and -180 is
        // then passed as both the location direction and the map rotation.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // 根据方向传感器计算罗盘角度
            currentDegree = -(event.values[0] - 270);
            // Runs only when the map type is exactly 2, not for every non-1 value that chose the
            // Baidu map.
            if(presenter.getMapType()==2){
                // Nothing is drawn while the presenter still reports 0 for both coordinates, so
                // the marker and camera are not placed at 0,0.
                if (presenter.getMyLat() == 0 && presenter.getMyLng() == 0) {
                    return;
                }
                // 构造定位数据
                MyLocationData locData = new MyLocationData.Builder()
                        .direction(-currentDegree)
                        .accuracy(0)
                        .latitude(presenter.getMyLat())
                        .longitude(presenter.getMyLng()).build();
                // 设置定位数据
                mBaiduMap.setMyLocationData(locData);
                // The current zoom and target are kept so the heading updates rotate the map
                // without undoing the user's pan or zoom.
                float zoom = mBaiduMap.getMapStatus().zoom;
                LatLng target = mBaiduMap.getMapStatus().target;
                // The first update centres on the player at zoom 23 and clears the shared
                // isFirstLoc flag.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    zoom = 23;
                    target = new LatLng(presenter.getMyLat(), presenter.getMyLng());
                }
                // Each sensor event animates to a new status with overlook 180, the rotation from
                // the heading, and the kept or first-time target and zoom.
                MapStatus.Builder builder = new MapStatus.Builder();
                //地图缩放级别
                //overlook设置地图的俯视角度
                //rotate设置地图的旋转角度
                builder.overlook(180).rotate(-currentDegree).target(target).zoom(zoom);
                //给地图设置状态
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }

        }

    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * Pending drop point. marker is filled on AMap and overlay on Baidu; the other stays null. The
     * type list is filled by setAirDropCircle.
     */
    class OverlayBean {
        /**
         * Used both to remove the old icon and, in onClick, as the "point chosen" check on AMap.
         */
        Marker marker;
        Overlay overlay;
        double lat;
        double lng;
        List<String> type;
    }

    /**
     * Grid adapter used for both the helmet and armor lists. Each cell shows the level name over a
     * background that marks the selected level.
     */
    public class AriDropParamAdapter extends BaseQuickAdapter<AirDropLevelBean, BaseViewHolder> {

        public AriDropParamAdapter(List<AirDropLevelBean> data) {
            super(R.layout.item_raid_param_h, data);
        }
        /**
         * The background colour tells selected from unselected. The text colour is white in both
         * branches.
         */
        @Override
        protected void convert(BaseViewHolder holder, AirDropLevelBean item) {
            RoundLinearLayout bg = holder.getView(R.id.raid_level_bg);
            // Reads isSelect as set by onItemClick, so the highlight follows the single-selection
            // rule after notifyDataSetChanged.
            if (item.isSelect) {
                bg.setBgWithDownColor(mContext.getResources().getColor(R.color.colorFightNewText6));
                holder.setTextColor(R.id.level,resource.getColor(R.color.white));
            } else {
                bg.setBgWithDownColor(mContext.getResources().getColor(R.color.colorFightChatListBg));
                holder.setTextColor(R.id.level,resource.getColor(R.color.white));
            }
            holder.setText(R.id.level, item.levelName);
        }
    }

    /**
     * One selectable level: level is appended to "helmet" or "armor" in the drop types, levelName
     * is shown in the grid and summary, and isSelect marks the current choice.
     */
    class AirDropLevelBean {
        int level;
        String levelName;
        boolean isSelect;
        public AirDropLevelBean(int level,String levelName){
            this.level = level;
            this.levelName = levelName;
        }
    }

}
