/*
 * Holds the translated text, shows it on start after the tip, and clears it on stop.
 */
package com.huawei.camera.model.capture.ocr;

import com.huawei.camera.model.CameraContext;

public class OcrTranslateSuccessState extends OcrState {
    private String mResult;

    public OcrTranslateSuccessState(CameraContext mCameraContext, OcrService mOcrService,
            String result) {
        super(mCameraContext, mOcrService);
        this.mResult = result;
    }

    /**
     * Both focus callbacks are ignored so a new decode does not replace the shown result while it
     * is on screen.
     */
    @Override
    public void onAutoFocusMoveStop() {

    }

    @Override
    public void onAutoFocusStop() {

    }

    @Override
    public void onStart() {
        super.onStart();
        mOcrService.showOcrResult(mResult);
    }

    @Override
    protected int getTipsResId() {
        return 2131493282;
    }

    /**
     * Clearing here means any transition away, including the idle switch in onPause, removes the
     * result text.
     */
    @Override
    public void onStop() {
        super.onStop();
        mOcrService.showOcrResult("");
    }

    @Override
    public void toIdleState() {
        onOcrStateChange(new OcrIdleState(mCameraContext, mOcrService));
    }
}
