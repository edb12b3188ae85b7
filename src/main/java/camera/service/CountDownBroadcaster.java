/*
 * Relays countdown start and stop events to every registered callback and remembers whether a
 * countdown is running, together with its last start value. A callback registered while a
 * countdown runs is told at once with that value, so late registrants still learn about a
 * countdown that is already in progress.
 */
package camera.service;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.CountDownService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implement the broadcast of countdown
 */
public final class CountDownBroadcaster extends CountDownService.CountDownCallback implements CountDownService {
    private CopyOnWriteArrayList<CountDownCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Stays -1 until the first start and keeps the last start value after a stop.
     */
    private int lastStartValue = -1;

    private boolean countingDown = false;

    @Override
    public void addCallback(@NonNull CountDownService.CountDownCallback callback) {
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        // Example: after onCountDownStart(3), addCallback(c) immediately calls
        // c.onCountDownStart(3); after onCountDownStop nothing is replayed.
        if (countingDown == true) {
            callback.onCountDownStart(lastStartValue);
        }
    }

    @Override
    public void removeCallback(CountDownCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onCountDownStart(int value) {
        // State is updated before dispatch, so a callback added during this loop gets the replay
        // from addCallback and not a second call from the loop, because the loop runs over a
        // snapshot.
        countingDown = true;
        lastStartValue = value;
        for (CountDownCallback callback : callbacks) {
            callback.onCountDownStart(value);
        }
    }

    @Override
    public void onCountDownStop(int value, boolean isCountDownFinished) {
        countingDown = false;
        for (CountDownCallback callback : callbacks) {
            callback.onCountDownStop(value, isCountDownFinished);
        }
    }
}
