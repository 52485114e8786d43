package com.mirozo.qzqfightoutside.widget.deciration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Horizontal gap to the right of each item of a one-row list. The list given is the adapter's
 * data and tells which item is last; the last item gets the gap only when lastSpace is true.
 * With a null list the adapter's item count is used.
 */
public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private List<?> dataList;
    private boolean lastSpace;

    public HorizontalItemDecoration(int space, List<?> dataList) {
        this(space, dataList, false);
    }

    public HorizontalItemDecoration(int space, List<?> dataList, boolean lastSpace) {
        this.space = space;
        this.dataList = dataList;
        this.lastSpace = lastSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = dataList != null ? dataList.size() : state.getItemCount();
        if (position == RecyclerView.NO_POSITION || (!lastSpace && position >= count - 1)) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, space, 0);
        }
    }
}
