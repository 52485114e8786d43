/*
 * Adds a fight number and a list of AirRaidBean entries to the inherited header fields.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

import java.util.List;

public class AirRaidData extends BaseFightData {
    public int fight;
    public List<AirRaidBean> array;
}
