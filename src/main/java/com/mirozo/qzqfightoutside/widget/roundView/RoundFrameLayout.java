/*
 * Frame layout whose background is a GradientDrawable built once from layout attributes: a solid
 * or two-colour gradient fill, a shape, corner radii and an optional dashed stroke. Later setters
 * cast getBackground() back to GradientDrawable and change it in place. On touch the fill switches
 * to solidDownColor on press and back to solidColor on release or cancel, provided no gradient is
 * in use and the two colours differ. The event is then passed to FrameLayout as usual.
 */
package com.mirozo.qzqfightoutside.widget.roundView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mirozo.qzqfightoutside.R;

public class RoundFrameLayout extends FrameLayout {

    private int shapeTpe;

    private float cornerRadius, topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius;
    private int strokeWidth, strokeDashWidth, strokeDashGap;
    private int solidColor, solidDownColor, solidStartColor, solidStopColor, solidColorOrientation, strokeColor;
    private boolean useGradient;
    private int[] shapeTypes = {
            GradientDrawable.RECTANGLE, GradientDrawable.OVAL, GradientDrawable.LINE, GradientDrawable.RING
    };

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        // A default style of 0 means only the theme and the layout's own attributes supply values.
        this(context, attrs, 0);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout, defStyle, 0);
        if (array != null) {
            // The value indexes shapeTypes, so only 0 to 3 are valid.
            shapeTpe = array.getInt(3, shapeTypes[0]);
            cornerRadius = array.getLayoutDimension(2, 0);
            topLeftRadius = array.getLayoutDimension(13, 0);
            topRightRadius = array.getLayoutDimension(14, 0);
            bottomLeftRadius = array.getLayoutDimension(0, 0);
            bottomRightRadius = array.getLayoutDimension(1, 0);

            solidColor = array.getColor(4, 0);
            // Defaults to solidColor; if no down colour is set the colours match and touches do
            // not recolour the layout.
            solidDownColor = array.getColor(6, solidColor);

            useGradient = array.getBoolean(15, false);
            solidStartColor = array.getColor(7, 0);
            solidStopColor = array.getColor(8, 0);
            solidColorOrientation = array.getInt(5, 0);

            strokeColor = array.getColor(9, 0);
            strokeWidth = array.getDimensionPixelSize(12, 0);
            strokeDashWidth = array.getDimensionPixelSize(11, 0);
            strokeDashGap = array.getDimensionPixelSize(10, 0);
            array.recycle();

            GradientDrawable gradientDrawable = new GradientDrawable();
            if (useGradient) {
                gradientDrawable.setOrientation(RoundUtil.mapIntToValue(solidColorOrientation));
                int[] colors = {solidStartColor, solidStopColor};
                gradientDrawable.setColors(colors);
            } else {
                gradientDrawable.setColor(solidColor);
            }
            gradientDrawable.setShape(shapeTypes[shapeTpe]);
            if (shapeTypes[shapeTpe] == GradientDrawable.RECTANGLE) {
                // The uniform radius takes precedence. Otherwise each corner's value fills an x/y
                // pair in top-left, top-right, bottom-right, bottom-left order.
                if (cornerRadius != 0) {
                    gradientDrawable.setCornerRadius(cornerRadius);
                } else {
                    float[] radius = {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
                    gradientDrawable.setCornerRadii(radius);
                }
            }
            // A dash width of 0 gives a solid stroke; a width of 0 or less skips the stroke
            // entirely.
            if (strokeWidth > 0)
                gradientDrawable.setStroke(strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);

            setBackground(gradientDrawable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                // Skipped in gradient mode, where setColor would overwrite the gradient with a
                // flat colour.
                if (!useGradient && solidColor != solidDownColor) {
                    drawBgDownColor();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Restoring on CANCEL as well as UP keeps the pressed colour from sticking when
                // the gesture is cancelled.
                if (!useGradient && solidColor != solidDownColor) {
                    drawBgColor();
                }
                break;
        }
        // The colour change does not alter whether the event is consumed; FrameLayout's own
        // handling decides that.
        return super.onTouchEvent(event);
    }

    /**
     * 设置背景颜色
     *
     * @param solidColor color
     */
    public void setBgColor(int solidColor) {
        // Switching off gradient mode re-enables press feedback and replaces the gradient with
        // this colour.
        this.solidColor = solidColor;
        useGradient = false;
        drawBgColor();
    }

    /**
     * 设置背景颜色与摁下状态
     *
     * @param solidColor color
     */
    public void setBgWithDownColor(int solidColor) {
        // Equal fill and down colours turn off press recolouring.
        this.solidColor = solidColor;
        this.solidDownColor = solidColor;
        drawBgColor();
    }

    /**
     * 设置背景 摁下颜色
     */
    public void setBgDownColor(int solidDownColor) {
        // Only stored; it takes effect from the next press.
        this.solidDownColor = solidDownColor;
    }

    /**
     * 颜色填充
     */
    private void drawBgColor() {
        GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
        gradientDrawable.setColor(solidColor);
    }

    /**
     * 按下颜色填充
     */
    private void drawBgDownColor() {
        GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
        gradientDrawable.setColor(solidDownColor);
    }

    /**
     * 设置背景颜色 渐变
     *
     * @param orientations orientations
     * @param colors       colors
     */
    public void setBgColors(int[] colors, GradientDrawable.Orientation orientations) {
        // Set first so that presses stop overwriting the new gradient with flat colours.
        useGradient = true;
        GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
        gradientDrawable.setOrientation(orientations);
        gradientDrawable.setColors(colors);
    }

    /**
     * 设置边框颜色
     *
     * @param stroke color
     */
    public void setStrokeColor(int stroke) {
        // Only the colour changes; width and dashes keep their constructor values.
        GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
        strokeColor = stroke;
        gradientDrawable.setStroke(strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);
    }

}
