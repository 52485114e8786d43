/*
 * Scan screen for giving medical aid to a teammate by scanning their identity QR code, built on
 * the base scanner. It sets the title, label and an NFC control that leads to
 * NfcFightMedicActivity. A decoded http scan whose parsed type is "ble_name" is posted as a
 * FightMedicQRcode event on the default EventBus, and the screen closes. Empty or other results
 * resume scanning after the base delay.
 */
package com.mirozo.qzqfightoutside.QRcode;

import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mirozo.qzqfightoutside.QRcode.bean.BaseQRcodeBean;
import com.mirozo.qzqfightoutside.eventbus.FightMedicQRcode;
import com.mirozo.qzqfightoutside.nfc.NfcFightMedicActivity;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：扫描二维码，获取二维码内容
 */
public class ScanFightMedicQRcodeActivity extends BaseCaptureActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same NFC checks as the BLE scanner; a successful check opens the medic's NFC reader.
        // This screen never calls setNfcUsable.
        setNfcView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(ScanFightMedicQRcodeActivity.this);
                if (nfcAdapter == null) {
                    MyToast.showText(ScanFightMedicQRcodeActivity.this, "设备不支持NFC！");
                    return;
                }
                //检查NFC是否打开
                if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
                    MyToast.showText(ScanFightMedicQRcodeActivity.this, "请在系统设置中先启用NFC功能！");
                    return;
                }

                ActivityStartUtil.startActivity(ScanFightMedicQRcodeActivity.this, NfcFightMedicActivity.class);
                finish();
            }
        }, "切换成NFC医疗");
        setTitle("扫码医疗");
        getViewfinderView().setLabelText("对准队友身份二维码，扫码医疗");
    }

    @Override
    public boolean onResultCallback(String result) {
        // Returning true in both branches keeps handling here; an empty decode resumes scanning
        // after 2000 ms.
        if (TextUtils.isEmpty(result)) {
            restartPreviewAndDecodeDelay();
            return true;
        }

        analyzeResult(result);

        return true;
    }

    private void analyzeResult(String scanUrl) {
        Log.d("ScanQRcode", scanUrl);
        if (MyUtil.isHttpScan(scanUrl)) {
            BaseQRcodeBean qRcodeBean = MyUtil.analyzeScanMsg(scanUrl);
            if (TextUtils.equals(qRcodeBean.scanType, "ble_name")) {
                // The whole parsed bean is posted before finish, so the event is delivered to
                // subscribers registered elsewhere even though this screen closes.
                EventBus.getDefault().post(new FightMedicQRcode(qRcodeBean));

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
