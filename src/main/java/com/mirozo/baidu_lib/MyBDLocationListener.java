/*
 * Passes each location delivered by the Baidu SDK to a single LocationListener set through
 * setLocationListener. Until a listener is set, locations are dropped.
 */
package com.mirozo.baidu_lib;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

public class MyBDLocationListener extends BDAbstractLocationListener {

    private LocationListener locationListener;

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (locationListener != null) {
            locationListener.onReceiveLocation(bdLocation);
        }
    }

    public interface LocationListener {
        void onReceiveLocation(BDLocation bdLocation);
    }
}
