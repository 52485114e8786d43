package com.mirozo.qzqfightoutside.player;

import com.mirozo.qzqfightoutside.fight.userV2New.type1.UFightingV2HActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J42-J45: the fight list, the device, and getting ready. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJoinTest {
    private PlayerFlow p;

    @After
    public void close() throws Exception {
        if (p != null) {
            p.close();
        }
    }

    @Test
    public void playerJoinsAFightConnectsTheGunAndGetsReady() throws Exception {
        p = new PlayerFlow("R-001");
        p.referee.createFight(1, 100);
        p.openList();
        p.joinAndConnect();
        p.ready();
        p.app.waitForActivity(UFightingV2HActivity.class);
    }
}
