/*
 * Adapts the pre-Android 5.0 BluetoothAdapter LE scan to BleScanCompat.ScanCallback by registering
 * this object as the adapter's LeScanCallback. Each scan hit is passed on as the device only; the
 * rssi and scanRecord values are dropped.
 */
package com.mirozo.app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class Impl_18 implements Impl, BluetoothAdapter.LeScanCallback {

    private BleScanCompat.ScanCallback callback;

    @Override
    public void setListener(BleScanCompat.ScanCallback callback) {
        this.callback = callback;
    }

    public void startLeScan(BluetoothAdapter adapter) {
        if (adapter != null) {
            adapter.startLeScan(this);
        }
    }

    /**
     * The adapter matches stop to start by callback object, so stopping must use the same instance
     * that started the scan.
     */
    public void stopLeScan(BluetoothAdapter adapter) {
        if (adapter != null) {
            adapter.stopLeScan(this);
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (callback != null) {
            callback.onLeScan(device);
        }
    }
}
