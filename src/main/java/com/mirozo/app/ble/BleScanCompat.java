/*
 * Checks that the hardware, OS version, Bluetooth power and location permission allow BLE
 * scanning, then picks a scan backend by API level and drives it. init fills mBluetoothAdapter and
 * impl step by step; impl is set only when every check passes, and the scan methods do nothing
 * while it is null. getError turns init's codes into Chinese text for display.
 */
package com.mirozo.app.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.UUID;

public class BleScanCompat {
    public interface ScanCallback {
        void onLeScan(BluetoothDevice bluetoothDevice);
    }

    /**
     * Return codes of init; getError maps each one to text.
     */
    public static final int INIT_OK = 0;                        //初始化成功
    public static final int ERROR_DEVICE = -1;                  //硬件BLE不支持
    public static final int ERROR_SDK = -2;                     //手机系统不支持
    public static final int ERROR_POWER = -3;                   //蓝牙没有打开
    public static final int ERROR_PERMISSION = -4;              //没有定位权限

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Looked up on the first startAdvertising call and reused after that.
     */
    BluetoothLeAdvertiser mBluetoothAdvertiser;
    private Impl impl;

    /**
     * Checks run in order: BLE hardware, API 18, adapter present and on, then location permission
     * on API 23 and up. The first failure is returned, and impl stays null, so scanning stays off.
     */
    public int init(Context context) {
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            return ERROR_DEVICE;
        }
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            return ERROR_SDK;
        }

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return ERROR_POWER;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Fails only when neither coarse nor fine location is granted; either one is enough.
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                return ERROR_PERMISSION;
            }
        }
        // API 18 to 20 get Impl_18, and API 21 and up get Impl_21.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            impl = new Impl_18();
        } else {
            impl = new Impl_21();
        }
        return INIT_OK;
    }

    /**
     * The listener is set before the scan starts, so the first results reach it.
     */
    public void startLeScan(ScanCallback callback) {
        if (impl != null) {
            impl.setListener(callback);
            impl.startLeScan(mBluetoothAdapter);
        }
    }

    /**
     * Stops the scan first, then clears the listener.
     */
    public void stopLeScan() {
        if (impl != null) {
            impl.stopLeScan(mBluetoothAdapter);
            impl.setListener(null);
        }
    }

    /**
     * Disabling the adapter turns Bluetooth off for the whole device, not just for this scanner.
     */
    public void closeBle() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
        }
    }

    public boolean isBleEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Any code not listed maps to the unknown-error text.
     */
    public static String getError(int code) {
        switch (code) {
            case INIT_OK:
                return "初始化蓝牙成功";
            case ERROR_DEVICE:
                return "硬件不支持蓝牙BLE";
            case ERROR_SDK:
                return "手机系统版本太低";
            case ERROR_POWER:
                return "没有开启蓝牙";
            case ERROR_PERMISSION:
                return "没有权限";
            default:
                return "未知错误";
        }
    }

    /**
     * Needs mBluetoothAdapter from init. Advertises connectable with service data and tx power in
     * the scan response, using a new random service UUID on each call. The advertiser is looked up once and kept.
     * Start results are only logged, and exceptions from startAdvertising are ignored.
     */
    public void startAdvertising() {
        AdvertiseSettings settings = new AdvertiseSettings.Builder().setConnectable(true).build();
        // The same UUID keys the service data and is listed as the scan response's service UUID.
        UUID uuid = UUID.randomUUID();
        AdvertiseData mAdvertiseData = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .setIncludeTxPowerLevel(false)
                .addServiceData(new ParcelUuid(uuid),new byte[]{0x02, 0x45, 0x00, 0x00, 0x00, 0x00, 0x00, 0x03})
                .build();
        AdvertiseData mScanResponseData = new AdvertiseData.Builder()
                .addServiceUuid(new ParcelUuid(uuid))
                .setIncludeTxPowerLevel(true)
                .build();
        if(mBluetoothAdvertiser==null){
            Log.d("BVFGGSDSFFDS", "1");
            mBluetoothAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        }
        if(mBluetoothAdvertiser!=null){
            Log.d("BVFGGSDSFFDS", "2");
            try{
                mBluetoothAdvertiser.startAdvertising(settings, mAdvertiseData, mScanResponseData, new AdvertiseCallback() {
                    @Override
                    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                        Log.d("BVFGGSDSFFDS", "3");
                        super.onStartSuccess(settingsInEffect);
                    }

                    @Override
                    public void onStartFailure(int errorCode) {
                        Log.d("BVFGGSDSFFDS", "4   "+errorCode);
                        super.onStartFailure(errorCode);
                    }
                });
            }catch (Exception e){

            }
        }
    }

}
