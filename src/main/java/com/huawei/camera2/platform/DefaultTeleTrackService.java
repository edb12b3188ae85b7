/*
 * Distributes tracking status changes. The service extends TrackStatusChangedCallback, and each
 * onTrackingStatusChanged call passes the same status value to every listener added through
 * addTeleTrackStatusChangedCallback, in registration order.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.TeleTrackService;
import com.huawei.camera2.api.platform.service.TeleTrackService.TrackStatusChangedCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * track status changed callback service
 *
 */
public class DefaultTeleTrackService extends TrackStatusChangedCallback implements TeleTrackService {
    private List<TrackStatusChangedCallback> callbackList = new CopyOnWriteArrayList<>();

    @Override
    public void addTeleTrackStatusChangedCallback(TrackStatusChangedCallback callback) {
        // Duplicates are skipped so a listener sees each status change once.
        if (callbackList.contains(callback)) {
            return;
        }
        callbackList.add(callback);
    }

    @Override
    public void onTrackingStatusChanged(int status) {
        for (TrackStatusChangedCallback callback : callbackList) {
            callback.onTrackingStatusChanged(status);
        }
    }

    @Override
    public void removeTeleTrackStatusChangedCallback(TrackStatusChangedCallback callback) {
        this.callbackList.remove(callback);
    }
}
