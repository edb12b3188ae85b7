/*
 * Broadcasts flash mode changes, given as strings, to every registered callback. The service is
 * itself a FlashModeChangedCallback, so a single onFlashModeChanged call reaches them all.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.FlashService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultFlashService extends FlashService.FlashModeChangedCallback 
    implements FlashService {
    /**
     * Package-private and copy-on-write, so callbacks can be removed during a broadcast without
     * breaking the loop.
     */
    List<FlashModeChangedCallback> flashModeChangedCallbacks = new CopyOnWriteArrayList<FlashModeChangedCallback>();
    
    @Override
    public void addStateCallback(FlashModeChangedCallback callback) {
        if(flashModeChangedCallbacks.contains(callback)) {
            return;
        }
        flashModeChangedCallbacks.add(callback);
    }

    @Override
    public void onFlashModeChanged(String FlashMode) {
        for (FlashModeChangedCallback callback : flashModeChangedCallbacks) {
            callback.onFlashModeChanged(FlashMode);
        }
    }

    @Override
    public void removeStateCallback(FlashModeChangedCallback callback) {
        flashModeChangedCallbacks.remove(callback);
    }

}
