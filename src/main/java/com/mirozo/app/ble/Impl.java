/*
 * Scan backend chosen by BleScanCompat.init by API level; it receives the listener and the
 * adapter.
 */
package com.mirozo.app.ble;

import android.bluetooth.BluetoothAdapter;

public interface Impl {
    void setListener(BleScanCompat.ScanCallback listener);
    void startLeScan(BluetoothAdapter mBluetoothAdapter);
    void stopLeScan(BluetoothAdapter mBluetoothAdapter);

}
