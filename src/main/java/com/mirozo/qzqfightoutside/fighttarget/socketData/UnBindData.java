/*
 * Payload on BaseFightData adding the integer group field.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

/**
 * 解除绑定指令
 */

public class UnBindData extends BaseFightData {
    public int group;
}
