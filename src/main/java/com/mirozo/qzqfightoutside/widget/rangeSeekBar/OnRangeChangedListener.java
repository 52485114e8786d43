package com.mirozo.qzqfightoutside.widget.rangeSeekBar;

/**
 * <p>描述：归一化进度回调接口</p>
 * 1.滑动过程中实时回调 <br>
 * 2.滑动结束回调 <br>
 * 3.开始滑动回调 <br>
 * <p>
 */
public interface OnRangeChangedListener {

    /**
     * 滑动过程中实时回调
     *
     * @param view      view
     * @param leftValue 左边进度
     * @param rightValue 右边进度
     * @param isFromUser 用户操作
     */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    /**
     * 开始滑动回调
     *
     * @param view view
     * @param isLeft 是否左边 true：左边 false：右边
     */
    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    /**
     * 滑动结束回调
     *
     * @param view view
     * @param isLeft 是否左边 true：左边 false：右边
     */
    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
