/*
 * Pairs a current center and radius with a next center, plus distance and intervals ints;
 * LocationAcceptCircle has the same seven fields without the header.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class CircleData extends BaseFightData {
    public int fight;
    public String lat;
    public String lng;
    public int radius;
    public String nextLat;
    public String nextLng;
    public int distance;
    public int intervals;
}
