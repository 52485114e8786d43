package com.mirozo.qzqfightoutside.widget.deciration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gap of the given height and colour below each row of a vertical list. The divider is drawn
 * inset by leftPadding and rightPadding. The last row gets the gap too only when lastLine is true.
 */
public class VerticalItemDecoration extends RecyclerView.ItemDecoration {
    private int height;
    private int leftPadding;
    private int rightPadding;
    private boolean lastLine;
    private Paint paint = new Paint();

    /**
     * @param height   gap in px
     * @param color    colour the gap is filled with
     * @param padding  inset of the drawn divider on both sides, px
     * @param lastLine whether the last row also gets the gap below it
     */
    public VerticalItemDecoration(int height, int color, int padding, boolean lastLine) {
        this.height = height;
        this.leftPadding = padding;
        this.rightPadding = padding;
        this.lastLine = lastLine;
        paint.setColor(color);
    }

    /**
     * Divider between rows only, inset by leftPadding and rightPadding.
     */
    public VerticalItemDecoration(int height, int color, int leftPadding, int rightPadding) {
        this.height = height;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.lastLine = false;
        paint.setColor(color);
    }

    private boolean hasGap(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        return lastLine || position < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, hasGap(view, parent, state) ? height : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (paint.getAlpha() == 0) {
            return;
        }
        int left = parent.getPaddingLeft() + leftPadding;
        int right = parent.getWidth() - parent.getPaddingRight() - rightPadding;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasGap(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
