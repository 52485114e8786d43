/*
 * An int lock value aimed at a target user and team within a fight.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class GunLockData extends BaseFightData {
    public int fight;
    public int lock;
    public String team;
    public int targetUser;
}
