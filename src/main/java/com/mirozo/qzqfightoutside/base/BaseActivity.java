/*
 * Gives every activity shared setup. It caches resources, the window manager and the screen size
 * in pixels, and registers the activity with ActivityCollector under its runtime class.
 * isActivityShow is true between onResume and onPause. In onDestroy the activity is removed from
 * the collector before the platform teardown runs.
 */
package com.mirozo.qzqfightoutside.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    private final String TAG = BaseActivity.class.getSimpleName();
    protected Resources resource;
    protected WindowManager windowManager;
    protected Class nowClass;
    protected int screenWidth;
    protected int screenHeight;
    protected boolean isActivityShow;//当前页面是否显示，否则是退出了或在后台


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resource = getResources();
        windowManager = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // getClass() returns the subclass actually being created, not BaseActivity.
        nowClass = BaseActivity.this.getClass();
        Log.d("sfgdsdsg",nowClass.getName());
        // Registering under the runtime class means a new instance of the same screen replaces the
        // previous one in the collector.
        ActivityCollector.addActivity(this, this.getClass());
        Log.d(TAG, "screenWidth:" + screenWidth + "       screenHeight:" + screenHeight);
        Log.d(TAG, "densityDpi:" + resource.getDisplayMetrics().densityDpi + "    " + resource.getDisplayMetrics().scaledDensity);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared on pause as well as in onDestroy, so it is false whenever the screen
        // is in the background or closing.
        isActivityShow = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityShow = true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering happens before super.onDestroy, so the collector no longer returns this
        // instance during teardown.
        ActivityCollector.removeActivity(this);
        isActivityShow = false;
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

}
