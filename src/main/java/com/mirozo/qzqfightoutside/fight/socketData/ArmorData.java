/*
 * Armor state with current and full durability kept as separate ints; it mirrors HelmetData field
 * for field.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class ArmorData extends BaseFightData {
    public int fight;
    public int equipsCount;
    public int level;//护甲等级
    public int points;
    public int durability;
    public int fullDurability;
}
