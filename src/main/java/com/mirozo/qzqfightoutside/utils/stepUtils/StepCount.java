package com.mirozo.qzqfightoutside.utils.stepUtils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Pedometer on the accelerometer, for phones with no step sensor. Each peak of the acceleration
 * magnitude that rises far enough above the preceding valley, and comes at least MIN_INTERVAL ms
 * after the last step, counts as one step. The running total, which starts at the value given to
 * setSteps, goes to the listener after every step.
 */
public class StepCount {
    /**
     * A step's peak must rise at least this far (m/s²) above the valley before it.
     */
    private static final float MIN_RISE = 2.0f;
    /**
     * Walking gives at most about five steps a second.
     */
    private static final long MIN_INTERVAL = 200;

    private int steps = 0;
    private StepValuePassListener listener;

    // NaN until the first sample: no comparison holds, so the first sample only sets it.
    private float lastValue = Float.NaN;
    private float valley = Float.MAX_VALUE;
    private boolean rising = false;
    private long lastStepTime = 0;

    private final SensorEventListener stepDetector = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            detect((float) Math.sqrt(x * x + y * y + z * z), System.currentTimeMillis());
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public SensorEventListener getStepDetector() {
        return stepDetector;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void initListener(StepValuePassListener listener) {
        this.listener = listener;
    }

    /**
     * Feeds one acceleration magnitude taken at time now (ms).
     */
    void detect(float value, long now) {
        if (value > lastValue) {
            if (!rising && lastValue < valley) {
                // The samples turned upward: lastValue is a valley.
                valley = lastValue;
            }
            rising = true;
        } else if (value < lastValue && rising) {
            // The samples turned downward: lastValue is a peak.
            rising = false;
            long interval = now - lastStepTime;
            if (lastValue - valley >= MIN_RISE && interval >= MIN_INTERVAL) {
                lastStepTime = now;
                steps++;
                if (listener != null) {
                    listener.stepChanged(steps);
                }
                // The next step is measured from the next valley.
                valley = Float.MAX_VALUE;
            }
        }
        lastValue = value;
    }
}
