/*
 * Waits for one preview frame. The constructor asks the preview for a single frame, and decode
 * hands that frame to a new decoding state.
 */
package com.huawei.camera.thirdparty.qrcode;

import com.huawei.camera.util.Log;

/**
 * The state indicates a preview frame is requesting.
 */
public class RequestingPreviewFrameState extends QrCodeState {
    
    public RequestingPreviewFrameState(final QrCodeActivity activity, final QrCodePreview preview) {
        Log.d(TAG, "enter RequestingPreviewFrameState");
        mActivity = activity;
        mPreview = preview;
        mPreview.requestPreviewFrame();
    }

    @Override
    public boolean decode(final byte[] data) {
        mActivity.onQrCodeStateChanged(new DecodingState(mActivity, mPreview, data));
        return true;
    }
}
