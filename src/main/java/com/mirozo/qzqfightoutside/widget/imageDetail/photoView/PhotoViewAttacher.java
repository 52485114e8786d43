/*
 * The constructor takes over the ImageView's touch listener and scale type, and wires up a pinch
 * detector and a gesture detector. Every touch goes through onTouch to those detectors. The
 * detectors change suppMatrix, and then checkAndDisplay clamps the result and sets base times supp
 * as the image matrix. baseMatrix is rebuilt only by resetMatrix, which runs through update and
 * whenever the view's size changes. getScale reads the zoom from suppMatrix alone, so 1 always
 * means the fitted size.
 */
package com.mirozo.qzqfightoutside.widget.imageDetail.photoView;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: pinch to zoom (1x to 3x), drag when zoomed, double tap to zoom in
 * at the tapped point and back out. The picture is first fitted into the view and centred; the
 * user's zoom and pan are kept in a second matrix applied on top. Single taps go to the
 * OnViewTapListener and long presses to the OnLongClickListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * These scales are relative to the fitted picture, not to the drawable's own pixels.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    private ImageView imageView;
    private Matrix baseMatrix = new Matrix();
    /**
     * suppMatrix holds only the user's zoom and pan. drawMatrix is scratch space for base followed
     * by supp and is overwritten before each use.
     */
    private Matrix suppMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();
    /**
     * A reused buffer for reading matrix values, so getScale does not allocate on each touch
     * event.
     */
    private float[] values = new float[9];
    private boolean zoomable = true;
    private OnViewTapListener onViewTapListener;
    private View.OnLongClickListener onLongClickListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // The attacher takes the view's single touch listener, so a listener set on the view
        // afterwards replaces it.
        imageView.setOnTouchListener(this);
        // The image matrix only takes effect with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The picture is refitted only when the size changes; a move without a resize
                // keeps the user's zoom.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    update();
                }
            }
        });

        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // The factor is trimmed so the zoom lands exactly on a limit; for example at 2.5,
                // a factor of 1.5 would give 3.75, so it becomes 3 / 2.5 = 1.2.
                if (factor > 1 && scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (factor < 1 && scale * factor < MIN_SCALE) {
                    factor = MIN_SCALE / scale;
                }
                // Scaling about the focus keeps the point between the fingers fixed on screen
                // before clamping.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkAndDisplay();
                return true;
            }
        });

        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A drag during a pinch is ignored, so the two gestures do not both move the
                // picture.
                if (!zoomable || scaleDetector.isInProgress()) {
                    return false;
                }
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplay();
                // Let a pager take the swipe once the picture is at its edge (or not zoomed).
                ViewParent parent = PhotoViewAttacher.this.imageView.getParent();
                if (parent != null) {
                    // Intercepting stays blocked while the picture can still move in the drag's
                    // direction. Once it is at that edge, or is no wider than the view, the parent
                    // may take the swipe.
                    parent.requestDisallowInterceptTouchEvent(!atHorizontalEdge(distanceX));
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!zoomable) {
                    return false;
                }
                float scale = getScale();
                // Double tap cycles through the zoom levels: below 1.75 it goes to 1.75, below 3
                // it goes to 3, and at 3 it goes back to 1.
                float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                setScale(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onLongClickListener != null) {
                    onLongClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // At the start of each touch, the parent may intercept only if the picture is at its
        // fitted size, so an unzoomed picture can be swiped away at once.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(zoomable && getScale() > MIN_SCALE);
            }
        }
        if (zoomable) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        // Every event is consumed so both detectors see the whole gesture from its down event on.
        return true;
    }

    /**
     * Fits the current drawable into the view again and drops the user's zoom and pan. Call it
     * after the drawable changes. It runs once more after the next layout pass, for a drawable
     * set just after this call.
     */
    public void update() {
        resetMatrix();
        imageView.post(new Runnable() {
            @Override
            public void run() {
                resetMatrix();
            }
        });
    }

    public void setScale(float scale) {
        setScale(scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
    }

    /**
     * With zoom off the picture goes back to its fitted size and gestures other than taps are
     * ignored.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            suppMatrix.reset();
            checkAndDisplay();
        }
    }

    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    private void setScale(float scale, float focusX, float focusY) {
        // The target is clamped first, so the factor is relative to the current zoom; for example
        // going from 1.75 to 3 gives a factor of about 1.714.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplay();
    }

    private float getScale() {
        // Only MSCALE_X is read, because scaling is always applied equally on both axes.
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void resetMatrix() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Without a drawable, or before the view or drawable has a size, baseMatrix stays the
        // identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER fits the whole picture and centres it; for example 2000 x 1000 in a 1000 x
            // 1000 view is scaled to 0.5, giving 1000 x 500, and moved down 250.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        // The MATRIX scale type is set again in case it was changed since construction.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        checkAndDisplay();
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // This fills drawMatrix as a side effect; checkAndDisplay sets it again afterwards.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    private boolean atHorizontalEdge(float distanceX) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return true;
        }
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        // A 1 px tolerance absorbs rounding, so a picture about as wide as the view counts as
        // being at its edge.
        if (rect.width() <= viewWidth + 1) {
            return true;
        }
        // A negative distanceX means the finger moves right, so the left edge is the one checked,
        // and the other way round.
        return distanceX < 0 ? rect.left >= -1 : rect.right <= viewWidth + 1;
    }

    /**
     * Keeps the picture covering the view where it is larger than the view, and centred where it
     * is smaller, then shows it.
     */
    private void checkAndDisplay() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // Each axis is handled on its own. When smaller than the view, the picture is centred;
            // for example width 800 in 1000 with left 50 moves by 50, to left 100. When larger,
            // any gap at an edge is closed; for example left 30 moves by -30.
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            // The correction is added to suppMatrix, so the clamped position stays as the starting
            // point for the next gesture.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        } else {
            // Without a drawable there is nothing to clamp, so only the fit is applied.
            drawMatrix.set(baseMatrix);
        }
        imageView.setImageMatrix(drawMatrix);
    }
}
