/*
 * Follows the same NFC reading flow as the Bluetooth screen, but a tag whose URI decodes to one of
 * five accepted scan types is passed on as a FightQRcode event on the default EventBus rather than
 * opening a new screen. The list entry is hidden and has no listener, so only back and the QR
 * scanning button respond to clicks. Any parse problem leaves the screen open with an error toast.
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

import com.mirozo.qzqfightoutside.QRcode.ScanFightQRcodeActivity;
import com.mirozo.qzqfightoutside.QRcode.bean.BaseQRcodeBean;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.eventbus.FightQRcode;
import com.mirozo.qzqfightoutside.nfc.tool.AnalyzeNfcUtil;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;

import org.greenrobot.eventbus.EventBus;

public class NfcFightActivity extends BaseNfcActivity implements View.OnClickListener {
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
        actionbarTitle.setText("读取资源卡");
        nfcText = findViewById(R.id.nfc_text);
        nfcText.setText("请将资源卡贴近手机");
        nfcBg = findViewById(R.id.nfc_bg);
        nfcBg.setImageResource(R.mipmap.nfc_function_bg);

        setNfcBgSize();
        functionBtn = findViewById(R.id.function_btn);
        chooseList = findViewById(R.id.choose_list);
        // INVISIBLE hides the entry but keeps its layout space; no click listener is set for it.
        chooseList.setVisibility(View.INVISIBLE);
        functionBtn.setOnClickListener(this);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        actionbarBack.setOnClickListener(this);

        // The return value is unused; only the hint text changes when NFC is unavailable or off.
        ifNFCUse();
    }

    /**
     * 设置图片大小
     */
    private void setNfcBgSize() {
        LinearLayout.LayoutParams qrcodeBgLayoutParams = (LinearLayout.LayoutParams) nfcBg.getLayoutParams();
        qrcodeBgLayoutParams.width = screenWidth;
        // Worked example: a 1080-pixel-wide screen gives an 878-pixel-high image, and the
        // multiplication happens before the integer division.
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
        // Tags are read only from new intents to this instance; the launch intent is not passed to
        // readNfcTag.
        readNfcTag(intent);
    }

    /**
     * 读取nfc标签
     */
    private void readNfcTag(Intent intent) {
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            NdefMessage ndefMsg = null;
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            // A missing extra leaves ndefMsg null, so the record access below throws and is
            // reported as a parse error; an empty array is reported separately and returns.
            if (rawMsgs != null) {
                if (rawMsgs.length > 0) {
                    ndefMsg = (NdefMessage) rawMsgs[0];
                    int recordSize = ndefMsg.toByteArray().length;
                } else {
                    MyToast.showText(NfcFightActivity.this, "解析失败");
                    return;
                }
            }

            // Only the first record is parsed. Exceptions from AnalyzeNfcUtil.parse, a null URI or
            // analyzeResult all end in the catch.
            try {
                NdefRecord ndefRecord = ndefMsg.getRecords()[0];
                Log.i(TAG, ndefRecord.toString());
                Uri uri = AnalyzeNfcUtil.parse(ndefRecord);
                Log.i(TAG, "uri:" + uri.toString());
                analyzeResult(uri.toString());
            } catch (Exception e) {
                MyToast.showText(NfcFightActivity.this, "解析出错");
            }

        }
    }

    private void analyzeResult(String nfcTag) {
        if (MyUtil.isHttpScan(nfcTag)) {
            BaseQRcodeBean baseQRcode = MyUtil.analyzeScanMsg(nfcTag);
            // TextUtils.equals tolerates a null scanType, which then matches none of the five
            // values and falls through to the error toast.
            if (TextUtils.equals(baseQRcode.scanType, "ble_name")
                    || TextUtils.equals(baseQRcode.scanType, "fight_helmet")
                    || TextUtils.equals(baseQRcode.scanType, "fight_armor")
                    || TextUtils.equals(baseQRcode.scanType, "fight_hp")
                    || TextUtils.equals(baseQRcode.scanType, "fight_revive")) {
                // The event carries the whole parsed bean, so subscribers to FightQRcode decide
                // what the scan type means; this screen finishes right after posting.
                EventBus.getDefault().post(new FightQRcode(baseQRcode));
                MyToast.showText(NfcFightActivity.this, "获取成功");
                finish();
            } else {
                MyToast.showText(NfcFightActivity.this, "解析出错");
            }
        } else {
            MyToast.showText(NfcFightActivity.this, "解析出错");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.function_btn:
                // The QR scanner replaces this screen, which finishes so that back does not return
                // to it.
                ActivityStartUtil.startActivity(NfcFightActivity.this, ScanFightQRcodeActivity.class);
                finish();
                break;
        }
    }
}
