/*
 * Builds each page in code: a padded FrameLayout that holds a CardView, which in turn holds the
 * card's ImageView. The page itself is the key object that ViewPager tracks. baseElevation is
 * taken from the first card built, and ShadowTransformer reads it to scale the shadow. Cards come
 * only from addCardItem, and getCount reads the list size live, so items added after the pager is
 * attached need notifyDataSetChanged from the caller.
 */
package com.mirozo.qzqfightoutside.widget.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of picture cards. Each page is a CardView holding the card's picture, set inside the page
 * by the padding (which leaves room for the card's shadow and its scaling). A tap on a card is
 * passed on with its position. ShadowTransformer lifts and scales the
 * cards from getBaseElevation.
 */
public class CardPagerAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    private List<CardItem> data = new ArrayList<>();
    /**
     * The padding is read only when a page is built, so setPadding changes pages created after the
     * call.
     */
    private int padding;
    /**
     * Stays 0 until the first page is instantiated; after that it holds the card elevation of 2 dp
     * in px.
     */
    private float baseElevation;
    private OnItemClickListener onItemClickListener;

    public void addCardItem(CardItem item) {
        data.add(item);
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getPadding() {
        return padding;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public float getBaseElevation() {
        return baseElevation;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // The page is what the pager adds, removes and compares in isViewFromObject.
        FrameLayout page = new FrameLayout(container.getContext());
        page.setPadding(padding, padding, padding, padding);

        CardView cardView = new CardView(container.getContext());
        float density = container.getContext().getResources().getDisplayMetrics().density;
        cardView.setRadius(8 * density);
        cardView.setCardElevation(2 * density);
        // ShadowTransformer raises elevation up to base * 4, which is 8 dp. A maximum of 8 dp lets
        // CardView reserve room for that shadow up front.
        cardView.setMaxCardElevation(8 * density);
        // The value is recorded only once, from the first card, because ShadowTransformer later
        // changes each card's elevation.
        if (baseElevation == 0) {
            baseElevation = cardView.getCardElevation();
        }

        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The position indexes data directly, so it must be below getCount.
        imageView.setImageResource(data.get(position).getImageRes());
        cardView.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is the one captured when the page was built.
                    onItemClickListener.OnItemClick(position);
                }
            }
        });

        page.addView(cardView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view returned by instantiateItem.
        container.removeView((View) object);
    }
}
