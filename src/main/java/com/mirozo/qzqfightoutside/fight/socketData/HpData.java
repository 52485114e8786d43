/*
 * An hp snapshot for one team member: hp and hpCount, helmet and armor durability, equipment and
 * death counts, a poison int and an int type. The five HP_ constants declared beside them are
 * numbered 1 to 5.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class HpData extends BaseFightData {
    public static int HP_GUN_SHOOT = 1;
    public static int HP_LOCAL_HEAL = 2;
    public static int HP_AIR_RAID = 3;
    public static int HP_BLEED = 4;
    public static int HP_MORTAR = 5;

    public int fight;
    public String team;
    public int hp;
    public int hpCount;
    public int type;
    public int helmetDurability;
    public int armorDurability;
    public int equipsCount;
    public int dieCount;
    public int poison;//是否中毒
}
