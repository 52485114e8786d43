/*
 * Takes a player through a type-11 fight. A shot reporting hp 0 kills the player, the other team's
 * revive code is refused, and the player's own team's code brings hp back to 100 and sends the
 * start frame to the gun again. The test ends on the type-11 result, which counts one death.
 * scanRevive() opens the scanner from the reborn button and feeds it a fight_revive code for the
 * given team.
 */
package com.mirozo.qzqfightoutside.player;

import com.mirozo.qzqfightoutside.AppDriver;
import com.mirozo.qzqfightoutside.QRcode.ScanFightQRcodeActivity;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.userV2New.type11.UFightResultType11HActivity;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightRebornDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Dying and being reborn in a type-11 fight, and its result. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRebornTest {
    private PlayerFlow p;

    @After
    public void close() throws Exception {
        if (p != null) {
            p.close();
        }
    }

    /**
     * team is pasted into the query as given, so callers pass it already percent-encoded.
     */
    private void scanRevive(String team) {
        p.app.click("scan_reborn");
        ScanFightQRcodeActivity scanner = p.app.waitForActivity(ScanFightQRcodeActivity.class);
        scanner.onResultCallback("http://qr.example/?scanType=fight_revive&organization=1&team=" + team);
        p.app.idle(50);
    }

    @Test
    public void aKilledPlayerIsRebornByTheTeamsCardAndSeesTheTypeElevenResult() throws Exception {
        p = new PlayerFlow("R-001");
        p.fight(11);
        p.gun.send(FakeGun.shot(0, 0, 0, 33, 0, 1, 0));
        assertTrue(p.app.waitFor(() -> p.myInt("hp") == 0, 5000));
        // The reborn dialog must appear within 3 s of hp reaching 0.
        assertTrue(p.app.waitFor(() -> p.app.dialog() instanceof FightRebornDialog, 3000));
        // the other team's card is refused
        scanRevive("%E8%93%9D%E9%98%9F");
        assertEquals("复活失败，该复活码属于敌方", AppDriver.lastToast());
        // The refusal leaves the player dead, with hp still 0.
        assertEquals(0, p.myInt("hp"));
        // the scan button of a dead type-11 player offers the reborn dialog again; the own team's card revives
        p.app.click("scan");
        assertTrue(p.app.dialog() instanceof FightRebornDialog);
        // Clearing the written frames means the check below sees only a start frame sent by the
        // revival, not the one from the fight's start.
        p.gun.written.clear();
        scanRevive("%E7%BA%A2%E9%98%9F");
        assertTrue(p.app.waitFor(() -> p.myInt("hp") == 100, 5000));
        assertTrue(p.app.waitFor(() -> p.gun.wrote(BleStateBean.V2_START_FIGHT), 5000));
        p.referee.command("Stop", p.fightId, "type", 1);
        p.app.waitForActivity(UFightResultType11HActivity.class);
        assertTrue(p.app.waitFor(() -> p.hasText("队员一"), 5000));
        // The death count must read exactly one, the single shot that killed the player.
        assertTrue(p.app.waitFor(() -> "阵亡：1".equals(p.app.text("die_count")), 3000));
    }
}
