/*
 * Exercises a player's items during a fight: QR cards that restore hp or give a helmet, a medic
 * healing a teammate by NFC and then by QR, an air drop taken from the map, and a type-2 fight
 * ended with a password. scan() opens the scanner from the fight screen and hands it a code URL
 * directly instead of reading one through the camera. Each test then waits on toasts, on the
 * player's fields and on frames written to the gun, all through the same PlayerFlow that close()
 * shuts afterwards.
 */
package com.mirozo.qzqfightoutside.player;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.google.gson.JsonObject;
import com.mirozo.qzqfightoutside.AppDriver;
import com.mirozo.qzqfightoutside.QRcode.ScanFightMedicQRcodeActivity;
import com.mirozo.qzqfightoutside.QRcode.ScanFightQRcodeActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.type1.UFightResultHActivity;
import com.mirozo.qzqfightoutside.nfc.NfcFightMedicActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resource cards, the medic, air drops and ending a fight by password. */
@RunWith(RobolectricTestRunner.class)
public class PlayerItemsTest {
    private PlayerFlow p;

    @After
    public void close() throws Exception {
        if (p != null) {
            p.close();
        }
    }

    /**
     * Callers must be on the fight screen, where the scan button lives. The 50 ms idle lets the
     * scanner's result handling run before the caller asserts.
     */
    private static void scan(PlayerFlow p, String code) {
        p.app.click("scan");
        ScanFightQRcodeActivity scanner = p.app.waitForActivity(ScanFightQRcodeActivity.class);
        scanner.onResultCallback(code);
        p.app.idle(50);
    }

    @Test
    public void cardsByQrRestoreHpAndGiveAHelmetThatAbsorbsAHit() throws Exception {
        p = new PlayerFlow("R-001");
        p.fight(1);
        // Dropping hp to 60 first gives the card something to restore, so a later 100 proves the
        // card worked.
        p.gun.send(FakeGun.shot(60, 0, 0, 33, 0, 1, 0));
        assertTrue(p.app.waitFor(() -> p.myInt("hp") == 60, 5000));
        scan(p, "http://qr.example/?scanType=fight_hp&organization=1&password=100001");
        assertTrue(p.app.waitFor(() -> "补血成功".equals(AppDriver.lastToast()), 5000));
        assertEquals(100, p.myInt("hp"));
        // The restored hp must also reach the gun, shown by a frame looked up under 0x47.
        assertTrue(p.app.waitFor(() -> p.gun.lastWritten(0x47) != null, 3000));
        // a helmet of another organization is refused before anything is sent
        int helmetBefore = p.myInt("helmetDurability");
        // Durability is recorded first so the refusal can be shown to leave it unchanged.
        // Organization 9 is the only difference from the accepted card two lines below.
        scan(p, "http://qr.example/?scanType=fight_helmet&organization=9&password=200001");
        assertEquals("非可用头盔", AppDriver.lastToast());
        assertEquals(helmetBefore, p.myInt("helmetDurability"));
        scan(p, "http://qr.example/?scanType=fight_helmet&organization=1&password=200001");
        assertTrue(p.app.waitFor(() -> p.myInt("helmetDurability") == 100, 5000));
        // The helmet is likewise sent to the gun, under 0x4C.
        assertTrue(p.app.waitFor(() -> p.gun.lastWritten(0x4C) != null, 3000));
        // the helmet takes the next hit: hp stays, durability drops
        p.gun.send(FakeGun.shot(100, 70, 0, 33, 1, 1, 0));
        // Durability falls from 100 to 70 while hp stays at its restored 100.
        assertTrue(p.app.waitFor(() -> p.myInt("helmetDurability") == 70, 5000));
        assertEquals(100, p.myInt("hp"));
        // the same card twice is refused by the server
        scan(p, "http://qr.example/?scanType=fight_hp&organization=1&password=100001");
        // This is the same password, 100001, as the first card. The refusal comes from the server,
        // so its toast is awaited, unlike the local refusal above, which is checked at once.
        assertTrue(p.app.waitFor(() -> "卡片已使用".equals(AppDriver.lastToast()), 5000));
    }

    @Test
    public void medicHealsATeammateByNfc() throws Exception {
        // The test device must report NFC support, because the heal below goes through the NFC
        // reader.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        p = new PlayerFlow("R-001");
        p.fight(1);
        // a teammate with the gun R-002, hurt
        RefereeLine mate = new RefereeLine(AppDriver.server().getFightPort(), 3);
        // The teammate joins the same team with gun R-002 and then reports hp 30, which leaves
        // room for a heal.
        mate.command("Ready", p.fightId, "team", "红队", "bleName", "R-002", "life", 100);
        mate.command("HP", p.fightId, "hp", 30, "hpCount", 1);
        JsonObject role = new JsonObject();
        // targetUser 2 is this player, as the wait below on the player's own role shows.
        role.addProperty("targetUser", 2);
        role.add("role", new com.google.gson.JsonArray());
        role.getAsJsonArray("role").add("medic");
        p.referee.send("Role", p.fightId, role);
        // the medic's skill waits under the skill button, which opens it
        assertTrue(p.app.waitFor(() -> p.presenter().getFightBean().player.role.contains("medic"), 5000));
        p.app.click("skill");
        p.app.click("set_medical");
        p.app.waitForActivity(ScanFightMedicQRcodeActivity.class);
        // The adapter is enabled only once the medic scanner is in front, and it is taken from
        // that activity.
        shadowOf(NfcAdapter.getDefaultAdapter(p.app.current())).setEnabled(true);
        p.app.click("open_nfc_layout");
        NfcFightMedicActivity nfc = p.app.waitForActivity(NfcFightMedicActivity.class);
        NdefMessage tag = new NdefMessage(NdefRecord.createUri(Uri.parse("http://qr.example/?scanType=ble_name&bleName=R-002")));
        // The tag arrives as an NDEF-discovered intent carrying the ble_name code for R-002,
        // delivered straight to the reader.
        nfc.onNewIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{tag}));
        assertTrue(p.app.waitFor(() -> "医疗成功".equals(AppDriver.lastToast()), 5000));
        // Members index 1 is the teammate, who joined second. A rise from 30 to 80 means one heal
        // adds 50.
        JsonObject m = AppDriver.server().fight(p.fightId).getAsJsonArray("members").get(1).getAsJsonObject();
        assertEquals(80, m.get("hp").getAsInt());
        // and again by the teammate's QR code (up to the full life)
        p.app.click("set_medical");
        ScanFightMedicQRcodeActivity qr = p.app.waitForActivity(ScanFightMedicQRcodeActivity.class);
        qr.onResultCallback("http://qr.example/?scanType=ble_name&bleName=R-002");
        // A second heal of 50 from 80 would give 130, so reaching exactly 100 shows the heal stops
        // at the life of 100 the teammate joined with.
        assertTrue(p.app.waitFor(() -> AppDriver.server().fight(p.fightId).getAsJsonArray("members").get(1).getAsJsonObject()
                .get("hp").getAsInt() == 100, 5000));
        mate.close();
    }

    @Test
    public void airDropIsPickedUpAndATypeTwoFightEndsByPassword() throws Exception {
        p = new PlayerFlow("R-001");
        // The second argument, 8888, is the password that ends this fight further down.
        p.fight(2, "8888");
        com.google.gson.JsonArray types = new com.google.gson.JsonArray();
        types.add("armor2");   // as the referee's screen names a level-2 armor
        JsonObject drop = new JsonObject();
        drop.addProperty("lat", "30.0");
        drop.addProperty("lng", "120.0");
        drop.add("types", types);
        p.referee.send("AirDrop", p.fightId, drop);
        // standing in the drop's radius (fixes every second) lists its package; tapping it takes the armor
        assertTrue(p.app.waitFor(() -> {
            // Each poll fixes the player about 1 m from the drop point. The package must be both
            // listed and visible before it can be tapped.
            PlayerFlow.fix(30.00001, 120.00001);
            return p.hasText("二级甲") && p.app.find("二级甲").isShown();
        }, 10000));
        p.app.click("二级甲");
        assertTrue(p.app.waitFor(() -> p.myInt("armorDurability") == 100, 5000));
        // The armor2 type yields level 2 with durability 100.
        assertEquals(2, p.myInt("armorLevel"));
        // a wrong password is refused, the referee's ends the fight
        p.app.click("password");
        p.app.type("content", "1234");
        p.app.click("sure_btn");
        // 1234 does not match 8888, so the fight goes on and the refusal shows as a toast.
        assertTrue(p.app.waitFor(() -> "密码错误".equals(AppDriver.lastToast()), 5000));
        p.app.click("password");
        p.app.type("content", "8888");
        p.app.click("sure_btn");
        p.app.waitForActivity(UFightResultHActivity.class);
        // With the right password the type-1 result screen opens and the server's fight record
        // names the winning team.
        assertEquals("红队", AppDriver.server().fight(p.fightId).get("winTeam").getAsString());
    }
}
