/*
 * Command payload built on BaseFightData, adding one integer group field.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

/**
 * 绑定靶机指令
 */

public class BindData extends BaseFightData{
    public int group;
}
