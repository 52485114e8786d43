/*
 * UFightTargetPresenter decodes each Shot message into this type with Gson and passes it to both
 * room detail screens. Gson fills fields by JSON key name, so renaming a field stops it being
 * filled.
 */
package com.mirozo.qzqfightoutside.fighttarget.socketData;

import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;

import java.util.List;

/**
 * 炮弹打到靶机上
 */

public class ShotAccept extends BaseFightData {
    public int group;
    public String target;
    public int count;
    public int org;
    public int round;

    public List<String> next;
}
