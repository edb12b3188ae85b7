/*
 * Forwards the string the guidance page reports on touch-down to the owner's sendQrcodeToHivision,
 * the same route that a single-code icon click takes.
 */
package com.huawei.camera2.function.qrcoderecognition;

import com.huawei.camera2.utils.Log;

final class QrUrlTouchListener implements QRCodeGuidanceFullPage.OnTouchDownListener {
    final QrCodeRecognitionFunction owner;

    QrUrlTouchListener(QrCodeRecognitionFunction owner) {
        this.owner = owner;
    }

    @Override
    public void onTouchDown(String url) {
        Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "onTouchDown url");
        owner.sendQrcodeToHivision(url);
    }
}
