/*
 * One fight message: text, a media URL with its MIME type, the sender, the time and the fight id.
 */
package com.mirozo.qzqfightoutside.fight.bean;

public class FightMissionBean {
  public int msgId;
  public String text;
  public String url;
  public String mime;
  public int userId;
  public String createTime;
  public int type;
  public int fight;
}
