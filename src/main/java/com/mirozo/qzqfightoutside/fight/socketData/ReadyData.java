/*
 * A fight number, a team, double coordinates, a bleName, gun and hit damage, life, and a pointName
 * string.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class ReadyData extends BaseFightData {
    public int fight;
    public String team;
    public double lat;
    public double lng;
    public String bleName;
    public int gunDamage;
    public int hitDamage;
    public int life;
    public String pointName;//出生点
}
