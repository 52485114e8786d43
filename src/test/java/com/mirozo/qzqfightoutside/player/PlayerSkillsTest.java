/*
 * Tests the gunner's mortar and push-to-talk voice. sensors() registers a compass and a step
 * counter with Robolectric's sensor manager, and sense() pushes one reading to whatever listeners
 * the app registered, so aiming is driven by readings. role() sends the referee's Role message for
 * user 2, this player. The mortar test aims, fires and reads the shell pushed to the referee. The
 * voice test records through touch events, checks the uploaded WAV, and then sends a teammate's
 * voice over HTTP and waits for its notice on screen.
 */
package com.mirozo.qzqfightoutside.player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirozo.qzqfightoutside.AppDriver;
import com.mirozo.qzqfightoutside.fight.userV2New.SetMortarHActivity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mirozo.qzqfightoutside.http.HttpResultData.BaseResultBean;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketFileAccept;
import com.mirozo.qzqfightoutside.fight.voice.VoiceAudioTouch;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gunner's mortar, push-to-talk and the team's voice. */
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
        // Both sensors must be added before sense() runs, because it looks them up with
        // getDefaultSensor.
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        return sm;
    }

    static void sense(SensorManager sm, int type, float... values) {
        // Each reading gets timestamp 1, and values are passed in the order given.
        // PlayerHazardsTest uses this for step counts too.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(type)).setValues(values).setTimestamp(1).build());
    }

    /**
     * targetUser 2 is this player, as the role waits in the callers show.
     */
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
        // The gunner's own fix at 30.0, 120.0 is the origin from which the landing point is worked
        // out.
        PlayerFlow.fix(30.0, 120.0);
        // facing north (the screen is turned: 270), barrel at 81.3 degrees: charge 0 reaches 200 m
        assertTrue(p.app.waitFor(() -> {
            // The reading is resent on every poll so one lands once the screen is listening.
            // sure_btn showing means a reading was taken.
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
        // 200 m north of 30.0 is 200 divided by about 111,000 m per degree, roughly 0.0018 degree,
        // so the latitude is 30.0018 and the longitude stays 120.0.
        assertEquals(30.0018, shell.get("lat").getAsDouble(), 0.0001);
        assertEquals(120.0, shell.get("lng").getAsDouble(), 0.0001);
    }

    /**
     * The event uses the same down and event time at point 10, 10, and is recycled once
     * dispatched.
     */
    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void pushToTalkGoesToTheTeamAndATeammatesVoiceIsPlayed() throws Exception {
        // Every media source reports a 500 ms duration with no preparation delay, so the
        // teammate's voice can play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        p = new PlayerFlow("R-001");
        p.fight(1);
        RefereeLine mate = new RefereeLine(AppDriver.server().getFightPort(), 3);
        mate.command("Ready", p.fightId, "team", "红队", "bleName", "R-002", "life", 100);
        // Two red members means this player plus the teammate, so the team has someone to hear the
        // voice.
        assertTrue(p.app.waitFor(() -> p.presenter().getRedDataList().size() == 2, 5000));
        // hold to talk for more than a second, then let go
        View speak = p.app.reach(p.app.find("speak"));
        touch(speak, MotionEvent.ACTION_DOWN);
        touch(speak, MotionEvent.ACTION_MOVE);
        assertEquals("正在录音", p.app.text("record_text"));
        // 1300 ms of holding passes the one-second mark.
        p.app.idle(1300);
        touch(speak, MotionEvent.ACTION_UP);
        assertTrue(p.app.waitFor(() -> "已发送".equals(AppDriver.lastToast()), 5000));
        JsonObject voice = null;
        for (com.google.gson.JsonElement m : AppDriver.server().missions()) {
            if (m.getAsJsonObject().get("fight").getAsInt() == p.fightId) {
                // The loop keeps the last mission for this fight, so voice is the most recent
                // upload.
                voice = m.getAsJsonObject();
            }
        }
        assertEquals(WebSocketFileAccept.FILE_TYPE_VOICE, voice.get("type").getAsInt());
        assertEquals("红队", voice.get("team").getAsString());
        byte[] wav = AppDriver.server().file(voice.get("url").getAsString());
        // A WAV file begins with the ASCII bytes RIFF, so the upload is a real recording.
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // the teammate's phone sends a voice: the server pushes it over the websocket, this phone plays it
        RetrofitHttpTask.sendFightVoice(p.app.current(), "token-player2", p.fightId, 3, WebSocketFileAccept.FILE_TYPE_VOICE,
                "红队", "", VoiceAudioTouch.getPath(p.app.current()), new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean result) {
                    }

                    @Override
                    public void onError(Throwable e, String errorMsg) {
                    }

                    @Override
                    public void onFailure(int code, String res) {
                    }
                });
        assertTrue(p.app.waitFor(() -> p.app.find("voice_notice").isShown(), 5000));
        // The notice must name the teammate followed by the speaking string.
        assertEquals("队员二  " + p.app.current().getString(com.mirozo.qzqfightoutside.R.string.speaking), p.app.text("voice_notice"));
        mate.close();
    }
}
