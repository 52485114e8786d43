package com.mirozo.qzqfightoutside.fight.socketData;

import java.util.List;

/**
 * A standalone aggregate of a now string, one circle, and lists of array, air drop, mortar and air
 * raid entries, each list typed by its own LocationAccept class.
 */
public class LocationAccept {
    public String now;
    public LocationAcceptCircle circle;
    public List<LocationAcceptArray> array;
    public List<LocationAcceptAirDrop> airDrop;
    public List<LocationAcceptMortar> mortar;
    public List<LocationAcceptAirRaid> airRaid;
}
