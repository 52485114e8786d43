/*
 * A fight number plus the targetBleName string, on top of the header fields.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class HealData extends BaseFightData {
    public int fight;
    public String targetBleName;
}
