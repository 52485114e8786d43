/*
 * CloseData plus a team, a target user and an int life.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class LifeData extends CloseData {
    public String team;
    public int targetUser;
    public int life;
}
