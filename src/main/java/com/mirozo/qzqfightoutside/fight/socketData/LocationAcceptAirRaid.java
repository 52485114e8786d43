/*
 * Like AirRaidBean, but with a bombTime string in place of the countDown int.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class LocationAcceptAirRaid {
    public int damage;//伤害
    public int radius;//爆炸生效范围
    public String lat;//经纬度
    public String lng;
    public String bombTime;
}
