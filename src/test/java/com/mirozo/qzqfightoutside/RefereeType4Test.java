package com.mirozo.qzqfightoutside;

import android.app.Activity;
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
import com.mirozo.qzqfightoutside.fight.refereeNew.RCreateFightActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.SetPoisonHActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.fast.RSelectAllFightActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.SetAirDropHActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.SetAirRaidHActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type4.RFightResultType4HActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type4.RFightingV2Type4HActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type4.RFightingV2Type4Presenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J39: the referee runs a free-for-all fight (type 4) and sees its result. */
@RunWith(RobolectricTestRunner.class)
public class RefereeType4Test {
    private final AppDriver app = new AppDriver();

    /** Closes the screens this test opened, so the shared socket stops calling them in later tests. */
    @After
    public void closeScreens() {
        app.started.forEach(c -> c.get().finish());
        app.idle(100);
    }

    /** From home: manage fights, create a 求生模式 fight; returns its screen. */
    private RFightingV2Type4HActivity createType4Fight() {
        app.consentAndLogin("referee");
        app.click("manage_fight");
        app.waitForActivity(RSelectAllFightActivity.class);
        app.click("create_fight_btn");
        app.waitForActivity(RCreateFightActivity.class);
        app.click("select_type");
        pick("求生模式");
        app.click("setup_btn");
        return app.waitForActivity(RFightingV2Type4HActivity.class);
    }

    /** Picks an item of the list dialog on top by its text. */
    private void pick(String item) {
        AlertDialog d = (AlertDialog) app.dialog();
        ListView list = d.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                app.idle(50);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static int fight() {
        return RFightingV2Type4Presenter.getInstance(RuntimeEnvironment.getApplication()).getFight();
    }

    private int rows() {
        RecyclerView list = (RecyclerView) app.find("recyclerView");
        return list.getAdapter().getItemCount();
    }

    private List<String> markers(Activity a) {
        AMap map = ((MapView) a.findViewById(R.id.gaode_map_view)).getMap();
        List<String> titles = new ArrayList<>();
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
            if (o instanceof Circle && ((Circle) o).getRadius() == radius) {
                return true;
            }
        }
        return false;
    }

    /** Taps the member row at position and picks an action from its dialog. */
    private void memberAction(int position, String action) {
        RecyclerView list = laidOut("recyclerView");
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        app.idle(50);
        pick(action);
    }

    @Test
    public void refereeRunsAFreeForAllFightToItsResult() throws Exception {
        RFightingV2Type4HActivity screen = createType4Fight();
        int fight = fight();
        try (SocketPlayer p1 = new SocketPlayer(2); SocketPlayer p2 = new SocketPlayer(3)) {
            p1.ready(fight, 30.0001, 120.0001);
            p2.ready(fight, 30.0002, 120.0002);
            assertTrue(app.waitFor(() -> rows() == 2, 5000));
            assertEquals("2", app.text("all_num"));

            // poison circle before the start
            app.click("set_poison");
            Activity poison = app.waitForActivity(SetPoisonHActivity.class);
            map(poison).performMapClick(new LatLng(30.0, 120.0));
            app.click("sure_btn");
            assertTrue(app.waitFor(() -> app.current() == screen, 5000));
            assertTrue(app.waitFor(() -> p1.got("Circle"), 5000));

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
            p2.send("HP", fight, "hp", 0, "type", 1);
            assertTrue(app.waitFor(() -> app.text("exist_num").equals("1"), 5000));

            // stop: the result screen ranks the players by survival
            app.click("start_fight_btn");
            app.click("确定");
            app.waitForActivity(RFightResultType4HActivity.class);
            assertTrue(app.waitFor(() -> app.text("all_rank").equals("2"), 8000));
            RecyclerView ranks = laidOut("recyclerView");
            assertEquals("队员一", rowText(ranks, 0, R.id.user_name));
            assertEquals("队员二", rowText(ranks, 1, R.id.user_name));
            assertTrue(rowText(ranks, 1, R.id.exist_time).startsWith("00:00:"));
        }
    }

    @Test
    public void aPlayerRemovedMidFightLeavesTheListOpenedFromTheFightList() throws Exception {
        app.consentAndLogin("referee");
        try (SocketPlayer desk = new SocketPlayer(1); SocketPlayer p1 = new SocketPlayer(2); SocketPlayer p2 = new SocketPlayer(3)) {
            // another referee device created the fight; both players are ready and it has started
            int fight = desk.reply(desk.send("Fight", 0, "fightTypeId", 4, "duration", 0, "life", 100, "mark", "自由战"))
                    .getAsJsonObject("data").get("fight").getAsInt();
            p1.ready(fight, 30.0001, 120.0001);
            p2.ready(fight, 30.0002, 120.0002);
            desk.reply(desk.send("Start", fight));
            app.click("manage_fight");
            app.waitForActivity(RSelectAllFightActivity.class);
            assertTrue(app.waitFor(() -> laidOut("recyclerView").getAdapter().getItemCount() >= 1, 5000));
            laidOut("recyclerView").findViewHolderForAdapterPosition(0).itemView.performClick();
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
            app.idle(1000);
            assertEquals(1, rows());
        }
    }

    private RecyclerView laidOut(String id) {
        RecyclerView list = (RecyclerView) app.find(id);
        // the plain layouts leave the landscape lists without room: give them a panel's size
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        return list;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static int presenterCircleRadius() {
        return RFightingV2Type4Presenter.getInstance(RuntimeEnvironment.getApplication()).getFightBean().circleR;
    }
}
