/*
 * A standalone holder of hp, password and name, nested inside GetHpAccept.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class GetHpAcceptExtra {
    public int hp;
    public String password;
    public String name;
}
