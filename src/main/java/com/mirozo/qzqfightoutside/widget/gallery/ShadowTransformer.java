package com.mirozo.qzqfightoutside.widget.gallery;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

/**
 * While the pager scrolls, the card coming into the middle is lifted (more elevation) and, with
 * scaling on, grows to full size, while its neighbours stay flatter and smaller.
 */
public class ShadowTransformer implements ViewPager.PageTransformer {
    private static final float SMALL_SCALE = 0.9f;

    private ViewPager viewPager;
    private CardPagerAdapter adapter;
    private boolean scalingEnabled;

    public ShadowTransformer(ViewPager viewPager, CardPagerAdapter adapter) {
        this.viewPager = viewPager;
        this.adapter = adapter;
    }

    public void enableScaling(boolean enable) {
        scalingEnabled = enable;
        viewPager.requestLayout();
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // position is 0 for the page in the middle and ±1 for a neighbour, measured in pages
        // after the pager's padding is taken off.
        int clientWidth = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        if (clientWidth > 0) {
            position = (float) (page.getLeft() - viewPager.getScrollX() - viewPager.getPaddingLeft()) / clientWidth;
        }
        float offset = Math.min(1f, Math.abs(position));
        CardView cardView = null;
        if (page instanceof ViewGroup && ((ViewGroup) page).getChildCount() > 0
                && ((ViewGroup) page).getChildAt(0) instanceof CardView) {
            cardView = (CardView) ((ViewGroup) page).getChildAt(0);
        }
        if (cardView == null) {
            return;
        }
        float base = adapter.getBaseElevation();
        cardView.setCardElevation(base + base * 3 * (1 - offset));
        float scale = scalingEnabled ? SMALL_SCALE + (1 - SMALL_SCALE) * (1 - offset) : 1f;
        cardView.setScaleX(scale);
        cardView.setScaleY(scale);
    }
}
