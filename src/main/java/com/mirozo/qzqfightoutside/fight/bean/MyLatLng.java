package com.mirozo.qzqfightoutside.fight.bean;

/**
 * A map-neutral coordinate, turned into a Baidu or AMap LatLng where a map needs one.
 */
public class MyLatLng {
    public double latitude;
    public double longitude;

    public MyLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
