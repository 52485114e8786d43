package com.mirozo.qzqfightoutside.me.ammunition;

/**
 * The no-arg constructor leaves name null, type 0 and select false.
 */
public class AmmunitionBean {
    public String name;
    public int type;
    public boolean select;

    public AmmunitionBean(String name, int type, boolean select) {
        this.name = name;
        this.type = type;
        this.select = select;
    }

    public AmmunitionBean(){

    }
}
