/*
 * Opens the camera screens for a result and holds one shared OnGetResult callback in a singleton.
 * Both launch methods require Android 5.0 or later. On older systems they show a toast and start
 * nothing, so no result ever returns.
 */
package com.mirozo.camerax_lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

public class ShotPresenter {


    public static final String SHOT_TYPE = "shot_type";
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x0101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x0102;
    public static final int BUTTON_STATE_BOTH = 0x0103;
    /**
     * Despite the name, this value and IMAGE_VIDEO_RESULT_CODE are used as request codes in
     * startActivityForResult. Callers must compare them against requestCode in onActivityResult.
     */
    public static final int HORIZONTAL_VIDEO_RESULT_CODE = 0xBBA;

    private static ShotPresenter presenter;
    public static final int IMAGE_VIDEO_RESULT_CODE = 0xBB9;

    public static final String IMAGE_PATH = "image_path";
    public static final String VIDEO_PATH = "video_path";

    /**
     * The callback is only stored and handed out here. Because the presenter is a singleton, each
     * setOnGetResult call replaces the callback for every user.
     */
    private OnGetResult onGetResult;

    public static ShotPresenter getInstance() {
        if (presenter == null) {
            presenter = new ShotPresenter();
        }
        return presenter;
    }

    /**
     * The private constructor keeps getInstance as the only way to obtain the instance.
     */
    private ShotPresenter() {
    }

    public void startShotActivity(Activity activity, int shotType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(activity, ShotActivity.class);
            // shotType is passed unchanged under the SHOT_TYPE key. No value is checked here.
            intent.putExtra(SHOT_TYPE, shotType);
            // The calling activity receives the outcome in onActivityResult under request code
            // IMAGE_VIDEO_RESULT_CODE.
            activity.startActivityForResult(intent, IMAGE_VIDEO_RESULT_CODE);
        } else {
            Toast.makeText(activity, "无法打开，手机系统版本低于Android5.0", Toast.LENGTH_SHORT).show();
        }
    }

    public void startShotVideoHorizontalActivity(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(activity, ShotVideoHorizontalActivity.class);
            // No extras are sent, and the result arrives under HORIZONTAL_VIDEO_RESULT_CODE, which
            // tells it apart from the other screen.
            activity.startActivityForResult(intent, HORIZONTAL_VIDEO_RESULT_CODE);
        } else {
            Toast.makeText(activity, "无法打开，手机系统版本低于Android5.0", Toast.LENGTH_SHORT).show();
        }
    }

    public void setOnGetResult(OnGetResult onGetResult) {
        this.onGetResult = onGetResult;
    }

    public OnGetResult getOnGetResult() {
        return onGetResult;
    }

    public interface OnGetResult {
        void onGetImage(String imageUri, String imagePath);

        void onGetVideo(String videoUri, String videoPath, long videoDuration);
    }

}
