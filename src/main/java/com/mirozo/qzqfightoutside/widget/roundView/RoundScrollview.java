/*
 * Gives a ScrollView a GradientDrawable background built once in the constructor from styled
 * attributes: a solid or two-color gradient fill, a shape, corner radii and an optional stroke.
 * onTouchEvent then swaps the fill between the normal and pressed colors, and the public setters
 * repaint that same drawable in place, so all of them cast getBackground() and rely on the
 * constructor's background still being set.
 */
package com.mirozo.qzqfightoutside.widget.roundView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.mirozo.qzqfightoutside.R;

/**
 * 圆角ScrollView
 * 圆角
 * 纯色背景
 * 单色按下后背景
 * 渐变背景
 * 描边
 */
public class RoundScrollview extends ScrollView {

    /**
     * Maps the shape attribute to GradientDrawable shape constants, so the attribute value must
     * stay within 0 to 3 or the lookups below throw ArrayIndexOutOfBoundsException.
     */
    private int[] shapeTypes = {GradientDrawable.RECTANGLE, GradientDrawable.OVAL, GradientDrawable.LINE, GradientDrawable.RING};
    /**
     * GradientDrawable.RECTANGLE is 0, so this default also works as index 0 into shapeTypes.
     */
    private int shapeTpe = shapeTypes[0];
    private float cornerRadius;
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;
    private int solidColor;//背景色
    private int solidDownColor;//按下后的背景色
    private boolean useGradient;
    private int solidStartColor;
    private int solidStopColor;
    private int solidColorOrientation;
    private int strokeWidth;
    private int strokeColor;
    private int strokeDashWidth;
    private int strokeDashGap;

    public RoundScrollview(Context context) {
        this(context, null);
    }

    public RoundScrollview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The numbers below are positions in the RoundScrollview styleable array rather than named
        // constants, so each must match that array's order.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundScrollview, defStyle, 0);
        if (a != null) {
            shapeTpe = a.getInt(3, shapeTypes[0]);
            // getLayoutDimension returns whole pixels, so fractional radii are dropped; a value of
            // 0 selects the per-corner radii instead.
            cornerRadius = a.getLayoutDimension(2, 0);
            topLeftRadius = a.getLayoutDimension(13, 0);
            topRightRadius = a.getLayoutDimension(14, 0);
            bottomLeftRadius = a.getLayoutDimension(0, 0);
            bottomRightRadius = a.getLayoutDimension(1, 0);
            solidColor = a.getColor(4, 0);
            // Defaults to the normal color, which leaves press feedback off until a distinct down
            // color is given.
            solidDownColor = a.getColor(6, solidColor);
            useGradient = a.getBoolean(15, false);
            solidStartColor = a.getColor(7, 0);
            solidStopColor = a.getColor(8, 0);
            solidColorOrientation = a.getInt(5, 0);
            strokeColor = a.getColor(9, 0);
            strokeWidth = a.getDimensionPixelSize(12, 0);
            strokeDashWidth = a.getDimensionPixelSize(11, 0);
            strokeDashGap = a.getDimensionPixelSize(10, 0);
            a.recycle();

            GradientDrawable drawable = new GradientDrawable();
            if (useGradient) {
                drawable.setOrientation(RoundUtil.mapIntToValue(solidColorOrientation));
                drawable.setColors(new int[]{solidStartColor, solidStopColor});
            } else {
                drawable.setColor(solidColor);
            }
            drawable.setShape(shapeTypes[shapeTpe]);
            // Corner radii only apply to rectangles, so other shapes ignore all five radius
            // attributes.
            if (shapeTypes[shapeTpe] == GradientDrawable.RECTANGLE) {
                if (cornerRadius != 0) {
                    drawable.setCornerRadius(cornerRadius);
                } else {
                    //四个角的顺序：左上角、右上角、右下角、左下角
                    float[] radiiArray = new float[8];
                    // Each corner takes an x and y radius pair, so topLeftRadius 8 with the rest 0
                    // gives {8,8,0,0,0,0,0,0}.
                    radiiArray[0] = radiiArray[1] = topLeftRadius;
                    radiiArray[2] = radiiArray[3] = topRightRadius;
                    radiiArray[4] = radiiArray[5] = bottomRightRadius;
                    radiiArray[6] = radiiArray[7] = bottomLeftRadius;
                    drawable.setCornerRadii(radiiArray);
                }
            }
            // With width 0 no stroke is added; a dash width of 0 draws a solid line.
            if (strokeWidth > 0) {
                drawable.setStroke(strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);
            }
            setBackground(drawable);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only solid fills get press feedback, since setColor would replace a gradient,
                // and only when the two colors differ.
                if (!useGradient && solidColor != solidDownColor) {
                    drawBgDownColor();
                }
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL also restores the color, so a touch taken over by scrolling does not leave
            // the pressed color showing.
            case MotionEvent.ACTION_CANCEL:
                if (!useGradient && solidColor != solidDownColor) {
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
        this.solidColor = color;
        // Clearing the flag re-enables press feedback after an earlier setBgColors call.
        useGradient = false;
        drawBgColor();
    }

    /**
     * 设置背景颜色、按下后的颜色
     */
    public void setBgWithDownColor(int color) {
        // Making both colors equal turns press feedback off, because onTouchEvent only swaps
        // colors that differ.
        this.solidColor = color;
        this.solidDownColor = color;
        drawBgColor();
    }

    /**
     * 设置按下后的颜色
     */
    public void setBgDownColor(int color) {
        // Only stored here; the drawable picks it up at the next ACTION_DOWN.
        this.solidDownColor = color;
    }

    private void drawBgColor() {
        GradientDrawable gradientDrawable = (GradientDrawable) this.getBackground();
        gradientDrawable.setColor(solidColor);
    }

    private void drawBgDownColor() {
        GradientDrawable gradientDrawable = (GradientDrawable) this.getBackground();
        gradientDrawable.setColor(solidDownColor);
    }

    /**
     * 设置背景渐变色
     */
    public void setBgColors(int[] colors, GradientDrawable.Orientation orientation) {
        // Setting the flag stops onTouchEvent from overwriting the gradient with a solid press
        // color.
        useGradient = true;
        GradientDrawable gradientDrawable = (GradientDrawable) this.getBackground();
        gradientDrawable.setOrientation(orientation);
        gradientDrawable.setColors(colors);
    }

    /**
     * 设置描边颜色
     */
    public void setStrokeColor(int color) {
        GradientDrawable gradientDrawable = (GradientDrawable) this.getBackground();
        strokeColor = color;
        // Reuses the width and dash sizes read from attributes, so only the color changes.
        gradientDrawable.setStroke(strokeWidth, color, strokeDashWidth, strokeDashGap);
    }

}
