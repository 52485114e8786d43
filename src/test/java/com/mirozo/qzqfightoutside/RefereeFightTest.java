/*
 * Robolectric tests of the referee app's fight management: the fight lists, the create form and
 * its checks, a team fight with players, gun lock and kick, poison circle, air raid, air drop,
 * shock level, missions, end codes and the result screen. The app runs against the test server
 * from AppDriver, and each player is a Player object, a raw socket on the fight port that writes
 * JSON lines and whose reader thread feeds every received line into a queue. A Player with user 1
 * stands in for the referee when a fight must exist before the app opens. The helpers createFight,
 * join, choose, count and clickRow are package-visible because RefereeFightMoreTest builds an
 * instance of this class and calls them together with tearDown.
 */
package com.mirozo.qzqfightoutside;

import android.Manifest;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.refereeNew.RCreateFightActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.SetPoisonHActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.SetAirDropHActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.SetAirRaidHActivity;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightGroupTeamDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightMissionDialog;
import com.mirozo.qzqfightoutside.fight.refereeNew.fast.RSelectAllFightActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.fast.RSelectFightActivity;
import com.mirozo.qzqfightoutside.widget.web.WatchFightWebActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.RFightResultHActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.RFightingV2HActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.RFightingV2Presenter;
import com.mirozo.qzqfightoutside.fight.refereeNew.type4.RFightingV2Type4HActivity;
import com.mirozo.qzqfightoutside.fight.serviceNew.WebSocketService;
import com.mirozo.qzqfightoutside.fight.refereeNew.type4.RFightingV2Type4Presenter;
import com.mirozo.qzqfightoutside.utils.MyUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The referee's fight list, creation, a team fight with players, hazards and the result. */
@RunWith(RobolectricTestRunner.class)
public class RefereeFightTest {
    /**
     * Package code and RefereeFightMoreTest reach this driver through this field.
     */
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Every Player opened by join, and each one added by hand, is kept here so tearDown can close
     * its socket.
     */
    final List<Player> players = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        app.close();
        // the presenter is a process-wide singleton; each test starts a new application
        if (MainApplication.refereeFightPresenter != null) {
            // Without this a later test would find the previous application's presenter.
            MainApplication.refereeFightPresenter.destroyInstance();
        }
        WebSocketService.clearInstance();
        // Closing a socket makes its reader thread's readLine throw, which ends that thread.
        for (Player p : players) {
            p.socket.close();
        }
    }

    @Test
    public void refereeRunsATeamFightWithTwoPlayers() throws Exception {
        int fight = createFight("30");
        Player red = join(2, fight, "红队");
        Player blue = join(3, fight, "蓝队");
        RFightingV2HActivity screen = (RFightingV2HActivity) app.current();
        RFightingV2Presenter presenter = RFightingV2Presenter.getInstance(screen);
        // Waits up to 8 s for both Ready requests to reach the referee's team lists.
        assertTrue(app.waitFor(() -> presenter.getRedDataList().size() == 1 && presenter.getBlueDataList().size() == 1, 8000));
        // the team dialog opens by itself before the start
        assertTrue(app.waitFor(() -> app.dialog() instanceof FightGroupTeamDialog, 5000));
        app.click("close_img");
        // Before the start the clock shows the full 30 minutes.
        assertEquals("00:30:00", app.text("fight_time"));
        app.click("try_fight_btn");
        // The first tap turns try mode on (mode 1) and the second turns it off (mode 0), each
        // pushed to the player.
        assertEquals(1, red.waitPush("TryMode").get("mode").getAsInt());
        app.click("try_fight_btn");
        assertEquals(0, red.waitPush("TryMode").get("mode").getAsInt());
        app.click("start_fight_btn");
        assertNotNull(red.waitPush("Start"));
        // After Start the presenter's state value has to reach 2.
        assertTrue(app.waitFor(() -> presenter.getFightStateValue() == 2, 5000));
        // a player's position reaches the referee's map with the next Location reply
        red.request("Location", "\"lat\":30.5,\"lng\":114.3,\"steps\":1,\"showList\":0");
        // The referee's own fix makes the app send its Location, whose reply carries the red
        // player's position.
        locate(30.5001, 114.3001);
        AMap map = ((MapView) app.find("gaode_map_view")).getMap();
        // R-0002 is the bleName that join builds for user 2 on the red team: R-000 followed by the
        // user id.
        assertTrue(app.waitFor(() -> titles(map).contains("R-0002"), 8000));
        // lock and unlock a gun, force a player out (from the team list)
        openTeamList(app);
        // Row 0 of the red list is the only red player; the tap opens the action list that choose
        // picks from.
        clickRow("recyclerView_A", 0);
        choose("枪支上锁");
        assertEquals(1, red.waitPush("GunLock").get("lock").getAsInt());
        clickRow("recyclerView_A", 0);
        choose("枪支解锁");
        assertEquals(0, red.waitPush("GunLock").get("lock").getAsInt());
        clickRow("recyclerView_B", 0);
        // Kicking the blue player sends it an Out push and marks its row with out == 1.
        choose("踢出对局");
        assertNotNull(blue.waitPush("Out"));
        assertTrue(app.waitFor(() -> presenter.getBlueDataList().get(0).out == 1, 5000));
        // The clock has to move off its start value within 3 s once the fight runs.
        assertTrue(app.waitFor(() -> !app.text("fight_time").equals("00:30:00"), 3000));
        closeTeamList(app);
        // during the fight the start button ends it
        app.click("start_fight_btn");
        app.click("确定");
        // Ending the fight pushes Stop to the players, then the result screen opens.
        assertNotNull(blue.waitPush("Stop"));
        app.waitForActivity(RFightResultHActivity.class);
    }

    @Test
    public void aPlayerLeavingIsShownOutAfterARefreshAndRemovedBeforeTheStart() throws Exception {
        int fight = createFight("30");
        Player red = join(2, fight, "红队");
        join(3, fight, "蓝队");
        RFightingV2Presenter presenter = RFightingV2Presenter.getInstance(app.current());
        assertTrue(app.waitFor(() -> presenter.getRedDataList().size() == 1 && presenter.getBlueDataList().size() == 1, 8000));
        app.click("close_img");
        // The player leaves before the start; the refresh shows it as out rather than dropping its
        // row.
        red.request("Exit", "\"team\":\"红队\"");
        app.click("refresh_btn");
        assertTrue(app.waitFor(() -> presenter.getRedDataList().size() == 1 && presenter.getRedDataList().get(0).out == 1, 5000));
        openTeamList(app);
        clickRow("recyclerView_A", 0);
        // Before the start the referee can remove a player who has left.
        choose("移除用户");
        assertTrue(app.waitFor(() -> "移除成功".equals(AppDriver.lastToast()), 5000));
        assertEquals(0, presenter.getRedDataList().size());
        // The server fight keeps only the blue member of the two that joined.
        assertEquals(1, AppDriver.server().fight(fight).getAsJsonArray("members").size());
    }

    @Test
    public void fightListOpensARunningFightAndReloadsOnAnEndedOne() throws Exception {
        // Fight 0 because no fight exists yet; the referee's first requests create them.
        Player referee = new Player(1, 0);
        players.add(referee);
        // Two fights of different types are made directly on the server before the referee logs
        // in.
        int first = referee.request("Fight", "\"fightTypeId\":1,\"duration\":30,\"mark\":\"一号\"").getAsJsonObject("data").get("fight").getAsInt();
        int second = referee.request("Fight", "\"fightTypeId\":3,\"duration\":20,\"mark\":\"二号\"").getAsJsonObject("data").get("fight").getAsInt();
        app.consentAndLogin("referee");
        app.click("manage_fight");
        app.waitForActivity(RSelectAllFightActivity.class);
        // The app's list is loaded by then, so the second fight appears in it.
        assertTrue(app.waitFor(() -> listed().contains(second), 5000));
        // newest first; the second fight ends before the referee taps it
        referee.fight = second;
        // The second fight ends on the server while the app still lists it.
        referee.request("Stop", "\"type\":3");
        // The row is looked up by id at click time, because the list is ordered newest first.
        clickRow("recyclerView", listed().indexOf(second));
        assertTrue(app.waitFor(() -> "对局已结束".equals(AppDriver.lastToast()), 5000));
        // Tapping an ended fight shows a toast and reloads the list without it.
        assertTrue(app.waitFor(() -> !listed().contains(second), 5000));
        clickRow("recyclerView", listed().indexOf(first));
        app.waitForActivity(RFightingV2HActivity.class);
        // The first fight, still running, opens in the fight screen, whose presenter holds its id.
        assertEquals(first, RFightingV2Presenter.getInstance(app.current()).getFight());
        assertTrue(app.waitFor(() -> "歼灭模式".equals(app.text("fight_type_name")), 5000));
    }

    /** Nothing in the app starts the list of running fights; it is a declared screen, started by its explicit intent. */
    @Test
    public void runningFightListOpensAFightsWatchPage() throws Exception {
        Player referee = new Player(1, 0);
        players.add(referee);
        int fight = referee.request("Fight", "\"fightTypeId\":1,\"duration\":30,\"mark\":\"三号\"").getAsJsonObject("data").get("fight").getAsInt();
        app.consentAndLogin("referee");
        // Started by its explicit intent after the login, as the method comment says.
        app.start(new Intent(RuntimeEnvironment.getApplication(), RSelectFightActivity.class));
        app.waitForActivity(RSelectFightActivity.class);
        assertTrue(app.waitFor(() -> listed().contains(fight), 5000));
        clickRow("recyclerView", listed().indexOf(fight));
        WatchFightWebActivity web = app.waitForActivity(WatchFightWebActivity.class);
        // The watch page receives the tapped fight's id in the fight_id extra.
        assertEquals(fight, web.getIntent().getIntExtra("fight_id", 0));
    }

    @Test
    public void createFightSendsTypeRulesMapFenceTimeEndCodeAndRemark() {
        app.consentAndLogin("referee");
        app.click("manage_fight");
        app.waitForActivity(RSelectAllFightActivity.class);
        app.click("create_fight_btn");
        RCreateFightActivity create = app.waitForActivity(RCreateFightActivity.class);
        app.click("select_type");
        choose("抢旗模式");
        // The end-code field is shown for this mode.
        assertEquals(View.VISIBLE, app.find("finish_code_layout").getVisibility());
        app.click("select_life");
        // The second life option, whose values are checked against LIFE_STYLE_PARAM_TWO below.
        choose(MyUtil.lifeArray[1]);
        app.type("select_time", "45");
        app.type("finish_code", "2468");
        app.type("select_mark", "周末场");
        // pick hands the form the extras a map selector would return: id 7 named 北场.
        pick(create, "select_map", new Intent().putExtra("club_map_id", 7).putExtra("club_map_name", "北场"));
        pick(create, "select_fence", new Intent().putExtra("club_fence_id", 8).putExtra("club_fence_name", "北围栏"));
        assertEquals("北场", app.text("select_map"));
        app.click("setup_btn");
        app.waitForActivity(RFightingV2HActivity.class);
        JsonObject fight = AppDriver.server().fight(RFightingV2Presenter.getInstance(app.current()).getFight());
        // The chosen mode is stored on the server as fightTypeId 2.
        assertEquals(2, fight.get("fightTypeId").getAsInt());
        assertEquals(45, fight.get("duration").getAsInt());
        // The second life option stores LIFE_STYLE_PARAM_TWO's first value as life and its second
        // as gunDamage.
        assertEquals(MyUtil.LIFE_STYLE_PARAM_TWO[0], fight.get("life").getAsInt());
        assertEquals(MyUtil.LIFE_STYLE_PARAM_TWO[1], fight.get("gunDamage").getAsInt());
        assertEquals(7, fight.get("mapId").getAsInt());
        assertEquals(8, fight.get("mapFenceId").getAsInt());
        assertEquals("周末场", fight.get("mark").getAsString());
    }

    @Test
    public void createFightRefusesAMissingTimeAndTooManyKills() {
        app.consentAndLogin("referee");
        app.click("manage_fight");
        app.waitForActivity(RSelectAllFightActivity.class);
        app.click("create_fight_btn");
        app.waitForActivity(RCreateFightActivity.class);
        app.click("setup_btn");
        // With nothing filled in, the empty time is refused first.
        assertEquals("对局时间不能为空", AppDriver.lastToast());
        app.click("select_type");
        choose("重生战场");
        app.type("select_time", "10");
        app.click("setup_btn");
        // A respawn fight needs a kill count as well as the time.
        assertEquals("击杀人数不能为空", AppDriver.lastToast());
        app.type("kill_count", "1001");
        app.click("setup_btn");
        // 1001 is refused; 1000 is the most the toast allows.
        assertEquals("击杀人数最多1000", AppDriver.lastToast());
        // survival mode needs no time
        app.click("select_type");
        // The kill count of 1001 is still typed, yet this mode starts, and with a duration of 0.
        choose("求生模式");
        app.click("setup_btn");
        app.waitForActivity(RFightingV2Type4HActivity.class);
        assertEquals(0, AppDriver.server().fight(RFightingV2Type4Presenter.getInstance(app.current()).getFight()).get("duration").getAsInt());
    }

    @Test
    public void teamsAndRolesBeforeTheStartOfADecapitationFight() throws Exception {
        app.consentAndLogin("referee");
        app.click("manage_fight");
        app.waitForActivity(RSelectAllFightActivity.class);
        app.click("create_fight_btn");
        app.waitForActivity(RCreateFightActivity.class);
        app.click("select_type");
        choose("斩首模式");
        app.type("select_time", "20");
        app.click("setup_btn");
        app.waitForActivity(RFightingV2HActivity.class);
        int fight = RFightingV2Presenter.getInstance(app.current()).getFight();
        Player p1 = join(2, fight, "红队");
        Player p2 = join(3, fight, "蓝队");
        assertTrue(app.waitFor(() -> app.dialog() instanceof FightGroupTeamDialog, 5000));
        app.click("close_img");
        // no leaders yet: the start is refused and the team dialog comes back
        app.click("start_fight_btn");
        assertEquals("红队没有设置首领", AppDriver.lastToast());
        // The refused start brings the team dialog back with one player in each list.
        assertTrue(app.waitFor(() -> count("recyclerView_A") == 1 && count("recyclerView_B") == 1, 5000));
        // player 1 to blue and back
        clickRow("recyclerView_A", 0);
        assertEquals("蓝队", p1.waitPush("Team").get("team").getAsString());
        assertTrue(app.waitFor(() -> count("recyclerView_B") == 2, 5000));
        // Player 1 now comes after player 2 in the blue list, so it is row 1.
        clickRow("recyclerView_B", 1);
        assertEquals("红队", p1.waitPush("Team").get("team").getAsString());
        // a leader in each team
        for (String list : new String[]{"recyclerView_A", "recyclerView_B"}) {
            clickRowChild(list, 0, "role_btn");
            app.click("set_vip");
            app.idle(300);
            app.click("setting_back_btn");
        }
        // The Role push carries the roles as an array whose first entry is vip.
        assertEquals("vip", p1.waitPush("Role").getAsJsonArray("role").get(0).getAsString());
        app.click("sure_btn");
        app.idle(500);
        // With a leader in each team the start now goes through and reaches player 2.
        app.click("start_fight_btn");
        assertNotNull(p2.waitPush("Start"));
    }

    @Test
    public void poisonCircleTakesADecimalRadiusAndShowsOnTheFightMap() throws Exception {
        int fight = createFight("30");
        app.click("close_img");
        app.click("set_poison");
        SetPoisonHActivity poison = app.waitForActivity(SetPoisonHActivity.class);
        ((MapView) app.find("gaode_map_view")).getMap().performMapClick(new LatLng(30.51, 114.31));
        app.click("set_radius_text");
        app.type("content", "25.5");
        app.click("sure_btn");
        // The decimal radius 25.5 is accepted and shown as 25, the same value the server gets as
        // circleR.
        assertEquals("25米", app.text("set_radius_text"));
        app.click("next_btn");
        app.click("distance_layout");
        app.type("content", "0");
        app.click("sure_btn");
        // A distance of 0 is refused with a toast; 5 is then accepted.
        assertEquals("设置不合法", AppDriver.lastToast());
        app.type("content", "5");
        app.click("sure_btn");
        assertEquals("5米", app.text("distance_text"));
        app.click("sure_btn");
        // The setup screen finishes once the circle is sent.
        assertTrue(app.waitFor(poison::isFinishing, 5000));
        JsonObject bean = AppDriver.server().fight(fight);
        assertEquals(25, bean.get("circleR").getAsInt());
        assertEquals(30.51, bean.get("circleLat").getAsDouble(), 1e-6);
        app.waitForActivity(RFightingV2HActivity.class);
        AMap map = ((MapView) app.find("gaode_map_view")).getMap();
        // The fight map draws the circle with the stored radius of 25.
        assertTrue(app.waitFor(() -> map.getOverlays().stream().anyMatch(o -> o instanceof Circle && ((Circle) o).getRadius() == 25), 5000));
    }

    @Test
    public void airRaidAirDropAndShockLevelReachThePlayers() throws Exception {
        int fight = createFight("30");
        Player red = join(2, fight, "红队");
        app.click("close_img");
        // shock level for every device, set before the start
        app.click("device_setting");
        // Row 1 of the device-setting list picks a shock level; the test takes the level from the
        // push instead of assuming it.
        clickRow("recyclerView", 1);
        int level = red.waitPush("Voltage").get("voltage").getAsInt();
        // The server stores the same level that was pushed to the player.
        assertEquals(level, AppDriver.server().fight(fight).get("voltage").getAsInt());
        app.click("close_img");
        app.click("start_fight_btn");
        assertTrue(app.waitFor(() -> RFightingV2Presenter.getInstance(app.current()).getFightStateValue() == 2, 5000));
        // The referee's fix is given before the raid screen opens.
        locate(30.5, 114.3);
        app.click("set_air_raid");
        app.waitForActivity(SetAirRaidHActivity.class);
        // the raid's options first, then the map
        app.click("air_raid_next");
        app.click("air_raid_sure");
        // Confirming before any map tap is refused, since no raid area was added.
        assertEquals("未添加轰炸区域", AppDriver.lastToast());
        ((MapView) app.find("gaode_map_view")).getMap().performMapClick(new LatLng(30.52, 114.32));
        app.click("air_raid_sure");
        // The raid's areas arrive as a data array; the first holds the tapped latitude.
        assertEquals(30.52, red.waitPush("AirRaid").getAsJsonArray("data").get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-6);
        app.waitForActivity(RFightingV2HActivity.class);
        app.click("set_air_drop");
        app.waitForActivity(SetAirDropHActivity.class);
        // One helmet is added to the drop before its place is picked on the map.
        app.click("helmet_add");
        app.click("air_drop_next");
        ((MapView) app.find("gaode_map_view")).getMap().performMapClick(new LatLng(30.53, 114.33));
        app.click("air_drop_sure");
        JsonObject drop = red.waitPush("AirDrop");
        assertEquals(30.53, drop.get("lat").getAsDouble(), 1e-6);
        app.waitForActivity(RFightingV2HActivity.class);
        AMap map = ((MapView) app.find("gaode_map_view")).getMap();
        // Both hazards end up as markers on the fight map, found by their titles.
        assertTrue(app.waitFor(() -> titles(map).contains("轰炸") && titles(map).contains("空投"), 8000));
    }

    @Test
    public void resultWithAnEmptyTeamThenAgainOpensCreation() throws Exception {
        int fight = createFight("30");
        Player red = join(2, fight, "红队");
        join(3, fight, "蓝队");
        RFightingV2Presenter presenter = RFightingV2Presenter.getInstance(app.current());
        assertTrue(app.waitFor(() -> presenter.getBlueDataList().size() == 1, 8000));
        app.click("close_img");
        openTeamList(app);
        clickRow("recyclerView_B", 0);
        // Removing the only blue player before the start leaves that team empty.
        choose("移除用户");
        assertTrue(app.waitFor(() -> presenter.getBlueDataList().isEmpty(), 5000));
        closeTeamList(app);
        app.click("start_fight_btn");
        assertNotNull(red.waitPush("Start"));
        // An HP report from the red player during the fight.
        red.request("HP", "\"team\":\"红队\",\"hp\":70,\"type\":1");
        assertTrue(app.waitFor(() -> presenter.getFightStateValue() == 2, 5000));
        app.click("start_fight_btn");
        app.click("确定");
        app.waitForActivity(RFightResultHActivity.class);
        assertTrue(app.waitFor(() -> count("recyclerView_A") == 1, 5000));
        // The empty team's list shows no rows; count also gives 0 when the list has no adapter.
        assertEquals(0, count("recyclerView_B"));
        // The again button leads back to the create form.
        app.click("btn_again");
        app.waitForActivity(RCreateFightActivity.class);
    }

    @Test
    public void aPlayersEndCodeStopsTheFightAWrongOrMissingOneDoesNot() throws Exception {
        // a fight without an end code refuses any
        Player referee = new Player(1, 0);
        players.add(referee);
        // A type 2 fight created straight on the server with no end code.
        int plain = referee.request("Fight", "\"fightTypeId\":2,\"duration\":30").getAsJsonObject("data").get("fight").getAsInt();
        Player p = join(2, plain, "红队");
        // Player.request returns Error replies instead of throwing, so a refusal can be checked.
        assertEquals("Error", p.request("Password", "\"password\":\"2468\"").get("cmd").getAsString());
        // a capture-the-flag fight with one
        app.consentAndLogin("referee");
        app.click("manage_fight");
        app.waitForActivity(RSelectAllFightActivity.class);
        app.click("create_fight_btn");
        app.waitForActivity(RCreateFightActivity.class);
        app.click("select_type");
        choose("抢旗模式");
        app.type("select_time", "30");
        app.type("finish_code", "2468");
        app.click("setup_btn");
        RFightingV2HActivity screen = app.waitForActivity(RFightingV2HActivity.class);
        int fight = RFightingV2Presenter.getInstance(screen).getFight();
        // The fight made in the app is a different one from the plain fight above.
        assertTrue(fight != plain);
        Player red = join(2, fight, "红队");
        app.click("close_img");
        app.click("start_fight_btn");
        assertNotNull(red.waitPush("Start"));
        assertEquals("Error", red.request("Password", "\"password\":\"1111\"").get("cmd").getAsString());
        app.idle(300);
        // A wrong code leaves the referee on the fight screen.
        assertEquals(screen, app.current());
        // The right code is accepted and the referee's app moves to the result screen.
        assertEquals("Accept", red.request("Password", "\"password\":\"2468\"").get("cmd").getAsString());
        app.waitForActivity(RFightResultHActivity.class);
    }

    @Test
    public void missionTextReachesThePlayersAndStaysInTheHistory() throws Exception {
        int fight = createFight("30");
        BlockingQueue<JsonObject> pushes = new LinkedBlockingQueue<>();
        OkHttpClient client = new OkHttpClient();
        WebSocket ws = client.newWebSocket(new Request.Builder().url("ws://" + AppDriver.server().host() + "/im/message").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        pushes.add(JsonParser.parseString(text).getAsJsonObject());
                    }
                });
        // A heartbeat as user 2 in the fight; its reply is taken on the next line.
        ws.send("{\"fight\":" + fight + ",\"user\":2,\"type\":1,\"sign\":1}");
        assertNotNull(pushes.poll(5, TimeUnit.SECONDS));
        app.click("close_img");
        app.click("set_mission");
        assertTrue(app.dialog() instanceof FightMissionDialog);
        app.click("sure_btn");
        // An empty mission text is refused.
        assertEquals("文字不能为空", AppDriver.lastToast());
        app.type("mission_edit", "占领高地");
        // Sending needs the referee's own websocket, so the test waits for it to connect.
        assertTrue(app.waitFor(() -> RFightingV2Presenter.getInstance(app.current()).isWebSocketConnect(), 8000));
        app.click("sure_btn");
        assertTrue(app.waitFor(() -> "发送成功".equals(AppDriver.lastToast()), 5000));
        JsonObject push = pushes.poll(5, TimeUnit.SECONDS);
        assertEquals("占领高地", push.get("text").getAsString());
        // The mission arrives at the player's socket as a type 2 message with the typed text.
        assertEquals(2, push.get("type").getAsInt());
        // the history comes back when the board opens again
        app.click("close_img");
        app.click("set_mission");
        // Reopening the board loads at least the mission just sent.
        assertTrue(app.waitFor(() -> count("recyclerView") >= 1, 5000));
        // 1000 is the websocket close code for a normal closure.
        ws.close(1000, null);
        client.dispatcher().executorService().shutdown();
    }

    // ---- helpers ----

    /** Home, fight list, create with the given time; returns the new fight's id once its screen is up. */
    int createFight(String minutes) {
        // The fight screen and locate need these permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.consentAndLogin("referee");
        app.click("manage_fight");
        app.waitForActivity(RSelectAllFightActivity.class);
        app.click("create_fight_btn");
        app.waitForActivity(RCreateFightActivity.class);
        // Only the time is typed; the mode stays the form's default.
        app.type("select_time", minutes);
        app.click("setup_btn");
        app.waitForActivity(RFightingV2HActivity.class);
        // The new fight's id comes from the presenter of the screen that just opened.
        return RFightingV2Presenter.getInstance(app.current()).getFight();
    }

    Player join(int user, int fight, String team) throws Exception {
        Player p = new Player(user, fight);
        players.add(p);
        // The bleName is R-000 or B-000 followed by the user id, e.g. R-0002 for user 2 on the red
        // team; an Error reply to Ready is not checked here.
        p.request("Ready", "\"team\":\"" + team + "\",\"life\":100,\"bleName\":\"" + (team.equals("红队") ? "R-000" : "B-000") + user + "\"");
        return p;
    }

    /** Taps a selector field, then returns what the selector screen hands back for it. */
    private void pick(Activity from, String field, Intent result) {
        // The tap starts the selector screen on top of the form.
        app.click(field);
        app.idle(200);
        Activity selector = app.current();
        // A new screen must have opened, or the tap did nothing.
        assertTrue(selector != from);
        selector.finish();
        // Robolectric delivers the result to the form as if the selector had returned it, with the
        // selector's intent as the request.
        shadowOf(from).receiveResult(selector.getIntent(), Activity.RESULT_OK, result);
        app.idle(100);
    }

    /** The fights the referee's list shows, top down. */
    private List<Integer> listed() {
        List<Integer> ids = new ArrayList<>();
        // Each entry of the list's adapter is a FightBean; its fight id is collected in display
        // order.
        for (Object o : ((BaseQuickAdapter<?, ?>) ((RecyclerView) app.find("recyclerView")).getAdapter()).getData()) {
            ids.add(((FightBean) o).fight);
        }
        return ids;
    }

    /** Gives the referee's device a location fix. */
    private void locate(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Accuracy 5 and the current time give a fresh fix.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Robolectric's shadow hands the fix to the app's registered location listeners.
        shadowOf(lm).simulateLocation(l);
        app.idle(100);
    }

    /** The titles of the markers on a map. */
    private static List<String> titles(AMap map) {
        List<String> out = new ArrayList<>();
        // Only markers shown on the map screen are listed.
        for (Marker m : map.getMapScreenMarkers()) {
            out.add(m.getTitle());
        }
        return out;
    }

    /** Clicks a child view of row i of a RecyclerView. */
    private void clickRowChild(String id, int i, String child) {
        View row = app.row(app.find(id), i);
        // The child id is resolved by name through the app's resources.
        app.click(row.findViewById(row.getResources().getIdentifier(child, "id", row.getContext().getPackageName())));
        app.idle(50);
    }

    /** Rows shown by a RecyclerView. */
    int count(String id) {
        RecyclerView.Adapter<?> a = ((RecyclerView) app.find(id)).getAdapter();
        // A list without an adapter counts as zero rows.
        return a == null ? 0 : a.getItemCount();
    }

    /** Clicks row i of a RecyclerView. */
    void clickRow(String id, int i) {
        app.click(app.row(app.find(id), i));
        app.idle(50);
    }

    /** Slides in the fight screen's team list (team_msg_btn), where the members are. */
    static void openTeamList(AppDriver app) {
        View panel = app.find("team_list_layout");
        // A negative translation means the panel is slid out of view; otherwise it is already open
        // and nothing is clicked.
        if (panel.getTranslationX() < 0) {
            app.click("team_msg_btn");
            assertTrue(app.waitFor(() -> panel.getTranslationX() == 0, 3000));
        }
    }

    /** Slides the team list out again (close_team_list). */
    static void closeTeamList(AppDriver app) {
        View panel = app.find("team_list_layout");
        // Only an open panel (translation 0) is closed, so calling this twice is harmless.
        if (panel.getTranslationX() == 0) {
            app.click("close_team_list");
            assertTrue(app.waitFor(() -> panel.getTranslationX() < 0, 3000));
        }
    }

    /** Picks an entry of the list dialog on top by its text. */
    void choose(String text) {
        // The dialog on top must be an AlertDialog with a list, or the cast throws.
        ListView list = ((AlertDialog) app.dialog()).getListView();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Entries are compared by their String.valueOf text.
            if (text.contentEquals(String.valueOf(a.getItem(i)))) {
                app.click(app.row(list, i));
                app.idle(50);
                return;
            }
        }
        // Fails the test when no entry has that text.
        throw new AssertionError("no item " + text);
    }

    /** A player's client on the fight socket: sends the JSON lines the player side sends. */
    static class Player {
        /**
         * One connection per Player, closed by tearDown.
         */
        final Socket socket;
        final Writer out;
        /**
         * Every line the server sends, reply or push, in arrival order.
         */
        final BlockingQueue<JsonObject> in = new LinkedBlockingQueue<>();
        final int user;
        /**
         * Written into every request, so a test can point the Player at another fight by setting
         * it.
         */
        int fight;
        /**
         * Request ids start at 1 and rise per request; replies are matched by them.
         */
        private long id = 1;

        Player(int user, int fight) throws Exception {
            this.user = user;
            this.fight = fight;
            socket = new Socket("127.0.0.1", AppDriver.server().getFightPort());
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Parses each line as a JSON object and queues it; when the socket is closed readLine
            // throws and the thread ends.
            Thread t = new Thread(() -> {
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        in.add(JsonParser.parseString(line).getAsJsonObject());
                    }
                } catch (Exception ignored) {
                    // closed
                }
            });
            // A daemon thread cannot keep the test JVM alive.
            t.setDaemon(true);
            t.start();
        }

        /** Sends cmd with extra JSON fields; returns the Accept or Error reply. */
        JsonObject request(String cmd, String fields) throws Exception {
            long myId = id++;
            // One JSON line per request, ended with CRLF, carrying the id, v 2, user, fight and
            // cmd, then the extra fields.
            out.write("{\"id\":" + myId + ",\"v\":2,\"user\":" + user + ",\"fight\":" + fight + ",\"cmd\":\"" + cmd + "\""
                    + (fields.isEmpty() ? "" : "," + fields) + "}\r\n");
            out.flush();
            // The reply is the message with this request's id; pushes that arrive meanwhile go to
            // seen.
            JsonObject reply = next(o -> o.has("id") && o.get("id").getAsLong() == myId);
            // A null reply means nothing came within the 8 s wait of next.
            assertNotNull("no reply to " + cmd, reply);
            return reply;
        }

        JsonObject waitPush(String cmd) throws Exception {
            // Pushes carry no id, which tells them apart from replies with the same cmd.
            return next(o -> cmd.equals(o.get("cmd").getAsString()) && !o.has("id"));
        }

        /**
         * Messages read while waiting for another one, kept so a later request or waitPush can
         * still find them.
         */
        private final List<JsonObject> seen = new ArrayList<>();

        private JsonObject next(java.util.function.Predicate<JsonObject> p) throws Exception {
            // Earlier unmatched messages are checked first, oldest first.
            for (JsonObject o : seen) {
                if (p.test(o)) {
                    // Removing inside the loop is fine because the method returns right after.
                    seen.remove(o);
                    return o;
                }
            }
            // Each call waits at most 8 s, polling the queue every 100 ms.
            long end = System.currentTimeMillis() + 8000;
            while (System.currentTimeMillis() < end) {
                JsonObject o = in.poll(100, TimeUnit.MILLISECONDS);
                if (o == null) {
                    continue;
                }
                if (p.test(o)) {
                    return o;
                }
                // A message that does not match is kept for a later call.
                seen.add(o);
            }
            // Null on timeout; request turns it into an assertion failure, waitPush hands it to
            // the caller.
            return null;
        }
    }
}
