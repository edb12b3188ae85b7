package com.huawei.camera2.api.platform.service;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;

/**
 * Interface used to get face statistics information.
 */
public interface FaceDetectionService {

    /**
     * Add the face detection callback to get the most biggest face length and the location of the eyes,
     * nose and mouth.
     *
     * @param fcallback Facedetection callback, used for bigger face.
     */
    void addFaceDetectionChangedCallback(FaceDetectionChangedCallback fcallback);

    /**
     * Remove the face detection callback.
     *
     * @param fcallback Facedetection callback, used for bigger face.
     */
    void removeFaceDetectionChangedCallback(FaceDetectionChangedCallback fcallback);

    /**
     * FaceDetectionChangedCallback.
     */
    abstract class FaceDetectionChangedCallback {
        /**
         * callback function, notify the face information when a face statistics get.
         *
         * @param faces face array information, includes the left, top, right and bottom rect
         *            of human face, and also includes the score and ID.
         */
        public abstract void onFaceStatisticsChanged(Face[] faces);

        /**
         * callback function, notify the bigger face rectangle information when a face statistics get.
         *
         * @param rect           bigger face rectangle
         */
        public abstract void onBiggestFaceRectChanged(Rect rect);
    }
}
