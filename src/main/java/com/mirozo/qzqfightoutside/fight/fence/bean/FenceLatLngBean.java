/*
 * Plain holder for one fence vertex, with longitude and latitude kept as strings.
 */
package com.mirozo.qzqfightoutside.fight.fence.bean;

public class FenceLatLngBean {

    public String lng;
    public String lat;
}
