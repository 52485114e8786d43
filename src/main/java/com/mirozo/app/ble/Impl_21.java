/*
 * Adapts the Android 5.0+ BluetoothLeScanner to BleScanCompat.ScanCallback by passing this object
 * to the scanner as its ScanCallback. Single scan results reach the listener as a device. Batch
 * results and scan failures are only written to the debug log.
 */
package com.mirozo.app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * Desc           : Android5.0以上扫描功能
 */
class Impl_21 extends android.bluetooth.le.ScanCallback implements Impl {

    private BleScanCompat.ScanCallback callback;

    @Override
    public void setListener(BleScanCompat.ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void startLeScan(BluetoothAdapter adapter) {
        // The scanner is fetched twice and checked for null, so with no scanner available the call
        // does nothing instead of throwing.
        if (adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().startScan(this);
        }
    }

    @Override
    public void stopLeScan(BluetoothAdapter adapter) {
        if (adapter != null && adapter.getBluetoothLeScanner() != null) {
            // The scanner matches stop to start by callback object, so stopping must use the same
            // instance that started the scan.
            adapter.getBluetoothLeScanner().stopScan(this);
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // Only the device is forwarded. The callbackType, RSSI and scan record in the result are
        // dropped.
        if (callback != null) {
            callback.onLeScan(result.getDevice());
        }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // The loop only writes log lines and delivers nothing to the listener. A result whose
        // device is null is skipped before its name is read.
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getDevice() != null) {
                if (TextUtils.isEmpty(results.get(i).getDevice().getName())) {
                    Log.d("Impl_21", "onBatchScanResults:" + results.get(i).getDevice().getName());
                }
            }
        }
        super.onBatchScanResults(results);
    }

    @Override
    public void onScanFailed(int errorCode) {
        // The listener is not told of failures, so it sees no further results and no error.
        Log.d("Impl_21", "onScanFailed:" + errorCode);
        super.onScanFailed(errorCode);
    }

}
