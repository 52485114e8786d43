/*
 * Payload on BaseFightData carrying a group number and a round number.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

/**
 * 比赛结束
 */

public class StopData extends BaseFightData {
    public int group;
    public int round;
}
