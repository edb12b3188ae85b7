package modemapping;

import com.huawei.camera2.utils.Log;
import com.huawei.servicehost.ServiceHostGlobalSession;

/**
 * The death link given to the service host's global session: it logs when the host's session dies.
 */
public final class SurfaceChangeRequest implements ServiceHostGlobalSession.DeathListener {
    private static final String TAG = "SurfaceChangeRequest";

    @Override
    public void onServiceGlobalSessionDead() {
        // This only logs; nothing here reopens the session.
        Log.error(TAG, "service host global session died");
    }
}
