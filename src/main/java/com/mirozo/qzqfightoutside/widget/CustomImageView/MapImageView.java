/*
 * Image view whose measured height follows its drawable's aspect ratio at the given width. That
 * height is used only when the resulting width/height ratio is below xyScale; otherwise, or when
 * there is no drawable, the standard measuring applies.
 */
package com.mirozo.qzqfightoutside.widget.CustomImageView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class MapImageView extends AppCompatImageView {

    /**
     * Stays 0 until setXyScale is called, and a positive ratio is never below 0, so until then the
     * default measuring is always used.
     */
    private float xyScale;  // 宽高比 w/h

    public MapImageView(Context context) {
        super(context);
    }

    public MapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXyScale(float xyScale) {
        this.xyScale = xyScale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d;
        int drawableHeight, drawableWidth;
        int width = 0;
        int height = 0;
        d = getDrawable();
        if (null == d) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // 提取当前view的宽度
        width = View.MeasureSpec.getSize(widthMeasureSpec);
        // 获取图片的固有尺寸
        drawableWidth = d.getIntrinsicWidth();
        drawableHeight = d.getIntrinsicHeight();
        // Rounded up so the height is never short. For example, width 1080 with a 540x720 drawable
        // gives 720*1080/540 = 1440 and a ratio of 0.75, so with xyScale 1 the view measures
        // 1080x1440.
        height = (int) Math.ceil(drawableHeight * (float) width / drawableWidth);
        if ((float) width / height < xyScale)
            setMeasuredDimension(width, height);
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
