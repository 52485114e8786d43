/*
 * A standalone holder, not a BaseFightData subclass; AirRaidData carries a list of these.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class AirRaidBean {
    public int countDown;//倒计时
    public int damage;//伤害
    public int radius;//爆炸生效范围
    public String lat;//经纬度
    public String lng;
}
