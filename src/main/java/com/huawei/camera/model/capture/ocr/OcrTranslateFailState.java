/*
 * Shows the failure tip after a translation fails and stays until toIdleState switches back to a
 * new idle state.
 */
package com.huawei.camera.model.capture.ocr;

import com.huawei.camera.model.CameraContext;

public class OcrTranslateFailState extends OcrState {

    public OcrTranslateFailState(CameraContext cameraContext, OcrService ocrService) {
        super(cameraContext, ocrService);
    }

    /**
     * Tip resource shown by the inherited onStart.
     */
    @Override
    protected int getTipsResId() {
        return 2131493266;
    }

    @Override
    public void toIdleState() {
        onOcrStateChange(new OcrIdleState(mCameraContext, mOcrService));
    }
}
