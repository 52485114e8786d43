/*
 * A Fragment base that runs lazyLoad once per created view. onViewCreated sets isInit, onResume
 * calls initLoadData, and onDestroyView resets both flags so a recreated view loads again.
 * onAttach reads the screen size and the system status-bar height from the host activity. The
 * immersive helpers use that height to shift views below the status bar. The root view consumes
 * every touch.
 */
package com.mirozo.qzqfightoutside.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.mirozo.qzqfightoutside.R;

/**
 * 封装标准操作的Fragment
 */
public class BaseFragment extends Fragment implements View.OnTouchListener{

    /**
     * isInit is true while the fragment's view exists.
     */
    protected boolean isInit = false;
    /**
     * isLoad records whether lazyLoad has already run for the current view.
     */
    protected boolean isLoad = false;
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    protected Resources resource;
    protected WindowManager windowManager;
    protected int screenWidth;
    protected int screenHeight;
    protected int statusBarHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        resource = getActivity().getResources();
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The platform status_bar_height dimension is used only on API 19 or later and only when
        // it is found. Otherwise statusBarHeight stays 0 and the padding and margin helpers do
        // nothing.
        int resourceId = resource.getIdentifier("status_bar_height", "dimen", "android");
        if (Build.VERSION.SDK_INT >= 19 && resourceId > 0) {
            statusBarHeight = resource.getDimensionPixelSize(resourceId);
        }
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setOnTouchListener(this);
        isInit = true;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        initLoadData();
    }

    private void initLoadData() {
        // For example, the first onResume after a view is created runs lazyLoad, later resumes
        // skip it, and after onDestroyView and a new view it runs again.
        if (isInit && !isLoad) {
            lazyLoad();
            isLoad = true;
        }

    }

    /**
     * 设置在这个页面需要延迟加载的数据
     */
    protected void lazyLoad(){};

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInit = false;
        isLoad = false;
    }

    protected void setImmersivePadding(View view) {
        if (statusBarHeight > 0){
            view.setPadding(0,statusBarHeight,0,0);
        }

    }

    protected void setImmersiveBar(View view) {
        // The bar's height becomes the action-bar size plus the status bar. With a 56px bar and a
        // 24px status bar it is 80px, and the top padding is 24px.
        int topBarHeight = (int) resource.getDimension(R.dimen.actionbarSize);
        if (topBarHeight > 0) {
            view.setPadding(0, statusBarHeight, 0, 0);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = topBarHeight + statusBarHeight;
        view.setLayoutParams(params);
    }

    protected void setImmersiveLayout(View view){
        if (statusBarHeight > 0) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // The margin is added to rather than set, so calling this twice shifts the view twice.
            // The view's layout params must be MarginLayoutParams.
            marginParams.topMargin += statusBarHeight;
            view.setLayoutParams(marginParams);
        }
    }

    public void receiveRefresh() {

    }

    /**
     * 重复点击
     */
    public void receiveSelect() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch that reaches the root view, so touches do not fall
        // through to views underneath.
        return true;
    }
}
