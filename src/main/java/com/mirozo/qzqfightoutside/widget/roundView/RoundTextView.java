/*
 * Gives a TextView a GradientDrawable background: the constructor reads styled attributes, init
 * builds the fill, shape, corner radii and stroke from them and sets the result as background, and
 * onTouchEvent swaps between the normal and pressed fill during a touch. The public setters cast
 * getBackground() and repaint that drawable in place, so they rely on init having run first.
 */
package com.mirozo.qzqfightoutside.widget.roundView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.mirozo.qzqfightoutside.R;

/**
 * @Description 圆角TextView
 * 圆角
 * 纯色背景
 * 单色按下后背景
 * 渐变背景
 * 描边
 */
public class RoundTextView extends AppCompatTextView {

    /**
     * Maps the shape attribute to GradientDrawable shape constants; RECTANGLE is 0, so the default
     * below is also a valid index, and any attribute value outside 0 to 3 makes the lookups in
     * init throw.
     */
    private int[] shapeTypes = {GradientDrawable.RECTANGLE, GradientDrawable.OVAL, GradientDrawable.LINE, GradientDrawable.RING};
    private int shapeTpe = shapeTypes[0];
    private float rtvRadius;
    private float rtvRadiusTopLeft;
    private float rtvRadiusTopRight;
    private float rtvRadiusBottomLeft;
    private float rtvRadiusBottomRight;
    private int rtvBgColor;//背景色
    private int rtvBgDownColor;//按下后的背景色
    private boolean rtvUseGradient;
    private int rtvBgStartColor;
    private int rtvBgStopColor;
    private int rtvBgColorOrientation;
    private int rtvBorderWidth;
    private int rtvBorderColor;
    private int rtvBorderDashWidth;
    private int rtvBorderDashGap;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The numbers below are positions in the RoundTextView styleable array rather than named
        // constants, so each must match that array's order.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundTextView, defStyle, 0);
        if (a != null) {
            shapeTpe = a.getInt(14, shapeTypes[0]);
            // getDimension keeps fractional pixels; a value of 0 makes init use the four
            // per-corner radii instead.
            rtvRadius = a.getDimension(9, 0);
            rtvRadiusTopLeft = a.getDimension(12, 0);
            rtvRadiusTopRight = a.getDimension(13, 0);
            rtvRadiusBottomLeft = a.getDimension(10, 0);
            rtvRadiusBottomRight = a.getDimension(11, 0);
            rtvBgColor = a.getColor(0, 0);
            // Defaults to the normal color, which keeps press feedback off until a distinct down
            // color is set.
            rtvBgDownColor = a.getColor(2, rtvBgColor);
            rtvUseGradient = a.getBoolean(15, false);
            rtvBgStartColor = a.getColor(3, 0);
            rtvBgStopColor = a.getColor(4, 0);
            rtvBgColorOrientation = a.getInt(1, 0);
            rtvBorderWidth = a.getDimensionPixelSize(8, 0);
            // Black is the default border color, but it only shows when a border width above 0 is
            // given.
            rtvBorderColor = a.getColor(5, Color.BLACK);
            rtvBorderDashWidth = a.getDimensionPixelSize(7, 0);
            rtvBorderDashGap = a.getDimensionPixelSize(6, 0);
            a.recycle();
            init();
        }
    }

    private void init() {
        GradientDrawable drawable = new GradientDrawable();
        if (rtvUseGradient) {
            drawable.setOrientation(RoundUtil.mapIntToValue(rtvBgColorOrientation));
            drawable.setColors(new int[]{rtvBgStartColor, rtvBgStopColor});
        } else {
            drawable.setColor(rtvBgColor);
        }
        drawable.setShape(shapeTypes[shapeTpe]);
        if (shapeTypes[shapeTpe] == GradientDrawable.RECTANGLE) {
            // A nonzero uniform radius wins over the four corner values, and radii only apply to
            // rectangles.
            if (rtvRadius != 0) {
                drawable.setCornerRadius(rtvRadius);
            } else {
                //四个角的顺序：左上角、右上角、右下角、左下角
                float[] radiiArray = new float[8];
                // Each corner takes an x and y pair, so rtvRadiusTopLeft 8 with the rest 0 gives
                // {8,8,0,0,0,0,0,0}.
                radiiArray[0] = radiiArray[1] = rtvRadiusTopLeft;
                radiiArray[2] = radiiArray[3] = rtvRadiusTopRight;
                radiiArray[4] = radiiArray[5] = rtvRadiusBottomRight;
                radiiArray[6] = radiiArray[7] = rtvRadiusBottomLeft;
                drawable.setCornerRadii(radiiArray);
            }
        }
        // Width 0 adds no stroke, and a dash width of 0 draws a solid line.
        if (rtvBorderWidth > 0) {
            drawable.setStroke(rtvBorderWidth, rtvBorderColor, rtvBorderDashWidth, rtvBorderDashGap);
        }
        setBackground(drawable);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Skipped for gradients, since setColor would replace them, and when both colors
                // match.
                if (!rtvUseGradient && rtvBgColor != rtvBgDownColor) {
                    drawBgDownColor();
                }
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL also restores the normal color, so an interrupted touch does not leave the
            // pressed color showing.
            case MotionEvent.ACTION_CANCEL:
                if (!rtvUseGradient && rtvBgColor != rtvBgDownColor) {
                    drawBgColor();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置背景颜色
     */
    public void setBgColor(int color) {
        // Leaves rtvUseGradient as it is, so after setBgColors this paints a solid fill while
        // press feedback stays off.
        this.rtvBgColor = color;
        drawBgColor();
    }

    /**
     * 设置按下后背景颜色
     */
    public void setBgDownColor(int color) {
        // Only stored; the drawable uses it at the next ACTION_DOWN.
        this.rtvBgDownColor = color;
    }

    /**
     * 设置背景颜色、按下后的颜色
     */
    public void setBgWithDownColor(int color) {
        this.rtvBgColor = color;
        // Equal colors turn press feedback off, because onTouchEvent only swaps colors that
        // differ.
        this.rtvBgDownColor = color;
        drawBgColor();
    }

    private void drawBgColor() {
        GradientDrawable gradientDrawable = (GradientDrawable) this.getBackground();
        gradientDrawable.setColor(rtvBgColor);
    }

    private void drawBgDownColor() {
        GradientDrawable gradientDrawable = (GradientDrawable) this.getBackground();
        gradientDrawable.setColor(rtvBgDownColor);
    }

    /**
     * 设置背景渐变色
     */
    public void setBgColors(int[] colors, GradientDrawable.Orientation orientation) {
        GradientDrawable gradientDrawable = (GradientDrawable) this.getBackground();
        // Setting the flag stops onTouchEvent from overwriting the gradient with a solid press
        // color.
        rtvUseGradient = true;
        gradientDrawable.setOrientation(orientation);
        gradientDrawable.setColors(colors);
    }

    /**
     * 设置描边
     */
    public void setBorder(int borderSize, int borderColor) {
        // A size of 0 or less changes nothing; the two-argument setStroke draws a solid line, and
        // the stored border fields keep their attribute values.
        if (borderSize > 0) {
            GradientDrawable gradientDrawable = (GradientDrawable) this.getBackground();
            gradientDrawable.setStroke(borderSize, borderColor);
        }
    }

}
