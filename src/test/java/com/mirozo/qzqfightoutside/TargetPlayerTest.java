/*
 * Drives the player's target-range screens in Robolectric through AppDriver, while a referee
 * TargetClient sets up rooms and reads back their server state. Short-lived TargetClient instances
 * stand in for other parties: id 0 acts as a target sending "Shot", and the player ids act from
 * elsewhere. Each test creates a room, opens the room list as player1, and checks both the
 * on-screen texts and the group record that group() fetches. Rooms are removed before each test
 * and the referee connection is closed after it, so every test starts from an empty room list.
 */
package com.mirozo.qzqfightoutside;

import com.google.gson.JsonObject;
import com.mirozo.qzqfightoutside.fighttarget.user.UTargetRoomDetailActivity;
import com.mirozo.qzqfightoutside.fighttarget.user.UTargetRoomDetailType2Activity;
import com.mirozo.qzqfightoutside.fighttarget.user.UTargetRoomListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.mirozo.qzqfightoutside.TargetClient.fastForward;
import static com.mirozo.qzqfightoutside.TargetClient.shows;
import static com.mirozo.qzqfightoutside.TargetClient.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A player's room list, joining, and the free and sequence/random sessions. */
@RunWith(RobolectricTestRunner.class)
public class TargetPlayerTest {
    /**
     * Ids passed to TargetClient; PLAYER1 is compared with the group's userId after the "player1"
     * login, so that login binds as id 2.
     */
    private static final int REFEREE = 1, PLAYER1 = 2, PLAYER2 = 3;
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * JUnit builds a new instance per test, so each test opens its own referee connection and
     * close() ends it.
     */
    private final TargetClient referee = new TargetClient(REFEREE);

    @Before
    public void noRooms() {
        referee.removeAllRooms();
    }

    @org.junit.After
    public void close() {
        referee.close();
    }

    @Test
    public void playerJoinsAFreeRoomFromTheList() {
        // The second argument is the mode: 0 for free shooting here, 4 and 5 for the sequence and
        // random rooms below, which open UTargetRoomDetailType2Activity. The returned id addresses
        // the group in later commands.
        int room = referee.createRoom("三号", 0, "A");
        openList();
        waitShows(app, "空闲");
        app.click("房间号:三号");
        app.waitForActivity(UTargetRoomDetailActivity.class);
        waitShows(app, "状态：等待打靶");
        assertEquals("用户：队员一", app.text("user_name"));
        assertEquals("A", app.text("target_name"));
        // The bind is checked on the server as well as on screen.
        assertEquals(PLAYER1, group(room).get("userId").getAsInt());
        // the list keeps a heartbeat going every 3 s
        int beats = AppDriver.server().targetHeartBeats(PLAYER1);
        // 3500 ms is just past one 3 s interval, so at least one more beat must reach the server
        // within the wait.
        fastForward(app, 3500);
        assertTrue(app.waitFor(() -> AppDriver.server().targetHeartBeats(PLAYER1) > beats, 3000));
    }

    @Test
    public void freeShootingCountsHitsShowsTheResultAndLeaves() {
        int room = referee.createRoom("三号", 0, "A");
        join("三号", UTargetRoomDetailActivity.class);
        app.click("start_btn");
        // The countdown starts at "5"; the 6000 ms fast-forward runs past it so the status turns
        // to running.
        assertEquals("5", app.text("count_down_text"));
        fastForward(app, 6000);
        waitShows(app, "状态：正在打靶");
        // try-with-resources closes the target's socket once its shots are sent.
        try (TargetClient target = new TargetClient(0)) {
            // The server answers "Accept" while the round is running; the same shot after Stop
            // gets "Error".
            assertEquals("Accept", target.send("Shot", "group", room, "target", "A").get("cmd").getAsString());
            // a target's hits come apart; two pushes at once may reach the app in either order
            // (its socket's handler runs on a thread pool)
            assertTrue(app.waitFor(() -> "1".equals(app.text("shot_count")), 5000));
            // The second shot goes out only after the first is shown, so the count is seen rising
            // 1 then 2.
            target.send("Shot", "group", room, "target", "A");
            assertTrue(app.waitFor(() -> "2".equals(app.text("shot_count")), 5000));
            // A second press of start_btn stops the round, and the result dialog reports the
            // total, "2次".
            app.click("start_btn");
            assertTrue(app.waitFor(() -> app.dialog() != null && shows(app, "2次"), 5000));
            // a shot after Stop is not counted
            assertEquals("Error", target.send("Shot", "group", room, "target", "A").get("cmd").getAsString());
        }
        // Round 1 holds 2 hits, so the shot rejected after Stop was not stored.
        assertEquals(2, referee.send("GetScore", "group", room, "round", 1).getAsJsonObject("data").get("count").getAsInt());
        assertEquals("状态：等待打靶", app.text("status"));
        // Leaving needs the exit button and then the confirm; afterwards the group's userId is 0
        // again.
        app.click("exit_btn");
        app.click("submit");
        app.waitForActivity(UTargetRoomListActivity.class);
        assertEquals(0, group(room).get("userId").getAsInt());
    }

    @Test
    public void sequenceSessionShowsTheNextTargetAfterEachHit() {
        // Mode 4 with targets B, C, D: the session begins on B and moves to the next target after
        // each hit.
        int room = referee.createRoom("五号", 4, "B", "C", "D");
        join("五号", UTargetRoomDetailType2Activity.class);
        app.click("start_btn");
        fastForward(app, 6000);
        waitShows(app, "状态：正在打靶");
        assertEquals("B", app.text("target_name"));
        try (TargetClient target = new TargetClient(0)) {
            // A hit on B moves the shown target to C and the count to 1.
            target.send("Shot", "group", room, "target", "B");
        }
        assertTrue(app.waitFor(() -> "C".equals(app.text("target_name")), 5000));
        assertEquals("1", app.text("shot_count"));
        app.click("start_btn");
        assertTrue(app.waitFor(() -> app.dialog() != null && shows(app, "1次"), 5000));
    }

    @Test
    public void aFullRoomIsRefused() {
        int room = referee.createRoom("四号", 0, "A");
        // Player 2 binds first; closing its client does not free the room, since its userId is
        // still PLAYER2 at the end.
        try (TargetClient player2 = new TargetClient(PLAYER2)) {
            player2.send("Bind", "group", room);
        }
        openList();
        waitShows(app, "队员二");
        app.click("房间号:四号");
        // The app refuses with a toast and stays on the list.
        assertTrue(app.waitFor(() -> "房间已被占用".equals(AppDriver.lastToast()), 5000));
        assertTrue(app.current() instanceof UTargetRoomListActivity);
        assertEquals(PLAYER2, group(room).get("userId").getAsInt());
    }

    @Test
    public void aKickedPlayerIsSentBackToTheList() {
        int room = referee.createRoom("三号", 0, "A");
        join("三号", UTargetRoomDetailActivity.class);
        // An Unbind from the referee reaches the bound app, which toasts and returns to the list.
        referee.send("Unbind", "group", room);
        assertTrue(app.waitFor(() -> "你已被踢出靶场".equals(AppDriver.lastToast()), 5000));
        app.waitForActivity(UTargetRoomListActivity.class);
    }

    @Test
    public void aRunningRangeIsReenteredWithItsTargetsAndFollowsAStartFromElsewhere() {
        // Mode 5 with targets C and D, bound and started by player 1 from another client before
        // the app opens.
        int room = referee.createRoom("六号", 5, "C", "D");
        try (TargetClient web = new TargetClient(PLAYER1)) {
            web.send("Bind", "group", room);
            web.send("Start", "group", room);
        }
        try (TargetClient target = new TargetClient(0)) {
            // C is hit before the app opens, so on re-entry the aim is already D and the count 1.
            target.send("Shot", "group", room, "target", "C");
        }
        openList();
        // Opening the list finds the running session and asks whether to enter it.
        assertTrue(app.waitFor(() -> app.dialog() != null && shows(app, "你还有一场打靶正在进行中，是否进入？"), 5000));
        app.click("确定");
        app.waitForActivity(UTargetRoomDetailType2Activity.class);
        waitShows(app, "状态：正在打靶");
        // Aim: the next targets after the hit
        assertTrue(app.waitFor(() -> "D".equals(app.text("target_name")), 5000));
        assertEquals("1", app.text("shot_count"));
        // a new round started elsewhere is pushed with its first target
        try (TargetClient web = new TargetClient(PLAYER1)) {
            // A second Start begins a new round, and the pushed first target C replaces D.
            web.send("Start", "group", room);
        }
        assertTrue(app.waitFor(() -> "C".equals(app.text("target_name")), 5000));
    }

    // ---- helpers ----

    private void openList() {
        // Login, then the join entry, leads to the room list every test starts from.
        app.consentAndLogin("player1");
        app.click("join_target");
        app.waitForActivity(UTargetRoomListActivity.class);
    }

    /**
     * The detail activity depends on the room's mode, so callers name the one they expect.
     */
    private void join(String name, Class<? extends android.app.Activity> detail) {
        openList();
        waitShows(app, "房间号:" + name);
        app.click("房间号:" + name);
        app.waitForActivity(detail);
        waitShows(app, "状态：等待打靶");
    }

    /**
     * The data object of GetGroup, whose userId shows who is bound (0 when free).
     */
    private JsonObject group(int id) {
        return referee.send("GetGroup", "group", id).getAsJsonObject("data");
    }
}
