/*
 * A named point on a club map, with latitude and longitude kept as strings.
 */
package com.mirozo.qzqfightoutside.fight.bean;

public class ClubMapPoint {

    public int mapId;
    public int pointId;
    public String pointName;
    public String lat;
    public String lng;

    public ClubMapPoint() {
    }

    /**
     * Leaves mapId and pointId at their default of 0.
     */
    public ClubMapPoint(String pointName, String lat, String lng) {
        this.pointName = pointName;
        this.lat = lat;
        this.lng = lng;
    }
}
