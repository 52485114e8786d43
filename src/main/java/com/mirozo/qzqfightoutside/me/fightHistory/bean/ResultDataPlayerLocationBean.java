/*
 * Holds one track sample for a player: step count, time, and longitude and latitude as strings.
 */
package com.mirozo.qzqfightoutside.me.fightHistory.bean;

public class ResultDataPlayerLocationBean {
    public int steps;//步数
    public String time;
    public String lng;//经度
    public String lat;//纬度
}
