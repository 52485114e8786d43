/*
 * Fight number, an int hpUp and a targetBleName; HpUpAccept extends it.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class HpUpData extends BaseFightData {
    public int fight;
    public int hpUp;
    public String targetBleName;
}
