/*
 * One chat line in a fight, tagged with a type constant from 1 to 5.
 */
package com.mirozo.qzqfightoutside.fight.bean;

public class FightChatBean {
  public static final int FIGHT_SYSTEM = 1;
  public static final int FIGHT_ME = 2;
  public static final int FIGHT_TEAM_MATE = 3;
  public static final int FIGHT_SPEAK = 4;
  public static final int FIGHT_ENEMY = 5;
  public String time;
  public int type; //消息类型
  public String userName;   //用户名字
  public String content;  //消息内容

  /**
   * Leaves userName null, for lines that carry no sender name.
   */
  public FightChatBean(String time, int type, String content) {
    this.time = time;
    this.type = type;
    this.content = content;
  }

  /**
   * Use this form when the line shows who sent it.
   */
  public FightChatBean(String time, int type, String userName, String content) {
    this.time = time;
    this.type = type;
    this.userName = userName;
    this.content = content;
  }
}
