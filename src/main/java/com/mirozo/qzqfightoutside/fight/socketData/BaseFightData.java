/*
 * Header fields id, v, user and cmd, which the subclasses in this package inherit alongside their
 * own fields.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class BaseFightData {
    public static final int V1 = 1;
    public static final int V2 = 2;

    public long id;
    public int v;
    public int user;
    public String cmd;
}
