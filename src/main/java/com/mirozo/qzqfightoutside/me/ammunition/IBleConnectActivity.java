package com.mirozo.qzqfightoutside.me.ammunition;

import android.bluetooth.BluetoothDevice;

/**
 * RBleService forwards init, scan, connect and disconnect events through this.
 */
public interface IBleConnectActivity {
    void bleInitResult(int result);
    void bleScanResult(BluetoothDevice device);
    void bleConnectResult(BluetoothDevice device);
    void bleDisConnect();
}
