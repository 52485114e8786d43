/*
 * Position holder that uses double coordinates, unlike the string lat and lng elsewhere, plus a
 * team, a showList int, an isShow flag, fromTime and steps.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class LocationData extends BaseFightData {
    public static final int UN_SHOW_USER = 0;
    public static final int SHOW_TEAMMATE_USER = 1;
    public static final int SHOW_ALL_USER = 2;

    /**
     * The airdrop values 0 and 4 share no bits with the user values 0 to 2, so a sum such as 2 + 4
     * = 6 keeps both.
     */
    public static final int UN_SHOW_AIRDROP = 0;
    public static final int SHOW_AIRDROP = 4;

    public int fight;
    public String team;
    public double lng;
    public double lat;
    public int showList;
    public boolean isShow;
    public String fromTime;
    public int steps;
}
