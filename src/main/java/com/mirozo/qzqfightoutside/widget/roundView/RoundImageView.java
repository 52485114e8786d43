/*
 * Shows an image clipped to a circle or to a rounded rectangle with per-corner radii, with an
 * optional mask tint, an outer border and, for circles only, an inner border. The constructor
 * reads XML attributes and computes the corner radius arrays. onSizeChanged then derives the
 * border and content rectangles from the view size. onDraw paints the image into an offscreen
 * layer, keeps only the pixels under the shape path, restores the layer and strokes the borders on
 * top. Setters update a field, recompute whatever depends on it and invalidate; one Path and one
 * Paint are reset and reused for every drawing step.
 */
package com.mirozo.qzqfightoutside.widget.roundView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mirozo.qzqfightoutside.R;

public class RoundImageView extends AppCompatImageView {
    private Context context;
    private boolean isCoverSrc;
    private boolean isCircle;
    private int borderWidth;
    private int borderColor = Color.WHITE;
    private int innerBorderWidth;
    private int innerBorderColor = Color.WHITE;
    private int cornerRadius;
    private int cornerTopLeftRadius;
    private int cornerTopRightRadius;
    private int cornerBottomLeftRadius;
    private int cornerBottomRightRadius;
    private int maskColor;
    private int width;
    private int height;
    /**
     * Circle radius, half of the smaller side; set by initSrcRectF only while isCircle is true.
     */
    private float radius;
    // 出去border的圆角弧度数值
    private float[] srcRadii;
    // 带有border的圆角弧度数值
    private float[] borderRadii;
    /**
     * Bounds of the offscreen layer and of the rectangle clip shape.
     */
    private RectF srcRectF;
    /**
     * Inset by half the border width so that a stroke of borderWidth centred on it stays inside
     * the view.
     */
    private RectF borderRectF;
    private Path path = new Path();
    private Paint paint = new Paint();
    /**
     * DST_IN keeps the already drawn image only where the shape drawn on top of it is opaque.
     */
    private Xfermode xfermode;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Only attributes actually present are visited by the loop below, so unset ones keep their
        // field defaults, e.g. white border colours.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0);

        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.RoundImageView_isCoverSrc) {
                isCoverSrc = typedArray.getBoolean(index, isCoverSrc);
            } else if (index == R.styleable.RoundImageView_isCircle) {
                isCircle = typedArray.getBoolean(index, isCircle);
            } else if (index == R.styleable.RoundImageView_borderWidth) {
                borderWidth = typedArray.getDimensionPixelSize(index, borderWidth);
            } else if (index == R.styleable.RoundImageView_borderColor) {
                borderColor = typedArray.getColor(index, borderColor);
            } else if (index == R.styleable.RoundImageView_innerBorderWidth) {
                innerBorderWidth = typedArray.getDimensionPixelSize(index, innerBorderWidth);
            } else if (index == R.styleable.RoundImageView_innerBorderColor) {
                innerBorderColor = typedArray.getColor(index, innerBorderColor);
            } else if (index == R.styleable.RoundImageView_cornerRadius) {
                cornerRadius = typedArray.getDimensionPixelSize(index, cornerRadius);
            } else if (index == R.styleable.RoundImageView_cornerTopLeftRadius) {
                cornerTopLeftRadius = typedArray.getDimensionPixelSize(index, cornerTopLeftRadius);
            } else if (index == R.styleable.RoundImageView_cornerTopRightRadius) {
                cornerTopRightRadius = typedArray.getDimensionPixelSize(index, cornerTopRightRadius);
            } else if (index == R.styleable.RoundImageView_cornerBottomLeftRadius) {
                cornerBottomLeftRadius = typedArray.getDimensionPixelSize(index, cornerBottomLeftRadius);
            } else if (index == R.styleable.RoundImageView_cornerBottomRightRadius) {
                cornerBottomRightRadius = typedArray.getDimensionPixelSize(index, cornerBottomRightRadius);
            } else if (index == R.styleable.RoundImageView_maskColor) {
                maskColor = typedArray.getColor(index, maskColor);
            }
        }
        typedArray.recycle();

        // Eight values give x/y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left, as Path.addRoundRect expects.
        borderRadii = new float[8];
        srcRadii = new float[8];

        borderRectF = new RectF();
        srcRectF = new RectF();

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        // Radii need no size, but the rectangles wait for onSizeChanged because width and height
        // are still zero here.
        calculateRadii();

        clearInnerBorderWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Must run before initSrcRectF, because cover mode copies borderRectF into srcRectF.
        initBorderRectF();
        initSrcRectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // （裁剪）保存图层,范围是圆形或者矩形
        canvas.saveLayer(srcRectF, null, Canvas.ALL_SAVE_FLAG);
        // 按比例缩小drawable的大小
        if (!isCoverSrc) {
            // Example: width 200, borderWidth 10, innerBorderWidth 5 gives (200 - 20 - 10) / 200 =
            // 0.85, shrinking the image about the centre and leaving 15px per side for the
            // borders; y uses height the same way.
            float scale = (width - borderWidth * 2 - innerBorderWidth * 2) * 1.0f / width;
            // 调用缩放函数
            canvas.scale(scale, (height - borderWidth * 2 - innerBorderWidth * 2) * 1.0f / height,
                    width / 2.0f, height / 2.0f);
        }

        // 在我们绘制preFraction内容的时候,会先绘制其父类的内容,所以我们调用super.onDraw()
        super.onDraw(canvas);
        // 重置画笔
        paint.reset();
        // 清除路径
        path.reset();

        if (isCircle) {
            // 在中心点(width / 2f, height / 2f)添加一个圆形
            path.addCircle(width / 2f, height / 2f, radius, Path.Direction.CCW);
        } else {
            //根据四个圆角的弧度数组,添加圆角矩形
            path.addRoundRect(srcRectF, srcRadii, Path.Direction.CCW);
        }

        //设置画笔抗锯齿
        paint.setAntiAlias(true);
        //设置风格为填充
        paint.setStyle(Paint.Style.FILL);
        // 设置图形重叠时的处理方式
        paint.setXfermode(xfermode);
        // 绘制形状
        canvas.drawPath(path, paint);
        // 还原Xfermode
        paint.setXfermode(null);
        // 遮罩颜色
        if (maskColor != 0) {
            // Paints over the clipped image with the same path, tinting it; zero means no mask.
            paint.setColor(maskColor);
            canvas.drawPath(path, paint);
        }
        // 还原画布
        canvas.restore();

        drawBorders(canvas);
    }

    /**
     * 绘制边框border
     */
    private void drawBorders(Canvas canvas) {
        if (isCircle) {
            if (borderWidth > 0 ) {
                // A stroke is centred on its path, so pulling it in by half its width keeps the
                // outer edge at radius: radius 100, border 10 draws at 95, covering 90 to 100.
                drawCircleBorder(canvas, borderWidth, borderColor, radius - borderWidth / 2.f);
            }
            if (innerBorderWidth > 0) {
                // Sits just inside the outer ring: radius 100, border 10, inner 4 draws at 88,
                // covering 86 to 90.
                drawCircleBorder(canvas, innerBorderWidth, innerBorderColor, radius - borderWidth - innerBorderWidth / 2.f);
            }
        } else {
            // Rectangles get only the outer border; innerBorderWidth is forced to zero for them
            // anyway.
            if (borderWidth > 0) {
                drawRectFBorder(canvas, borderWidth, borderColor, borderRectF, borderRadii);
            }
        }
    }

    /**
     * 绘制圆形边框
     */
    private void drawCircleBorder(Canvas canvas, int borderWidth, int borderColor, float radius) {
        // Resets the shared path first, dropping the clip shape left from onDraw; anti-aliasing
        // set there stays on because the paint is not reset.
        initBorderPaint(borderWidth, borderColor);
        path.addCircle(width / 2f, height / 2f, radius, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制矩形边框
     */
    private void drawRectFBorder(Canvas canvas, int borderWidth, int borderColor, RectF borderRectF, float[] borderRadii) {
        initBorderPaint(borderWidth, borderColor);
        path.addRoundRect(borderRectF, borderRadii, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    /**
     * 初始化边框画笔
     */
    private void initBorderPaint(int borderWidth, int borderColor) {
        path.reset();
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
    }

    // 初始化边框矩形
    private void initBorderRectF() {
        if (!isCircle) {
            // Half-width inset matching the stroke centring used for the circle border.
            borderRectF.set(borderWidth / 2.f, borderWidth / 2.f, width - borderWidth / 2.f, height - borderWidth / 2.f);
        }
    }

    // 初始化内容矩形
    private void initSrcRectF() {
        if (isCircle) {
            // Example: 300x200 gives radius 100 and srcRectF from (50, 0) to (250, 200), a centred
            // square.
            radius = Math.min(width, height) / 2.f;
            srcRectF.set(width / 2.f - radius, height / 2.f - radius, width / 2.f + radius, height / 2.f + radius);
        } else {
            srcRectF.set(0, 0, width, height);
            // Cover mode makes the clip shape reach the middle of the border stroke instead of the
            // full view.
            if (isCoverSrc) {
                srcRectF.set(borderRectF);
            }
        }
    }

    // 计算每个圆角矩形角的弧度值
    private void calculateRadii() {
        // Circles ignore the radius arrays, which keep their previous values.
        if (isCircle) {
            return;
        }
        // A positive uniform radius overrides all four per-corner values.
        if (cornerRadius > 0) {
            for (int i = 0; i < borderRadii.length; i++) {
                borderRadii[i] = cornerRadius;
                // Reduced by half the border width to follow the inset border path: radius 20 with
                // border 8 gives 16.
                srcRadii[i] = cornerRadius - borderWidth / 2f;
            }
        } else {
            borderRadii[0] = borderRadii[1] = cornerTopLeftRadius;
            borderRadii[2] = borderRadii[3] = cornerTopRightRadius;
            borderRadii[4] = borderRadii[5] = cornerBottomRightRadius;
            borderRadii[6] = borderRadii[7] = cornerBottomLeftRadius;

            srcRadii[0] = srcRadii[1] = cornerTopLeftRadius - borderWidth / 2f;
            srcRadii[2] = srcRadii[3] = cornerTopRightRadius - borderWidth / 2f;
            srcRadii[4] = srcRadii[5] = cornerBottomRightRadius - borderWidth / 2f;
            srcRadii[6] = srcRadii[7] = cornerBottomLeftRadius - borderWidth / 2f;
        }
    }

    /**
     * 改变所有圆角矩形角的弧度值
     */
    private void calculateRadiiAndRectF(boolean isCornerCalculate) {
        if (isCornerCalculate) {
            // Per-corner setters zero the uniform radius so that calculateRadii takes the
            // per-corner branch.
            cornerRadius = 0;
        }
        calculateRadii();
        initBorderRectF();
        initSrcRectF();
        invalidate();
    }

    /**
     * 非圆形时清除内边框的宽度
     */
    private void clearInnerBorderWidth() {
        if (!isCircle) {
            innerBorderWidth = 0;
        }
    }

    /**
     * 默认false:绘制的圆角矩形>图片实际大小(包括border宽度)
     *
     * @param isCoverSrc true:绘制的圆角矩形与图片实际大小一致(直接覆盖,包括border宽度)
     */
    public void isCoverSrc(boolean isCoverSrc) {
        // srcRectF depends on cover mode only for rectangles, so the border rectangle need not be
        // recomputed.
        this.isCoverSrc = isCoverSrc;
        initSrcRectF();
        invalidate();
    }

    /**
     * 设置是否是圆形矩形
     */
    public void isCircle(boolean isCircle) {
        this.isCircle = isCircle;
        // Order matters: inner width is cleared, then radii, then the border rectangle before the
        // content rectangle that may copy it.
        clearInnerBorderWidth();
        calculateRadii();
        initBorderRectF();
        initSrcRectF();
        invalidate();
    }

    public void setBorderWidth(int dpBorderWidth) {
        // Setters take dp, while XML dimensions are already converted to px by
        // getDimensionPixelSize.
        this.borderWidth = dp2px(context, dpBorderWidth);
        calculateRadiiAndRectF(false);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setInnerBorderWidth(int dpInnerRingWidth) {
        this.innerBorderWidth = dp2px(context, dpInnerRingWidth);;
        // Applied after the assignment so a rectangle view ends with an inner width of zero.
        clearInnerBorderWidth();
        invalidate();
    }

    public void setInnerBorderColor(int innerBorderColor) {
        this.innerBorderColor = innerBorderColor;
        invalidate();
    }

    public void setCornerRadius(int dpCornerRadius) {
        this.cornerRadius = dp2px(context, dpCornerRadius);;
        calculateRadiiAndRectF(false);
    }

    public void setCornerTopLeftRadius(int dpTopLeftRadius) {
        this.cornerTopLeftRadius = dp2px(context, dpTopLeftRadius);
        calculateRadiiAndRectF(true);
    }

    public void setCornerTopRightRadius(int dpTopRightRadius) {
        this.cornerTopRightRadius = dp2px(context, dpTopRightRadius);
        calculateRadiiAndRectF(true);
    }

    public void setCornerBottomLeftRadius(int dpBottomLeftRadius) {
        this.cornerBottomLeftRadius = dp2px(context, dpBottomLeftRadius);
        calculateRadiiAndRectF(true);
    }

    public void setCornerBottomRightRadius(int dpBottomRightRadius) {
        this.cornerBottomRightRadius = dp2px(context, dpBottomRightRadius);
        calculateRadiiAndRectF(true);
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }

    // 根据手机的分辨率从 dp(像素) 转成为 px(像素)
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 to round to nearest: 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
        return (int) (dpValue * scale + 0.5f);
    }
}
