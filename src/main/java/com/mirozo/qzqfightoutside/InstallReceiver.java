/*
 * Reacts to two custom broadcasts after logging the action. An install request hands off to
 * MyUtil.installAPK, and a download-error broadcast retries the download through the UpdateImpl
 * singleton using the URL carried in the intent.
 */
package com.mirozo.qzqfightoutside;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.widgetUtils.UpdateImpl;

public class InstallReceiver extends BroadcastReceiver {

    public static final String INSTALL_APK_ACTION = "install_apk";
    public static final String DOWNLOAD_ERROR_ACTION = "download_error";
    public static final String DOWNLOAD_URL = "download_url";

    @Override
    public void onReceive(Context context, Intent intent) {
        MyUtil.DLog("InstallReceiver", intent.getAction());
        // TextUtils.equals tolerates a null action, which then matches neither branch and is
        // ignored.
        if (TextUtils.equals(intent.getAction(), INSTALL_APK_ACTION)) {
            MyUtil.installAPK(context);
        } else if (TextUtils.equals(intent.getAction(), DOWNLOAD_ERROR_ACTION)) {
            String downloadUrl = intent.getStringExtra(DOWNLOAD_URL);
            // A missing or empty URL extra skips the retry, so no download is started without an
            // address.
            if (!TextUtils.isEmpty(downloadUrl)) {
                UpdateImpl.getInstance().download(downloadUrl);
            }
        }
    }
}
