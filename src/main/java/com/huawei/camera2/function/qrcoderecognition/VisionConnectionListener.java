/*
 * Passed to the vision service binding in attach. Its connect and disconnect callbacks only log,
 * and neither changes any state of the recognition function.
 */
package com.huawei.camera2.function.qrcoderecognition;

import com.huawei.camera2.utils.Log;
import com.huawei.hiai.vision.common.ConnectionCallback;

final class VisionConnectionListener implements ConnectionCallback {
    VisionConnectionListener() {
    }

    @Override
    public void onServiceConnect() {
        Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "vision onServiceConnect");
    }

    @Override
    public void onServiceDisconnect() {
        Log.debug("QRCode_TAG_QRCodeRecognitionFunction", "vision onServiceDisconnect");
    }
}
