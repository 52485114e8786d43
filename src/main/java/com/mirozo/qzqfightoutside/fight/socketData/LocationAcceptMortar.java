/*
 * Mortar state: gunner and target coordinates, distance, radius, damage, charge and countdown
 * values, launch and bomb time strings, and three boolean flags. copy overwrites every field of
 * this instance from another one, so holders of this reference see the new values.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class LocationAcceptMortar {
    public String uuid;
    public int user;
    public String team;
    public String gunnerLat;
    public String gunnerLng;
    public int distance;
    public int radius;//爆炸范围
    public String lat;
    public String lng;
    public int damage;
    public int chargeNum;
    public int countDown;
    public String launchTime;
    public String bombTime;
    public boolean isBomb;
    public boolean isNotice;
    public boolean isBombThree;

    /**
     * Copies field by field, so string references are shared, which does no harm because strings
     * are immutable. A field added to the class must also be added here, or copy will leave it
     * stale. A null bean throws a NullPointerException on the first read.
     */
    public void copy(LocationAcceptMortar bean) {
        this.uuid = bean.uuid;
        this.user = bean.user;
        this.team = bean.team;
        this.lat = bean.lat;
        this.gunnerLat = bean.gunnerLat;
        this.lng = bean.lng;
        this.gunnerLng = bean.gunnerLng;
        this.distance = bean.distance;
        this.radius = bean.radius;
        this.damage = bean.damage;
        this.chargeNum = bean.chargeNum;
        this.countDown = bean.countDown;
        this.launchTime = bean.launchTime;
        this.bombTime = bean.bombTime;
        this.isBomb = bean.isBomb;
        this.isNotice = bean.isNotice;
        this.isBombThree = bean.isBombThree;
    }
}
