/*
 * Tests the two NFC paths: the gun's tag read while connecting a device, and an hp card's tag read
 * during a fight. NFC is declared as a device feature before each test. tag() wraps a URL in an
 * NDEF message and hands it to the open reader activity as the intent a real tag would bring.
 */
package com.mirozo.qzqfightoutside.player;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.mirozo.qzqfightoutside.AppDriver;
import com.mirozo.qzqfightoutside.QRcode.ScanBleQRcodeActivity;
import com.mirozo.qzqfightoutside.fight.serviceNew.BleService;
import com.mirozo.qzqfightoutside.fight.userV2New.GetBleResultActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.prepare.PrepareFightActivity;
import com.mirozo.qzqfightoutside.nfc.NfcBleActivity;
import com.mirozo.qzqfightoutside.nfc.NfcFightActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** By NFC: the gun's tag and a card's tag, read through the NFC screens. */
@RunWith(RobolectricTestRunner.class)
public class PlayerNfcTest {
    private PlayerFlow p;

    @Before
    public void nfc() {
        // This runs before each test, ahead of any screen, so the app sees NFC as available from
        // the start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @After
    public void close() throws Exception {
        if (p != null) {
            p.close();
        }
    }

    /** A tag holding the code url is held to the phone while activity reads. */
    static void tag(android.app.Activity reader, String url) {
        NdefMessage m = new NdefMessage(NdefRecord.createUri(Uri.parse(url)));
        Intent i = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{m});
        // Only the two reader activities are handled, and any other activity fails the cast in the
        // else branch.
        if (reader instanceof NfcBleActivity) {
            ((NfcBleActivity) reader).onNewIntent(i);
        } else {
            ((NfcFightActivity) reader).onNewIntent(i);
        }
    }

    @Test
    public void theGunsTagConnectsIt() throws Exception {
        p = new PlayerFlow("B-002");
        p.referee.createFight(1, 100);
        p.openList();
        assertTrue(p.app.waitFor(() -> p.hasText("演练"), 5000));
        p.app.click("演练");
        assertTrue(p.app.waitFor(() -> p.app.dialog() != null, 5000));
        p.app.click("确定");
        ScanBleQRcodeActivity scanner = p.app.waitForActivity(ScanBleQRcodeActivity.class);
        // The adapter must be enabled on the scanner screen before its NFC entry is clicked.
        shadowOf(NfcAdapter.getDefaultAdapter(scanner)).setEnabled(true);
        p.app.click("open_nfc_layout");
        NfcBleActivity reader = p.app.waitForActivity(NfcBleActivity.class);
        // The tag carries B-002, this player's gun, and the gun advertises only once the result
        // screen is waiting for it.
        tag(reader, "http://qr.example/?scanType=ble_name&bleName=B-002");
        p.app.waitForActivity(GetBleResultActivity.class);
        p.gun.advertise();
        p.app.waitForActivity(PrepareFightActivity.class);
        assertEquals("B-002", BleService.getInstance(reader).getBluetoothDevice().getName());
    }

    @Test
    public void aCardsTagRestoresHp() throws Exception {
        p = new PlayerFlow("R-001");
        p.fight(1);
        p.gun.send(FakeGun.shot(60, 0, 0, 33, 0, 1, 0));
        assertTrue(p.app.waitFor(() -> p.myInt("hp") == 60, 5000));
        // With the adapter enabled, the scan button leads to the NFC reader instead of the QR
        // scanner that PlayerItemsTest reaches.
        shadowOf(NfcAdapter.getDefaultAdapter(p.app.current())).setEnabled(true);
        p.app.click("scan");
        NfcFightActivity reader = p.app.waitForActivity(NfcFightActivity.class);
        // The card is the same one PlayerItemsTest uses by QR, restoring hp from 60 back to 100.
        tag(reader, "http://qr.example/?scanType=fight_hp&organization=1&password=100001");
        assertTrue(p.app.waitFor(() -> "补血成功".equals(AppDriver.lastToast()), 5000));
        assertEquals(100, p.myInt("hp"));
    }
}
