// Stand-in for ZXingLite 1.x camera.CameraManager: opens the back camera with Camera.open() and releases it; no preview decoding.
package com.king.zxing.camera;

import android.hardware.Camera;
import android.util.Log;

import com.king.zxing.camera.open.OpenCamera;

public final class CameraManager {
    private static final String TAG = "CameraManager";
    private OpenCamera openCamera;

    /** Opens the camera once; when none can be opened, getOpenCamera() stays null. */
    public synchronized void openDriver() {
        if (openCamera != null) {
            return;
        }
        try {
            Camera camera = Camera.open();
            if (camera != null) {
                openCamera = new OpenCamera(0, camera);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "camera not available", e);
        }
    }

    public synchronized boolean isOpen() {
        return openCamera != null;
    }

    public synchronized OpenCamera getOpenCamera() {
        return openCamera;
    }

    public synchronized void closeDriver() {
        if (openCamera != null) {
            openCamera.getCamera().release();
            openCamera = null;
        }
    }
}
