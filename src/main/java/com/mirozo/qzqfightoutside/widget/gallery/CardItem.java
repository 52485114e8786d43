package com.mirozo.qzqfightoutside.widget.gallery;

/**
 * One card of the gallery: the picture shown on it.
 */
public class CardItem {
    private int imageRes;

    public CardItem(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
