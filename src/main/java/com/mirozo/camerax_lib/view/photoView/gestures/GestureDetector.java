/*
 * Contract for a detector that consumes MotionEvents, reports scaling and dragging state, and
 * notifies a listener.
 */
package com.mirozo.camerax_lib.view.photoView.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

}
