package com.mirozo.qzqfightoutside;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirozo.camerax_lib.ShotVideoHorizontalActivity;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.me.fightVideo.RFightVideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The referee uploads a video of a fight, picked from the album or just recorded. */
@RunWith(RobolectricTestRunner.class)
public class FightVideoTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /** From home to the video screen, with a running fight; taps its row and returns the fight. */
    private int openFightRow() throws Exception {
        app.consentAndLogin("referee");
        int fight;
        try (SocketPlayer desk = new SocketPlayer(1)) {
            fight = WatchFightTest.fight(desk, "录像", false);
        }
        app.click("video_upload");
        app.waitForActivity(RFightVideoActivity.class);
        RecyclerView list = (RecyclerView) app.find("recyclerView");
        assertTrue(app.waitFor(() -> ids(list).contains(fight), 5000));
        app.click(app.row(list, ids(list).indexOf(fight)));
        app.idle(50);
        return fight;
    }

    private static java.util.List<Integer> ids(RecyclerView list) {
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            ids.add(((FightBean) o).fight);
        }
        return ids;
    }

    private static File video(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] data = new byte[size];
        Arrays.fill(data, (byte) 7);
        Files.write(f.toPath(), data);
        return f;
    }

    /** The clip is in the device's gallery; the user opens the album (相册) and picks it on the picker's screen. */
    private void albumPicks(Uri clip) {
        app.click("相册");
        Gallery.pick(app, clip);
    }

    private static JsonObject storedVideo(int fight) {
        for (JsonElement v : AppDriver.server().videos()) {
            if (v.getAsJsonObject().get("fight").getAsInt() == fight) {
                return v.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void refereeUploadsAVideoPickedFromTheAlbum() throws Exception {
        int fight = openFightRow();
        File f = video("fight.mp4", 300 * 1024);
        albumPicks(Gallery.add(f));
        assertTrue(app.waitFor(() -> "上传完成".equals(AppDriver.lastToast()), 10000));
        JsonObject v = storedVideo(fight);
        assertEquals(1, v.get("user").getAsInt());
        assertArrayEquals(Files.readAllBytes(f.toPath()), AppDriver.server().file(v.get("url").getAsString()));
    }

    @Test
    public void aRecordedVideoUploadsAndAVanishedOneFails() throws Exception {
        int fight = openFightRow();
        // recorded: the camera screen records, stops and returns the file under "video_path" (request 3002)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        app.click("拍摄");
        Activity camera = app.waitForActivity(ShotVideoHorizontalActivity.class);
        app.click("shot_video_button");
        assertEquals("停止", app.text("shot_video_button"));
        // Robolectric's MediaRecorder writes nothing: the recorder's bytes are in its file before the stop hands the result on
        java.lang.reflect.Field recording = ShotVideoHorizontalActivity.class.getDeclaredField("videoFile");
        recording.setAccessible(true);
        byte[] recorded = new byte[64 * 1024];
        Arrays.fill(recorded, (byte) 9);
        Files.write(((File) recording.get(camera)).toPath(), recorded);
        app.click(app.find("shot_video_button"));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(((File) recording.get(camera)).getAbsolutePath(), shadowOf(camera).getResultIntent().getStringExtra("video_path"));
        assertTrue(app.waitFor(() -> "上传完成".equals(AppDriver.lastToast()) && storedVideo(fight) != null, 10000));
        assertArrayEquals(recorded, AppDriver.server().file(storedVideo(fight).get("url").getAsString()));

        // picked, then gone before the upload: it fails and nothing more is stored
        Uri gone = Gallery.add(video("gone.mp4", 1024));
        int before = AppDriver.server().videos().size();
        app.waitForActivity(RFightVideoActivity.class);
        app.click(app.row(app.find("recyclerView"), 0));
        app.idle(50);
        app.click("相册");
        Gallery.tick(app, gone);
        // the clip vanishes from the device after the user ticked it
        assertTrue(Gallery.file(gone).delete());
        app.click("picture_tv_ok");
        assertTrue(app.waitFor(() -> "上传失败".equals(AppDriver.lastToast()), 5000));
        assertEquals(before, AppDriver.server().videos().size());
    }
}
