/*
 * Setup values for a fight: damage values, life, kill count, map and fence ids, a circle given as
 * a string center with an int radius, timing ints, and a password array. Unlike most of its
 * siblings, it has no fight field.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class CreateFightData extends BaseFightData {
    public int gunDamage;
    public int hitDamage;
    public int life;
    public int killCount;
    public int mapId;
    public String circleLng;
    public String circleLat;
    public int circleR;
    public int intervals;
    public int distance;
    public int mapFenceId;
    public int fightTypeId;
    public String mark;
    public int voltage;
    public int duration;
    public String[] password;
    public int tryMode;
}
