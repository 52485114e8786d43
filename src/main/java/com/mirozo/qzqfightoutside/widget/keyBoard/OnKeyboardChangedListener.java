package com.mirozo.qzqfightoutside.widget.keyBoard;

/**
 * Told by GlobalLayoutListener when the soft keyboard shows or hides.
 */
public interface OnKeyboardChangedListener {
    /**
     * @param isShow         whether the keyboard is showing
     * @param keyboardHeight keyboard height in px, 0 when hidden
     * @param width          width of the visible window area
     * @param height         height of the visible window area
     */
    void onChange(boolean isShow, int keyboardHeight, int width, int height);
}
