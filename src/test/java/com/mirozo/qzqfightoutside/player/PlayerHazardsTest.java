package com.mirozo.qzqfightoutside.player;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirozo.qzqfightoutside.AppDriver;
import com.mirozo.qzqfightoutside.fight.bean.FightChatBean;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The fence, the poison circle, bleeding, air raids and shells, and the steps walked. */
@RunWith(RobolectricTestRunner.class)
public class PlayerHazardsTest {
    private PlayerFlow p;

    @After
    public void close() throws Exception {
        if (p != null) {
            p.close();
        }
    }

    /** A square fence of half-side d degrees around lat/lng, as the club's fence screen stores it. */
    static String square(double lat, double lng, double d) {
        JsonArray points = new JsonArray();
        double[][] corners = {{lat - d, lng - d}, {lat - d, lng + d}, {lat + d, lng + d}, {lat + d, lng - d}};
        for (double[] c : corners) {
            JsonObject o = new JsonObject();
            o.addProperty("lat", String.valueOf(c[0]));
            o.addProperty("lng", String.valueOf(c[1]));
            points.add(o);
        }
        return points.toString();
    }

    boolean chat(String line) {
        for (FightChatBean c : new java.util.ArrayList<>(p.presenter().getFightChatList())) {
            if (line.equals(c.content)) {
                return true;
            }
        }
        return false;
    }

    /** Walks to lat/lng and waits until the gun was told frame (fixes every half second). */
    void walkUntil(double lat, double lng, byte[] frame) {
        p.gun.written.clear();
        assertTrue(p.app.waitFor(() -> {
            PlayerFlow.fix(lat, lng);
            p.app.idle(500);
            return p.gun.wrote(frame);
        }, 8000));
    }

    @Test
    public void leavingTheFenceOrTheCirclePoisonsTheGunAndStepsAreReported() throws Exception {
        SensorManager sm = PlayerSkillsTest.sensors();
        p = new PlayerFlow("R-001");
        p.fightFields.addProperty("mapFenceId", AppDriver.server().addFence("围栏", square(30.0, 120.0, 0.002)));
        p.fight(1);
        // the step counter's first reading is the baseline, the next ones add up
        PlayerSkillsTest.sense(sm, Sensor.TYPE_STEP_COUNTER, 1000f);
        PlayerSkillsTest.sense(sm, Sensor.TYPE_STEP_COUNTER, 1012f);
        // they go out with the position (the next fix), every 3 s
        assertTrue(p.app.waitFor(() -> {
            PlayerFlow.fix(30.0, 120.0);
            return p.myInt("steps") == 12;
        }, 8000));
        // out of the fence: poisoned; the gun then reports the poison
        walkUntil(30.003, 120.0, BleStateBean.setPoison(1, 0));
        assertTrue(chat("你已在围栏外"));
        p.gun.send(FakeGun.shot(90, 0, 0, 33, 0, 1, 1));
        assertTrue(p.app.waitFor(() -> p.myInt("poison") == 1, 5000));
        // back inside: cured
        walkUntil(30.0, 120.0, BleStateBean.setPoison(0, 0));
        p.gun.send(FakeGun.shot(90, 0, 0, 33, 0, 2, 0));
        assertTrue(p.app.waitFor(() -> p.myInt("poison") == 0, 5000));
        // the referee's poison circle (50 m round a point 167 m north) leaves the player outside
        p.referee.command("Circle", p.fightId, "lat", "30.0015", "lng", "120.0", "radius", 50, "distance", 0, "intervals", 0);
        walkUntil(30.0, 120.0, BleStateBean.setPoison(1, 0));
        assertTrue(chat("你已被毒气笼罩"));
    }

    @Test
    public void theGunsBleedFrameShowsBleedingAndItsStopFrameEndsIt() throws Exception {
        p = new PlayerFlow("R-001");
        p.fight(1);
        View bleed = p.app.find("fight_bleed");
        assertTrue(p.app.waitFor(() -> bleed.getVisibility() == View.GONE, 3000));
        // 0x45: the gun bleeds; the server gets it as poison 1, the screen shows the bleed effect
        p.gun.send(BleStateBean.setPoison(1, 0));
        assertTrue(p.app.waitFor(() -> p.myInt("poison") == 1 && bleed.getVisibility() == View.VISIBLE, 5000));
        // the gun takes the hp while bleeding and reports it (with poison 1)
        p.gun.send(FakeGun.shot(95, 0, 0, 33, 0, 1, 1));
        assertTrue(p.app.waitFor(() -> p.myInt("hp") == 95, 5000));
        p.gun.send(FakeGun.shot(90, 0, 0, 33, 0, 2, 1));
        assertTrue(p.app.waitFor(() -> p.myInt("hp") == 90, 5000));
        assertEquals(View.VISIBLE, bleed.getVisibility());
        // 0x46 with 0 (the stanching device): echoed to the gun, bleeding ends on the server and the screen
        byte[] stop = {0x02, 0x46, 0x10, 0x10, 0x00, 0x00, 0x00, 0x03};
        p.gun.send(stop);
        assertTrue(p.app.waitFor(() -> p.myInt("poison") == 0 && bleed.getVisibility() == View.GONE && p.gun.wrote(stop), 5000));
        assertEquals(90, p.myInt("hp"));
    }

    @Test
    public void anAirRaidAndAShellWhereThePlayerStandsTakeHp() throws Exception {
        p = new PlayerFlow("R-001");
        p.fight(1);
        assertTrue(p.app.waitFor(() -> p.presenter().getLocationAccept() != null, 5000));
        JsonObject raid = new JsonObject();
        raid.addProperty("lat", "30.0");
        raid.addProperty("lng", "120.0");
        raid.addProperty("radius", 50);
        raid.addProperty("damage", 20);
        raid.addProperty("countDown", 0);
        JsonObject raids = new JsonObject();
        raids.add("array", new JsonArray());
        raids.getAsJsonArray("array").add(raid);
        p.referee.send("AirRaid", p.fightId, raids);
        walkUntil(30.0, 120.0, BleStateBean.setHurtHp(80));
        assertTrue(p.app.waitFor(() -> p.myInt("hp") == 80, 5000));
        assertTrue(chat("你被轰炸，生命值80"));
        // an enemy gunner's shell (damage 30, 10 m) lands on the player
        p.referee.command("Mortar", p.fightId, "gunnerLat", "30.002", "gunnerLng", "120.0", "lat", "30.0", "lng", "120.0",
                "distance", 222, "chargeNum", 0, "countDown", 0);
        walkUntil(30.0, 120.0, BleStateBean.setHurtHp(50));
        assertTrue(p.app.waitFor(() -> p.myInt("hp") == 50, 5000));
    }
}
