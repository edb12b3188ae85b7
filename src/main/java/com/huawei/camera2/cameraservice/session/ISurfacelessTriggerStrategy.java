/*
 * Contract for a trigger surface: initTrigger builds it from two request builders and a size and
 * returns it, the next two methods add it to or remove targets from requests, and destroy ends it.
 */
package com.huawei.camera2.cameraservice.session;

import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;

public interface ISurfacelessTriggerStrategy {
    Surface initTrigger(CaptureRequestBuilder builder, CaptureRequestBuilder triggerBuilder, Size triggerSize) ;
    void addTriggerSurface2Request(CaptureRequestBuilder requestBuilder);
    void removeTargetFromRequest(CaptureRequestBuilder previewRequestBuilder, CaptureRequestBuilder triggerRequestBuilder);
    void destroy();
}
