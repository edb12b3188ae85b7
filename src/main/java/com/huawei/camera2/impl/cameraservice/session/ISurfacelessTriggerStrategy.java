/*
 * Strategy for a trigger surface used in surfaceless capture, which it creates, attaches to
 * requests, detaches and destroys.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;

public interface ISurfacelessTriggerStrategy {
    /**
     * Returns the trigger surface built for the given size.
     */
    Surface initTrigger(CaptureRequestBuilder tmpBuilder, CaptureRequestBuilder noTmpBuilder, Size surfaceSize);

    void addTriggerSurface2Request(CaptureRequestBuilder builder);

    void removeTargetFromRequest(CaptureRequestBuilder noTmpBuilder, CaptureRequestBuilder tmpBuilder);

    void destroy();
}
