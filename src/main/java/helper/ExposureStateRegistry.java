package helper;

import android.content.Context;

import com.huawei.camera2.utils.Log;

/**
 * Records whether the camera module's resumed state is registered: started when the controllers
 * resume and stopped when the module pauses.
 */
public final class ExposureStateRegistry {
    private static final String TAG = "ExposureStateRegistry";

    private Context context;

    private boolean started;

    /**
     * Registers the resumed state with the application context.
     *
     * @param context the application context
     */
    public void start(Context context) {
        // A second start keeps the first context and stays started, so switching contexts needs a
        // stop in between.
        if (started) {
            Log.debug(TAG, "start: already started");
            return;
        }
        this.context = context;
        started = true;
        Log.debug(TAG, "start");
    }

    /**
     * Unregisters the resumed state; does nothing when not started.
     */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        // Dropping the context on stop means the registry holds no context while paused; a later
        // start sets it again.
        context = null;
        Log.debug(TAG, "stop");
    }

    /**
     * Whether start was called without a stop since.
     *
     * @return true while started
     */
    public boolean isStarted() {
        return started;
    }
}
