/*
 * Broadcasts picture-in-picture open, close and click events, which it receives as a
 * PipStatusChangedCallback, to each registered callback in registration order.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.PipService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * default PipService
 *
*/
public class DefaultPipService extends PipService.PipStatusChangedCallback implements PipService {

    /**
     * callback list
     */
    private List<PipStatusChangedCallback> callbackList = new CopyOnWriteArrayList<>();

    @Override
    public void addPipStatusChangedCallback(PipStatusChangedCallback callback) {
        // An already registered callback is ignored, so each one gets a single call per event; the
        // copy-on-write list lets a callback remove itself while an event is being delivered.
        if (callbackList.contains(callback)) {
            return;
        }
        callbackList.add(callback);
    }

    @Override
    public void removePipStatusChangedCallback(PipStatusChangedCallback callback) {
        callbackList.remove(callback);
    }

    @Override
    public void onPipClosed() {
        for (PipStatusChangedCallback callback : callbackList) {
            callback.onPipClosed();
        }
    }

    @Override
    public void onPipOpen() {
        for (PipStatusChangedCallback callback : callbackList) {
            callback.onPipOpen();
        }
    }

    @Override
    public void onPipClick() {
        for (PipStatusChangedCallback callback : callbackList) {
            callback.onPipClick();
        }
    }

}
