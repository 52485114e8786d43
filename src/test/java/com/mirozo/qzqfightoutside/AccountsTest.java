/*
 * Runs the account screens end to end under Robolectric. Each test logs in through AppDriver
 * against the shared StubServer, then clicks and types through the settings, profile, password and
 * account-management screens. It checks toasts, shown text and what the server stored. The helpers
 * read the user list's adapter data directly to find rows, and they wait for paging to reach its
 * end before acting. The server is started once per JVM and is not reset here, so tests add
 * accounts under names of their own.
 */
package com.mirozo.qzqfightoutside;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.mirozo.qzqfightoutside.community.ArticleListActivity;
import com.mirozo.qzqfightoutside.login.LoginActivity;
import com.mirozo.qzqfightoutside.http.HttpResultData.ResultUserBean;
import com.mirozo.qzqfightoutside.me.modifyUser.ModifyMeMsgActivity;
import com.mirozo.qzqfightoutside.me.setting.ModifyMePasswordActivity;
import com.mirozo.qzqfightoutside.me.setting.QzqLoginActivity;
import com.mirozo.qzqfightoutside.me.setting.UserSettingActivity;
import com.mirozo.qzqfightoutside.me.userManager.CreateUserActivity;
import com.mirozo.qzqfightoutside.me.userManager.ModifyOtherPasswordActivity;
import com.mirozo.qzqfightoutside.me.userManager.ModifyOtherPowerActivity;
import com.mirozo.qzqfightoutside.me.userManager.UserListActivity;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.web.RotationWebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Settings, own profile and password, the account list, creating accounts, another's powers and password. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * As a rule it wraps each test, and its after() finishes every activity the test started.
     */
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Every test class gets the same instance; AppDriver.server() starts it on the first call.
     */
    private final StubServer server = AppDriver.server();

    // ---- helpers for this area ----

    private String string(String name) {
        // The resource is looked up by name at run time, so the test compares against the app's
        // own text rather than a copy of it.
        android.content.Context c = RuntimeEnvironment.getApplication();
        // If no resource has that name, getIdentifier gives 0 and getString throws
        // Resources.NotFoundException.
        return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }

    private void toast(String text) {
        // Toasts follow asynchronous server replies, so this polls for up to 5 s; the failure
        // message shows the last toast seen, which may be null.
        assertTrue("toast " + text + " but " + AppDriver.lastToast(), app.waitFor(() -> text.equals(AppDriver.lastToast()), 5000));
    }

    /** Chooses an entry of the list dialog on top (AlertDialog items or single choice). */
    private void chooseItem(String label) {
        // This expects an AlertDialog on top; with no dialog, dialog() is null and getListView
        // throws a NullPointerException.
        ListView list = ((AlertDialog) app.dialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by String.valueOf, so an adapter of plain strings matches its
            // labels directly.
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                app.click(app.row(list, i));
                // The short idle lets the menu close and any screen it starts come up before the
                // next step.
                app.idle(50);
                return;
            }
        }
        // This is reached only when no item's text equals the label.
        throw new AssertionError("no item " + label);
    }

    private static RecyclerView list(UserListActivity a) {
        return a.findViewById(R.id.recyclerView);
    }

    @SuppressWarnings("unchecked")
    private static List<ResultUserBean> rows(UserListActivity a) {
        // The cast assumes a BaseQuickAdapter of ResultUserBean; the data is read afresh on each
        // call, so polling loops see new pages and changed rows.
        return ((BaseQuickAdapter<ResultUserBean, ?>) list(a).getAdapter()).getData();
    }

    /**
     * Returns the adapter position of the first row whose nickname matches, or -1; passing -1 on
     * to clickRow fails in row().
     */
    private static int row(UserListActivity a, String userName) {
        List<ResultUserBean> rows = rows(a);
        for (int i = 0; i < rows.size(); i++) {
            if (userName.equals(rows.get(i).userName)) {
                return i;
            }
        }
        return -1;
    }

    /** Scrolls to the end of the list until the last page came (the footer shows its end view). */
    private void scrollToTheEnd(UserListActivity a) {
        RecyclerView rv = list(a);
        assertTrue(app.waitFor(() -> {
            // Each poll scrolls to the current last item, which lets the adapter ask for the next
            // page. The loop ends only when the footer's end view shows that no page is left.
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            View end = rv.findViewById(R.id.load_more_load_end_view);
            return end != null && end.getVisibility() == View.VISIBLE;
        }, 10000));
    }

    private void clickRow(UserListActivity a, int position) {
        RecyclerView rv = list(a);
        rv.scrollToPosition(position);
        // RecyclerView binds a row only after layout, so this waits for the holder before tapping
        // it.
        assertTrue(app.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null, 3000));
        app.click(app.row(rv, position));
        app.idle(50);
    }

    // ---- tests ----

    @Test
    public void settingsShowPrivacyAskAdminLoginForArticlesAndLogOut() {
        // "referee" is one of the accounts seeded for consentAndLogin.
        MainActivity main = app.consentAndLogin("referee");
        app.click("menu_btn");
        app.waitForActivity(UserSettingActivity.class);
        app.click("policy_btn");
        RotationWebActivity web = app.waitForActivity(RotationWebActivity.class);
        // The privacy page URL is built on the server's base URL.
        assertEquals(server.baseUrl() + "/army-privacy-policy.html", web.getIntent().getStringExtra("url"));
        assertEquals("隐私政策", app.text("web_title"));
        app.click("web_back");

        // no admin token yet: the article button asks for the admin login first
        app.waitForActivity(UserSettingActivity.class);
        app.click("delete_btn");
        app.waitForActivity(QzqLoginActivity.class);
        app.type("account", "admin");
        app.type("password", "wrong");
        app.click("login");
        // The wrong password is tried first, to show that the login screen stays open for a retry.
        toast("账号或密码错误");
        app.type("password", "admin");
        app.click("login");
        toast("登录成功");
        app.waitForActivity(UserSettingActivity.class);
        // with the token the button opens the article list in delete mode (ArticlesTest covers that screen)
        app.click(app.find("delete_btn"));
        ArticleListActivity articles = app.waitForActivity(ArticleListActivity.class);
        // The article list is opened in delete mode through the "isdelete" extra.
        assertTrue(articles.getIntent().getBooleanExtra("isdelete", false));
        app.click("article_list_back");

        app.waitForActivity(UserSettingActivity.class);
        app.click("logout");
        app.waitForActivity(LoginActivity.class);
        // Logging out finishes the home screen and clears the stored token.
        assertTrue(main.isFinishing());
        assertTrue(TextUtils.isEmpty(SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).getToken()));
    }

    @Test
    public void ownProfileGetsNicknameSexAndAGalleryPhoto() throws Exception {
        server.addUser("profile1", "资料一");
        MainActivity main = app.consentAndLogin("profile1");
        app.click("user_photo");
        app.waitForActivity(ModifyMeMsgActivity.class);
        // The test waits for the loaded nickname and also for the loading dialog to go, because
        // reach() refuses views under a dialog.
        assertTrue(app.waitFor(() -> app.text("nick_name").equals("资料一") && app.dialog() == null, 5000));

        app.click("nick_name_layout");
        app.type("content", "");
        app.click("sure_btn");
        // The empty check happens without a server call, so the toast is read at once without
        // waiting.
        assertEquals(string("no_content_empty"), AppDriver.lastToast());
        app.type("content", "新昵称");
        app.click("sure_btn");
        app.click("gender_layout");
        // The stored sex asserted below is 0 for this choice.
        chooseItem("女");
        assertEquals("女", app.text("gender"));
        Gallery.pickFrom(app, "avatar_layout", Gallery.photo("picked.jpg", 0xFF3366CC), true);
        app.waitForActivity(ModifyMeMsgActivity.class);
        // The nickname, sex and photo changes are all sent by this one save.
        app.click("actionbar_save");

        toast("修改成功");
        // After a successful save the app is back on the home screen, and its header shows the new
        // nickname.
        assertTrue(app.waitFor(() -> app.current() == main && app.text("user_name").equals("新昵称"), 5000));
        JsonObject stored = server.user("profile1");
        assertEquals("新昵称", stored.get("userName").getAsString());
        assertEquals(0, stored.get("sex").getAsInt());
        String photo = stored.get("userPhoto").getAsString();
        // The stored path is relative, so the image is fetched from the server's base URL.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + photo).build()).execute()) {
            byte[] jpeg = r.body().bytes();
            // A JPEG starts with the bytes FF D8, so these two checks show that an encoded JPEG
            // was uploaded.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
        // The locally stored photo URL is the base URL plus the server path.
        assertEquals(server.baseUrl() + photo, SharePreferenceUtil.getInstance(main).getUserPhoto());
    }

    @Test
    public void ownPasswordChangeNeedsBothFieldsThenLogsOut() {
        server.addUser("password1", "改密一");
        MainActivity main = app.consentAndLogin("password1");
        app.click("menu_btn");
        app.waitForActivity(UserSettingActivity.class);
        app.click("change_password");
        app.waitForActivity(ModifyMePasswordActivity.class);
        app.click("sure_btn");
        // Each empty field has its own synchronous toast, and the old password is checked before
        // the new one.
        assertEquals("旧密码不能为空", AppDriver.lastToast());
        app.type("old_password", "123456");
        app.click("sure_btn");
        assertEquals("新密码不能为空", AppDriver.lastToast());
        app.type("new_password", "654321");
        app.click("sure_btn");

        app.waitForActivity(LoginActivity.class);
        toast(string("password_modify_success"));
        assertTrue(main.isFinishing());
        // The stored user id goes back to 0 on the forced logout.
        assertEquals(0, SharePreferenceUtil.getInstance(main).getUserId());
        String sent = server.user("password1").get("password").getAsString();
        assertNotEquals("654321", sent);   // RSA-encrypted on the way
    }

    @Test
    public void accountListPagesAndOpensAnAccount() {
        // These 22 accounts make sure the list spans more than one page of 20.
        for (int i = 0; i < 22; i++) {
            server.addUser("page" + i, "分页" + i);
        }
        app.consentAndLogin("referee");
        app.click("manage_account");
        UserListActivity a = app.waitForActivity(UserListActivity.class);
        // The first page holds exactly 20 rows.
        assertTrue(app.waitFor(() -> rows(a).size() == 20, 5000));
        scrollToTheEnd(a);
        // The list holds more than 22 rows, because it also has the logged-in referee and any
        // accounts earlier tests added.
        assertTrue(rows(a).size() > 22);
        for (int i = 1; i < rows(a).size(); i++) {
            assertTrue(rows(a).get(i - 1).userId < rows(a).get(i).userId);   // each page goes on from the last
        }
        assertTrue(row(a, "分页21") > 0);

        clickRow(a, row(a, "导调员"));
        // This account is refused with a toast instead of opening the menu.
        assertEquals("超级管理员账号，不可修改", AppDriver.lastToast());
        clickRow(a, row(a, "分页3"));
        // Any other row opens a menu dialog titled with its nickname.
        assertEquals("用户：分页3", app.text("alertTitle"));
        chooseItem("修改权限");
        app.waitForActivity(ModifyOtherPowerActivity.class);
        // The power screen is filled from the chosen row: its account and its nickname.
        assertEquals("page3", app.text("user_account"));
        assertEquals("分页3", app.text("user_name"));
    }

    @Test
    public void aNewAccountFromTheListNeedsEveryFieldAndReloadsTheList() {
        app.consentAndLogin("referee");
        app.click("manage_account");
        UserListActivity a = app.waitForActivity(UserListActivity.class);
        assertTrue(app.waitFor(() -> !rows(a).isEmpty(), 5000));
        // The list is loaded to its end first, so the test can show that creating an account
        // starts it again from the first page.
        scrollToTheEnd(a);
        app.click("create_user_btn");
        app.waitForActivity(CreateUserActivity.class);
        app.type("user_name", "新队员");
        app.type("user_password", "123456");
        app.click("create_btn");
        // The name and password are already filled in, so the missing account is what the app
        // rejects.
        assertEquals("账号不能为空", AppDriver.lastToast());
        app.type("user_account", "newbie");
        // Only the fight power is ticked, which is why powerFight is stored true and powerUser
        // false.
        app.click("power_fight");
        app.click("create_btn");

        toast("创建成功");
        app.waitForActivity(UserListActivity.class);
        JsonObject stored = server.user("新队员");   // the stand-in names it by its clear nickname
        assertTrue(stored.get("powerFight").getAsBoolean());
        assertFalse(stored.get("powerUser").getAsBoolean());
        // the list was loaded to its end before; it starts again from the first page and finds the new one
        assertTrue(app.waitFor(() -> rows(a).size() <= 20 && rows(a).size() > 0, 5000));
        scrollToTheEnd(a);
        // A new scroll to the end is needed before the new account's row can be found.
        assertTrue(row(a, "新队员") >= 0);
    }

    /** Opens the list at its end and the menu of the account with that name; returns its row. */
    private int openFromTheList(String userName) {
        // The list must be loaded to its end, because the account may sit on a later page; row()
        // gives -1 if the name is never found.
        app.consentAndLogin("referee");
        app.click("manage_account");
        UserListActivity a = app.waitForActivity(UserListActivity.class);
        assertTrue(app.waitFor(() -> !rows(a).isEmpty(), 5000));
        scrollToTheEnd(a);
        int position = row(a, userName);
        clickRow(a, position);
        return position;
    }

    @Test
    public void anotherAccountsPowersChangeAndItsRowFollows() {
        server.addUser("other1", "他人一");
        int position = openFromTheList("他人一");
        // The menu is a dialog over the list, so the current activity is still the list.
        UserListActivity a = (UserListActivity) app.current();
        chooseItem("修改权限");
        app.waitForActivity(ModifyOtherPowerActivity.class);
        // A new account starts without the manage-account power.
        assertFalse(((CheckBox) app.find("power_user")).isChecked());
        app.click("power_user");
        app.click("sure_btn");
        toast("修改成功");
        app.waitForActivity(UserListActivity.class);
        assertTrue(server.user("other1").get("powerUser").getAsBoolean());
        assertTrue(rows(a).get(position).powerUser);   // the row changes in place
        // Besides the data, the bound row's power label has to be redrawn, so the test polls the
        // view holder.
        assertTrue(app.waitFor(() -> {
            RecyclerView.ViewHolder h = list(a).findViewHolderForAdapterPosition(position);
            return h != null && "权限：管理账号".contentEquals(((android.widget.TextView) h.itemView.findViewById(R.id.user_power)).getText());
        }, 3000));
    }

    @Test
    public void anotherAccountsPasswordNeedsAValue() {
        server.addUser("other2", "他人二");
        openFromTheList("他人二");
        chooseItem("修改密码");
        app.waitForActivity(ModifyOtherPasswordActivity.class);
        // The password screen shows the account it will change.
        assertEquals("other2", app.text("user_account"));
        app.click("sure_btn");
        // The empty check needs no server call, so the toast is checked at once.
        assertEquals("新密码不能为空", AppDriver.lastToast());
        app.type("new_password", "888888");
        app.click("sure_btn");
        toast(string("password_modify_success"));
        app.waitForActivity(UserListActivity.class);
        assertNotEquals("888888", server.user("other2").get("password").getAsString());   // RSA-encrypted on the way
    }
}
