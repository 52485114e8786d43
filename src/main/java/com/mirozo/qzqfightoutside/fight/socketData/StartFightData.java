package com.mirozo.qzqfightoutside.fight.socketData;

/**
 * Header plus a fight number only, the same shape as FightData.
 */
public class StartFightData extends BaseFightData {
    public int fight;
}
