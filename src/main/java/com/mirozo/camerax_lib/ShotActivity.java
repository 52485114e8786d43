/*
 * Shows a portrait back-camera preview and makes one button take a photo or record a video,
 * depending on the mode in the launching intent. onResume opens the camera once the needed
 * permissions are held, and onPause releases it. The preview is started by both openCamera and
 * surfaceCreated, so it runs once both the camera and the surface are ready. Photos are written by
 * the picture callback, and videos go through VideoRecorder, which borrows the camera while it
 * records. Either path ends by handing the file to the presenter's listener and the caller, then
 * finishing.
 */
package com.mirozo.camerax_lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mirozo.qzqfightoutside.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Portrait camera screen started by ShotPresenter.startShotActivity. A tap on the button takes a
 * photo; when SHOT_TYPE allows recording (BUTTON_STATE_ONLY_RECORDER, BUTTON_STATE_BOTH) the
 * button records a video instead (ONLY_RECORDER: tap to start and stop; BOTH: long press to start,
 * tap to stop). The result goes to ShotPresenter's OnGetResult as onGetImage(file Uri, file path)
 * or onGetVideo(file Uri, file path, duration ms), and back as RESULT_OK with image_path or
 * video_path.
 */
public class ShotActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * onRequestPermissionsResult ignores any request code other than this one.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private SurfaceView preview;
    private Button shotButton;
    private Camera camera;
    /**
     * Set from the takePicture call until the JPEG is saved or fails, so a second tap cannot start
     * another capture meanwhile; releaseCamera also clears it.
     */
    private boolean taking;
    /**
     * Holds one of the presenter's BUTTON_STATE values; it picks the idle label, the permissions
     * asked for and what a tap does.
     */
    private int shotType;
    private final VideoRecorder videoRecorder = new VideoRecorder();
    /**
     * The current or last recording's file: stopRecord reports its path, and onPause deletes it
     * when a recording is cut off.
     */
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shot);
        // A missing extra falls back to photo-only mode.
        shotType = getIntent().getIntExtra(ShotPresenter.SHOT_TYPE, ShotPresenter.BUTTON_STATE_ONLY_CAPTURE);
        preview = findViewById(R.id.shot_preview);
        preview.getHolder().addCallback(this);
        shotButton = findViewById(R.id.shot_button);
        shotButton.setOnClickListener(this);
        findViewById(R.id.shot_close).setOnClickListener(this);
        shotButton.setText(idleText());
        // Only BOTH mode gets a long press; a plain tap in BOTH still reaches takePicture through
        // onClick.
        if (shotType == ShotPresenter.BUTTON_STATE_BOTH) {
            shotButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    startRecord();
                    // Returning true consumes the long press, so releasing the finger does not
                    // also deliver a click that would stop the new recording at once.
                    return true;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume because onPause always releases the camera.
        if (hasPermissions()) {
            openCamera();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The answer arrives in onRequestPermissionsResult, which opens the camera or finishes
            // the screen.
            requestPermissions(permissions(), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An unfinished recording is dropped: its file is deleted and the label reset. The
        // recorder is stopped before releaseCamera so that it gives the camera back first.
        if (videoRecorder.isRecording()) {
            videoRecorder.stop();
            if (videoFile != null) videoFile.delete();
            shotButton.setText(idleText());
        }
        // releaseCamera also clears taking, so a capture still pending at pause cannot block the
        // button after resume.
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) return;
        // This rechecks the live permission state rather than grantResults, so every permission
        // from permissions() must be granted; any refusal closes the screen.
        if (hasPermissions()) {
            openCamera();
        } else {
            Toast.makeText(this, "没有相机权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shot_close) {
            finish();
        } else if (v.getId() == R.id.shot_button) {
            // A tap while recording always stops it, whatever the mode; otherwise ONLY_RECORDER
            // starts recording and every other mode takes a photo.
            if (videoRecorder.isRecording()) {
                stopRecord();
            } else if (shotType == ShotPresenter.BUTTON_STATE_ONLY_RECORDER) {
                startRecord();
            } else {
                takePicture();
            }
        }
    }

    /**
     * The label shown while idle; stopRecord and onPause restore it after a recording ends.
     */
    private String idleText() {
        if (shotType == ShotPresenter.BUTTON_STATE_ONLY_RECORDER) return "录像";
        if (shotType == ShotPresenter.BUTTON_STATE_BOTH) return "拍照/长按录像";
        return "拍照";
    }

    private String[] permissions() {
        // Photo-only mode needs just the camera. Every other value, including an unknown one, also
        // asks for the microphone that VideoRecorder records from.
        if (shotType == ShotPresenter.BUTTON_STATE_ONLY_CAPTURE) {
            return new String[]{Manifest.permission.CAMERA};
        }
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    }

    private boolean hasPermissions() {
        // Before Android 6 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String permission : permissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private void openCamera() {
        // Both onResume and onRequestPermissionsResult call this; the guard keeps a single open
        // camera.
        if (camera != null) return;
        try {
            // Camera.open returns null when there is no back camera and throws when the camera is
            // busy; both cases end in the toast and finish below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The screen is portrait while the back sensor is mounted landscape.
        camera.setDisplayOrientation(90);
        // setRotation applies to the saved JPEG; the display orientation above rotates only the
        // preview.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(90);
        camera.setParameters(parameters);
        startPreview();
    }

    /**
     * Called from openCamera, surfaceCreated, and after a failed save or a too-short recording;
     * the call that finds both camera and surface ready is the one that starts the preview.
     */
    private void startPreview() {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Without a surface yet, surfaceCreated starts the preview again.
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        taking = false;
    }

    private void takePicture() {
        // Ignores taps while there is no camera or while a capture is in flight.
        if (camera == null || taking) return;
        taking = true;
        // Only the JPEG callback is passed; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                File file = outputFile("IMG_", ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (IOException e) {
                    // Taking a picture stops the preview, so after a failed write the preview
                    // restarts and taking is cleared so the user can try again.
                    taking = false;
                    Toast.makeText(ShotActivity.this, "照片保存失败", Toast.LENGTH_SHORT).show();
                    startPreview();
                    return;
                }
                // The listener may be absent; the caller still gets the path through the result
                // intent.
                ShotPresenter.OnGetResult onGetResult = ShotPresenter.getInstance().getOnGetResult();
                if (onGetResult != null) {
                    onGetResult.onGetImage(Uri.fromFile(file).toString(), file.getAbsolutePath());
                }
                Intent intent = new Intent();
                intent.putExtra(ShotPresenter.IMAGE_PATH, file.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void startRecord() {
        // A second start while recording is ignored.
        if (camera == null || videoRecorder.isRecording()) return;
        videoFile = outputFile("VID_", ".mp4");
        // Hint 90 matches the portrait display, and the recorder draws its preview on the same
        // surface.
        if (videoRecorder.start(camera, preview.getHolder().getSurface(), videoFile, 90)) {
            shotButton.setText("停止");
        } else {
            Toast.makeText(this, "录像失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecord() {
        // -1 means the recording was too short or failed, and VideoRecorder has already deleted
        // the file; the screen stays open with the preview restarted.
        long duration = videoRecorder.stop();
        if (duration < 0) {
            Toast.makeText(this, "录像时间太短", Toast.LENGTH_SHORT).show();
            shotButton.setText(idleText());
            startPreview();
            return;
        }
        ShotPresenter.OnGetResult onGetResult = ShotPresenter.getInstance().getOnGetResult();
        if (onGetResult != null) {
            onGetResult.onGetVideo(Uri.fromFile(videoFile).toString(), videoFile.getAbsolutePath(), duration);
        }
        Intent intent = new Intent();
        intent.putExtra(ShotPresenter.VIDEO_PATH, videoFile.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A new file in the app's DCIM folder: the picker's cache cleanup
     * (PictureFileUtils.deleteAllCacheDirFile, run when the editor closes) empties its Pictures and
     * Movies folders, and a kept draft still points at its shots.
     */
    private File outputFile(String prefix, String suffix) {
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files directory is used then.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (dir == null) dir = getFilesDir();
        if (!dir.exists()) dir.mkdirs();
        // The millisecond clock keeps names apart, giving names like IMG_<ms>.jpg and
        // VID_<ms>.mp4.
        return new File(dir, prefix + System.currentTimeMillis() + suffix);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // When the camera opened before the surface existed, its preview starts here.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The camera is released in onPause, not when the surface goes away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
