/*
 * Runs Baidu location lookups and reports the result as a city and province, or as a failure,
 * through a settable callback. The first call to startLocate builds and configures one shared
 * LocationClient, and later calls restart that same client. The client delivers results to
 * onReceiveLocation, which packs them into a Message. The message goes through a Handler, so the
 * callback runs on the thread whose Looper was current when this object was created.
 */
package com.zaaach.citypicker.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class MyLocateUtils implements BDLocationListener {

    public static final int LOCATE_SUCCESS = 0;
    public static final int LOCATE_FAILED = 1;

    /**
     * Stays null until the first startLocate call, and is reused after that.
     */
    private LocationClient mLocationClient = null;

    public interface OnLocationListener {

        public void onSuccess(String city, String province);

        public void onFailed();
    }

    private OnLocationListener listener;

    public void setOnLocationListener(OnLocationListener onLocationListener) {
        listener = onLocationListener;
    }

    /**
     * The context is only used on the first call, when the client is built; later calls ignore it
     * and just restart the existing client.
     */
    public void startLocate(Context context) {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(context);
            mLocationClient.registerLocationListener(this);

            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            option.setCoorType("bd09ll");
            // Address data is requested here so that getCity and getProvince carry values in
            // onReceiveLocation.
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            option.setLocationNotify(true);
            option.setIsNeedLocationDescribe(true);
            option.setIsNeedLocationPoiList(true);
            option.setIgnoreKillProcess(false);
            option.SetIgnoreCacheException(false);
            option.setEnableSimulateGps(false);
            mLocationClient.setLocOption(option);
        }
        mLocationClient.start();
    }

    /**
     * Only valid after startLocate, because the client is created there.
     */
    public void stopLocate() {
        mLocationClient.stop();
    }

    @Override
    public void onReceiveLocation(BDLocation loc) {
        if (loc != null) {
            Message locMsg = new Message();
            if (loc.getLocType() == BDLocation.TypeNetWorkLocation) {
                // Element order matters: index 0 is the city and index 1 the province, and
                // handleMessage reads them back in that order.
                String[] sts = new String[2];
                sts[0] = loc.getCity();// 获取City
                sts[1] = loc.getProvince();// 获取Province
                locMsg.what = LOCATE_SUCCESS;
                locMsg.obj = sts;
                locateHandler.sendMessage(locMsg);
            } else {
                locMsg.what = LOCATE_FAILED;
                locateHandler.sendMessage(locMsg);
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor, so messages are handled on the Looper of
     * the thread that constructs this object.
     */
    private Handler locateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOCATE_SUCCESS:
                    // If no listener is set when the message arrives, the result is discarded.
                    if (listener != null) {
                        String[] strings = (String[]) msg.obj;
                        listener.onSuccess(strings[0], strings[1]);
                    }
                    break;
                case LOCATE_FAILED:
                    if (listener != null) {
                        listener.onFailed();
                    }
                    break;
            }
        }
    };
}
