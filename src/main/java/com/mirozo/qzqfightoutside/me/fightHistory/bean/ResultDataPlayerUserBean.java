/*
 * Holds one player's per-fight user record as public fields: identity, score, damage, health,
 * poison, steps, team and profile details.
 */
package com.mirozo.qzqfightoutside.me.fightHistory.bean;

public class ResultDataPlayerUserBean {
    public int user;
    public int score;
    public int life;
    public String bleName;
    public int dieCount;
    public int gunDamage;
    public int hitDamage;
    public int hp;
    public int voltage;
    public int poison;
    public int mvp;
    public int steps;
    public String team;
    public int sex;
    public String userName;
    public String userPhoto;
}
