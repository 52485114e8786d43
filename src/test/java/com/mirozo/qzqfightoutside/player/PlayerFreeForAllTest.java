/*
 * Drives a player's phone through two free-for-all (type 4) fights using a simulated gun, a
 * referee line and the test server. Each test builds its own PlayerFlow, and close() shuts it down
 * afterwards. The first test fights until hit, cuts the fight socket while a member-list request
 * goes unanswered, checks that position uploads resume, and ends on the type-4 result screen. The
 * second test seeds a fallen player before joining, checks that player's map marker, and checks
 * that stepping outside a fence sends the gun the poison frame.
 */
package com.mirozo.qzqfightoutside.player;

import com.mirozo.qzqfightoutside.AppDriver;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.userV2New.type4.UFightResultType4HActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.type4.UFightingV2Type4Presenter;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Polygon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A free-for-all fight (type 4) from the fight list to its result. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFreeForAllTest {
    private PlayerFlow p;

    /**
     * JUnit makes a fresh instance for each test, so p is null here only if the test failed before
     * the flow was built.
     */
    @After
    public void close() throws Exception {
        if (p != null) {
            p.close();
        }
    }

    @Test
    public void playerFightsAFreeForAllAndSeesTheResult() throws Exception {
        p = new PlayerFlow("R-004");
        p.fight(4);
        UFightingV2Type4Presenter presenter = UFightingV2Type4Presenter.getInstance(RuntimeEnvironment.getApplication());
        // The fight counts as started only once the start-fight frame has been written to the gun,
        // so no shot is sent before then.
        assertTrue(p.app.waitFor(() -> p.gun.wrote(BleStateBean.V2_START_FIGHT), 8000));
        // every player is a team of one
        assertEquals("2", p.me().get("team").getAsString());
        p.gun.send(FakeGun.shot(60, 0, 0, 33, 0, 1, 0));
        // The shot frame reports hp 60, and the player's record must show the same value within 5
        // s.
        assertTrue(p.app.waitFor(() -> p.myInt("hp") == 60, 5000));
        // a member list that gets no reply within 5 s reopens the socket, and the position uploads go on
        p.app.idle(1000);
        // The server skips only the next PlayerArray request, so the 1 s idle before it lets
        // earlier traffic finish first.
        AppDriver.server().leaveNextUnanswered("PlayerArray");
        // A count above zero proves there was an open fight connection to cut.
        assertTrue(AppDriver.server().dropFightConnections(2) > 0);
        // 7 s outlasts the 5 s no-reply limit, so the socket has had time to reopen before uploads
        // are checked.
        p.app.idle(7000);
        assertTrue(p.app.waitFor(() -> {
            // A fresh fix is fed on every poll because the latitude changes only when an upload
            // after the reconnect carries it. The prefix match tolerates extra digits.
            PlayerFlow.fix(30.0003, 120.0);
            return p.me().get("lat").getAsString().startsWith("30.0003");
        }, 8000));
        // Stop with type 1 ends the fight, and for type 4 this must open the type-4 result screen.
        p.referee.command("Stop", p.fightId, "type", 1);
        p.app.waitForActivity(UFightResultType4HActivity.class);
        assertTrue(p.app.waitFor(() -> p.hasText("队员一"), 5000));
    }

    @Test
    public void fallenPlayersAreMarkedOnTheMapAndLeavingTheFencePoisons() throws Exception {
        p = new PlayerFlow("R-004");
        // The fence has a half-side of 0.002 degree, about 222 m around 30.0, 120.0. Its id goes
        // into the fields before the fight is created so that the fight carries it.
        p.fightFields.addProperty("mapFenceId", AppDriver.server().addFence("围栏", PlayerHazardsTest.square(30.0, 120.0, 0.002)));
        // The fight is created here, not through fight(), so the other member can act before this
        // player joins.
        p.fightId = p.referee.createFight(p.fightFields, 4, 100);
        // another player (gun R-006) 55 m north has fallen when this one comes in
        RefereeLine other = new RefereeLine(AppDriver.server().getFightPort(), 3);
        other.command("Ready", p.fightId, "team", "3", "bleName", "R-006", "life", 100);
        // Latitude 30.0005 is 0.0005 degree north of the centre, about 55 m.
        other.command("Location", p.fightId, "team", "3", "lat", "30.0005", "lng", "120.0", "steps", 0, "showList", 4);
        other.command("HP", p.fightId, "hp", 0, "hpCount", 1);
        // The line closes before this player joins, so the fallen member has to come from the
        // server's state.
        other.close();
        p.join(4);
        AMap map = ((MapView) p.app.find("gaode_map_view")).getMap();
        assertTrue(p.app.waitFor(() -> {
            PlayerFlow.fix(30.0, 120.0);
            // A marker counts only if its title is the other gun's name and its latitude is within
            // 1e-6 degree of 30.0005.
            return map.getMapScreenMarkers().stream().anyMatch(m -> "R-006".equals(m.getTitle())
                    && Math.abs(m.getPosition().latitude - 30.0005) < 1e-6);
        }, 10000));
        // out of the fence: the gun is poisoned; the map still holds one fence after its refreshes
        p.gun.written.clear();
        assertTrue(p.app.waitFor(() -> {
            // 30.003 lies 0.001 degree beyond the fence edge at 30.002. Because the written frames
            // were cleared first, only a poison frame sent after leaving counts.
            PlayerFlow.fix(30.003, 120.0);
            p.app.idle(500);
            return p.gun.wrote(BleStateBean.setPoison(1, 0));
        }, 8000));
        // Exactly one Polygon overlay must remain, so the fence refreshes during the polls must
        // not stack extra fences.
        assertEquals(1, map.getOverlays().stream().filter(o -> o instanceof Polygon).count());
    }
}
