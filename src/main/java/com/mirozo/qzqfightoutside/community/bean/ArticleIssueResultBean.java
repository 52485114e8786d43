/*
 * Holds an article id, user id and club id as three ints.
 */
package com.mirozo.qzqfightoutside.community.bean;

public class ArticleIssueResultBean {

    public int articleId;
    public int userId;
    public int clubId;
}
