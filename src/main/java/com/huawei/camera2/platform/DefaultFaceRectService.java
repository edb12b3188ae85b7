/*
 * Fans face detection updates out to registered callbacks. The full Face array and the biggest
 * face rectangle are each passed unchanged to every callback in registration order. Being a
 * FaceDetectionChangedCallback itself, it can be fed directly by the code that produces face
 * results.
 */
package com.huawei.camera2.platform;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;

import com.huawei.camera2.api.platform.service.FaceDetectionService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultFaceRectService extends FaceDetectionService.FaceDetectionChangedCallback
    implements FaceDetectionService {

    private List<FaceDetectionChangedCallback> callbackList = new CopyOnWriteArrayList<>();

    @Override
    public void addFaceDetectionChangedCallback(FaceDetectionChangedCallback callback) {
        if (callbackList.contains(callback)) {
            return;
        }

        callbackList.add(callback);
    }

    @Override
    public void removeFaceDetectionChangedCallback(FaceDetectionChangedCallback callback) {
        callbackList.remove(callback);

    }

    @Override
    public void onFaceStatisticsChanged(Face[] faces) {
        for (FaceDetectionChangedCallback callback : callbackList) {
            // The same array instance goes to every callback, so a callback that modifies it
            // changes what later callbacks see.
            callback.onFaceStatisticsChanged(faces);
        }
    }

    @Override
    public void onBiggestFaceRectChanged(Rect faceRect) {
        for (FaceDetectionChangedCallback callback : callbackList) {
            callback.onBiggestFaceRectChanged(faceRect);
        }
    }
}
