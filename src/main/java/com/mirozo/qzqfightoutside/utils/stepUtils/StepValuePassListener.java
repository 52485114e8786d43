package com.mirozo.qzqfightoutside.utils.stepUtils;

/**
 * Receives the running step total from StepCount.
 */
public interface StepValuePassListener {
    void stepChanged(int steps);
}
