/*
 * Scans a web-login code and asks the server to log that web session in as the stored user. Only
 * URL-style text whose scanType is login_web leads to a request. While the request runs a progress
 * dialog is shown. On success the server's message is shown and the screen finishes. On error or
 * failure the message is shown and scanning restarts.
 */
package com.mirozo.qzqfightoutside.QRcode;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mirozo.qzqfightoutside.QRcode.bean.BaseQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.WebQRcodeBean;
import com.mirozo.qzqfightoutside.http.HttpResultData.BaseResultBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

/**
 * @ClassName ScanLoginQRcodeActivity
 * @Description 扫码登录页面
 */
public class ScanLoginQRcodeActivity extends BaseCaptureActivity {
    /**
     * The progress dialog is created in onCreate, so it exists before any scan result arrives.
     */
    private WaitDialogUtil waitDialogUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        waitDialogUtil = new WaitDialogUtil(this);
        setTitle("扫码登录");
    }


    @Override
    public boolean onResultCallback(String result) {
        // An empty decode result simply restarts decoding, and any non-empty text is analysed.
        if (TextUtils.isEmpty(result)) {
            restartPreviewAndDecodeDelay();
        } else {
            analyzeResult(result);
        }
        return true;
    }

    /**
     * Only results accepted by MyUtil.isHttpScan are handled; any other text is reported as not
     * recognised. Of those, only scanType login_web starts a request.
     */
    private void analyzeResult(String result) {
        Log.d("ScanQRcode", result);
        if (MyUtil.isHttpScan(result)) {
            BaseQRcodeBean qRcodeBean = MyUtil.analyzeScanMsg(result);
            if (TextUtils.equals(qRcodeBean.scanType, "login_web")) {
                // The dialog opened here is cancelled in each of the three callbacks below, so
                // every outcome closes it.
                waitDialogUtil.showProgressDialog("请求中...");
                // The payload is cast to WebQRcodeBean, so for login_web MyUtil.analyzeScanMsg
                // must put that type in data.
                WebQRcodeBean webQRcodeBean = (WebQRcodeBean) qRcodeBean.data;
                // The request sends the user id and token from SharePreferenceUtil together with
                // the key read from the code.
                RetrofitHttpTask.loginWeb(SharePreferenceUtil.getInstance(this).getUserId(), SharePreferenceUtil.getInstance(this).getToken(), webQRcodeBean.key, new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean baseResultBean) {
                        MyToast.showText(ScanLoginQRcodeActivity.this, baseResultBean.message);
                        waitDialogUtil.cancelDialog();
                        finish();
                    }

                    @Override
                    public void onError(Throwable e, String errorMsg) {
                        // Unlike success, an error keeps the screen open and re-arms the scanner
                        // so the user can scan again.
                        MyToast.showText(ScanLoginQRcodeActivity.this, errorMsg);
                        waitDialogUtil.cancelDialog();
                        restartPreviewAndDecodeDelay();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        MyToast.showText(ScanLoginQRcodeActivity.this, errorMsg);
                        waitDialogUtil.cancelDialog();
                        restartPreviewAndDecodeDelay();
                    }
                });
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
