/*
 * Base of a small GPS state machine: each state holds the shared manager and may own a timer,
 * subclasses must react to request changes, and stop or sleep-delay only log by default.
 */
package app.location;

import com.huawei.camera2.function.location.GpsManager;
import com.huawei.camera2.utils.Log;

import java.util.Timer;

public abstract class GpsState {
    protected GpsManager gpsManager;
    /**
     * Stays null until a subclass schedules work, and subclasses reset it to null after
     * cancelling.
     */
    protected Timer timer = null;

    public abstract void onRequestChanged(boolean isSleeping);

    public GpsState(GpsManager apiService) {
        this.gpsManager = apiService;
    }

    public void onStop() {
        Log.debug("GpsState", getClass().getSimpleName() + ": StopState isDelay:" + false);
    }

    public void onSleepDelay(boolean isDelay) {
        Log.debug("GpsState", getClass().getSimpleName() + ": SleepState isDelay:" + false);
    }
}
