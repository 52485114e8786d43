/*
 * Public-field record of one player in a fight. It covers team, position, health, helmet and
 * armour state, counts and score, plus marker icons for both map libraries.
 */
package com.mirozo.qzqfightoutside.fight.bean;

import com.amap.api.maps.model.BitmapDescriptor;

import java.util.List;

public class FightMemberBean {

    public String bleName;

    public String team;
    public int mvp;
    /**
     * Coordinates are strings here and in dieLat/dieLng, so they must be parsed before they are
     * used on a map.
     */
    public String lat;//纬度
    public String level;//等级
    public int user;
    public int dieCount;
    public String lng;//经度
    public String userName;
    public List<String> role;
    public String hpTime;
    public int hp;
    public int hpCount;
    public int equipsCount;
    public int hpPasswordCount;
    public int steps;
    public int poison;
    public int voltage;
    public int life;
    public int gunDamage;
    public int hitDamage;
    public String dieLat;
    public String dieLng;
    public int out;
    public int helmetDurability;
    public int helmetFullDurability;
    public int armorDurability;
    public int armorFullDurability;
    public int armorPoints;
    public int helmetPoints;
    public int helmetLevel;
    public int armorLevel;
    public int helmetBombHurt;
    public int armorBombHurt;
    public int gunLock;
    public int run;
    public String pointName;
    public int score;
    public int win;
    /**
     * Defaults to 2, so a record that never receives a value reads as unknown.
     */
    public int sex = 2; //1是男 0是女,2表示未知
    public String userPhoto;
    public String createTime;
    public String updateTime;
    /**
     * Written with its full class name because the imported BitmapDescriptor is the AMap one used
     * by gaoDePhotoBitmap.
     */
    public com.baidu.mapapi.map.BitmapDescriptor photoBitmap;
    public BitmapDescriptor gaoDePhotoBitmap;

    /**
     * Includes only userName and role; every other field is left out of the text.
     */
    @Override
    public String toString() {
        // role may be null; string concatenation prints it as "null".
        return "FightMemberBean{userName='" + userName + "', role=" + role + '}';
    }
}
