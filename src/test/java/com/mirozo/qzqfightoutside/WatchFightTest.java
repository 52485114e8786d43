/*
 * Tests the lists of running and past fights for a referee and a player, with SocketPlayer acting
 * as another referee device (id 1) and as player 1 (id 2). fight() creates a fight, has player 1
 * ready up, starts it and optionally stops it, returning its id. shown() reads fight ids from the
 * list's adapter data, so checks compare ids, not texts. Clicking a row opens
 * WatchFightWebActivity, whose loaded URL must match RetrofitHttpTask.getWatchFightUrl for that
 * fight.
 */
package com.mirozo.qzqfightoutside;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.me.watchFight.RWatchFightActivity;
import com.mirozo.qzqfightoutside.me.watchFight.RWatchFightHistoryActivity;
import com.mirozo.qzqfightoutside.widget.web.WatchFightWebActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watch running fights live, and the past fights, for the referee or a player. */
@RunWith(RobolectricTestRunner.class)
public class WatchFightTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /** A fight made by another referee device, joined by player 1 and started; stopped if asked. */
    static int fight(SocketPlayer desk, String mark, boolean stop) throws Exception {
        // reply() returns the answer to the sent message; its data.fight is the new fight's id.
        int fight = desk.reply(desk.send("Fight", 0, "fightTypeId", 1, "duration", 30, "life", 100, "mark", mark))
                .getAsJsonObject("data").get("fight").getAsInt();
        try (SocketPlayer p1 = new SocketPlayer(2)) {
            // Player 1 readies at a position before Start, and its socket closes afterwards.
            p1.ready(fight, 30.0001, 120.0001);
        }
        desk.reply(desk.send("Start", fight));
        if (stop) {
            // Stop with type 3, as stopAll() also uses.
            desk.reply(desk.send("Stop", fight, "type", 3));
        }
        return fight;
    }

    /** Ends every running fight, as a referee device would. */
    static void stopAll(SocketPlayer desk) throws Exception {
        // FightArray with all=1 lists fights, and each listed one is stopped.
        for (JsonElement f : desk.reply(desk.send("FightArray", 0, "all", 1)).getAsJsonArray("data")) {
            desk.reply(desk.send("Stop", f.getAsJsonObject().get("fight").getAsInt(), "type", 3));
        }
    }

    /** The fights the list shows, once it has loaded. */
    private List<Integer> shown() {
        RecyclerView list = (RecyclerView) app.find("recyclerView");
        List<Integer> ids = new ArrayList<>();
        // Reads the adapter's data rather than the attached rows, so rows scrolled out of view
        // still count.
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            ids.add(((FightBean) o).fight);
        }
        return ids;
    }

    private RecyclerView recycler() {
        return (RecyclerView) app.find("recyclerView");
    }

    @Test
    public void refereeWatchesARunningFightAndFindsTheEndedOneInThePast() throws Exception {
        app.consentAndLogin("referee");
        int running, ended;
        try (SocketPlayer desk = new SocketPlayer(1)) {
            running = fight(desk, "进行中", false);
            ended = fight(desk, "已打完", true);
        }
        app.click("watch_fight_2");   // the referee panel's player tiles
        app.waitForActivity(RWatchFightActivity.class);
        // The list loads asynchronously, so the test waits for the running fight before checking
        // the ended one's absence.
        assertTrue(app.waitFor(() -> shown().contains(running), 5000));
        assertFalse(shown().contains(ended));
        int row = shown().indexOf(running);
        RecyclerView list = recycler();
        // The row's state text marks the fight as running.
        assertEquals("开战中", ((TextView) app.row(list, row).findViewById(R.id.fight_state)).getText().toString());
        app.click(app.row(list, row));
        WatchFightWebActivity web = app.waitForActivity(WatchFightWebActivity.class);
        assertEquals(RetrofitHttpTask.getWatchFightUrl(running),
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Finishing the web screen returns to the running list, where history_btn is found.
        web.finish();
        app.waitForActivity(RWatchFightActivity.class);

        app.click("history_btn");
        app.waitForActivity(RWatchFightHistoryActivity.class);
        // The history holds the stopped fight, not the running one.
        assertTrue(app.waitFor(() -> shown().contains(ended), 5000));
        assertFalse(shown().contains(running));
        app.click(app.row(recycler(), shown().indexOf(ended)));
        web = app.waitForActivity(WatchFightWebActivity.class);
        assertEquals(RetrofitHttpTask.getWatchFightUrl(ended),
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void withNoRunningFightTheListSaysSoAndAPlayersPastFightsAreHisOwn() throws Exception {
        app.consentAndLogin("player1");
        int played;
        try (SocketPlayer desk = new SocketPlayer(1)) {
            played = fight(desk, "队员一参加", true);
            // Stopping every fight leaves the running list empty, so it shows its empty text.
            stopAll(desk);
        }
        app.click("watch_fight");
        app.waitForActivity(RWatchFightActivity.class);
        TargetClient.waitShows(app, "empty_text");
        assertEquals("导调员未开战...", app.text("empty_text"));
        assertTrue(shown().isEmpty());

        app.click("history_btn");
        app.waitForActivity(RWatchFightHistoryActivity.class);
        assertTrue(app.waitFor(() -> shown().contains(played), 5000));
        // Each fight in a player's history must include user 2, the logged-in player 1.
        for (int id : shown()) {
            assertTrue(AppDriver.server().fight(id).toString().contains("\"user\":2"));
        }
    }
}
