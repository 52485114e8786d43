package com.mirozo.qzqfightoutside.utils.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across logouts, in a file of their own: the first-use flag (privacy consent) and
 * the organization and account of the last login, which prefill the login form.
 */
public class LocalParamUtil {
    private static final String FILE_NAME = "local_param";

    private static final String IS_FIRST_USE = "is_first_use";
    private static final String LAST_OZ = "last_oz";
    private static final String LAST_ACCOUNT = "last_account";

    private static LocalParamUtil instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    public LocalParamUtil(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; a new application (a new process, or a new test) gets a
     * fresh one.
     */
    public static synchronized LocalParamUtil getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new LocalParamUtil(context);
        }
        return instance;
    }

    /**
     * True until putIsFirstUse has been called once.
     */
    public boolean getIsFirstUse() {
        return preferences.getBoolean(IS_FIRST_USE, true);
    }

    public void putIsFirstUse() {
        preferences.edit().putBoolean(IS_FIRST_USE, false).commit();
    }

    public String getLastOZ() {
        return preferences.getString(LAST_OZ, "");
    }

    public void putLastOZ(String organization) {
        preferences.edit().putString(LAST_OZ, organization).apply();
    }

    public String getLastAccount() {
        return preferences.getString(LAST_ACCOUNT, "");
    }

    public void putLastAccount(String account) {
        preferences.edit().putString(LAST_ACCOUNT, account).apply();
    }
}
