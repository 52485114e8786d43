/*
 * Declares the callbacks a fight screen implements so that other code can push it the next circle
 * target with air raid and air drop lists, the player's own coordinates, a direction change, and
 * the end of the fight.
 */
package com.mirozo.qzqfightoutside.fight.userV2New;

import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDrop;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirRaid;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptCircle;

import java.util.List;

public interface ISetMortarFunActivity {
    public void refreshMap(LocationAcceptCircle nextTarget, List<LocationAcceptAirRaid> list_raid, List<LocationAcceptAirDrop> list_drop);

    public void refreshMeLocate(double lat, double lng);

    public void onDirectionChanged(float x, float y);

    public void endFight();
}
