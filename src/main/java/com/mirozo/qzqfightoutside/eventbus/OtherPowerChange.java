/*
 * Event carrying a user id and two permission flags. All three are public fields set by the
 * constructor.
 */
package com.mirozo.qzqfightoutside.eventbus;

public class OtherPowerChange {
    public int userId;
    public boolean powerUser;
    public boolean powerFight;

    public OtherPowerChange(int userId, boolean powerUser, boolean powerFight) {
        this.userId = userId;
        this.powerUser = powerUser;
        this.powerFight = powerFight;
    }
}
