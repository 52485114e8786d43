/*
 * Edit text that draws its background as a GradientDrawable built once in the constructor from
 * layout attributes: a solid or two-colour gradient fill, a shape, corner radii and an optional
 * dashed stroke. The public setters cast getBackground() back to GradientDrawable and edit it in
 * place. There is no press colour here, and setBgColor and setBgColors change only the drawable,
 * not the stored fields.
 */
package com.mirozo.qzqfightoutside.widget.roundView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.mirozo.qzqfightoutside.R;

public class RoundEditTextView extends AppCompatEditText {

    private int shapeTpe;

    private float cornerRadius, topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius;
    private int strokeWidth, strokeDashWidth, strokeDashGap;
    private int solidColor, solidStartColor, solidStopColor, solidColorOrientation, strokeColor;
    private boolean useGradient;
    private int[] shapeTypes = {
            GradientDrawable.RECTANGLE, GradientDrawable.OVAL, GradientDrawable.LINE, GradientDrawable.RING
    };

    public RoundEditTextView(Context context) {
        this(context, null);
    }

    public RoundEditTextView(Context context, AttributeSet attrs) {
        // Passing the platform edit text style as the default keeps the platform's edit text
        // defaults for attributes the layout does not set.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public RoundEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundEditTextView, defStyle, 0);
        if (array != null) {
            // The value indexes shapeTypes, so only 0 to 3 are valid; any other value throws
            // ArrayIndexOutOfBoundsException when the shape is set.
            shapeTpe = array.getInt(3, shapeTypes[0]);
            cornerRadius = array.getLayoutDimension(2, 0);
            topLeftRadius = array.getLayoutDimension(12, 0);
            topRightRadius = array.getLayoutDimension(13, 0);
            bottomLeftRadius = array.getLayoutDimension(0, 0);
            bottomRightRadius = array.getLayoutDimension(1, 0);

            solidColor = array.getColor(4, 0);

            useGradient = array.getBoolean(14, false);
            solidStartColor = array.getColor(6, 0);
            solidStopColor = array.getColor(7, 0);
            solidColorOrientation = array.getInt(5, 0);

            strokeColor = array.getColor(8, 0);
            strokeWidth = array.getDimensionPixelSize(11, 0);
            strokeDashWidth = array.getDimensionPixelSize(10, 0);
            strokeDashGap = array.getDimensionPixelSize(9, 0);
            array.recycle();

            GradientDrawable gradientDrawable = new GradientDrawable();
            // Gradient mode uses only the start and stop colours and ignores solidColor.
            if (useGradient) {
                gradientDrawable.setOrientation(RoundUtil.mapIntToValue(solidColorOrientation));
                int[] colors = {solidStartColor, solidStopColor};
                gradientDrawable.setColors(colors);
            } else {
                gradientDrawable.setColor(solidColor);
            }
            gradientDrawable.setShape(shapeTypes[shapeTpe]);
            if (shapeTypes[shapeTpe] == GradientDrawable.RECTANGLE) {
                // A non-zero uniform radius overrides the per-corner ones. For example,
                // cornerRadius 0 with a top-left radius of 8 gives {8,8,0,0,0,0,0,0}, which rounds
                // only that corner.
                if (cornerRadius != 0) {
                    gradientDrawable.setCornerRadius(cornerRadius);
                } else {
                    float[] radius = {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
                    gradientDrawable.setCornerRadii(radius);
                }
            }
            // Without a positive width no stroke is set, so a stroke colour on its own has no
            // effect.
            if (strokeWidth > 0)
                gradientDrawable.setStroke(strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);

            setBackground(gradientDrawable);
        }
    }

    /**
     * 设置背景颜色
     *
     * @param solidColor color
     */
    public void setBgColor(int solidColor) {
        // This also replaces any gradient, since setColor sets a single fill.
        GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
        gradientDrawable.setColor(solidColor);
    }

    /**
     * 设置背景颜色 渐变
     *
     * @param orientations orientations
     * @param colors       colors
     */
    public void setBgColors(int[] colors, GradientDrawable.Orientation orientations) {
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
        GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
        strokeColor = stroke;
        // Width and dash settings keep their constructor values; only the colour changes.
        gradientDrawable.setStroke(strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);
    }
}
