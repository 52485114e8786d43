/*
 * Drives the article editor end to end as an admin. openEditor logs in, stores the admin flag and
 * token, and opens the editor from the settings screen. Tests then type into the title and text
 * blocks, add media through the gallery picker or the camera, and publish or leave. The static
 * helpers gif, file, video and frames make media files and register what the retriever reports for
 * a video path, and pick hands control back to the editor after the picker confirms. Checks read
 * the last toast, the editor's media list and the article stored on AppDriver.server(). Drafts are
 * tested by a back press followed by openEditor(false).
 */
package com.mirozo.qzqfightoutside;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirozo.camerax_lib.ShotActivity;
import com.mirozo.qzqfightoutside.community.ArticleDetailFullActivity;
import com.mirozo.qzqfightoutside.community.IssueRichActivity;
import com.mirozo.qzqfightoutside.community.SelectVideoFrameActivity;
import com.mirozo.qzqfightoutside.me.setting.UserSettingActivity;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.sendtion.xrichtext.RichTextEditor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing and publishing a rich article with an image, a gif and a video; drafts; the title checks. */
@RunWith(RobolectricTestRunner.class)
public class IssueArticleTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own driver.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /** From the launcher to the editor, as the referee with an admin login already stored. */
    private IssueRichActivity openEditor(boolean fromStart) {
        // With fromStart false the login and admin setup are skipped, so the caller must already
        // be on the settings screen, as it is after leaving the editor.
        if (fromStart) {
            app.consentAndLogin("referee");
            SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
            // Waits until the login has stored organization 1 before writing the admin flag and
            // token.
            assertTrue(app.waitFor(() -> prefs.getOrganization() == 1, 5000));
            prefs.setAdmin(1);
            prefs.setAdminToken("token-admin");
            // The menu button leads from home to the settings screen, where issue_btn opens the
            // editor.
            app.click("menu_btn");
        }
        app.waitForActivity(UserSettingActivity.class);
        app.click("issue_btn");
        IssueRichActivity editor = app.waitForActivity(IssueRichActivity.class);
        // the draft is read 500 ms after the start; without one an empty text block is added
        assertTrue(app.waitFor(() -> editor().getChildCount() > 0 && app.dialog() == null, 5000));
        return editor;
    }

    /**
     * The editor's first child is the view group that holds the blocks in order, and child 0 is
     * the first text block.
     */
    private ViewGroup editor() {
        return (ViewGroup) ((RichTextEditor) app.find("article_edit_content")).getChildAt(0);
    }

    /** Types into a text block of the editor, leaving the cursor at the end as typing does. */
    private void typeBlock(int index, String text) {
        app.type(textBlock(index), text);
        textBlock(index).setSelection(text.length());
    }

    private EditText textBlock(int index) {
        return (EditText) editor().getChildAt(index);
    }

    /** A 1x1 GIF, with a comment block that brings it to the 1 KB the picker asks of a gallery file. */
    static final byte[] GIF = gif();

    /**
     * The head is a fixed 42-byte prefix, and the comment bytes written after it only add length.
     */
    private static byte[] gif() {
        byte[] head = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, '!', (byte) 0xF9, 4, 0, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0};
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(head, 0, head.length);
        out.write('!');
        out.write(0xFE);
        // Each of the five blocks writes a count byte of 255 and then 255 filler bytes, 1280 bytes
        // in all. With the 42-byte head and the four single framing bytes, the GIF is 1326 bytes
        // long, above the picker's 1 KB.
        for (int block = 0; block < 5; block++) {
            out.write(255);
            for (int i = 0; i < 255; i++) {
                out.write('c');
            }
        }
        out.write(0);
        out.write(';');
        return out.toByteArray();
    }

    /**
     * Writes data under name in the app's cache directory. FileOutputStream truncates any earlier
     * file of that name.
     */
    static File file(String name, byte[] data) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** A video file (its frames: see {@link #frames}). */
    static File video(String name) throws IOException {
        // 2048 bytes keeps the clip over the picker's 1 KB minimum. Only the first eight bytes are
        // set and the rest stay zero, because the frames and duration come from frames, not from
        // the file's content.
        byte[] data = new byte[2048];
        System.arraycopy(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, 0, data, 0, 8);
        return file(name, data);
    }

    /** The frames and duration Android's retriever reports for the video at path. */
    static void frames(String path) {
        // Registers a 3000 ms duration for this exact path. The shadow's data is keyed by path, so
        // the test passes the path the editor holds (the picker's copy), not the source file.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // Frame times are in microseconds. s = 0, 1 and 2 gives frames at 0, 1 and 2 s, coloured
        // rgb(0,80,120), rgb(40,80,120) and rgb(80,80,120).
        for (long s = 0; s < 3; s++) {
            Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(40 * (int) s, 80, 120));
            ShadowMediaMetadataRetriever.addFrame(path, s * 1000 * 1000, frame);
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "18");
        // the first frame (the editor's preview) and the middle one (the thumbnail sent with the video)
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addFrame(path, 1500 * 1000, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
    }

    /** Opens the gallery picker with the editor's button and picks the named items on its screen. */
    private void pick(String button, Uri... items) {
        app.click(button);
        Gallery.pick(app, items);
        // Waiting for the editor again makes later finds look up its views rather than the
        // picker's.
        app.waitForActivity(IssueRichActivity.class);
    }

    @Test
    public void adminWritesAndPublishesAnArticleWithImageGifAndVideoThenSeesItsDetail() throws IOException {
        openEditor(true);
        app.type("article_edit_title", "器材说明");
        typeBlock(0, "开场白");
        // The three items are ticked in this order, and the editor's media list keeps that order:
        // two images, then the gif.
        pick("add_photo", Gallery.add(Gallery.photo("p1.jpg", Color.RED)), Gallery.add(Gallery.photo("p2.jpg", Color.YELLOW)),
                Gallery.add(file("a.gif", GIF)));
        File clip = video("clip.mp4");
        pick("add_video", Gallery.add(clip));
        RichTextEditor rich = (RichTextEditor) app.find("article_edit_content");
        List<RichTextEditor.MediaDataBean> blocks = rich.getImagePaths();
        assertEquals(Arrays.asList("IMAGE_TAG", "IMAGE_TAG", "GIF_TAG", "VIDEO_TAG"),
                Arrays.asList(blocks.get(0).tag, blocks.get(1).tag, blocks.get(2).tag, blocks.get(3).tag));
        // the editor holds readable files: the picker's copies of the gallery items
        for (RichTextEditor.MediaDataBean block : blocks) {
            assertTrue(block.path, new File(block.path).isFile());
        }
        // Frames are registered only now, because the path of the editor's copy is not known until
        // the video block exists.
        frames(blocks.get(3).path);
        // the video's cover is picked from its frames
        app.click("选择封面");
        SelectVideoFrameActivity frames = app.waitForActivity(SelectVideoFrameActivity.class);
        RecyclerView row = frames.findViewById(R.id.frame_recycler);
        // Waits until the cover row lists three frames before tapping the last one.
        assertTrue(app.waitFor(() -> row.getAdapter().getItemCount() == 3, 5000));
        // The result is not asserted. The wait only gives the third row time to be laid out before
        // app.row taps it.
        app.waitFor(() -> row.findViewHolderForAdapterPosition(2) != null, 2000);
        app.click(app.row(row, 2));
        app.click("sure_btn");
        app.waitForActivity(IssueRichActivity.class);
        // Row 2 is the frame at 2 s, rgb(40 × 2, 80, 120) = rgb(80, 80, 120), so the preview's
        // first pixel shows the chosen cover.
        assertEquals(Color.rgb(80, 80, 120), blocks.get(3).view.getBitmap().getPixel(0, 0));

        app.click("actionbar_issue");
        ArticleDetailFullActivity detail = app.waitForActivity(ArticleDetailFullActivity.class);
        assertEquals("发布成功", AppDriver.lastToast());
        // The newest article is taken to be the last id the server lists.
        List<Integer> ids = AppDriver.server().articleIds();
        JsonObject stored = AppDriver.server().article(ids.get(ids.size() - 1));
        assertEquals("器材说明", stored.get("title").getAsString());
        // Media placeholders are numbered per kind. The two images are image0 and image1, while
        // the gif and the video each start again at 0.
        assertEquals("<p>开场白</p><p><img src='image0'></img></p><p><img src='image1'></img></p><p><img src='gif0'></img></p>"
                + "<p><video src='video0'></video></p>",
                stored.get("content").getAsString());
        // detail: a text, two images, a gif and a video block, each in its own view
        RecyclerView list = detail.findViewById(R.id.article_detail_recycler);
        // At least five rows are needed: the text block plus the four media blocks. The title
        // check shows the detail has loaded.
        assertTrue(app.waitFor(() -> list.getAdapter().getItemCount() >= 5 && "器材说明".equals(app.text("article_detail_title")), 5000));
        int[] shown = {R.id.text_view, R.id.image_view, R.id.image_view, R.id.gif_view, R.id.video_view_layout};
        for (int i = 0; i < shown.length; i++) {
            final int pos = i;
            // scroll always returns false, so each poll scrolls toward pos until the row's holder
            // is bound or 2 s pass.
            assertTrue(app.waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null || scroll(list, pos), 2000));
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            // Each row must show only its own view and hide the others. image_view appears twice
            // in shown, so rows 1 and 2 are both checked as images.
            for (int id : shown) {
                assertEquals("block " + i, id == shown[i] ? View.VISIBLE : View.GONE, item.findViewById(id).getVisibility());
            }
        }
    }

    private static boolean scroll(RecyclerView list, int position) {
        list.scrollToPosition(position);
        return false;
    }

    @Test
    public void aDraftIsKeptOnLeavingAndRestoredOrDropped() throws IOException {
        openEditor(true);
        app.type("article_edit_title", "草稿标题");
        typeBlock(0, "草稿正文");
        File photo = Gallery.photo("d1.jpg", Color.BLUE);
        pick("add_photo", Gallery.add(photo));
        // Leaving an editor that holds content opens a dialog asking whether to keep the draft.
        app.current().onBackPressed();
        app.idle(50);
        assertNotNull(app.dialog());
        app.click("保留");
        // false, because after the dialog the app is back on the settings screen and still logged
        // in.
        openEditor(false);
        assertTrue(app.waitFor(() -> "草稿标题".equals(app.text("article_edit_title")), 5000));
        RichTextEditor rich = (RichTextEditor) app.find("article_edit_content");
        // Polls because the draft is read 500 ms after the editor starts.
        assertTrue(app.waitFor(() -> rich.getImagePaths().size() == 1, 5000));
        assertEquals("草稿正文", textBlock(0).getText().toString());
        // the gallery item comes back as a readable copy of the photo
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(rich.getImagePaths().get(0).path).toPath()));
        // leaving without keeping it drops the draft
        app.current().onBackPressed();
        app.idle(50);
        // This time the draft is dropped.
        app.click("不保留");
        openEditor(false);
        // With no draft, the reopened editor has an empty title and no media.
        assertEquals("", app.text("article_edit_title"));
        assertEquals(0, ((RichTextEditor) app.find("article_edit_content")).getImagePaths().size());
    }

    @Test
    public void aDraftKeptWithACameraPhotoPublishesAfterReopening() throws IOException {
        openEditor(true);
        app.type("article_edit_title", "现场照片");
        typeBlock(0, "训练场");
        // Grants camera and microphone so the camera screen can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        app.click("take_photo");
        app.waitForActivity(ShotActivity.class);
        app.click("shot_button");
        app.waitForActivity(IssueRichActivity.class);
        RichTextEditor rich = (RichTextEditor) app.find("article_edit_content");
        assertEquals(1, rich.getImagePaths().size());
        File shot = new File(rich.getImagePaths().get(0).path);
        byte[] taken = Files.readAllBytes(shot.toPath());
        app.current().onBackPressed();
        app.idle(50);
        app.click("保留");
        openEditor(false);
        assertTrue(app.waitFor(() -> "现场照片".equals(app.text("article_edit_title")), 5000));
        RichTextEditor reopened = (RichTextEditor) app.find("article_edit_content");
        assertTrue(app.waitFor(() -> reopened.getImagePaths().size() == 1, 5000));
        // The kept draft points to the shot by the same path, and the file's bytes are unchanged.
        assertEquals(shot.getAbsolutePath(), reopened.getImagePaths().get(0).path);
        assertArrayEquals(taken, Files.readAllBytes(shot.toPath()));

        app.click("actionbar_issue");
        app.waitForActivity(ArticleDetailFullActivity.class);
        assertEquals("发布成功", AppDriver.lastToast());
        List<Integer> ids = AppDriver.server().articleIds();
        JsonObject stored = AppDriver.server().article(ids.get(ids.size() - 1));
        assertEquals("现场照片", stored.get("title").getAsString());
        assertEquals("<p>训练场</p><p><img src='image0'></img></p>", stored.get("content").getAsString());
        // The first media entry pairs the placeholder name image0 with a stored file path. The
        // server returns that file with the bytes of the shot.
        JsonObject image = stored.getAsJsonArray("media").get(0).getAsJsonObject();
        assertEquals("image0", image.get("name").getAsString());
        assertArrayEquals(taken, AppDriver.server().file(image.get("path").getAsString()));
    }

    @Test
    public void titleAndContentAreCheckedBeforeAnythingIsSent() {
        openEditor(true);
        // Counting articles first lets the last checks show that none of the rejected attempts
        // reached the server.
        int before = AppDriver.server().articleIds().size();
        app.click("actionbar_issue");
        assertEquals("标题不能为空", AppDriver.lastToast());
        // 51 characters is rejected with the length toast. The 50-character prefix passes the
        // title checks and reaches the content check.
        char[] longTitle = new char[51];
        Arrays.fill(longTitle, '长');
        app.type("article_edit_title", new String(longTitle));
        app.click("actionbar_issue");
        assertEquals("标题不得超过25个字", AppDriver.lastToast());
        app.type("article_edit_title", new String(longTitle, 0, 50));
        app.click("actionbar_issue");
        // The only text block is still empty, so the content check stops the publish.
        assertEquals("内容不能为空", AppDriver.lastToast());
        assertEquals(before, AppDriver.server().articleIds().size());
        assertTrue(app.current() instanceof IssueRichActivity);
    }
}
