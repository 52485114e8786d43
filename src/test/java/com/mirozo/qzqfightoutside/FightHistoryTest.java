/*
 * Robolectric tests of past-fight history for a player and a referee, the per-type result pages,
 * the map replay and the test-result screen. Each test seeds players and fights through PastFights
 * before logging in through the AppDriver rule. It then opens a history list and clicks rows to
 * reach the pages chosen by fight type. Static helpers read the list adapter's live FightBean data
 * (fights, indexOf), lay out a row before it is touched (showRow, clickRow, footer), and read the
 * polyline and marker titles of an AMap (track, markerTitles). fix() feeds location fixes through
 * the shadow LocationManager, advancing the looper's clock between them.
 */
package com.mirozo.qzqfightoutside;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.baidu.mapapi.map.BaiduMap;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.me.fightHistory.FightResultType1Activity;
import com.mirozo.qzqfightoutside.me.fightHistory.FightResultType4Activity;
import com.mirozo.qzqfightoutside.me.fightHistory.TestFightResultActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.referee.RFightHistoryActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.referee.RFightHistoryType11NewActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.referee.RFightHistoryType1NewActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.referee.RFightHistoryType4NewActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.user.UFightHistoryActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.user.UFightHistoryType11NewActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.user.UFightHistoryType1NewActivity;
import com.mirozo.qzqfightoutside.me.fightHistory.user.UFightHistoryType4NewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Past fights of a player and of the referee, their result pages and the replay, the test result screen. */
@RunWith(RobolectricTestRunner.class)
public class FightHistoryTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void playerOpensEachPastFightOnItsTypesResultPage() throws Exception {
        String me = PastFights.newPlayer();
        int meId = PastFights.userId(me), otherId = PastFights.userId(PastFights.newPlayer());
        int team, ffa, respawn;
        // The fights are created inside the try block, and the PastFights object is closed before
        // the app logs in.
        try (PastFights f = new PastFights()) {
            team = f.teamFight(1, meId, otherId);
            ffa = f.teamFight(4, meId, otherId);
            respawn = f.teamFight(11, meId, otherId);
        }
        app.consentAndLogin(me);
        app.click("user_fight_history");
        Activity list = app.waitForActivity(UFightHistoryActivity.class);
        assertTrue(app.waitFor(() -> fights(list).size() == 3, 5000));
        // The list is newest first. respawn was created last, so it is row 0, ffa is row 1 and
        // team is row 2.
        assertEquals(respawn, fights(list).get(0).fight);

        clickRow(list, 0);
        app.waitForActivity(UFightHistoryType11NewActivity.class);
        // The page is checked against fight type 11 by its die and kill counts.
        assertTrue(app.waitFor(() -> app.text("die_count").equals("阵亡：0"), 5000));
        assertEquals("击杀：1", app.text("red_kill_num"));
        assertEquals(R.mipmap.fight_result_review_success, imageRes("top_bar_result"));
        app.click("btn_back");

        app.waitForActivity(UFightHistoryActivity.class);
        clickRow(list, 1);
        // Reading the data after the click is valid because the click does not change the list's
        // adapter data.
        assertEquals(ffa, fights(list).get(1).fight);
        app.waitForActivity(UFightHistoryType4NewActivity.class);
        assertTrue(app.waitFor(() -> app.text("all_rank").equals("/2"), 5000));
        assertEquals("1", app.text("my_rank"));
        app.click("btn_back");

        app.waitForActivity(UFightHistoryActivity.class);
        // The list activity captured earlier is reused: fights(list) and clickRow(list, ...) act
        // on the same instance after returning from each result page.
        clickRow(list, 2);
        assertEquals(team, fights(list).get(2).fight);
        app.waitForActivity(UFightHistoryType1NewActivity.class);
        // Type 1 is checked as a team result: blue 0 of 1 alive, red 1 of 1.
        assertTrue(app.waitFor(() -> app.text("blue_num").equals("0/1"), 5000));
        assertEquals("1/1", app.text("red_num"));
        assertEquals(me, app.text("user_name"));
        // the fallen blue player survived from the start until hp fell to 0
        assertTrue(rowText("recyclerView_B", 0, R.id.exist_time).startsWith("生存时长：00:00:0"));
    }

    @Test
    public void aPlayerWithoutFightsSeesTheEmptyPage() throws Exception {
        app.consentAndLogin(PastFights.newPlayer());
        app.click("user_fight_history");
        app.waitForActivity(UFightHistoryActivity.class);
        assertTrue(app.waitFor(() -> app.dialog() == null, 5000));
        // The empty text is found by its text rather than by an id.
        assertEquals(View.VISIBLE, app.find("暂未参加战事...").getVisibility());
    }

    @Test
    public void historyPagesOnByTheLastFightUntilAnEmptyPage() throws Exception {
        String me = PastFights.newPlayer();
        int meId = PastFights.userId(me);
        List<Integer> ids = new ArrayList<>();
        try (PastFights f = new PastFights()) {
            for (int i = 0; i < 21; i++) {
                // add(0, ...) prepends, so ids ends up newest first, the same order as the list.
                // With 21 fights, page one holds the 20 newest and page two holds only the oldest.
                ids.add(0, f.shortFight(meId));
            }
        }
        app.consentAndLogin(me);
        app.click("user_fight_history");
        Activity list = app.waitForActivity(UFightHistoryActivity.class);
        assertTrue(app.waitFor(() -> fights(list).size() == 20, 5000));
        // scrolling to the footer asks for the page after the 20th fight: the oldest one
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // The last adapter position is the load-more footer; laying it out triggers the request
        // for the next page.
        showRow(rv, rv.getAdapter().getItemCount() - 1);
        assertTrue(app.waitFor(() -> fights(list).size() == 21, 5000));
        // the next page is empty: the footer says there is no more
        showRow(rv, rv.getAdapter().getItemCount() - 1);
        assertTrue(app.waitFor(() -> {
            // The footer is laid out again on every check, because its view only shows the end
            // state after the empty page has been bound.
            showRow(rv, rv.getAdapter().getItemCount() - 1);
            return footer(rv, R.id.load_more_load_end_view).getVisibility() == View.VISIBLE;
        }, 5000));
        List<Integer> shown = new ArrayList<>();
        for (FightBean b : fights(list)) {
            shown.add(b.fight);
        }
        assertEquals(ids, shown);
    }

    static View footer(RecyclerView rv, int id) {
        // The footer is taken to be the last adapter position. A footer that is not laid out gives
        // a null holder and a NullPointerException here.
        return rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1).itemView.findViewById(id);
    }

    @Test
    public void refereeOpensPastFightsOfEachType() throws Exception {
        int red = PastFights.userId(PastFights.newPlayer()), blue = PastFights.userId(PastFights.newPlayer());
        int team, ffa, respawn;
        try (PastFights f = new PastFights()) {
            // Type 2 is expected to open the same result page as type 1.
            team = f.teamFight(2, red, blue);
            ffa = f.teamFight(4, red, blue);
            respawn = f.teamFight(11, red, blue);
        }
        app.consentAndLogin("referee");
        app.click("referee_fight_history");
        Activity list = app.waitForActivity(RFightHistoryActivity.class);
        // Rows are located by fight id, because the referee's list may also hold fights seeded by
        // other tests.
        assertTrue(app.waitFor(() -> indexOf(list, team) >= 0, 5000));

        clickRow(list, indexOf(list, team));
        app.waitForActivity(RFightHistoryType1NewActivity.class);
        assertTrue(app.waitFor(() -> app.text("blue_num").equals("0/1"), 5000));
        assertEquals("1/1", app.text("red_num"));
        assertEquals(R.mipmap.fight_result_review_success, imageRes("top_bar_red_result"));
        app.click("btn_back");

        app.waitForActivity(RFightHistoryActivity.class);
        clickRow(list, indexOf(list, ffa));
        app.waitForActivity(RFightHistoryType4NewActivity.class);
        assertTrue(app.waitFor(() -> app.text("all_rank").equals("2"), 5000));
        app.click("btn_back");

        app.waitForActivity(RFightHistoryActivity.class);
        clickRow(list, indexOf(list, respawn));
        app.waitForActivity(RFightHistoryType11NewActivity.class);
        assertTrue(app.waitFor(() -> app.text("red_kill_num").equals("击杀：1"), 5000));
        assertEquals("击杀：0", app.text("blue_kill_num"));
    }

    @Test
    public void refereeReplaysAFightsTracksOnTheMap() throws Exception {
        int red = PastFights.userId(PastFights.newPlayer()), blue = PastFights.userId(PastFights.newPlayer());
        int team, ffa;
        try (PastFights f = new PastFights()) {
            team = f.teamFight(1, red, blue);
            ffa = f.teamFight(4, red, blue);
        }
        app.consentAndLogin("referee");
        app.click("referee_fight_history");
        Activity list = app.waitForActivity(RFightHistoryActivity.class);
        assertTrue(app.waitFor(() -> indexOf(list, ffa) >= 0, 5000));
        clickRow(list, indexOf(list, team));
        app.waitForActivity(RFightHistoryType1NewActivity.class);
        app.click("btn_review");
        Activity review = app.waitForActivity(FightResultType1Activity.class);
        // The map is taken from the result screen's AMap view, so the checks below read the drawn
        // overlays directly.
        AMap map = ((MapView) review.findViewById(R.id.gaode_map_view)).getMap();
        // the first red player's track is drawn at once: the line and its start and end
        assertTrue(app.waitFor(() -> track(map) != null, 5000));
        assertEquals(new LatLng(30.5001, 114.3001), track(map).get(0));
        assertEquals(3, track(map).size());
        assertEquals(Arrays.asList("起点", "终点"), markerTitles(map));
        // red header, red player, blue header, blue player: the blue track with its two hits
        clickRow(review, 3);
        assertEquals(new LatLng(30.5101, 114.3101), track(map).get(0));
        // The two hit markers, with 60 and 0 hp left, come before the start and end markers in the
        // order the map reports them.
        assertEquals(Arrays.asList("剩余血量：60", "剩余血量：0", "起点", "终点"), markerTitles(map));
        app.click("btn_back");
        // The first back leaves the replay and the second leaves the result page.
        app.click("btn_back");

        app.waitForActivity(RFightHistoryActivity.class);
        clickRow(list, indexOf(list, ffa));
        app.waitForActivity(RFightHistoryType4NewActivity.class);
        app.click("btn_review");
        Activity review4 = app.waitForActivity(FightResultType4Activity.class);
        AMap map4 = ((MapView) review4.findViewById(R.id.gaode_map_view)).getMap();
        assertTrue(app.waitFor(() -> track(map4) != null, 5000));
        assertEquals(new LatLng(30.5001, 114.3001), track(map4).get(0));
    }

    @Test
    public void testResultScreenDrawsTheOwnTrackFromSteadyFixes() {
        // Both location permissions are granted up front so the screen can receive fixes from the
        // shadow LocationManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        app.consentAndLogin("player1");
        // nothing in the app starts this screen: it is started by its manifest entry, as a developer would
        Activity screen = app.start(new Intent(RuntimeEnvironment.getApplication(), TestFightResultActivity.class));
        BaiduMap map = ((com.baidu.mapapi.map.MapView) screen.findViewById(R.id.bmapView)).getMap();
        // five steady fixes, 1 m apart, make the first point; a fix 33 m on draws the line
        for (int i = 0; i < 5; i++) {
            fix(30.5, 114.3 + i * 0.00001);
        }
        // No overlay exists yet: the steady fixes alone have not produced a line.
        assertTrue(map.getOverlays().isEmpty());
        // A 0.0003 degree step in latitude is the 33 m move that draws the line.
        fix(30.5003, 114.3);
        assertTrue(app.waitFor(() -> map.getOverlays().size() == 1, 3000));
        List<com.baidu.mapapi.model.LatLng> line = ((com.baidu.mapapi.map.Polyline) map.getOverlays().get(0)).getPoints();
        assertEquals(2, line.size());
        // The line's second point is the last fix; the tolerance of 1e-9 only absorbs
        // floating-point rounding.
        assertEquals(30.5003, line.get(1).latitude, 1e-9);
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // An accuracy of 10 m is set on every fix.
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // the client asks for a fix a second: the device's clock moves on a second between fixes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The elapsed time is read after idling, so each fix carries the clock value advanced by
        // 1100 ms.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        // A short idle lets the client handle the fix before the next one is made.
        app.idle(30);
    }

    static List<LatLng> track(AMap map) {
        for (Object o : map.getOverlays()) {
            // Only the first Polyline found is returned. null means no line has been drawn yet,
            // which the waitFor checks rely on.
            if (o instanceof Polyline) {
                return ((Polyline) o).getPoints();
            }
        }
        return null;
    }

    static List<String> markerTitles(AMap map) {
        List<String> titles = new ArrayList<>();
        // Titles come back in the order getMapScreenMarkers returns them, and the tests compare
        // that order exactly.
        for (Marker m : map.getMapScreenMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    static int indexOf(Activity list, int fight) {
        List<FightBean> data = fights(list);
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).fight == fight) {
                return i;
            }
        }
        // -1 means the fight is not among the rows loaded so far.
        return -1;
    }

    String rowText(String recycler, int position, int id) {
        RecyclerView rv = (RecyclerView) app.find(recycler);
        // This throws a NullPointerException if the row at that position is not laid out.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static List<FightBean> fights(Activity list) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // This returns the adapter's own list, not a copy, so later reads see rows added by
        // paging.
        return ((BaseQuickAdapter<FightBean, ?>) rv.getAdapter()).getData();
    }

    void clickRow(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // The row is laid out first, so app.row can find its view before the click.
        showRow(rv, position);
        app.click(app.row(rv, position));
    }

    /** Scrolls the list to a row and lays it out, as the next frame would. */
    static void showRow(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // Measuring at the current size with EXACTLY specs and then laying out at the current
        // bounds makes RecyclerView bind the row without waiting for a frame.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
    }

    int imageRes(String id) {
        // The drawable's resource id is read through its Robolectric shadow and compared with
        // R.mipmap ids.
        return shadowOf(((ImageView) app.find(id)).getDrawable()).getCreatedFromResId();
    }
}
