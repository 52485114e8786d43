// Stand-in for the XRichText fork's DataImageView: an ImageView keeping its media path and cover bitmap, sized by setCusWidth.
package com.sendtion.xrichtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DataImageView extends ImageView {
    private String absolutePath;
    private Bitmap bitmap;
    private int cusWidth;

    public DataImageView(Context context) {
        this(context, null);
    }

    public DataImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    /** The bitmap kept for this media (a video's cover frame); drawing it is up to the caller. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Width in px to show the picture at; 0 means the width the parent offers. */
    public void setCusWidth(int cusWidth) {
        this.cusWidth = cusWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int offered = MeasureSpec.getSize(widthMeasureSpec);
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int width = cusWidth > 0 ? (bounded ? Math.min(cusWidth, offered) : cusWidth) : (bounded ? offered : 0);
        Drawable drawable = getDrawable();
        if (width <= 0 || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(width, (int) ((long) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()));
    }
}
