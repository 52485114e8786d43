/*
 * Pulses the view's alpha from 0 to 1 and back every two seconds. While running, it switches to
 * the next drawable in a resource list on each repeat, cycling back to the first. startAnim and
 * stopAnim toggle the isOpen flag, which gates both starting and the image change, and detaching
 * from the window cancels the pulse. Separate static helpers work out from system resources
 * whether a navigation bar is present and its pixel height.
 */
package com.mirozo.qzqfightoutside.widget.CustomImageView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

import com.mirozo.qzqfightoutside.R;

import java.lang.reflect.Method;

public class FightImageView extends AppCompatImageView {

    private final int BREATH_INTERVAL_TIME = 2000;

    /**
     * Resource ids shown in turn. imageCount indexes into this array and wraps to 0 past the last
     * entry.
     */
    private Integer[] imageArray = {R.mipmap.horizontal_fight_bleed1, R.mipmap.horizontal_fight_bleed2, R.mipmap.horizontal_fight_bleed3};
    private ObjectAnimator animator;
    private int imageCount = 0;  // 代表正在显示的副本的序号
    private boolean isOpen = false; // false代表没有开始动画
    /**
     * Alias of this, used as the animator target and inside the anonymous listener.
     */
    private FightImageView imageView = this;


    public FightImageView(Context context) {
        super(context);
        initView();
    }

    public FightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        // The three values make one fade-in and fade-out per 2000 ms cycle. With infinite repeats,
        // onAnimationRepeat fires at the end of each cycle, when alpha is back at 0, so the image
        // swap happens while the view is invisible.
        animator = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f, 0f);
        animator.setDuration(BREATH_INTERVAL_TIME);

        // 动画的重复次数
        animator.setRepeatCount(ObjectAnimator.INFINITE);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // The index only advances while started; with three images it goes 0, 1, 2, 0.
                if (isOpen) {
                    imageCount++;
                    if (imageCount > imageArray.length - 1) {
                        imageCount = 0;
                    }
                    imageView.setImageResource(imageArray[imageCount]); // 换成下一张副本视图显示
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is cleared here so that startAnim can start the pulse again after the view is
        // reattached.
        isOpen = false;
        animator.cancel();
    }

    public void stopAnim() {
        if (isOpen) {
            animator.cancel();
            isOpen = false;
        }
    }

    public void startAnim() {
        if (!isOpen) {
            // Shows the current index before the first fade, so a restarted view resumes on the
            // image it stopped at.
            imageView.setImageResource(imageArray[imageCount]);
            animator.start();
            isOpen = true;
        }
    }

    /**
     * Replaces the list used by later starts and repeats; imageCount is left unchanged.
     */
    public void setData(Integer[] arry) {
        this.imageArray = arry;
    }

    /**
     * Returns 0 when no bar is detected or the system dimension cannot be found.
     */
    public static int getNavigationBarHeight(Context context) {
        if (hasNavBar(context)) {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return res.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * Starts from the platform's config_showNavigationBar flag and lets the qemu.hw.mainkeys
     * property override it: "1" means no bar and "0" forces a bar. When the flag is absent, it
     * assumes a bar exactly when the device has no permanent menu key.
     */
    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        final int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            String navOverride = getNavBarOverride();
            if ("1".equals(navOverride)) {
                hasNav = false;
            } else if ("0".equals(navOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else {
            boolean hasMenu = ViewConfiguration.get(context).hasPermanentMenuKey();
            return !hasMenu;
        }
    }

    /**
     * Reads the property through reflection because SystemProperties is not public API. Any
     * failure is swallowed and null is returned, which hasNavBar treats as no override.
     */
    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;
    }

}
