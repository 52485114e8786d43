package com.mirozo.qzqfightoutside;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.adapter.PictureImageGridAdapter;
import com.luck.picture.lib.entity.LocalMedia;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's gallery as the picker meets it: photos and clips saved to shared storage (DCIM/Camera) through
 * Android's media store (Robolectric's media provider), which answers the picker's queries and opens the files
 * of its content uris. The user has allowed the app to read storage.
 */
public final class Gallery {
    /** The size the media store records for every photo and clip. */
    private static final int WIDTH = 64, HEIGHT = 48;

    private Gallery() {
    }

    /** A photo or clip (by its name's ending: png, jpg, gif, mp4) saved on the device as a camera app saves it; returns its content uri. */
    public static Uri add(File source) throws IOException {
        String name = source.getName().toLowerCase();
        String mime = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the picker leaves out files under 1 KB
        assertTrue(source + " is under 1 KB", source.length() >= 1024);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        boolean video = mime.startsWith("video/");
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, source.getName());
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        v.put(MediaStore.MediaColumns.SIZE, source.length());
        v.put(MediaStore.MediaColumns.WIDTH, WIDTH);
        v.put(MediaStore.MediaColumns.HEIGHT, HEIGHT);
        if (video) {
            v.put(MediaStore.MediaColumns.DURATION, 3000);
        }
        Uri item = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        try (OutputStream out = resolver.openOutputStream(item)) {
            Files.copy(source.toPath(), out);
        }
        // what Android's media scanner fills in and Robolectric's media provider leaves empty
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.Files.FileColumns.MEDIA_TYPE, video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        scanned.put(MediaStore.MediaColumns.BUCKET_ID, "DCIM/Camera".hashCode());
        scanned.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "Camera");
        scanned.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        resolver.update(item, scanned, null, null);
        return item;
    }

    /** The file behind a gallery item. */
    public static File file(Uri item) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(item,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(item + " is in the gallery", c != null && c.moveToFirst());
            return new File(c.getString(0));
        }
    }

    /**
     * The picture is on the device; the user opens the gallery picker with the button and picks it on the
     * picker's screen, then (cropped) confirms the picker's square crop.
     */
    public static void pickFrom(AppDriver app, String button, File picture, boolean cropped) throws IOException {
        Uri item = add(picture);
        app.click(button);
        pick(app, item);
        if (cropped) {
            app.waitForActivity(com.yalantis.ucrop.UCropActivity.class);
            app.click("menu_crop");
        }
        app.idle(100);
    }

    /** A textured JPEG photo of the media store's size, as a camera saves it (the picker lists files of 1 KB or more). */
    public static File photo(String name, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                b.setPixel(x, y, color ^ grain(x, y));
            }
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** A pixel's grain (0 to 0x1F1F1F, irregular), to texture a test photo as a camera's are. */
    private static int grain(int x, int y) {
        int n = x * 73856093 ^ y * 19349663;
        n = (n ^ (n >>> 13)) * 1274126177;
        return (n ^ (n >>> 16)) & 0x1F1F1F;
    }

    // ---- the picker's own screen, as the user works it ----

    /**
     * On the picker's grid: ticks each item (as {@link #add} returned it) and taps the confirm button.
     */
    public static void pick(AppDriver app, Uri... items) {
        tick(app, items);
        app.click("picture_tv_ok");
    }

    /** On the picker's grid: ticks each item (as {@link #add} returned it); the confirm button is next. */
    public static void tick(AppDriver app, Uri... items) {
        assertTrue("the picker is open, not " + app.current(), app.waitFor(() -> app.current()
                .getClass().getName().startsWith("com.luck.picture.lib.PictureSelector"), 5000));
        RecyclerView grid = (RecyclerView) app.find("picture_recycler");
        PictureImageGridAdapter adapter = (PictureImageGridAdapter) grid.getAdapter();
        assertTrue("the picker shows the gallery", app.waitFor(() -> adapter.getSize() > 0, 5000));
        // the user looks over the grid first (the picker takes a start of its crop within 0.8 s of its own
        // start for a double tap and ignores it)
        app.idle(1000);
        for (Uri item : items) {
            assertTrue("the picker shows " + item, app.waitFor(() -> index(adapter, item) >= 0, 5000));
            int position = index(adapter, item) + (adapter.isShowCamera() ? 1 : 0);
            app.click(app.row(grid, position).findViewById(R.id.btnCheck));
        }
    }

    private static int index(PictureImageGridAdapter adapter, Uri item) {
        List<LocalMedia> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == ContentUris.parseId(item)) {
                return i;
            }
        }
        return -1;
    }
}
