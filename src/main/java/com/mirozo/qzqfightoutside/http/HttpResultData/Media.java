/*
 * Plain data holder for one media item: its name, two path forms, MIME type and an optional
 * Bitmap.
 */
package com.mirozo.qzqfightoutside.http.HttpResultData;

import android.graphics.Bitmap;

public class Media {
    public String name;
    public String path;
    public String mime;
    public String uriPath;
    public Bitmap bitmap;
}
