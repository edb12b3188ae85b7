/*
 * Relays tripod stabilizer status changes to registered callbacks. The class extends the callback
 * type, so whatever detects a change calls onTripodStabilizerStatusChanged here. Each registered
 * callback then receives the same int status in registration order.
 */
package app.platform;

import com.huawei.camera2.api.platform.service.TripodStabilizerService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TripodStabilizerServiceImpl
 *
 */
public final class TripodStabilizerServiceImpl extends TripodStabilizerService.TripodStabilizerStatusChangedCallback
        implements TripodStabilizerService {

    /**
     * Copy-on-write, so a callback can unregister itself during dispatch while the running loop
     * keeps its snapshot.
     */
    private CopyOnWriteArrayList<TripodStabilizerStatusChangedCallback> callbacks =
            new CopyOnWriteArrayList<TripodStabilizerStatusChangedCallback>();

    /** {@inheritDoc} */
    @Override
    public void addTripodStabilizerStatusChangedCallback(TripodStabilizerStatusChangedCallback callback) {
        // A callback already present is not added again, so it is notified once per change.
        if (callbacks.contains(callback)) {
            return;
        }
        this.callbacks.add(callback);
    }

    /** {@inheritDoc} */
    @Override
    public void onTripodStabilizerStatusChanged(int status) {
        for (TripodStabilizerStatusChangedCallback callback : callbacks) {
            callback.onTripodStabilizerStatusChanged(status);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void removeTripodStabilizerStatusChangedCallback(TripodStabilizerStatusChangedCallback callback) {
        this.callbacks.remove(callback);
    }
}
