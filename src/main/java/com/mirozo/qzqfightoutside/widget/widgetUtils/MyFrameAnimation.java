/*
 * Plays a frame-by-frame animation on a FitImageView by reposting one Runnable on the view: frame
 * i is shown, then stays for mDurations[i]. startPlay resets to the first frame and schedules the
 * rest. stopPlay and release cancel the pending post, and an optional listener hears start and
 * end.
 */
package com.mirozo.qzqfightoutside.widget.widgetUtils;

import com.mirozo.qzqfightoutside.widget.CustomImageView.FitImageView;

public class MyFrameAnimation {
    private int[] mFrameRess;
    private int[] mDurations;
    private FitImageView mImageView;
    private int mLastFrame;
    MyRunnable runnable = new MyRunnable();
    private AnimationListener mAnimationListener;

    /**
     * Gives every frame the same duration; for example, 3 frames and 100 become {100, 100, 100}.
     * The first frame is shown immediately.
     */
    public MyFrameAnimation(FitImageView imageView, int[] imgs, int DURATIONS) {
        int[] ds = new int[imgs.length];

        for (int i = 0; i < imgs.length; i++) {
            ds[i] = DURATIONS;
        }

        mImageView = imageView;
        mFrameRess = imgs;
        mDurations = ds;
        mLastFrame = imgs.length - 1;
        imageView.setImageResource(imgs[0]);
    }

    /**
     * ds[i] is how long frame i stays on screen, so ds needs an entry for each frame that gets
     * posted.
     */
    public MyFrameAnimation(FitImageView imageView, int[] imgs, int[] ds) {
        mImageView = imageView;
        mFrameRess = imgs;
        mDurations = ds;
        mLastFrame = imgs.length - 1;
        imageView.setImageResource(imgs[0]);
    }

    public void stopPlay() {
        mImageView.removeCallbacks(runnable);
        runnable.setIndex(1);
        mImageView.setImageResource(mFrameRess[0]);
    }

    /**
     * Shows frame 0 now, fires the listener's start here, and posts the runnable with index 1
     * after frame 0's duration.
     */
    public void startPlay() {
        mImageView.removeCallbacks(runnable);
        runnable.setIndex(1);
        mImageView.setImageResource(mFrameRess[0]);
        if (mAnimationListener != null)
            mAnimationListener.onAnimationStart();
        mImageView.postDelayed(runnable, mDurations[0]);
    }

    public void playByDurations() {
        // Reads the index before run increments it, so the delay posted after showing frame i is
        // mDurations[i].
        mImageView.postDelayed(runnable, mDurations[runnable.getIndex()]);
    }

    public interface AnimationListener {
        public void onAnimationStart();

        public void onAnimationEnd();
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.mAnimationListener = animationListener;
    }

    class MyRunnable implements Runnable {
        private int index = 0;

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public void run() {
            if (index == 0 && mAnimationListener != null)
                mAnimationListener.onAnimationStart();
            mImageView.setImageResource(mFrameRess[index]);
            // At the last frame nothing more is posted, so the animation rests on that frame and
            // reports its end.
            if (index == mLastFrame) {
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEnd();
                }
            } else {
                playByDurations();
                index++;
            }
        }
    }

    public void release() {
        mImageView.removeCallbacks(runnable);
    }
}
