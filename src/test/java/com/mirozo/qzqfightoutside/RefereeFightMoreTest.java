/*
 * Drives the referee app in Robolectric against the test server to check a respawn fight's result
 * screen, photo and text missions carried over the /im/message websocket, the mission badge on a
 * player's screen, and recovery after the fight socket goes down. It borrows a RefereeFightTest
 * instance for its AppDriver rule, its helpers and its joined players, so that instance's tearDown
 * has to run after every test here. Raw OkHttp websockets play the other side of a mission:
 * websocket() opens them on one shared client and keeps the last one in lastSocket, and tearDown
 * shuts that client's executor.
 */
package com.mirozo.qzqfightoutside;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirozo.qzqfightoutside.fight.refereeNew.RCreateFightActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.fast.RSelectAllFightActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type11.RFightResultType11HActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.RFightingV2HActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.RFightingV2Presenter;
import com.mirozo.qzqfightoutside.player.PlayerFlow;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightInternetDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightMissionDialog;
import com.mirozo.qzqfightoutside.widget.imageDetail.ImageDetailHActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** From the referee's start: the respawn result, photo missions and the badge, a lost fight socket. */
@RunWith(RobolectricTestRunner.class)
public class RefereeFightMoreTest {
    /**
     * Never run as a test itself; it supplies createFight, join, choose, count and tearDown, and
     * its players list collects every socket that join opens.
     */
    private final RefereeFightTest r = new RefereeFightTest();
    /**
     * The rule is r's own driver, so the helpers of r and the code in this class act on the same
     * app.
     */
    @Rule
    public final AppDriver app = r.app;
    /**
     * Set only by the badge test, which is why tearDown checks for null.
     */
    private PlayerFlow player;
    /**
     * Created on the first websocket() call and reused by later calls in the same test.
     */
    private OkHttpClient client;

    @After
    public void tearDown() throws Exception {
        // Turned back on first, in case a test that switched the fight socket off failed before
        // switching it on again.
        AppDriver.server().setFightSocketUp(true);
        // Closes the app, clears the presenter and websocket singletons and closes the sockets of
        // the players that r.join opened.
        r.tearDown();
        if (player != null) {
            player.close();
        }
        if (client != null) {
            // Lets OkHttp's dispatcher threads end once the test's websockets are done.
            client.dispatcher().executorService().shutdown();
        }
    }

    @Test
    public void aRespawnFightEndsInItsResultWithDeathsAndKillsPerTeam() throws Exception {
        app.consentAndLogin("referee");
        app.click("manage_fight");
        app.waitForActivity(RSelectAllFightActivity.class);
        app.click("create_fight_btn");
        app.waitForActivity(RCreateFightActivity.class);
        app.click("select_type");
        // Picks the mode by its shown text in the list dialog that select_type opens.
        r.choose("重生战场");
        app.type("select_time", "30");
        // This kill target comes back on the result screen as target_kill_count.
        app.type("kill_count", "5");
        app.click("setup_btn");
        app.waitForActivity(RFightingV2HActivity.class);
        RFightingV2Presenter presenter = RFightingV2Presenter.getInstance(app.current());
        // Users 2 and 3 join over the raw fight socket with a Ready, one on each team.
        RefereeFightTest.Player red = r.join(2, presenter.getFight(), "红队");
        RefereeFightTest.Player blue = r.join(3, presenter.getFight(), "蓝队");
        // Both team lists must hold their player before the team dialog is closed and the fight is
        // started.
        assertTrue(app.waitFor(() -> presenter.getRedDataList().size() == 1 && presenter.getBlueDataList().size() == 1, 8000));
        app.click("close_img");
        app.click("start_fight_btn");
        assertNotNull(red.waitPush("Start"));
        // red fell twice and is down, blue once and stands
        red.request("HP", "\"team\":\"红队\",\"hp\":0,\"dieCount\":2,\"type\":1");
        blue.request("HP", "\"team\":\"蓝队\",\"hp\":80,\"dieCount\":1,\"type\":1");
        // Waiting for red's death count makes sure the presenter has the HP reports before the
        // fight is ended.
        assertTrue(app.waitFor(() -> presenter.getRedDataList().get(0).dieCount == 2, 5000));
        // during the fight the start button ends it
        app.click("start_fight_btn");
        // Confirms the end of the fight in the dialog that the button opens.
        app.click("确定");
        app.waitForActivity(RFightResultType11HActivity.class);
        assertTrue(app.waitFor(() -> r.count("recyclerView_A") == 1 && r.count("recyclerView_B") == 1, 5000));
        assertEquals("5", app.text("target_kill_count"));
        // Each team's kills equal the other team's deaths: red shows 1, blue's dieCount, and blue
        // shows 2, red's dieCount.
        assertEquals("击杀：1", app.text("red_kill_num"));
        assertEquals("击杀：2", app.text("blue_kill_num"));
        assertEquals("队伍人数：1", app.text("red_num"));
        View row = firstRow((RecyclerView) app.find("recyclerView_A"));
        // The first row of the red list shows red's own death count of 2.
        assertEquals("阵亡：2", ((android.widget.TextView) row.findViewById(R.id.die_count)).getText().toString());
    }

    @Test
    public void aPhotoMissionGoesToTheFightsWebsocketsAndOpensInTheLandscapeViewer() throws Exception {
        int fight = r.createFight("30");
        // The queue receives what user 2's websocket gets after its heartbeat reply has been
        // taken.
        BlockingQueue<JsonObject> pushes = playerWebsocket(fight);
        app.click("close_img");
        app.click("set_mission");
        assertTrue(app.dialog() instanceof FightMissionDialog);
        // the referee's websocket has told the server its fight (heartbeat)
        assertTrue(app.waitFor(() -> AppDriver.server().onWebsocket(fight, 1), 10000));
        // The picked photo is the one the viewer later has to show as a 64 by 48 bitmap.
        Gallery.pickFrom(app, "get_img", Gallery.photo("mission.jpg", 0xFF33AA66), false);
        assertTrue(app.waitFor(() -> "发送成功".equals(AppDriver.lastToast()), 5000));
        // poll returns null if no push came within five seconds, and the next line then throws.
        JsonObject push = pushes.poll(5, TimeUnit.SECONDS);
        // Type 2 is the mission message; the badge test sends its text mission with the same type.
        assertEquals(2, push.get("type").getAsInt());
        assertTrue(push.get("url").getAsString().endsWith(".jpg"));
        // the referee's own board shows it from the same push; a tap opens it full screen
        RecyclerView board = (RecyclerView) app.find("recyclerView");
        // The referee's mission board fills from the same push the player got, with exactly one
        // entry.
        assertTrue(app.waitFor(() -> ((BaseQuickAdapter<?, ?>) board.getAdapter()).getData().size() == 1, 5000));
        View row = firstRow(board);
        assertEquals(View.VISIBLE, row.findViewById(R.id.mission_img).getVisibility());
        app.click(row.findViewById(R.id.mission_img));
        ImageDetailHActivity viewer = app.waitForActivity(ImageDetailHActivity.class);
        ImageView image = viewer.findViewById(R.id.image);
        // the photo itself, not the layout's placeholder
        assertTrue(app.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 48, 5000));
        // a picture that can't be decoded is sent as it is, not as an empty file
        viewer.onBackPressed();
        app.waitForActivity(RFightingV2HActivity.class);
        byte[] broken = new byte[2048];
        Arrays.fill(broken, (byte) 7);
        // 2048 bytes of the value 7 cannot be decoded as an image, yet the upload must still go
        // out.
        Gallery.pickFrom(app, "get_img", IssueArticleTest.file("broken.jpg", broken), false);
        push = pushes.poll(5, TimeUnit.SECONDS);
        // The server keeps the uploaded bytes under the pushed url, so they must match the picked
        // file byte for byte.
        assertArrayEquals(broken, AppDriver.server().file(push.get("url").getAsString()));
    }

    @Test
    public void aMissionWhileTheBoardIsClosedShowsTheBadgeOnThePlayersScreen() throws Exception {
        // A separate player app with its own driver, next to the referee's.
        player = new PlayerFlow("R-001");
        player.fight(1);
        // the player's websocket has told the server its fight (heartbeat)
        assertTrue(player.app.waitFor(() -> AppDriver.server().onWebsocket(player.fightId, 2), 10000));
        // the referee sends a text mission over the websocket
        BlockingQueue<JsonObject> acks = websocket(player.fightId, 1);
        // websocket() leaves the socket it just opened in lastSocket.
        WebSocket referee = lastSocket;
        // A text mission: type 2 and sign 2, with the text, sent into the player's fight.
        referee.send("{\"fight\":" + player.fightId + ",\"user\":1,\"type\":2,\"sign\":2,\"text\":\"守住桥头\"}");
        // While the board is closed the badge has to show one unread mission and be visible.
        assertTrue(player.app.waitFor(() -> "1".equals(player.app.text("mission_count"))
                && player.app.find("mission_count").getVisibility() == View.VISIBLE, 5000));
        player.app.click("mission");
        assertTrue(player.app.dialog() instanceof FightMissionDialog);
        RecyclerView board = (RecyclerView) player.app.find("recyclerView");
        assertTrue(player.app.waitFor(() -> ((BaseQuickAdapter<?, ?>) board.getAdapter()).getData().size() == 1, 5000));
        // Opening the board hides the badge again.
        assertEquals(View.GONE, player.app.find("mission_count").getVisibility());
        // Something beyond the heartbeat reply, which websocket() already consumed, has to reach
        // the referee's socket.
        assertNotNull(acks.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void aLostFightSocketShowsTheInternetDialogUntilTheAppReconnects() throws Exception {
        int fight = r.createFight("30");
        RefereeFightTest.Player red = r.join(2, fight, "红队");
        RFightingV2Presenter presenter = RFightingV2Presenter.getInstance(app.current());
        assertTrue(app.waitFor(() -> presenter.getRedDataList().size() == 1, 8000));
        app.click("close_img");
        // The server stops serving the fight socket, so the app's connection goes down.
        AppDriver.server().setFightSocketUp(false);
        assertTrue(app.waitFor(() -> "重连中".equals(app.text("internet_state")), 5000));
        // no network for five seconds: the dialog comes up
        assertTrue(app.waitFor(() -> app.dialog() instanceof FightInternetDialog, 8000));
        AppDriver.server().setFightSocketUp(true);
        // Both the dialog and the reconnecting state must clear once the socket is served again.
        assertTrue(app.waitFor(() -> app.dialog() == null && "战网".equals(app.text("internet_state")), 8000));
        // the new session is in the fight again: the referee's commands reach the players
        red.socket.close();
        red = r.join(2, fight, "红队");
        app.click("try_fight_btn");
        assertEquals(1, red.waitPush("TryMode").get("mode").getAsInt());
    }

    // ---- helpers ----

    private WebSocket lastSocket;

    /** A websocket to /im/message as user in the fight, signed in with a heartbeat; returns what it receives. */
    private BlockingQueue<JsonObject> websocket(int fight, int user) throws Exception {
        BlockingQueue<JsonObject> in = new LinkedBlockingQueue<>();
        // One client per test, reused by later websocket() calls.
        client = client == null ? new OkHttpClient() : client;
        lastSocket = client.newWebSocket(new Request.Builder().url("ws://" + AppDriver.server().host() + "/im/message").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        // Runs on OkHttp's thread; the test reads the queue with poll from its own
                        // thread.
                        in.add(JsonParser.parseString(text).getAsJsonObject());
                    }
                });
        // A heartbeat (type 1, sign 1) tells the server this socket belongs to that user in that
        // fight.
        lastSocket.send("{\"fight\":" + fight + ",\"user\":" + user + ",\"type\":1,\"sign\":1}");
        // The first message is the heartbeat's reply; it is consumed here, so callers see only
        // later messages.
        assertNotNull(in.poll(5, TimeUnit.SECONDS));
        return in;
    }

    /** A player's websocket in the fight; returns the pushes it gets. */
    private BlockingQueue<JsonObject> playerWebsocket(int fight) throws Exception {
        return websocket(fight, 2);
    }

    /** The first row of a list, scrolled into the window. */
    private View firstRow(RecyclerView rv) {
        return app.row(rv, 0);
    }
}
