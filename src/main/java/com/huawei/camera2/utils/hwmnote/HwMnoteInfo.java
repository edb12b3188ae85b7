/*
 * Immutable pair of camera facing and capture mode, set once in the constructor and read through
 * two getters.
 */
package com.huawei.camera2.utils.hwmnote;

public class HwMnoteInfo {

    /**
     * The camera is front.
     */
    public static final int FRONT_CAMERA = 1;
    /**
     * The camera is back.
     */
    public static final int BACK_CAMERA = 0;

    /**
     * Kept as the int 1 or 0 rather than a boolean. The -1 initializer is always overwritten by
     * the constructor.
     */
    private int mIsFrontCamera = -1;
    private int mCaptureMode = -1;

    public HwMnoteInfo(boolean isFrontCamera, int captureMode) {
        mIsFrontCamera = isFrontCamera ? FRONT_CAMERA : BACK_CAMERA;
        // Stored without checking against the HwMnoteDef codes, so any int, including -1, passes
        // through unchanged.
        mCaptureMode = captureMode;
    }

    public int getCaptureMode() {
        return mCaptureMode;
    }

    public int getIsFrontCamera() {
        return mIsFrontCamera;
    }
}
