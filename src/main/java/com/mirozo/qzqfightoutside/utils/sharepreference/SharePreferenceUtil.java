/*
 * Keeps the logged-in user's session in one private SharedPreferences file that every caller
 * reaches through the cached getInstance object. Each getter returns a fixed default when its key
 * is absent: 0 for ids, the organization and admin, an empty string for text, false for every
 * power and 2 for sex. A session read straight after deleteSharePreference therefore yields only
 * these defaults. Setters write with apply, which updates the in-memory values at once and saves
 * to disk in the background.
 */
package com.mirozo.qzqfightoutside.utils.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in session: token, user id, account, profile and powers, plus the article admin
 * login. deleteSharePreference wipes the whole file; what must survive a logout lives in
 * LocalParamUtil instead.
 */
public class SharePreferenceUtil {
    /**
     * Every instance reads this one file, so renaming it would leave values saved under the old
     * name unread.
     */
    private static final String FILE_NAME = "user_session";

    /**
     * These key strings are what is stored on the device. Renaming one makes a value saved under
     * the old key read back as its default.
     */
    private static final String USER_ID = "user_id";
    private static final String TOKEN = "token";
    private static final String ACCOUNT = "account";
    private static final String USER_NICKNAME = "user_nickname";
    private static final String USER_PHOTO = "user_photo";
    private static final String SEX = "sex";
    private static final String POWER_SA = "power_sa";
    private static final String POWER_USER = "power_user";
    private static final String POWER_FIGHT = "power_fight";
    private static final String POWER_ARTICLE = "power_article";
    private static final String ORGANIZATION = "organization";
    private static final String ORGANIZATION_NAME = "organization_name";
    private static final String ADMIN = "admin";
    private static final String ADMIN_TOKEN = "admin_token";

    /**
     * Cached instance, replaced whenever a different application context is passed in.
     */
    private static SharePreferenceUtil instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    /**
     * The constructor is private, so getInstance is the only way to get an instance. It holds the
     * application context rather than the caller's context, so it keeps no Activity alive.
     */
    private SharePreferenceUtil(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; a new application (a new process, or a new test) gets a
     * fresh one.
     */
    public static synchronized SharePreferenceUtil getInstance(Context context) {
        // The contexts are compared by identity, not by equals, so a new application object always
        // gets a new instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SharePreferenceUtil(context);
        }
        return instance;
    }

    /**
     * Clears every value of the session, including the article admin login.
     */
    public void deleteSharePreference() {
        // Unlike the setters' apply, commit blocks until the file is written. Its boolean result
        // is ignored here.
        preferences.edit().clear().commit();
    }

    public int getUserId() {
        // Reads 0 when nothing has been stored, for example right after deleteSharePreference.
        return preferences.getInt(USER_ID, 0);
    }

    public void setUserId(int userId) {
        preferences.edit().putInt(USER_ID, userId).apply();
    }

    public String getToken() {
        // The token is never null: it falls back to an empty string when no value is stored.
        return preferences.getString(TOKEN, "");
    }

    public void setToken(String token) {
        preferences.edit().putString(TOKEN, token).apply();
    }

    public String getAccount() {
        return preferences.getString(ACCOUNT, "");
    }

    public void setAccount(String account) {
        preferences.edit().putString(ACCOUNT, account).apply();
    }

    public String getUserNickname() {
        return preferences.getString(USER_NICKNAME, "");
    }

    public void setUserNickname(String nickname) {
        preferences.edit().putString(USER_NICKNAME, nickname).apply();
    }

    public String getUserPhoto() {
        return preferences.getString(USER_PHOTO, "");
    }

    public void setUserPhoto(String photo) {
        preferences.edit().putString(USER_PHOTO, photo).apply();
    }

    /**
     * 0 is female, 1 male; 2 (the default) means not set.
     */
    public int getSex() {
        return preferences.getInt(SEX, 2);
    }

    public void setSex(int sex) {
        // The value is stored as given, and nothing here limits it to the 0, 1 and 2 described on
        // getSex.
        preferences.edit().putInt(SEX, sex).apply();
    }

    public boolean getPowerSA() {
        // The powers default to false, so a cleared session holds none of them.
        return preferences.getBoolean(POWER_SA, false);
    }

    public void setPowerSA(boolean power) {
        preferences.edit().putBoolean(POWER_SA, power).apply();
    }

    public boolean getPowerUser() {
        return preferences.getBoolean(POWER_USER, false);
    }

    public void setPowerUser(boolean power) {
        preferences.edit().putBoolean(POWER_USER, power).apply();
    }

    public boolean getPowerFight() {
        return preferences.getBoolean(POWER_FIGHT, false);
    }

    public void setPowerFight(boolean power) {
        preferences.edit().putBoolean(POWER_FIGHT, power).apply();
    }

    public void setPowerArticle(boolean power) {
        preferences.edit().putBoolean(POWER_ARTICLE, power).apply();
    }

    public int getOrganization() {
        return preferences.getInt(ORGANIZATION, 0);
    }

    public void setOrganization(int organization) {
        preferences.edit().putInt(ORGANIZATION, organization).apply();
    }

    public void setOrganizationName(String name) {
        preferences.edit().putString(ORGANIZATION_NAME, name).apply();
    }

    public int getAdmin() {
        // The admin values are kept beside the user's login in the same file, so
        // deleteSharePreference clears both together.
        return preferences.getInt(ADMIN, 0);
    }

    public void setAdmin(int admin) {
        preferences.edit().putInt(ADMIN, admin).apply();
    }

    public String getAdminToken() {
        return preferences.getString(ADMIN_TOKEN, "");
    }

    public void setAdminToken(String adminToken) {
        preferences.edit().putString(ADMIN_TOKEN, adminToken).apply();
    }
}
