/*
 * Turns the horizontal range seek bar on its side. It swaps width and height before the base class
 * sizes itself, rotates the canvas before drawing, and maps touch points back into the unrotated
 * space, so the base class's hit testing works unchanged. Every branch tests only for
 * DICTION_LEFT, so any other orientation value acts as DICTION_RIGHT.
 */
package com.mirozo.qzqfightoutside.widget.rangeSeekBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mirozo.qzqfightoutside.R;

/**
 * 竖向的 {@link RangeSeekBar}
 */
public class VerticalRangeSeekBar extends RangeSeekBar {

    public static final int DICTION_LEFT = -1;

    public static final int DICTION_RIGHT = 1;


    /**
     * SeekBar 的方向 可以是 {@link #DICTION_LEFT} 或者 {@link #DICTION_RIGHT}
     */
    private int orientation;

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.RangeSeekBar);
        // index 17: orientation attribute of the RangeSeekBar styleable
        orientation = array.getInt(17, DICTION_LEFT);
        array.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(h, w, oldh, oldw); // notify to switch width and height.
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Rotating by -90 and then shifting by the height puts drawing x = 0 at the bottom edge.
        // getEventX mirrors this with getHeight() - y, so with a height of 400 a touch at y = 300
        // reads as x = 100.
        if (orientation == DICTION_LEFT) {
            canvas.rotate(-90);
            canvas.translate(-getHeight(), 0);
        } else {
            canvas.rotate(90);
            canvas.translate(0, -getWidth());
        }
        super.onDraw(canvas);
    }


    @Override
    protected float getEventX(MotionEvent event) {
        if (orientation == DICTION_LEFT)
            return getHeight() - event.getY();
        else
            return event.getY();
    }

    @Override
    protected float getEventY(MotionEvent event) {
        if (orientation == DICTION_LEFT)
            return event.getX();
        else
            return -event.getX() + getWidth();
    }
}
