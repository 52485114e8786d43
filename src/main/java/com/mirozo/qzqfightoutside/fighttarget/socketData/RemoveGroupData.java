/*
 * Payload on BaseFightData holding the group number and name of a group.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

public class RemoveGroupData extends BaseFightData {
    public int group;
    public String name;
}
