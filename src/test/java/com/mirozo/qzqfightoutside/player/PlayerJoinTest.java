package com.mirozo.qzqfightoutside.player;

import com.mirozo.qzqfightoutside.fight.userV2New.type1.UFightingV2HActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J42-J45: the fight list, the device, and getting ready. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJoinTest {

    @Test
    public void playerJoinsAFightConnectsTheGunAndGetsReady() throws Exception {
        PlayerFlow p = new PlayerFlow("R-001");
        p.referee.createFight(1, 100);
        p.openList();
        p.joinAndConnect();
        p.ready();
        p.app.waitForActivity(UFightingV2HActivity.class);
    }
}
