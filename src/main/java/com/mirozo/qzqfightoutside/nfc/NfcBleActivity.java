/*
 * Waits for an NDEF tag, turns its first record into a URI and, if that URI decodes to a
 * Bluetooth-name scan, opens the scan result screen with the device name and closes itself.
 * onCreate prepares the layout and adapter, and ifNFCUse reports an adapter that is missing or
 * switched off. Each new intent flows through readNfcTag into analyzeResult. The function button
 * switches to QR scanning instead.
 */
package com.mirozo.qzqfightoutside.nfc;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirozo.qzqfightoutside.QRcode.ScanBleQRcodeActivity;
import com.mirozo.qzqfightoutside.QRcode.bean.BaseQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.BleQRcodeBean;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.nfc.tool.AnalyzeNfcUtil;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;

public class NfcBleActivity extends BaseNfcActivity implements View.OnClickListener {
    private final String TAG = NfcBleActivity.class.getSimpleName();
    private ImageView actionbarBack;
    private TextView actionbarTitle, chooseList, nfcText;
    private ImageView nfcBg, functionBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_nfc);

        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarTitle = findViewById(R.id.actionbar_title);
        actionbarTitle.setText("连接设备");
        nfcText = findViewById(R.id.nfc_text);
        nfcText.setText("请将手机贴近背心身份吊牌");
        nfcBg = findViewById(R.id.nfc_bg);
        nfcBg.setImageResource(R.mipmap.nfc_ble_bg);

        setNfcBgSize();
        functionBtn = findViewById(R.id.function_btn);
        chooseList = findViewById(R.id.choose_list);
        chooseList.setVisibility(View.VISIBLE);
        chooseList.setOnClickListener(this);
        functionBtn.setOnClickListener(this);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        actionbarBack.setOnClickListener(this);

        // The result is ignored; the call only swaps the hint text when NFC cannot be used.
        ifNFCUse();
    }

    /**
     * 设置图片大小
     */
    private void setNfcBgSize() {
        LinearLayout.LayoutParams qrcodeBgLayoutParams = (LinearLayout.LayoutParams) nfcBg.getLayoutParams();
        qrcodeBgLayoutParams.width = screenWidth;
        // Height keeps a 1080:878 ratio to the full width, and multiplying before dividing limits
        // integer rounding, e.g. 720 wide gives 720*878/1080 = 585.
        qrcodeBgLayoutParams.height = screenWidth * 878 / 1080;
        nfcBg.setLayoutParams(qrcodeBgLayoutParams);
    }

    public Boolean ifNFCUse() {
        if (mNfcAdapter == null) {
            nfcText.setText("设备不支持NFC！");
            return false;
        }
        if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
            nfcText.setText("请在系统设置中先启用NFC功能！");
            return false;
        }
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only tags delivered to this running instance are read; onCreate does not pass
        // getIntent() here.
        readNfcTag(intent);
    }

    /**
     * 读取nfc标签
     */
    private void readNfcTag(Intent intent) {
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            NdefMessage ndefMsg = null;
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            // An empty array shows a failure toast and stops. If the extra is absent, ndefMsg
            // stays null, and the exception that follows is caught below as a parse error.
            if (rawMsgs != null) {
                if (rawMsgs.length > 0) {
                    ndefMsg = (NdefMessage) rawMsgs[0];
                    int recordSize = ndefMsg.toByteArray().length;
                } else {
                    MyToast.showText(NfcBleActivity.this, "解析失败");
                    return;
                }
            }

            // Only the first record of the first message is used; any exception here, including
            // ones raised inside analyzeResult, shows the same error toast.
            try {
                NdefRecord ndefRecord = ndefMsg.getRecords()[0];
                Log.i(TAG, ndefRecord.toString());
                Uri uri = AnalyzeNfcUtil.parse(ndefRecord);
                Log.i(TAG, "uri:" + uri.toString());
                analyzeResult(uri.toString());
            } catch (Exception e) {
                MyToast.showText(NfcBleActivity.this, "解析出错");
            }

        }
    }

    private void analyzeResult(String nfcTag) {
        // Text that fails isHttpScan, or a scanType other than "ble_name", shows an error toast
        // and keeps the screen open for another tag.
        if (MyUtil.isHttpScan(nfcTag)) {
            BaseQRcodeBean baseQRcode = MyUtil.analyzeScanMsg(nfcTag);
            if (TextUtils.equals(baseQRcode.scanType, "ble_name")) {
                // data is cast to BleQRcodeBean for its name, and the screen finishes once the
                // result screen is started.
                ActivityStartUtil.startScanBleQRcodeRsultActivity(NfcBleActivity.this, ((BleQRcodeBean) baseQRcode.data).bleName);
                MyToast.showText(NfcBleActivity.this, "获取成功");
                finish();
            } else {
                MyToast.showText(NfcBleActivity.this, "解析出错");
            }
        } else {
            MyToast.showText(NfcBleActivity.this, "解析出错");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.function_btn:
                // Finishing after the start keeps this screen out of the back stack beneath the
                // scanner.
                ActivityStartUtil.startActivity(NfcBleActivity.this, ScanBleQRcodeActivity.class);
                finish();
                break;
            case R.id.choose_list:
                finish();
                break;
        }
    }
}
