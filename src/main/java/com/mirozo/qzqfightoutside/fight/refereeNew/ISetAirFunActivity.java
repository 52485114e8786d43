/*
 * Callbacks through which the presenter's airRaidActivity and airDropActivity fields redraw the
 * circle with the raid and drop lists, and move the own-position marker.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew;

import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDrop;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirRaid;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptCircle;

import java.util.List;

public interface ISetAirFunActivity {

    void refreshMap(LocationAcceptCircle locationAcceptCircle, List<LocationAcceptAirRaid> airRaidList, List<LocationAcceptAirDrop> airDropList);

    void refreshMeLocate(double lat, double lng);
}
