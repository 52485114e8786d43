/*
 * Payload on BaseFightData adding the integer group number.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

/**
 * 开始比赛
 */

public class StartData extends BaseFightData {
    public int group;
}
