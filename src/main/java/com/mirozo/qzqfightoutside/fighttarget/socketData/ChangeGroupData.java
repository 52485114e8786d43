/*
 * Payload on BaseFightData carrying a group number, an integer type and a name string.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

public class ChangeGroupData extends BaseFightData{
    public int group;
    public int type;
    public String name;
}
