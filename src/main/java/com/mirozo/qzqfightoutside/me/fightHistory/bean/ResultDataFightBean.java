/*
 * Carries one fight's settings and outcome as public fields, including start and stop times,
 * damage values, winning team, duration and the safe-zone circle parameters.
 */
package com.mirozo.qzqfightoutside.me.fightHistory.bean;

public class ResultDataFightBean {
    public int fight;
    public int fightTypeId;
    public String startTime;
    public String stopTime;
    public int stopType;
    public int life;
    public int hitDamage;
    public int gunDamage;
    public int killCount;
    public int voltage;
    public String winTeam;
    public int tryMode;
    public int duration;

    public int circleRadius;//安全区半径
    public int circleDistance;//每圈缩小距离
    public int circleIntervals;//缩圈时间间隔
}
