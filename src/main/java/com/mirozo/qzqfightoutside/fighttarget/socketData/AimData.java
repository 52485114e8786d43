/*
 * Message payload that extends BaseFightData with a single integer group field.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

/**
 * 自动瞄准
 */

public class AimData extends BaseFightData {
    public int group;
}
