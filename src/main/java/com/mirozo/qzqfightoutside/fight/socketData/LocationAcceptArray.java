/*
 * Extends CloseData with a team, current and die coordinates as strings, and a Baidu map
 * BitmapDescriptor that holds a ready image object rather than plain data.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

import com.baidu.mapapi.map.BitmapDescriptor;

public class LocationAcceptArray extends CloseData {
    public String team;
    public String dieLat;
    public String dieLng;
    public String lat;
    public String lng;
    public BitmapDescriptor photoBitmap;//头像
}
