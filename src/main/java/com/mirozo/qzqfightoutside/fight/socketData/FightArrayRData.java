/*
 * Adds a single int referee to the inherited header fields.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class FightArrayRData extends BaseFightData {
    public int referee;
}
