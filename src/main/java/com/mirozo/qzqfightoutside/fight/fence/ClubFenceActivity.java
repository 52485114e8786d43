/*
 * Lets the user draw a polygon fence on a map by tapping points, either creating a new fence or
 * editing one passed in through intent extras, and then sends it to the server. onCreate reads the
 * extras, initView turns the JSON string into pointList, and the chosen map provider draws the
 * fence outline plus numbered markers. Each map tap appends to pointList, clears the map and
 * redraws everything from the list; delete drops the last point the same way. The sure button
 * checks the name and point count, serializes the points to JSON, and calls update or upload.
 * Location callbacks from both providers share myLat, myLng and isFirstLoc.
 */
package com.mirozo.qzqfightoutside.fight.fence;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.fight.bean.MyLatLng;
import com.mirozo.qzqfightoutside.fight.fence.bean.FenceLatLngBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.rangeSeekBar.OnRangeChangedListener;
import com.mirozo.qzqfightoutside.widget.rangeSeekBar.RangeSeekBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClubFenceActivity extends BaseActivity implements BDLocationListener, BaiduMap.OnMapClickListener,
        OnRangeChangedListener, View.OnClickListener, AMapLocationListener, AMap.OnMapClickListener {

    /**
     * Intent extra keys used by the launching screen. A nonzero FENCE_ID switches the screen to
     * edit mode, and FENCE_STRING then holds the fence points as a JSON list of FenceLatLngBean.
     */
    public static final String FENCE_STRING = "fence_string";
    public static final String FENCE_NAME = "fence_name";
    public static final String FENCE_ID = "fence_id";

    /**
     * Latest device position written by whichever location callback fires. Until the first fix
     * both stay at the default 0.0.
     */
    private double myLat;
    private double myLng;
    private Intent intent;
    /**
     * Zero, the getIntExtra default, means a new fence; any other value is the id sent to
     * updateMapFence.
     */
    private int fenceId;
    private String fenceName;
    private String fenceString;
    private com.baidu.mapapi.map.MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Provider switch read in onCreate, setPoint, backLocate and onClick. The value 1 selects the
     * AMap view and listeners; any other value selects the Baidu map view.
     */
    private int mapType = 1;
    private UiSettings uiSettings;
    private ImageView mapBack, locateBtn;
    private ImageView fightMapType1, fightMapType2;
    private boolean isFirstLoc = true; // 是否首次定位
    private SharePreferenceUtil sharePreferenceUtil;
    public LocationClient mLocationClient;
    private EditText name;
    private TextView delete, sure;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so these run ahead of
        // super.onCreate and the layout inflation below.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        // The original launch intent is kept because it is handed back through setResult after a
        // successful upload.
        intent = getIntent();
        fenceId = intent.getIntExtra(FENCE_ID, 0);
        fenceName = intent.getStringExtra(FENCE_NAME);
        fenceString = intent.getStringExtra(FENCE_STRING);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        setContentView(R.layout.activity_edit_club_fence);
        // initView must run before the map setup because it fills pointList from fenceString; the
        // fence outline and markers drawn next read that list.
        initView();
        if (mapType == 1) {
            initGaoDeMapView(savedInstanceState);
            MyUtil.setGaoDeFence(pointList, aMap);
        } else {
            initMap();
            MyUtil.setFence(pointList, mBaiduMap);
        }
        // Markers are added after the outline, so on a fresh screen the numbered point views sit
        // on top of the fence shape.
        setPoint();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gaoDeMapView != null) {
            // The AMap MapView keeps its own state, so it needs the bundle forwarded here as well
            // as in onCreate.
            gaoDeMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location clients are stopped and unregistered before the map views are destroyed, so no
        // further callbacks reach mBaiduMap or aMap after teardown. Each block is null-guarded
        // because only one provider is ever initialized.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(this);
        }
        if (gaoDeLocationClient != null) {
            gaoDeLocationClient.stopLocation();
            gaoDeLocationClient.unRegisterLocationListener(this);
            gaoDeLocationClient.onDestroy();
        }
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
        // Only the provider that was set up has a non-null view, so exactly one of these forwards
        // actually runs.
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
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (gaoDeMapView != null) {
            gaoDeMapView.onPause();
        }
    }

    private LinearLayout rightLayout;

    private void initView() {
        mapBack = findViewById(R.id.map_back);
        mapBack.setOnClickListener(this);
        // Margins and sizes are scaled against screenHeight through MyUtil. The numbers are
        // design-unit values for a landscape layout.
        MyUtil.setMarginLayoutParams(mapBack, screenHeight, 90, 90, 41, 0, 32, 0);
        rightLayout = findViewById(R.id.right_layout);
        MyUtil.setMarginLayoutParamsNoSize(rightLayout, screenHeight, 41, 0, 0, 40);
        fightMapType1 = findViewById(R.id.fight_map_type_1);
        fightMapType2 = findViewById(R.id.fight_map_type_2);
        fightMapType1.setOnClickListener(this);
        fightMapType2.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(fightMapType1, screenHeight, 66, 150, 0, 0, 0, 0);
        MyUtil.setMarginLayoutParams(fightMapType2, screenHeight, 66, 150, 0, 0, 0, 0);
        locateBtn = findViewById(R.id.locate_btn);
        locateBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(locateBtn, screenHeight, 90, 90, 43, 0, 0, 0);

        name = findViewById(R.id.name);
        delete = findViewById(R.id.delete);
        sure = findViewById(R.id.sure);
        delete.setOnClickListener(this);
        sure.setOnClickListener(this);

        // Edit mode: the existing name and points are restored and the button reads as submit. In
        // create mode the string extra is ignored and the button reads as create.
        if (fenceId != 0) {
            if (!TextUtils.isEmpty(fenceName)) {
                name.setText(fenceName);
            }
            if (!TextUtils.isEmpty(fenceString)) {
                Type listType = new TypeToken<List<FenceLatLngBean>>() {
                }.getType();
                Gson gson = new Gson();
                // Each element's lat and lng are strings, so they are parsed into doubles. A
                // non-numeric value throws NumberFormatException from Double.parseDouble here in
                // onCreate.
                List<FenceLatLngBean> list = gson.fromJson(fenceString, listType);
                for (int i = 0; i < list.size(); i++) {
                    MyLatLng latLng = new MyLatLng(Double.parseDouble(list.get(i).lat), Double.parseDouble(list.get(i).lng));
                    pointList.add(latLng);
                }
            }
            sure.setText("提交");
        } else {
            sure.setText("创建");
        }
    }

    private void initMap() {
        mMapView = findViewById(R.id.bmapView);
        mMapView.setVisibility(View.VISIBLE);
        mBaiduMap = mMapView.getMap();
        // The location layer must be enabled for the MyLocationData set in onReceiveLocation to
        // show.
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);

        // Taps on empty map and on POIs both add a vertex, through onMapClick and onMapPoiClick
        // respectively.
        mBaiduMap.setOnMapClickListener(this);
        // 隐藏旋转与俯视
        uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);

        uiSettings.setCompassEnabled(false);
        mMapView.showZoomControls(false);
        // Location starts only after the map exists, because onReceiveLocation writes straight to
        // mBaiduMap.
        initLocation();
    }

    private MyLocationStyle myLocationStyle;

    private void initGaoDeMapView(Bundle savedInstanceState) {
        gaoDeMapView = findViewById(R.id.gaode_map_view);
        gaoDeMapView.setVisibility(View.VISIBLE);
        gaoDeMapView.onCreate(savedInstanceState);// 必须调用
        // The map object is fetched once and reused; onCreate on the view above has to happen
        // first.
        if (aMap == null) {
            aMap = gaoDeMapView.getMap();
        }
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);// 连续定位，蓝点不会移动到地图中心点
        myLocationStyle.interval(1000);
        // The own-position icon is the mipmap resized to 44 by 61 through MyUtil.changeBitmapSize.
        BitmapDescriptor locateIcon = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(
                MyUtil.getBitmap(this, R.mipmap.horizontal_fight_me_locate), 44, 61));
        myLocationStyle.myLocationIcon(locateIcon);
        // Fully transparent stroke and fill colors hide the accuracy circle, so only the icon
        // marks the user's position.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.setOnMapClickListener(this);
        // The location client is started last, after aMap is ready, since onLocationChanged moves
        // aMap's camera.
        initGaoDeLocation();
    }

    private void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
        // bd09ll coordinates match the Baidu map, so the fix can be drawn without conversion.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000); // 设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.setOpenGps(true); // 打开gps
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
        // The listener is registered before start so the first periodic result, every 1000 ms, is
        // not missed.
        mLocationClient.registerLocationListener(this);
        mLocationClient.start();
        mLocationClient.requestLocation();
    }

    private com.amap.api.maps.MapView gaoDeMapView;
    private AMapLocationClient gaoDeLocationClient;
    private AMapLocationClientOption gaoDeLocationOption;
    private AMap aMap;

    //初始化高德定位的locationClient和locationOption
    public void initGaoDeLocation() {
        // The null check keeps repeated calls from creating a second client. If the constructor
        // throws, the field stays null, and onDestroy then skips it.
        if (gaoDeLocationClient == null) {
            try {
                gaoDeLocationClient = new AMapLocationClient(this);
                gaoDeLocationOption = new AMapLocationClientOption();
                //设置定位监听
                gaoDeLocationClient.setLocationListener(this);
                //设置为高精度定位模式
                gaoDeLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置定位参数
                gaoDeLocationOption.setInterval(1000);
                gaoDeLocationClient.setLocationOption(gaoDeLocationOption);
                //启动定位
                gaoDeLocationClient.startLocation();
            } catch (Exception e) {
                // 定位初始化失败时忽略
            }

        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        MyUtil.DLog("LocationRange: ", (location.getLatitude() + "" + "    ") + location.getLongitude());
        // Both providers write the same fields, so backLocate always uses the most recent fix.
        myLat = location.getLatitude();
        myLng = location.getLongitude();
        // An accuracy of 0 gives a zero-radius accuracy circle around the position marker.
        MyLocationData locData = new MyLocationData.Builder()
                .direction(location
                        .getDirection())
                .latitude(location
                        .getLatitude())
                .accuracy(0)
                .longitude(location
                        .getLongitude())
                .build();
        mBaiduMap.setMyLocationData(locData);
        // The camera is centered only once, on the first fix. Later fixes just move the location
        // dot, so the user can pan freely while placing points. With existing points the camera
        // targets point 1, otherwise the device position, at zoom 23.
        if (isFirstLoc) {
            isFirstLoc = false;
            if (pointList.size() != 0) {
                //定位到第一个点
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(new LatLng(pointList.get(0).latitude, pointList.get(0).longitude)).zoom(23.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            } else {
                //定位到当前位置
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(new LatLng(myLat, myLng)).zoom(23.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A nonzero error code means the fix failed, and its coordinates are not used. This keeps
        // myLat and myLng from being overwritten by a failed result.
        if (amapLocation.getErrorCode() != 0) {
            return;
        }
        myLat = amapLocation.getLatitude();
        myLng = amapLocation.getLongitude();
        if (isFirstLoc) {
            isFirstLoc = false;
            // Same first-fix rule as the Baidu callback, but at zoom 22. isFirstLoc is shared, so
            // only the first successful fix from either provider centers the map.
            if (pointList.size() != 0) {
                //定位到第一个点
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(pointList.get(0).latitude, pointList.get(0).longitude),
                        22.0f));
            } else {
                //定位到当前位置
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(myLat, myLng),
                        22.0f));
            }
        }
    }

    /**
     * Fence vertices in tap order. Index order is the polygon order drawn by MyUtil and sent to
     * the server, and it is also the marker label order.
     */
    private List<MyLatLng> pointList = new ArrayList<>();

    /**
     * Adds one marker per point, every time it is called. Callers clear the map first, or markers
     * would stack up. Each marker is a view_fence_point layout with a one-based label, so
     * pointList index 0 shows "1", index 2 shows "3".
     */
    public void setPoint() {
        for (int i = 0; i < pointList.size(); i++) {
            // A fresh view is inflated for each point because fromView snapshots the view into a
            // bitmap; reusing one view would give all markers the last label.
            View pointView = getLayoutInflater().inflate(R.layout.view_fence_point, null);
            TextView pointText = pointView.findViewById(R.id.point_text);
            pointText.setText(i + 1 + "");
            if (mapType == 1) {
                com.amap.api.maps.model.LatLng latLng = new com.amap.api.maps.model.LatLng(pointList.get(i).latitude, pointList.get(i).longitude);
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(pointView);
                MarkerOptions options = new MarkerOptions().icon(bitmap).position(latLng);
                aMap.addMarker(options);
            } else {
                LatLng llA = new LatLng(pointList.get(i).latitude, pointList.get(i).longitude);
                com.baidu.mapapi.map.BitmapDescriptor bitmap = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(pointView);
                com.baidu.mapapi.map.OverlayOptions options = new com.baidu.mapapi.map.MarkerOptions().icon(bitmap).position(llA);
                mBaiduMap.addOverlay(options);
            }
        }
    }

    @Override
    public void onMapClick(com.amap.api.maps.model.LatLng latLng) {
        // The new point becomes the last vertex. clear(true) removes the fence and markers but
        // keeps the my-location overlay. The full list is then redrawn, so with three points a
        // fourth tap yields a four-sided outline and markers 1 to 4.
        pointList.add(new MyLatLng(latLng.latitude, latLng.longitude));
        aMap.clear(true);
        MyUtil.setGaoDeFence(pointList, aMap);
        setPoint();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        pointList.add(new MyLatLng(latLng.latitude, latLng.longitude));
        // Baidu's clear also removes overlays, so the outline and every marker are rebuilt from
        // pointList.
        mBaiduMap.clear();
        MyUtil.setFence(pointList, mBaiduMap);
        setPoint();
    }

    @Override
    public void onMapPoiClick(MapPoi mapPoi) {
        // A POI tap adds the POI's own position instead of the tapped pixel, then redraws like
        // onMapClick.
        pointList.add(new MyLatLng(mapPoi.getPosition().latitude, mapPoi.getPosition().longitude));
        mBaiduMap.clear();
        MyUtil.setFence(pointList, mBaiduMap);
        setPoint();
    }

    private void setMapType(int type) {
        // Type 1 is the normal map and anything else is satellite. The two buttons get opposite
        // image variants so the active one is marked.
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
     * Same switch for the AMap view; it uses the same icon resources so both providers look alike.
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

    private void backLocate() {
        //移动地图中心到我的位置
        if (mapType == 1) {
            // Recenters on the last stored fix. With no fix yet this targets latitude 0, longitude
            // 0. Zoom levels match the first-fix camera of each provider, 22 and 23.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(myLat, myLng),
                    22.0f));
        } else {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(new LatLng(myLat, myLng)).zoom(23.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_back:
                finish();
                break;
            case R.id.locate_btn:
                backLocate();
                break;
            case R.id.fight_map_type_1:
                // Each button routes to whichever provider is active, since only that provider's
                // map object is non-null.
                if (mapType == 1) {
                    setGaoDeMapType(1);
                } else {
                    setMapType(1);
                }
                break;
            case R.id.fight_map_type_2:
                if (mapType == 1) {
                    setGaoDeMapType(2);
                } else {
                    setMapType(2);
                }
                break;
            case R.id.delete:
                // Undo: only the last vertex is removed, and an empty list is a no-op. The map is
                // then cleared and redrawn, so four points drop to three, with markers 1 to 3.
                if (pointList.size() > 0) {
                    pointList.remove(pointList.size() - 1);
                    if (mapType == 1) {
                        aMap.clear(true);
                        MyUtil.setGaoDeFence(pointList, aMap);
                    } else {
                        mBaiduMap.clear();
                        MyUtil.setFence(pointList, mBaiduMap);
                    }
                    setPoint();
                }
                break;
            case R.id.sure:
                // Validation runs before any network call. An empty name shows a toast and
                // returns; fewer than three points also returns, so two points are refused and
                // three go through.
                if (TextUtils.isEmpty(name.getText().toString())) {
                    MyToast.showText(this, "围栏标题不能为空");
                    return;
                }
                if (pointList.size() < 3) {
                    MyToast.showText(this, "围栏坐标点必须大于三个");
                    return;
                }
                List<FenceLatLngBean> fenceList = new ArrayList<>();
                for (int i = 0; i < pointList.size(); i++) {
                    FenceLatLngBean latLngBean = new FenceLatLngBean();
                    // Each coordinate is rounded by MyUtil.getSixDecimal and stored as a string,
                    // matching the string lat and lng that initView parses when the fence is
                    // edited again.
                    latLngBean.lat = String.valueOf(MyUtil.getSixDecimal(pointList.get(i).latitude));
                    latLngBean.lng = String.valueOf(MyUtil.getSixDecimal(pointList.get(i).longitude));
                    fenceList.add(latLngBean);
                }
                Gson gson = new Gson();
                String infoAreas = gson.toJson(fenceList);
                // A nonzero fenceId updates that fence; zero creates a new one. Both send the user
                // id and token from SharePreferenceUtil, the name text, and the JSON array.
                if (fenceId != 0) {
                    RetrofitHttpTask.updateMapFence(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), fenceId, name.getText().toString(), infoAreas, new RetrofitHttpTask.OnResponseListener() {
                        @Override
                        public void onSuccess(Object response) {
                            MyToast.showText(ClubFenceActivity.this, "上传成功");
                            // On success the caller receives RESULT_OK with the original intent,
                            // and the screen closes.
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onError(Throwable e, String errMsg) {
                            // Errors and failures only show a toast and leave the screen open with
                            // pointList intact, so the user can press again.
                            MyToast.showText(ClubFenceActivity.this, errMsg);
                        }

                        @Override
                        public void onFailure(int errCode, String msg) {
                            MyToast.showText(ClubFenceActivity.this, msg);
                        }
                    });
                } else {
                    RetrofitHttpTask.uploadMapFence(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), name.getText().toString(), infoAreas, new RetrofitHttpTask.OnResponseListener() {
                        @Override
                        public void onSuccess(Object response) {
                            MyToast.showText(ClubFenceActivity.this, "上传成功");
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onError(Throwable e, String errMsg) {
                            MyToast.showText(ClubFenceActivity.this, errMsg);
                        }

                        @Override
                        public void onFailure(int errCode, String msg) {
                            MyToast.showText(ClubFenceActivity.this, msg);
                        }
                    });
                }

        }
    }

    /**
     * OnRangeChangedListener callbacks take no action in this class.
     */
    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {

    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }
}
