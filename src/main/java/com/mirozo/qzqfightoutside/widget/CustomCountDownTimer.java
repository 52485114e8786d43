package com.mirozo.qzqfightoutside.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * Countdown on the main thread. onTick comes at start with millisInFuture, then every interval
 * with the time left reduced by one interval, while time is left; onFinish comes when it reaches
 * zero. cancel() stops it and calls onCancel.
 */
public class CustomCountDownTimer {

    public interface TimerTickListener {
        void onTick(long millisUntilFinished);

        void onFinish();

        void onCancel();
    }

    private long millisInFuture;
    private long interval;
    private TimerTickListener listener;
    private long millisLeft;
    private boolean running;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (millisLeft <= 0) {
                running = false;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(millisLeft);
            }
            long delay = Math.min(interval, millisLeft);
            millisLeft -= delay;
            handler.postDelayed(this, delay);
        }
    };

    public CustomCountDownTimer(long millisInFuture, long interval, TimerTickListener listener) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(tickRunnable);
        millisLeft = millisInFuture;
        running = true;
        tickRunnable.run();
    }

    public void cancel() {
        handler.removeCallbacks(tickRunnable);
        if (running) {
            running = false;
            if (listener != null) {
                listener.onCancel();
            }
        }
    }
}
