/*
 * Locks the screen to landscape, shows the back camera's preview and toggles a video recording
 * with one button while a clock label counts up. The camera is opened on resume once both camera
 * and microphone permissions are held, and it is released on pause. An unfinished recording at
 * pause is stopped and deleted. VideoRecorder records with orientation hint 0, and the clock is a
 * main-looper runnable that reads its elapsed time. A finished clip is returned only through the
 * result intent, with no presenter listener call.
 */
package com.mirozo.camerax_lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mirozo.qzqfightoutside.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Landscape video screen started by ShotPresenter.startShotVideoHorizontalActivity (request code
 * HORIZONTAL_VIDEO_RESULT_CODE, 3002). A tap on the button starts recording, the next tap stops
 * it and returns RESULT_OK with the file path in the "video_path" extra.
 */
public class ShotVideoHorizontalActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * onRequestPermissionsResult ignores any other request code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private SurfaceView preview;
    private Button recordButton;
    private TextView timeText;
    private Camera camera;
    private final VideoRecorder videoRecorder = new VideoRecorder();
    private File videoFile;
    /**
     * Bound to the main looper so that timeRefresh may update timeText.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 1000 ms until stopRecord or onPause removes it. For example, an elapsed
     * time of 75400 ms gives 75 s and shows "01:15"; minutes are not wrapped, so 3600 s shows
     * "60:00".
     */
    private final Runnable timeRefresh = new Runnable() {
        @Override
        public void run() {
            long seconds = videoRecorder.elapsed() / 1000;
            timeText.setText(String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape is requested before the layout is set; openCamera sets no display or picture
        // rotation, unlike the portrait screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_shot_video_horizontal);
        preview = findViewById(R.id.shot_video_preview);
        preview.getHolder().addCallback(this);
        recordButton = findViewById(R.id.shot_video_button);
        recordButton.setOnClickListener(this);
        timeText = findViewById(R.id.shot_video_time);
        findViewById(R.id.shot_video_close).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reopens the camera because onPause releases it.
        if (hasPermissions()) {
            openCamera();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Recording always needs both the camera and the microphone, so both are asked for
            // together.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoRecorder.isRecording()) {
            // A recording cut off by leaving the screen is dropped.
            handler.removeCallbacks(timeRefresh);
            videoRecorder.stop();
            if (videoFile != null) videoFile.delete();
            recordButton.setText("录制");
            timeText.setText("");
        }
        // This runs after the recorder has stopped and relocked the camera, so the camera can be
        // released here.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) return;
        // The live state is checked rather than grantResults; if either permission is missing the
        // screen closes.
        if (hasPermissions()) {
            openCamera();
        } else {
            Toast.makeText(this, "没有相机或录音权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shot_video_close) {
            finish();
        } else if (v.getId() == R.id.shot_video_button) {
            // Each tap toggles recording, so startRecord is reached only while idle.
            if (videoRecorder.isRecording()) {
                stopRecord();
            } else {
                startRecord();
            }
        }
    }

    private boolean hasPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // Both permissions must be granted; before Android 6 they are granted at install time.
        return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private void openCamera() {
        // onResume and onRequestPermissionsResult may both call this; the guard keeps a single
        // camera.
        if (camera != null) return;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        startPreview();
    }

    private void startPreview() {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Without a surface yet, surfaceCreated starts the preview again.
        }
    }

    private void startRecord() {
        // Nothing happens until the camera is open.
        if (camera == null) return;
        // not Movies: the picker's cache cleanup empties it when the fight video screen closes,
        // while the upload may still read the clip
        File dir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is used instead.
        if (dir == null) dir = getFilesDir();
        if (!dir.exists()) dir.mkdirs();
        videoFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        // Hint 0 because the landscape screen needs no rotation on playback.
        if (videoRecorder.start(camera, preview.getHolder().getSurface(), videoFile, 0)) {
            recordButton.setText("停止");
            // Posting at once shows "00:00" immediately; the runnable then ticks every second.
            handler.post(timeRefresh);
        } else {
            Toast.makeText(this, "录像失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecord() {
        // The clock is removed before stopping so that it cannot tick again after the result.
        handler.removeCallbacks(timeRefresh);
        long duration = videoRecorder.stop();
        // A too-short clip has already been deleted by VideoRecorder; the label and clock are
        // reset and the preview restarted for another try.
        if (duration < 0) {
            Toast.makeText(this, "录像时间太短", Toast.LENGTH_SHORT).show();
            recordButton.setText("录制");
            timeText.setText("");
            startPreview();
            return;
        }
        // Only the path is returned; the duration from stop is not passed on.
        Intent intent = new Intent();
        intent.putExtra(ShotPresenter.VIDEO_PATH, videoFile.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts the preview when the camera opened before the surface existed.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Nothing to do here; onPause releases the camera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
