/*
 * Scan screen for connecting to a device by QR code, built on the base scanner. Its list control
 * simply closes the screen. Its NFC control opens NfcBleActivity once an adapter exists and is
 * enabled, and is disabled when the device has no NFC adapter. A decoded http scan whose parsed
 * type is "ble_name" opens the result screen with the device name and closes this one. Empty or
 * any other results show a message where needed and resume scanning after the base delay.
 */
package com.mirozo.qzqfightoutside.QRcode;

import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mirozo.qzqfightoutside.QRcode.bean.BaseQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.BleQRcodeBean;
import com.mirozo.qzqfightoutside.nfc.NfcBleActivity;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

public class ScanBleQRcodeActivity extends BaseCaptureActivity {
    private WaitDialogUtil waitDialogUtil;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        waitDialogUtil = new WaitDialogUtil(this);

        // The list control only closes this scanner and starts nothing.
        setBleView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setNfcView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null adapter means no NFC hardware and a disabled one only shows a hint. Only
                // when both checks pass does it switch to NfcBleActivity and close this screen.
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(ScanBleQRcodeActivity.this);
                if (nfcAdapter == null) {
                    MyToast.showText(ScanBleQRcodeActivity.this, "设备不支持NFC！");
                    return;
                }
                //检查NFC是否打开
                if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
                    MyToast.showText(ScanBleQRcodeActivity.this, "请在系统设置中先启用NFC功能！");
                    return;
                }
                ActivityStartUtil.startActivity(ScanBleQRcodeActivity.this, NfcBleActivity.class);
                finish();
            }
        }, "切换成NFC连接");
        setTitle("扫码连接设备");
        getViewfinderView().setLabelText("对准设备二维码，扫码连接");

        // Without an adapter the control is disabled, so its listener does not run on such
        // devices.
        if (NfcAdapter.getDefaultAdapter(this) == null) {
            setNfcUsable(false);
        } else {
            setNfcUsable(true);
        }
    }

    /**
     * 接收扫描结果回调
     *
     * @param result 扫描结果
     * @return 返回true表示拦截，将不自动执行后续逻辑，为false表示不拦截，默认不拦截
     */
    @Override
    public boolean onResultCallback(String result) {
        // Both branches return true to mark the result as handled here. An empty decode, for
        // example from a picked image with no code, simply resumes scanning after 2000 ms.
        if (TextUtils.isEmpty(result)) {
            restartPreviewAndDecodeDelay();
            return true;
        }

        analyzeResult(result);

        return true;
    }

    private void analyzeResult(String scanUrl) {
        Log.d("ScanBleQRcodeActivity", scanUrl);
        if (MyUtil.isHttpScan(scanUrl)) {
            BaseQRcodeBean qRcodeBean = MyUtil.analyzeScanMsg(scanUrl);
            // The cast below relies on analyzeScanMsg storing a BleQRcodeBean in data whenever
            // scanType is "ble_name"; its bleName is handed to the result screen.
            if (TextUtils.equals(qRcodeBean.scanType, "ble_name")) {
                ActivityStartUtil.startScanBleQRcodeRsultActivity(this, ((BleQRcodeBean) qRcodeBean.data).bleName);
                finish();
            } else {
                MyToast.showText(this, "暂无法识别该二维码");
                restartPreviewAndDecodeDelay();
            }
        } else {
            MyToast.showText(this, "暂无法识别该二维码");
            restartPreviewAndDecodeDelay();
        }
    }
}
