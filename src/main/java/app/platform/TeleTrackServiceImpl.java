/*
 * Relays tracking status changes to registered callbacks. The class is itself a
 * TrackStatusChangedCallback, so the tracking source calls onTrackingStatusChanged here. The same
 * int status is then passed to each registered callback in registration order.
 */
package app.platform;

import com.huawei.camera2.api.platform.service.TeleTrackService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TeleTrackServiceImpl
 *
 */
public final class TeleTrackServiceImpl extends TeleTrackService.TrackStatusChangedCallback
        implements TeleTrackService {

    /**
     * Copy-on-write, so callbacks can register or unregister during dispatch while the running
     * loop keeps its snapshot.
     */
    private CopyOnWriteArrayList<TrackStatusChangedCallback> callbacks =
            new CopyOnWriteArrayList<TrackStatusChangedCallback>();

    /** {@inheritDoc} */
    @Override
    public void addTeleTrackStatusChangedCallback(TrackStatusChangedCallback callback) {
        // Duplicates are detected by contains, so a callback added twice is notified only once per
        // change.
        if (callbacks.contains(callback)) {
            return;
        }
        this.callbacks.add(callback);
    }

    /** {@inheritDoc} */
    @Override
    public void onTrackingStatusChanged(int status) {
        for (TrackStatusChangedCallback callback : callbacks) {
            callback.onTrackingStatusChanged(status);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void removeTeleTrackStatusChangedCallback(TrackStatusChangedCallback callback) {
        this.callbacks.remove(callback);
    }
}
