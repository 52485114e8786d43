/*
 * Shows a full-screen, landscape Gaode (AMap) map with the user's own location drawn by the map's
 * my-location layer, using a custom cached bitmap as the marker and hiding the accuracy circle. A
 * separate location client in device-sensor mode is created and started right after the map is set
 * up. The activity lifecycle callbacks forward to the MapView so the map can pause, resume, save
 * and restore its state. On destroy, the location client is stopped and released before the map
 * view is destroyed.
 */
package com.mirozo.qzqfightoutside;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.utils.MyUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class GaoDeActivity extends BaseActivity implements AMapLocationListener {

    private MapView gaoDeMapView;
    private AMap aMap;
    private boolean isFirstLoc = true;
    private MyLocationStyle myLocationStyle;
    private AMapLocationClient gaoDeLocationClient;
    private AMapLocationClientOption gaoDeLocationOption;
    /**
     * Bitmaps keyed by the userClass values handled in getLocalImageBitmap, held softly so the
     * garbage collector can reclaim them under memory pressure.
     */
    private Map<Integer, SoftReference<Bitmap>> localImageCache = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and full-screen flags are set before super.onCreate and
        // setContentView, because window features must be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gaode_map);
        initGaoDeMapView(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gaoDeMapView != null) {
            // Hands the map's state to the bundle, which returns to gaoDeMapView.onCreate through
            // initGaoDeMapView when the activity is recreated.
            gaoDeMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gaoDeMapView != null) {
            gaoDeMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gaoDeMapView != null) {
            gaoDeMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gaoDeLocationClient != null) {
            gaoDeLocationClient.stopLocation();
            gaoDeLocationClient.onDestroy();
            // Clearing the field lets a later initGaoDeLocation call build a fresh client instead
            // of reusing a destroyed one.
            gaoDeLocationClient = null;
        }
        if (gaoDeMapView != null) {
            gaoDeMapView.onDestroy();
        }
    }

    private void initGaoDeMapView(Bundle savedInstanceState) {
        gaoDeMapView = findViewById(R.id.gaode_map_view);
        gaoDeMapView.setVisibility(View.VISIBLE);
        // The saved bundle, which is null on a first launch, is passed here so the map restores
        // whatever onSaveInstanceState stored.
        gaoDeMapView.onCreate(savedInstanceState);

        if (aMap == null) {
            aMap = gaoDeMapView.getMap();
        }

        //初始化地图
        myLocationStyle = new MyLocationStyle();
        // The my-location layer refreshes every 1000 ms, the same interval as the location client
        // below.
        myLocationStyle.interval(1000);
        Bitmap localLocationImage = getLocalImageBitmap(6);
        // The cached key-6 bitmap goes through MyUtil.changeBitmapSize with 44 and 61, and that
        // method's return value is what becomes the marker icon.
        localLocationImage = MyUtil.changeBitmapSize(localLocationImage, 44, 61);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(localLocationImage);
        myLocationStyle.myLocationIcon(bitmapDescriptor);
        // Alpha 0 in both colours makes the accuracy circle invisible, so only the icon marks the
        // position.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));//设置精度范围定位圈边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));//设置精度范围定位圈填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true); //显示我的位置标志
        // The zoom buttons are hidden and two-finger rotation is turned off, which keeps the map
        // north-up.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);

        //高德地图定位客户端
        initGaoDeLocation();
    }

    /**
     * 初始化高德定位客户端
     */
    public void initGaoDeLocation() {
        // The null guard keeps repeated calls from creating a second client, but startLocate still
        // runs on every call. If the constructor throws, the exception is swallowed, the field
        // stays null, and startLocate does nothing.
        if (gaoDeLocationClient == null) {
            try {
                gaoDeLocationClient = new AMapLocationClient(this);
                gaoDeLocationOption = new AMapLocationClientOption();
                //设置定位监听
                gaoDeLocationClient.setLocationListener(this);
                //设置为仅设备定位模式
                gaoDeLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                //设置定位间隔,单位毫秒
                gaoDeLocationOption.setInterval(1000);
                //设置定位参数
                gaoDeLocationClient.setLocationOption(gaoDeLocationOption);
            } catch (Exception e) {
            }
        }
        // 启动定位
        startLocate();
    }

    // 启动定位
    private void startLocate() {
        // 启动定位
        if (gaoDeLocationClient != null) {
            // Without a client, for example after onDestroy or a failed construction, no location
            // request is made.
            gaoDeLocationClient.startLocation();
        }

    }

    /**
     * Fixes from the client arrive here about every second, but the body is empty. The marker on
     * screen comes from the map's own my-location layer.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

    }

    /**
     * Lazily decodes the mipmap for keys 1 to 4 and 6 to 8 and caches it. Any other key, including
     * 5, returns null. For example, the first call with 6 decodes horizontal_fight_me_locate and
     * stores it. Later calls return the same bitmap until the garbage collector clears the soft
     * reference.
     */
    private Bitmap getLocalImageBitmap(int userClass) {
        switch (userClass) {
            case 1:
                // A reload happens when there is no entry yet or when the garbage collector has
                // cleared the cached bitmap.
                if ((localImageCache.get(userClass) == null)
                        || (localImageCache.get(userClass).get() == null)) {
                    Bitmap civilian0 = MyUtil.getBitmap(this,R.mipmap.ic_avator);
                    SoftReference<Bitmap> sfBitmap0 = new SoftReference<>(civilian0);
                    localImageCache.put(userClass,sfBitmap0);
                }
                return localImageCache.get(userClass).get();
            case 2:
                if ((localImageCache.get(userClass) == null)
                        || (localImageCache.get(userClass).get() == null)) {
                    Bitmap ghou0 = MyUtil.getBitmap(this,R.mipmap.ic_avator_die_me);
                    SoftReference<Bitmap> sfBitmap1 = new SoftReference<>(ghou0);
                    localImageCache.put(userClass,sfBitmap1);
                }
                return localImageCache.get(userClass).get();
            case 3:
                if ((localImageCache.get(userClass) == null)
                        || (localImageCache.get(userClass).get() == null)) {
                    Bitmap yingxiong0 = MyUtil.getBitmap(this,R.mipmap.ic_avator_die_red);
                    SoftReference<Bitmap> sfBitmap2 = new SoftReference<>(yingxiong0);
                    localImageCache.put(userClass,sfBitmap2);
                }
                return localImageCache.get(userClass).get();
            case 4:
                if ((localImageCache.get(userClass) == null)
                        || (localImageCache.get(userClass).get() == null)) {
                    Bitmap jundui0 = MyUtil.getBitmap(this,R.mipmap.ic_avator_die_blue);
                    SoftReference<Bitmap> sfBitmap3 = new SoftReference<>(jundui0);
                    localImageCache.put(userClass,sfBitmap3);
                }
                return localImageCache.get(userClass).get();
            case 6:
                if ((localImageCache.get(userClass) == null)
                        || (localImageCache.get(userClass).get() == null)) {
                    Bitmap meLocation = MyUtil.getBitmap(this,R.mipmap.horizontal_fight_me_locate);
                    SoftReference<Bitmap> sfBitmap6 = new SoftReference<>(meLocation);
                    localImageCache.put(userClass,sfBitmap6);
                }
                return localImageCache.get(userClass).get();
            case 7:
                if ((localImageCache.get(userClass) == null)
                        || (localImageCache.get(userClass).get() == null)) {
                    Bitmap meLocation = MyUtil.getBitmap(this,R.mipmap.horizontal_fight_drop);
                    SoftReference<Bitmap> sfBitmap7 = new SoftReference<>(meLocation);
                    localImageCache.put(userClass,sfBitmap7);
                }
                return localImageCache.get(userClass).get();
            case 8:
                if ((localImageCache.get(userClass) == null)
                        || (localImageCache.get(userClass).get() == null)) {
                    Bitmap meLocation = MyUtil.getBitmap(this,R.mipmap.horizontal_fight_raid);
                    SoftReference<Bitmap> sfBitmap8 = new SoftReference<>(meLocation);
                    localImageCache.put(userClass,sfBitmap8);
                }
                return localImageCache.get(userClass).get();
            // Unmapped keys are never cached, so every call with such a key returns null.
            default:
                return null;
        }
    }

}
