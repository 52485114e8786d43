/*
 * Handles scans on a fight screen's camera view and gives a button that switches to NFC reading.
 * Each decoded string goes to onResultCallback. Empty text restarts decoding, and anything else
 * goes to analyzeResult. URL-style text is parsed by MyUtil, while other text is read as JSON with
 * Gson. An accepted code is posted on EventBus as a FightQRcode for a subscriber elsewhere, and
 * this screen then finishes. A rejected code restarts the preview so the user can try again.
 */
package com.mirozo.qzqfightoutside.QRcode;

import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.QRcode.bean.BaseQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.HpQRcodeBean;
import com.mirozo.qzqfightoutside.eventbus.FightQRcode;
import com.mirozo.qzqfightoutside.nfc.NfcFightActivity;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;

/**
 * @ClassName ScanFightQRcodeActivity
 * @Description 扫码获取页面
 */
public class ScanFightQRcodeActivity extends BaseCaptureActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The NFC button opens NfcFightActivity and finishes this screen only when a default
        // adapter exists and is enabled; otherwise a toast explains why the switch did not happen.
        setNfcView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(ScanFightQRcodeActivity.this);
                if (nfcAdapter == null) {
                    MyToast.showText(ScanFightQRcodeActivity.this, "设备不支持NFC！");
                } else if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
                    MyToast.showText(ScanFightQRcodeActivity.this, "请在系统设置中先启用NFC功能！");
                } else {
                    ActivityStartUtil.startActivity(ScanFightQRcodeActivity.this, NfcFightActivity.class);
                    finish();
                }
            }
        },"切换成NFC获取");
        setTitle("扫码获取");
        getViewfinderView().setLabelText("对准资源卡二维码，扫码获取");
    }

    @Override
    public boolean onResultCallback(String result) {
        // An empty result keeps the screen open and schedules another decode attempt instead of
        // treating it as a bad code.
        if (TextUtils.isEmpty(result)) {
            restartPreviewAndDecodeDelay();
        } else {
            analyzeResult(result);
        }
        return true;
    }

    private void analyzeResult(String result) {
        Log.d("ScanQRcode", result);
        // URL-style results are accepted only for the five scanType values listed below; any other
        // type shows a toast and scanning resumes.
        if (MyUtil.isHttpScan(result)) {
            BaseQRcodeBean qRcodeBean = MyUtil.analyzeScanMsg(result);
            if (TextUtils.equals(qRcodeBean.scanType, "ble_name")
                    || TextUtils.equals(qRcodeBean.scanType, "fight_helmet")
                    || TextUtils.equals(qRcodeBean.scanType, "fight_armor")
                    || TextUtils.equals(qRcodeBean.scanType, "fight_hp")
                    || TextUtils.equals(qRcodeBean.scanType, "fight_revive")) {
                EventBus.getDefault().post(new FightQRcode(qRcodeBean));
                finish();
            } else {
                MyToast.showText(this, "暂无法识别该二维码");
                restartPreviewAndDecodeDelay();
            }
        } else {
            Gson gson = new Gson();
            try {
                // The first parse reads only scanType, and data gets Gson's untyped default. For
                // fight_hp the text is parsed again with a TypeToken so that data becomes an
                // HpQRcodeBean.
                BaseQRcodeBean baseQRcodeBean = gson.fromJson(result, BaseQRcodeBean.class);
                if (TextUtils.equals(baseQRcodeBean.scanType, "fight_hp")) {
                    Type type = new TypeToken<BaseQRcodeBean<HpQRcodeBean>>(){}.getType();
                    BaseQRcodeBean<HpQRcodeBean> hpQRcodeBean = gson.fromJson(result, type);
                    EventBus.getDefault().post(new FightQRcode(hpQRcodeBean));
                    finish();
                } else {
                    restartPreviewAndDecodeDelay();
                }
            } catch (JsonSyntaxException jsonSyntaxException) {
                restartPreviewAndDecodeDelay();
            }

        }
    }

}
