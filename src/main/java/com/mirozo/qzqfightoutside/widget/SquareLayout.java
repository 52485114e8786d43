/*
 * Lays out the visible children in a grid of three square cells per row, with every cell the same
 * size. The cell size comes from the width the parent gives, and the height comes from the row
 * count. onMeasure and onLayout both call cellSize and both skip GONE children, so the sizes each
 * child is measured with match the boxes it is placed in.
 */
package com.mirozo.qzqfightoutside.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Nine-grid for pictures: children are laid out three to a row in square cells of equal size,
 * with a small gap between cells. The height follows from the number of rows.
 */
public class SquareLayout extends ViewGroup {
    private static final int COLUMNS = 3;
    private int gap;

    public SquareLayout(Context context) {
        this(context, null);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap is 4 dp rounded to whole pixels; at density 3 that is 12.5, which truncates to
        // 12 px.
        gap = (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The width left after padding and the two gaps is split three ways; for example width 1000,
     * no padding and gap 12 give (1000 - 24) / 3 = 325. Math.max keeps the result at zero or above
     * when the view is too narrow for the gaps.
     */
    private int cellSize(int width) {
        int inner = width - getPaddingLeft() - getPaddingRight();
        return Math.max(0, (inner - gap * (COLUMNS - 1)) / COLUMNS);
    }

    /**
     * Only GONE children are left out of the count; INVISIBLE children still take a cell.
     */
    private int visibleCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int count = visibleCount();
        // This is a ceiling division, so 4 visible children need 2 rows and 0 children need 0
        // rows.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(cellSpec, cellSpec);
            }
        }
        // Gaps come only between rows, so 2 rows of 325 with gap 12 give 662 plus vertical
        // padding. resolveSize then keeps the height within the parent's limit.
        int height = getPaddingTop() + getPaddingBottom() + (rows > 0 ? rows * cell + (rows - 1) * gap : 0);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        // index counts only placed children, so a GONE child leaves no hole in the grid.
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // For example, index 4 is row 1, column 1, with left = padding + 1 * (325 + 12).
            int row = index / COLUMNS;
            int column = index % COLUMNS;
            int left = getPaddingLeft() + column * (cell + gap);
            int top = getPaddingTop() + row * (cell + gap);
            child.layout(left, top, left + cell, top + cell);
            index++;
        }
    }
}
