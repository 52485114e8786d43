/*
 * Lets a referee pick an air-drop point on a landscape map, choose helmet and armor levels and
 * counts, and send the drop over the presenter's socket. The presenter kept in MainApplication
 * decides whether an AMap or a Baidu map is built, and it pushes the user's position and the
 * circle, raid and drop state back through refreshMeLocate and refreshMap while this screen is
 * registered with it. The screen has two stages: a settings panel for levels and counts, then a
 * map stage where a tap places one pending drop marker and a confirm button sends it. Each redraw
 * from the presenter clears the map and rebuilds circles, raids, players and drops, then re-adds
 * the pending marker so it stays visible.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew.type1;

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
import com.mirozo.qzqfightoutside.fight.socketData.AirDropData;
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
 * Listens for clicks, for taps from both map SDKs, for the two level grids and for the orientation
 * sensor, so every callback ends up in the shared fields below. Which map objects are non-null
 * depends on the presenter's map type: 1 builds the AMap view, and any other value builds the
 * Baidu view.
 */
public class SetAirDropHActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapClickListener
        , ISetAirFunActivity, BaseQuickAdapter.OnItemClickListener, SensorEventListener, AMap.OnMapClickListener {

    /**
     * Baidu map view and map; both stay null on the AMap path, which is why the lifecycle methods
     * check for null before forwarding to them.
     */
    private com.baidu.mapapi.map.MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Shared presenter read from MainApplication in onCreate; it must already be set by then,
     * because getMapType is called on it straight away.
     */
    private BaseRefereeFightPresenter presenter;
    private UiSettings uiSettings;
    private SensorManager mSensorManager;
    /**
     * True until the camera has been centered on the user's own position once; refreshMeLocate
     * clears it on AMap and onSensorChanged clears it on Baidu.
     */
    private boolean isFirstLoc = true;
    /**
     * Starts at 0 and never drops below 0; the next button refuses to leave the settings stage
     * while this and armorSelectNum add up to 0.
     */
    private int helmetSelectNum = 0;//选中的头盔数量
    private int armorSelectNum = 0;//选中的护甲数量

    /**
     * Three levels per list, filled in initBottomView with level 1 preselected; onItemClick keeps
     * exactly one entry selected, and that entry's level goes into the strings sent with the drop.
     */
    private List<AirDropLevelBean> helmetList = new ArrayList<>();
    private List<AirDropLevelBean> armorList = new ArrayList<>();

    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * Heading derived from the orientation sensor in onSensorChanged and fed back into the Baidu
     * location arrow and the map rotation.
     */
    private float currentDegree = 0f;

    private ImageView mapBack, fightMapType1, fightMapType2;
    private ImageView locateBtn, airDropTip, airDropSure;
    private LinearLayout airDropBottom;
    private LinearLayout rightLayout;
    private TextView airDropHelmet, airDropArmor, airDropAll;


    private View settingLayoutBg;
    private LinearLayout settingLayout;
    private ImageView airDropNext, airDropLast;
    private TextView helmetNum;
    private ImageView helmetReduce, helmetAdd;
    private RecyclerView helmetRecyclerView;
    private AriDropParamAdapter helmetAdapter;
    private TextView armorNum;
    private ImageView armorReduce, armorAdd;
    private RecyclerView armorRecyclerView;
    private AriDropParamAdapter armorAdapter;

    /**
     * The single pending drop point: setAirDropCircle replaces it on each tap, setAirDrop re-adds
     * its marker after a redraw, and a successful send sets it to null.
     */
    private OverlayBean airDropOverlay = new OverlayBean();

    /**
     * Soft-reference cache of decoded marker images, keyed by getLocalImageBitmap's type number,
     * so redraws reuse one bitmap per key until memory pressure clears it.
     */
    private Map<Integer, SoftReference<Bitmap>> localImageCache = new HashMap<>();
    /**
     * AMap view and map, null on the Baidu path; myLocationStyle is only built on that path.
     */
    private MapView gaoDeMapView;
    private AMap aMap;
    private MyLocationStyle myLocationStyle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: initView and initBottomView must both run before showBottom,
        // which toggles views found by each of them. The map is built from the presenter's map
        // type before setAirDropActivity registers this screen, so refresh callbacks are
        // registered only once a map exists.
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Landscape is forced; the sizing in initView and initBottomView scales every margin and
        // padding by screenHeight.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        setContentView(R.layout.activity_air_drop_h);


        // Read once; every later branch between the AMap and Baidu code asks this same presenter
        // for its map type.
        presenter = MainApplication.refereeFightPresenter;
        initView();
        initBottomView();
        if (presenter.getMapType() == 1) {
            initGaoDeMapView(savedInstanceState);
        } else {
            initMap();
        }
        showBottom();
        // Registers this screen so the presenter can call refreshMeLocate and refreshMap;
        // onDestroy undoes it.
        presenter.setAirDropActivity(this);

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Forwards the saved state to the AMap view, which received the same bundle in onCreate
        // through initGaoDeMapView; the Baidu view gets no such call here.
        super.onSaveInstanceState(outState);
        if (gaoDeMapView != null) {
            gaoDeMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Builds the settings stage: two three-column grids, one for helmet levels and one for armor
     * levels, each backed by its own list and adapter, plus minus and plus buttons for the single
     * count of each kind.
     */
    private void initBottomView() {

        settingLayoutBg = findViewById(R.id.setting_layout_bg);
        settingLayout = (LinearLayout) findViewById(R.id.setting_layout);
        // Sizes come from design numbers scaled by screenHeight through MyUtil; the padding line
        // scales directly against a 1080 height, so with screenHeight 720 the left padding is
        // 720*124/1080, which integer division makes 82.
        MyUtil.setMarginLayoutParams(settingLayout, screenHeight, 1188, 766, 0, 270, 26, 0);
        settingLayout.setPadding(screenHeight * 124 / 1080, screenHeight * 58 / 1080, screenHeight * 124 / 1080, screenHeight * 80 / 1080);

        // Level 1 is preselected, so the summary and the drop list always have a selected level
        // even if the user never taps a grid cell.
        AirDropLevelBean helmetBean1 = new AirDropLevelBean(1, "一级盔");
        helmetBean1.isSelect = true;
        AirDropLevelBean helmetBean2 = new AirDropLevelBean(2, "二级盔");
        AirDropLevelBean helmetBean3 = new AirDropLevelBean(3, "三级盔");
        helmetList.add(helmetBean1);
        helmetList.add(helmetBean2);
        helmetList.add(helmetBean3);

        AirDropLevelBean armorBean1 = new AirDropLevelBean(1, "一级甲");
        armorBean1.isSelect = true;

        AirDropLevelBean armorBean2 = new AirDropLevelBean(2, "二级甲");
        AirDropLevelBean armorBean3 = new AirDropLevelBean(3, "三级甲");
        armorList.add(armorBean1);
        armorList.add(armorBean2);
        armorList.add(armorBean3);

        helmetNum = (TextView) findViewById(R.id.helmet_num);
        helmetReduce = (ImageView) findViewById(R.id.helmet_reduce);
        helmetAdd = (ImageView) findViewById(R.id.helmet_add);
        helmetReduce.setOnClickListener(this);
        helmetAdd.setOnClickListener(this);
        helmetRecyclerView = (RecyclerView) findViewById(R.id.helmet_recyclerView);
        // Three columns match the three level entries, so all levels sit in one row.
        helmetRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        helmetRecyclerView.addItemDecoration(new SpaceItemDecoration(MyUtil.dip2px(this, 15), 4));
        helmetAdapter = new AriDropParamAdapter(helmetList);
        // The activity handles item clicks for both adapters and tells them apart by reference in
        // onItemClick.
        helmetAdapter.setOnItemClickListener(this);
        helmetRecyclerView.setAdapter(helmetAdapter);


        armorNum = (TextView) findViewById(R.id.armor_num);
        armorReduce = (ImageView) findViewById(R.id.armor_reduce);
        armorAdd = (ImageView) findViewById(R.id.armor_add);
        armorReduce.setOnClickListener(this);
        armorAdd.setOnClickListener(this);
        armorRecyclerView = (RecyclerView) findViewById(R.id.armor_recyclerView);
        armorRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        armorRecyclerView.addItemDecoration(new SpaceItemDecoration(MyUtil.dip2px(this, 15), 4));
        armorAdapter = new AriDropParamAdapter(armorList);
        armorAdapter.setOnItemClickListener(this);
        armorRecyclerView.setAdapter(armorAdapter);

        // Next and last switch between the settings stage and the map stage; their margins mirror
        // each other on the left and right sides.
        airDropNext = (ImageView) findViewById(R.id.air_drop_next);
        airDropNext.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(airDropNext, screenHeight, 90, 207, 0, 66, 26, 0);
        airDropLast = (ImageView) findViewById(R.id.air_drop_last);
        airDropLast.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(airDropLast, screenHeight, 90, 207, 0, 66, 0, 26);
    }

    /**
     * Settings stage: the panel and the next button are shown, while the map-stage controls (last
     * button, tip, confirm and the right-side map buttons) are hidden.
     */
    private void showBottom() {
        settingLayoutBg.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.VISIBLE);
        airDropNext.setVisibility(View.VISIBLE);
        airDropLast.setVisibility(View.GONE);
        airDropTip.setVisibility(View.GONE);
        airDropSure.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
    }

    /**
     * Map stage, the exact inverse of showBottom; onClick only reaches it once at least one helmet
     * or armor is counted.
     */
    private void closeBottom() {
        settingLayoutBg.setVisibility(View.GONE);
        settingLayout.setVisibility(View.GONE);
        airDropNext.setVisibility(View.GONE);
        airDropLast.setVisibility(View.VISIBLE);
        airDropTip.setVisibility(View.VISIBLE);
        airDropSure.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
    }

    private void initView() {
        // The sensor manager is fetched here and used by onResume and onPause to register and
        // unregister the orientation listener.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mapBack = (ImageView) findViewById(R.id.map_back);
        mapBack.setOnClickListener(this);
        // Each control is sized and placed from design numbers scaled by screenHeight;
        // airDropBottom is also clickable and returns to the settings stage.
        MyUtil.setMarginLayoutParams(mapBack, screenHeight, 90, 90, 41, 0, 32, 0);
        rightLayout = (LinearLayout) findViewById(R.id.right_layout);
        MyUtil.setMarginLayoutParamsNoSize(rightLayout, screenHeight, 0, 0, 0, 40);
        fightMapType1 = (ImageView) findViewById(R.id.fight_map_type_1);
        fightMapType2 = (ImageView) findViewById(R.id.fight_map_type_2);
        fightMapType1.setOnClickListener(this);
        fightMapType2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightMapType1, screenHeight, 66, 150, 0, 0, 0, 0);
        MyUtil.setMarginLayoutParams(fightMapType2, screenHeight, 66, 150, 0, 0, 0, 0);
        locateBtn = (ImageView) findViewById(R.id.locate_btn);
        locateBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(locateBtn, screenHeight, 90, 90, 43, 0, 0, 0);
        airDropTip = (ImageView) findViewById(R.id.air_drop_tip);
        MyUtil.setMarginLayoutParams(airDropTip, screenHeight, 688, 127, 21, 0, 0, 0);
        airDropSure = (ImageView) findViewById(R.id.air_drop_sure);
        airDropSure.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(airDropSure, screenHeight, 195, 90, 0, 0, 64, 0);
        airDropBottom = (LinearLayout) findViewById(R.id.air_drop_bottom);
        airDropBottom.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(airDropBottom, screenHeight, 799, 234, 0, 50, 0, 0);
        airDropBottom.setPadding(0, screenHeight * 56 / 1080, 0, screenHeight * 29 / 1080);
        airDropHelmet = (TextView) findViewById(R.id.air_drop_helmet);
        airDropArmor = (TextView) findViewById(R.id.air_drop_armor);
        airDropAll = (TextView) findViewById(R.id.air_drop_all);
    }

    /**
     * Builds the Baidu map with rotate and overlook gestures off and zoom controls hidden, turns
     * the my-location layer on with the key 6 icon scaled to 44 by 61, and applies the fight's
     * custom style when one is set.
     */
    private void initMap() {
        mMapView = (com.baidu.mapapi.map.MapView) findViewById(R.id.bmapView);
        mMapView.setVisibility(View.VISIBLE);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        //普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMapClickListener(this);
        uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        mMapView.showZoomControls(false);
        Bitmap meLocateBitmap = getLocalImageBitmap(6);
        // If the image cannot be loaded, the map keeps its default location configuration.
        if (meLocateBitmap != null) {
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(meLocateBitmap, 44, 61));
            MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, descriptor);
            mBaiduMap.setMyLocationConfiguration(configuration);
        }
        // A custom style is applied only when the presenter has a fight bean with a non-empty
        // mapStyle id; the callbacks all return false and do nothing else.
        if (presenter.getFightBean() != null && !TextUtils.isEmpty(presenter.getFightBean().mapStyle)) {
            //定制地图设置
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

    /**
     * Builds the AMap view; onCreate must get the saved bundle before getMap is used, matching the
     * forwarding in onSaveInstanceState.
     */
    private void initGaoDeMapView(Bundle savedInstanceState) {
        gaoDeMapView = (MapView) findViewById(R.id.gaode_map_view);
        gaoDeMapView.setVisibility(View.VISIBLE);
        gaoDeMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = gaoDeMapView.getMap();
        }
        // The location layer refreshes every 1000 ms and uses the key 6 icon at 44 by 61; the
        // stroke and fill colors have alpha 0, so no accuracy circle is drawn.
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);
        myLocationStyle.interval(1000);
        Bitmap bitmap = getLocalImageBitmap(6);
        com.amap.api.maps.model.BitmapDescriptor myLocationIcon = com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, 44, 61));
        myLocationStyle.myLocationIcon(myLocationIcon);
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(-100);
        // Taps on this map arrive at the AMap onMapClick overload and place the pending drop.
        aMap.setOnMapClickListener(this);
    }

    @Override
    protected void onPause() {
        // Stops orientation updates while the screen is hidden, so no sensor callback animates a
        // paused map, and forwards the pause to whichever map view exists.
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
        // Registers again at game rate on every resume, balancing the unregister in onPause.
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

    @Override
    protected void onDestroy() {
        // The map views are destroyed first; clearing this screen from the presenter comes last.
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (gaoDeMapView != null) {
            gaoDeMapView.onDestroy();
        }
        presenter.setAirDropActivity(null);
    }

    /**
     * Baidu tap; all three tap callbacks lead into setAirDropCircle, so a tap on open map or on a
     * point of interest moves the pending drop.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        setAirDropCircle(latLng.latitude, latLng.longitude);
    }

    @Override
    public void onMapPoiClick(MapPoi mapPoi) {
        setAirDropCircle(mapPoi.getPosition().latitude, mapPoi.getPosition().longitude);
    }

    /**
     * AMap tap, taking the same path as the Baidu callbacks.
     */
    @Override
    public void onMapClick(com.amap.api.maps.model.LatLng latLng) {
        setAirDropCircle(latLng.latitude, latLng.longitude);
    }


    /**
     * Replaces the pending drop: removes the old Baidu overlay or AMap marker, builds a fresh
     * OverlayBean, adds a marker with image key 7 on the active map, and stores the coordinates
     * and the item list. Only one of overlay and marker is ever set, matching the map type; the
     * other stays null.
     */
    private void setAirDropCircle(double lat, double lng) {
        //空投
        if (airDropOverlay != null) {
            if (airDropOverlay.overlay != null) {
                airDropOverlay.overlay.remove();
            }
            if (airDropOverlay.marker != null) {
                airDropOverlay.marker.remove();
            }
            airDropOverlay = null;
        }
        // The block above always leaves airDropOverlay null, so a new bean is created here on
        // every call.
        if (airDropOverlay == null) {
            airDropOverlay = new OverlayBean();
        }
        if (presenter.getMapType() == 1) {
            // Marker size comes from MyUtil.getFightMapIconSize with 90 by 129 against
            // screenHeight, and the drop z-index constant sets its layer against raid and player
            // markers.
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new com.amap.api.maps.model.LatLng(lat, lng))
                    .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7), MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129))))
                    .title("空投")
                    .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                    .draggable(false);
            airDropOverlay.marker = aMap.addMarker(markerOptions);
        } else {
            //参数：位置 +图片+标题
            OverlayOptions overlayOptions = new com.baidu.mapapi.map.MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7), MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129))))
                    .title("空投")
                    .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                    .draggable(false);
            airDropOverlay.overlay = mBaiduMap.addOverlay(overlayOptions);
        }

        // The coordinates are kept apart from the marker, so confirm and setAirDrop can redraw the
        // point after it has been removed or the map cleared.
        airDropOverlay.lat = lat;
        airDropOverlay.lng = lng;
        // Each selected level is repeated once per unit. For example, helmet level 2 with a count
        // of 3 and armor level 1 with a count of 2 gives helmet2, helmet2, helmet2, armor1,
        // armor1. The list is built when the point is tapped and built again when confirm is
        // pressed, so later count or level changes are sent too.
        List<String> select = new ArrayList<>();
        for (int i = 0; i < helmetList.size(); i++) {
            if (helmetList.get(i).isSelect) {
                for (int j = 0; j < helmetSelectNum; j++) {
                    select.add("helmet" + helmetList.get(i).level);
                }
            }
        }
        for (int i = 0; i < armorList.size(); i++) {
            if (armorList.get(i).isSelect) {
                for (int j = 0; j < armorSelectNum; j++) {
                    select.add("armor" + armorList.get(i).level);
                }
            }
        }

        airDropOverlay.type = select;
    }

    @Override
    public void onClick(View view) {
        // Dispatches every button; the map-type buttons call the AMap or Baidu helper depending on
        // the presenter's map type.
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
            case R.id.air_drop_sure:
                // The handle that is checked depends on the map type, because setAirDropCircle and
                // setAirDrop only fill the one for the active map; a tap on confirm before any map
                // tap only shows a toast.
                if (presenter.getMapType() == 1) {
                    if (airDropOverlay == null || airDropOverlay.marker == null) {
                        MyToast.showText(this, "未选择空投降落点");
                        return;
                    }
                } else {
                    if (airDropOverlay == null || airDropOverlay.overlay == null) {
                        MyToast.showText(this, "未选择空投降落点");
                        return;
                    }
                }
                // Redraws the point at its stored coordinates just before sending, so the marker
                // and the item list match the current counts and levels.
                setAirDropCircle(airDropOverlay.lat, airDropOverlay.lng);
                pushAirDrop();
                break;
            case R.id.air_drop_next:
                // Keeps the user on the settings stage while both counts are 0, since the drop
                // would otherwise carry an empty item list.
                if ((helmetSelectNum + armorSelectNum) == 0) {
                    MyToast.showText(this, "未选择空投物资");
                    return;
                }
                closeBottom();
                break;
            case R.id.air_drop_last:
                showBottom();
                break;
            // Tapping the bottom summary also goes back to the settings stage.
            case R.id.air_drop_bottom:
                showBottom();
                break;
            case R.id.helmet_reduce:
                // Minus stops at 0, while plus has no upper bound; each change updates the count
                // label first and then the summary through setHelmetNum.
                if (helmetSelectNum > 0) {
                    helmetSelectNum = helmetSelectNum - 1;
                    helmetNum.setText("" + helmetSelectNum);
                    setHelmetNum();
                }
                break;
            case R.id.helmet_add:
                helmetSelectNum = helmetSelectNum + 1;
                helmetNum.setText("" + helmetSelectNum);
                setHelmetNum();
                break;
            case R.id.armor_reduce:
                if (armorSelectNum > 0) {
                    armorSelectNum = armorSelectNum - 1;
                    armorNum.setText("" + armorSelectNum);
                    setArmorNum();
                }
                break;
            case R.id.armor_add:
                armorSelectNum = armorSelectNum + 1;
                armorNum.setText("" + armorSelectNum);
                setArmorNum();
                break;
        }
    }

    /**
     * Writes the selected helmet level and count into the summary and refreshes the total; for
     * example, a helmet count of 3 with an armor count of 2 shows levelName*3 and a total of 5.
     * Only the selected entry writes, and exactly one is selected.
     */
    private void setHelmetNum() {
        for (int i = 0; i < helmetList.size(); i++) {
            if (helmetList.get(i).isSelect) {
                airDropHelmet.setText(helmetList.get(i).levelName + "*" + helmetSelectNum);
                airDropAll.setText(helmetSelectNum + armorSelectNum + "件");
            }
        }
    }

    /**
     * Armor counterpart of setHelmetNum; both rewrite the shared total, so a change to either
     * count keeps it current.
     */
    private void setArmorNum() {
        for (int i = 0; i < armorList.size(); i++) {
            if (armorList.get(i).isSelect) {
                airDropArmor.setText(armorList.get(i).levelName + "*" + armorSelectNum);
                airDropAll.setText(helmetSelectNum + armorSelectNum + "件");
            }
        }
    }


    /**
     * Baidu map type: 1 gives the normal map and any other value the satellite map; the two button
     * images swap between their _d and _u variants so the two buttons always show opposite states.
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
     * AMap counterpart, with the same mapping of 1 to the normal map and any other value to
     * satellite.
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
     * Recenters on the presenter's stored position: AMap jumps there at zoom 22, while Baidu
     * animates there at zoom 23.
     */
    private void backLocate() {
        //回到定位点
        if (presenter.getMapType() == 1) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(presenter.getMyLat(), presenter.getMyLng()), 22));
        } else {
            MapStatus.Builder builder = new MapStatus.Builder();
            LatLng ll = new LatLng(presenter.getMyLat(), presenter.getMyLng());
            builder.target(ll).zoom(23f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }

    }

    /**
     * Sends the pending drop as an AirDrop socket message carrying the coordinates passed through
     * MyUtil.getSixDecimal, the item list, the fight and the user id; it does nothing when no drop
     * is pending.
     */
    private void pushAirDrop() {
        if (airDropOverlay != null) {
            AirDropData airDropData = new AirDropData();
            airDropData.cmd = "AirDrop";
            airDropData.lat = String.valueOf(MyUtil.getSixDecimal(airDropOverlay.lat));
            // An empty latitude string is sent as "0" instead.
            if (TextUtils.isEmpty(airDropData.lat)) {
                airDropData.lat = "0";
            }
            airDropData.lng = String.valueOf(MyUtil.getSixDecimal(airDropOverlay.lng));
            if (TextUtils.isEmpty(airDropData.lat)) {
                airDropData.lng = "0";
            }
            airDropData.types = airDropOverlay.type;
            airDropData.fight = presenter.getFight();
            airDropData.user = sharePreferenceUtil.getUserId();
            // On success the pending drop is cleared and the screen closes. On failure or an
            // invalid result only the message is shown, so the point and the counts remain and
            // confirm can be pressed again.
            presenter.sendSocketMsg(airDropData, new MessageQueen.OnSendMsgCallback() {
                @Override
                public void sendMsgSuccess(String objectId) {
                    airDropOverlay = null;
                    MyToast.showText(SetAirDropHActivity.this, "设置空投成功");
                    finish();
                }

                @Override
                public void sendMsgFailure(String message) {
                    MyToast.showText(SetAirDropHActivity.this, message);
                }

                @Override
                public void sendMsgInvalid(String message) {
                    MyToast.showText(SetAirDropHActivity.this, message);
                }
            });
        }

    }

    /**
     * Acts only on AMap: the first call centers the camera at zoom 22 on the presenter's stored
     * position, not on the passed arguments, and later calls do nothing. On Baidu the first
     * centering happens in onSensorChanged.
     */
    @Override
    public void refreshMeLocate(double lat, double lng) {

        //自己的定位
        if (presenter.getMapType() == 1) {
            if (isFirstLoc) {
                isFirstLoc = false;
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(presenter.getMyLat(), presenter.getMyLng()), 22));
            }
        }
    }

    /**
     * Full redraw on each presenter update: clear the maps, then draw the circle, raids, players
     * and drops in that order. Clearing also removes the pending drop marker, which is why
     * setAirDrop re-adds it last and stores the new handle.
     */
    @Override
    public void refreshMap(LocationAcceptCircle acceptCircle
            , List<LocationAcceptAirRaid> acceptAirRaidList
            , List<LocationAcceptAirDrop> acceptAirDropList) {
        if (mBaiduMap != null) {
            mBaiduMap.clear();
        }
        if (aMap != null) {
            aMap.clear(true);
        }

        //圈
        setCircle(acceptCircle);
        //轰炸
        setAirRaid(acceptAirRaidList);
        //参赛者的位置
        if (presenter.getMapType() == 1) {
            // Fight type 4 keeps one member list in RFightingV2Type4Presenter, while other types
            // keep red and blue lists in RFightingV2Presenter, so the presenter must be of the
            // matching class or the cast throws.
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
        //空投
        setAirDrop(acceptAirDropList);

    }


    /**
     * 绘制当前圈和下一个圈
     *
     * @param acceptCircle
     */
    private void setCircle(LocationAcceptCircle acceptCircle) {
        // Draws the current circle only when both center strings are non-empty; the AMap branch
        // takes its radius from the message, and the Baidu branch takes it from the fight bean's
        // circleR.
        if (acceptCircle != null && !TextUtils.isEmpty(acceptCircle.lat) && !TextUtils.isEmpty(acceptCircle.lng)) {
            //圈
            if (presenter.getMapType() == 1) {
                com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(Double.parseDouble(acceptCircle.lat), Double.parseDouble(acceptCircle.lng));
                CircleOptions circleOptions = new CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                        .center(latLng)
                        .strokeColor(resource.getColor(R.color.colorCircleOne))
                        .strokeWidth(2)
                        .radius(acceptCircle.radius);
                aMap.addCircle(circleOptions);
            } else {
                LatLng latLng = new LatLng(Double.parseDouble(acceptCircle.lat), Double.parseDouble(acceptCircle.lng));
                com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                        .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                        .center(latLng)
                        .stroke(new Stroke(2, resource.getColor(R.color.colorCircleOne)))
                        .radius(presenter.getFightBean().circleR);
                mBaiduMap.addOverlay(circleOptions);
            }

        }
        // Next circle: drawn only when the message radius is over 10, with radius minus distance
        // as its size. For example, radius 200 and distance 150 give a circle of 50; radius 200
        // and distance 195 leave 5, which is under 10, so a fixed circle of 10 marks the point
        // instead.
        if (acceptCircle != null && !TextUtils.isEmpty(acceptCircle.nextLat) && !TextUtils.isEmpty(acceptCircle.nextLng) && acceptCircle.radius > 10) {
            if ((acceptCircle.radius - acceptCircle.distance) >= 10) {
                //圈2
                if (presenter.getMapType() == 1) {
                    com.amap.api.maps.model.LatLng latLng2 = new com.amap.api.maps.model.LatLng(Double.parseDouble(acceptCircle.nextLat), Double.parseDouble(acceptCircle.nextLng));
                    CircleOptions circleOptions2 = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng2)
                            .strokeColor(resource.getColor(R.color.colorCircleTwo))
                            .strokeWidth(2)
                            .radius((acceptCircle.radius - acceptCircle.distance));
                    aMap.addCircle(circleOptions2);
                } else {
                    LatLng latLng2 = new LatLng(Double.parseDouble(acceptCircle.nextLat), Double.parseDouble(acceptCircle.nextLng));
                    com.baidu.mapapi.map.CircleOptions circleOptions2 = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng2)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo)))
                            .radius((acceptCircle.radius - acceptCircle.distance));
                    mBaiduMap.addOverlay(circleOptions2);
                }
            } else {
                //一个点
                if (presenter.getMapType() == 1) {
                    com.amap.api.maps.model.LatLng latLng2 = new com.amap.api.maps.model.LatLng(Double.parseDouble(acceptCircle.nextLat), Double.parseDouble(acceptCircle.nextLng));
                    CircleOptions circleOptions2 = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng2)
                            .strokeColor(resource.getColor(R.color.colorCircleTwo))
                            .strokeWidth(2)
                            .radius(10);
                    aMap.addCircle(circleOptions2);
                } else {
                    LatLng latLng2 = new LatLng(Double.parseDouble(acceptCircle.nextLat), Double.parseDouble(acceptCircle.nextLng));
                    com.baidu.mapapi.map.CircleOptions circleOptions2 = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorCircleTwoHalf))
                            .center(latLng2)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorCircleTwo)))
                            .radius(10);
                    mBaiduMap.addOverlay(circleOptions2);
                }
            }

        }
    }

    /**
     * Each raid gets a filled circle of its own radius plus a marker with image key 8 at its
     * center; a null list draws nothing.
     */
    private void setAirRaid(List<LocationAcceptAirRaid> acceptAirRaidList) {
        if (acceptAirRaidList != null) {
            for (int i = 0; i < acceptAirRaidList.size(); i++) {
                LocationAcceptAirRaid airRaid = acceptAirRaidList.get(i);
                if (presenter.getMapType() == 1) {
                    com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(Double.parseDouble(airRaid.lat), Double.parseDouble(airRaid.lng));
                    CircleOptions circleOptions = new CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                            .center(latLng)
                            .strokeColor(resource.getColor(R.color.colorAirRaid))
                            .strokeWidth(2)
                            .radius(airRaid.radius);
                    aMap.addCircle(circleOptions);

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(latLng)
                            .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8), MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129))))
                            .title("轰炸")
                            .zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                            .draggable(false);
                    aMap.addMarker(markerOptions);
                } else {
                    LatLng latLng = new LatLng(Double.parseDouble(airRaid.lat), Double.parseDouble(airRaid.lng));
                    com.baidu.mapapi.map.CircleOptions circleOptions = new com.baidu.mapapi.map.CircleOptions()
                            .fillColor(resource.getColor(R.color.colorAirRaidHalf))
                            .center(latLng)
                            .stroke(new Stroke(2, resource.getColor(R.color.colorAirRaid)))
                            .radius(airRaid.radius);
                    mBaiduMap.addOverlay(circleOptions);
                    //参数：位置 +图片+标题
                    OverlayOptions overlayOptions = new com.baidu.mapapi.map.MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(8), MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129))))
                            .title("轰炸")
                            .zIndex(ValueBean.MAP_MARKER_AIR_RAID_ZINDEX)
                            .draggable(false);
                    mBaiduMap.addOverlay(overlayOptions);
                }
            }
        }
    }

    /**
     * Draws every drop the presenter reported, each with image key 7, then re-adds the pending
     * local drop, if any, and stores the new handle so the next tap can remove it.
     */
    private void setAirDrop(List<LocationAcceptAirDrop> acceptAirDropList) {
        if (acceptAirDropList != null) {
            for (int i = 0; i < acceptAirDropList.size(); i++) {
                LocationAcceptAirDrop airDrop = acceptAirDropList.get(i);
                if (presenter.getMapType() == 1) {
                    com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(Double.parseDouble(airDrop.lat), Double.parseDouble(airDrop.lng));
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(latLng)
                            .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7), MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129))))
                            .title("空投")
                            .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                            .draggable(false);
                    aMap.addMarker(markerOptions);
                } else {
                    LatLng latLng = new LatLng(Double.parseDouble(airDrop.lat), Double.parseDouble(airDrop.lng));
                    //参数：位置 +图片+标题
                    OverlayOptions overlayOptions = new com.baidu.mapapi.map.MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7), MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129))))
                            .title("空投")
                            .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                            .draggable(false);
                    mBaiduMap.addOverlay(overlayOptions);
                }
            }
        }
        // refreshMap has already cleared the old marker, so the handle is overwritten here rather
        // than removed first.
        if (airDropOverlay != null) {
            if (presenter.getMapType() == 1) {
                com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(airDropOverlay.lat, airDropOverlay.lng);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7), MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129))))
                        .title("空投")
                        .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                        .draggable(false);
                airDropOverlay.marker = aMap.addMarker(markerOptions);
            } else {
                LatLng latLng = new LatLng(airDropOverlay.lat, airDropOverlay.lng);

                //参数：位置 +图片+标题
                OverlayOptions overlayOptions = new com.baidu.mapapi.map.MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(getLocalImageBitmap(7), MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129))))
                        .title("空投")
                        .zIndex(ValueBean.MAP_MARKER_AIR_DROP_ZINDEX)
                        .draggable(false);
                airDropOverlay.overlay = mBaiduMap.addOverlay(overlayOptions);
            }
        }
    }

    //百度地图标记人员
    private void setMarker(List<FightMemberBean> list) {
        // Collects all player markers into one list and adds them with a single addOverlays call;
        // nothing is drawn while the presenter has no fight bean.
        if (presenter.getFightBean() != null) {
            List<OverlayOptions> optionsList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                FightMemberBean userBean = list.get(i);
                Bitmap bitmap = null;
                BitmapDescriptor bitmapDescriptor = null;
                if (userBean != null) {
                    // Players whose hp is not 0 and whose out is not 1 show their cached
                    // photoBitmap, or the default avatar (key 1) scaled to a 65 square. All others
                    // get the red icon when team equals 红队 and the blue one otherwise, and that
                    // icon is cached into photoBitmap.
                    if ((userBean.hp != 0 && userBean.out != 1)) {
                        //显示比赛选择的图片
                        if (userBean.photoBitmap != null) {
                            bitmapDescriptor = userBean.photoBitmap;
                        } else {
                            bitmap = getLocalImageBitmap(1);
                            if (bitmap != null) {
                                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                            }
                        }
                    } else {
                        if (TextUtils.equals(userBean.team, "红队")) {
                            bitmap = getLocalImageBitmap(3);
                        } else {
                            bitmap = getLocalImageBitmap(4);
                        }
                        if (bitmap != null) {
                            userBean.photoBitmap = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                            bitmapDescriptor = userBean.photoBitmap;
                        }
                    }


                    // Members with no icon, an empty coordinate or coordinates that fail to parse
                    // are skipped one by one rather than stopping the whole list.
                    if (bitmapDescriptor != null && !TextUtils.isEmpty(userBean.lat) && !TextUtils.isEmpty(userBean.lng)) {
                        double lt;
                        double ln;
                        try {
                            lt = Double.parseDouble(userBean.lat);
                            ln = Double.parseDouble(userBean.lng);
                        } catch (Exception e) {
                            continue;
                        }
                        LatLng latLng = new LatLng(lt, ln);
                        OverlayOptions option = new com.baidu.mapapi.map.MarkerOptions()
                                .position(latLng)
                                .icon(bitmapDescriptor)
                                .yOffset(bitmapDescriptor.getBitmap().getHeight() / 2)//让覆盖物向下偏移自身图标1/2的位置，点击图标的实际位置为maker的底部中心点
                                .title(userBean.bleName)
                                .zIndex(ValueBean.MAP_MARKER_USER_ZINDEX)
                                .draggable(true);
                        optionsList.add(option);
                    }
                }
            }
            // One batch call adds every collected marker; if the list is empty, no marker is
            // added.
            mBaiduMap.addOverlays(optionsList);
        }
    }

    /**
     * 高德地图标记人员
     * @param Data
     */
    private void setGaoDeMarker(List<FightMemberBean> Data) {
        // AMap version of setMarker: it caches the icons in gaoDePhotoBitmap instead, anchors each
        // marker at its center instead of using a y offset, and adds all markers with one
        // addMarkers call.
        if (presenter.getFightBean() != null) {
            ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
            for (int i = 0; i < Data.size(); i++) {
                FightMemberBean userBean = Data.get(i);
                com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor = null;
                Bitmap bitmap = null;
                if (userBean != null) {
                    if ((userBean.hp != 0 && userBean.out != 1)) {
                        //显示比赛选择的图片
                        if (userBean.gaoDePhotoBitmap != null) {
                            bitmapDescriptor = userBean.gaoDePhotoBitmap;
                        } else {
                            bitmap = getLocalImageBitmap(1);
                            if (bitmap != null) {
                                bitmapDescriptor = com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                            }
                        }
                    } else {
                        if (TextUtils.equals(userBean.team, "红队")) {
                            bitmap = getLocalImageBitmap(3);
                        } else {
                            bitmap = getLocalImageBitmap(4);
                        }
                        if (bitmap != null) {
                            userBean.gaoDePhotoBitmap = com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                            bitmapDescriptor = userBean.gaoDePhotoBitmap;
                        }
                    }
                    if (bitmapDescriptor != null && !TextUtils.isEmpty(userBean.lat) && !TextUtils.isEmpty(userBean.lng)) {
                        double lt;
                        double ln;
                        try {
                            lt = Double.parseDouble(userBean.lat);
                            ln = Double.parseDouble(userBean.lng);
                        } catch (Exception e) {
                            continue;
                        }
                        com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(lt, ln);
                        MarkerOptions markerOption = new MarkerOptions()
                                .position(latLng)
                                .icon(bitmapDescriptor)
                                .title(userBean.bleName)
                                .anchor(0.5f, 0.5f)
                                .zIndex(ValueBean.MAP_MARKER_USER_ZINDEX)
                                .draggable(false);
                        markerOptions.add(markerOption);
                    }
                }
            }
            aMap.addMarkers(markerOptions, false);
        }

    }

    /**
     * Returns the image for a type key, decoding it through MyUtil.getBitmap on first use or after
     * its soft reference has been cleared. Keys 1, 2, 3, 4, 6, 7 and 8 each map to one mipmap
     * resource, and any other key returns null.
     */
    private Bitmap getLocalImageBitmap(int type) {
        switch (type) {
            case 1:
                // The check covers both a missing entry and an entry whose bitmap the garbage
                // collector has reclaimed.
                if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(this, R.mipmap.ic_avator);
                    SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
                    localImageCache.put(type, softReference);
                }
                return localImageCache.get(type).get();
            //被识别本人
            case 2:
                if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(this, R.mipmap.ic_avator_die_me);
                    SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
                    localImageCache.put(type, softReference);
                }
                return localImageCache.get(type).get();
            //被识别 红
            case 3:
                if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(this, R.mipmap.ic_avator_die_red);
                    SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
                    localImageCache.put(type, softReference);
                }
                return localImageCache.get(type).get();
            //被识别 蓝
            case 4:
                if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(this, R.mipmap.ic_avator_die_blue);
                    SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
                    localImageCache.put(type, softReference);
                }
                return localImageCache.get(type).get();
            //我的定位图标
            case 6:
                if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(this, R.mipmap.horizontal_fight_me_locate);
                    SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
                    localImageCache.put(type, softReference);
                }
                return localImageCache.get(type).get();
            //空投
            case 7:
                if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(this, R.mipmap.horizontal_fight_drop);
                    SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
                    localImageCache.put(type, softReference);
                }
                return localImageCache.get(type).get();
            //轰炸
            case 8:
                if (localImageCache.get(type) == null || localImageCache.get(type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(this, R.mipmap.horizontal_fight_raid);
                    SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
                    localImageCache.put(type, softReference);
                }
                return localImageCache.get(type).get();
        }
        return null;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Single selection per grid: the tapped row is selected and the others cleared, the
        // summary is rewritten with the new level and the unchanged count, and the adapter then
        // redraws every row.
        if (adapter == helmetAdapter) {
            for (int i = 0; i < helmetList.size(); i++) {
                if (i == position) {
                    helmetList.get(i).isSelect = true;
                    airDropHelmet.setText(helmetList.get(i).levelName + "*" + helmetSelectNum);
                    airDropAll.setText(helmetSelectNum + armorSelectNum + "件");
                } else {
                    helmetList.get(i).isSelect = false;
                }
            }
            helmetAdapter.notifyDataSetChanged();
        } else if (adapter == armorAdapter) {
            for (int i = 0; i < armorList.size(); i++) {
                if (i == position) {
                    armorList.get(i).isSelect = true;
                    airDropArmor.setText(armorList.get(i).levelName + "*" + armorSelectNum);
                    airDropAll.setText(helmetSelectNum + armorSelectNum + "件");
                } else {
                    armorList.get(i).isSelect = false;
                }
            }
            armorAdapter.notifyDataSetChanged();
        }
    }


    //方向传感器变化监听
    @Override
    public void onSensorChanged(SensorEvent event) {
        // The heading is -(azimuth - 270): an azimuth of 300 gives -30, so the direction and the
        // rotation below get 30, and an azimuth of 90 gives 180.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            currentDegree = -(event.values[0] - 270F);
            // Only map type 2 feeds the heading into the Baidu map; other types just update
            // currentDegree.
            if (presenter.getMapType() == 2) {
                // Skips until the presenter has a position, which is taken to be missing while
                // both coordinates are 0.
                if (presenter.getMyLat() == 0 && presenter.getMyLng() == 0) {
                    return;
                }
                MyLocationData locData = new MyLocationData.Builder()
                        .direction(-currentDegree)// 设置定位方向
                        .accuracy(0)// 设置定位数据的精度信息，单位：米
                        .latitude(presenter.getMyLat())// 设置定位数据的纬度信息
                        .longitude(presenter.getMyLng())// 设置定位数据的经度信息
                        .build();
                mBaiduMap.setMyLocationData(locData);
                float zoom = mBaiduMap.getMapStatus().zoom;
                LatLng target = mBaiduMap.getMapStatus().target;
                // The first fix centers on the user at zoom 23; after that the current target and
                // zoom are kept, so only rotation and overlook change and the user's panning
                // stays.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    zoom = 23f;
                    target = new LatLng(presenter.getMyLat(), presenter.getMyLng());
                }
                MapStatus.Builder builder2 = new MapStatus.Builder();
                builder2.overlook(180).rotate(-currentDegree).target(target).zoom(zoom);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder2.build()));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Pending drop state: the item strings, the coordinates and the handle of its marker, which is
     * a Baidu overlay or an AMap marker depending on the map type.
     */
    class OverlayBean {
        private List<String> type;
        private double lat, lng;
        private Overlay overlay;
        private Marker marker;
    }

    /**
     * One selectable grid level: the number used in the sent strings, the name shown in the cell
     * and summary, and the selected flag read by the adapter.
     */
    class AirDropLevelBean {
        private int level;
        private String levelName;
        private boolean isSelect;

        public AirDropLevelBean(int level, String levelName) {
            this.level = level;
            this.levelName = levelName;
        }
    }

    /**
     * Grid adapter shared by both level lists; each cell is inflated from item_raid_param_h.
     */
    public class AriDropParamAdapter extends BaseQuickAdapter<AirDropLevelBean, BaseViewHolder> {

        public AriDropParamAdapter(List<AirDropLevelBean> data) {
            super(R.layout.item_raid_param_h, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AirDropLevelBean item) {
            RoundLinearLayout levelBg = helper.getView(R.id.raid_level_bg);
            // Selected and unselected cells differ only in background color; the text is white in
            // both.
            if (item.isSelect) {
                levelBg.setBgWithDownColor(mContext.getResources().getColor(R.color.colorFightNewText6));
                helper.setTextColor(R.id.level, resource.getColor(R.color.white));
            } else {
                levelBg.setBgWithDownColor(mContext.getResources().getColor(R.color.colorFightChatListBg));
                helper.setTextColor(R.id.level, resource.getColor(R.color.white));
            }
            helper.setText(R.id.level, item.levelName);
        }
    }
}
