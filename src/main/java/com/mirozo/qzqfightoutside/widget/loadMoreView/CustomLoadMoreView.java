package com.mirozo.qzqfightoutside.widget.loadMoreView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.mirozo.qzqfightoutside.R;

/**
 * List footer for paged lists: a spinner while the next page loads, a tap-to-retry line when it
 * fails, and a "没有更多了" line at the end.
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_custom_load_more;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    public int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
