/*
 * Checks how the player's phone carries out referee commands. Before Start, TryMode on and off and
 * Voltage must reach the gun as frames. After Start, a teammate's Exit marks that member out in
 * the red list, and Close ends on the result screen with the end frame sent. The second test has
 * the referee clear the gun's connection and then remove the player, whose confirmation closes the
 * fight screen.
 */
package com.mirozo.qzqfightoutside.player;

import com.mirozo.qzqfightoutside.AppDriver;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.BleService;
import com.mirozo.qzqfightoutside.fight.userV2New.type1.UFightResultHActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.type1.UFightingV2HActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The referee's TryMode, Voltage, Close, DisconnectBle and Delete, and a member's Exit. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRefereeCommandsTest {
    private PlayerFlow p;

    @After
    public void close() throws Exception {
        if (p != null) {
            p.close();
        }
    }

    /**
     * Returns null while the member is absent, so callers poll until the user shows up.
     */
    private FightMemberBean red(int user) {
        for (FightMemberBean m : p.presenter().getRedDataList()) {
            if (m.user == user) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void testFireAndHitLevelBeforeTheStartAMemberLeavesAndCloseEndsTheFight() throws Exception {
        p = new PlayerFlow("R-001");
        // The fight is built step by step instead of with fight(), so referee commands can arrive
        // before Start.
        p.fightId = p.referee.createFight(1, 100);
        p.openList();
        p.joinAndConnect();
        p.ready();
        p.app.waitForActivity(UFightingV2HActivity.class);
        // Commands are sent only once the presenter holds the fight and its player.
        assertTrue(p.app.waitFor(() -> p.presenter().getFightBean() != null && p.presenter().getFightBean().player != null, 5000));
        p.referee.command("TryMode", p.fightId, "mode", 1);
        assertTrue(p.app.waitFor(() -> p.gun.wrote(BleStateBean.V2_TRY_FIGHT), 5000));
        p.referee.command("TryMode", p.fightId, "mode", 0);
        assertTrue(p.app.waitFor(() -> p.gun.wrote(BleStateBean.V2_TRY_FIGHT_END), 5000));
        // Level 3 must come back as the hit-level frame built for 3.
        p.referee.command("Voltage", p.fightId, "targetUser", 0, "voltage", 3);
        assertTrue(p.app.waitFor(() -> p.gun.wrote(BleStateBean.setHitLevel(3)), 5000));
        p.referee.command("Start", p.fightId);
        // a teammate leaves the fight: marked out on this player's list
        RefereeLine mate = new RefereeLine(AppDriver.server().getFightPort(), 3);
        mate.command("Ready", p.fightId, "team", "红队", "bleName", "R-002", "life", 100);
        // User 3 is the teammate's line, opened with 3.
        assertTrue(p.app.waitFor(() -> red(3) != null, 5000));
        mate.command("Exit", p.fightId, "team", "红队");
        // Exit keeps the member in the list but sets out to 1.
        assertTrue(p.app.waitFor(() -> red(3).out == 1, 5000));
        mate.close();
        p.referee.command("Close", p.fightId);
        p.app.waitForActivity(UFightResultHActivity.class);
        assertEquals("战斗结束", AppDriver.lastToast());
        // Close also tells the gun the fight has ended.
        assertTrue(p.app.waitFor(() -> p.gun.wrote(BleStateBean.V2_FIGHT_END), 3000));
    }

    @Test
    public void theRefereeDisconnectsTheGunAndRemovesThePlayer() throws Exception {
        p = new PlayerFlow("R-001");
        UFightingV2HActivity screen = p.fight(1);
        // targetUser 2 is this player's user.
        p.referee.command("DisconnectBle", p.fightId, "targetUser", 2);
        BleService ble = BleService.getInstance(screen);
        assertTrue(p.app.waitFor(() -> ble.getBluetoothDevice() == null, 5000));
        // Both the live device and the saved address are cleared.
        assertEquals("", ble.getBleAddressBySave());
        p.referee.command("Delete", p.fightId, "targetUser", 2);
        assertTrue(p.app.waitFor(() -> p.hasText("你已被移出该对局"), 5000));
        p.app.click("确定");
        // Confirming the removal notice finishes the fighting screen.
        assertTrue(p.app.waitFor(screen::isFinishing, 3000));
    }
}
