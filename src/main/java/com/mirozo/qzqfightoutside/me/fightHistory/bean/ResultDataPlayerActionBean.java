package com.mirozo.qzqfightoutside.me.fightHistory.bean;

/**
 * One timestamped player state; lng and lat are strings and must be parsed before use as map
 * coordinates.
 */
public class ResultDataPlayerActionBean {
    public String lng;//经度
    public String lat;//纬度
    public int hp;//hp血量
    public int helmetDurability;//头盔耐久
    public int armorDurability;//护甲耐久
    public int poison;//毒气值
    public String time;//时间
    public String cmd;//具体命令
}
