/*
 * Relays raw mode changes, which the class receives as a RawModeChangedCallback itself, to every
 * registered callback.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.RawService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * default raw service
 *
 */
public class DefaultRawService extends RawService.RawModeChangedCallback implements RawService {

    /**
     * raw mode changed callbacks
     */
    private List<RawModeChangedCallback> rawChangedCallbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addStateCallback(RawModeChangedCallback callback) {
        // Registering the same callback twice keeps one entry, so each gets one onRawModeChanged
        // per change; the copy-on-write list tolerates removal during delivery.
        if (rawChangedCallbacks.contains(callback)) {
            return;
        }
        rawChangedCallbacks.add(callback);
    }

    @Override
    public void removeStateCallback(RawModeChangedCallback callback) {
        rawChangedCallbacks.remove(callback);
    }

    @Override
    public void onRawModeChanged(RawMode rawMode) {
        for (RawModeChangedCallback modeChangedCallback : rawChangedCallbacks) {
            modeChangedCallback.onRawModeChanged(rawMode);
        }
    }
}
