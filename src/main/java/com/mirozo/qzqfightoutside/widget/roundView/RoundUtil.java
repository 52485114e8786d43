/*
 * Converts an orientation attribute's int into a GradientDrawable.Orientation by matching the
 * enum's ordinal.
 */
package com.mirozo.qzqfightoutside.widget.roundView;

import android.graphics.drawable.GradientDrawable;

/**
 * 圆角工具类
 */
public class RoundUtil {

    /**
     * 通过Int值获取Orientation
     */
    public static GradientDrawable.Orientation mapIntToValue(final int orientationIntValue) {
        // Scans the enum in order; any int outside its range, such as -1, falls back to
        // LEFT_RIGHT.
        for (GradientDrawable.Orientation value : GradientDrawable.Orientation.values()) {
            if (orientationIntValue == value.ordinal()) {
                return value;
            }
        }
        return GradientDrawable.Orientation.LEFT_RIGHT;
    }

}
