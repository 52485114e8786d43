/*
 * Keeps a static registry of live activities keyed by their class, so at most one instance per
 * class is held. BaseActivity adds each activity in onCreate and removes it in onDestroy. Other
 * code can fetch an instance by class, check whether it is still alive, or finish all registered
 * activities at once.
 */
package com.mirozo.qzqfightoutside.base;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityCollector {
    private static String TAG = ActivityCollector.class.getSimpleName();
    /**
     * The LinkedHashMap keeps insertion order, so removeAllActivity finishes activities in the
     * order they were created. A second instance of the same class replaces the first entry.
     */
    public static HashMap<Class<?>, Activity> activities = new LinkedHashMap<>();

    /**
     * 添加到Activity容器中
     *
     */
    public static void addActivity(Activity activity, Class<?> cls) {
        Log.d(TAG, cls.getName() + "1");
        activities.put(cls, activity);
    }

    /**
     * 判断Activity是否活着
     *
     * @param cls Activity.class
     * @return boolean true or false
     */
    public static <T extends Activity> boolean isActivityExist(Class<T> cls) {
        // Activity.isDestroyed needs API 17, so on older systems the method reports true without
        // checking.
        if (Build.VERSION.SDK_INT < 17) return true;//版本太低直接返回true

        boolean result = false;
        Activity activity = getActivity(cls);

        if (activity == null) {
            Log.d(TAG, cls.getName() + "3");
        } else {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                result = true;
                Log.d(TAG, cls.getName() + "5");
            } else {
                Log.d(TAG, cls.getName() + "4");
            }
        }

        return result;
    }

    /**
     * 获得存在的Activity
     */
    public static <T extends Activity> T getActivity(Class<T> cls) {
        return (T) activities.get(cls);
    }


    /**
     * 从容器中移除activity
     */
    public static void removeActivity(Activity activity) {
        // The entry is removed only if this exact instance is registered. For example, destroying
        // an older instance whose class key now maps to a newer one leaves the newer entry in
        // place.
        if (activities.containsValue(activity)) {
            Log.d(TAG, activity.getClass().getName() + "2");
            activities.remove(activity.getClass());
        }
    }


    /**
     * 从容器中移除所有activity
     */
    public static void removeAllActivity() {
        if (activities != null && activities.size() > 0) {
            for (Map.Entry entry:activities.entrySet()) {
                if (!((Activity)entry.getValue()).isFinishing()) {
                    ((Activity)entry.getValue()).finish();
                }
            }
        }
        // The map is cleared right away, so when the finished activities later reach onDestroy,
        // removeActivity finds nothing to remove.
        activities.clear();
    }

}
