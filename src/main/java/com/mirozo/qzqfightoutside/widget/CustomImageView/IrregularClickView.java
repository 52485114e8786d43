/*
 * Frame layout that accepts a press only where it lands on a non-transparent pixel of its
 * background bitmap, so a shaped background acts as a shaped touch target. Presses elsewhere are
 * refused and can reach views underneath.
 */
package com.mirozo.qzqfightoutside.widget.CustomImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class IrregularClickView extends FrameLayout {

    private Bitmap bitmap;
    /**
     * -1 means not yet read. Both values are set together with bitmap on the first press and kept
     * afterwards.
     */
    private int width = -1, height = -1;

    public IrregularClickView(Context context) {
        super(context);
    }

    public IrregularClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IrregularClickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (width == -1 || height == -1) {
                    // The background must currently be a BitmapDrawable. The bitmap and view size
                    // are cached once, so later resizing or background changes are not picked up.
                    bitmap = ((BitmapDrawable) getBackground().getCurrent()).getBitmap();
                    width = getWidth();
                    height = getHeight();
                }
                // 超出touch范围的的屏蔽
                if (bitmap == null || x < 0 || y < 0 || x >= width || y >= height) {
                    return false;
                }
                int pix = 0;
                // View coordinates are used directly as bitmap pixel coordinates. A point outside
                // the bitmap makes getPixel throw IllegalArgumentException, which is treated as a
                // miss.
                try {
                    pix = bitmap.getPixel(x, y);
                } catch (IllegalArgumentException e) {
                    return false;
                }
                // 透明像素处不响应点击
                if (pix != 0) {
                    return super.onTouchEvent(event);
                } else {
                    return false;
                }
        }
        return super.onTouchEvent(event);

    }
}
