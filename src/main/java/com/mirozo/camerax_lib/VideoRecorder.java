package com.mirozo.camerax_lib;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Records the open camera's picture plus the microphone into an MP4 file with MediaRecorder;
 * shared by the two shot screens.
 */
class VideoRecorder {

    private MediaRecorder mediaRecorder;
    private Camera camera;
    private File file;
    private long startTime;

    boolean isRecording() {
        return mediaRecorder != null;
    }

    /**
     * Starts writing to file. orientationHint is the rotation the player applies (90 for a
     * portrait screen, 0 for landscape). Returns false when the recorder could not start.
     */
    boolean start(Camera camera, Surface previewSurface, File file, int orientationHint) {
        this.camera = camera;
        this.file = file;
        Camera.Size size = pickVideoSize(camera);
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncodingBitRate(3 * 1024 * 1024);
        if (size != null) {
            mediaRecorder.setVideoSize(size.width, size.height);
        }
        mediaRecorder.setOrientationHint(orientationHint);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        if (previewSurface != null) {
            mediaRecorder.setPreviewDisplay(previewSurface);
        }
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            release();
            return false;
        }
        startTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Stops the recording and returns its length in ms, or -1 when nothing usable was written
     * (then the file is deleted).
     */
    long stop() {
        if (mediaRecorder == null) {
            return -1;
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        boolean ok = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no frame was recorded, e.g. on a very short press.
            ok = false;
        }
        release();
        if (!ok) {
            file.delete();
            return -1;
        }
        return duration;
    }

    long elapsed() {
        return mediaRecorder == null ? 0 : SystemClock.elapsedRealtime() - startTime;
    }

    private void release() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    /**
     * The largest supported video size no wider than 1280, or null to keep the recorder default.
     */
    private static Camera.Size pickVideoSize(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
        if (sizes == null) {
            sizes = parameters.getSupportedPreviewSizes();
        }
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width <= 1280 && (best == null || size.width * size.height > best.width * best.height)) {
                    best = size;
                }
            }
        }
        return best;
    }
}
