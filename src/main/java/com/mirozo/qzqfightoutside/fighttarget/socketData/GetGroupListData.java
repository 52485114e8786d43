package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

/**
 * 获取组列表
 */

public class GetGroupListData extends BaseFightData {

}
