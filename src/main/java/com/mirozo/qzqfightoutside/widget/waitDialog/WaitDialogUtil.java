/*
 * Builds one dialog in code on first use and reuses it for every later show, changing only the
 * text. A main-thread Handler runs the timer, and timerRunnable holds the single pending timer.
 * showDialogWithTime replaces that timer, cancelTimer and stopTimer remove it, and the runnable
 * clears it when it fires. cancelDialog dismisses only a dialog that is showing and whose activity
 * is not yet destroyed.
 */
package com.mirozo.qzqfightoutside.widget.waitDialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal waiting dialog: a spinner with a line of text. showDialogWithTime also starts a timer
 * that closes the dialog and runs the callback after the given seconds, unless cancelTimer() is
 * called first.
 */
public class WaitDialogUtil {

    public interface TimerFinishCallBack {
        void onFinish();
    }

    private Activity activity;
    private Dialog dialog;
    private TextView textView;
    /**
     * Bound to the main looper, so the timer's runnable and the dialog calls inside it run on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timerRunnable;

    public WaitDialogUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the dialog with the text; an empty text shows the spinner alone.
     */
    public void showProgressDialog(String text) {
        // Nothing is shown for a null or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            createDialog();
        }
        textView.setText(text);
        // Null or empty text hides the label, leaving the spinner alone in the panel.
        textView.setVisibility(TextUtils.isEmpty(text) ? TextView.GONE : TextView.VISIBLE);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Shows the dialog and, after seconds, closes it and calls callBack.onFinish(). A timer
     * started earlier is replaced.
     */
    public void showDialogWithTime(String text, int seconds, final TimerFinishCallBack callBack) {
        // Removes any earlier timer first, so only one callback is pending at a time.
        stopTimer();
        // The timer below is posted even if this returned early for a finishing activity, so the
        // callback still runs.
        showProgressDialog(text);
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a later stopTimer or cancelTimer finds nothing left to remove.
                timerRunnable = null;
                cancelDialog();
                if (callBack != null) {
                    callBack.onFinish();
                }
            }
        };
        // The long multiply keeps large second counts from overflowing int; 3 seconds posts after
        // 3000 ms.
        handler.postDelayed(timerRunnable, seconds * 1000L);
    }

    /**
     * Stops the timer without running its callback, and closes the dialog.
     */
    public void cancelTimer() {
        stopTimer();
        cancelDialog();
    }

    public void cancelDialog() {
        // Calling this before any show, or after the activity is destroyed, does nothing.
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }

    private void stopTimer() {
        if (timerRunnable != null) {
            handler.removeCallbacks(timerRunnable);
            timerRunnable = null;
        }
    }

    private void createDialog() {
        int pad = dp(20);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.setMinimumWidth(dp(120));
        GradientDrawable bg = new GradientDrawable();
        // A translucent black rounded panel; the window's own background is made transparent
        // below, so only this panel shows.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(8));
        layout.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(activity);
        layout.addView(progressBar, new LinearLayout.LayoutParams(dp(40), dp(40)));

        textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(10);
        layout.addView(textView, textParams);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Taps outside do not close it, but the back key still can, since the dialog stays
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Lightly dims the screen behind the panel.
            window.setDimAmount(0.2f);
        }
    }

    private int dp(float value) {
        // Converts dp to px, rounding to the nearest pixel: 20 dp at density 2.625 is 52.5 + 0.5,
        // which gives 53 px.
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
