/*
 * Drives start-up against the stub server through AppDriver. It covers first-run consent and login
 * for a player and a referee, which home panel each sees and the texts filled into it. It then
 * relaunches to check that the stored session skips consent and login. It also checks that failed
 * logins keep LoginActivity with the server's message, that an empty field is refused without a
 * request, and that a stored token the server rejects clears the session and returns to
 * LoginActivity.
 */
package com.mirozo.qzqfightoutside;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mirozo.qzqfightoutside.login.LoginActivity;
import com.mirozo.qzqfightoutside.utils.sharepreference.LocalParamUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** First-run consent, login, the home panel by powers, session restore and the 401 path. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void playerConsentsLogsInAndSeesThePlayerPanel() {
        // consentAndLogin walks through consent and login and returns the MainActivity that opens
        // afterwards.
        MainActivity main = app.consentAndLogin("player1");
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.referee_layout).getVisibility());
        // The organization name is waited for rather than read at once, since it is not set when
        // the panel first shows.
        assertTrue(app.waitFor(() -> app.text("organization_name").equals("单位：演示俱乐部"), 5000));
        assertEquals("账号：player1", app.text("user_account"));
        // the next start restores the session without consent or login
        app.launch();
        // Idling gives a consent dialog time to appear, so the check that none shows means
        // something.
        app.idle(200);
        assertNull(app.dialog());
        // A new MainActivity, not the first one, proves the relaunch reached the home screen on
        // its own.
        assertTrue(app.waitFor(() -> app.current() instanceof MainActivity && app.current() != main, 5000));
    }

    @Test
    public void refereeSeesTheRefereePanelWithPowers() {
        MainActivity main = app.consentAndLogin("referee");
        // The referee gets the opposite panel from the player: referee_layout shown, user_layout
        // gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.referee_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_layout).getVisibility());
        // The powers line lists each power the account has.
        assertEquals("权限：管理账号、管理战事", app.text("user_power"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.power_max).getVisibility());
    }

    @Test
    public void unknownAccountOrOrganizationStaysOnLoginWithTheServersMessage() {
        AppDriver.server().setLoginAccount("nobody");
        // With first use stored, the launch is expected to skip consent and open LoginActivity
        // directly.
        LocalParamUtil.getInstance(RuntimeEnvironment.getApplication()).putIsFirstUse();
        app.launch();
        LoginActivity login = app.waitForActivity(LoginActivity.class);
        app.type("organization_edit", "demo");
        app.type("count_edit", "nobody");
        app.type("password_edit", "x");
        app.click("login_btn");
        // The server's refusal text is shown as a toast, which arrives after the request, hence
        // the wait.
        assertTrue(app.waitFor(() -> "账号不存在".equals(AppDriver.lastToast()), 5000));
        // Only the organization changes; the account and password typed before are kept.
        app.type("organization_edit", "nope");
        app.click("login_btn");
        assertTrue(app.waitFor(() -> "单位不存在".equals(AppDriver.lastToast()), 5000));
        // Neither refusal leaves the login screen.
        assertEquals(login, app.current());
        // an empty field is refused before any request
        app.type("password_edit", "");
        app.click("login_btn");
        // No wait here: the refusal is checked at once, right after the click, and matched against
        // the app's own string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_warn5), AppDriver.lastToast());
    }

    @Test
    public void aRejectedTokenWipesTheSessionAndGoesToLogin() {
        AppDriver.server();
        SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        // A stored user id and token make MainActivity treat the session as logged in.
        prefs.setUserId(2);
        prefs.setToken("expired");
        // MainActivity is started directly, as a restored session would be, so its first request
        // uses the stored token.
        Activity main = app.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        app.waitForActivity(LoginActivity.class);
        // The home screen closes itself rather than staying behind the login screen.
        assertTrue(main.isFinishing());
        // The stored user id is reset to 0 and the token emptied, so the next start asks for login
        // again.
        assertEquals(0, prefs.getUserId());
        assertTrue(TextUtils.isEmpty(prefs.getToken()));
    }
}
