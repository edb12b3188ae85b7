/*
 * Receives the detector's outcome for one parse on behalf of its owner. Every callback clears the
 * owner's parsing flag, so the next capture result can post another parse. Only onResult passes
 * data on, casting it to HiCodeResult for handleHiCodeResult; progress and errors just log.
 */
package com.huawei.camera2.function.qrcoderecognition;

import com.huawei.camera2.utils.Log;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.hicode.HiCodeResult;

final class QrCodeResultCallback implements VisionCallback {
    final QrCodeRecognitionFunction owner;

    QrCodeResultCallback(QrCodeRecognitionFunction owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object result) {
        HiCodeResult hiCodeResult = (HiCodeResult) result;
        // Cleared before handling, so the log below always shows false.
        owner.parsing = false;
        QrCodeRecognitionFunction.handleHiCodeResult(owner, hiCodeResult);
        Log.debug("QRCode_TAG_QRCodeRecognitionFunction",
                "VisionCallback onResult, isParsing = " + owner.parsing);
    }

    @Override
    public void onProcessing(float progress) {
        owner.parsing = false;
        Log.debug("QRCode_TAG_QRCodeRecognitionFunction",
                "VisionCallback onProcessing, isParsing = " + owner.parsing);
    }

    @Override
    public void onError(int error) {
        owner.parsing = false;
        Log.debug("QRCode_TAG_QRCodeRecognitionFunction",
                "VisionCallback onError, isParsing = " + owner.parsing);
    }
}
