package unnamed;

import android.os.Binder;

import com.huawei.camera2.utils.Log;

/**
 * A request that waits for a ready signal and is then finished once; finished tells whether that
 * has happened.
 */
public class PendingRequest {
    private static final String TAG = "PendingRequest";

    /**
     * True once finish has run.
     */
    public boolean finished = false;

    /**
     * Finishes the request.
     */
    public void finish() {
        // The flag is only ever set and never cleared, so a second finish leaves it true and logs
        // again.
        finished = true;
        Log.debug(TAG, "request finished");
    }

    /**
     * Binder side of a request handed to a remote service (such as the weather service), which
     * answers the request through this binder.
     */
    public abstract static class Stub extends Binder {
    }
}
