package com.mirozo.qzqfightoutside.fight.socketData;

/**
 * A fight number and an int mode, on top of the header fields.
 */
public class TryFightData extends BaseFightData {
    public int fight;
    public int mode;
}
