// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout holding one BaiduMap; lifecycle calls are no-ops and the custom style settings are kept.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class MapView extends FrameLayout {

    public interface CustomMapStyleCallBack {
        boolean onPreLoadLastCustomMapStyle(String path);

        boolean onCustomMapStyleLoadSuccess(boolean hasUpdate, String path);

        boolean onCustomMapStyleLoadFailed(int status, String message, String path);
    }

    private final BaiduMap map = new BaiduMap();
    private boolean zoomControlsShown = true;
    private boolean mapCustomStyleEnabled;
    private MapCustomStyleOptions mapCustomStyleOptions;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void setMapCustomStyleEnable(boolean enable) {
        mapCustomStyleEnabled = enable;
    }

    /** Keeps the options; no style is downloaded, so the callback is never called. */
    public void setMapCustomStyle(MapCustomStyleOptions options, CustomMapStyleCallBack callBack) {
        mapCustomStyleOptions = options;
    }

    public boolean isMapCustomStyleEnable() {
        return mapCustomStyleEnabled;
    }

    public MapCustomStyleOptions getMapCustomStyleOptions() {
        return mapCustomStyleOptions;
    }
}
