/*
 * Draws a single drawable scaled to cover the whole canvas, keeping its aspect ratio and cropping
 * the overflow. The drawable comes from the first attribute of the FitImageView styleable or from
 * the setters, which repaint only when it changes. onDraw then builds a scaled, cropped bitmap at
 * canvas size and paints it at the origin.
 */
package com.mirozo.qzqfightoutside.widget.CustomImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.mirozo.qzqfightoutside.R;

public class FitImageView extends View {

    private Drawable mDrawable;
    private Context context;
    private final String TAG = "FitImageView";

    public FitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FitImageView, 0, 0);
        // Index 0 is the first attribute of the styleable. A missing attribute gives null, which
        // onDraw treats as nothing to draw.
        Drawable d = ta.getDrawable(0);
        setImageDrawable(d);
        ta.recycle();
    }
    public FitImageView(Context context) {
        this(context, null);
    }
    public FitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setImageResource(int resId){
        setImageDrawable(context.getResources().getDrawable(resId));
    }

    public void setImageDrawable(Drawable drawable) {
        // Only a different instance triggers invalidate; passing the same drawable again does not
        // repaint.
        if (mDrawable != drawable) {
            mDrawable = drawable;
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d(TAG, "onLayout");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d(TAG, "onDraw");
        super.onDraw(canvas);
        if (mDrawable == null) {
            return;
        }
        Log.d(TAG, canvas.getWidth() + "  " + canvas.getHeight());
        // A new bitmap is built on every draw, sized from the current canvas.
        Bitmap bitmap =getChangeBitmap(context, mDrawable, canvas.getWidth(),canvas.getHeight());
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }


    /**
     * 将图片按比例缩放并裁剪，使其填满给定的宽高
     *
     * @param drawable
     * @param width    目标宽度
     * @param height   目标高度
     */
    public Bitmap getChangeBitmap(Context context, Drawable drawable, int width, int height) {
        // Precondition: the drawable is a BitmapDrawable, otherwise this cast throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null) {
            return null;
        }
        int widthDrawable = bitmap.getWidth();
        int heightDrawable = bitmap.getHeight();

        //计算缩放比例
        float scaleWidth = ((float) width / widthDrawable);
        float scaleHeight = ((float) height / heightDrawable);

        Log.d(TAG, "   width:" + width + "   height:" + height + "    widthDrawable:" + widthDrawable + "    heightDrawable:" + heightDrawable
                + "    scaleWidth:" + scaleWidth + "    scaleHeight:" + scaleHeight);

        Matrix matrix = new Matrix();
        // The larger of the two ratios is used so the scaled image covers both dimensions, and the
        // cropped source region has the target's aspect ratio. For example, a 100x200 target with
        // a 100x100 bitmap gives ratios 1 and 2, so scale 2, mWidth = 100*100/200 = 50 and xStart
        // = 25. The centre 50x100 strip becomes 100x200.
        if (scaleWidth < scaleHeight) {
            matrix.postScale(scaleHeight, scaleHeight);// 使用后乘
            //计算截取后的图片（在宽度上）
            int mWidth = width * heightDrawable / height;
            int xStart = (widthDrawable - mWidth) / 2;
            Log.d(TAG, "   mWidth:" + mWidth + "  xStart:" + xStart + "  widthDrawable:" + widthDrawable);
            bitmap = Bitmap.createBitmap(bitmap, xStart, 0, mWidth, heightDrawable, matrix, true);
        } else {
            // For example, a 200x100 target with a 100x100 bitmap gives ratios 2 and 1, so scale 2
            // and mHeight = 100*100/200 = 50, and the top 50 rows become 200x100. Unlike the width
            // case, this crop starts at the top rather than the centre.
            matrix.postScale(scaleWidth, scaleWidth);// 使用后乘
            //计算截取后的图片（在高度上）
            int mHeight = height * widthDrawable / width;
            Log.d(TAG, "   mHeight:" + mHeight + "  heightDrawable: " + heightDrawable);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, widthDrawable, mHeight, matrix, true);
        }
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d(TAG, "onMeasure");
    }
}
