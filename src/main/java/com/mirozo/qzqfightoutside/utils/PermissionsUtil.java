/*
 * Wraps ActivityCompat permission checks and requests. requestAllPermission filters the given
 * permissions through checkPermission and passes only the ungranted ones to requestPermission.
 * isWho goes along as the request code, which Android hands back to the activity's
 * onRequestPermissionsResult. checkPermissions reports whether every given permission is granted,
 * stopping at the first one that is not.
 */
package com.mirozo.qzqfightoutside.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {
    public static final String TAG = "CheckPermissionsUtil";

    /**
     * 检测某一项权限是否被允许，单个权限
     *
     * @return true：没有允许该权限; false:已经允许该权限
     */
    public boolean checkPermission(String permission, Context context) {
        // The sense is inverted: true means not granted.
        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * 检测某几项权限是否全部被允许
     */
    public boolean checkPermissions(final Context context, String... permission) {
        // An empty argument list returns true.
        for (String item : permission) {
            if (ActivityCompat.checkSelfPermission(context, item) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, item);
                return false;
            }
        }
        return true;
    }

    /**
     * 申请权限
     *
     * @param isWho      标识谁发送的请求
     * @param permission 请求的权限，可以有多个参数
     */
    public void requestPermission(Activity activity, int isWho, String... permission) {

        // isWho is used as the request code, so the activity's result callback can tell requests
        // apart.
        ActivityCompat.requestPermissions(activity, permission, isWho);
        Log.i(TAG, "request Permission...");
    }

    /**
     * 请求多个权限，只申请尚未允许的权限
     *
     * @return true：全部已允许; false:有未允许的权限
     */
    public boolean requestAllPermission(Activity activity, int isWho, String... permission) {
        List<String> list = new ArrayList<>();
        for (String item : permission) {
            // Collects only the permissions that are still missing, so already granted ones are
            // not requested again.
            if (checkPermission(item, activity)) {
                Log.d(TAG, item);
                list.add(item);
            }
        }
        Log.d(TAG, "" + list.size());
        if (list.size() > 0) {
            // Copies the missing permissions into an array for the varargs request.
            String[] per = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                per[i] = list.get(i);
            }
            // Below API 23 no request is sent, yet false is still returned whenever any permission
            // is missing.
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermission(activity, isWho, per);
            }
            return false;
        } else {
            return true;
        }
    }


}
