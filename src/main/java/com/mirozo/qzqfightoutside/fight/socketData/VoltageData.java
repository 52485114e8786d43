package com.mirozo.qzqfightoutside.fight.socketData;

/**
 * A fight number, a target user and an int voltage.
 */
public class VoltageData extends BaseFightData {
    public int fight;
    public int targetUser;
    public int voltage;
}
