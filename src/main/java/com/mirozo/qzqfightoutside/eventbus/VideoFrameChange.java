/*
 * Event pairing a path with a Bitmap frame; it holds the Bitmap reference, not a copy.
 */
package com.mirozo.qzqfightoutside.eventbus;

import android.graphics.Bitmap;

public class VideoFrameChange {
    public String path;
    public Bitmap bitmap;

    public VideoFrameChange(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }
}
