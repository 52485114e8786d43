/*
 * Holds a saved article draft's title and content as two strings.
 */
package com.mirozo.qzqfightoutside.community.bean;

public class ArticleDraftBean {

    public String saveTitle;
    public String saveContent;
}
