/*
 * Tests the referee's club photo maps: list and delete, upload from the gallery, viewing a map
 * with its points, and picking a map for a new fight. Maps are seeded on the stub server with
 * small solid-colour JPEGs, and shows() checks that Glide loaded the expected photo by its middle
 * pixel. rows() and row() read the list by its map_name texts, and ClubFenceTest reuses them along
 * with jpeg(). After each test the screens close and Glide is torn down, so the next test starts
 * with fresh Glide state.
 */
package com.mirozo.qzqfightoutside.fight.map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirozo.qzqfightoutside.AppDriver;
import com.mirozo.qzqfightoutside.Gallery;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.map.referee.ClubMapListActivity;
import com.mirozo.qzqfightoutside.fight.map.referee.ClubMapSelectListActivity;
import com.mirozo.qzqfightoutside.fight.map.referee.ClubUploadMapActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.RCreateFightActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.fast.RSelectAllFightActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The referee's club maps (list, delete, upload a photo, view it with its points). */
@RunWith(RobolectricTestRunner.class)
public class ClubMapTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /** Closes this test's screens before Glide starts afresh. */
    @After
    public void closeScreens() {
        app.close();
        // Glide.tearDown drops the Glide singleton, so each test builds its own.
        Glide.tearDown();
    }

    /** A small JPEG, as a gallery photo. */
    public static byte[] jpeg(int color) {
        // A 64 by 48 solid fill at JPEG quality 90 keeps the middle pixel close to the colour
        // after compression.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static RecyclerView list(AppDriver app) {
        return (RecyclerView) app.find("recyclerView");
    }

    /** The shown rows' map_name texts, in order. */
    public static List<String> rows(AppDriver app) {
        RecyclerView rv = list(app);
        List<String> names = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are not listed.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.map_name);
            // Children without a map_name view are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Whether the view shows a bitmap whose middle pixel is near the colour (Glide loaded the photo). */
    static boolean shows(ImageView view, int color) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Each channel may be off by under 40, which allows for JPEG and scaling changes; for RED,
        // a pixel of (230, 20, 10) passes.
        return Math.abs(Color.red(p) - Color.red(color)) < 40 && Math.abs(Color.green(p) - Color.green(color)) < 40
                && Math.abs(Color.blue(p) - Color.blue(color)) < 40;
    }

    /** The shown row whose map_name is name. */
    public static View row(AppDriver app, String name) {
        RecyclerView rv = list(app);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.map_name);
            if (t != null && name.contentEquals(t.getText())) {
                return rv.getChildAt(i);
            }
        }
        // The failure lists the rows that are shown, to tell a missing row from an unloaded list.
        throw new AssertionError("no row " + name + " in " + rows(app));
    }

    @Test
    public void mapListShowsTheMapsPhotosAndDeletesOneOnLongPress() {
        // The id is kept to check that the deleted map is gone from the server.
        int id = AppDriver.server().addClubMap("训练场", jpeg(Color.RED));
        AppDriver.server().addClubMap("仓库", jpeg(Color.BLUE));
        app.consentAndLogin("referee");
        app.click("map_img");
        app.waitForActivity(ClubMapListActivity.class);
        assertTrue(app.waitFor(() -> rows(app).containsAll(Arrays.asList("训练场", "仓库")), 5000));
        // the thumbnail comes from the server over HTTP
        ImageView thumb = row(app, "训练场").findViewById(R.id.map_img);
        assertTrue(app.waitFor(() -> shows(thumb, Color.RED), 5000));

        app.longClick(row(app, "训练场"));
        assertEquals("确定删除地图？", app.text("content"));
        app.click("确定");
        assertTrue(app.waitFor(() -> !rows(app).contains("训练场") && rows(app).contains("仓库"), 5000));
        assertEquals("删除成功", AppDriver.lastToast());
        assertTrue(AppDriver.server().clubMaps().stream().noneMatch(m -> m.get("mapId").getAsInt() == id));
    }

    @Test
    public void uploadsAGalleryPhotoWithANameAndOpensTheNewMap() throws Exception {
        app.consentAndLogin("referee");
        app.click("map_img");
        app.waitForActivity(ClubMapListActivity.class);
        app.click("actionbar_text");
        app.waitForActivity(ClubUploadMapActivity.class);
        // the photo is checked first, then the name
        app.click("upload_map");
        assertEquals("没有选择地图", AppDriver.lastToast());
        File photo = Gallery.photo("gallery.jpg", Color.GREEN);
        byte[] data = Files.readAllBytes(photo.toPath());
        Gallery.pickFrom(app, "select_map", photo, false);
        app.click("upload_map");
        assertEquals("没有填写地图名称", AppDriver.lastToast());
        app.type("map_name", "新地图");
        app.click("upload_map");
        ClubFightMapActivity shown = app.waitForActivity(ClubFightMapActivity.class);
        assertEquals("上传成功", AppDriver.lastToast());
        List<JsonObject> maps = AppDriver.server().clubMaps();
        // The newest map is the last in the server's list.
        JsonObject map = maps.get(maps.size() - 1);
        assertEquals("新地图", map.get("mapName").getAsString());
        // The map screen opens with the new map's id.
        assertEquals(map.get("mapId").getAsInt(), shown.getIntent().getIntExtra("club_map_id", 0));
        // The server holds exactly the gallery file's bytes.
        assertArrayEquals(data, AppDriver.server().file(map.get("mapPhoto").getAsString()));
    }

    /** The labels on a map's point canvas, in order. */
    static List<String> points(AppDriver app) {
        FrameLayout canvas = (FrameLayout) app.find("effective_map");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            // Only TextViews count, so the photo and other children are skipped.
            if (canvas.getChildAt(i) instanceof TextView) {
                names.add(((TextView) canvas.getChildAt(i)).getText().toString());
            }
        }
        return names;
    }

    /** A finger tap on a view at (x, y) in its own coordinates. */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at one spot 50 ms apart make a single tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void opensAMapWithItsPhotoThenEditsAndSavesItsPoints() {
        int id = AppDriver.server().addClubMap("山地", jpeg(Color.YELLOW));
        app.consentAndLogin("referee");
        app.click("map_img");
        app.waitForActivity(ClubMapListActivity.class);
        assertTrue(app.waitFor(() -> rows(app).contains("山地"), 5000));
        app.click(row(app, "山地"));
        app.waitForActivity(ClubFightMapActivity.class);
        // the photo, fetched with the signed headers
        assertTrue(app.waitFor(() -> shows((ImageView) app.find("map_img"), Color.YELLOW), 5000));
        assertTrue(points(app).isEmpty());

        app.click("edit_map");
        app.waitForActivity(ClubEditFightMapActivity.class);
        View canvas = app.reach(app.find("effective_map"));
        tap(canvas, 100, 50);
        tap(canvas, 200, 150);
        tap(canvas, 300, 250);
        // Points are labelled A, B, C in tap order.
        assertEquals(Arrays.asList("A", "B", "C"), points(app));
        // Delete removes the last point, C, leaving 2.
        app.click("delete_btn");
        assertEquals("2", app.text("select_count"));
        app.click("actionbar_save");
        app.waitForActivity(ClubFightMapActivity.class);
        assertEquals("保存成功", AppDriver.lastToast());
        // the points are kept as fractions of the square canvas (side = screen height)
        int side = app.current().getResources().getDisplayMetrics().heightPixels;
        JsonObject map = AppDriver.server().clubMaps().stream().filter(m -> m.get("mapId").getAsInt() == id).findFirst().get();
        JsonArray saved = map.getAsJsonObject("pointsByType").getAsJsonArray("0");
        assertEquals(2, saved.size());
        assertEquals("B", saved.get(1).getAsJsonObject().get("pointName").getAsString());
        // The tap at x 200 is saved as "lat" = 200 / side; for a side of 800 px that is 0.25,
        // within 1e-3.
        assertEquals(200f / side, Float.parseFloat(saved.get(1).getAsJsonObject().get("lat").getAsString()), 1e-3);
        // the map screen reloads and shows them over the photo once "显示点位" is on
        assertTrue(app.waitFor(() -> points(app).equals(Arrays.asList("A", "B")), 5000));
        // The effective button makes the points layer visible.
        app.click("effective_btn");
        assertEquals(View.VISIBLE, app.find("effective_layout").getVisibility());
    }

    /** From home: manage_fight, then create a fight. */
    RCreateFightActivity openCreateFight() {
        app.consentAndLogin("referee");
        app.click("manage_fight");
        app.waitForActivity(RSelectAllFightActivity.class);
        app.click("create_fight_btn");
        return app.waitForActivity(RCreateFightActivity.class);
    }

    @Test
    public void picksAClubMapForANewFightFromTheListOrFromTheMapView() {
        int id = AppDriver.server().addClubMap("城镇", jpeg(Color.CYAN));
        RCreateFightActivity create = openCreateFight();
        // the check mark on a row returns the map at once
        app.click("select_map");
        app.waitForActivity(ClubMapSelectListActivity.class);
        assertTrue(app.waitFor(() -> rows(app).contains("城镇"), 5000));
        app.click(row(app, "城镇").findViewById(R.id.map_check_layout));
        // The wait's result is not asserted; the text check that follows shows whether the map
        // came back.
        app.waitFor(() -> app.current() == create, 5000);
        assertEquals("城镇", app.text("select_map"));
        // a row opens the map; its sure button returns it through the list (2005, then 2004)
        app.click("delete_map");
        app.click("select_map");
        app.waitForActivity(ClubMapSelectListActivity.class);
        assertTrue(app.waitFor(() -> rows(app).contains("城镇"), 5000));
        app.click(row(app, "城镇"));
        ClubFightMapSelectActivity view = app.waitForActivity(ClubFightMapSelectActivity.class);
        // The view screen gets the map's id through its intent.
        assertEquals(id, view.getIntent().getIntExtra("club_map_id", 0));
        assertTrue(app.waitFor(() -> shows((ImageView) app.find("map_img"), Color.CYAN), 5000));
        // Sure returns the map through the list to the create screen.
        app.click("actionbar_sure");
        app.waitFor(() -> app.current() == create, 5000);
        assertEquals("城镇", app.text("select_map"));
    }
}
