/*
 * Public-field model of one article's full detail. It combines author, club, counters and review
 * data with two content forms: a media list of HttpResultData.Media and a rich content list of
 * RichContentBean parts.
 */
package com.mirozo.qzqfightoutside.community.bean;

import com.mirozo.qzqfightoutside.http.HttpResultData.Media;

import java.util.List;

public class ArticleDetailBean {
    public int articleId;
    public String title;
    public int articleType;
    public String content;
    public String createTime;
    public String reviewTime;
    public String reviewMsg;
    public List<String> category;
    public String level;
    public int upvote;
    public int format;
    public int userId;
    public String userName;
    public String userPhoto;
    public int clubId;
    public List<Media> media;
    public List<RichContentBean> contentList;
    public int commentCount;
    public int readcount;
    public int hot;
    public int followType;
}
