/*
 * Adds a fight number and an int type to the inherited header fields.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class EndFightData extends BaseFightData {
    public int fight;
    public int type;
}
