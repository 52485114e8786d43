/*
 * Payload on BaseFightData whose only added field is the boolean all flag.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

/**
 * 获取靶机指令
 */

public class GetTargetData extends BaseFightData {
    public boolean all;
}
