/*
 * Drives the app under Robolectric to check that a fight's club map reaches both the referee and
 * the player. The referee test creates a fight through the create screen with a freshly added map,
 * checks that the server stored its mapId, then opens the compass view and checks the photo and
 * the dial's rotation against a simulated heading. The player test creates a type-4 fight with two
 * map points over the referee's line, walks the player through the list, gun and Ready, and picks
 * point B. It then checks the server's member record and the fight screen. close() clears the
 * drivers and shared singletons so the next test starts with none left.
 */
package com.mirozo.qzqfightoutside.fight.map;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.mirozo.qzqfightoutside.AppDriver;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.fight.map.referee.ClubMapSelectListActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.RCreateFightActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.fast.RSelectAllFightActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.RFightingV2HActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.RFightingV2Presenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.WebSocketService;
import com.mirozo.qzqfightoutside.fight.userV2New.type4.UFightingV2Type4HActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.type4.UFightingV2Type4Presenter;
import com.mirozo.qzqfightoutside.player.PlayerFlow;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightGroupTeamDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In a fight: the fight's map photo from the compass, and the player's spawn point on the club map, sent with Ready and shown on the fight screen. */
@RunWith(RobolectricTestRunner.class)
public class FightMapTest {
    /**
     * The player test replaces this with the PlayerFlow's own driver, so close() always works on
     * the driver that ran the test.
     */
    private AppDriver app = new AppDriver();
    private PlayerFlow player;

    /**
     * The referee presenter is a static field, set only when a referee fight screen ran, so it is
     * null in the player test.
     */
    @After
    public void close() throws Exception {
        app.close();
        if (player != null) {
            player.close();
        }
        if (MainApplication.refereeFightPresenter != null) {
            MainApplication.refereeFightPresenter.destroyInstance();
        }
        WebSocketService.clearInstance();
        Glide.tearDown();
    }

    /** The phone's heading sensor reports azimuth degrees. */
    static void heading(float degrees) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        SensorEvent e = SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[]{degrees, 0, 0}).build();
        shadowOf(sm).sendSensorEventToListeners(e);
    }

    @Test
    public void theRefereesCompassOpensTheFightsMapPhotoTurningWithTheHeading() {
        // Magenta lets the later pixel check tell this map's photo apart from maps other tests
        // added.
        int id = AppDriver.server().addClubMap("河滩", ClubMapTest.jpeg(Color.MAGENTA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Added before any screen starts, so the compass screen finds a sensor to listen to and
        // heading() has one to send from.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        app.consentAndLogin("referee");
        app.click("manage_fight");
        app.waitForActivity(RSelectAllFightActivity.class);
        app.click("create_fight_btn");
        RCreateFightActivity create = app.waitForActivity(RCreateFightActivity.class);
        app.type("select_time", "30");
        app.click("select_map");
        app.waitForActivity(ClubMapSelectListActivity.class);
        // the newest map is listed last (other tests' maps may fill the screen)
        assertTrue(app.waitFor(() -> {
            // Scrolling inside the poll repeats on every try, so it still reaches the last row
            // once the adapter has filled.
            ClubMapTest.list(app).scrollToPosition(ClubMapTest.list(app).getAdapter().getItemCount() - 1);
            return ClubMapTest.rows(app).contains("河滩");
        }, 5000));
        app.click(ClubMapTest.row(app, "河滩").findViewById(R.id.map_check_layout));
        // Waits for the same create activity instance to be on top again, meaning the picked map
        // was handed back to it.
        app.waitFor(() -> app.current() == create, 5000);
        app.click("setup_btn");
        app.waitForActivity(RFightingV2HActivity.class);
        RFightingV2Presenter presenter = RFightingV2Presenter.getInstance(app.current());
        // Reads the fight as the server stored it, by the presenter's fight id; its mapId must be
        // the id returned when the map was added.
        JsonObject fight = AppDriver.server().fight(presenter.getFight());
        assertEquals(id, fight.get("mapId").getAsInt());
        // The fight bean and its mapPhoto arrive asynchronously; the compass is tapped only after
        // they are there.
        assertTrue(app.waitFor(() -> presenter.getFightBean() != null && presenter.getFightBean().mapPhoto != null, 5000));
        // the team dialog opens by itself before the start; the referee closes it first
        assertTrue(app.waitFor(() -> app.dialog() instanceof FightGroupTeamDialog, 5000));
        app.click("close_img");

        app.click("compass_direction");
        FightingMapActivity shown = app.waitForActivity(FightingMapActivity.class);
        // The photo reaches the map screen as the intent extra and must match the server's
        // mapPhoto string exactly.
        assertEquals(fight.get("mapPhoto").getAsString(), shown.getIntent().getStringExtra("club_map_photo"));
        assertTrue(app.waitFor(() -> ClubMapTest.shows((ImageView) app.find("map_img"), Color.MAGENTA), 5000));
        // the compass over the photo: its dial turns against the heading (azimuth 300 -> -30)
        assertEquals(View.VISIBLE, app.find("compass_layout").getVisibility());
        heading(300);
        assertEquals(-30f, app.find("compass_layout").getRotation(), 0.01f);
        // Back returns to the fight screen, so the map screen opened over it rather than replacing
        // it.
        app.click("actionbar_back");
        app.waitForActivity(RFightingV2HActivity.class);
    }

    @Test
    public void aPlayerPicksASpawnPointOnTheFightsMapBeforeReady() throws Exception {
        player = new PlayerFlow("R-005");
        // The flow's driver has the phone, referee line and gun set up, so this test uses it for
        // every screen.
        app = player.app;
        int id = AppDriver.server().addClubMap("林地", ClubMapTest.jpeg(Color.GREEN));
        // Points are fractions of the map side: A at x 0.25 and B at x 0.75, both at y 0.5.
        AppDriver.server().addMapPoint(id, 0, "A", "0.25", "0.5");
        AppDriver.server().addMapPoint(id, 0, "B", "0.75", "0.5");
        JsonObject f = new JsonObject();
        // Type 4 leads to the type-4 screens. The mark "演练" is the text joinAndConnect waits for
        // and taps in the list.
        f.addProperty("fightTypeId", 4);
        f.addProperty("life", 100);
        f.addProperty("duration", 30);
        f.addProperty("mark", "演练");
        f.addProperty("mapId", id);
        // The Fight reply carries the new id under data.fight; me() reads this fight's members
        // through fightId.
        player.fightId = player.referee.send("Fight", 0, f).getAsJsonObject("data").get("fight").getAsInt();
        player.openList();
        // These steps are called one by one instead of join(4), because the point picker comes
        // between Ready and the type-4 fight screen.
        player.joinAndConnect();
        player.ready();
        app.waitForActivity(SelectFightMapPointActivity.class);
        // the help dialog first, then the map's points at their places on the square map
        app.click("确定");
        assertTrue(app.waitFor(() -> ClubMapTest.points(app).equals(Arrays.asList("A", "B")), 5000));
        // The map is square, with the screen height as its side, and each point's margins are its
        // fractions times that side. With a height of 800 px, B sits at left (int)(0.75f*800)=600
        // and top 400.
        int side = app.current().getResources().getDisplayMetrics().heightPixels;
        FrameLayout.LayoutParams b = (FrameLayout.LayoutParams) app.find("B").getLayoutParams();
        assertEquals((int) (0.75f * side), b.leftMargin);
        assertEquals((int) (0.5f * side), b.topMargin);
        assertTrue(app.waitFor(() -> ClubMapTest.shows((ImageView) app.find("map_img"), Color.GREEN), 5000));

        app.click("B");
        assertEquals("是否选择“B点”作为出生点", app.text("content"));
        app.click("确定");
        // back on the prepare screen, which goes on to Ready (with the point) and the fight screen
        app.waitForActivity(UFightingV2Type4HActivity.class);
        // The record for user 2 exists and holds the gun's name only once Ready has reached the
        // server.
        assertTrue(app.waitFor(() -> player.me() != null && "R-005".equals(player.me().get("bleName").getAsString()), 5000));
        assertEquals("B", player.me().get("pointName").getAsString());
        assertTrue(app.waitFor(() -> "出生点:B".equals(app.text("born_text")), 5000));
        // the player's compass opens the same map photo
        UFightingV2Type4Presenter presenter = UFightingV2Type4Presenter.getInstance(app.current());
        // The type-4 presenter must have the fight's mapPhoto before the compass can open it.
        assertTrue(app.waitFor(() -> presenter.getFightBean() != null && presenter.getFightBean().mapPhoto != null, 5000));
        app.click("compass_direction");
        app.waitForActivity(FightingMapActivity.class);
        assertTrue(app.waitFor(() -> ClubMapTest.shows((ImageView) app.find("map_img"), Color.GREEN), 5000));
    }
}
