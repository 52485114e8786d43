package com.mirozo.qzqfightoutside.player;

import android.app.Dialog;

import com.mirozo.qzqfightoutside.AppDriver;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightDieDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J46: the team fight screen with the gun's hits and the referee's commands. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFightTest {

    @Test
    public void hitsFromTheGunReachTheServerAndAKillShowsTheDieDialog() throws Exception {
        PlayerFlow p = new PlayerFlow("R-001");
        p.fight(1);
        PlayerFlow.fix(30.0001, 120.0001);
        assertTrue(p.app.waitFor(() -> p.gun.wrote(BleStateBean.V2_START_FIGHT), 5000));
        // the position goes out with the next Location report (every 3 s)
        assertTrue(p.app.waitFor(() -> p.me().has("lat") && p.me().get("lat").getAsString().startsWith("30.0001"), 8000));
        p.gun.send(FakeGun.shot(70, 0, 0, 33, 0, 1, 0));
        assertTrue(p.app.waitFor(() -> p.myInt("hp") == 70, 5000));
        assertEquals("已解锁", p.app.text("gun_state"));
        p.gun.send(FakeGun.shot(0, 0, 0, 33, 0, 2, 0));
        assertTrue(p.app.waitFor(() -> p.myInt("hp") == 0, 5000));
        assertTrue(p.app.waitFor(() -> p.app.dialog() instanceof FightDieDialog, 3000));
        assertEquals("你已阵亡", AppDriver.lastToast());
    }
}
