/*
 * Robolectric tests that drive the referee's side of a free-for-all (type 4) fight, acting through
 * the AppDriver rule on the app's screens and through SocketPlayer connections for the other users
 * of the fight. Each test logs in as the referee, gets a fight either from the create screen or
 * from a socket message, lets players report ready, and then checks views, map overlays and the
 * messages the players receive. Which fight the screen is bound to is read back from the presenter
 * singleton, which closeScreens destroys after every test. The talk test also opens its own OkHttp
 * websocket and sends signed HTTP calls the way a player's screen would.
 */
package com.mirozo.qzqfightoutside;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.fight.refereeNew.RCreateFightActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.SetPoisonHActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.fast.RSelectAllFightActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.SetAirDropHActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.SetAirRaidHActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type4.RFightResultType4HActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type4.RFightingV2Type4HActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type4.RFightingV2Type4Presenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.WebSocketService;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The referee runs a free-for-all fight (type 4) and sees its result. */
@RunWith(RobolectricTestRunner.class)
public class RefereeType4Test {
    /**
     * The tests reach the app only through this rule and the SocketPlayer connections;
     * closeScreens calls its close() after each test.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /** Closes the screens this test opened, so the shared socket stops calling them in later tests. */
    @After
    public void closeScreens() {
        app.close();
        // the presenter is a process-wide singleton: the next test's fight gets a new one (and a new websocket)
        if (MainApplication.refereeFightPresenter != null) {
            MainApplication.refereeFightPresenter.destroyInstance();
        }
        WebSocketService.clearInstance();
    }

    /** From home: manage fights, create a 求生模式 fight; returns its screen. */
    private RFightingV2Type4HActivity createType4Fight() {
        app.consentAndLogin("referee");
        app.click("manage_fight");
        app.waitForActivity(RSelectAllFightActivity.class);
        app.click("create_fight_btn");
        app.waitForActivity(RCreateFightActivity.class);
        app.click("select_type");
        // This needs the list dialog that the select_type click just opened; pick fails if a
        // different dialog is on top.
        pick("求生模式");
        app.click("setup_btn");
        return app.waitForActivity(RFightingV2Type4HActivity.class);
    }

    /** Picks an item of the list dialog on top by its text. */
    private void pick(String item) {
        // The cast assumes the top dialog is an androidx AlertDialog; any other kind throws
        // ClassCastException instead of reaching the AssertionError below.
        AlertDialog d = (AlertDialog) app.dialog();
        ListView list = d.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by String.valueOf, so an item's toString must equal the given text
            // exactly.
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                app.click(app.row(list, i));
                // The short idle lets the click handler run and the dialog close before the
                // caller's next step.
                app.idle(50);
                return;
            }
        }
        // Also reached when the list is empty.
        throw new AssertionError("no item " + item);
    }

    private static int fight() {
        // Returns the fight id held by the presenter singleton, which is the fight the open screen
        // shows; tests compare it with the id the server assigned.
        return RFightingV2Type4Presenter.getInstance(RuntimeEnvironment.getApplication()).getFight();
    }

    private int rows() {
        // The lookup is by id name on whichever screen is current, so on the result screen this
        // counts rank rows instead of members.
        RecyclerView list = (RecyclerView) app.find("recyclerView");
        return list.getAdapter().getItemCount();
    }

    private List<String> markers(Activity a) {
        AMap map = ((MapView) a.findViewById(R.id.gaode_map_view)).getMap();
        List<String> titles = new ArrayList<>();
        // Titles are compared later against texts such as QZQ-GUN-2, where the number matches the
        // id passed to a SocketPlayer.
        for (Marker m : map.getMapScreenMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    private static AMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.gaode_map_view)).getMap();
    }

    private static boolean hasCircle(Activity a, double radius) {
        for (Object o : map(a).getOverlays()) {
            // The radius is compared exactly; the int circleR from presenterCircleRadius widens to
            // the same double, so no tolerance is needed.
            if (o instanceof Circle && ((Circle) o).getRadius() == radius) {
                return true;
            }
        }
        return false;
    }

    /** Taps the member row at position (in the member list that slides in) and picks an action from its dialog. */
    private void memberAction(int position, String action) {
        // The member rows are only reachable once the team list has slid in, which is why it is
        // opened first.
        RefereeFightTest.openTeamList(app);
        RecyclerView list = recycler("recyclerView");
        app.click(app.row(list, position));
        app.idle(50);
        pick(action);
    }

    @Test
    public void refereeRunsAFreeForAllFightToItsResult() throws Exception {
        RFightingV2Type4HActivity screen = createType4Fight();
        int fight = fight();
        // Try-with-resources closes both connections even when an assertion fails. Ids 2 and 3
        // come back in the marker titles and in the Delete message's targetUser.
        try (SocketPlayer p1 = new SocketPlayer(2); SocketPlayer p2 = new SocketPlayer(3)) {
            p1.ready(fight, 30.0001, 120.0001);
            p2.ready(fight, 30.0002, 120.0002);
            assertTrue(app.waitFor(() -> rows() == 2, 5000));
            assertEquals("2", app.text("all_num"));

            // poison circle before the start
            app.click("set_poison");
            Activity poison = app.waitForActivity(SetPoisonHActivity.class);
            // A single map click sets the circle's centre; the radius asserted later comes from
            // the presenter's fight bean.
            map(poison).performMapClick(new LatLng(30.0, 120.0));
            app.click("next_btn");
            app.click("sure_btn");
            // Confirming closes the poison screen, and the server pushes the circle to players
            // before the fight starts.
            assertTrue(app.waitFor(() -> app.current() == screen, 5000));
            assertTrue(app.waitFor(() -> p1.got("Circle"), 5000));

            // The same button starts the fight here and stops it further down.
            app.click("start_fight_btn");
            assertTrue(app.waitFor(() -> app.text("fight_state").equals(screen.getString(R.string.fighting)), 5000));
            assertTrue(app.waitFor(() -> p1.got("Start"), 5000));
            // the players' positions and the circle on the referee's map
            p1.send("Location", fight, "lat", "30.0003", "lng", "120.0003", "showList", 0, "steps", 1);
            assertTrue(app.waitFor(() -> markers(screen).contains("QZQ-GUN-2") && markers(screen).contains("QZQ-GUN-3")
                    && hasCircle(screen, presenterCircleRadius()), 8000));

            // air raid and air drop
            app.click("set_air_raid");
            Activity raid = app.waitForActivity(SetAirRaidHActivity.class);
            // For a raid, next comes before the map click; for a drop, an item (a helmet) is added
            // first, then next, then the map click.
            app.click("air_raid_next");
            map(raid).performMapClick(new LatLng(30.0005, 120.0005));
            app.click("air_raid_sure");
            assertTrue(app.waitFor(() -> app.current() == screen && p1.got("AirRaid"), 5000));
            app.click("set_air_drop");
            Activity drop = app.waitForActivity(SetAirDropHActivity.class);
            app.click("helmet_add");
            app.click("air_drop_next");
            map(drop).performMapClick(new LatLng(30.0006, 120.0006));
            app.click("air_drop_sure");
            assertTrue(app.waitFor(() -> app.current() == screen && p1.got("AirDrop"), 5000));
            assertTrue(app.waitFor(() -> markers(screen).contains("轰炸") && markers(screen).contains("空投"), 8000));

            // gun lock; player 2 is hit to 0
            memberAction(0, "枪支上锁");
            assertTrue(app.waitFor(() -> "锁枪成功".equals(AppDriver.lastToast()), 5000));
            assertTrue(app.waitFor(() -> p1.got("GunLock"), 5000));
            // Player 3 reports hp 0, so the survivor count drops from 2 to 1.
            p2.send("HP", fight, "hp", 0, "type", 1);
            assertTrue(app.waitFor(() -> app.text("exist_num").equals("1"), 5000));

            // stop: the result screen ranks the players by survival
            app.click("start_fight_btn");
            // Stopping asks for confirmation; the dialog button is found by its text.
            app.click("确定");
            app.waitForActivity(RFightResultType4HActivity.class);
            assertTrue(app.waitFor(() -> app.text("all_rank").equals("2"), 8000));
            RecyclerView ranks = recycler("recyclerView");
            // The survivor ranks first. For the player who was out, the test checks only the
            // leading zero fields of the survival time, because the seconds depend on timing.
            assertEquals("队员一", rowText(ranks, 0, R.id.user_name));
            assertEquals("队员二", rowText(ranks, 1, R.id.user_name));
            assertTrue(rowText(ranks, 1, R.id.exist_time).startsWith("00:00:"));
        }
    }

    @Test
    public void aPlayerRemovedMidFightLeavesTheListOpenedFromTheFightList() throws Exception {
        app.consentAndLogin("referee");
        // desk acts as user 1, a second referee device, and sends its requests over the socket.
        try (SocketPlayer desk = new SocketPlayer(1); SocketPlayer p1 = new SocketPlayer(2); SocketPlayer p2 = new SocketPlayer(3)) {
            // another referee device created the fight; both players are ready and it has started
            int fight = desk.reply(desk.send("Fight", 0, "fightTypeId", 4, "duration", 0, "life", 100, "mark", "自由战"))
                    .getAsJsonObject("data").get("fight").getAsInt();
            p1.ready(fight, 30.0001, 120.0001);
            p2.ready(fight, 30.0002, 120.0002);
            // The fight is already running before this screen opens, so the screen must load its
            // state from the server.
            desk.reply(desk.send("Start", fight));
            app.click("manage_fight");
            app.waitForActivity(RSelectAllFightActivity.class);
            assertTrue(app.waitFor(() -> recycler("recyclerView").getAdapter().getItemCount() >= 1, 5000));
            // Opens row 0 on the assumption that the fight just created is listed first.
            app.click(app.row(recycler("recyclerView"), 0));
            RFightingV2Type4HActivity screen = app.waitForActivity(RFightingV2Type4HActivity.class);
            assertEquals(fight, fight());
            assertTrue(app.waitFor(() -> rows() == 2 && app.text("exist_num").equals("2"), 5000));

            // kicked: stays listed as out
            memberAction(1, "踢出对局");
            assertTrue(app.waitFor(() -> app.text("exist_num").equals("1") && p2.got("Out"), 5000));
            assertEquals(2, rows());
            // removed by the other device: the row goes and does not come back with the next refresh
            desk.reply(desk.send("Delete", fight, "targetUser", 3));
            assertTrue(app.waitFor(() -> rows() == 1, 5000));
            app.click("refresh_btn");
            // The idle gives the refresh time to come back before the row count is checked again.
            app.idle(1000);
            assertEquals(1, rows());
        }
    }

    @Test
    public void refereeAndAPlayerTalkOnTheFreeForAllScreen() throws Exception {
        // The talk button records audio, so the permission is granted before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected so the test can check which one started
        // and with what source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every data source reports a 1000 ms length, so preparing any source succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        createType4Fight();
        int fight = fight();
        BlockingQueue<JsonObject> pushes = new LinkedBlockingQueue<>();
        OkHttpClient client = new OkHttpClient();
        try (SocketPlayer p1 = new SocketPlayer(2)) {
            p1.ready(fight, 30.0001, 120.0001);
            assertTrue(app.waitFor(() -> rows() == 1, 5000));
            // player 1's websocket, as the player's screen opens it
            WebSocket ws = client.newWebSocket(new Request.Builder().url("ws://" + AppDriver.server().host() + "/im/message").build(),
                    new WebSocketListener() {
                        @Override
                        public void onMessage(WebSocket webSocket, String text) {
                            pushes.add(JsonParser.parseString(text).getAsJsonObject());
                        }
                    });
            // Joins the fight's message socket as user 2. The first push received is taken as the
            // join's answer; if none arrives within 5 s, poll returns null and the assert fails.
            ws.send("{\"fight\":" + fight + ",\"user\":2,\"type\":1,\"sign\":1}");
            assertNotNull(pushes.poll(5, TimeUnit.SECONDS));

            // the referee holds the talk button for a second and a half: the player gets the voice
            View speak = app.reach(app.find("speak"));
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            long down = SystemClock.uptimeMillis();
            // The return value is ignored; the wait only lets the clock pass 1.5 s while the
            // button is held.
            app.waitFor(() -> SystemClock.uptimeMillis() - down >= 1500, 10000);
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            assertTrue(app.waitFor(() -> "已发送".equals(AppDriver.lastToast()), 5000));
            JsonObject push = pushes.poll(5, TimeUnit.SECONDS);
            // Type 3 marks a voice, and user 1 is the referee. The stored file must begin with the
            // RIFF header of a WAV recording.
            assertEquals(3, push.get("type").getAsInt());
            assertEquals(1, push.get("user").getAsInt());
            assertEquals("RIFF", new String(AppDriver.server().file(push.get("url").getAsString()), 0, 4, StandardCharsets.US_ASCII));

            // player 1 talks: the referee's screen plays it from its URL
            assertTrue(app.waitFor(() -> AppDriver.server().onWebsocket(fight, 1), 5000));
            String url = playerSendsVoice(client, fight);
            assertTrue(app.waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED, 5000));
            // The referee plays from the local media path derived from the URL, not from the URL
            // itself.
            assertEquals(DataSource.toDataSource(ImageVideoUtils.getFightMissionMediaPath(url)), players.get(0).getDataSource());
            ws.close(1000, null);
        } finally {
            // Stops OkHttp's dispatcher threads so that they do not outlive the test.
            client.dispatcher().executorService().shutdown();
        }
    }

    /** Player 1 sends a voice as its screen does (POST im/file, type 3); returns its stored URL from the history. */
    private static String playerSendsVoice(OkHttpClient client, int fight) throws Exception {
        // The upload must return status 200. The URL is then read back from the voice history
        // starting at 0, taking entry 0 as this voice.
        String base = AppDriver.server().baseUrl() + "/im/";
        RequestBody wav = RequestBody.create(MediaType.parse("audio/wav"), "RIFF-player".getBytes(StandardCharsets.US_ASCII));
        try (Response r = client.newCall(signed(base + "file?fight=" + fight + "&user=2&type=3&team=&text=")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "file.wav", wav).build()).build()).execute()) {
            assertEquals(200, JsonParser.parseString(r.body().string()).getAsJsonObject().get("status").getAsInt());
        }
        try (Response r = client.newCall(signed(base + "history?fight=" + fight + "&type=3&team=&from=0").build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("url").getAsString();
        }
    }

    private static Request.Builder signed(String url) {
        // Every call is signed as user 2 from the current time; trim drops any whitespace around
        // the computed signature before it is sent as a header.
        long time = System.currentTimeMillis();
        return new Request.Builder().url(url).header("User", "2").header("TimeStamp", String.valueOf(time))
                .header("Signature", RetrofitHttpTask.getSignature(2, time, "token-player1").trim());
    }

    private RecyclerView recycler(String id) {
        return (RecyclerView) app.find(id);
    }

    private String rowText(RecyclerView list, int position, int id) {
        return ((TextView) app.row(list, position).findViewById(id)).getText().toString();
    }

    private static int presenterCircleRadius() {
        // Reads the radius the presenter holds for the fight, so the map check follows whatever
        // the server stored instead of a fixed number.
        return RFightingV2Type4Presenter.getInstance(RuntimeEnvironment.getApplication()).getFightBean().circleR;
    }
}
