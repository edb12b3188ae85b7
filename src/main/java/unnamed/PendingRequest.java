package unnamed;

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
        finished = true;
        Log.debug(TAG, "request finished");
    }
}
