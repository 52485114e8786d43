/*
 * Callbacks that BleService passes on to every registered presenter: init result, scan hits,
 * connection, messages, disconnect and reconnect start.
 */
package com.mirozo.qzqfightoutside.fight.serviceNew;

import android.bluetooth.BluetoothDevice;

public interface IBlePresenter {

    void bleInitResult(int result);

    void bleScanResult(BluetoothDevice bluetoothDevice);

    void bleConnectResult(BluetoothDevice bluetoothDevice);

    void onGetBleMsg(byte[] msg);

    void bleDisConnect();

    void bleReconnectStart();
}
