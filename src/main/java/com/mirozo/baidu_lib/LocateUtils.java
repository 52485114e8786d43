/*
 * Starts a location request through the Baidu LocationClient and reports the outcome to one
 * OnLocationListener. startLocate builds the client once and starts it, and the SDK then calls
 * onReceiveLocation. That method packs the outcome into a Message for locateHandler, whose
 * handleMessage calls the listener. The instance, client and listener live in a static singleton,
 * so every caller shares them. A later setOnLocationListener replaces the earlier listener.
 */
package com.mirozo.baidu_lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocateUtils implements BDLocationListener {

    public static final int LOCATE_SUCCESS = 0;
    public static final int LOCATE_FAILED = 1;
    /**
     * Created lazily on the first getInstance call. That first call also constructs locateHandler,
     * which binds to that thread's Looper.
     */
    private static LocateUtils locateUtils;
    private OnLocationListener listener;
    private LocationClient mLocationClient = null;

    /**
     * 获取实例
     */
    public static LocateUtils getInstance() {
        if (locateUtils == null) {
            locateUtils = new LocateUtils();
        }
        return locateUtils;
    }

    /**
     * 设置监听
     */
    public void setOnLocationListener(OnLocationListener listener) {
        this.listener = listener;
    }

    /**
     * 开始定位
     */
    public void startLocate(Context context) {
        Log.d("LocateUtils", "setCity");
        // The client and its options are built only on the first call, so a Context passed later
        // is ignored. Later calls just restart the existing client.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(context);
            //注册监听函数
            mLocationClient.registerLocationListener(this);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            // Coordinates are requested in the bd09ll system, so the latitude and longitude handed
            // to the listener are in that system, not raw WGS84.
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);// 设置是否需要地址信息
            option.setOpenGps(true);// 设置是否使用gps
            option.setLocationNotify(true);// 设置是否当GPS有效时按照1S/1次频率输出GPS结果
            option.setIsNeedLocationDescribe(true);// 设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
            option.setIsNeedLocationPoiList(true);// 设置是否需要POI结果，可以在BDLocation.getPoiList里得到
            option.setIgnoreKillProcess(false);// 设置是否在stop的时候忽略杀死定位进程
            option.SetIgnoreCacheException(false);// 设置是否忽略CRASH信息的收集
            option.setEnableSimulateGps(false);// 设置是否接受GPS仿真结果
            mLocationClient.setLocOption(option);
        }
        mLocationClient.start();
    }

    /**
     * Stops updates but keeps the client, so a later startLocate reuses it with the same options.
     */
    public void stopLocate() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null location sends no message, so the listener gets neither success nor failure.
        if (location != null) {
            Message m = new Message();
            // Only network-based fixes count as success. Any other type, including a GPS fix, is
            // reported as a failure.
            if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                String province = location.getProvince();
                String city = location.getCity();

                Log.d("LocateUtils", "getCity");

                // The array order must match the indexes read in handleMessage: 0 city, 1
                // province, 2 latitude, 3 longitude. The numbers become strings by concatenation,
                // for example 39.9 + "" gives "39.9".
                String[] result = {city, province, location.getLatitude() + "", location.getLongitude() + ""};
                m.what = LOCATE_SUCCESS;
                m.obj = result;
                locateHandler.sendMessage(m);
            } else {
                m.what = LOCATE_FAILED;
                locateHandler.sendMessage(m);
            }
        }
    }

    /**
     * The no-argument Handler runs handleMessage on the Looper of the thread that created the
     * singleton. Listener calls therefore land there rather than on the SDK's thread.
     */
    private Handler locateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOCATE_SUCCESS:
                    // The listener is read when the message is handled, not when it is sent. A
                    // listener set in between still receives the result, and a null listener drops
                    // it.
                    if (listener != null) {
                        listener.onSuccess(((String[]) msg.obj)[0], ((String[]) msg.obj)[1], ((String[]) msg.obj)[2], ((String[]) msg.obj)[3]);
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

    /**
     * 定位回调
     */
    public interface OnLocationListener {
        void onSuccess(String city, String province, String latitude, String longitude);

        void onFailed();
    }

}
