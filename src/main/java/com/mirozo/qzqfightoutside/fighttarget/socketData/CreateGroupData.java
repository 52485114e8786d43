/*
 * Payload on BaseFightData with a name, an integer type and a list of target strings.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

import java.util.List;

public class CreateGroupData extends BaseFightData{
    public String name;
    public int type;
    public List<String> targets;
}
