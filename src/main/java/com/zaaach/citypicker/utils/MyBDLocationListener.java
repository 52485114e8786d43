/*
 * Adapts Baidu's abstract location listener to a small callback interface, so callers can receive
 * raw location results without subclassing the SDK class. Each result is passed straight through
 * to whichever listener was last set.
 */
package com.zaaach.citypicker.utils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

public class MyBDLocationListener extends BDAbstractLocationListener {

    public interface LocationListener {

        public void onReceiveLocation(BDLocation location);
    }

    private LocationListener locationListener;

    public void setLocationListener(LocationListener listener) {
        locationListener = listener;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // With no listener set, the result is dropped.
        if (locationListener != null) {
            locationListener.onReceiveLocation(bdLocation);
        }
    }
}
