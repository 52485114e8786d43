/*
 * Carries a fight number and a target user id on top of the inherited header fields.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class DisconnectBleData extends BaseFightData {
    public int fight;
    public int targetUser;
}
