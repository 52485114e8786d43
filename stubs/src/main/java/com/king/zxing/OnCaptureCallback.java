// Stand-in for ZXingLite 1.x OnCaptureCallback: receives decoded text; return true to take over the result.
package com.king.zxing;

public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
