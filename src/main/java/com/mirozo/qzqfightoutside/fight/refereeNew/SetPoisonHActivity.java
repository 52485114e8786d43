/*
 * Lets the user place and size a shrinking circle on a landscape map, then set its shrink step and
 * interval before sending it over the presenter's socket. The presenter stored on MainApplication
 * supplies the circle object, the own position, the fence list and the map choice. Map type 1
 * shows the AMap view, any other value shows the Baidu view, and each map call branches on that
 * same value. Map taps, the locate button, the vertical slider and the radius dialog all rewrite
 * circleData and redraw by clearing the map, redrawing the fence and adding one circle. The next
 * and last buttons swap between the placement panel and the parameter panel, and the sure button
 * sends circleData, keeps the reply's next centre and hands the result back through
 * setSubmitCircleData.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapCustomStyleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.fight.socketData.CircleData;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.EditDialog;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.rangeSeekBar.OnRangeChangedListener;
import com.mirozo.qzqfightoutside.widget.rangeSeekBar.RangeSeekBar;
import com.mirozo.qzqfightoutside.widget.rangeSeekBar.VerticalRangeSeekBar;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.lang.reflect.Type;

/**
 * Acts as its own click, map-tap, slider and sensor listener for both map SDKs; which map
 * callbacks fire depends on the single map view created in onCreate.
 */
public class SetPoisonHActivity extends BaseActivity implements View.OnClickListener,BaiduMap.OnMapClickListener,
        OnRangeChangedListener,SensorEventListener, AMap.OnMapClickListener {
    //横屏的设置
    private BaseRefereeFightPresenter presenter;
    /**
     * Radius minus 10 metres, the most the circle may shrink in total; recomputed each time the
     * parameter panel opens and read by getNum. For radius 100 it is 90.
     */
    private int usableDistance;
    //顶提示
    private TextView poisonTip;
    //右上
    private LinearLayout rightLayout;
    private ImageView fightMapType1,fightMapType2,locateBtn,mapBack;
    //地图
    private com.baidu.mapapi.map.MapView mMapView;
    private BaiduMap mBaiduMap;
    private UiSettings uiSettings;
    //左下圆圈
    private LinearLayout rangeLayout;
    /**
     * Its value is set from circleData in initView, but its change listener is attached only
     * later, when a centre is set, so that early setValue does not reach onRangeChanged here.
     */
    private VerticalRangeSeekBar seekBar;
    private TextView setRadiusText;
    //右下按钮
    private ImageView nextBtn,lastBtn,sureBtn;
    //设置毒圈参数
    private LinearLayout paramLayout;
    private TextView radiusText,numText,distanceText,timeText;
    private LinearLayout distanceLayout,timeLayout;
    private EditDialog editDialog;
    /**
     * defaultTime (5) fills intervals when the parameter panel opens with no values yet;
     * defaultDistance is derived from the radius in onCreate.
     */
    private int defaultTime,defaultDistance;
    private WaitDialogUtil waitDialogUtil;
    private SharePreferenceUtil sharePreferenceUtil;
    private View settingLayoutBg;
    /**
     * Cleared by whichever map path first centres on the own position: setGaoDePoison for AMap, or
     * the first orientation event with a known position for Baidu.
     */
    private boolean isFirstLoc = true;
    /**
     * The presenter's circle object: centre as lat/lng strings, radius and step in metres,
     * interval in minutes, and cmd set just before sending.
     */
    private CircleData circleData;

    private SensorManager mSensorManager;
    /**
     * Set on each orientation event to 270 minus the azimuth; see onSensorChanged.
     */
    private float currentDegree = 0f;

    //高德地图
    private MapView gaoDeMapView;
    private AMap aMap;
    private MyLocationStyle myLocationStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature and the fullscreen flag are requested before setContentView further
        // down, which Android requires for window features.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏

        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        waitDialogUtil = new WaitDialogUtil(this);

        presenter = MainApplication.refereeFightPresenter;
        circleData = presenter.getCircleData();
        // With an earlier submission, its centre, radius, interval and step are put back onto
        // circleData so the screen reopens as it was left; otherwise only fight, user and a
        // 20-metre start radius are set, leaving the centre empty for the first position to fill.
        if (presenter.getSubmitCircleData() != null) {
            circleData.fight = presenter.getSubmitCircleData().fight;
            circleData.user = presenter.getSubmitCircleData().user;
            circleData.lat = presenter.getSubmitCircleData().lat;
            circleData.lng = presenter.getSubmitCircleData().lng;
            circleData.radius = presenter.getSubmitCircleData().radius;
            circleData.intervals = presenter.getSubmitCircleData().intervals;
            circleData.distance = presenter.getSubmitCircleData().distance;
        } else {
            circleData.fight = presenter.getFight();
            circleData.user = sharePreferenceUtil.getUserId();
            circleData.radius = 20;
        }
        defaultTime = 5;
        // Example: the 20-metre default radius gives 10 here.
        defaultDistance = circleData.radius - 10;

        setContentView(R.layout.activity_poison_range_h);
        initView();
        // Only one map view is created and the other stays null, which is why lifecycle and click
        // code null-check both.
        if (presenter.getMapType() == 1) {
            initGaoDeMapView(savedInstanceState);
        } else {
            initMap();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is forwarded only to the AMap view, matching the
        // gaoDeMapView.onCreate(savedInstanceState) call in initGaoDeMapView.
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行GaoDeMap.onSaveInstanceState(savedInstanceState)，保存地图当前的状态
        if (gaoDeMapView != null) {
            gaoDeMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Finds and wires the controls, sizes them against screenHeight, shows the current radius and
     * ends in the placement panel. The padding lines scale design values by screenHeight / 1080
     * with integer division; on a 720-pixel-high screen 79 becomes 56880 / 1080 = 52.
     */
    private void initView() {
        // Fetched here because onResume, which runs after onCreate, registers the orientation
        // listener with it.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        //    顶提示
        mapBack = findViewById(R.id.map_back);
        mapBack.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(mapBack,screenHeight,90,90,41,0,32,0);
        poisonTip = findViewById(R.id.poison_tip);
        poisonTip.setPadding(screenHeight * 79/ 1080,screenHeight * 23/ 1080,screenHeight * 79/ 1080,screenHeight * 23/ 1080);

        //背景
        settingLayoutBg = findViewById(R.id.setting_layout_bg);

        //    右上
        rightLayout = findViewById(R.id.right_layout);
        MyUtil.setMarginLayoutParamsNoSize(rightLayout,screenHeight,153,0,0,40);

        //    地图类型
        fightMapType1 = findViewById(R.id.fight_map_type_1);
        fightMapType2 = findViewById(R.id.fight_map_type_2);
        fightMapType1.setOnClickListener(this);
        fightMapType2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightMapType1,screenHeight,66,150,0,0,0,0);
        MyUtil.setMarginLayoutParams(fightMapType2,screenHeight,66,150,0,0,0,0);

        //    定位
        locateBtn = findViewById(R.id.locate_btn);
        locateBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(locateBtn,screenHeight,90,90,43,0,0,0);

        //    左下
        rangeLayout = findViewById(R.id.range_layout);
        MyUtil.setMarginLayoutParams(rangeLayout,screenHeight,162,855,153,0,32,0);
        rangeLayout.setPadding(0,screenHeight * 30 / 1080,0,screenHeight * 39 / 1080);

        setRadiusText = findViewById(R.id.set_radius_text);
        seekBar = findViewById(R.id.seek_bar);
        // The radius label opens the typed-radius dialog; the slider itself gets no listener here.
        setRadiusText.setOnClickListener(this);


        //    右下
        nextBtn = findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(nextBtn,screenHeight,198,81,0,72,0,40);

        paramLayout = findViewById(R.id.param_layout);
        MyUtil.setMarginLayoutParams(paramLayout,screenHeight,992,300,0,72,0,0);

        radiusText = findViewById(R.id.radius_text);
        distanceLayout = findViewById(R.id.distance_layout);
        timeLayout = findViewById(R.id.time_layout);

        distanceLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);

        numText = findViewById(R.id.num_text);
        distanceText = findViewById(R.id.distance_text);
        timeText = findViewById(R.id.time_text);

        lastBtn = findViewById(R.id.last_btn);
        lastBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(lastBtn,screenHeight,198,81,0,72,40,0);

        sureBtn = findViewById(R.id.sure_btn);
        sureBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(sureBtn,screenHeight,198,81,0,72,0,40);


        // The slider and label start from the restored or default radius, and the screen opens in
        // the placement panel; setNextClick and setLastClick are the only switches between the two
        // panels.
        setRadiusText.setText(circleData.radius + "米");
        seekBar.setValue(circleData.radius);
        setLastClick();

    }

    /**
     * Switches to the parameter panel and makes the step settings consistent with the current
     * radius before showing them. Example: radius 100 gives usableDistance 90; with interval and
     * step both 0 they become 5 and 90, and a kept step of 120 is cut to 90, so the count shows 1.
     */
    private void setNextClick() {
        settingLayoutBg.setVisibility(View.VISIBLE);
        rangeLayout.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);
        lastBtn.setVisibility(View.VISIBLE);
        sureBtn.setVisibility(View.VISIBLE);
        poisonTip.setText("确定毒圈参数");
        paramLayout.setVisibility(View.VISIBLE);
        usableDistance = circleData.radius - 10;
        // Both zero is taken as unset, since onCreate only fills them from an earlier submission.
        if (circleData.intervals == 0 && circleData.distance == 0) {
            circleData.intervals = defaultTime;
            circleData.distance = usableDistance;
        } else if(circleData.distance > usableDistance){
            circleData.distance = usableDistance;
        }
        radiusText.setText(circleData.radius + "米");
        distanceText.setText(circleData.distance + "米");
        numText.setText("共缩圈" + getNum() + "次");
        timeText.setText(circleData.intervals + "分钟");
    }

    /**
     * Rounds usableDistance / distance up, with at least one step. Examples: usable 90 with step
     * 30 gives 3; step 25 gives 90 / 25 = 3 remainder 15, so 4; step 90 or more gives 1.
     */
    private int getNum() {
        int num;
        if (usableDistance <= circleData.distance) {
            num = 1;
        } else {
            if (usableDistance % circleData.distance == 0) {
                num = usableDistance / circleData.distance;
            } else {
                num = usableDistance / circleData.distance + 1;
            }
        }
        return num;
    }

    /**
     * Returns to the placement panel without touching circleData, so the step and interval survive
     * going back and forth.
     */
    private void setLastClick() {
        settingLayoutBg.setVisibility(View.GONE);
        rangeLayout.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.VISIBLE);
        lastBtn.setVisibility(View.GONE);
        sureBtn.setVisibility(View.GONE);
        poisonTip.setText("设置毒圈半径与位置");
        paramLayout.setVisibility(View.GONE);
    }


    /**
     * Sets up the Baidu map: location layer on, normal map type, taps routed here, rotation and
     * tilt gestures and zoom buttons off. No circle is drawn here; that waits for the first
     * orientation event with a known position in onSensorChanged, which acts only when the map
     * type is 2.
     */
    private void initMap() {
        mMapView = findViewById(R.id.bmapView);
        mMapView.setVisibility(View.VISIBLE);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMapClickListener(this);
        uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        mMapView.showZoomControls(false);

        if (presenter.getFightBean() != null) {
            // A non-empty mapStyle on the presenter's fight bean is applied as a custom style id;
            // the style callback returns false in every case.
            if (! TextUtils.isEmpty(presenter.getFightBean().mapStyle)) {
                mMapView.setMapCustomStyleEnable(true);
                MapCustomStyleOptions mapCustomStyleOptions = new MapCustomStyleOptions();
                mapCustomStyleOptions.customStyleId(presenter.getFightBean().mapStyle);
                mMapView.setMapCustomStyle(mapCustomStyleOptions, new com.baidu.mapapi.map.MapView.CustomMapStyleCallBack() {
                    @Override
                    public boolean onCustomMapStyleLoadSuccess(boolean success, String customStyleFilePath) {
                        return false;
                    }
                    @Override
                    public boolean onPreLoadLastCustomMapStyle(String filePath) {
                        return false;
                    }
                    @Override
                    public boolean onCustomMapStyleLoadFailed(int errorCode, String filePath, String errorMessage) {
                        return false;
                    }
                });
            }
        }
    }


    /**
     * 初始化AMap对象
     */
    private void initGaoDeMapView(Bundle savedInstanceState) {
        // The view's onCreate runs before getMap and receives the state saved by
        // onSaveInstanceState.
        gaoDeMapView = findViewById(R.id.gaode_map_view);
        gaoDeMapView.setVisibility(View.VISIBLE);
        gaoDeMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = gaoDeMapView.getMap();
        }

        myLocationStyle = new MyLocationStyle(); // 初始化定位蓝点样式类
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);//连续定位，定位点依照设备方向旋转，视角不移动到定位点。
        myLocationStyle.interval(1000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        // The own-position icon is scaled to 44 by 61 through MyUtil.changeBitmapSize, and both
        // accuracy-circle colours below are fully transparent.
        Bitmap fightNavigationNowBitmap = MyUtil.getBitmap(this, R.mipmap.horizontal_fight_me_locate);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(fightNavigationNowBitmap,44,61));
        myLocationStyle.myLocationIcon(des);
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));//设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));//设置定位蓝点精度圆圈的填充颜色的方法。
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);//设置是否允许地图旋转手势
        aMap.getUiSettings().setLogoBottomMargin(-100);//隐藏logo,设置marginBottom小于0
        aMap.setOnMapClickListener(this);
        // Unlike the Baidu path, the circle and camera are set up at once from the presenter's
        // current position rather than on a sensor event.
        setGaoDePoison();
    }

    /**
     * Moves the camera to a point in the active SDK: AMap jumps at zoom 22, Baidu animates at zoom
     * 23.
     */
    private void setLocate(double lat, double lng) {
        if (presenter.getMapType() == 1) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 22f));
        } else {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(new com.baidu.mapapi.model.LatLng(lat, lng)).zoom(23f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                    .newMapStatus(builder.build()));
        }
    }

    /**
     * Adds one filled circle of radius metres in the active SDK. It only adds, so callers clear
     * the map and redraw the fence first or the previous circle would stay drawn.
     */
    private void setCircle(double lat,double lng,int radius) {
        if (presenter.getMapType() == 1) {
            CircleOptions circleOptions = new CircleOptions()
                    .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                    .center(new LatLng(lat, lng))
                    .strokeWidth(2f)
                    .strokeColor(resource.getColor(R.color.colorCircleOne))
                    .radius(radius);
            aMap.addCircle(circleOptions);
        } else {
            OverlayOptions options = new com.baidu.mapapi.map.CircleOptions()
                    .fillColor(resource.getColor(R.color.colorCircleOneHalf))
                    .center(new com.baidu.mapapi.model.LatLng(lat, lng))
                    .stroke(new Stroke(2, resource.getColor(R.color.colorCircleOne)))
                    .radius(radius);
            mBaiduMap.addOverlay(options);
        }
    }

    /**
     * Moves the centre to the tapped point and redraws, and attaches the slider listener so later
     * slider moves redraw around this centre. The centre is stored as strings rounded by
     * MyUtil.getSixDecimal and parsed back for drawing, so the drawn centre is the rounded one.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        Log.d("LocationChange: ", latLng.latitude + "    " + latLng.longitude);
        seekBar.setOnRangeChangedListener(this);
        circleData.lat = String.valueOf(MyUtil.getSixDecimal(latLng.latitude));
        circleData.lng = String.valueOf(MyUtil.getSixDecimal(latLng.longitude));
        // Here the circle is added before the fence, the reverse order of the Baidu handlers.
        aMap.clear(true);
        setCircle(Double.parseDouble(circleData.lat),Double.parseDouble(circleData.lng),circleData.radius);
        MyUtil.setGaoDeFence(presenter.getFenceList(),aMap);
    }

    @Override
    public void onMapClick(com.baidu.mapapi.model.LatLng latLng) {
        Log.d("LocationChange: ", latLng.latitude + "    " + latLng.longitude);
        seekBar.setOnRangeChangedListener(this);
        circleData.lat = String.valueOf(MyUtil.getSixDecimal(latLng.latitude));
        circleData.lng = String.valueOf(MyUtil.getSixDecimal(latLng.longitude));
        mBaiduMap.clear();
        MyUtil.setFence(presenter.getFenceList(),mBaiduMap);
        setCircle(Double.parseDouble(circleData.lat),Double.parseDouble(circleData.lng),circleData.radius);

    }

    @Override
    public void onMapPoiClick(MapPoi mapPoi) {
        //点击地图上的兴趣点
        seekBar.setOnRangeChangedListener(this);
        circleData.lat = String.valueOf(MyUtil.getSixDecimal(mapPoi.getPosition().latitude));
        circleData.lng = String.valueOf(MyUtil.getSixDecimal(mapPoi.getPosition().longitude));
        mBaiduMap.clear();
        MyUtil.setFence(presenter.getFenceList(),mBaiduMap);
        setCircle(Double.parseDouble(circleData.lat),Double.parseDouble(circleData.lng),circleData.radius);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle step is forwarded to whichever map view exists.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (gaoDeMapView != null) {
            gaoDeMapView.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Orientation updates come at the game rate only while resumed; onPause unregisters them.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (gaoDeMapView != null) {
            gaoDeMapView.onResume();
        }
    }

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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.map_back:
                finish();
                break;
            case R.id.fight_map_type_1:
                // The two map-type buttons pick normal (1) or satellite (2) in whichever SDK is
                // active.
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
                // Resets the centre to the presenter's current position: clears whichever map
                // exists, redraws the fence, moves the camera and draws the circle there. The
                // centre is stored unrounded here, unlike map taps.
                if (mBaiduMap != null) {
                    mBaiduMap.clear();
                    MyUtil.setFence(presenter.getFenceList(),mBaiduMap);
                }
                if (aMap != null) {
                    aMap.clear(true);
                    MyUtil.setGaoDeFence(presenter.getFenceList(),aMap);
                }
                circleData.lat = String.valueOf(presenter.getMyLat());
                circleData.lng = String.valueOf(presenter.getMyLng());
                setLocate(presenter.getMyLat(),presenter.getMyLng());
                setCircle(presenter.getMyLat(),presenter.getMyLng(),circleData.radius);
                break;
            case R.id.set_radius_text:
                // One EditDialog is created lazily and reused by the radius, step and time fields,
                // each re-initialising it with its own title, value and callback.
                if (editDialog == null) {
                    editDialog = new EditDialog(this,getLayoutInflater());
                }
                editDialog.init("修改半径（单位：米）","" + circleData.radius,"输入半径",
                        InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL,0,
                        new EditDialog.OnEditDialogCallBack() {
                            @Override
                            public void onSure(DialogInterface dialog, String result) {
                                if (TextUtils.isEmpty(result)) {
                                    MyToast.showText(SetPoisonHActivity.this,resource.getString(R.string.no_content_empty));
                                } else {
                                    // The accepted radius is 20 to 2000 inclusive, and the seek
                                    // bar is moved to match.
                                    // The field takes decimals; the radius is whole metres.
                                    try {
                                    // The typed value is truncated toward zero before each check:
                                    // 20.9 becomes 20 and is accepted, 19.9 becomes 19 and is
                                    // refused, 2000.7 becomes 2000 and is accepted.
                                    if ((int) Double.parseDouble(result) < 20) {
                                        MyToast.showText(SetPoisonHActivity.this,"最小半径为20米");
                                    } else if((int) Double.parseDouble(result) > 2000) {
                                        MyToast.showText(SetPoisonHActivity.this,"最大半径为2000米");
                                    } else {
                                        circleData.radius = (int) Double.parseDouble(result);
                                        setRadiusText.setText(circleData.radius + "米");
                                        seekBar.setValue(circleData.radius);
                                        // The dialog stays open on any refused input so the user
                                        // can retype.
                                        dialog.cancel();
                                    }
                                    } catch (NumberFormatException e) {
                                        MyToast.showText(SetPoisonHActivity.this,"设置不合法");
                                    }
                                }
                            }
                        }).show();

                break;
            case R.id.next_btn:
                setNextClick();
                break;
            case R.id.distance_layout:
                if (editDialog == null) {
                    editDialog = new EditDialog(this,getLayoutInflater());
                }
                editDialog.init("修改每圈距离(单位/米)","" + circleData.distance,"输入每圈距离",
                        InputType.TYPE_CLASS_NUMBER,0,
                        new EditDialog.OnEditDialogCallBack() {
                            @Override
                            public void onSure(DialogInterface dialog, String result) {
                                if (TextUtils.isEmpty(result)) {
                                    MyToast.showText(SetPoisonHActivity.this, resource.getString(R.string.no_content_empty));
                                } else {
                                    if (MyUtil.isNumber(result)) {
                                        // A step is refused when it would leave less than 10
                                        // metres: with radius 100, 91 leaves 9 and is refused
                                        // while 90 is accepted. Zero and negative values are
                                        // refused next, and an accepted step updates the count at
                                        // once.
                                        if ((circleData.radius - Integer.parseInt(result)) < 10) {
                                            MyToast.showText(SetPoisonHActivity.this,"毒圈最小缩至10米");
                                        } else if (Integer.parseInt(result) <= 0) {
                                            MyToast.showText(SetPoisonHActivity.this, "设置不合法");
                                        } else {
                                            circleData.distance = Integer.parseInt(result);
                                            distanceText.setText(circleData.distance + "米");
                                            numText.setText("共缩圈"+getNum()+"次");
                                            dialog.cancel();
                                        }
                                    } else {
                                        MyToast.showText(SetPoisonHActivity.this, "设置不合法");
                                    }
                                }
                            }
                        }).show();
                break;
            case R.id.time_layout:
                if (editDialog == null) {
                    editDialog = new EditDialog(this,getLayoutInflater());
                }
                editDialog.init("修改每圈时间(单位/分钟)","" + circleData.intervals,"输入每圈时间",
                        InputType.TYPE_CLASS_NUMBER,0,
                        new EditDialog.OnEditDialogCallBack() {
                            @Override
                            public void onSure(DialogInterface dialog, String result) {
                                if (TextUtils.isEmpty(result)) {
                                    MyToast.showText(SetPoisonHActivity.this,resource.getString(R.string.no_content_empty));
                                } else {
                                    if (MyUtil.isNumber(result)) {
                                        // Any value MyUtil.isNumber accepts is stored; the
                                        // interval gets no range check.
                                        circleData.intervals = Integer.parseInt(result);
                                        timeText.setText(circleData.intervals + "分钟");
                                        dialog.cancel();
                                    } else {
                                        MyToast.showText(SetPoisonHActivity.this,"设置不合法");
                                    }
                                }
                            }
                        }).show();
                break;
            case R.id.last_btn:
                setLastClick();
                break;
            case R.id.sure_btn:
                // The wait dialog runs with a time of 5 and shows a timeout toast when it ends;
                // each send callback cancels it.
                waitDialogUtil.showDialogWithTime("",5,
                        new WaitDialogUtil.TimerFinishCallBack() {
                    @Override
                    public void onFinish() {
                        MyToast.showText(SetPoisonHActivity.this,"超时，请重试");
                    }
                });
                // cmd marks the message type before the presenter sends circleData.
                circleData.cmd = "Circle";
                presenter.sendSocketMsg(circleData, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String msg) {
                        waitDialogUtil.cancelTimer();
                        // The reply is parsed as SocketBean<CircleData> and only nextLat and
                        // nextLng are taken from it; when its data is null they keep their values.
                        // The result is stored as the submitted circle, which onCreate restores
                        // next time, and the screen closes.
                        Type type = new TypeToken<SocketBean<CircleData>>(){}.getType();
                        Gson gson = new Gson();
                        SocketBean<CircleData> socketBean = gson.fromJson(msg,type);
                        if (socketBean.data != null) {
                            circleData.nextLat = socketBean.data.nextLat;
                            circleData.nextLng = socketBean.data.nextLng;
                        }
                        presenter.setSubmitCircleData(circleData);
                        finish();
                    }

                    @Override
                    public void sendMsgFailure(String msg) {
                        // On failure or an invalid reply the screen stays open with the settings
                        // kept, so the user can send again.
                        MyToast.showText(SetPoisonHActivity.this,msg);
                        waitDialogUtil.cancelTimer();
                    }

                    @Override
                    public void sendMsgInvalid(String msg) {
                        MyToast.showText(SetPoisonHActivity.this,"对局已结束" );
                        waitDialogUtil.cancelTimer();

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Switches the Baidu map between normal and satellite and swaps the two button icons so the
     * chosen one shows its _d image.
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
     * Same switch for the AMap view.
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

    @Override
    public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
            // Takes the slider's lower value, truncated, as the radius in whole metres, then
            // clears, redraws the fence and redraws the circle at the stored centre. Each place
            // that attaches this listener also sets the centre in the same call, so the strings
            // parsed here hold coordinates.
            circleData.radius = (int)min;
            setRadiusText.setText(circleData.radius + "米");
            if (mBaiduMap != null) {
                mBaiduMap.clear();
                MyUtil.setFence(presenter.getFenceList(),mBaiduMap);
            }
            if (aMap != null) {
                aMap.clear(true);
                MyUtil.setGaoDeFence(presenter.getFenceList(),aMap);
            }
            setCircle(Double.parseDouble(circleData.lat),Double.parseDouble(circleData.lng),circleData.radius);
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only the Baidu map (type 2) uses orientation. Azimuth 300 gives currentDegree -30, so
        // the location arrow direction and the map rotation both come out as 30. Events are
        // ignored while the presenter's position is still 0, 0.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            currentDegree = -(sensorEvent.values[0] - 270);
            if (presenter.getMapType() == 2) {
                if (presenter.getMyLat() == 0 && presenter.getMyLng() == 0) {
                    return;
                }
                MyLocationData locationData = new MyLocationData.Builder().direction(- currentDegree)
                        .accuracy(0.f)
                        .latitude(presenter.getMyLat())
                        .longitude(presenter.getMyLng()).build();
                        mBaiduMap.setMyLocationData(locationData);
                float zoom = mBaiduMap.getMapStatus().zoom;
                com.baidu.mapapi.model.LatLng center = mBaiduMap.getMapStatus().target;
                // On the first usable event the camera centres on the own position at zoom 23, the
                // locate, slider and sure listeners are attached, the fence is drawn and the
                // circle is placed at the restored centre or, when there is none, at the own
                // position.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    zoom = 23f;
                    center = new com.baidu.mapapi.model.LatLng(presenter.getMyLat(), presenter.getMyLng());
                    locateBtn.setOnClickListener(this);
                    seekBar.setOnRangeChangedListener(this);
                    sureBtn.setOnClickListener(this);
                    MyUtil.setFence(presenter.getFenceList(), mBaiduMap);
                    if (!TextUtils.isEmpty(circleData.lat) && !TextUtils.isEmpty(circleData.lng)) {
                        //已有圆圈
                        setCircle(Double.parseDouble(circleData.lat), Double.parseDouble(circleData.lng), circleData.radius);
                    } else {
                        //第一次打开
                        circleData.lat = String.valueOf(presenter.getMyLat());
                        circleData.lng = String.valueOf(presenter.getMyLng());
                        setCircle(presenter.getMyLat(), presenter.getMyLng(), circleData.radius);
                    }
                }
                // Every event re-issues the map status with the current rotation; after the first,
                // the user's current zoom and target are kept.
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.overlook(180f).rotate(-currentDegree).target(center).zoom(zoom);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * AMap counterpart of the first-position branch in onSensorChanged, run once from
     * initGaoDeMapView. It attaches the listeners and draws the circle at the restored centre or
     * at the own position. The camera first jumps to the own position, then setLocate moves it to
     * the circle centre, so the circle is what ends up in view; the fence is drawn last.
     */
    private void setGaoDePoison(){
        if (presenter.getMapType() == 1) {
            if (isFirstLoc) {
                isFirstLoc = false;
                locateBtn.setOnClickListener(this);
                seekBar.setOnRangeChangedListener(this);
                sureBtn.setOnClickListener(this);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(presenter.getMyLat(), presenter.getMyLng()), 22f));
                if (!TextUtils.isEmpty(circleData.lat) && !TextUtils.isEmpty(circleData.lng)) {
                    //已有圆圈
                    setCircle(Double.parseDouble(circleData.lat), Double.parseDouble(circleData.lng), circleData.radius);
                    setLocate(Double.parseDouble(circleData.lat), Double.parseDouble(circleData.lng));
                } else {
                    //第一次打开
                    circleData.lat = String.valueOf(presenter.getMyLat());
                    circleData.lng = String.valueOf(presenter.getMyLng());
                    setCircle(Double.parseDouble(circleData.lat), Double.parseDouble(circleData.lng), circleData.radius);
                    setLocate(presenter.getMyLat(), presenter.getMyLng());
                }
                MyUtil.setGaoDeFence(presenter.getFenceList(), aMap);
            }
        }
    }

}
