// Stand-in for ZXingLite 1.x camera.open.OpenCamera: wraps the opened android.hardware.Camera.
package com.king.zxing.camera.open;

import android.hardware.Camera;

public final class OpenCamera {
    private final int index;
    private final Camera camera;

    public OpenCamera(int index, Camera camera) {
        this.index = index;
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    public int getIndex() {
        return index;
    }
}
