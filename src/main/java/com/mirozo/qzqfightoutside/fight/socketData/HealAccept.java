/*
 * Holds a target user, team and targetBleName with hp and hpCount; it has no fight field.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class HealAccept extends BaseFightData {
    public String team;
    public String targetBleName;
    public int targetUser;
    public int hp;
    public int hpCount;
}
