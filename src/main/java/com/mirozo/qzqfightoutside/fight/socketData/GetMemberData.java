/*
 * Fight number and fromTime string; hpPasswordCount is true on construction unless it is
 * overwritten later.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class GetMemberData extends BaseFightData {
    public int fight;
    public String fromTime;
    public boolean hpPasswordCount = true;
}
