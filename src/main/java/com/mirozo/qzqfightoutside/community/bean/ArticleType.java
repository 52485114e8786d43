/*
 * List row for an article feed. getItemType returns itemType, which a BaseQuickAdapter multi-item
 * list uses to choose each row's layout.
 */
package com.mirozo.qzqfightoutside.community.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mirozo.qzqfightoutside.http.HttpResultData.Media;

import java.util.ArrayList;
import java.util.List;

public class ArticleType implements MultiItemEntity {
    /**
     * Values for itemType; these three are the only layouts defined here.
     */
    public final static int ARTICLE_MORE = 1;
    public final static int ARTICLE_ONE = 2;
    public final static int ARTICLE_VIDEO = 3;

    public int itemType;
    public int articleId;
    public String title;

    /**
     * 帖子类型
     */
    public int articleType;
    /**
     * Starts as an empty list, so reading media before it is filled gives no null, unless a
     * deserializer or caller assigns null.
     */
    public ArrayList<Media> media = new ArrayList<>();
    public String createTime;
    public String reviewTime;
    /**
     * 审核意见
     */
    public String reviewMsg;
    public List<String> category;
    public int readcount;
    public int upvote;
    public int commentCount;
    public int userId;
    public String userName;
    public String userPhoto;

    /**
     * 关注标记时间
     */
    public String favoritesTime;
    public int favoritesId;

    @Override
    public int getItemType() {
        return itemType;
    }
}
