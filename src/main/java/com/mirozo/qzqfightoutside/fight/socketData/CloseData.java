/*
 * Adds only a fight number; ExitData, GetHpAccept, LifeData and LocationAcceptArray extend it to
 * pick that field up.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class CloseData extends BaseFightData {
    public int fight;
}
