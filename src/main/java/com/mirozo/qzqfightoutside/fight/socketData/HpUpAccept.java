/*
 * HpUpData plus team, target user, hp and hpCount, so it carries hpUp as well as hp.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class HpUpAccept extends HpUpData {
    public String team;
    public int targetUser;
    public int hp;
    public int hpCount;
}
