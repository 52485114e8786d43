/*
 * Plain holder for a post's typed text and one media item, each given as a URI, a local path and a
 * tag.
 */
package com.mirozo.qzqfightoutside.community.bean;

public class ArticleContentCacheBean {
  public String inputStr;
  public String imageUri;
  public String gifUri;
  public String videoUri;
  public String imagePath;
  public String videoPath;
  public String gifPath;
  public String mediaTag;
}
