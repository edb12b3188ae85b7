package app.camera.device;

import android.content.Context;
import android.os.Handler;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.List;

/**
 * The twins device of device mode 1: two back cameras opened together. The first may be switched
 * among the back ids; the second is the back vice camera.
 */
final class TwinsPhysicalDualBackDevice extends DualCameraDevice {
    private static final String TAG = "TwinsPhysicalDualBackDevice";

    /**
     * Builds the device with the given first back camera id.
     *
     * @param context the context
     * @param handler the camera handler
     * @param killTimer the kill timer shared with the capture sessions
     * @param firstCameraId the back camera id to open first
     */
    TwinsPhysicalDualBackDevice(Context context, Handler handler, KillTimer killTimer, String firstCameraId) {
        super(context, handler, killTimer, firstCameraId);
        // The second id is read from the manager once the superclass has taken the first id; it is
        // the next camera id, not the auxiliary one.
        this.frontCameraId = GlobalCameraManager.getInstance().getNextCameraId();
        // The second camera gets its own session, built with the same handler and kill timer
        // passed to the superclass.
        this.frontDevice = new CaptureSessionImpl(context, handler, killTimer);
        Log.info(TAG, "first camera " + firstCameraId + ", second camera " + this.frontCameraId);
    }

    /**
     * The back camera ids (camera id types 0 to 7).
     */
    @Override
    protected List<String> getSupportedCameraIds() {
        // Only the back id types 0 to 7 are offered for switching the first camera.
        return TwinsCameraIds.collect(0, 7);
    }
}
