/*
 * A fight number, a team and an int life, on top of the header fields.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class RebornData extends BaseFightData {
    public int fight;
    public String team;
    public int life;
}
