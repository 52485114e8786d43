/*
 * The Application subclass. It holds a static reference to itself and installs MultiDex when its
 * base context attaches. Map SDK setup is kept in initCreate, which runs only when other code
 * calls it. Helpers report whether the current process is the app's main process. Static slots
 * hold four fight presenters. The user and referee fight setters destroy a replaced presenter,
 * while the two target setters just overwrite.
 */
package com.mirozo.qzqfightoutside.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.amap.api.maps.MapsInitializer;
import com.baidu.mapapi.SDKInitializer;
import com.mirozo.qzqfightoutside.fight.refereeNew.BaseRefereeFightPresenter;
import com.mirozo.qzqfightoutside.fight.userV2New.BaseUserFightPresenter;
import com.mirozo.qzqfightoutside.fighttarget.referee.RFightTargetPresenter;
import com.mirozo.qzqfightoutside.fighttarget.user.UFightTargetPresenter;

public class MainApplication extends Application {
    public static MainApplication application;
    public static BaseUserFightPresenter userFightPresenter;
    public static UFightTargetPresenter userFightTargetPresenter;
    public static BaseRefereeFightPresenter refereeFightPresenter;
    public static RFightTargetPresenter refereeFightTargetPresenter;

    public static MainApplication getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance is set only here, so getInstance returns null before onCreate and
        // after onTerminate.
        application = MainApplication.this;
    }

    public void initCreate() {
        // Both map SDKs are initialised here, and the AMap privacy notice is marked as shown and
        // agreed before any map is used.
        SDKInitializer.initialize(getApplicationContext());
        MapsInitializer.updatePrivacyShow(getApplicationContext(), true, true);
        MapsInitializer.updatePrivacyAgree(getApplicationContext(), true);
    }

    //判断当前是否为主进程
    public static boolean isMainProcess(Context context) {
        // This is false when the process name cannot be found, because equals(null) is false.
        return context.getApplicationInfo().packageName.equals(getCurProcessName(context));
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The running processes are searched for this process's pid; null is returned if none
        // matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 程序终止时触发
     */
    @Override
    public void onTerminate() {
        Log.d("QzqApplication","onTerminate");
        super.onTerminate();
        application = null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, so extra dex files load before onCreate
        // runs.
        MultiDex.install(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public static void setUserFightPresenter(BaseUserFightPresenter userFightPresenter) {
        // If no presenter is stored, the argument is stored, even null. Otherwise a different
        // non-null presenter destroys the old one and takes its place. A null argument or the same
        // instance changes nothing.
        if (MainApplication.userFightPresenter == null) {
            MainApplication.userFightPresenter = userFightPresenter;
        } else if (userFightPresenter != null){
            if (MainApplication.userFightPresenter != userFightPresenter) {
                MainApplication.userFightPresenter.destroyInstance();
                MainApplication.userFightPresenter = userFightPresenter;
            }
        }

    }
    public static void destroyUserFightPresenter() {
        if (MainApplication.userFightPresenter != null) {
            // destroyInstance is called but the field still refers to that presenter, so a later
            // set with a different one calls destroyInstance on it again.
            MainApplication.userFightPresenter.destroyInstance();
        }
    }
    public static void setRefereeFightPresenter(BaseRefereeFightPresenter refereeFightPresenter) {
        if (MainApplication.refereeFightPresenter == null) {
            MainApplication.refereeFightPresenter = refereeFightPresenter;
        } else if (refereeFightPresenter != null){
            if (MainApplication.refereeFightPresenter != refereeFightPresenter) {
                MainApplication.refereeFightPresenter.destroyInstance();
                MainApplication.refereeFightPresenter = refereeFightPresenter;
            }
        }

    }
    public static void destroyRefereeFightPresenter() {
        if (MainApplication.refereeFightPresenter != null) {
            MainApplication.refereeFightPresenter.destroyInstance();
        }
    }


    public static void setUserFightTargetPresenter(UFightTargetPresenter userFightTargetPresenter) {
        // Unlike the fight presenter setters, this overwrites the slot without destroying the
        // previous target presenter.
        MainApplication.userFightTargetPresenter = userFightTargetPresenter;
    }
    public static void destroyUserFightTargetPresenter() {
        if (MainApplication.userFightTargetPresenter != null) {
            MainApplication.userFightTargetPresenter.destroyInstance();
        }
    }
    public static void setRefereeFightTargetPresenter(RFightTargetPresenter refereeFightTargetPresenter) {
        MainApplication.refereeFightTargetPresenter = refereeFightTargetPresenter;
    }
    public static void destroyRefereeFightTargetPresenter() {
        if (MainApplication.refereeFightTargetPresenter != null) {
            MainApplication.refereeFightTargetPresenter.destroyInstance();
        }
    }
}
