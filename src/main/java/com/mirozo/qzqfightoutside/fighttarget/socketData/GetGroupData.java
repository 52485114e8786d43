/*
 * Request payload on BaseFightData that adds one integer group field.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

/**
 * 获取组信息
 */

public class GetGroupData extends BaseFightData {
    public int group;
}
