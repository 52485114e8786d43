/*
 * Describes a group session: its times, type, lock state, assigned user, round and target list.
 */
package com.mirozo.qzqfightoutside.fighttarget.bean;

import java.util.List;

public class UGroupItemBean {
    public int groupId;
    public String groupName;
    public String groupType;
    public String startTime;
    public String stopTime;
    public String curTime;
    public int groupTypeId;
    public int lock;
    public int userId;
    public String userName;
    public String userPhoto;
    public int round;//轮次
    public List<String> targets;

    /**
     * Copies every field except round and targets, which keep their old values. String references
     * are shared rather than duplicated. A null argument throws NullPointerException.
     */
    public void setData(UGroupItemBean groupItemBean) {
        this.groupId = groupItemBean.groupId;
        this.groupName = groupItemBean.groupName;
        this.groupType = groupItemBean.groupType;
        this.startTime = groupItemBean.startTime;
        this.stopTime = groupItemBean.stopTime;
        this.curTime = groupItemBean.curTime;
        this.groupTypeId = groupItemBean.groupTypeId;
        this.lock = groupItemBean.lock;
        this.userId = groupItemBean.userId;
        this.userName = groupItemBean.userName;
        this.userPhoto = groupItemBean.userPhoto;
    }
}
