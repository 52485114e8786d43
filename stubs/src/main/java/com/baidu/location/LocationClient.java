// Stand-in for the Baidu location SDK's LocationClient: reports the fixes Android's LocationManager gets (GPS -> 61, network -> 161) to its listeners on the main thread.
// Coordinates are handed on as LocationManager gives them: the coorType ("bd09ll") offset is not applied.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class LocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final List<BDAbstractLocationListener> abstractListeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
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

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !abstractListeners.contains(listener)) {
            abstractListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        abstractListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** Starts locating. With a scan span under 1000 ms each call asks for one more fix. */
    public void start() {
        started = true;
        requestUpdates();
    }

    public void stop() {
        started = false;
        removeUpdates();
    }

    public void restart() {
        stop();
        start();
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for a fix now; returns 0, or 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        requestUpdates();
        return 0;
    }

    private boolean isOneShot() {
        return option.scanSpan < 1000;
    }

    /** Battery_Saving uses only the network provider, Device_Sensors only GPS, Hight_Accuracy both (GPS when openGps). */
    private List<String> providers() {
        List<String> wanted = new ArrayList<>();
        if (locationManager == null) {
            return wanted;
        }
        List<String> existing = locationManager.getAllProviders();
        LocationClientOption.LocationMode mode = option.locationMode;
        boolean gps = mode == LocationClientOption.LocationMode.Device_Sensors
                || (mode != LocationClientOption.LocationMode.Battery_Saving && option.openGps);
        boolean network = mode != LocationClientOption.LocationMode.Device_Sensors;
        if (gps && existing.contains(LocationManager.GPS_PROVIDER)) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (network && existing.contains(LocationManager.NETWORK_PROVIDER)) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        return wanted;
    }

    private void requestUpdates() {
        removeUpdates();
        List<String> providers = providers();
        Location last = null;
        for (String provider : providers) {
            // Without location permission this and requestLocationUpdates below end silently and
            // no callback ever comes, whereas Baidu's client still calls back with a failure
            // locType such as 62 or 167.
            try {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            } catch (SecurityException e) {
                // No location permission: nothing is known.
            }
        }
        if (last == null || !isOneShot()) {
            long interval = isOneShot() ? 0 : option.scanSpan;
            for (String provider : providers) {
                try {
                    locationManager.requestLocationUpdates(provider, interval, 0f, systemListener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // No location permission: no fixes arrive.
                }
            }
        }
        if (last != null) {
            final Location fix = last;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
        }
    }

    private void removeUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(systemListener);
        }
    }

    private void deliver(Location location) {
        if (!started || location == null) {
            return;
        }
        if (isOneShot()) {
            removeUpdates();
        }
        BDLocation bdLocation = toBDLocation(location);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(abstractListeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    private BDLocation toBDLocation(Location location) {
        BDLocation bd = new BDLocation();
        bd.setLatitude(location.getLatitude());
        bd.setLongitude(location.getLongitude());
        bd.setRadius(location.getAccuracy());
        bd.setDirection(location.hasBearing() ? location.getBearing() : 0f);
        bd.setSpeed(location.getSpeed() * 3.6f);
        bd.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(location.getTime())));
        bd.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        // Province and city come from Android's Geocoder rather than Baidu's address service, so
        // they stay null where the device has no geocoder or the lookup throws.
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    bd.setProvince(addresses.get(0).getAdminArea());
                    bd.setCity(addresses.get(0).getLocality());
                }
            } catch (IOException | IllegalArgumentException e) {
                // No address service: province and city stay null.
            }
        }
        return bd;
    }
}
