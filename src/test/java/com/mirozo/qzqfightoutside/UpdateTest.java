/*
 * Tests the app's update flow against StubServer, configured through setUpdate(version code,
 * version name, forced, APK bytes or null) and setStopVersion(code, message). Per the tests' own
 * comments the running app is version 15, so 16 is newer and a stop version of 15 or more blocks
 * it. The download's progress is read from the notification with id -1, and dialogSays() matches
 * the update dialog's content text. After each test the server goes back to its seeded update, so
 * tests do not leak configuration into each other.
 */
package com.mirozo.qzqfightoutside;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mirozo.qzqfightoutside.me.setting.UserSettingActivity;
import com.mirozo.qzqfightoutside.utils.MyUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.Random;

import stub.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update check at start and in settings, APK download with its notification, install, stop version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public final AppDriver app = new AppDriver();
    private final StubServer server = AppDriver.server();

    @After
    public void backToTheSeedsUpdate() {
        // The server comes from AppDriver.server(), so these settings would otherwise carry into
        // later tests.
        server.setUpdate(15, "2.0.5", false, null);
        server.setStopVersion(0, "");
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The download posts under id -1; this returns null while there is none.
        return shadowOf(nm).getNotification(-1);
    }

    private String notificationText() {
        Notification n = notification();
        // Passing null through lets waitFor poll before any notification exists.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private boolean dialogSays(String text) {
        // the wait dialog of the check (no content) may still be up
        android.app.Dialog d = app.dialog();
        // The check's wait dialog has no content view, so this yields false instead of throwing.
        android.widget.TextView content = d == null ? null : d.findViewById(R.id.content);
        return content != null && text.contentEquals(content.getText());
    }

    @Test
    public void forcedUpdateDownloadsAgainFromTheErrorNotificationThenInstalls() throws Exception {
        // 200 KiB of bytes from a fixed seed, so the saved file can be compared byte for byte.
        byte[] apk = new byte[200 * 1024];
        new Random(4).nextBytes(apk);
        // A null APK makes the first download fail, which drives the error notification.
        server.setUpdate(16, "2.0.6", true, null);   // the APK is not there yet: the first download fails
        app.consentAndLogin("player1");
        assertTrue(app.waitFor(() -> dialogSays("版本：2.0.6\n"), 5000));
        app.click("更新");
        // storage is asked for first; the download starts once the user allows it
        assertNull(notification());
        assertEquals(1004, app.allowPermissions());
        assertTrue(app.waitFor(() -> "下载出错，请重新下载".equals(notificationText()), 5000));

        // tapping the error notification ("download_error") downloads again through InstallReceiver
        server.setUpdate(16, "2.0.6", true, apk);
        // Sending the content intent stands in for tapping the notification; the server now has
        // the APK.
        notification().contentIntent.send();
        // app.implicit records implicit intents; the first one is the installer launch.
        assertTrue(app.waitFor(() -> !app.implicit.isEmpty(), 5000));
        Intent install = app.implicit.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over through a content URI.
        assertEquals("content", install.getData().getScheme());
        // The file at the app's install path must equal the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(MyUtil.getInstallApkFile(RuntimeEnvironment.getApplication()).toPath()));
        assertEquals("点击安装", notificationText());
        assertEquals(100, notification().extras.getInt(Notification.EXTRA_PROGRESS));

        // tapping the finished notification ("install_apk") opens the installer again
        notification().contentIntent.send();
        // A tap on the finished notification adds a second installer intent.
        assertTrue(app.waitFor(() -> app.implicit.size() == 2, 3000));
    }

    @Test
    public void cancellingAtOrBelowTheStopVersionLeavesOnlyUpdateOrExit() {
        server.setUpdate(16, "2.0.6", true, null);
        // With the stop version at 14, cancelling only closes the dialog and the activity keeps
        // running.
        server.setStopVersion(14, "");
        MainActivity first = app.consentAndLogin("player1");
        assertTrue(app.waitFor(() -> dialogSays("版本：2.0.6\n"), 5000));
        app.click("取消");   // 15 is above the stop version: this version may go on
        assertNull(app.dialog());
        assertFalse(first.isFinishing());

        // With the stop version raised to 15, cancel now shows the stop message and leaves only
        // update or exit.
        server.setStopVersion(15, "此版本已停用");
        app.launch();
        // The relaunch makes a new MainActivity; waiting for one different from first avoids
        // acting on the old one.
        MainActivity main = (MainActivity) waitForAnotherMain(first);
        assertTrue(app.waitFor(() -> dialogSays("版本：2.0.6\n"), 5000));
        app.click("取消");
        assertTrue(dialogSays("此版本已停用"));
        app.click("退出应用");
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlyAForcedNewerVersionIsOfferedAtStartAnyNewerInSettings() {
        // An unforced newer version shows no dialog at start, yet the settings check offers it.
        server.setUpdate(16, "2.0.6", false, null);
        app.consentAndLogin("player1");
        app.idle(1000);
        assertNull(app.dialog());
        app.click("menu_btn");
        app.waitForActivity(UserSettingActivity.class);
        app.click("check_update");
        assertTrue(app.waitFor(() -> dialogSays("版本：2.0.6\n"), 5000));
        app.click("取消");

        // Version 15 is not newer, so even a forced update gives the "latest version" toast.
        server.setUpdate(15, "2.0.5", true, null);
        app.click("check_update");
        assertTrue(app.waitFor(() -> "当前已是最新版本".equals(AppDriver.lastToast()), 5000));

        server.setUpdate(16, "2.0.6", true, null);
        app.click("check_update");
        assertTrue(app.waitFor(() -> dialogSays("版本：2.0.6\n"), 5000));
        app.click("取消");
        assertNull(app.dialog());
    }

    private android.app.Activity waitForAnotherMain(MainActivity old) {
        // Both conditions are needed: launch may still show the old MainActivity for a while.
        assertTrue(app.waitFor(() -> app.current() instanceof MainActivity && app.current() != old, 5000));
        return app.current();
    }
}
