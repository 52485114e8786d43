/*
 * Shows a toast from the view_toast layout, reusing one Toast held through a SoftReference so
 * repeated calls update the text instead of stacking new toasts. When the reference is empty or
 * the garbage collector has cleared it, a new Toast is inflated and stored. setText on a reused
 * toast writes to the view with id android.R.id.message, which is why the layout's TextView must
 * carry that id. The two methods differ only in duration.
 */
package com.mirozo.qzqfightoutside.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mirozo.qzqfightoutside.R;

import java.lang.ref.SoftReference;

/**
 * 根据显示情况 销毁和复用 Toast
 */
public class MyToast {
    /**
     * Starts empty, so the first call always builds a new Toast.
     */
    private static SoftReference<Toast> ref = new SoftReference<>(null);

    public static void showText(Context context, CharSequence s) {
        Toast toast = ref.get();
        if (toast != null) {
            toast.setText(s);
            // Set on every reuse because the same Toast may last have been shown long.
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            View inflate = View.inflate(context, R.layout.view_toast, null);
            TextView tvMessage = inflate.findViewById(android.R.id.message);
            tvMessage.setText(s);
            Toast nToast = new Toast(context);
            nToast.setView(inflate);
            // A new toast here keeps the Toast default duration.
            nToast.show();
            ref = new SoftReference<>(nToast);
        }
    }

    public static void showLongText(Context context, CharSequence s) {
        Toast toast = ref.get();
        if (toast != null) {
            toast.setText(s);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } else {
            View inflate = View.inflate(context, R.layout.view_toast, null);
            TextView tvMessage = inflate.findViewById(android.R.id.message);
            tvMessage.setText(s);
            Toast nToast = new Toast(context);
            nToast.setView(inflate);
            nToast.setDuration(Toast.LENGTH_LONG);
            nToast.show();
            ref = new SoftReference<>(nToast);
        }
    }
}
