/*
 * A fight number plus a single password string.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class PasswordData extends BaseFightData {
    public int fight;
    public String password;
}
