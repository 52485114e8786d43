/*
 * Pairs a group with its shot, timeout, count and score totals; the score is held both as an int
 * and as a string.
 */
package com.mirozo.qzqfightoutside.fighttarget.bean;

public class GroupScoreBean {

    /**
     * group : {"id":79,"name":"低速移动靶训练","startTime":"2021-03-14 08:00:30","stopTime":"2021-03-14 08:02:30","curTime":"2021-03-14 08:01:18","type":"固定靶","typeId":2,"user":{"id":2,"photo":"aaa","remark":null,"status":0,"assist":{"identity":1}},"lock":0}
     * shot : 0
     * timeout : 0
     * count : 0
     * score : 0
     * scoreStr : 0
     */
    public UGroupItemBean group;
    public int shot;
    public int timeout;
    public int count;
    public int score;
    public String scoreStr;
}
