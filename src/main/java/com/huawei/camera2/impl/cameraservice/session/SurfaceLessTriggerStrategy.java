/*
 * Declares a trigger-surface strategy: initTrigger returns the surface from two builders and a
 * size, and the other methods add it to a request, remove targets and tear it down.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;

import java.util.ArrayList;

public interface SurfaceLessTriggerStrategy {

    Surface initTrigger(CaptureRequestBuilder requestBuilder, CaptureRequestBuilder captureBuilder, Size size);

    void addTriggerSurface2Request(CaptureRequestBuilder requestBuilder);

    void removeTargetFromRequest(ArrayList<CaptureRequestBuilder> builderList);

    void destroy();
}
