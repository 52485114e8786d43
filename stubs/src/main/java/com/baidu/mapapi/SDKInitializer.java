// Stand-in for the Baidu map SDK's SDKInitializer: initialize(Context) only records the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** The context given to initialize, or null before it is called. */
    public static Context getContext() {
        return context;
    }
}
