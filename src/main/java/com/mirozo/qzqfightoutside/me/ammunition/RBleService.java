/*
 * Process-wide BLE manager that scans with BleScanCompat and links with BleConnector. initBle must
 * run before scanBle. Scan results with an accepted, not-yet-seen name go into dataList and to the
 * listeners. connectBle or reConnectBle open a link, and connect and disconnect events fan out to
 * up to three listeners. Incoming frames of at least 15 bytes are decoded into box values for the
 * modify-box listener. clearInstance tears down scan, connector and send thread and drops the
 * singleton.
 */
package com.mirozo.qzqfightoutside.me.ammunition;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.mirozo.app.ble.BleConnector;
import com.mirozo.app.ble.BleScanCompat;
import com.mirozo.qzqfightoutside.utils.MyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RBleService implements BleScanCompat.ScanCallback, BleConnector.BleStateCallBack {

    /**
     * Singleton slot; getInstance fills it and clearInstance empties it.
     */
    private static RBleService fightService;
    private final String TAG = "RBleService";

    private BleConnector bleConnector;
    private Context context;
    private BluetoothDevice bluetoothDevice;
    /**
     * Two listener slots of the same interface, so a connect screen and a scan-result screen can
     * both be notified; each is called only when non-null.
     */
    private IBleConnectActivity iBleConnectActivity, iBleScanResultActivity;
    private IModifyAmmunitionBoxActivity iModifyAmmunitionBoxActivity;
    private BleScanCompat bleScanCompat;
    /**
     * Devices found by scans, unique by name among named entries; reConnectBle searches it by
     * address, and clearDataList empties it.
     */
    private List<BluetoothDevice> dataList = new ArrayList<>();
    private String bleAddressBySave;//最近一次连接成功的ble蓝牙地址
    /**
     * Created on the first sendMsgDelay and shut down in clearInstance.
     */
    private ExecutorService exec;

    /**
     * context is always null at this point, so the passed Context is always kept.
     */
    private RBleService(Context c) {
        if (context == null)
            context = c;
    }

    /**
     * The Context from the first call is kept; later calls return the existing instance and ignore
     * c until clearInstance resets the slot.
     */
    public static RBleService getInstance(Context c) {
        if (fightService == null)
            fightService = new RBleService(c);
        return fightService;
    }

    public void setIBleConnectActivity(IBleConnectActivity i) {
        this.iBleConnectActivity = i;
    }

    public void setIBleScanResultActivity(IBleConnectActivity i) {
        this.iBleScanResultActivity = i;
    }

    public void setIModifyAmmunitionBoxActivity(IModifyAmmunitionBoxActivity i) {
        this.iModifyAmmunitionBoxActivity = i;
    }




    /**
     * Connection callback; records the device and its address so reConnectBle can find it later,
     * then informs all three listeners.
     */
    @Override
    public void bleConnectResult(BluetoothDevice result) {
        this.bluetoothDevice = result;
        this.bleAddressBySave = result.getAddress();
        if (iBleConnectActivity != null) {
            iBleConnectActivity.bleConnectResult(result);
        }
        if (iBleScanResultActivity != null) {
            iBleScanResultActivity.bleConnectResult(result);
        }
        if (iModifyAmmunitionBoxActivity != null) {
            iModifyAmmunitionBoxActivity.bleConnectResult(result);
        }
    }

    @Override
    public void onGetBleMsg(byte[] msg) {
        analyzeValueV2(msg);
    }

    /**
     * Clears the device so isBleConnect and disConnectBle treat the link as down, but keeps
     * bleAddressBySave for a later reConnectBle.
     */
    @Override
    public void bleDisConnect() {
        bluetoothDevice = null;
        if (iBleConnectActivity != null) {
            iBleConnectActivity.bleDisConnect();
        }
        if (iBleScanResultActivity != null) {
            iBleScanResultActivity.bleDisConnect();
        }
        if (iModifyAmmunitionBoxActivity != null) {
            iModifyAmmunitionBoxActivity.bleDisConnect();
        }
    }


    /**
     * The connector is created once and reused; connect uses the Context kept by the constructor.
     */
    public void connectBle(BluetoothDevice result) {
        if (bleConnector == null) {
            bleConnector = new BleConnector(this);
        }
        bleConnector.connect(context, result);
    }

    /**
     * A disconnect is only requested when bleConnectResult has recorded a device.
     */
    public void disConnectBle() {
        if (bleConnector == null)
            bleConnector = new BleConnector(this);
        if (bluetoothDevice != null)
            bleConnector.disconnect();
    }

    public void releaseBle() {
        if (bleConnector != null)
            bleConnector.release();
    }

    /**
     * @return 是否找到上次连接的设备并发起重连 true:是 false:否
     */
    public boolean reConnectBle() {
        // Needs an existing connector, a non-empty scan list and a saved address; the first
        // dataList entry with that address is connected.
        if (bleConnector == null)
            return false;
        if (dataList == null || dataList.size() == 0)
            return false;
        if (TextUtils.isEmpty(bleAddressBySave))
            return false;
        for (int i = 0; i < dataList.size(); i++) {
            if (TextUtils.equals(dataList.get(i).getAddress(), bleAddressBySave)) {
                connectBle(dataList.get(i));
                return true;
            }
        }
        return false;
    }

    public void closeBle() {
        if (bleScanCompat != null)
            bleScanCompat.closeBle();
    }

    public boolean isBleEnabled() {
        if (bleScanCompat != null)
            return bleScanCompat.isBleEnabled();
        else
            return false;
    }

    /**
     * Creates the scanner on first use and reports the init code to both connect listeners; the
     * modify-box listener is not told.
     */
    public void initBle() {
        if (bleScanCompat == null)
            bleScanCompat = new BleScanCompat();
        int result = bleScanCompat.init(context);
        if (iBleConnectActivity != null) {
            iBleConnectActivity.bleInitResult(result);
        }
        if (iBleScanResultActivity != null) {
            iBleScanResultActivity.bleInitResult(result);
        }
    }

    /**
     * Precondition: initBle has run, since bleScanCompat is only created there.
     */
    public void scanBle() {
        bleScanCompat.startLeScan(this);
    }

    public void stopScanBle() {
        if (bleScanCompat != null)
            bleScanCompat.stopLeScan();
    }

    /**
     * A device is kept only if MyUtil.isLegalAmmunitionBle accepts its name and no named dataList
     * entry has the same name. For example, a second result with an existing name is dropped even
     * from another address, and a rejected name is dropped too.
     */
    @Override
    public void onLeScan(BluetoothDevice device) {
        if (device == null)
            return;
        if (!TextUtils.isEmpty(device.getName())) {
            MyUtil.DLog(TAG, device.getName());
        }
        // isAH set to true means this device is skipped.
        boolean isAH = false;
        //名称合法性判断
        if (MyUtil.isLegalAmmunitionBle(device.getName())) {
            if (dataList.size() != 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    if (TextUtils.isEmpty(dataList.get(i).getName()))
                        continue;
                    if (TextUtils.equals(dataList.get(i).getName(), device.getName())) {
                        isAH = true;
                        break;
                    }
                }
            }
        } else {
            isAH = true;
        }
        if (isAH)
            return;
        dataList.add(device);
        if (iBleConnectActivity != null) {
            iBleConnectActivity.bleScanResult(device);
        }
        if (iBleScanResultActivity != null) {
            iBleScanResultActivity.bleScanResult(device);
        }
    }

    /**
     * All three overloads do nothing until connectBle has created the connector.
     */
    public void sendMsg(long msg) {
        if (bleConnector != null)
            bleConnector.sendMsg(msg);
    }

    public void sendMsg(byte[] msg) {
        if (bleConnector != null) {
            bleConnector.sendMsg(msg);
        }
    }
    public void sendMsg(String msg) {
        if (bleConnector != null) {
            bleConnector.sendMsg(msg);
        }
    }

    /**
     * Queues the message on one background thread, and each send is followed by a 500 ms sleep.
     * Three queued messages therefore go out in order, at least 500 ms apart.
     */
    public void sendMsgDelay(byte[] msg) {
        if (exec == null) {
            exec = Executors.newSingleThreadExecutor();
        }
        exec.execute(new sendRunnable(msg));
    }

    //    还在连接
    public boolean isBleConnect() {
        if (bluetoothDevice == null)
            return false;
        if (bleConnector == null)
            return false;
        if (bleConnector.isConnect(context, bluetoothDevice))
            return true;
        else
            return false;
    }

    /**
     * Frames shorter than 15 bytes are ignored, and byte 1 selects the reply type. Bytes 2 to 11
     * pass through getBoxPara and bytes 13 and 14 through getBoxBulletPara; byte 12 is not read.
     * Both reply types deliver the same twelve values to different listener methods.
     */
    private void analyzeValueV2(byte[] result) {
        if (result == null || result.length < 15)
            return;

        // getByte makes byte 1 unsigned and both constants are below 0x80, so the comparison with
        // the cast constant matches the raw byte.
        if (getByte(result[1]) == (byte) 0x3b) {//收到连接后的盒状态查询应答
            if (iModifyAmmunitionBoxActivity != null) {
                iModifyAmmunitionBoxActivity.getAmmunitionBox(getBoxPara(result[2]), getBoxPara(result[3]), getBoxPara(result[4]),
                        getBoxPara(result[5]), getBoxPara(result[6]), getBoxPara(result[7]),
                        getBoxPara(result[8]), getBoxPara(result[9]), getBoxPara(result[10]), getBoxPara(result[11]), getBoxBulletPara(result[13]), getBoxBulletPara(result[14]));
            }
        } else if (getByte(result[1]) == (byte) 0x3a) {//收到设置命令的保存答应
            if (iModifyAmmunitionBoxActivity != null) {
                iModifyAmmunitionBoxActivity.setAmmunitionBoxSuccess(getBoxPara(result[2]), getBoxPara(result[3]), getBoxPara(result[4]),
                        getBoxPara(result[5]), getBoxPara(result[6]), getBoxPara(result[7]),
                        getBoxPara(result[8]), getBoxPara(result[9]), getBoxPara(result[10]), getBoxPara(result[11]), getBoxBulletPara(result[13]), getBoxBulletPara(result[14]));
            }
        }
    }

    /**
     * Values above 0x30 have 0x30 subtracted, so 0x35 gives 5, while 0x30 and smaller pass through
     * unchanged. Callers pass signed bytes, so values of 0x80 or more arrive negative and also
     * pass through.
     */
    private int getBoxPara(int value) {
        if (value > 0x30)
            return value - 0x30;
        return value;
    }

    /**
     * Values from 0x10 up lose 0x10, so 0x13 gives 3; anything smaller, including negative signed
     * bytes, yields -1.
     */
    private int getBoxBulletPara(int value) {
        if (value >= 0x10)
            return value - 0x10;
        return -1;
    }

    /**
     * Masks to 0 to 255, so a byte such as 0xFF compares as 255 instead of -1.
     */
    private int getByte(Byte b) {
        return b & 0xFF;
    }


    /**
     * Stops any scan, releases the connector and shuts the send thread before dropping the
     * instance. The next getInstance then builds a fresh one with a new Context. shutdown lets
     * already queued sends finish.
     */
    public static void clearInstance() {
        if (fightService != null) {
            fightService.stopScanBle();
            fightService.releaseBle();
            if (fightService.exec != null)
                fightService.exec.shutdown();
            fightService = null;
        }
    }

    /**
     * Runs on the sendMsgDelay executor and calls the outer sendMsg(byte[]), so a send is skipped
     * when no connector exists; the sleep afterwards is what spaces queued messages.
     */
    public class sendRunnable implements Runnable {
        byte[] msg;

        public sendRunnable(byte[] msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            try {
                sendMsg(msg);
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    public String getBleAddressBySave() {
        return bleAddressBySave;
    }

    public void setBleAddressBySave(String bleAddressBySave) {
        this.bleAddressBySave = bleAddressBySave;
    }

    /**
     * Returns the live list, not a copy, so callers see later scan additions.
     */
    public List<BluetoothDevice> getDataList() {
        return dataList;
    }

    /**
     * Leaves bleAddressBySave as it is, but reConnectBle returns false until a new scan refills
     * the list.
     */
    public void clearDataList() {
        if (dataList != null)
            dataList.clear();
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

}
