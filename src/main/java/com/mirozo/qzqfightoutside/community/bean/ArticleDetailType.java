/*
 * List row for an article detail screen, read by BaseQuickAdapter multi-item support through
 * getItemType.
 */
package com.mirozo.qzqfightoutside.community.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mirozo.qzqfightoutside.http.HttpResultData.Media;

import java.util.List;

public class ArticleDetailType implements MultiItemEntity {
  public final static int ITEM_TYPE_DETAIL_SHORT = 1;
  public final static int ITEM_TYPE_DETAIL_RICH = 2;
  /**
   * The DETAIL_RICH_* constants belong in richType, not itemType. Their values overlap the item
   * type constants (both use 1 and 2), so the two sets must not be mixed.
   */
  public final static int DETAIL_RICH_TEXT = 0;
  public final static int DETAIL_RICH_IMAGE = 1;
  public final static int DETAIL_RICH_VIDEO = 2;
  public final static int DETAIL_RICH_GIF = 3;
  public int itemType;
  public int richType;
  public String shortContent;
  public String richContent;
  public List<Media> shortMedia;

  @Override public int getItemType() {
    return itemType;
  }
}
