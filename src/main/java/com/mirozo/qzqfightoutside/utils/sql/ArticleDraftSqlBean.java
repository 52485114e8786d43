package com.mirozo.qzqfightoutside.utils.sql;

/**
 * One row of the article draft table. json is an ArticleDraftBean in JSON; time is
 * "yyyy-MM-dd HH:mm:ss" of the last save.
 */
public class ArticleDraftSqlBean {
    public int id;
    public int type;
    public String json;
    public String time;
}
