/*
 * Heartbeat payload; UFightTargetPresenter fills cmd, user and this group field before each send.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

/**
 * 心跳包
 */

public class HeartData extends BaseFightData {
    public int group;
}
