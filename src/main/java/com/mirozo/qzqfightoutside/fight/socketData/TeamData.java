package com.mirozo.qzqfightoutside.fight.socketData;

/**
 * A fight number, team and target user, the same fields as MvpData and OutData.
 */
public class TeamData extends BaseFightData {
    public int fight;
    public String team;
    public int targetUser;
}
