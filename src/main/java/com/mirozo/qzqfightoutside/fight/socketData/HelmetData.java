/*
 * The same fields as ArmorData, for the helmet: level, points, a durability pair and an equipment
 * count.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class HelmetData extends BaseFightData {
    public int fight;
    public int equipsCount;
    public int level;//头盔等级
    public int points;
    public int durability;
    public int fullDurability;
}
