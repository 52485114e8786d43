/*
 * UFightTargetPresenter decodes each Start message into this type with Gson and hands it only to
 * the type-2 detail screen. Group details arrive in data, beside a group number.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;
import com.mirozo.qzqfightoutside.fighttarget.bean.UGroupItemBean;

import java.util.List;

/**
 * 比赛开始
 */

public class StartGetAccept extends BaseFightData{
    public UGroupItemBean data;

    public int group;
    public List<String> next;
}
