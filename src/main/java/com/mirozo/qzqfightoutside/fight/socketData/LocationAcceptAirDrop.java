/*
 * One drop point: string coordinates, an int radius and a list of detail entries.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

import java.util.List;

public class LocationAcceptAirDrop {
    public String lat;
    public String lng;
    public int radius;//空投包辐射范围
    public List<LocationAcceptAirDropDetail> list;
}
