/*
 * Covers the way into a fight: choosing it from the list, connecting the gun and getting ready
 * until the type-1 fighting screen opens. A second path connects the gun named by a scanned QR
 * code, while an unrelated advertising device stays off the device list.
 */
package com.mirozo.qzqfightoutside.player;

import com.mirozo.qzqfightoutside.fight.userV2New.type1.UFightingV2HActivity;

import com.mirozo.qzqfightoutside.QRcode.ScanBleQRcodeActivity;
import com.mirozo.qzqfightoutside.fight.serviceNew.BleService;
import com.mirozo.qzqfightoutside.fight.userV2New.GetBleResultActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.prepare.PrepareFightActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The fight list, the device, and getting ready. */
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

    @Test
    public void theGunNamedOnAQrCodeIsConnectedAndOnlyLegalNamesAreListed() throws Exception {
        p = new PlayerFlow("B-002");
        p.referee.createFight(1, 100);
        p.openList();
        assertTrue(p.app.waitFor(() -> p.hasText("演练"), 5000));
        p.app.click("演练");
        assertTrue(p.app.waitFor(() -> p.app.dialog() != null, 5000));
        p.app.click("确定");
        ScanBleQRcodeActivity scanner = p.app.waitForActivity(ScanBleQRcodeActivity.class);
        FakeGun stranger = new FakeGun("X-9", "00:11:22:33:44:66");
        // X-9 is advertising, yet the list stays empty, so a device with that name is not offered.
        stranger.advertise();
        assertEquals(0, BleService.getInstance(scanner).getDataList().size());
        // The code names B-002, this player's gun. Advertising starts only after the result screen
        // opens, and it leads on to the prepare screen.
        scanner.onResultCallback("http://qr.example/?scanType=ble_name&bleName=B-002");
        p.app.waitForActivity(GetBleResultActivity.class);
        p.gun.advertise();
        p.app.waitForActivity(PrepareFightActivity.class);
        // The connected device's name confirms it is the gun from the code and not the stranger.
        assertEquals("B-002", BleService.getInstance(scanner).getBluetoothDevice().getName());
    }
}
