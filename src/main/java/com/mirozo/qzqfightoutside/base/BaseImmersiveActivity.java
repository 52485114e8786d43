/*
 * Makes the status bar translucent and lets content run under it, then passes the three padding
 * helpers to MyUtil with this activity.
 */
package com.mirozo.qzqfightoutside.base;

import android.os.Bundle;
import android.view.View;

import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.statusbar.StatusBarUtil;

public class BaseImmersiveActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so the window already exists when the status-bar flags
        // are applied.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
    }

    protected void setImmersivePadding(View view) {
        MyUtil.setImmersivePadding(this,view);
    }

    protected void setImmersiveBar(View view) {
        MyUtil.setImmersiveBar(this,view);
    }

    protected void setImmersiveLayout(View view) {
        MyUtil.setImmersiveLayout(this, view);
    }


}
