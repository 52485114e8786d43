/*
 * Keeps one process-wide Bluetooth LE hub. It scans for devices, connects to one through a
 * BleConnector, and passes scan, connection, message and disconnect events to every IBlePresenter
 * registered under a string key. initBle must run before scanBle, because initBle creates the
 * scanner, while connectBle creates the connector when first needed. Scan hits build up in
 * dataList, kept only when MyUtil.isLegalBle accepts the name and no listed device already has
 * that name. A successful connection records the device address, so reConnectBle can later find
 * the same device in dataList. Messages go straight to the connector, or through sendMsgDelay's
 * single-thread queue, which spaces them apart.
 */
package com.mirozo.qzqfightoutside.fight.serviceNew;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mirozo.app.ble.BleConnector;
import com.mirozo.app.ble.BleScanCompat;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.utils.MyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleService implements BleScanCompat.ScanCallback, BleConnector.BleStateCallBack {

    private final String TAG = "BleService";
    private Context context;
    private BleScanCompat bleScanCompat;
    private ExecutorService exec;
    private BleConnector bleConnector;
    /**
     * Set by bleConnectResult and cleared by bleDisConnect, so a non-null value means the
     * connector last reported a connection; disConnectBle and isBleConnect both check it.
     */
    private BluetoothDevice bluetoothDevice;

    /**
     * Created lazily by getInstance and set back to null by clearInstance, so the next getInstance
     * builds a fresh service with empty lists and no connector.
     */
    private static BleService bleService;
    /**
     * Putting a presenter under a key that is already present replaces the earlier one; every
     * event is passed to all values, in HashMap order, which is unspecified.
     */
    private Map<String, IBlePresenter> presenterMap = new HashMap<>();
    private List<BluetoothDevice> dataList = new ArrayList<>();  //存储有效的Ble
    /**
     * Assigned in bleConnectResult and left unchanged on disconnect, which is what lets
     * reConnectBle find the last device again after the link drops.
     */
    private String bleAddressBySave;//总记录BleAddress
    /**
     * Assigned only when an incoming message equals one of the three BleStateBean version
     * constants; it stays null until then.
     */
    private byte[] bleVersion;//总记录刀版本
    private boolean voiceCheck = true;//语音播放开关

    //构造函数
    private BleService(Context context) {
        if (this.context == null) {
            this.context = context;
        }
    }

    public String getBleAddressBySave() {
        return bleAddressBySave;
    }

    public void setBleAddressBySave(String bleAddressBySave) {
        this.bleAddressBySave = bleAddressBySave;
    }

    public boolean getVoiceCheck() {
        return voiceCheck;
    }

    public void setVoiceCheck(boolean check) {
        voiceCheck = check;
    }

    public byte[] getBleVersion() {
        return bleVersion;
    }

    /**
     * Returns the live list itself, so callers see later scan hits and any change they make
     * affects deduplication and reConnectBle.
     */
    public List<BluetoothDevice> getDataList() {
        return dataList;
    }

    public void clearDataList() {
        if (dataList != null) {
            dataList.clear();
        }
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * 获取当前类实例
     */
    public static BleService getInstance(Context context) {
        // Only the first caller's context is kept; contexts passed to later calls are ignored
        // while the instance exists.
        if (bleService == null) {
            bleService = new BleService(context);
        }
        return bleService;
    }

    /**
     * 添加 IBlePresenter
     *
     * @param iBlePresenter
     */
    public void addIUBlePresenter(String key, IBlePresenter iBlePresenter) {
        Log.d(TAG, "addIUBlePresenter:" + key);
        presenterMap.put(key, iBlePresenter);
    }

    /**
     * 移除 IBlePresenter
     */
    public void removeIUBlePresenter(String key) {
        Log.d(TAG, "removeIUBlePresenter:" + key);
        presenterMap.remove(key);
    }

    /**
     * 连接Ble
     *
     * @param bleAddress
     */
    public void connectBle(BluetoothDevice bleAddress) {
        // Created lazily with this service as its state callback, so connection results and
        // messages come back through bleConnectResult, onGetBleMsg and bleDisConnect.
        if (bleConnector == null) {
            bleConnector = new BleConnector(this);
        }
        //连接Ble
        bleConnector.connect(context, bleAddress);
    }

    /**
     * disconnect Ble
     */
    public void disConnectBle() {
        if (bleConnector == null) {
            bleConnector = new BleConnector(this);
        }
        //disconnect Ble
        if (bluetoothDevice != null)
            bleConnector.disconnect();
    }

    /**
     * release Ble
     */
    public void releaseBle() {
        if (bleConnector != null) {
            bleConnector.release();
        }
    }

    /**
     * 重连Ble
     */
    public boolean reConnectBle() {
        // Returns false without notifying anyone unless a connector already exists from an earlier
        // connectBle, the scan list is not empty, and an address has been saved.
        if (bleConnector == null) {
            return false;
        }
        if (dataList == null || dataList.size() == 0) {
            return false;
        }
        if (TextUtils.isEmpty(bleAddressBySave)) {
            return false;
        }
        //重连Ble
        for (int i = 0; i < dataList.size(); i++) {
            if (TextUtils.equals(dataList.get(i).getAddress(), bleAddressBySave)) {
                for (String key : presenterMap.keySet()) {
                    IBlePresenter iBlePresenter = presenterMap.get(key);
                    iBlePresenter.bleReconnectStart();
                }
                connectBle(dataList.get(i));
                return true;
            }
        }
        return false;
    }

    /**
     * Close Bluetooth
     */
    public void closeBle() {
        if (bleScanCompat != null) {
            bleScanCompat.closeBle();
        }
    }

    /**
     * Check BLE Hardware
     */
    public boolean isBleEnabled() {
        if (bleScanCompat != null) {
            return bleScanCompat.isBleEnabled();
        }
        return false;
    }

    /**
     * 初始化Ble
     */
    public void initBle() {
        // The scanner object is reused, but init runs on every call and its int result is passed
        // to each presenter through bleInitResult.
        if (bleScanCompat == null) {
            bleScanCompat = new BleScanCompat();
        }
        //初始化ble
        int result = bleScanCompat.init(context);

        for (String key : presenterMap.keySet()) {
            IBlePresenter iBlePresenter2 = presenterMap.get(key);
            iBlePresenter2.bleInitResult(result);
        }
    }

    /**
     * 搜索Ble
     */
    public void scanBle() {
        //扫描Ble
        bleScanCompat.startLeScan(this);
    }

    /**
     * 停止搜索Ble
     */
    public void stopScanBle() {
        if (bleScanCompat != null) {
            bleScanCompat.stopLeScan();
        }
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice) {
        // Null devices are ignored; the name is logged only when it is not empty.
        if (bluetoothDevice == null) return;
        if (!TextUtils.isEmpty(bluetoothDevice.getName())) {
            Log.d(TAG, bluetoothDevice.getName());//搜索到了ble
        }

        boolean result = MyUtil.isLegalBle(bluetoothDevice.getName());
        // The device is dropped unless isLegalBle returns true for its name.
        if (result == false || (dataList.size() != 0 && result == false)) {
            return;
        }

        // Devices are deduplicated by name, not address: if the list already holds a device named
        // X, a second X with another address is neither added nor reported. Listed devices with
        // empty names are never treated as matches.
        boolean isExist = false;
        if (dataList.size() != 0) {
            for (int i = 0; i < dataList.size(); i++) {
                if (!TextUtils.isEmpty(dataList.get(i).getName())) {
                    if (TextUtils.equals(dataList.get(i).getName(), bluetoothDevice.getName())) {
                        isExist = true;
                        break;
                    }
                }
            }
        }
        if (isExist == false) {
            dataList.add(bluetoothDevice);
            for (String key : presenterMap.keySet()) {
                IBlePresenter iBlePresenter2 = presenterMap.get(key);
                iBlePresenter2.bleScanResult(bluetoothDevice);
            }
        }
    }

    @Override
    public void bleConnectResult(BluetoothDevice bluetoothDevice) {
        // The device and its address are stored before presenters are told, so a presenter that
        // calls isBleConnect or reads getBleAddressBySave inside the callback already sees them.
        this.bluetoothDevice = bluetoothDevice;
        bleAddressBySave = bluetoothDevice.getAddress();
        for (String key : presenterMap.keySet()) {
            IBlePresenter iBlePresenter = presenterMap.get(key);
            iBlePresenter.bleConnectResult(bluetoothDevice);
        }
    }

    @Override
    public void onGetBleMsg(byte[] msg) {
        //版本消息处理
        if (Arrays.equals(msg, BleStateBean.DEVICE_VERSION1)) {
            bleVersion = msg;
        } else if (Arrays.equals(msg, BleStateBean.DEVICE_VERSION2)) {
            bleVersion = msg;
        } else if (Arrays.equals(msg, BleStateBean.DEVICE_VERSION3)) {
            bleVersion = msg;
        } else {
            //交给presenter
            for (String key : presenterMap.keySet()) {
                IBlePresenter iBlePresenter = presenterMap.get(key);
                iBlePresenter.onGetBleMsg(msg);
            }
        }
    }

    @Override
    public void bleDisConnect() {
        // Cleared before presenters are told, so isBleConnect already returns false inside their
        // bleDisConnect.
        bluetoothDevice = null;
        //监听所有presenter断开蓝牙
        for (String key : presenterMap.keySet()) {
            IBlePresenter iBlePresenter2 = presenterMap.get(key);
            iBlePresenter2.bleDisConnect();
        }
    }

    /**
     * send msg
     *
     * @param message
     */
    public void sendMsg(long message) {
        // Each send overload does nothing when connectBle has never created a connector.
        if (bleConnector != null) {
            bleConnector.sendMsg(message);
        }
    }

    /**
     * send msg
     *
     * @param message
     */
    public void sendMsg(byte[] message) {
        if (bleConnector != null) {
            bleConnector.sendMsg(message);
        }
    }

    /**
     * send msg
     *
     * @param message
     */
    public void sendMsg(String message) {
        if (bleConnector != null) {
            bleConnector.sendMsg(message);
        }
    }

    /**
     * 延时发送消息
     */
    public void sendMsgDelay(byte[] msg) {
        // The single-thread executor is created on first use, so all delayed sends run one after
        // another in submission order.
        if (exec == null) {
            exec = Executors.newSingleThreadExecutor();
        }
        exec.execute(new sendRunnable(msg));
    }

    /**
     * 延时发送消息
     */
    public void sendMsgDelay(byte[] msg, int time) {
        if (exec == null) {
            exec = Executors.newSingleThreadExecutor();
        }
        exec.execute(new sendRunnable(msg, time));
    }

    /**
     * Sends the message at once and then holds the executor thread for time milliseconds (500 by
     * default). As a result, three back-to-back sendMsgDelay calls go out at about 0, 500 and 1000
     * ms.
     */
    public class sendRunnable implements Runnable {
        byte[] msg;
        int time;

        public sendRunnable(byte[] msg) {
            this.msg = msg;
            time = 500;
        }

        public sendRunnable(byte[] msg, int time) {
            this.msg = msg;
            this.time = time;
        }

        @Override
        public void run() {
            try {
                sendMsg(msg);
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检测当前连接状态
     */
    public boolean isBleConnect() {
        // Reports connected only when a device is recorded, a connector exists and the connector
        // confirms the link for that device.
        if (bluetoothDevice == null) return false;
        if (bleConnector == null) return false;
        if (bleConnector.isConnect(context, bluetoothDevice))
            return true;
        else
            return false;
    }

    /**
     * 清除对象
     */
    public static void clearInstance() {
        // Stops scanning, releases the connector and shuts the executor down, which lets queued
        // delayed sends still run, before dropping the singleton.
        if (bleService != null) {
            bleService.stopScanBle();
            bleService.releaseBle();
            if (bleService.exec != null) {
                bleService.exec.shutdown();
            }
            bleService = null;
        }
    }
}
