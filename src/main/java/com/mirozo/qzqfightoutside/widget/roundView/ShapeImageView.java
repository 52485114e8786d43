package com.mirozo.qzqfightoutside.widget.roundView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name the layouts and lists use for a shaped (circle or rounded) image; all the drawing and
 * the XML attributes are RoundImageView's.
 */
public class ShapeImageView extends RoundImageView {

    public ShapeImageView(Context context) {
        super(context);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
