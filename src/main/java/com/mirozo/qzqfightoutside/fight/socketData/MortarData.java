/*
 * A mortar shot with gunner and target string coordinates, double meter, distance and angle
 * values, and int countDown and chargeNum.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class MortarData extends BaseFightData {
    public int fight;
    public String gunnerLat;
    public String gunnerLng;
    public String lat;
    public String lng;
    public double meter;//设置的距离
    public double distance;//实际距离
    public double angle;//角度
    public int countDown;
    public int chargeNum;//冲刺值
}
