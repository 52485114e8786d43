/*
 * Button that draws its own background as a GradientDrawable built from layout attributes: a solid
 * or two-colour gradient fill, a shape, corner radii and an optional dashed stroke. The
 * constructor builds and installs the drawable once. Later setters cast getBackground() back to
 * GradientDrawable and edit it in place, so they depend on that background still being there. On
 * press the fill swaps to solidDownColor and returns to solidColor on release or cancel, but only
 * while useGradient is false and the two colours differ.
 */
package com.mirozo.qzqfightoutside.widget.roundView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.mirozo.qzqfightoutside.R;

public class RoundButton extends AppCompatButton {

    private int shapeTpe;

    private float cornerRadius, topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius;
    private int strokeWidth, strokeDashWidth, strokeDashGap;
    private int solidColor, solidDownColor, solidStartColor, solidStopColor, solidColorOrientation, strokeColor;
    private boolean useGradient;
    private int[] shapeTypes = {
            GradientDrawable.RECTANGLE, GradientDrawable.OVAL, GradientDrawable.LINE, GradientDrawable.RING
    };

    public RoundButton(Context context) {
        this(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundButton, defStyle, 0);
        if (array != null) {
            // The value read here indexes shapeTypes, so only 0 to 3 are valid; any other value
            // throws ArrayIndexOutOfBoundsException when the shape is set below.
            shapeTpe = array.getInt(3, shapeTypes[0]);
            cornerRadius = array.getLayoutDimension(2, 0);
            topLeftRadius = array.getLayoutDimension(13, 0);
            topRightRadius = array.getLayoutDimension(14, 0);
            bottomLeftRadius = array.getLayoutDimension(0, 0);
            bottomRightRadius = array.getLayoutDimension(1, 0);

            solidColor = array.getColor(4, 0);
            // Defaults to solidColor, so if no down colour is given the two are equal and presses
            // leave the fill unchanged.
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
                // A non-zero uniform radius wins over the per-corner values. The radii array takes
                // x and y pairs in the order top-left, top-right, bottom-right, bottom-left.
                if (cornerRadius != 0) {
                    gradientDrawable.setCornerRadius(cornerRadius);
                } else {
                    float[] radius = {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
                    gradientDrawable.setCornerRadii(radius);
                }
            }
            // No stroke is set when the width is zero or less; a dash width of 0 draws a solid
            // line.
            if (strokeWidth > 0)
                gradientDrawable.setStroke(strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);

            setBackground(gradientDrawable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                // setColor would replace a gradient with a flat colour, so presses are ignored
                // while useGradient is true.
                if (!useGradient && solidColor != solidDownColor) {
                    drawBgDownColor();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!useGradient && solidColor != solidDownColor) {
                    drawBgColor();
                }
                break;
        }
        // The event always reaches the superclass, so clicks and listeners still run after the
        // colour swap.
        return super.onTouchEvent(event);
    }

    /**
     * 设置背景颜色
     *
     * @param solidColor color
     */
    public void setBgColor(int solidColor) {
        // Clearing useGradient turns press feedback back on, and drawBgColor replaces any gradient
        // with this flat colour.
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
        // Making both colours equal turns off press recolouring, because onTouchEvent compares
        // them; useGradient is left as it was.
        this.solidColor = solidColor;
        this.solidDownColor = solidColor;
        drawBgColor();
    }

    /**
     * 设置背景 摁下颜色
     */
    public void setBgDownColor(int solidDownColor) {
        // Only stored here. The new colour shows on the next press, and only if it differs from
        // solidColor and no gradient is in use.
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
        // useGradient is set so that a press does not replace this gradient with a flat colour.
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
        // Reuses the stroke width and dash values read in the constructor, so only the colour
        // changes.
        GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
        strokeColor = stroke;
        gradientDrawable.setStroke(strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);
    }
}
