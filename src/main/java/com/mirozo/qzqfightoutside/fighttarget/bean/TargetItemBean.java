/*
 * Describes one target within a group; the shooting and selection flags start false until set.
 */
package com.mirozo.qzqfightoutside.fighttarget.bean;

public class TargetItemBean {
    public int groupId;//开始编号
    public int groupIndex;
    public int targetId;
    public String targetName;
    public boolean connect;
    public boolean isCanShoot = false;//是否可以射击
    public boolean isSelect = false;//是否被选中
}
