// Stand-in for ZXingLite 1.x camera.CameraConfigurationUtils: only the torch switch.
package com.king.zxing.camera;

import android.hardware.Camera;

import java.util.List;

public final class CameraConfigurationUtils {

    private CameraConfigurationUtils() {
    }

    /** Sets flash mode torch (on) or off when the camera lists that mode; otherwise leaves it. */
    public static void setTorch(Camera.Parameters parameters, boolean on) {
        List<String> supported = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (supported != null && supported.contains(mode)) {
            parameters.setFlashMode(mode);
        }
    }
}
