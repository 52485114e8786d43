/*
 * Header plus a fight number only, the same shape as StartFightData and CloseData.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class FightData extends BaseFightData {
    public int fight;
}
