/*
 * Holds a type string, a password and a level; two constant strings, armor and helmet, are
 * declared beside them.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class LocationAcceptAirDropDetail {
    public static final String AIR_DROP_ARMOR = "armor";//护甲
    public static final String AIR_DROP_HELMET = "helmet";//头盔

    public String type;
    public String password;
    public int level;
}
