/*
 * Plain holder, outside BaseFightData, of a UGroupItemBean group and a next list of strings.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fighttarget.bean.UGroupItemBean;

import java.util.List;

/**
 * 比赛开始
 */

public class StartAccept {
    public UGroupItemBean group;

    public List<String> next;
}
