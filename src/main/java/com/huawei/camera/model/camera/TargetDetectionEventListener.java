/*
 * Callbacks for a detected target's rectangle and for its appearing or disappearing.
 */
package com.huawei.camera.model.camera;

import android.graphics.Rect;

public interface TargetDetectionEventListener {

    void onTargetDetection(Rect rect);

    void onTargetAppear();

    void onTargetDisappear();

}
