/*
 * Plain capture state with no behaviour of its own beyond AbstractCaptureState; OcrMode starts it
 * on each resume.
 */
package com.huawei.camera.model.capture.ocr;

import com.huawei.camera.model.capture.AbstractCaptureState;
import com.huawei.camera.model.capture.CaptureMode;

public class OcrPreviewState extends AbstractCaptureState {

    public OcrPreviewState(CaptureMode captureMode) {
        super(captureMode);
    }
}
