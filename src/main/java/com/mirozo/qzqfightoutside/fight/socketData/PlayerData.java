/*
 * A fight number, a target user and an hpPasswordCount flag, which here defaults to false, unlike
 * in GetMemberData.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class PlayerData extends BaseFightData {
    public int fight;
    public int targetUser;
    public boolean hpPasswordCount;
}
