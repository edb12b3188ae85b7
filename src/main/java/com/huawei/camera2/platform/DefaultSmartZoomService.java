/*
 * Relays smart-zoom results to registered SmartZoomCallback listeners. The service itself extends
 * SmartZoomCallback, and each onSmartZoomCallback call is forwarded unchanged (crop region, flag
 * and environment) to every listener in the order they were added.
 */
package com.huawei.camera2.platform;

import android.graphics.Rect;

import com.huawei.camera2.api.platform.service.SmartZoomService;
import com.huawei.camera2.api.platform.service.SmartZoomService.SmartZoomCallback;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultSmartZoomService extends SmartZoomCallback implements SmartZoomService {
    private List<SmartZoomCallback> stateCallbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addCallback(SmartZoomCallback callback) {
        // Null and duplicate callbacks are dropped, so a listener gets one call per event.
        if (callback == null || stateCallbacks.contains(callback)) {
            return;
        }
        stateCallbacks.add(callback);
    }

    @Override
    public void onSmartZoomCallback(Rect cropRegion, boolean isSmartZoom, FunctionEnvironmentInterface functionEnvironmentInterface) {
        for (SmartZoomCallback smartZoomCallback : stateCallbacks) {
            if (smartZoomCallback != null) {
                smartZoomCallback.onSmartZoomCallback(cropRegion, isSmartZoom, functionEnvironmentInterface);
            }
        }
    }

    @Override
    public void removeCallback(SmartZoomCallback callback) {
        stateCallbacks.remove(callback);
    }

}
