package com.huawei.camera2.platform;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.CountDownService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Remembers whether a countdown is running so late registrants are told of it on registration.
 */
public class DefaultCountDownService extends CountDownService.CountDownCallback
        implements CountDownService {

    private List<CountDownCallback> callbackList = new CopyOnWriteArrayList<>();

    private boolean isCountDownStart = false;

    private int cameraType = -1;

    @Override
    public void addCallback(@NonNull CountDownCallback callback) {
        if (callbackList.contains(callback)) {
            return;
        }

        callbackList.add(callback);

        // Here is just the judgment of count down start time sequence
        // because as a platform cycle service,there is also need to ensure the initial back is in a consistent state
        if (isCountDownStart) {
            // Replays the start with the camera id of the last onCountDownStart; no stop is
            // replayed for a finished countdown.
            callback.onCountDownStart(cameraType);
        }
    }

    @Override
    public void removeCallback(CountDownCallback callback) {
        callbackList.remove(callback);
    }

    @Override
    public void onCountDownStart(int cameraId) {
        isCountDownStart = true;
        this.cameraType = cameraId;
        for (CountDownCallback callback : callbackList) {
            callback.onCountDownStart(cameraId);
        }
    }

    @Override
    public void onCountDownStop(int cameraId, boolean isCancel) {
        // cameraType is left at its last value; it is only read while isCountDownStart is true.
        isCountDownStart = false;
        for (CountDownCallback callback : callbackList) {
            callback.onCountDownStop(cameraId, isCancel);
        }
    }
}
