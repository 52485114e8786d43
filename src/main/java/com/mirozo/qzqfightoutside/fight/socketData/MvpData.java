/*
 * The same fields as OutData and TeamData: a fight number, a team and a target user.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class MvpData extends BaseFightData {
    public int fight;
    public String team;
    public int targetUser;
}
