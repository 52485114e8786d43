/*
 * Full-screen landscape screen where a referee places bombing zones on a map and submits them
 * together as one socket message. Each map tap copies the currently selected radius, countdown and
 * damage into an OverlayBean, draws it on whichever engine the presenter reports (type 1 builds
 * AMap, anything else Baidu) and keeps it in airRaidOverlayList until it is deleted, submitted or
 * the screen closes. The presenter is a shared singleton: this activity reads the player's
 * position, member list and fight data from it, registers itself for refreshMap and
 * refreshMeLocate calls, and sends the AirRaid command through it. Each refreshMap clears
 * whichever map exists and redraws zone circles, server raids, the pending local zones, member
 * avatars and air drops, so pending zones always hold fresh map handles. A bottom panel of three
 * single-choice grids sets the parameters, and the orientation sensor drives the Baidu map
 * heading.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew.type4;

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
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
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
import com.mirozo.qzqfightoutside.fight.socketData.AirRaidBean;
import com.mirozo.qzqfightoutside.fight.socketData.AirRaidData;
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
 * Implements both the Baidu and the AMap click listener so one activity can serve either engine;
 * onCreate initialises only one map, and only that map gets this listener, so only the matching
 * onMapClick overload fires.
 */
@Deprecated
public class SetAirRaidType4HActivity extends BaseActivity implements View.OnClickListener,
        BaiduMap.OnMapClickListener, ISetAirFunActivity,
        BaseQuickAdapter.OnItemClickListener, SensorEventListener , AMap.OnMapClickListener {
    private com.baidu.mapapi.map.MapView mMapView;//百度地图
    private BaiduMap mBaiduMap;//百度地图
    private UiSettings uiSettings;//百度地图UI管理器
    /**
     * Shared by refreshMeLocate on the AMap path and onSensorChanged on the Baidu path: the first
     * location update centres the camera on the player, and later updates leave the camera where
     * the user moved it.
     */
    private boolean isFirstLoc = true;
    /**
     * Heading derived in onSensorChanged from the sensor azimuth; it is written and read inside
     * that same callback.
     */
    private float currentDegree = 0F;
    private LinearLayout settingLayout, rightLayout;//底栏布局
    private ImageView fightMapType1, fightMapType2;//切换百度地图类型
    private RecyclerView rangeRecyclerView,timeRecyclerView,damageRecyclerView;//参数选择列表
    private AriRaidParamAdapter rangeAdapter,timeAdapter,damageAdapter;//参数适配器
    private List<AirRaidLevelBean> rangeList = new ArrayList<>();//范围列表
    private List<AirRaidLevelBean> timeList = new ArrayList<>();//时间列表
    private List<AirRaidLevelBean> damageList = new ArrayList<>();//伤害列表
    private ImageView airRaidSure, airRaidDelete, airRaidTip;//设置轰炸区按钮
    private ImageView locateBtn;//定位按钮
    private LinearLayout airRaidBottom;//轰炸区设置
    private ImageView airRaidNext, airRaidLast;//轰炸按钮
    private ImageView mapBack;//关闭按钮
    /**
     * Obtained from getInstance with the application context, so it outlives this activity;
     * onDestroy hands it null to drop the reference to this screen.
     */
    private RFightingV2Type4Presenter presenter;//主持版presenter
    private TextView airRaidRangeMsg,airRaidTimeMsg,airRaidDamageMsg;//选择参数后显示参数
    private SharePreferenceUtil sharePreferenceUtil;//缓存
    /**
     * The AMap fields stay null when the Baidu engine is chosen, and the Baidu fields stay null on
     * the AMap path, which is why the lifecycle methods null-check each view.
     */
    private MapView gaoDeMapView;//高德地图
    private com.amap.api.maps.AMap aMap;//高德地图
    private MyLocationStyle myLocationStyle;//高德地图
    private View settingLayoutBg;//底部栏背景
    private SensorManager mSensorManager;
    /**
     * Keyed by the ids accepted by getLocalImageBitmap; soft references let the garbage collector
     * reclaim the bitmaps under memory pressure, after which the next request decodes them again.
     */
    private Map<Integer, SoftReference<Bitmap>> localImageCache = new HashMap<>();//图片内存缓存

    //轰炸区信息
    private int airRaidRangeNum=5;//范围
    /**
     * Together with the range field above, these start equal to the first entry of each parameter
     * list, which initBottomView marks selected, so a tap before any choice places a 5-meter,
     * 30-second, 30-damage zone. onItemClick overwrites them.
     */
    private int airRaidTimeNum=30;//时间
    private int airRaidDamageNum=30;//伤害
    /**
     * Pending zones placed on this screen and not yet submitted, in placement order; the delete
     * button removes from the end, and the list is emptied only after a successful send.
     */
    private List<OverlayBean> airRaidOverlayList = new ArrayList<>();//轰炸区覆盖物

    /**
     * Window feature and fullscreen flags are set before setContentView so the layout is inflated
     * full-screen in landscape. The presenter is fetched before the map setup because the engine
     * branch and initMap read from it, and setAirRaidActivity runs last so the presenter only gets
     * this activity once its views and map exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 请求无标题
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 强制横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);

        setContentView(R.layout.activity_air_raid_h);
        presenter = RFightingV2Type4Presenter.getInstance(getApplicationContext());
        initView();
        initBottomView();
        // Exactly one engine is initialised here; later branches on getMapType assume the same
        // answer, since the fields of the other engine remain null.
        if (presenter.getMapType()==1){
            initGaoDeMapView(savedInstanceState);
        }else {
            initMap();
        }
        // The screen opens in the parameter-panel state; the next button switches to map
        // placement.
        showBottom();
        presenter.setAirRaidActivity(this);
    }

    /**
     * Looks up the top-level controls and sizes them through MyUtil against screenHeight, so their
     * dimensions follow the screen height rather than fixed pixels.
     */
    private void initView() {

        // Only fetched here; the orientation listener is registered in onResume and removed in
        // onPause.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mapBack = findViewById(R.id.map_back);
        mapBack.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(mapBack, screenHeight, 90, 90, 41, 0, 32, 0);

        rightLayout = findViewById(R.id.right_layout);
        MyUtil.setMarginLayoutParamsNoSize(rightLayout, screenHeight, 0, 0, 0, 40);
        //切换百度地图类型
        fightMapType1 = findViewById(R.id.fight_map_type_1);
        fightMapType2 = findViewById(R.id.fight_map_type_2);
        fightMapType1.setOnClickListener(this);
        fightMapType2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightMapType1, screenHeight, 66, 150, 0, 0, 0, 0);
        MyUtil.setMarginLayoutParams(fightMapType2, screenHeight, 66, 150, 0, 0, 0, 0);
        //定位按钮
        locateBtn = findViewById(R.id.locate_btn);
        locateBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(locateBtn, screenHeight, 90, 90, 43, 0, 0, 0);
        //轰炸区设置按钮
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
        // Padding is scaled from a 1080-pixel reference height with integer division: on a
        // 720-pixel-high screen the top padding is 720*56/1080 = 37 and the bottom 720*29/1080 =
        // 19.
        airRaidBottom.setPadding(0, screenHeight*56/1080, 0, screenHeight*29/1080);
        airRaidRangeMsg = findViewById(R.id.air_raid_range_msg);
        airRaidTimeMsg = findViewById(R.id.air_raid_time_msg);
        airRaidDamageMsg = findViewById(R.id.air_raid_damage_msg);
    }

    /**
     * Builds the three four-option parameter grids. Each option pairs the number used for the zone
     * with its display label, and the first option of each list starts selected so the grids match
     * the default field values.
     */
    private void initBottomView() {
        settingLayoutBg = findViewById(R.id.setting_layout_bg);
        settingLayout = findViewById(R.id.setting_layout);
        MyUtil.setMarginLayoutParams(settingLayout, screenHeight, 1188, 766, 0, 270, 26, 0);
        settingLayout.setPadding(screenHeight*134/1080, screenHeight*58/1080, screenHeight*134/1080, screenHeight*80/1080);
        
        // Range options in meters; the level value becomes the circle radius handed to either map
        // engine and the radius sent to the server.
        AirRaidLevelBean rangeLevel1 = new AirRaidLevelBean(5,"5米");
        rangeLevel1.isSelect=true;
        AirRaidLevelBean rangeLevel2 = new AirRaidLevelBean(10,"10米");
        AirRaidLevelBean rangeLevel3 = new AirRaidLevelBean(20,"20米");
        AirRaidLevelBean rangeLevel4 = new AirRaidLevelBean(30,"30米");
        rangeList.add(rangeLevel1);
        rangeList.add(rangeLevel2);
        rangeList.add(rangeLevel3);
        rangeList.add(rangeLevel4);
        // Time options are stored in seconds, so the 1-minute label carries 60 and the 10-minute
        // label 600; this number is what goes into countDown.
        AirRaidLevelBean timeLevel1 = new AirRaidLevelBean(30,"30秒");
        timeLevel1.isSelect=true;
        AirRaidLevelBean timeLevel2 = new AirRaidLevelBean(60,"1分钟");
        AirRaidLevelBean timeLevel3 = new AirRaidLevelBean(300,"5分钟");
        AirRaidLevelBean timeLevel4 = new AirRaidLevelBean(600,"10分钟");
        timeList.add(timeLevel1);
        timeList.add(timeLevel2);
        timeList.add(timeLevel3);
        timeList.add(timeLevel4);
        // Damage options; level holds the same hit-point amount the label shows.
        AirRaidLevelBean damageLevel1 = new AirRaidLevelBean(30,"30血");
        damageLevel1.isSelect=true;
        AirRaidLevelBean damageLevel2 = new AirRaidLevelBean(50,"50血");
        AirRaidLevelBean damageLevel3 = new AirRaidLevelBean(80,"80血");
        AirRaidLevelBean damageLevel4 = new AirRaidLevelBean(100,"100血");
        damageList.add(damageLevel1);
        damageList.add(damageLevel2);
        damageList.add(damageLevel3);
        damageList.add(damageLevel4);

        rangeRecyclerView = findViewById(R.id.range_recyclerView);
        // Four columns so each four-option list fills one row; SpaceItemDecoration receives the
        // same span count of 4.
        rangeRecyclerView.setLayoutManager(new GridLayoutManager(this,4));
        rangeRecyclerView.addItemDecoration(new SpaceItemDecoration(MyUtil.dip2px(this,15),4));
        rangeAdapter = new AriRaidParamAdapter(rangeList);
        // All three adapters share this activity as item listener; onItemClick tells them apart by
        // comparing the adapter reference.
        rangeAdapter.setOnItemClickListener(this);
        rangeRecyclerView.setAdapter(rangeAdapter);
        
        timeRecyclerView = findViewById(R.id.time_recyclerView);
        timeRecyclerView.setLayoutManager(new GridLayoutManager(this,4));
        timeRecyclerView.addItemDecoration(new SpaceItemDecoration(MyUtil.dip2px(this,15),4));
        timeAdapter = new AriRaidParamAdapter(timeList);
        timeRecyclerView.setAdapter(timeAdapter);
        timeAdapter.setOnItemClickListener(this);

        damageRecyclerView = findViewById(R.id.damage_recyclerView);
        damageRecyclerView.setLayoutManager(new GridLayoutManager(this,4));
        damageRecyclerView.addItemDecoration(new SpaceItemDecoration(MyUtil.dip2px(this,15),4));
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
     * 展示底栏
     */
    private void showBottom(){
        // Panel state: the parameter grids and next button are visible while the placement
        // controls (tip, delete, confirm and the right-side map buttons) are hidden. closeBottom
        // sets the exact opposite, so a view added to one must be added to the other.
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
     * 关闭底栏
     */
    private void closeBottom(){
        // Placement state. Map taps add zones in either state, because the map click listener is
        // registered once and never removed.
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
     * 初始化地图
     */
    private void initMap() {
        // The Baidu MapView is written fully qualified because the short name MapView is imported
        // for the AMap view.
        mMapView = (com.baidu.mapapi.map.MapView)findViewById(R.id.bmapView);
        mMapView.setVisibility(View.VISIBLE);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);//开启定位图层
        //设置地图类型
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        //注册地图点击事件
        mBaiduMap.setOnMapClickListener(this);
        //百度地图UI管理器
        uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);//禁止手势旋转
        uiSettings.setOverlookingGesturesEnabled(false);//禁止手势俯视
        //隐藏缩放控件
        mMapView.showZoomControls(false);
        //设置定位图标
        Bitmap avator = getLocalImageBitmap(6);
        if (avator!=null){
            BitmapDescriptor avatorDescrip = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(avator, 44, 61));
            MyLocationConfiguration mLocationConfiguration=new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,true,avatorDescrip);
            mBaiduMap.setMyLocationConfiguration(mLocationConfiguration);
        }

        //设置自定义地图样式
        if (presenter.getFightBean()!=null){
            if (!TextUtils.isEmpty(presenter.getFightBean().mapStyle)){
                mMapView.setMapCustomStyleEnable(true);
                MapCustomStyleOptions styleOptions = new MapCustomStyleOptions();
                styleOptions.customStyleId(presenter.getFightBean().mapStyle);
                mMapView.setMapCustomStyle(styleOptions, new com.baidu.mapapi.map.MapView.CustomMapStyleCallBack() {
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

    }

    /**
     * The AMap view receives onCreate with the saved state before getMap is used; the remaining
     * lifecycle calls are forwarded in onSaveInstanceState, onPause, onResume and onDestroy.
     */
    private void initGaoDeMapView(Bundle savedInstanceState) {
        gaoDeMapView = findViewById(R.id.gaode_map_view);
        gaoDeMapView.setVisibility(View.VISIBLE);
        gaoDeMapView.onCreate(savedInstanceState);
        // aMap is obtained once and then used by the click handler, the drawing methods and the
        // camera moves.
        if (aMap == null) {
            aMap = gaoDeMapView.getMap();
        }
        //初始化定位蓝点样式类
        myLocationStyle = new MyLocationStyle();
        //连续定位，定位点依照设备方向旋转，视角不移动到定位点
        myLocationStyle.myLocationType(5);
        myLocationStyle.interval(1000);//设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒

        //初始化地图所需要的图片
        com.amap.api.maps.model.BitmapDescriptor avatorDescrip =  com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(6), 44, 61));
        myLocationStyle.myLocationIcon(avatorDescrip);

        //设置定位精度圈的边框颜色。如果不设置，则圈的边框颜色默认为蓝色
        myLocationStyle.strokeColor(Color.argb(0,0,0,0));
        //设置定位精度圈的填充颜色。如果不设置，则圆圈填充颜色默认为蓝色
        myLocationStyle.radiusFillColor(Color.argb(0,0,0,0));

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放视图
        aMap.getUiSettings().setRotateGesturesEnabled(false);//禁止地图旋转

        aMap.setOnMapClickListener(this);//设置地图点击监听


    }

    /**
     * Only the AMap view is given the bundle; the Baidu view keeps no instance state here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gaoDeMapView!=null){
            gaoDeMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Unregistering pairs with the registration in onResume so no heading updates arrive while the
     * screen is paused; each map view is paused only if it was created.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this); //解除传感器注册

        if (mMapView!=null){
            mMapView.onPause();
        }

        if (gaoDeMapView!=null){
            gaoDeMapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TYPE_ORIENTATION supplies the azimuth in values[0]; at SENSOR_DELAY_GAME updates arrive
        // often, and on the Baidu path each one starts a map animation in onSensorChanged.
        mSensorManager.registerListener(this,mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);

        if (mMapView!=null){
            mMapView.onResume();
        }

        if (gaoDeMapView!=null){
            gaoDeMapView.onResume();
        }
    }

    /**
     * Each map view is destroyed only if it was created, then the presenter's reference to this
     * activity is cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (mMapView!=null){
            mMapView.onDestroy();
        }

        if (gaoDeMapView!=null){
            gaoDeMapView.onDestroy();
        }

        presenter.setAirRaidActivity(null);
    }

    /**
     * Baidu tap: places a zone at the tapped point with the parameters selected at that moment.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        setAirRaidCircle(latLng.latitude,latLng.longitude,airRaidRangeNum,airRaidTimeNum,airRaidDamageNum);
    }

    /**
     * A tap on a Baidu point of interest also places a zone, at the position of that point.
     */
    @Override
    public void onMapPoiClick(MapPoi mapPoi) {
        setAirRaidCircle(mapPoi.getPosition().latitude,mapPoi.getPosition().longitude,airRaidRangeNum,airRaidTimeNum,airRaidDamageNum);
    }

    /**
     * AMap tap, handled the same way as the Baidu overload.
     */
    @Override
    public void onMapClick(com.amap.api.maps.model.LatLng latLng) {
        setAirRaidCircle(latLng.latitude,latLng.longitude,airRaidRangeNum,airRaidTimeNum,airRaidDamageNum);
    }

    /**
     * Records a pending zone and draws it at once on the active engine. The parameters are copied
     * into the bean now, so changing a selection later affects only new zones. The map handles are
     * stored in the bean so the delete button can remove them: circle and marker for AMap, overlay
     * and overlayIcon for Baidu.
     */
    private void setAirRaidCircle(double lat,double lng,int range,int time,int damage){
        OverlayBean overlayBean = new OverlayBean();
        overlayBean.lat = lat;
        overlayBean.lng = lng;
        overlayBean.radius = range;
        overlayBean.countDown = time;
        overlayBean.damage = damage;

        if (presenter.getMapType()==1){
            com.amap.api.maps.model.CircleOptions circleOptions = new com.amap.api.maps.model.CircleOptions()
                    .fillColor(resource.getColor(R.color.colorAirRaidHalf))//设置中心点覆盖物的填充颜色
                    .center(new com.amap.api.maps.model.LatLng(lat,lng))//设置中心点覆盖物的中心位置
                    .strokeColor(resource.getColor(R.color.colorAirRaid))//设置中心点覆盖物的边框颜色
                    .strokeWidth(2)//设置中心点覆盖物的边框宽度
                    .radius(range);//设置中心点覆盖物的半价

            // Marker icon is image id 8 scaled through MyUtil.getFightMapIconSize from
            // screenHeight, the same sizing setAirRaid uses for server raids, so pending and
            // server zones share one look.
            com.amap.api.maps.model.MarkerOptions markerOptions = new com.amap.api.maps.model.MarkerOptions().position(new com.amap.api.maps.model.LatLng(lat,lng)).icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8),
                    MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                    .title("轰炸")//图标的文字
                    .draggable(false)// 不可拖拽
                    ;

            Circle circle = aMap.addCircle(circleOptions);
            overlayBean.circle = circle;
            overlayBean.marker = aMap.addMarker(markerOptions);

            airRaidOverlayList.add(overlayBean);
        }else {
            com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                    .fillColor(resource.getColor(R.color.colorAirRaidHalf))//设置中心点覆盖物的填充颜色
                    .center(new LatLng(lat,lng))//设置中心点覆盖物的中心位置
                    .stroke(new Stroke(2, resource.getColor(R.color.colorAirRaid)))//设置中心点覆盖物的边框宽度和边框颜色
                    .radius(range);//设置中心点覆盖物的半价

            // zIndex 15 is set only on the Baidu marker; the AMap marker keeps the SDK default.
            com.baidu.mapapi.map.MarkerOptions markerOptions = new com.baidu.mapapi.map.MarkerOptions().position(new LatLng(lat,lng)).icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8),
                    MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                    .title("轰炸")
                    .zIndex(15)
                    .draggable(false)// 不可拖拽
                    ;

            //在地图上添加Circle
            overlayBean.overlay = mBaiduMap.addOverlay(circleOptions);
            overlayBean.overlayIcon = mBaiduMap.addOverlay(markerOptions);

            airRaidOverlayList.add(overlayBean);
        }
    }

    /**
     * Dispatches every button by view id; the two map-type buttons call the setter for the engine
     * in use.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.map_back:
                finish();
                break;
            case R.id.fight_map_type_1:
                if (presenter.getMapType()==1){
                    setGaoDeMapType(1);
                }else {
                    setMapType(1);
                }
                break;
            case R.id.fight_map_type_2:
                if (presenter.getMapType()==1){
                    setGaoDeMapType(2);
                }else {
                    setMapType(2);
                }
                break;
            case R.id.air_raid_next:
                closeBottom();
                break;
            case R.id.air_raid_last:
                showBottom();
                break;
            case R.id.locate_btn:
                backLocate();
                break;
            case R.id.air_raid_sure:
                // Confirming with no pending zones only shows a toast; nothing is sent.
                if (airRaidOverlayList.size()==0){
                    MyToast.showText(this,"未添加轰炸区域");
                }else {
                    pushAirRaid();
                }
                break;
            case R.id.air_raid_delete:
                // Removes only the most recently placed zone, its map objects first and then the
                // list entry; with an empty list the button does nothing. The engine decides which
                // pair of handles is removed, since only that pair was filled by setAirRaidCircle
                // or setAirRaid.
                if (airRaidOverlayList.size()>0){
                    if (presenter.getMapType()==1){
                        airRaidOverlayList.get(airRaidOverlayList.size()-1).circle.remove();
                        airRaidOverlayList.get(airRaidOverlayList.size()-1).marker.remove();
                    }else {
                        airRaidOverlayList.get(airRaidOverlayList.size()-1).overlay.remove();
                        airRaidOverlayList.get(airRaidOverlayList.size()-1).overlayIcon.remove();
                    }
                    airRaidOverlayList.remove(airRaidOverlayList.size()-1);
                }
                break;
        }
    }

    /**
     * 切换百度地图类型
     *
     * @param type 1：普通 2：卫星
     */
    private void setMapType(int type) {
        // Type 1 selects the normal map and any other value satellite; each branch sets both
        // button images so they reflect the chosen type.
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
     * 切换地图类型
     *
     * @param type 1：普通 2：卫星
     */
    private void setGaoDeMapType(int type){
        // Same selection rule as setMapType, applied to the AMap instance.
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
     * 回到我的位置
     */
    private void backLocate() {
        // Moves to the presenter's last known position: AMap jumps instantly at zoom 22, while
        // Baidu animates to zoom 23.
        if (presenter.getMapType()==1){
            aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom( new com.amap.api.maps.model.LatLng(presenter.getMyLat(), presenter.getMyLng()), 22));
        }else {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(new LatLng(presenter.getMyLat(), presenter.getMyLng())).zoom(23);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * 提交一键轰炸数据
     */
    private void pushAirRaid() {
        // Converts each pending OverlayBean into an AirRaidBean and sends them all together as one
        // AirRaid command, tagged with the fight from the presenter and the user id from
        // preferences.
        AirRaidData airRaidData = new AirRaidData();
        List<AirRaidBean> airRaidBeans = new ArrayList<>();
        for (int i=0;i<airRaidOverlayList.size();i++){
            AirRaidBean airRaidBean = new AirRaidBean();
            // Coordinates are turned into strings through MyUtil.getSixDecimal; an empty result is
            // replaced by "0" so the field is not left empty.
            airRaidBean.lat = String.valueOf(MyUtil.getSixDecimal(airRaidOverlayList.get(i).lat));
            if (TextUtils.isEmpty(airRaidBean.lat)){
                airRaidBean.lat = "0";
            }
            airRaidBean.lng = String.valueOf(MyUtil.getSixDecimal(airRaidOverlayList.get(i).lng));
            if (TextUtils.isEmpty(airRaidBean.lng)){
                airRaidBean.lng = "0";
            }
            // Radius, countdown and damage are the values captured when the zone was tapped, not
            // the current selection.
            airRaidBean.radius = airRaidOverlayList.get(i).radius;
            airRaidBean.countDown = airRaidOverlayList.get(i).countDown;
            airRaidBean.damage = airRaidOverlayList.get(i).damage;
            airRaidBeans.add(airRaidBean);
        }

        airRaidData.cmd = "AirRaid";
        airRaidData.fight = presenter.getFight();
        airRaidData.user = sharePreferenceUtil.getUserId();
        airRaidData.array = airRaidBeans;

        // On success the pending list is cleared, a toast is shown and the screen closes; on
        // failure or an invalid send only the message is shown and the list is kept, so confirm
        // can be pressed again with the same zones.
        presenter.sendSocketMsg(airRaidData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String message) {
                airRaidOverlayList.clear();
                MyToast.showText(SetAirRaidType4HActivity.this,"设置轰炸区成功");
                finish();
            }

            @Override
            public void sendMsgFailure(String message) {
                MyToast.showText(SetAirRaidType4HActivity.this,message);
            }

            @Override
            public void sendMsgInvalid(String message) {
                MyToast.showText(SetAirRaidType4HActivity.this,message);
            }
        });

    }

    /**
     * Only the AMap path reacts, and only to the first update, centring at zoom 22 on the
     * presenter's position rather than on the passed arguments. The Baidu map is centred from
     * onSensorChanged instead, which consumes the same isFirstLoc flag.
     */
    @Override
    public void refreshMeLocate(double myLat, double myLng) {
        if (presenter.getMapType()==1){
            if (isFirstLoc) {
                isFirstLoc = false;
                aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom( new com.amap.api.maps.model.LatLng(presenter.getMyLat(), presenter.getMyLng()), 22));
            }
        }
    }

    /**
     * Full redraw from the presenter's latest state. Clearing first prevents duplicate shapes but
     * also removes this screen's pending zones, which setAirRaid therefore draws again. The calls
     * run in order: zone circles, raids, member avatars, then air drops.
     */
    @Override
    public void refreshMap(LocationAcceptCircle locationAcceptCircle, List<LocationAcceptAirRaid> airRaids, List<LocationAcceptAirDrop> airDrops) {
        if (mBaiduMap!=null){
            mBaiduMap.clear();
        }
        if (aMap!=null){
            aMap.clear(true);
        }
        setCircle(locationAcceptCircle);
        setAirRaid(airRaids);
        if (presenter.getMapType()==1){
            setGaoDeMarker(presenter.getDataList());
        }else {
            setMarker(presenter.getDataList());
        }
        setAirDrop(airDrops);
    }

    /**
     * 设置绘制圈
     * @param locationAcceptCircle
     */
    private void setCircle(LocationAcceptCircle locationAcceptCircle){
        // The current zone circle is skipped when the data is null or either coordinate string is
        // empty; its radius is used as given.
        if (locationAcceptCircle!=null&&!TextUtils.isEmpty(locationAcceptCircle.lat)&&!TextUtils.isEmpty(locationAcceptCircle.lng)){
            if (presenter.getMapType()==1){
                com.amap.api.maps.model.LatLng target  = new com.amap.api.maps.model.LatLng(Double.parseDouble(locationAcceptCircle.lat),Double.parseDouble(locationAcceptCircle.lng));
                com.amap.api.maps.model.CircleOptions circleOptions = new com.amap.api.maps.model.CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))//设置中心点覆盖物的填充颜色
                        .center(target)//设置中心点覆盖物的中心位置
                        .strokeColor(resource.getColor(R.color.colorCircleOne))//设置中心点覆盖物的边框颜色
                        .strokeWidth(2)//设置中心点覆盖物的边框宽度
                        .radius(locationAcceptCircle.radius);//设置中心点覆盖物的半价
                aMap.addCircle(circleOptions);
            }else {
                LatLng target = new LatLng(Double.parseDouble(locationAcceptCircle.lat),Double.parseDouble(locationAcceptCircle.lng));
                //在地图上添加当前圈
                com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))//设置中心点覆盖物的填充颜色
                        .center(target)//设置中心点覆盖物的中心位置
                        .stroke(new Stroke(2, resource.getColor(R.color.colorCircleOne)))//设置中心点覆盖物的边框宽度和边框颜色
                        .radius(locationAcceptCircle.radius);//设置中心点覆盖物的半价
                mBaiduMap.addOverlay(circleOptions);
            }
        }

        // The next circle is drawn only when nextLat and nextLng are non-empty and the current
        // radius is above 10. Both must also be parseable numbers, or parseDouble throws.
        if (locationAcceptCircle!=null&&!TextUtils.isEmpty(locationAcceptCircle.nextLat)&&!TextUtils.isEmpty(locationAcceptCircle.nextLng)&&locationAcceptCircle.radius>10){
            //如果圈的半径-移动距离≥10米，按该半径绘制下一个圈
            if (locationAcceptCircle.radius-locationAcceptCircle.distance>=10){
                // In this branch the next radius is the current radius minus the distance: radius
                // 50 and distance 20 give a 30-meter circle at the next centre.
                if (presenter.getMapType()==1){
                    com.amap.api.maps.model.LatLng target  = new com.amap.api.maps.model.LatLng(Double.parseDouble(locationAcceptCircle.nextLat),Double.parseDouble(locationAcceptCircle.nextLng));

                    com.amap.api.maps.model.CircleOptions circleOptions = new com.amap.api.maps.model.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))//设置中心点覆盖物的填充颜色
                            .center(target)//设置中心点覆盖物的中心位置
                            .strokeColor(resource.getColor(R.color.colorCircleTwo))//设置中心点覆盖物的边框颜色
                            .strokeWidth(2)//设置中心点覆盖物的边框宽度
                            .radius(locationAcceptCircle.radius-locationAcceptCircle.distance);//设置中心点覆盖物的半价
                    aMap.addCircle(circleOptions);

                }else {
                    LatLng target = new LatLng(Double.parseDouble(locationAcceptCircle.nextLat),Double.parseDouble(locationAcceptCircle.nextLng));
                    //在地图上添加下一个圈
                    com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))//设置中心点覆盖物的填充颜色
                            .center(target)//设置中心点覆盖物的中心位置
                            .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo)))//设置中心点覆盖物的边框宽度和边框颜色
                            .radius(locationAcceptCircle.radius-locationAcceptCircle.distance);//设置中心点覆盖物的半价
                    mBaiduMap.addOverlay(circleOptions);

                }

            }else {//如果圈的半径-移动距离＜10米，按10米半径绘制下一个圈
                // Clamped branch: radius 50 and distance 45 would leave 5, below 10, so a 10-meter
                // circle is drawn instead. With the radius above 10 gate, the next circle is never
                // drawn with a radius under 10.
                if (presenter.getMapType()==1){
                    com.amap.api.maps.model.LatLng target  = new com.amap.api.maps.model.LatLng(Double.parseDouble(locationAcceptCircle.nextLat),Double.parseDouble(locationAcceptCircle.nextLng));

                    com.amap.api.maps.model.CircleOptions circleOptions = new com.amap.api.maps.model.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))//设置中心点覆盖物的填充颜色
                            .center(target)//设置中心点覆盖物的中心位置
                            .strokeColor(resource.getColor(R.color.colorCircleTwo))//设置中心点覆盖物的边框颜色
                            .strokeWidth(2)//设置中心点覆盖物的边框宽度
                            .radius(10);//设置中心点覆盖物的半价
                    aMap.addCircle(circleOptions);
                }else {

                    LatLng target = new LatLng(Double.parseDouble(locationAcceptCircle.nextLat),Double.parseDouble(locationAcceptCircle.nextLng));

                    //在地图上添加下一个圈
                    com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))//设置中心点覆盖物的填充颜色
                            .center(target)//设置中心点覆盖物的中心位置
                            .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo)))//设置中心点覆盖物的边框宽度和边框颜色
                            .radius(10);//设置中心点覆盖物的半价
                    mBaiduMap.addOverlay(circleOptions);

                }
            }
        }
    }

    /**
     * 设置轰炸区
     * @param airRaids
     */
    private void setAirRaid(List<LocationAcceptAirRaid> airRaids){
        // Server-reported raids are drawn first, each as a circle plus a bomb marker; no handles
        // are kept for them because the next refreshMap clears them anyway. A null list skips only
        // this part, and the pending zones below are still drawn.
        if (airRaids!=null){
            for (int i=0;i<airRaids.size();i++){
                LocationAcceptAirRaid airRaid = airRaids.get(i);
                if (presenter.getMapType()==1){
                    com.amap.api.maps.model.LatLng target  = new com.amap.api.maps.model.LatLng(Double.parseDouble(airRaid.lat),Double.parseDouble(airRaid.lng));

                    com.amap.api.maps.model.CircleOptions circleOptions = new com.amap.api.maps.model.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidHalf))//设置中心点覆盖物的填充颜色
                            .center(target)//设置中心点覆盖物的中心位置
                            .strokeColor(resource.getColor(R.color.colorAirRaid))//设置中心点覆盖物的边框颜色
                            .strokeWidth(2)//设置中心点覆盖物的边框宽度
                            .radius(airRaid.radius);//设置中心点覆盖物的半价
                    aMap.addCircle(circleOptions);

                    com.amap.api.maps.model.MarkerOptions markerOptions = new com.amap.api.maps.model.MarkerOptions().position(target).icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8),
                            MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                            .title("轰炸")
                            .draggable(false)// 不可拖拽
                            ;
                    aMap.addMarker(markerOptions);
                }else {

                    LatLng target = new LatLng(Double.parseDouble(airRaid.lat),Double.parseDouble(airRaid.lng));

                    com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidHalf))//设置中心点覆盖物的填充颜色
                            .center(target)//设置中心点覆盖物的中心位置
                            .stroke(new Stroke(2, resource.getColor(R.color.colorAirRaid)))//设置中心点覆盖物的边框宽度和边框颜色
                            .radius(airRaid.radius);//设置中心点覆盖物的半价
                    mBaiduMap.addOverlay(circleOptions);
                    
                    com.baidu.mapapi.map.MarkerOptions markerOptions = new com.baidu.mapapi.map.MarkerOptions().position(target).icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8),
                            MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                            .title("轰炸")
                            .zIndex(15)
                            .draggable(false)// 不可拖拽
                            ;
                    mBaiduMap.addOverlay(markerOptions);
                    
                }
                
            }
        }
        
        // Redraws the pending zones removed by the clear in refreshMap and overwrites their stored
        // handles with the new objects, so the delete button removes the shapes that are actually
        // on the map.
        for (int i=0;i<airRaidOverlayList.size();i++){
            OverlayBean overlayBean = airRaidOverlayList.get(i);
            if (presenter.getMapType()==1){
                com.amap.api.maps.model.LatLng target  = new com.amap.api.maps.model.LatLng(overlayBean.lat,overlayBean.lng);

                com.amap.api.maps.model.CircleOptions circleOptions = new com.amap.api.maps.model.CircleOptions()
                        .fillColor(resource.getColor(R.color.colorAirRaidHalf))//设置中心点覆盖物的填充颜色
                        .center(target)//设置中心点覆盖物的中心位置
                        .strokeColor(resource.getColor(R.color.colorAirRaid))//设置中心点覆盖物的边框颜色
                        .strokeWidth(2)//设置中心点覆盖物的边框宽度
                        .radius(overlayBean.radius);//设置中心点覆盖物的半价
                overlayBean.circle = aMap.addCircle(circleOptions);

                com.amap.api.maps.model.MarkerOptions markerOptions = new com.amap.api.maps.model.MarkerOptions().position(target).icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8),
                        MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                        .title("轰炸")
                        .draggable(false)// 不可拖拽
                        ;
                overlayBean.marker = aMap.addMarker(markerOptions);
            }else {
                LatLng target = new LatLng(overlayBean.lat,overlayBean.lng);

                com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                        .fillColor(resource.getColor(R.color.colorAirRaidHalf))//设置中心点覆盖物的填充颜色
                        .center(target)//设置中心点覆盖物的中心位置
                        .stroke(new Stroke(2, resource.getColor(R.color.colorAirRaid)))//设置中心点覆盖物的边框宽度和边框颜色
                        .radius(overlayBean.radius);//设置中心点覆盖物的半价
                overlayBean.overlay = mBaiduMap.addOverlay(circleOptions);

                com.baidu.mapapi.map.MarkerOptions markerOptions = new com.baidu.mapapi.map.MarkerOptions().position(target).icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8),
                        MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                        .title("轰炸")
                        .zIndex(15)
                        .draggable(false)// 不可拖拽
                        ;
                overlayBean.overlayIcon = mBaiduMap.addOverlay(markerOptions);


            }
        }
    }

    /**
     * 设置空投
     * @param airDrops
     */
    private void setAirDrop(List<LocationAcceptAirDrop> airDrops){
        // Air drops are drawn as markers only, with image id 7 and the same icon sizing as raids;
        // a null list draws nothing.
        if (airDrops!=null){
            for (int i=0;i<airDrops.size();i++){
                LocationAcceptAirDrop airDrop = airDrops.get(i);
                if (presenter.getMapType()==1){
                    com.amap.api.maps.model.LatLng target  = new com.amap.api.maps.model.LatLng(Double.parseDouble(airDrop.lat),Double.parseDouble(airDrop.lng));
                    com.amap.api.maps.model.MarkerOptions markerOptions = new com.amap.api.maps.model.MarkerOptions().position(target).icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7),
                            MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                            .title("空投")
                            .draggable(false)// 不可拖拽
                            ;
                    aMap.addMarker(markerOptions);
                }else {
                    LatLng target = new LatLng(Double.parseDouble(airDrop.lat),Double.parseDouble(airDrop.lng));

                    com.baidu.mapapi.map.MarkerOptions markerOptions = new com.baidu.mapapi.map.MarkerOptions().position(target).icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7),
                            MyUtil.getFightMapIconSize(screenHeight,90),MyUtil.getFightMapIconSize(screenHeight,129))))
                            .title("空投")
                            .draggable(false)// 不可拖拽
                            ;
                    mBaiduMap.addOverlay(markerOptions);

                }

            }
        }
    }

    /**
     * 绘制地图人物头像
     *
     * @param dataList
     */
    private void setMarker(List<FightMemberBean> dataList) {
        // Collects all member markers and adds them with one addOverlays call. Nothing is drawn
        // unless the presenter has fight data; a null entry, a missing icon, an empty coordinate
        // or an unparsable coordinate skips only that member.
        if (presenter.getFightBean() != null) {
            List<OverlayOptions> options = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                FightMemberBean bleBean = dataList.get(i);

                BitmapDescriptor icon = null;
                if (bleBean != null) {
                    // hp 0 or out 1 selects a dead icon by team: the red-team label picks image 3
                    // and any other team image 4. The resized icon is written into the member's
                    // photoBitmap.
                    if (bleBean.hp == 0 || bleBean.out == 1) {//死亡或掉线
                        Bitmap avator;
                        if (TextUtils.equals(bleBean.team, "红队")) {
                            avator = getLocalImageBitmap(3);
                        } else {
                            avator = getLocalImageBitmap(4);
                        }
                        if (avator != null) {
                            bleBean.photoBitmap = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(avator, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                            icon = bleBean.photoBitmap;
                        }

                    } else {//其他
                        // A member without photoBitmap gets the generic avatar, image 1, resized
                        // on each redraw and not stored on the member.
                        if (bleBean.photoBitmap != null) {
                            icon = bleBean.photoBitmap;
                        } else {
                            Bitmap avator = getLocalImageBitmap(1);
                            if (avator != null) {
                                icon = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(avator, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                            }

                        }
                    }

                    if (icon != null && !TextUtils.isEmpty(bleBean.lat) && !TextUtils.isEmpty(bleBean.lng)) {
                        double lat, lng;
                        try {
                            lat = Double.parseDouble(bleBean.lat);
                            lng = Double.parseDouble(bleBean.lng);
                        } catch (Exception e) {
                            continue;
                        }
                        LatLng latLng = new LatLng(lat, lng);
                        // yOffset shifts the marker by half the icon height. These Baidu markers
                        // are draggable, while setGaoDeMarker makes its markers non-draggable and
                        // centres them with anchor 0.5, 0.5.
                        options.add(new com.baidu.mapapi.map.MarkerOptions().position(latLng).icon(icon).yOffset(icon.getBitmap().getHeight() / 2).title(bleBean.bleName)
                                .draggable(true));
                    }
                }
            }
            mBaiduMap.addOverlays(options);
        }
    }

    /**
     * 设置高德地图人物头像marker
     * @param dataList
     */
    private void setGaoDeMarker(List<FightMemberBean> dataList){
        // AMap counterpart of setMarker with the same icon choice and skip rules, writing dead
        // icons into gaoDePhotoBitmap instead of photoBitmap.
        if (presenter.getFightBean()!=null){
            ArrayList<MarkerOptions> options = new ArrayList<MarkerOptions>();
            for (int i=0;i<dataList.size();i++){
                FightMemberBean bleBean = dataList.get(i);

                com.amap.api.maps.model.BitmapDescriptor icon = null;
                if (bleBean!=null){
                    if (bleBean.hp==0||bleBean.out==1){//死亡或掉线
                        Bitmap avator;
                        if (TextUtils.equals(bleBean.team,"红队")){
                            avator = getLocalImageBitmap(3);
                        }else {
                            avator = getLocalImageBitmap(4);
                        }
                        if (avator!=null){
                            bleBean.gaoDePhotoBitmap = com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(avator, MyUtil.getFightMapIconSize(screenHeight,65),MyUtil.getFightMapIconSize(screenHeight,65)));
                            icon = bleBean.gaoDePhotoBitmap;
                        }

                    }else {//其他

                        if(bleBean.gaoDePhotoBitmap!=null){
                            icon = bleBean.gaoDePhotoBitmap;
                        }else {
                            Bitmap avator = getLocalImageBitmap(1);
                            if (avator!=null){
                                icon = com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(avator, MyUtil.getFightMapIconSize(screenHeight,65),MyUtil.getFightMapIconSize(screenHeight,65)));
                            }

                        }
                    }


                    if (icon!=null&&!TextUtils.isEmpty(bleBean.lat)&&!TextUtils.isEmpty(bleBean.lng)){
                        double lat,lng;
                        try {
                            lat = Double.parseDouble(bleBean.lat);
                            lng = Double.parseDouble(bleBean.lng);
                        }catch (Exception e){
                            continue;
                        }
                        com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(lat,lng);
                        options.add(new com.amap.api.maps.model.MarkerOptions().position(latLng).icon(icon).title(bleBean.bleName).anchor(0.5f,0.5f)
                                .draggable(false));
                    }

                }

            }

            // The false argument to addMarkers leaves the camera in place instead of moving it to
            // the new markers.
            aMap.addMarkers(options,false);

        }
    }

    /**
     * 从资源获取本地图片，带软引用内存缓存
     * @param parseMarkid 1:本人头像 2:本人死亡头像 3:红队死亡头像 4:蓝队死亡头像 6:本人地图定位头像 7:空投 8:轰炸
     * @return Bitmap，其他id返回null
     */
    private Bitmap getLocalImageBitmap(int parseMarkid) {
        // Every case follows one pattern: decode the mipmap when there is no cache entry or its
        // soft reference was cleared, store a new reference, then read the bitmap back through it.
        // Ids other than 1, 2, 3, 4, 6, 7 and 8 return null, and initMap and setMarker skip
        // drawing when they receive null.
        switch (parseMarkid){
            case 1://本人头像
                if (localImageCache.get(parseMarkid)==null||localImageCache.get(parseMarkid).get()==null){
                    Bitmap avator = MyUtil.getBitmap(this, R.mipmap.ic_avator);
                    SoftReference<Bitmap> softAvator = new SoftReference<Bitmap>(avator);
                    localImageCache.put(parseMarkid,softAvator);
                }

                return  localImageCache.get(parseMarkid).get();
            case 2://本人死亡头像
                if (localImageCache.get(parseMarkid)==null||localImageCache.get(parseMarkid).get()==null){
                    Bitmap headerView5 = MyUtil.getBitmap(this,R.mipmap.ic_avator_die_me);
                    SoftReference<Bitmap> softHeader5 = new SoftReference<Bitmap>(headerView5);
                    localImageCache.put(parseMarkid,softHeader5);
                }

                return  localImageCache.get(parseMarkid).get();
            case 3://红队死亡头像
                if (localImageCache.get(parseMarkid)==null||localImageCache.get(parseMarkid).get()==null){
                    Bitmap headerView3 = MyUtil.getBitmap(this,R.mipmap.ic_avator_die_red);
                    SoftReference<Bitmap> softHeader3 = new SoftReference<Bitmap>(headerView3);
                    localImageCache.put(parseMarkid,softHeader3);
                }

                return  localImageCache.get(parseMarkid).get();
            case 4://蓝队死亡头像
                if (localImageCache.get(parseMarkid)==null||localImageCache.get(parseMarkid).get()==null){
                    Bitmap headerView4 = MyUtil.getBitmap(this,R.mipmap.ic_avator_die_blue);
                    SoftReference<Bitmap> softHeader4 = new SoftReference<Bitmap>( headerView4);
                    localImageCache.put(parseMarkid,softHeader4);
                }

                return  localImageCache.get(parseMarkid).get();
            case 6://本人定位图标
                if (localImageCache.get(parseMarkid)==null||localImageCache.get(parseMarkid).get()==null){
                    Bitmap headerView6 = MyUtil.getBitmap(this,R.mipmap.horizontal_fight_me_locate);
                    SoftReference<Bitmap> softHeader6 = new SoftReference<Bitmap>( headerView6);
                    localImageCache.put(parseMarkid,softHeader6);
                }

                return  localImageCache.get(parseMarkid).get();

            case 7://空投
                if (localImageCache.get(parseMarkid)==null||localImageCache.get(parseMarkid).get()==null){
                    Bitmap drop = MyUtil.getBitmap(this,R.mipmap.horizontal_fight_drop);
                    SoftReference<Bitmap> softDrop = new SoftReference<Bitmap>( drop);
                    localImageCache.put(parseMarkid,softDrop);
                }

                return  localImageCache.get(parseMarkid).get();
            case 8://轰炸
                if (localImageCache.get(parseMarkid)==null||localImageCache.get(parseMarkid).get()==null){
                    Bitmap raid = MyUtil.getBitmap(this,R.mipmap.horizontal_fight_raid);
                    SoftReference<Bitmap> softRaid = new SoftReference<Bitmap>( raid);
                    localImageCache.put(parseMarkid,softRaid);
                }

                return  localImageCache.get(parseMarkid).get();
            default:return null;
        }

    }

    /**
     * One pending zone: the values chosen when it was placed plus the map objects that draw it.
     * The AMap path fills circle and marker and the Baidu path overlay and overlayIcon; the other
     * pair stays null.
     */
    class OverlayBean {
        public double lat, lng;
        int radius;
        int countDown;
        int damage;
        Overlay overlay,overlayIcon;
        Circle circle;
        Marker marker;
    }

    /**
     * One selectable option: level is the number used for the zone, levelName the label, and
     * isSelect the single-choice flag maintained by onItemClick.
     */
    class AirRaidLevelBean{
        int level ;
        String levelName;
        boolean isSelect;
        public AirRaidLevelBean(int level,String levelName){
            this.level = level;
            this.levelName = levelName;
        }
    }

    /**
     * Renders each option as a rounded tile whose background colour marks the selected state; the
     * text is white in both states, so only the background tells them apart.
     */
    public class AriRaidParamAdapter extends BaseQuickAdapter<AirRaidLevelBean, BaseViewHolder> {

        public AriRaidParamAdapter(List<AirRaidLevelBean> data) {
            super(R.layout.item_raid_param_h,data);
        }


        @Override
        protected void convert(BaseViewHolder helper, AirRaidLevelBean item) {
            RoundLinearLayout roundLinearLayout = helper.getView(R.id.raid_level_bg);
            if (item.isSelect){
                roundLinearLayout.setBgWithDownColor(mContext.getResources().getColor(R.color.colorFightNewText6));
                helper.setTextColor(R.id.level, resource.getColor(R.color.white));
            }else {
                roundLinearLayout.setBgWithDownColor(mContext.getResources().getColor(R.color.colorFightChatListBg));
                helper.setTextColor(R.id.level, resource.getColor(R.color.white));
            }
            helper.setText(R.id.level,item.levelName);
        }
    }

    /**
     * Each list keeps exactly one selected option: the tapped position is marked, every other
     * entry is cleared, then the label and the numeric field are updated and the whole grid is
     * redrawn. Zones already placed keep their old values.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter == rangeAdapter){
            for (int i = 0;i<rangeList.size();i++){
                if (i == position){
                    rangeList.get(i).isSelect = true;
                    airRaidRangeMsg.setText(rangeList.get(i).levelName);
                    airRaidRangeNum = rangeList.get(i).level;
                }else {
                    rangeList.get(i).isSelect = false;
                }
            }
            rangeAdapter.notifyDataSetChanged();
        }else if (adapter == timeAdapter){
            for (int i = 0;i<timeList.size();i++){
                if (i == position){
                    timeList.get(i).isSelect = true;
                    airRaidTimeMsg.setText(timeList.get(i).levelName);
                    airRaidTimeNum = timeList.get(i).level;
                }else {
                    timeList.get(i).isSelect = false;
                }
            }
            timeAdapter.notifyDataSetChanged();
        }else if (adapter == damageAdapter){
            for (int i = 0;i<damageList.size();i++){
                if (i == position){
                    damageList.get(i).isSelect = true;
                    airRaidDamageMsg.setText(damageList.get(i).levelName);
                    airRaidDamageNum = damageList.get(i).level;
                }else {
                    damageList.get(i).isSelect = false;
                }
            }
            damageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns the azimuth into a heading: values[0] of 300 gives 300 - 270 = 30, negated to -30, and
     * the map then receives -currentDegree = 30 as both the location arrow direction and the map
     * rotation. The map work runs only when getMapType() returns 2.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if(event.sensor.getType()==Sensor.TYPE_ORIENTATION){

            //手机屏幕朝上时default角度
            currentDegree = event.values[0]-270;

            //反向延长线
            currentDegree = -currentDegree;

            if (presenter.getMapType()==2){//当地图类型为百度

                // With both coordinates still 0 no position has arrived yet, so the update is
                // skipped rather than placing the arrow and camera at 0,0.
                if (presenter.getMyLat()==0&&presenter.getMyLng()==0){
                    return;
                }

                MyLocationData locData = new MyLocationData.Builder().direction(-currentDegree).accuracy( 0 )
                        .latitude(presenter.getMyLat()).longitude(presenter.getMyLng()).build();
                
                mBaiduMap.setMyLocationData(locData);

                // After the first fix the current zoom and centre are kept, so the user's panning
                // and zooming survive each sensor update and only rotation follows the device; the
                // first fix forces zoom 23 on the player's position.
                float nowZoom = mBaiduMap.getMapStatus().zoom;
                LatLng nowLat = mBaiduMap.getMapStatus().target;
                if (isFirstLoc){
                    nowZoom = 23;
                    isFirstLoc = false;
                    nowLat = new LatLng(presenter.getMyLat(),presenter.getMyLng());
                }
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.overlook(180f)
                        .rotate(-currentDegree)
                        .target(nowLat)
                        .zoom(nowZoom);

                //改变地图状态
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            }
        }

    }

    /**
     * Accuracy changes are ignored; only the azimuth in onSensorChanged is used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
