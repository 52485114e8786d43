/*
 * A fight number, team and target user, matching MvpData and TeamData.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class OutData extends BaseFightData {
    public int fight;
    public String team;
    public int targetUser;
}
