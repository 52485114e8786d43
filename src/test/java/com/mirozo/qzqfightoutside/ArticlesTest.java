package com.mirozo.qzqfightoutside;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mirozo.qzqfightoutside.community.ArticleDetailFullActivity;
import com.mirozo.qzqfightoutside.community.ArticleListActivity;
import com.mirozo.qzqfightoutside.community.IssueRichActivity;
import com.mirozo.qzqfightoutside.me.setting.QzqLoginActivity;
import com.mirozo.qzqfightoutside.me.setting.UserSettingActivity;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The article admin login, the article list with paging and detail, deleting an article. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
    @Rule
    public final AppDriver app = new AppDriver();

    private SharePreferenceUtil prefs() {
        return SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** From the launcher to the settings screen of the referee, whose organization (1) may manage articles. */
    private UserSettingActivity openSettings() {
        app.consentAndLogin("referee");
        // The menu is clicked only once the login has stored organization 1 in the preferences. If
        // that does not happen within 5000 ms, the assertion fails here rather than on a later
        // screen.
        assertTrue(app.waitFor(() -> prefs().getOrganization() == 1, 5000));
        app.click("menu_btn");
        return app.waitForActivity(UserSettingActivity.class);
    }

    /** Publishes an article as the web admin would, straight to the server; returns its id. */
    static int publish(String title, String html, String... nameMimeData) throws IOException {
        // The HTML goes in a plain "content" part with no file name and no media type.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("content", null, RequestBody.create(null, html));
        // Each extra part uses three arguments: name, media type, data. For ("img", "image/png",
        // s) this builds a part named "img" with file name "img.png". An argument count that is
        // not a multiple of 3 throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameMimeData.length; i += 3) {
            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so binary data can be
            // passed as a String.
            body.addFormDataPart(nameMimeData[i], nameMimeData[i] + "." + nameMimeData[i + 1].split("/")[1],
                    RequestBody.create(MediaType.parse(nameMimeData[i + 1]), nameMimeData[i + 2].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)));
        }
        Request request = new Request.Builder()
                .url(AppDriver.server().baseUrl() + "/v2/qzqArticle?format=4&category=100&title=" + title)
                .header("Admin", "1").header("Token", "token-admin")
                .post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String json = response.body().string();
            // The new id is read from data.articleId in the JSON reply. A reply without that field
            // throws here instead of returning an id.
            return com.google.gson.JsonParser.parseString(json).getAsJsonObject()
                    .getAsJsonObject("data").get("articleId").getAsInt();
        }
    }

    private RecyclerView list() {
        return (RecyclerView) app.find("recyclerView");
    }

    private TextView title(int position) {
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
        // This returns null while the row is not laid out, so callers can retry inside waitFor
        // instead of failing on a missing holder.
        return holder == null ? null : (TextView) holder.itemView.findViewById(R.id.article_title);
    }

    @Test
    public void adminLogsInFromTheSettingsAndThenReachesTheEditor() {
        openSettings();
        assertEquals(View.VISIBLE, app.find("issue_btn").getVisibility());
        app.click("issue_btn");
        app.waitForActivity(QzqLoginActivity.class);
        app.type("account", "admin");
        app.type("password", "wrong");
        app.click("login");
        assertTrue(app.waitFor(() -> "账号或密码错误".equals(AppDriver.lastToast()), 5000));
        app.type("password", "admin");
        app.click("login");
        app.waitForActivity(UserSettingActivity.class);
        assertEquals("登录成功", AppDriver.lastToast());
        assertEquals(1, prefs().getAdmin());
        assertEquals("token-admin", prefs().getAdminToken());
        app.click("issue_btn");
        app.waitForActivity(IssueRichActivity.class);
    }

    @Test
    public void homeOpensTheArticleListWhichPagesAndOpensTheDetail() throws IOException {
        int first = 0;
        // 22 articles fill one page of 20 and leave two for the next page. Titles 说明22 to 说明3 are
        // on page one and 说明2 and 说明1 are on page two.
        for (int i = 1; i <= 22; i++) {
            int id = publish("说明" + i, "<p>第" + i + "篇</p>");
            // Only the first id published is kept; it is checked to be positive at the end of the
            // test.
            first = first == 0 ? id : first;
        }
        app.consentAndLogin("player1");
        app.click("user_explain");
        app.waitForActivity(ArticleListActivity.class);
        assertEquals("文章列表", app.text("article_list_title"));
        // newest first, 20 to a page
        assertTrue(app.waitFor(() -> title(0) != null && "说明22".contentEquals(title(0).getText()), 5000));
        // the footer at the end of the first page asks for the next one, from the last id shown
        scrollTo(20);
        // scrollTo(21) != null both scrolls to the last row and requires that it is laid out
        // before its title is read. Position 21 is 说明1, the oldest article.
        assertTrue(app.waitFor(() -> list().getAdapter().getItemCount() >= 22 && scrollTo(21) != null
                && "说明1".contentEquals(title(21).getText()), 5000));
        // pull to refresh loads the first page again
        publish("说明23", "<p>新的一篇</p>");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) app.find("swipeRefreshLayout");
        // The list is scrolled back to the top before the pull, so the new first row is the one in
        // view.
        list().scrollToPosition(0);
        app.pull("swipeRefreshLayout");
        assertTrue(app.waitFor(() -> !refresh.isRefreshing() && title(0) != null && "说明23".contentEquals(title(0).getText()), 5000));
        // The row's view comes from scrollTo(0), which returns the laid-out item view that is
        // clicked.
        app.click(scrollTo(0));
        ArticleDetailFullActivity detail = app.waitForActivity(ArticleDetailFullActivity.class);
        assertTrue(app.waitFor(() -> "说明23".equals(app.text("article_detail_title")), 5000));
        RecyclerView blocks = detail.findViewById(R.id.article_detail_recycler);
        // A body of one paragraph is expected to become exactly one block in the detail list.
        assertTrue(app.waitFor(() -> blocks.getAdapter().getItemCount() == 1, 5000));
        TextView text = blocks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_view);
        assertEquals("新的一篇", text.getText().toString());
        assertTrue(first > 0);
    }

    private View scrollTo(int position) {
        list().scrollToPosition(position);
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void adminDeletesAnArticleByLongPressAfterConfirming() throws IOException {
        int id = publish("待删除" + System.nanoTime(), "<p>删除我</p>");
        openSettings();
        // The admin flag and token are written straight into the preferences, so the delete button
        // opens the list instead of the admin login.
        prefs().setAdmin(1);
        prefs().setAdminToken("token-admin");
        app.click("delete_btn");
        app.waitForActivity(ArticleListActivity.class);
        assertEquals("删除文章", app.text("article_list_title"));
        assertTrue(app.waitFor(() -> title(0) != null && title(0).getText().toString().startsWith("待删除"), 5000));
        // This holds the adapter's own data list rather than a copy. The size check after deleting
        // therefore sees the row removed from the same list, for example 5 rows before and 4
        // after.
        List<?> shown = ((BaseQuickAdapter<?, ?>) list().getAdapter()).getData();
        int before = shown.size();
        app.longClick(list().findViewHolderForAdapterPosition(0).itemView);
        // A short idle lets the long press show its confirmation dialog before it is checked.
        app.idle(50);
        assertNotNull(app.dialog());
        app.click("删除");
        assertTrue(app.waitFor(() -> app.current().getString(R.string.delete_success).equals(AppDriver.lastToast()), 5000));
        assertEquals(before - 1, shown.size());
        assertFalse(AppDriver.server().articleIds().contains(id));
    }

    @Test
    public void deletingNeedsAValidAdminToken() throws IOException {
        int id = publish("保留" + System.nanoTime(), "<p>留下</p>");
        openSettings();
        // without an admin login the delete button asks for one
        app.click("delete_btn");
        // The login screen is closed without logging in; the test then expects to be back on
        // settings.
        app.waitForActivity(QzqLoginActivity.class).finish();
        app.waitForActivity(UserSettingActivity.class);
        // a token the server no longer accepts: the article stays
        prefs().setAdmin(1);
        prefs().setAdminToken("expired");
        app.click("delete_btn");
        app.waitForActivity(ArticleListActivity.class);
        assertTrue(app.waitFor(() -> title(0) != null && title(0).getText().toString().startsWith("保留"), 5000));
        app.longClick(list().findViewHolderForAdapterPosition(0).itemView);
        app.idle(50);
        app.click("删除");
        assertTrue(app.waitFor(() -> "登录已过期".equals(AppDriver.lastToast()), 5000));
        // After the server rejects the token, the article is still on the server and is still the
        // first row.
        assertTrue(AppDriver.server().articleIds().contains(id));
        assertTrue(title(0).getText().toString().startsWith("保留"));
    }
}
