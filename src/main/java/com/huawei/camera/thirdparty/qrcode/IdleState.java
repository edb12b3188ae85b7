package com.huawei.camera.thirdparty.qrcode;

import com.huawei.camera.util.Log;

/**
 * This state has just been entered, and it indicates that it is time to request preview frame.
 */
public class IdleState extends QrCodeState {

    /**
     * Passive state: it only waits for the next requestPreviewFrame call, which comes after each
     * auto focus.
     */
    public IdleState(final QrCodeActivity activity, final QrCodePreview preview) {
        Log.d(TAG, "enter IdleState");
        mActivity = activity;
        mPreview = preview;
    }

    @Override
    public boolean requestPreviewFrame() {
        mActivity.onQrCodeStateChanged(new RequestingPreviewFrameState(mActivity, mPreview));
        return true;
    }

}
