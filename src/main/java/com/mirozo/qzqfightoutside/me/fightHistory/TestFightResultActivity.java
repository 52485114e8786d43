/*
 * Tracks the device on a Baidu map and draws the path walked. onCreate builds the map, then
 * initLocation sets up a LocationClient that reports a fix about every 1000 ms to
 * onReceiveLocation. While isFirstLoc is true, getMostAccuracyLocation uses latLngList as a buffer
 * of steady fixes and yields a point only after five in a row; that point starts the track and
 * centres the map. Later fixes at least 5 m from the last kept point, held in mLatLng, are
 * appended to latLngList and the whole line is redrawn.
 */
package com.mirozo.qzqfightoutside.me.fightHistory;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.bean.ResultDataBean;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TestFightResultActivity extends BaseActivity implements BDLocationListener {
    private ResultDataBean dataBean;
    private int fight;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private UiSettings uiSettings;

    private LocationClient mLocationClient;
    private boolean isFirstLoc = true; // 是否首次定位

    /**
     * Last kept point; both the steadiness check and the 5 m movement filter measure from it.
     */
    private LatLng mLatLng;
    /**
     * Serves first as the buffer of candidate fixes, then, once the first fix is accepted, as the
     * recorded track handed to setLine.
     */
    private List<LatLng> latLngList = new ArrayList<>();

    private SharePreferenceUtil sharePreferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fight_result_review);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        Intent intent = getIntent();
        // Falls back to 0 when the intent carries no fight_id extra.
        fight = intent.getIntExtra("fight_id", 0);
        initBaiduMapView();
        // initLocation must run before start, since it is what creates mLocationClient; start then
        // begins the callbacks to onReceiveLocation.
        initLocation();
        mLocationClient.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed and the client stopped before the map is destroyed, so no later
        // fix reaches a destroyed MapView.
        mLocationClient.unRegisterLocationListener(this);
        mLocationClient.stop();
        mMapView.onDestroy();
    }

    private void initBaiduMapView() {
        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);//地图旋转
        uiSettings.setOverlookingGesturesEnabled(false);// 俯视
        uiSettings.setCompassEnabled(false);//指南针
        // On a marker tap, shows the marker's title in a small text bubble as an InfoWindow at the
        // marker's position with a y offset of -62.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                TextView textView = new TextView(getApplicationContext());
                textView.setBackgroundResource(R.drawable.solid_0_stroke_0_corner_2);
                textView.setPadding(10, 5, 10, 5);
                textView.setTextSize(8);
                textView.setTextColor(resource.getColor(R.color.colorTextPrimary));
                textView.setText(marker.getTitle());
                InfoWindow mInfoWindow = new InfoWindow(textView, marker.getPosition(), -62);
                mBaiduMap.showInfoWindow(mInfoWindow);
                return false;
            }
        });
    }

    /**
     * 初始化定位参数配置
     */
    public void initLocation() {
        // The null check keeps a second call from creating another client and registering this
        // listener twice.
        if (mLocationClient == null) {
            //声明LocationClient类
            mLocationClient = new LocationClient(this);
            mLocationClient.registerLocationListener(this);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);  //高精度
            // bd09ll returns coordinates in the Baidu map's own system, so fixes go straight into
            // LatLng for drawing without conversion.
            option.setCoorType("bd09ll");   //设置返回经纬度坐标类型
            option.setScanSpan(1000);   //设置发起定位请求的时间间隔(单位：ms)
            option.setIsNeedAddress(true);  //设置定位结果包含地址信息
            option.setOpenGps(true);    //打开gps
            option.setLocationNotify(true); //设置是否当GPS有效时按照1S/1次频率输出GPS结果
            option.setIsNeedLocationDescribe(true);  //设置是否需要位置语义化结果
            option.setIsNeedLocationPoiList(true);  //设置是否需要POI结果
            option.setIgnoreKillProcess(false); //设置是否在Stop的时候杀死定位进程
            option.SetIgnoreCacheException(false);  //设置是否收集Crash信息
            option.setEnableSimulateGps(false);  //设置是否需要过滤GPS仿真结果
            mLocationClient.setLocOption(option);
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // A null fix, or a callback arriving when there is no map, is ignored.
        if (bdLocation == null || mMapView == null) {
            return;
        }
        // Until one steady fix is found, each fix goes through getMostAccuracyLocation; the first
        // point it returns becomes the track's start and the map zooms to it.
        if (isFirstLoc) {
            //第一次定位
            LatLng mostAccuracyLocation = getMostAccuracyLocation(bdLocation);
            if (mostAccuracyLocation == null) {
                return;
            } else {
                isFirstLoc = false;
                // getMostAccuracyLocation has just cleared latLngList, so this point is the
                // track's first.
                latLngList.add(mostAccuracyLocation);
                mLatLng = mostAccuracyLocation;
                backLocate(mostAccuracyLocation);
            }
        } else {
            // After the first fix the accuracy radius is no longer checked; only movement of at
            // least 5 m from mLatLng adds a point. Example: a fix 3 m from the last kept point is
            // dropped, one 7 m away is appended and becomes mLatLng.
            LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            //两次定位距离小于5m 舍去
            if (DistanceUtil.getDistance(mLatLng, ll) < 5) {
                return;
            }
            latLngList.add(ll);
            //记录经纬度
            mLatLng = ll;
            // Clearing removes the previous polyline so a single line with all points is drawn, in
            // a new random opaque color each time; latLngList holds at least two points here, the
            // start point plus this one.
            mMapView.getMap().clear();
            Random random = new Random();
            int color = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
            setLine(latLngList, color);
        }
    }

    private void setLine(List<LatLng> latLngList, int color) {
        PolylineOptions ooPolyline = new PolylineOptions().
                width(5).
                color(color).points(latLngList);
        //添加到地图上
        mBaiduMap.addOverlay(ooPolyline);
    }

    /**
     * Returns a point only after five accepted fixes in a row, each with accuracy radius at most
     * 25 m and within 5 m of the one before; otherwise null. A fix with radius over 25 m is
     * skipped without touching the buffer. A jump over 5 m clears the buffer and makes that fix
     * the new reference without counting it. Example: if fix 3 lands 8 m away, fixes 4 to 8 must
     * each stay within 5 m, and fix 8 is returned.
     */
    private LatLng getMostAccuracyLocation(BDLocation bdLocation) {
        if (bdLocation.getRadius() > 25) { //定位精度半径大于25m则舍去
            return null;
        }
        LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        if (DistanceUtil.getDistance(mLatLng, ll) > 5) { //间隔距离大于5m则过滤此点
            //记录经纬度
            mLatLng = ll;
            latLngList.clear();
            return null;
        }
        latLngList.add(ll);
        mLatLng = ll;
        //有5个连续的精度范围较好的点，才返回该位置
        if (latLngList.size() >= 5) {
            // The buffer is emptied so the caller can start the track with this point alone.
            latLngList.clear();
            return ll;
        }
        return null;
    }

    /*
     * 返回定位
     * */
    private void backLocate(LatLng point) {
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(point).zoom(23f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }
}
