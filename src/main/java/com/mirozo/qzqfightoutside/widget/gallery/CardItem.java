package com.mirozo.qzqfightoutside.widget.gallery;

/**
 * One card of the gallery: the picture shown on it and the word written over it.
 */
public class CardItem {
    private int imageRes;
    private String title;

    public CardItem(int imageRes) {
        this.imageRes = imageRes;
    }

    public CardItem(int imageRes, String title) {
        this.imageRes = imageRes;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getImageRes() {
        return imageRes;
    }
}
