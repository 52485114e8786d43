/*
 * Adds a fight number and a bleName string to the inherited header fields.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class BleData extends BaseFightData {
    public int fight;
    public String bleName;
}
