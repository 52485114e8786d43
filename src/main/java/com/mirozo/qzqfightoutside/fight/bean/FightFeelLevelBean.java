/*
 * A level number with a flag that marks whether it is selected.
 */
package com.mirozo.qzqfightoutside.fight.bean;

public class FightFeelLevelBean {
  public int level;
  public boolean isSelect;
}
