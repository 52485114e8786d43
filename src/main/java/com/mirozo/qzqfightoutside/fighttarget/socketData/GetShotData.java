/*
 * Payload on BaseFightData with a group number, an integer from value and a sort string.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

/**
 * 获取弹痕指令
 */

public class GetShotData extends BaseFightData {
    public int group;
    public int from;
    public String sort;
}
