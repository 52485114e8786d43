/*
 * Adds a single boolean all flag to the inherited header fields.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class FightArrayAllData extends BaseFightData {
    public boolean all;
}
