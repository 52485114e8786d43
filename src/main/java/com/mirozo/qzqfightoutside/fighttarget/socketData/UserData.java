/*
 * Payload on BaseFightData adding the integer targetUser field.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

/**
 * 指定返回数据回传指定用户
 */

public class UserData extends BaseFightData {
    public int targetUser;
}
