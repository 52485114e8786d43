// Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap; remove() takes it off the map it was added to.
package com.baidu.mapapi.map;

public class Overlay {

    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
