package com.huawei.camera.model.camera;

import com.huawei.camera.model.parameter.Face;

/**
 * Listener to receive notification measure event.
 */
public interface FaceDetectionEventListener {
    /**
     * Callback indicating that face information has been measured.
     * @param mFaces The faces information.
     */
    void onFaceDetection(Face[] mFaces);

    /**
     * Called when a face enters or leaves detection.
     */
    void onFaceAppear();

    void onFaceDisappear();
}
