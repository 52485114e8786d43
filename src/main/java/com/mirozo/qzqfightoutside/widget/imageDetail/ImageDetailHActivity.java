package com.mirozo.qzqfightoutside.widget.imageDetail;

/**
 * The image viewer for landscape screens (fight missions): same extras and behaviour as
 * ImageDetailActivity; the manifest fixes it to landscape.
 */
public class ImageDetailHActivity extends ImageDetailActivity {
}
