/*
 * Finds the Bluetooth device named in the "ble_name" extra and starts connecting to it, then
 * closes itself once a connection is reported. On creation it registers as a BleService listener,
 * starts the timeout timer and checks the devices already scanned; any device found later arrives
 * through bleScanResult. A match stops the scan, connects, shows the connecting text and cancels
 * the timer. onDestroy cancels the timer and unregisters under the same class-name key. The "scan
 * again" button reopens the QR-scan or NFC screen according to the connect_type extra.
 */
package com.mirozo.qzqfightoutside.fight.userV2New;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirozo.qzqfightoutside.QRcode.ScanBleQRcodeActivity;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.fight.serviceNew.BleService;
import com.mirozo.qzqfightoutside.fight.serviceNew.IBlePresenter;
import com.mirozo.qzqfightoutside.nfc.NfcBleActivity;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.widget.LoadAnimaView.AVLoadingIndicatorView;

/**
 * 连接蓝牙时 选择设备之后的跳转搜索界面
 */

public class GetBleResultActivity extends BaseActivity implements IBlePresenter, View.OnClickListener {

    /**
     * Taken from BleService.getInstance with the application context.
     */
    private BleService bleService;

    private ImageView actionbarBack;
    private TextView scanText;
    private TextView scanAgain;
    private TextView chooseList;

    private AVLoadingIndicatorView avi;

    /**
     * Target device name from the "ble_name" extra; when it is empty, no device is ever matched.
     */
    private String bleName;

    /**
     * Holds CONNECT_TYPE_SCAN, CONNECT_TYPE_NFC or 0 when the extra is missing, and decides where
     * scan_again goes.
     */
    private int type;

    public final String CONNECT_TYPE = "connect_type";
    public final int CONNECT_TYPE_SCAN = 1;
    public final int CONNECT_TYPE_NFC = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_ble_result);

        Intent intent = getIntent();
        this.bleName = intent.getStringExtra("ble_name");
        this.type = intent.getIntExtra(CONNECT_TYPE, 0);

        bleService = BleService.getInstance(getApplicationContext());

        // Registered under the class name so that onDestroy can remove exactly this listener with
        // the same key.
        bleService.addIUBlePresenter(getClass().getName(), this);

        initView();

        // countDownTimer is a field initializer, so it already exists here even though it is
        // declared further down.
        countDownTimer.start();

        // Checks devices already found before this screen opened. The loop does not break, so each
        // list entry whose name equals bleName triggers stopScanBle and connectBle.
        for (int i = 0; i < bleService.getDataList().size(); i++) {
            if (!TextUtils.isEmpty(bleName) && TextUtils.equals(bleService.getDataList().get(i).getName(), bleName)) {
                bleService.stopScanBle();
                bleService.connectBle(bleService.getDataList().get(i));
                scanText.setText("连接中...");

                countDownTimer.cancel();
            }
        }
    }

    private void initView() {
        actionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        scanText = (TextView) findViewById(R.id.scan_text);
        scanAgain = (TextView) findViewById(R.id.scan_again);
        chooseList = (TextView) findViewById(R.id.choose_list);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);

        actionbarBack.setOnClickListener(this);
        scanAgain.setOnClickListener(this);
        chooseList.setOnClickListener(this);

        avi.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelled here so that onFinish cannot set text on a destroyed screen.
        countDownTimer.cancel();

        bleService.removeIUBlePresenter(getClass().getName());
    }

    @Override
    public void bleInitResult(int result) {

    }

    @Override
    public void bleScanResult(BluetoothDevice bluetoothDevice) {
        // Returns early because with no target name no scan result can be the wanted device.
        if (TextUtils.isEmpty(bleName))
            return;
        // TextUtils.equals accepts a null device name and simply reports no match.
        if (TextUtils.equals(bleName, bluetoothDevice.getName())) {
            bleService.stopScanBle();
            bleService.connectBle(bluetoothDevice);
            scanText.setText("连接中...");

            countDownTimer.cancel();
        }
    }

    @Override
    public void bleConnectResult(BluetoothDevice bluetoothDevice) {
        // Finishes on any connect result, whichever device it carries.
        finish();
    }

    @Override
    public void bleDisConnect() {

    }

    @Override
    public void onGetBleMsg(byte[] data) {

    }

    // Shows a hint after 20 seconds without finding the device
    private CountDownTimer countDownTimer = new CountDownTimer(20000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            scanText.setText(" 长时间未搜索到设备，请点击重新连接或切换成手动选择设备");
        }
    };

    @Override
    public void bleReconnectStart() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.choose_list:
                finish();
                break;
            // Opens ScanBleQRcodeActivity for type 1 or NfcBleActivity for type 2, then finishes
            // this screen. Any other type only finishes it.
            case R.id.scan_again:
                if (type == CONNECT_TYPE_SCAN) {
                    ActivityStartUtil.startActivity(this, ScanBleQRcodeActivity.class);
                    finish();
                } else if (type == CONNECT_TYPE_NFC) {
                    ActivityStartUtil.startActivity(this, NfcBleActivity.class);
                    finish();
                } else{
                    finish();
                }
                break;
        }
    }
}
