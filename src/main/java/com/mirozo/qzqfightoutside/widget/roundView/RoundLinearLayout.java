/*
 * A LinearLayout whose background is a GradientDrawable built once from XML attributes. The fill
 * is either a solid colour or a two-colour gradient, and the attributes also set the shape, the
 * corner radii and a solid or dashed stroke. onTouchEvent switches the fill to a pressed colour on
 * down and back on up or cancel, but only for solid fills whose pressed colour differs. The
 * setters cast the current background to GradientDrawable and change it in place, so they need the
 * background set by the constructor still to be there.
 */
package com.mirozo.qzqfightoutside.widget.roundView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.mirozo.qzqfightoutside.R;

public class RoundLinearLayout extends LinearLayout {

    /**
     * 默认形状为0即矩形
     */
    private int shapeTpe;
    /**
     * 形状数组标识
     */
    private int[] shapeTypes = {GradientDrawable.RECTANGLE, GradientDrawable.OVAL, GradientDrawable.LINE
            , GradientDrawable.RING};
    /**
     * 统一设置四个角的半径
     */
    private float cornerRadius;
    /**
     * 分别设置四个角的半径
     */
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;
    /**
     * 背景颜色
     */
    private int solidColor;
    /**
     * 点击时的背景颜色
     */
    private int solidDownColor;
    /**
     * 是否使用是渐变
     */
    private boolean useGradient;
    /**
     * 渐变的起始颜色
     */
    private int solidStartColor;
    /**
     * 渐变的终点颜色
     */
    private int solidStopColor;
    /**
     * 渐变的方向
     */
    private int solidColorOrientation;
    /**
     * 边框的颜色
     */
    private int strokeColor;
    /**
     * 边框的宽度
     */
    private int strokeWidth;
    /**
     * 边框为虚线时，每一画的长度
     */
    private int strokeDashWidth;
    /**
     * 边框为虚线时，每一画的间距
     */
    private int strokeDashGap;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray t = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundLinearLayout
                , defStyleAttr, 0);
        if (t != null) {
            shapeTpe = t.getInt(R.styleable.RoundLinearLayout_shapeType, shapeTypes[0]);
            // Radii are read as pixel dimensions, defaulting to 0.
            cornerRadius = t.getLayoutDimension(R.styleable.RoundLinearLayout_cornerRadius, 0);
            topLeftRadius = t.getLayoutDimension(R.styleable.RoundLinearLayout_topLeftRadius, 0);
            topRightRadius = t.getLayoutDimension(R.styleable.RoundLinearLayout_topRightRadius, 0);
            bottomLeftRadius = t.getLayoutDimension(R.styleable.RoundLinearLayout_bottomLeftRadius, 0);
            bottomRightRadius = t.getLayoutDimension(R.styleable.RoundLinearLayout_bottomRightRadius, 0);
            solidColor = t.getColor(R.styleable.RoundLinearLayout_solidColor, 0);
            // Defaults to solidColor, so there is no pressed effect unless a distinct colour is
            // given.
            solidDownColor = t.getColor(R.styleable.RoundLinearLayout_solidDownColor, solidColor);
            useGradient = t.getBoolean(R.styleable.RoundLinearLayout_useGradient, false);
            solidStartColor = t.getColor(R.styleable.RoundLinearLayout_solidStartColor, 0);
            solidStopColor = t.getColor(R.styleable.RoundLinearLayout_solidStopColor, 0);
            solidColorOrientation = t.getInt(R.styleable.RoundLinearLayout_solidColorOrientation, 0);
            strokeColor = t.getColor(R.styleable.RoundLinearLayout_strokeColor, 0);
            strokeWidth = t.getDimensionPixelSize(R.styleable.RoundLinearLayout_strokeWidth, 0);
            strokeDashWidth = t.getDimensionPixelSize(R.styleable.RoundLinearLayout_strokeDashWidth, 0);
            strokeDashGap = t.getDimensionPixelSize(R.styleable.RoundLinearLayout_strokeDashGap, 0);
            t.recycle();

            GradientDrawable bg = new GradientDrawable();
            if (useGradient) {
                // The stored orientation integer is converted to a GradientDrawable orientation by
                // RoundUtil.mapIntToValue.
                bg.setOrientation(RoundUtil.mapIntToValue(solidColorOrientation));
                bg.setColors(new int[]{solidStartColor, solidStopColor});
            } else {
                bg.setColor(solidColor);
            }
            bg.setShape(shapeTypes[shapeTpe]);
            // Corner radii are applied only to rectangles.
            if (shapeTypes[shapeTpe] == GradientDrawable.RECTANGLE) {
                // A nonzero uniform radius wins; otherwise the four corners are passed as x/y
                // pairs clockwise from top-left.
                if (cornerRadius != 0) {
                    bg.setCornerRadius(cornerRadius);
                } else {
                    float[] cornerRadius = new float[8];
                    cornerRadius[0] = cornerRadius[1] = topLeftRadius;
                    cornerRadius[2] = cornerRadius[3] = topRightRadius;
                    cornerRadius[4] = cornerRadius[5] = bottomRightRadius;
                    cornerRadius[6] = cornerRadius[7] = bottomLeftRadius;
                    bg.setCornerRadii(cornerRadius);
                }
            }
            // A dash width of 0 gives GradientDrawable a solid line.
            if (strokeWidth > 0) {
                bg.setStroke(strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);
            }
            setBackground(bg);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Gradients have no pressed colour, and equal colours would repaint for nothing.
                if (!useGradient) {
                    if (solidColor != solidDownColor) {
                        drawBgDownColor();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!useGradient) {
                    if (solidColor != solidDownColor) {
                        drawBgColor();
                    }
                }
                break;
        }
        // The base class still handles the event and decides the return value; the colour swap is
        // only a side effect.
        return super.onTouchEvent(event);
    }

    public void setBgColor(int solidColor) {
        this.solidColor = solidColor;
        // Leaving gradient mode re-enables the pressed colour swap in onTouchEvent.
        useGradient = false;
        drawBgColor();
    }

    public void setBgWithDownColor(int color) {
        solidColor = color;
        // Equal colours switch off the pressed effect.
        solidDownColor = color;
        drawBgColor();
    }

    public void setBgDownColor(int solidDownColor) {
        // No redraw here; the new colour shows only on the next press.
        this.solidDownColor = solidDownColor;
    }

    private void drawBgColor() {
        // Assumes the background is still the GradientDrawable set in the constructor; any other
        // background fails the cast.
        GradientDrawable bg = (GradientDrawable) getBackground();
        bg.setColor(solidColor);
    }

    private void drawBgDownColor() {
        GradientDrawable bg = (GradientDrawable) getBackground();
        bg.setColor(solidDownColor);
    }

    public void setBgColors(int[] colors, GradientDrawable.Orientation orientation) {
        GradientDrawable bg = (GradientDrawable) getBackground();
        // Marking gradient mode turns off the pressed colour swap.
        useGradient = true;
        bg.setOrientation(orientation);
        bg.setColors(colors);
    }

    public void setStrokeColor(int strokeColor) {
        GradientDrawable bg = (GradientDrawable) getBackground();
        this.strokeColor = strokeColor;
        // The stroke is reapplied with the stored width and dash values, since GradientDrawable
        // sets them together.
        bg.setStroke(strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);
    }

}
