/*
 * Checks the viewers reached from an article's detail screen, and the editor's camera. Articles
 * are put on the server through ArticlesTest.publish. openNewestArticle logs in as a player and
 * walks from the article list to the detail screen, and block scrolls a detail row into view
 * before returning one of its views. press sends a raw touch down and up to a view, so a test can
 * hold a long press until a dialog shows, or tap with no wait. qrPng makes the image whose code
 * the viewer reads.
 */
package com.mirozo.qzqfightoutside;

import android.Manifest;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mirozo.camerax_lib.ShotActivity;
import com.mirozo.qzqfightoutside.community.ArticleDetailFullActivity;
import com.mirozo.qzqfightoutside.community.ArticleListActivity;
import com.mirozo.qzqfightoutside.community.IssueRichActivity;
import com.mirozo.qzqfightoutside.me.setting.UserSettingActivity;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.imageDetail.ImageDetailActivity;
import com.mirozo.qzqfightoutside.widget.videoDetail.VideoNewActivity;
import com.mirozo.qzqfightoutside.widget.web.RotationWebActivity;
import com.sendtion.xrichtext.RichTextEditor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen image viewer (save, read a QR code), the video player, the camera screens. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Draws the 200 × 200 matrix pixel by pixel, set cells black and the rest white, and returns
     * the PNG bytes as an ISO-8859-1 string. That charset maps each byte value from 0 to 255 to
     * one char and back unchanged.
     */
    static String qrPng(String text) throws WriterException {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** A finger on the middle of a view, held until the condition holds, then lifted. */
    private void press(View v, java.util.function.BooleanSupplier until) {
        app.reach(v);
        // Both events share this down time. The up's event time is read after the wait, so the
        // hold lasts as long as the condition takes to become true.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        // With no condition the finger lifts at once, which is what closes the viewer at the end
        // of the image test.
        if (until != null) {
            assertTrue(app.waitFor(until, 10000));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        app.idle(50);
    }

    /** From the launcher through a player's article list to the detail of the newest article. */
    private RecyclerView openNewestArticle(int blocks) {
        // The test logs in as player1. The first row of the list is opened as the newest article.
        app.consentAndLogin("player1");
        app.click("user_explain");
        app.waitForActivity(ArticleListActivity.class);
        RecyclerView list = (RecyclerView) app.find("recyclerView");
        assertTrue(app.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        app.click(app.row(list, 0));
        ArticleDetailFullActivity detail = app.waitForActivity(ArticleDetailFullActivity.class);
        RecyclerView items = detail.findViewById(R.id.article_detail_recycler);
        // The row count must equal blocks exactly, one row per paragraph of the published content:
        // 2 for a text plus an image, 1 for a lone video.
        assertTrue(app.waitFor(() -> items.getAdapter().getItemCount() == blocks, 5000));
        return items;
    }

    private View block(RecyclerView items, int position, int id) {
        assertTrue(app.waitFor(() -> {
            // Scrolling inside the condition retries on every poll until the row's holder is
            // bound, for up to 3 s.
            items.scrollToPosition(position);
            return items.findViewHolderForAdapterPosition(position) != null;
        }, 3000));
        return items.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void imageOfAnArticleOpensFullScreenSavesAndReadsItsQrCode() throws Exception {
        // The code encodes a URL on the test server, so the web screen's url extra can be compared
        // with it.
        String url = AppDriver.server().baseUrl() + "/help";
        String png = qrPng(url);
        // The content has a text paragraph and one image, which gives the detail two rows; the
        // image bytes are the QR PNG.
        ArticlesTest.publish("扫码说明", "<p>扫一扫</p><p><img src='image0'></img></p>", "image0", "image/jpeg", png);
        RecyclerView items = openNewestArticle(2);
        app.click(block(items, 1, R.id.image_view));
        ImageDetailActivity viewer = app.waitForActivity(ImageDetailActivity.class);
        ImageView image = viewer.findViewById(R.id.image);
        assertTrue(app.waitFor(() -> image.getDrawable() != null, 5000));
        // a long press offers saving and reading the code
        press(image, () -> app.dialog() != null);
        // Reading the code opens the web screen with the decoded URL as its url extra.
        app.click("识别图中二维码");
        RotationWebActivity web = app.waitForActivity(RotationWebActivity.class);
        assertEquals(url, web.getIntent().getStringExtra("url"));
        // Finishing the web screen returns to the viewer for the save step.
        web.finish();
        app.waitForActivity(ImageDetailActivity.class);
        // Storage write permission is granted only here, before saving. The QR step passed without
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        press(image, () -> app.dialog() != null);
        app.click("保存图片");
        assertTrue(app.waitFor(() -> "图片已保存到相册".equals(AppDriver.lastToast()), 5000));
        // the picture went to the device's picture store
        ShadowContentResolver store = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // Index 0 is expected to be the saved picture, the first insert the resolver recorded in
        // this test: into the external images table, under Pictures/QZQ_OUTSIDE.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, store.getInsertStatements().get(0).getUri());
        assertEquals("Pictures/QZQ_OUTSIDE", store.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // a tap closes the viewer
        press(image, null);
        app.waitForActivity(ArticleDetailFullActivity.class);
    }

    @Test
    public void videoOfAnArticlePlaysInThePlayer() throws Exception {
        // Publishes a video file and a jpg named thumb0. The content references only video0, so
        // the detail has one row.
        ArticlesTest.publish("视频说明", "<p><video src='video0'></video></p>",
                "video0", "video/mp4", "mp4", "thumb0", "image/jpeg", "jpg");
        RecyclerView items = openNewestArticle(1);
        app.click(block(items, 0, R.id.video_play));
        VideoNewActivity player = app.waitForActivity(VideoNewActivity.class);
        VideoView video = player.findViewById(R.id.video_view);
        // The shadow reports the path handed to the VideoView: a URL under the server's /files/
        // that ends in .mp4.
        String path = shadowOf(video).getVideoPath();
        assertTrue(path, path.startsWith(AppDriver.server().baseUrl() + "/files/") && path.endsWith(".mp4"));
        assertTrue(video.isPlaying());
    }

    @Test
    public void theEditorsCameraTakesAPhotoAndAVideo() {
        // Sets up the admin editor inline, in the same steps as IssueArticleTest.openEditor(true).
        app.consentAndLogin("referee");
        SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(app.waitFor(() -> prefs.getOrganization() == 1, 5000));
        prefs.setAdmin(1);
        prefs.setAdminToken("token-admin");
        app.click("menu_btn");
        app.waitForActivity(UserSettingActivity.class);
        app.click("issue_btn");
        app.waitForActivity(IssueRichActivity.class);
        RichTextEditor rich = (RichTextEditor) app.find("article_edit_content");
        // Waits for the editor's first block before using the camera.
        assertTrue(app.waitFor(() -> ((android.view.ViewGroup) rich.getChildAt(0)).getChildCount() > 0, 5000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // a tap takes a photo
        app.click("take_photo");
        app.waitForActivity(ShotActivity.class);
        // Before any action the shot button shows its idle label.
        assertEquals("拍照/长按录像", app.text("shot_button"));
        app.click("shot_button");
        app.waitForActivity(IssueRichActivity.class);
        // a long press records, a tap stops
        app.click("take_photo");
        app.waitForActivity(ShotActivity.class);
        // A long click starts recording, and the button switches to its stop label.
        app.longClick(app.find("shot_button"));
        app.idle(50);
        assertEquals("停止", app.text("shot_button"));
        // The 300 ms pause lets the recording run for a while before the tap stops it.
        app.idle(300);
        app.click("shot_button");
        app.waitForActivity(IssueRichActivity.class);
        List<RichTextEditor.MediaDataBean> blocks = rich.getImagePaths();
        assertEquals(2, blocks.size());
        assertEquals("IMAGE_TAG", blocks.get(0).tag);
        assertTrue(blocks.get(0).path.endsWith(".jpg") && blocks.get(0).uri.startsWith("file://"));
        assertEquals("VIDEO_TAG", blocks.get(1).tag);
        assertTrue(blocks.get(1).path.endsWith(".mp4"));
    }
}
