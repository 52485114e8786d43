/*
 * Tags one piece of article content as text, image or video using the type constants.
 */
package com.mirozo.qzqfightoutside.community.bean;

public class ArticleDetailRichBean {
    public final static int TEXT = 0;
    public final static int IMAGE = 1;
    public final static int VIDEO = 2;
    public int type;
    public String content;
}
