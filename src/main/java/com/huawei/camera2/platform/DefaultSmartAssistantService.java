/*
 * Fans smart-assistant scene events out to registered callbacks. The service is itself a
 * SmartAssistantCallback, so code that raises an event calls onAutoSwitchEnter, onManualSwitchExit
 * or onScenePositionConflict on it. Each listener added through addSmartAssistantCallback then
 * receives the same argument, in registration order.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.SmartAssistantService;
import com.huawei.camera2.api.platform.service.SmartAssistantService.SmartAssistantCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Smart assistant service default implementation class
 *
 */
public class DefaultSmartAssistantService extends SmartAssistantCallback implements SmartAssistantService {
    /**
     * Copy-on-write list, so each dispatch loop walks a snapshot. A listener that adds or removes
     * callbacks while being notified only changes later dispatches.
     */
    private List<SmartAssistantCallback> stateCallbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addSmartAssistantCallback(SmartAssistantCallback callback) {
        // Null is rejected and an equal callback already present is skipped, so each listener is
        // notified at most once per event.
        if (callback != null && !stateCallbacks.contains(callback)) {
            stateCallbacks.add(callback);
        }
    }

    @Override
    public void onAutoSwitchEnter(int sceneType) {
        for (SmartAssistantCallback smartAssistantCallback : stateCallbacks) {
            if (smartAssistantCallback != null) {
                smartAssistantCallback.onAutoSwitchEnter(sceneType);
            }
        }
    }

    @Override
    public void onManualSwitchExit(int sceneType) {
        for (SmartAssistantCallback smartAssistantCallback : stateCallbacks) {
            if (smartAssistantCallback != null) {
                smartAssistantCallback.onManualSwitchExit(sceneType);
            }
        }
    }

    @Override
    public void onScenePositionConflict(boolean isExist) {
        for (SmartAssistantCallback smartAssistantCallback : stateCallbacks) {
            if (smartAssistantCallback != null) {
                smartAssistantCallback.onScenePositionConflict(isExist);
            }
        }
    }

    @Override
    public void removeSmartAssistantCallback(SmartAssistantCallback callback) {
        // Removing a callback that was never added leaves the list unchanged.
        stateCallbacks.remove(callback);
    }
}
