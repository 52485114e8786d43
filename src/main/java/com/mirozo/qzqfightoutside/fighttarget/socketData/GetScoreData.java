/*
 * Payload on BaseFightData naming a group and a round number for the score request.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

/**
 * 获取成绩指令
 */

public class GetScoreData extends BaseFightData {
    public int group;
    public int round;
}
