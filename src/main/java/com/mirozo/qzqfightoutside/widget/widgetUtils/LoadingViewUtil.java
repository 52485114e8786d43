/*
 * Drives a loading overlay made of a title bar, an animated loading view and an error view with a
 * reload button, all found by fixed resource ids. Construction shows the loading view and starts
 * its animation. The host later calls cancelLoadingDelay when content is ready or loadError when
 * loading failed. Reload and hide actions are posted to one Handler with a 500 ms delay, so
 * onDestroy drops those posts and stops the animation.
 */
package com.mirozo.qzqfightoutside.widget.widgetUtils;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.utils.MyUtil;

/**
 * 加载中的特效
 */
public class LoadingViewUtil {
    /**
     * Fired 500 ms after the reload button is tapped and the error view is hidden; the host
     * restarts its load here.
     */
    public interface OnLoadErrorClickListener {
        void OnLoadErrorClick();
    }

    //loading标题栏
    private LinearLayout actionbarLayout;
    private ImageView actionbarBack;
    private TextView actionbarTitle;
    private ImageView actionbarRight;
    //load布局
    private LinearLayout loadingView;
    private ImageView animationImg;
    private AnimationDrawable animationDrawable;
    //load错误布局
    private LinearLayout loadingErrorView;
    private TextView reloadBtn;
    private OnLoadErrorClickListener listener;

    /**
     * The no-argument constructor binds to the looper of the thread that builds this object, so
     * construct it on the main thread to keep posted view changes there.
     */
    private Handler handler = new Handler();

    /**
     * Every id is looked up in the activity. R.id.animation_img must hold an AnimationDrawable, or
     * the cast throws. The loading view becomes visible and its animation starts at once.
     */
    public LoadingViewUtil(Activity activity, OnLoadErrorClickListener listener) {
        this.listener = listener;
        loadingView = (LinearLayout) activity.findViewById(R.id.loading_view);
        actionbarLayout = (LinearLayout) activity.findViewById(R.id.actionbar_load_layout);
        actionbarBack = (ImageView) activity.findViewById(R.id.actionbar_load_back);
        actionbarTitle = (TextView) activity.findViewById(R.id.actionbar_load_title);
        actionbarRight = (ImageView) activity.findViewById(R.id.actionbar_load_right);
        animationImg = (ImageView) activity.findViewById(R.id.animation_img);
        animationDrawable = (AnimationDrawable) animationImg.getDrawable();
        animationDrawable.start();
        loadingErrorView = (LinearLayout) activity.findViewById(R.id.loading_error_view);
        loadingView.setVisibility(View.VISIBLE);
        //重新加载
        reloadBtn = (TextView) activity.findViewById(R.id.reload_btn);
        // The delay lets the error view disappear before the host reloads; a null listener is
        // skipped, and onDestroy removes a pending call.
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingErrorView.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LoadingViewUtil.this.listener != null)
                            LoadingViewUtil.this.listener.OnLoadErrorClick();
                    }
                }, 500);
            }
        });
    }

    /**
     * Same setup as the Activity constructor, but every id is searched inside the given view, so
     * its layout must contain all of them.
     */
    public LoadingViewUtil(View view, OnLoadErrorClickListener listener) {
        this.listener = listener;
        loadingView = (LinearLayout) view.findViewById(R.id.loading_view);
        actionbarLayout = (LinearLayout) view.findViewById(R.id.actionbar_load_layout);
        actionbarBack = (ImageView) view.findViewById(R.id.actionbar_load_back);
        actionbarTitle = (TextView) view.findViewById(R.id.actionbar_load_title);
        actionbarRight = (ImageView) view.findViewById(R.id.actionbar_load_right);
        loadingErrorView = (LinearLayout) view.findViewById(R.id.loading_error_view);
        loadingView.setVisibility(View.VISIBLE);
        animationImg = (ImageView) view.findViewById(R.id.animation_img);
        animationDrawable = (AnimationDrawable) animationImg.getDrawable();
        animationDrawable.start();
        //重新加载
        reloadBtn = (TextView) view.findViewById(R.id.reload_btn);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingErrorView.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LoadingViewUtil.this.listener != null)
                            LoadingViewUtil.this.listener.OnLoadErrorClick();
                    }
                }, 500);
            }
        });
    }

    public void setActionbar(View.OnClickListener listener, String title) {
        actionbarLayout.setVisibility(View.VISIBLE);
        actionbarBack.setOnClickListener(listener);
        actionbarTitle.setText(title);
    }

    /**
     * layout is a resource id for the bar background, and icon is an image resource id for the
     * back button.
     */
    public void setActionbar(View.OnClickListener listener, String title, int layout, int icon) {
        actionbarLayout.setVisibility(View.VISIBLE);
        actionbarLayout.setBackgroundResource(layout);
        actionbarBack.setImageResource(icon);
        actionbarBack.setOnClickListener(listener);
        actionbarTitle.setText(title);
    }

    public void setImmersiveBar(View.OnClickListener listener, String title) {
        actionbarLayout.setVisibility(View.VISIBLE);
        actionbarBack.setOnClickListener(listener);
        actionbarTitle.setText(title);
        MyUtil.setImmersiveBar(actionbarLayout.getContext(), actionbarLayout);
    }

    public void setImmersiveBar(View.OnClickListener listener, String title, int layout, int icon) {
        actionbarLayout.setVisibility(View.VISIBLE);
        actionbarLayout.setBackgroundResource(layout);
        actionbarBack.setImageResource(icon);
        actionbarBack.setOnClickListener(listener);
        actionbarTitle.setText(title);
        MyUtil.setImmersiveBar(actionbarLayout.getContext(), actionbarLayout);
    }

    /**
     * Hides the loading view and stops the animation 500 ms later, and only if the view is not
     * already GONE. Calling twice within that window queues two identical hides.
     */
    public void cancelLoadingDelay() {
        if (loadingView.getVisibility() != View.GONE)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    animationDrawable.stop();
                }
            }, 500);
    }

    /**
     * Shows the error view only while the loading view is not GONE, so an error reported after
     * cancelLoadingDelay has hidden it is ignored.
     */
    public void loadError() {
        if (loadingView.getVisibility() != View.GONE) {
            loadingErrorView.setVisibility(View.VISIBLE);
            animationDrawable.start();
        }
    }

    public void onDestroy() {
        // Null removes every pending runnable on this handler, both delayed reload callbacks and
        // delayed hides, so none touches views after the host is gone.
        handler.removeCallbacksAndMessages(null);
        animationDrawable.stop();
    }
}
