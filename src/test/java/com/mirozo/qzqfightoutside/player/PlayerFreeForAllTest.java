package com.mirozo.qzqfightoutside.player;

import com.mirozo.qzqfightoutside.AppDriver;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.userV2New.type4.UFightResultType4HActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.type4.UFightingV2Type4Presenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J53: a free-for-all fight (type 4) from the fight list to its result. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFreeForAllTest {
    private PlayerFlow p;

    @After
    public void close() throws Exception {
        if (p != null) {
            p.close();
        }
    }

    @Test
    public void playerFightsAFreeForAllAndSeesTheResult() throws Exception {
        p = new PlayerFlow("R-004");
        p.fight(4);
        UFightingV2Type4Presenter presenter = UFightingV2Type4Presenter.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(p.app.waitFor(() -> p.gun.wrote(BleStateBean.V2_START_FIGHT), 8000));
        // every player is a team of one
        assertEquals("2", p.me().get("team").getAsString());
        p.gun.send(FakeGun.shot(60, 0, 0, 33, 0, 1, 0));
        assertTrue(p.app.waitFor(() -> p.myInt("hp") == 60, 5000));
        p.referee.command("Stop", p.fightId, "type", 1);
        p.app.waitForActivity(UFightResultType4HActivity.class);
        assertTrue(p.app.waitFor(() -> p.hasText("队员一"), 5000));
    }
}
