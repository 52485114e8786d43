/*
 * A repeating 900 ms linear animator moves phase from 0 to 1 over and over. Each update stores
 * phase and invalidates the view, and onDraw derives every dot's radius from that phase. animator
 * is non-null only while the animation runs, so calling show twice starts one animator, and hide
 * or detaching from the window stops it.
 */
package com.mirozo.qzqfightoutside.widget.LoadAnimaView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading indicator: three dots in a row that grow and shrink one after another. show() makes it
 * visible and starts the animation, hide() stops it and hides the view.
 */
public class AVLoadingIndicatorView extends View {
    private static final int DOTS = 3;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Current animation progress, from 0 to 1.
     */
    private float phase;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnimation();
    }

    public void hide() {
        stopAnimation();
        setVisibility(GONE);
    }

    private void startAnimation() {
        // A running animator is left alone, so repeated show calls do not stack animators.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Cleared so that a later show builds a fresh animator.
            animator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48 by 16 dp. resolveSize lets the parent's spec win: an exact size
        // is used as given, and an at-most size caps the default.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (16 * density), heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps the animator from invalidating a view that is no longer attached.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = (float) getWidth() / DOTS;
        // The radius is limited by half the cell width or half the height, whichever is smaller,
        // so the dots never overlap or get clipped.
        float maxRadius = Math.min(cellWidth, getHeight()) / 2;
        for (int i = 0; i < DOTS; i++) {
            // Each dot runs a third of a cycle behind the one before it.
            float t = (phase - i / (float) DOTS + 1f) % 1f;
            // A triangle wave from 0.4 at t of 0 or 1 up to 1.0 at t of 0.5. At phase 0.2 the dots
            // get t of 0.2, 0.867 and 0.533, giving scales of 0.64, 0.56 and 0.96. The +1f in t
            // keeps it from going negative before the modulo.
            float scale = 0.4f + 0.6f * (1f - Math.abs(2f * t - 1f));
            canvas.drawCircle(cellWidth * i + cellWidth / 2, getHeight() / 2f, maxRadius * scale, paint);
        }
    }
}
