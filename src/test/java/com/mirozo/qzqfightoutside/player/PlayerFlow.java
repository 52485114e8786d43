package com.mirozo.qzqfightoutside.player;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.mirozo.qzqfightoutside.AppDriver;
import com.mirozo.qzqfightoutside.fight.userV2New.ble.BleConnectNewActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.fast.USelectFightActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.prepare.PrepareFightActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirozo.qzqfightoutside.fight.userV2New.type1.UFightingV2HActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.type1.UFightingV2Presenter;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's way from the home screen into a fight, shared by the player's fight tests. */
public class PlayerFlow {
    public final AppDriver app = new AppDriver();
    public RefereeLine referee;
    public FakeGun gun;

    /** The phone: location and Bluetooth on, the permissions the screens ask for granted. */
    public static void phone() {
        Application a = RuntimeEnvironment.getApplication();
        shadowOf(a).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        fix(30.0, 120.0);
    }

    /** A GPS fix at lat/lng. */
    public static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    /** The referee (user 1) connected over the fight socket, and a gun named name. */
    public PlayerFlow(String gunName) throws Exception {
        phone();
        referee = new RefereeLine(AppDriver.server().getFightPort(), 1);
        gun = new FakeGun(gunName, "00:11:22:33:44:55");
    }

    /** player1 logs in, opens the fight list and taps the fight whose mark is mark. */
    public USelectFightActivity openList() {
        app.consentAndLogin("player1");
        app.click("join_fight");
        return app.waitForActivity(USelectFightActivity.class);
    }

    /** On the fight list: taps the first fight, agrees to connect a device, picks the gun. */
    public PrepareFightActivity joinAndConnect() {
        assertTrue(app.waitFor(() -> hasText("演练"), 5000));
        app.click("演练");
        assertTrue(app.waitFor(() -> app.dialog() != null && hasText("设备未连接，是否连接设备？"), 5000));
        app.click("确定");
        connectGun();
        return app.waitForActivity(PrepareFightActivity.class);
    }

    /** On BleConnectNewActivity (the pairing scanner opens over it): back, the gun appears, pick it. */
    public void connectGun() {
        app.waitFor(() -> !(app.current() instanceof BleConnectNewActivity) && app.current() != null
                && app.current().getClass().getSimpleName().startsWith("Scan"), 5000);
        if (!(app.current() instanceof BleConnectNewActivity)) {
            app.current().finish();
        }
        app.waitForActivity(BleConnectNewActivity.class);
        gun.advertise();
        assertTrue(app.waitFor(() -> hasText(gun.device.getName()), 3000));
        app.click(gun.device.getName());
        app.click("确定");
    }

    /** On PrepareFightActivity: the fight's data is shown, press ready. */
    public void ready() {
        assertTrue(app.waitFor(() -> !app.text("fight_life").isEmpty(), 5000));
        app.click("prepare_btn");
    }

    public boolean hasText(String text) {
        try {
            app.find(text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** From the launcher into a started fight of the given type: list, gun, ready, referee starts. */
    public UFightingV2HActivity fight(int type, String... passwords) throws Exception {
        fightId = referee.createFight(fightFields, type, 100, passwords);
        return join(type);
    }

    /** From the launcher into the fight the referee created (fightId), which the referee then starts. */
    public UFightingV2HActivity join(int type) throws Exception {
        openList();
        joinAndConnect();
        ready();
        if (type == 4) {
            app.waitForActivity(com.mirozo.qzqfightoutside.fight.userV2New.type4.UFightingV2Type4HActivity.class);
            referee.command("Start", fightId);
            return null;
        }
        UFightingV2HActivity screen = app.waitForActivity(UFightingV2HActivity.class);
        assertTrue(app.waitFor(() -> presenter().getFightBean() != null && presenter().getFightBean().player != null, 5000));
        referee.command("Start", fightId);
        assertTrue(app.waitFor(() -> presenter().getFightStateValue() == 2, 5000));
        return screen;
    }

    public int fightId;
    /** More fields for the fight the referee creates (e.g. mapFenceId). */
    public final JsonObject fightFields = new JsonObject();

    public UFightingV2Presenter presenter() {
        return UFightingV2Presenter.getInstance(RuntimeEnvironment.getApplication());
    }

    /** This player's record on the server. */
    public JsonObject me() {
        for (JsonElement m : AppDriver.server().fight(fightId).getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("user").getAsInt() == 2) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    public int myInt(String key) {
        JsonObject m = me();
        return m == null || !m.has(key) || m.get(key).isJsonNull() ? -1 : m.get(key).getAsInt();
    }

    /** Ends the run: closes the screens and the app's connections so the next test starts clean. */
    public void close() throws Exception {
        app.close();
        presenter().destroyInstance();
        com.mirozo.qzqfightoutside.fight.userV2New.type4.UFightingV2Type4Presenter.getInstance(RuntimeEnvironment.getApplication()).destroyInstance();
        com.mirozo.qzqfightoutside.fight.serviceNew.SocketService.clearInstance();
        com.mirozo.qzqfightoutside.fight.serviceNew.WebSocketService.clearInstance();
        com.mirozo.qzqfightoutside.fight.serviceNew.BleService.clearInstance();
        referee.close();
    }
}
