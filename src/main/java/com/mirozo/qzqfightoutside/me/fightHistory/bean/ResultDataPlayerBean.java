/*
 * Describes one player in a fight result, with user stats, location track and actions; as a
 * MultiItemEntity it reports itemType so a multi-type adapter can pick a title or content layout.
 */
package com.mirozo.qzqfightoutside.me.fightHistory.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ResultDataPlayerBean implements MultiItemEntity {
    public boolean isSelect;//是否选择

    /**
     * Defaults to ITEM_TYPE_CONTENT (2); getItemType returns it unchanged, so setting it switches
     * the row's view type.
     */
    public int itemType = ITEM_TYPE_CONTENT;

    public static final int ITEM_TYPE_TITTLE = 1;
    public static final int ITEM_TYPE_CONTENT = 2;

    @Override
    public int getItemType() {
        return this.itemType;
    }

    public int id;
    public String teamName;//队伍名称
    public ResultDataPlayerUserBean bean;
    public List<ResultDataPlayerLocationBean> locations;
    public List<ResultDataPlayerActionBean> action;
}
