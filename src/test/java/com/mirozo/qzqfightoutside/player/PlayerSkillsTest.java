package com.mirozo.qzqfightoutside.player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirozo.qzqfightoutside.AppDriver;
import com.mirozo.qzqfightoutside.fight.userV2New.SetMortarHActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J49 and J51: the gunner's mortar, push-to-talk and the team's voice. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSkillsTest {
    private PlayerFlow p;

    @After
    public void close() throws Exception {
        if (p != null) {
            p.close();
        }
    }

    /** The phone's compass (and step counter): readings go to the listeners the app registered. */
    static SensorManager sensors() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        return sm;
    }

    static void sense(SensorManager sm, int type, float... values) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(type)).setValues(values).setTimestamp(1).build());
    }

    static void role(PlayerFlow p, String role) throws Exception {
        JsonObject r = new JsonObject();
        r.addProperty("targetUser", 2);
        r.add("role", new JsonArray());
        r.getAsJsonArray("role").add(role);
        p.referee.send("Role", p.fightId, r);
    }

    @Test
    public void gunnerAimsByCompassAndFiresAMortarThatTheOthersGet() throws Exception {
        SensorManager sm = sensors();
        p = new PlayerFlow("R-001");
        p.fight(1);
        role(p, "gunner");
        assertTrue(p.app.waitFor(() -> p.presenter().getFightBean().player.role.contains("gunner"), 5000));
        p.app.click("skill");
        p.app.click("set_mortar");
        p.app.waitForActivity(SetMortarHActivity.class);
        PlayerFlow.fix(30.0, 120.0);
        // facing north (the screen is turned: 270), barrel at 81.3 degrees: charge 0 reaches 200 m
        assertTrue(p.app.waitFor(() -> {
            sense(sm, Sensor.TYPE_ORIENTATION, 270f, 0f, 81.30f);
            return p.app.find("sure_btn").isShown();
        }, 5000));
        assertEquals("距        离：200.0", p.app.text("mi"));
        p.app.click("sure_btn");
        p.app.click("send_btn");
        assertTrue(p.app.waitFor(() -> "发射迫击炮成功".equals(AppDriver.lastToast()), 5000));
        // the referee (and every other member) is told of the shell
        assertTrue(p.app.waitFor(() -> p.referee.pushed("Mortar") != null, 3000));
        JsonObject shell = p.referee.pushed("Mortar").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(200, shell.get("distance").getAsInt());
        assertEquals(30.0018, shell.get("lat").getAsDouble(), 0.0001);
        assertEquals(120.0, shell.get("lng").getAsDouble(), 0.0001);
    }
}
