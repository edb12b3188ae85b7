/*
 * Base for the scanner states. Each transition here only logs and returns false, so a subclass
 * overrides just the transitions it allows. An override swaps in the next state through the
 * activity and returns true. Subclass constructors set mActivity and mPreview.
 */
package com.huawei.camera.thirdparty.qrcode;

import com.huawei.camera.util.Log;

/**
 * Qr code activity state.
 */
public abstract class QrCodeState {
    protected static final String TAG = "CAMERA3_" + QrCodeState.class.getSimpleName();
    protected QrCodeActivity mActivity;
    protected QrCodePreview mPreview;

    public boolean requestPreviewFrame() {
        Log.d(TAG, String.format("Call requestPreviewFrame in %s.", getClassName()));
        return false;
    }

    public boolean decode(final byte[] data) {
        Log.d(TAG, String.format("Call decode in %s.", getClassName()));
        return false;
    }

    public boolean showDetail(final Object data) {
        Log.d(TAG, String.format("Call showDetail in %s.", getClassName()));
        return false;
    }

    public boolean goToIdle() {
        Log.d(TAG, String.format("Call goToIdle in %s.", getClassName()));
        return false;
    }

    private String getClassName() {
        return getClass().getSimpleName();
    }

}
