/*
 * OCR state whose only behaviour is its tip text: one id while ConnectivityUtil reports the
 * network available at call time, another otherwise.
 */
package com.huawei.camera.model.capture.ocr;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.util.ConnectivityUtil;

public class OcrIdleState extends OcrState {
    public OcrIdleState(CameraContext cameraContext, OcrService ocrService) {
        super(cameraContext, ocrService);
    }

    @Override
    protected int getTipsResId() {
        return ConnectivityUtil.isNetworkAvailable() ? 2131493266
                : 2131493289;
    }
}
