/*
 * Tests the referee's fence screens and the locate-me map on a Robolectric AMap, with fences
 * seeded and read back through the stub server. fix() feeds GPS fixes through the LocationManager
 * shadow, grantLocation() grants location permissions first, and fence() finds a stored fence by
 * name. count() tallies map overlays by type, checking how many points and polygons the editor
 * draws. The tests cover list and delete, drawing then editing, picking a fence for a new fight,
 * and the locate-me map following fixes.
 */
package com.mirozo.qzqfightoutside.fight.fence;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.google.gson.JsonObject;
import com.mirozo.qzqfightoutside.AppDriver;
import com.mirozo.qzqfightoutside.GaoDeActivity;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.map.ClubMapTest;
import com.mirozo.qzqfightoutside.fight.refereeNew.RCreateFightActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.fast.RSelectAllFightActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The referee's fences (list, delete, draw, edit, pick for a fight) and the locate-me map. */
@RunWith(RobolectricTestRunner.class)
public class ClubFenceTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Three corners as lng/lat strings, the fewest points a fence needs in the tests below.
     */
    static final String SQUARE = "[{\"lng\":\"116.300000\",\"lat\":\"39.900000\"},{\"lng\":\"116.310000\",\"lat\":\"39.900000\"},"
            + "{\"lng\":\"116.310000\",\"lat\":\"39.910000\"}]";

    static AMap map(AppDriver app) {
        return ((MapView) app.find("gaode_map_view")).getMap();
    }

    /** A GPS fix on the application's LocationManager. */
    static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // The fix is stamped with both the wall clock and the elapsed-realtime clock, so it reads
        // as current.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static JsonObject fence(String name) {
        // Returns the first fence with that name, or null when none is stored.
        return AppDriver.server().fences().stream().filter(f -> f.get("mapName").getAsString().equals(name)).findFirst().orElse(null);
    }

    @Test
    public void fenceListShowsOnlyFencesAndDeletesOneOnLongPress() {
        AppDriver.server().addFence("东区", SQUARE);
        AppDriver.server().addClubMap("照片地图", ClubMapTest.jpeg(Color.RED));
        app.consentAndLogin("referee");
        app.click("fence");
        app.waitForActivity(ClubFenceListActivity.class);
        assertTrue(app.waitFor(() -> ClubMapTest.rows(app).contains("东区"), 5000));
        // GET map?mapType=2 lists fences, not the photo maps
        assertTrue(!ClubMapTest.rows(app).contains("照片地图"));
        app.longClick(ClubMapTest.row(app, "东区"));
        assertEquals("确定删除地图？", app.text("content"));
        app.click("确定");
        assertTrue(app.waitFor(() -> !ClubMapTest.rows(app).contains("东区"), 5000));
        assertEquals("删除成功", AppDriver.lastToast());
        // The fence is gone from the server too.
        assertEquals(null, fence("东区"));
    }

    @Test
    public void drawsANewFenceByTappingTheMapThenEditsIt() {
        grantLocation();
        app.consentAndLogin("referee");
        app.click("fence");
        app.waitForActivity(ClubFenceListActivity.class);
        app.click("actionbar_text");
        app.waitForActivity(ClubFenceActivity.class);
        assertEquals("创建", app.text("sure"));
        // the first fix centres the map on the referee
        fix(39.95, 116.35);
        // The camera centres on the first fix, within 1e-6 degrees of latitude.
        assertTrue(app.waitFor(() -> Math.abs(map(app).getCameraPosition().target.latitude - 39.95) < 1e-6, 5000));
        AMap map = map(app);
        // Two points only: the check below fails on the name first, then on the point count.
        map.performMapClick(new LatLng(39.95, 116.35));
        map.performMapClick(new LatLng(39.95, 116.36));
        // a name is required, then at least three points
        app.click("sure");
        assertEquals("围栏标题不能为空", AppDriver.lastToast());
        app.type("name", "西区");
        app.click("sure");
        assertEquals("围栏坐标点必须大于三个", AppDriver.lastToast());
        // Four points in all; delete then removes the last, leaving the three drawn as markers
        // around one polygon.
        map.performMapClick(new LatLng(39.96, 116.36));
        map.performMapClick(new LatLng(39.97, 116.37));
        app.click("delete");
        assertEquals(1, count(map, Polygon.class));
        assertEquals(3, count(map, Marker.class));
        // The second map-type button switches to satellite.
        app.click("fight_map_type_2");
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        app.click("sure");
        // back on the list (2013 OK), which reloads with the new fence
        app.waitForActivity(ClubFenceListActivity.class);
        assertTrue(app.waitFor(() -> ClubMapTest.rows(app).contains("西区"), 5000));
        JsonObject saved = fence("西区");
        // mapType 2 marks fences, as the list's query for fences uses.
        assertEquals(2, saved.get("mapType").getAsInt());
        // Points are saved in tap order, with numbers like "116.35" rather than padded to six
        // places.
        assertEquals("[{\"lng\":\"116.35\",\"lat\":\"39.95\"},{\"lng\":\"116.36\",\"lat\":\"39.95\"},{\"lng\":\"116.36\",\"lat\":\"39.96\"}]",
                saved.get("mapFence").getAsString());

        // a tap opens it for editing: its points are drawn, a new one is added, 提交 updates it
        app.click(ClubMapTest.row(app, "西区"));
        app.waitForActivity(ClubFenceActivity.class);
        assertEquals("提交", app.text("sure"));
        assertEquals("西区", app.text("name"));
        assertEquals(3, count(map(app), Marker.class));
        // The tap is added after the three loaded points, and the new name goes with it.
        map(app).performMapClick(new LatLng(39.955, 116.345));
        app.type("name", "西区二");
        app.click("sure");
        app.waitForActivity(ClubFenceListActivity.class);
        assertTrue(app.waitFor(() -> ClubMapTest.rows(app).contains("西区二"), 5000));
        // The same mapId means the save updated the fence instead of making a new one.
        assertEquals(saved.get("mapId"), fence("西区二").get("mapId"));
        assertTrue(fence("西区二").get("mapFence").getAsString().endsWith("{\"lng\":\"116.345\",\"lat\":\"39.955\"}]"));
    }

    static int count(AMap map, Class<?> type) {
        int n = 0;
        // Walks every overlay the map holds and counts only instances of the given class.
        for (Object o : map.getOverlays()) {
            if (type.isInstance(o)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void picksAFenceForANewFight() {
        int id = AppDriver.server().addFence("南区", SQUARE);
        app.consentAndLogin("referee");
        app.click("manage_fight");
        app.waitForActivity(RSelectAllFightActivity.class);
        app.click("create_fight_btn");
        RCreateFightActivity create = app.waitForActivity(RCreateFightActivity.class);
        app.click("select_fence");
        app.waitForActivity(ClubFenceSelectListActivity.class);
        assertTrue(app.waitFor(() -> ClubMapTest.rows(app).contains("南区"), 5000));
        // The row's check area returns the fence to the create screen at once.
        app.click(ClubMapTest.row(app, "南区").findViewById(R.id.map_check_layout));
        app.waitFor(() -> app.current() == create, 5000);
        assertEquals("南区", app.text("select_fence"));
        // The create screen keeps the picked fence's id in its private field, read here by
        // reflection.
        assertEquals(id, (int) ReflectionHelpers.getField(create, "clubFenceId"));
    }

    /** Nothing in the app starts GaoDeActivity; it is a declared screen, started here by its explicit intent. */
    @Test
    public void locateMeMapShowsMyLocationFromTheFixes() {
        grantLocation();
        app.consentAndLogin("referee");
        app.start(new Intent(RuntimeEnvironment.getApplication(), GaoDeActivity.class));
        app.waitForActivity(GaoDeActivity.class);
        AMap map = map(app);
        // The location layer is on, with its own icon.
        assertTrue(map.isMyLocationEnabled());
        assertNotNull(map.getMyLocationStyle().getMyLocationIcon());
        fix(31.23, 121.47);
        assertTrue(app.waitFor(() -> map.getMyLocation() != null && Math.abs(map.getMyLocation().getLatitude() - 31.23) < 1e-6, 5000));
        // the location layer asks for a fix each second (of the app's clock)
        long first = SystemClock.elapsedRealtime();
        // Runs the app's clock past one 1 s request interval, so the next fix is picked up.
        app.waitFor(() -> SystemClock.elapsedRealtime() - first >= 1100, 10000);
        fix(31.24, 121.48);
        assertTrue(app.waitFor(() -> Math.abs(map.getMyLocation().getLongitude() - 121.48) < 1e-6, 5000));
        // the map centres on the fix
        assertEquals(31.24, map.getCameraPosition().target.latitude, 1e-6);
    }
}
