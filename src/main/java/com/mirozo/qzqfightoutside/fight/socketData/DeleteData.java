/*
 * Names a target user and a team within a fight, on top of the header fields.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class DeleteData extends BaseFightData {
    public int fight;
    public String team;
    public int targetUser;
}
