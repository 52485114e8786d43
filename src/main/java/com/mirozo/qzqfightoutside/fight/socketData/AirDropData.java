/*
 * Holds a fight number, string coordinates and a list of type names on top of BaseFightData's
 * header fields.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

import java.util.List;

public class AirDropData extends BaseFightData {
    public int fight;
    public String lat;
    public String lng;
    public List<String> types;
}
