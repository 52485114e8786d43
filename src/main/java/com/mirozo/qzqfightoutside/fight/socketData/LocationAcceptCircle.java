/*
 * A standalone copy of CircleData's circle fields, without the header or the fight number.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class LocationAcceptCircle {
    public String lat;
    public String lng;
    public int radius;
    public String nextLat;
    public String nextLng;
    public int distance;
    public int intervals;
}
