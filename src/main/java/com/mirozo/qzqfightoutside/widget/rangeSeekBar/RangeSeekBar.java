/*
 * Reads its look and range from XML attributes once in the constructor, fixes the bar geometry in
 * onSizeChanged, and converts between values and positions with valueToX and xToValue. A press
 * picks one thumb, and each move passes the touch position to moveThumb. moveThumb clamps the
 * value, keeps the thumbs minInterval apart in range mode, redraws and reports the change. The
 * listener hears the start, every change and the stop of a drag, and setValue reports with
 * isFromUser false. paint and rect are shared by all the drawing code, so each drawing step first
 * sets the style and colour it needs.
 */
package com.mirozo.qzqfightoutside.widget.rangeSeekBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mirozo.qzqfightoutside.R;

/**
 * Seek bar with one thumb (mode single) or two (mode range) over the values min to max. It is
 * laid out along its width: onSizeChanged takes the bar length from w and its thickness from h,
 * and touches are read through getEventX (along the bar) and getEventY (across it), so a
 * subclass can turn it on its side (VerticalRangeSeekBar). A value indicator can be shown above
 * the thumb: never (0), while it is dragged (1) or always (2).
 */
public class RangeSeekBar extends View {

    /**
     * Values of mode; in single mode only leftValue moves and rightValue stays at max.
     */
    public static final int SEEKBAR_MODE_SINGLE = 1;
    public static final int SEEKBAR_MODE_RANGE = 2;

    /**
     * Values of indicatorShowMode, read from the rsb_indicator_show_mode attribute.
     */
    public static final int INDICATOR_SHOW_NONE = 0;
    public static final int INDICATOR_SHOW_WHEN_TOUCH = 1;
    public static final int INDICATOR_SHOW_ALWAYS = 2;

    private int barDefaultColor;
    private float barHeight;
    private int barProgressColor;
    private float barRadius;
    private int indicatorBackgroundColor;
    /**
     * A zero indicatorHeight or indicatorWidth, the default, means that side of the indicator is
     * sized from its text plus indicatorPadding.
     */
    private float indicatorHeight;
    private float indicatorMargin;
    private float indicatorPadding;
    private float indicatorRadius;
    private int indicatorShowMode;
    private int indicatorTextColor;
    private float indicatorTextSize;
    private float indicatorWidth;
    private float max;
    private float min;
    /**
     * Smallest gap kept between the two values in range mode, in value units rather than pixels.
     */
    private float minInterval;
    private int mode;
    private int thumbColor;
    private float thumbSize;

    /**
     * Current values in value units; in single mode leftValue is the one thumb's value.
     */
    private float leftValue;
    private float rightValue;

    /** Ends of the bar and its middle line, in the bar's own (horizontal) frame. */
    private float lineLeft;
    private float lineRight;
    private float lineCenterY;

    /** 0 no thumb dragged, 1 the left thumb, 2 the right one. */
    private int touchingThumb;
    /**
     * May be null; every notification checks it first.
     */
    private OnRangeChangedListener onRangeChangedListener;

    /**
     * Shared by the bar, the thumbs and the indicator; style, colour and text settings stay as the
     * last draw left them.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Dimension defaults are written in dp or sp and scaled by hand here; getDimension already
        // returns pixels for values set in XML.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        barDefaultColor = array.getColor(R.styleable.RangeSeekBar_rsb_bar_default_color, 0xFFD7D7D7);
        barHeight = array.getDimension(R.styleable.RangeSeekBar_rsb_bar_height, 2 * density);
        barProgressColor = array.getColor(R.styleable.RangeSeekBar_rsb_bar_progress_color, 0xFF4BD962);
        barRadius = array.getDimension(R.styleable.RangeSeekBar_rsb_bar_radius, -1);
        indicatorBackgroundColor = array.getColor(R.styleable.RangeSeekBar_rsb_indicator_background_color, 0xFF4BD962);
        indicatorHeight = array.getDimension(R.styleable.RangeSeekBar_rsb_indicator_height, 0);
        indicatorMargin = array.getDimension(R.styleable.RangeSeekBar_rsb_indicator_margin, 4 * density);
        indicatorPadding = array.getDimension(R.styleable.RangeSeekBar_rsb_indicator_padding, 4 * density);
        indicatorRadius = array.getDimension(R.styleable.RangeSeekBar_rsb_indicator_radius, 2 * density);
        indicatorShowMode = array.getInt(R.styleable.RangeSeekBar_rsb_indicator_show_mode, INDICATOR_SHOW_NONE);
        indicatorTextColor = array.getColor(R.styleable.RangeSeekBar_rsb_indicator_text_color, 0xFFFFFFFF);
        indicatorTextSize = array.getDimension(R.styleable.RangeSeekBar_rsb_indicator_text_size, 12 * scaledDensity);
        indicatorWidth = array.getDimension(R.styleable.RangeSeekBar_rsb_indicator_width, 0);
        max = array.getFloat(R.styleable.RangeSeekBar_rsb_max, 100);
        min = array.getFloat(R.styleable.RangeSeekBar_rsb_min, 0);
        minInterval = array.getFloat(R.styleable.RangeSeekBar_rsb_min_interval, 0);
        mode = array.getInt(R.styleable.RangeSeekBar_rsb_mode, SEEKBAR_MODE_SINGLE);
        thumbColor = array.getColor(R.styleable.RangeSeekBar_rsb_thumb_color, 0xFFFFFFFF);
        thumbSize = array.getDimension(R.styleable.RangeSeekBar_rsb_thumb_size, 20 * density);
        array.recycle();
        // Keeps max above min so valueToX never divides by zero; for example, min 10 and max 5
        // become min 10 and max 11.
        if (max <= min) {
            max = min + 1;
        }
        // Starts the thumbs at the two ends, so a single-mode bar shows no progress until a value
        // is set.
        leftValue = min;
        rightValue = max;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // w is the bar's length and h its thickness.
        lineLeft = thumbSize / 2;
        // Both ends are inset by half a thumb so a thumb at min or max stays inside the view; with
        // w 220 and thumbSize 20 the bar runs from 10 to 210.
        lineRight = w - thumbSize / 2;
        // With an indicator, h 60 and thumbSize 20, the centre line is max(30, 50) = 50, so the
        // thumb's bottom meets the view's bottom; if h is smaller than the thumb, h/2 wins and the
        // bar stays centred.
        if (indicatorShowMode == INDICATOR_SHOW_NONE) {
            lineCenterY = h / 2f;
        } else {
            // The bar sits at the far side, leaving the room above it for the indicator.
            lineCenterY = Math.max(h / 2f, h - thumbSize / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = barHeight / 2;
        // The default -1 gives fully rounded ends at half the bar's thickness.
        float radius = barRadius >= 0 ? barRadius : half;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(barDefaultColor);
        rect.set(lineLeft, lineCenterY - half, lineRight, lineCenterY + half);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float leftX = valueToX(leftValue);
        float rightX = valueToX(rightValue);
        paint.setColor(barProgressColor);
        // In range mode the filled part lies between the thumbs; in single mode it runs from the
        // bar's start to the one thumb.
        if (mode == SEEKBAR_MODE_RANGE) {
            rect.set(leftX, lineCenterY - half, rightX, lineCenterY + half);
        } else {
            rect.set(lineLeft, lineCenterY - half, leftX, lineCenterY + half);
        }
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Thumbs are drawn after the bar so they cover it. The right thumb is drawn last, so it
        // lies on top when the two overlap. The flag tells drawThumb whether this thumb is being
        // dragged.
        drawThumb(canvas, leftX, leftValue, touchingThumb == 1);
        if (mode == SEEKBAR_MODE_RANGE) {
            drawThumb(canvas, rightX, rightValue, touchingThumb == 2);
        }
    }

    private void drawThumb(Canvas canvas, float x, float value, boolean touching) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(thumbColor);
        // A filled circle, then a 1 px outline in the bar colour; its radius is cut by half the
        // stroke so the line stays inside the disc.
        canvas.drawCircle(x, lineCenterY, thumbSize / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(barDefaultColor);
        canvas.drawCircle(x, lineCenterY, thumbSize / 2 - 0.5f, paint);

        if (indicatorShowMode == INDICATOR_SHOW_ALWAYS
                || (indicatorShowMode == INDICATOR_SHOW_WHEN_TOUCH && touching)) {
            String text = formatValue(value);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(indicatorTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // A positive fixed size wins; otherwise the box is the text's width or font height
            // plus padding on each side.
            float width = indicatorWidth > 0 ? indicatorWidth : paint.measureText(text) + indicatorPadding * 2;
            float height = indicatorHeight > 0 ? indicatorHeight : metrics.descent - metrics.ascent + indicatorPadding * 2;
            // The box's bottom sits indicatorMargin above the top of the thumb, and the box is
            // centred on the thumb's x.
            float bottom = lineCenterY - thumbSize / 2 - indicatorMargin;
            rect.set(x - width / 2, bottom - height, x + width / 2, bottom);
            paint.setColor(indicatorBackgroundColor);
            canvas.drawRoundRect(rect, indicatorRadius, indicatorRadius, paint);
            paint.setColor(indicatorTextColor);
            // ascent is negative, so subtracting the mean of ascent and descent puts the glyphs'
            // middle on the box's middle; with ascent -11 and descent 3 the baseline lies 4 px
            // below the centre.
            canvas.drawText(text, x, rect.centerY() - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    private String formatValue(float value) {
        // Whole values print without decimals and others with one: 3.0 gives "3" and 2.5 gives
        // "2.5".
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format("%.1f", value);
    }

    private float valueToX(float value) {
        // Linear map from value to bar position; with the bar from 10 to 210 over 0 to 100, the
        // value 25 lands at 10 + 0.25 × 200 = 60.
        return lineLeft + (value - min) / (max - min) * (lineRight - lineLeft);
    }

    private float xToValue(float x) {
        // Before layout, or when the view is narrower than a thumb, the bar has no length, so this
        // returns min instead of dividing by zero or a negative length.
        if (lineRight <= lineLeft) {
            return min;
        }
        float value = min + (x - lineLeft) / (lineRight - lineLeft) * (max - min);
        // Touches past either end clamp to the range: x 5 on the 10 to 210 bar gives -2.5, which
        // is returned as 0.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Position of the touch along the bar.
     */
    protected float getEventX(MotionEvent event) {
        return event.getX();
    }

    /**
     * Position of the touch across the bar.
     */
    protected float getEventY(MotionEvent event) {
        return event.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so its touches pass to the views behind it.
        if (!isEnabled()) {
            return false;
        }
        float x = getEventX(event);
        float y = getEventY(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the bar's band (a thumb wide) takes a thumb: the nearer one.
                if (Math.abs(y - lineCenterY) > thumbSize) {
                    // Returning false for a press off the bar means this view gets none of the
                    // rest of that gesture.
                    return false;
                }
                // The nearer thumb wins. On a tie, as when both values are equal and the thumbs
                // overlap, a touch at or right of them takes the right thumb and one to their left
                // takes the left thumb. This lets overlapping thumbs still be pulled apart.
                if (mode == SEEKBAR_MODE_RANGE
                        && (Math.abs(x - valueToX(rightValue)) < Math.abs(x - valueToX(leftValue))
                        || (Math.abs(x - valueToX(rightValue)) == Math.abs(x - valueToX(leftValue))
                        && x >= valueToX(rightValue)))) {
                    touchingThumb = 2;
                } else {
                    touchingThumb = 1;
                }
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged;
                // the hold is released on up or cancel.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (onRangeChangedListener != null) {
                    onRangeChangedListener.onStartTrackingTouch(this, touchingThumb == 1);
                }
                // The thumb jumps to the touch point at once, so a plain tap moves it.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves only after a press on the bar has chosen a thumb.
                if (touchingThumb != 0) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchingThumb != 0) {
                    boolean isLeft = touchingThumb == 1;
                    touchingThumb = 0;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (onRangeChangedListener != null) {
                        onRangeChangedListener.onStopTrackingTouch(this, isLeft);
                    }
                    invalidate();
                    // Only a real release counts as a click; a cancelled gesture does not.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        performClick();
                    }
                }
                return true;
        }
        // Other actions, such as extra pointers, get the default handling.
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        float value = xToValue(x);
        // touchingThumb is always 1 in single mode, so the right-thumb branch runs only in range
        // mode.
        if (touchingThumb == 1) {
            if (mode == SEEKBAR_MODE_RANGE) {
                // Holds the left value at least minInterval below the right one: with minInterval
                // 10 and the right value at 60, a drag to 55 stops at 50.
                value = Math.min(value, rightValue - minInterval);
            }
            leftValue = Math.max(min, value);
        } else {
            // The right value is pushed at least minInterval above the left one, then capped at
            // max.
            value = Math.max(value, leftValue + minInterval);
            rightValue = Math.min(max, value);
        }
        invalidate();
        // Reported on every move, even when the clamped values did not change.
        if (onRangeChangedListener != null) {
            onRangeChangedListener.onRangeChanged(this, leftValue, rightValue, true);
        }
    }

    /**
     * Moves the (left) thumb to value, kept within min and max, and tells the listener with
     * isFromUser false.
     */
    public void setValue(float value) {
        // Clamps to the range min to max first; in range mode the value is then held minInterval
        // below the right value, and rightValue itself is never changed here.
        value = Math.max(min, Math.min(max, value));
        if (mode == SEEKBAR_MODE_RANGE) {
            value = Math.min(value, rightValue - minInterval);
        }
        leftValue = value;
        invalidate();
        if (onRangeChangedListener != null) {
            onRangeChangedListener.onRangeChanged(this, leftValue, rightValue, false);
        }
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.onRangeChangedListener = listener;
    }
}
