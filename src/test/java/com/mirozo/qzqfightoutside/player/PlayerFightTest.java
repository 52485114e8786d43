/*
 * Robolectric tests of the player's type-1 team fight. Each test builds a PlayerFlow with a named
 * fake gun and calls fight(1) to reach a started fight. It then acts through the gun, the referee
 * line or the server and waits on the server's record for user 2, the frames written to the gun or
 * the screen. close() releases the flow's driver, presenters, services and referee line after
 * every test.
 */
package com.mirozo.qzqfightoutside.player;

import com.mirozo.qzqfightoutside.AppDriver;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightDieDialog;

import com.mirozo.qzqfightoutside.fight.serviceNew.BleService;
import com.mirozo.qzqfightoutside.fight.userV2New.type1.UFightResultHActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** The team fight screen with the gun's hits and the referee's commands. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFightTest {
    /**
     * Stays null if the PlayerFlow constructor throws, so close() skips it.
     */
    private PlayerFlow p;

    @After
    public void close() throws Exception {
        if (p != null) {
            p.close();
        }
    }

    @Test
    public void hitsFromTheGunReachTheServerAndAKillShowsTheDieDialog() throws Exception {
        p = new PlayerFlow("R-001");
        p.fight(1);
        // A new fix after the start; the server's lat must begin with 30.0001 once a Location
        // report carries it.
        PlayerFlow.fix(30.0001, 120.0001);
        assertTrue(p.app.waitFor(() -> p.gun.wrote(BleStateBean.V2_START_FIGHT), 5000));
        // the position goes out with the next Location report (every 3 s)
        assertTrue(p.app.waitFor(() -> p.me().has("lat") && p.me().get("lat").getAsString().startsWith("30.0001"), 8000));
        // the gun's own hit report (0x48): hp 85, hit count 1
        p.gun.send(new byte[]{0x02, 0x48, 85 + 16, 16, 16, 0x01, 33, 16, 1 + 16, 16, 0x03});
        // The gun sends values offset by 16, as FakeGun.shot does, so the byte 85+16 arrives at
        // the server as hp 85.
        assertTrue(p.app.waitFor(() -> p.myInt("hp") == 85, 5000));
        assertTrue(p.app.waitFor(() -> "你已中弹".equals(AppDriver.lastToast()), 3000));
        // A 0x49 report with hp 70 (byte 86) and hit count 2; the gun stays shown as unlocked.
        p.gun.send(FakeGun.shot(70, 0, 0, 33, 0, 2, 0));
        assertTrue(p.app.waitFor(() -> p.myInt("hp") == 70, 5000));
        assertEquals("已解锁", p.app.text("gun_state"));
        // hp 0 is the kill: the server gets 0, the die dialog opens and the toast reports the
        // death.
        p.gun.send(FakeGun.shot(0, 0, 0, 33, 0, 3, 0));
        assertTrue(p.app.waitFor(() -> p.myInt("hp") == 0, 5000));
        assertTrue(p.app.waitFor(() -> p.app.dialog() instanceof FightDieDialog, 3000));
        assertEquals("你已阵亡", AppDriver.lastToast());
    }

    @Test
    public void refereeCommandsReachTheGunAndStopOpensTheResult() throws Exception {
        p = new PlayerFlow("B-007");
        p.fight(1);
        // User 2 is the player, the same id me() looks up; the gun must receive the lock frame,
        // and its success reply changes the state text.
        p.referee.command("GunLock", p.fightId, "targetUser", 2, "lock", 1);
        assertTrue(p.app.waitFor(() -> p.gun.wrote(BleStateBean.V2_SET_LOCK_GUN), 5000));
        p.gun.send(BleStateBean.V2_SET_LOCK_SUCCESS);
        assertTrue(p.app.waitFor(() -> "已上锁".equals(p.app.text("gun_state")), 3000));
        p.referee.command("Out", p.fightId, "targetUser", 2);
        assertTrue(p.app.waitFor(() -> p.gun.wrote(BleStateBean.V2_FIGHT_OUT), 5000));
        assertEquals(1, p.presenter().getFightBean().player.out);
        // Stop opens the result screen, and the gun must also receive the fight-end frame.
        p.referee.command("Stop", p.fightId, "type", 1);
        UFightResultHActivity result = p.app.waitForActivity(UFightResultHActivity.class);
        assertTrue(p.app.waitFor(() -> p.gun.wrote(BleStateBean.V2_FIGHT_END), 3000));
        // the result lists this player on the blue team (from the gun's name)
        assertTrue(p.app.waitFor(() -> p.hasText("队员一"), 5000));
    }

    @Test
    public void aDroppedGunIsConnectedAgain() throws Exception {
        p = new PlayerFlow("R-003");
        p.fight(1);
        // Each connection attempt adds a GATT to the device's shadow, so one more than this count
        // means exactly one reconnect.
        int before = shadowOf(p.gun.device).getBluetoothGatts().size();
        p.gun.dropLink();
        assertTrue(p.app.waitFor(() -> shadowOf(p.gun.device).getBluetoothGatts().size() == before + 1, 5000));
        assertTrue(p.app.waitFor(() -> BleService.getInstance(p.app.current()).getBluetoothDevice() != null, 5000));
        assertNull(p.app.dialog());
    }

    /**
     * Returns the resource id the ImageView's drawable was made from, which tells the two internet
     * icons apart.
     */
    private static int icon(android.view.View image) {
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aDroppedFightConnectionIsMadeAgainAndReportsGoOn() throws Exception {
        p = new PlayerFlow("R-001");
        p.fight(1);
        // Drops the server's fight connections for user 2; a count above 0 confirms one was open.
        assertTrue(AppDriver.server().dropFightConnections(2) > 0);
        assertTrue(p.app.waitFor(() -> icon(p.app.find("internet")) == R.mipmap.horizontal_fight_internet_u, 3000));
        // The icon switches to _u after the drop and back to _d once the app has connected again.
        assertTrue(p.app.waitFor(() -> icon(p.app.find("internet")) == R.mipmap.horizontal_fight_internet_d, 6000));
        assertTrue(p.app.waitFor(() -> p.app.dialog() == null, 6000));
        PlayerFlow.fix(30.0002, 120.0002);
        // A fresh fix after the reconnect reaching the server shows that Location reports continue
        // over the new connection.
        assertTrue(p.app.waitFor(() -> p.me().get("lat").getAsString().startsWith("30.0002"), 8000));
    }
}
