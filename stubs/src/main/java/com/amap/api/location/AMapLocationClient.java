// Stand-in for the AMap location SDK's AMapLocationClient: reports the fixes Android's LocationManager gets (GPS and/or network provider by mode, plus the last known fix) to its listener on the main looper.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(fix(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) {
            locationManager.removeUpdates(providerListener);
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            started = false;
            postPermissionError("no ACCESS_FINE_LOCATION / ACCESS_COARSE_LOCATION");
            return;
        }
        started = true;
        try {
            Location last = null;
            for (String provider : providers()) {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, providerListener, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (last != null) {
                AMapLocation cached = fix(last);
                cached.setLocationType(AMapLocation.LOCATION_TYPE_LAST_LOCATION_CACHE);
                post(cached);
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(providerListener);
            started = false;
            postPermissionError(e.getMessage());
        }
    }

    private void postPermissionError(String detail) {
        AMapLocation error = new AMapLocation("lbs");
        error.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        error.setErrorInfo("缺少定位权限: " + detail);
        post(error);
    }

    public void stopLocation() {
        if (started) {
            locationManager.removeUpdates(providerListener);
            started = false;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
    }

    // GPS for Device_Sensors, network for Battery_Saving, both for Hight_Accuracy; only providers the device has
    private List<String> providers() {
        List<String> wanted = new ArrayList<>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        wanted.retainAll(locationManager.getAllProviders());
        return wanted;
    }

    private AMapLocation fix(Location location) {
        // The Android fix is copied without any coordinate conversion, so it keeps
        // LocationManager's WGS-84 values; the SDK itself reports GCJ-02 coordinates for fixes
        // inside mainland China.
        AMapLocation fix = new AMapLocation(location);
        // This stub reports every provider other than GPS as LOCATION_TYPE_WIFI, while the SDK has
        // further types, such as cell positioning.
        fix.setLocationType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_WIFI);
        return fix;
    }

    private void post(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    private void deliver(AMapLocation location) {
        if (started || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    }
}
