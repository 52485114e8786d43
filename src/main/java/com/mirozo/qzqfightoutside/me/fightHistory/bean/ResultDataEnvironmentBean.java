/*
 * Holds one environment event: type, winning team, time and command string.
 */
package com.mirozo.qzqfightoutside.me.fightHistory.bean;

public class ResultDataEnvironmentBean {
    public int type;
    public String winTeam;
    public String time;
    public String cmd;
}
