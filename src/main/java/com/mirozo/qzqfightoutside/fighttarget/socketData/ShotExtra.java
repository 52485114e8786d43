/*
 * Plain holder of a group number and a count, not derived from BaseFightData.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

/**
 * 从服务置获取的额外参数
 */

public class ShotExtra {
    public int group;
    public int count;
}
