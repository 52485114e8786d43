package com.mirozo.qzqfightoutside.widget.keyBoard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the root view's layouts and works out the soft keyboard from the visible window area:
 * the part of the root view's height hidden below it is taken as the keyboard when it is more
 * than a quarter of the root. The listener is told only when the keyboard height changes.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private View rootView;
    private OnKeyboardChangedListener listener;
    private int lastKeyboardHeight = -1;

    public GlobalLayoutListener(View rootView, OnKeyboardChangedListener listener) {
        this.rootView = rootView;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = rootView.getRootView().getHeight();
        int hidden = screenHeight - visible.bottom;
        boolean isShow = hidden > screenHeight / 4;
        int keyboardHeight = isShow ? hidden : 0;
        if (keyboardHeight != lastKeyboardHeight) {
            lastKeyboardHeight = keyboardHeight;
            if (listener != null) {
                listener.onChange(isShow, keyboardHeight, visible.width(), visible.height());
            }
        }
    }
}
