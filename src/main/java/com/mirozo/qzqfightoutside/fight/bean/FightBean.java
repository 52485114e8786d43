/*
 * Public-field model of one fight. It covers type, map, timing, club, player counts, the circle,
 * per-player values such as life and damage, and a marker icon.
 */
package com.mirozo.qzqfightoutside.fight.bean;

import com.baidu.mapapi.map.BitmapDescriptor;

public class FightBean {
    public int fightTypeId;
    public String fightType;
    public int fight;

    public int mapId;

    public String mapName;

    public int intervals;

    public int duration;

    public int tryMode;

    public String createTime;

    public String startTime;

    public String stopTime;

    public String clubName;

    public int playerCount;

    public String playerTeam;

    public String mapFence;

    public int killCount;

    public String circleLat;

    public String circleLng;

    /**
     * The centre is stored as strings but the radius is an int, so the centre must be parsed into
     * numbers before it can be combined with the radius.
     */
    public int circleR;

    public int life;

    public int gunDamage;

    public int hitDamage;

    public int voltage; //电量

    public String level; //段位

    public String mark; //标记

    public int distance;  //距离

    public String winTeam;

    public int event;

    public int user;

    /**
     * Nested record for a single player's own state.
     */
    public FightMemberBean player;

    public String curTime; //系统时间

    public int playerScore;

    public String mapStyle;

    public String mapPhoto;

    public String userName;

    public String userPhoto;

    public String clubPhoto;

    public int playerMvp;

    public String nextLat;

    public String nextLng;

    public int stopType;

    /**
     * This is the Baidu map BitmapDescriptor, not the AMap one that FightMemberBean also holds.
     */
    public BitmapDescriptor photoBitmap;
}
