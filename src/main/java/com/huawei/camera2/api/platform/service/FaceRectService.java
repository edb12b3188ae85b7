/*
 * Lets callers register and unregister callbacks that are given the biggest face rectangle when it
 * changes.
 */
package com.huawei.camera2.api.platform.service;

import android.graphics.Rect;

/**
 * face tracking service
 *
 */

public interface FaceRectService {

    void addFaceRectChangedCallback(FaceRectChangedCallback callback);

    void removeFaceRectChangedCallback(FaceRectChangedCallback callback);

    abstract class FaceRectChangedCallback {
        public abstract void onBiggestFaceRectChanged(Rect face);
    }
}
