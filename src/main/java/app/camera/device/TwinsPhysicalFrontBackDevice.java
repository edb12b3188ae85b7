package app.camera.device;

import android.content.Context;
import android.os.Handler;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.List;

/**
 * The twins device of device mode 2: a back camera opened together with the front camera, for the
 * front-back dual-view modes. The back camera may be switched among the back ids; the front one is
 * fixed when the device is built, so a fold state change builds a new device.
 */
final class TwinsPhysicalFrontBackDevice extends DualCameraDevice {
    private static final String TAG = "TwinsPhysicalFrontBackDevice";

    /**
     * Builds the device with the given back camera id.
     *
     * @param context the context
     * @param handler the camera handler
     * @param killTimer the kill timer shared with the capture sessions
     * @param backCameraId the back camera id to open first
     * @param dependency tells whether the twins modes use physical camera ids
     */
    TwinsPhysicalFrontBackDevice(Context context, Handler handler, KillTimer killTimer, String backCameraId,
            CameraDependencyInterface dependency) {
        super(context, handler, killTimer, backCameraId);
        GlobalCameraManager manager = GlobalCameraManager.getInstance();
        // With physical ids supported, the front camera is the front physical id; otherwise it is
        // the plain front id. The choice is made only here, so a change of that state needs a new
        // device.
        this.frontCameraId = dependency.isTwinsSupportPhyCam()
                ? manager.getFrontPhysicalCameraId() : manager.getFrontCameraId();
        // The front camera gets its own session, sharing the handler and kill timer with the back
        // one.
        this.frontDevice = new CaptureSessionImpl(context, handler, killTimer);
        Log.info(TAG, "back camera " + backCameraId + ", front camera " + this.frontCameraId);
    }

    /**
     * The back camera ids: the default, secondary, physical, mono, wide angle, tele and super
     * macro ids that the device has (camera id types 0 to 7).
     */
    @Override
    protected List<String> getSupportedCameraIds() {
        // The same back type range, 0 to 7, as the dual back device.
        return TwinsCameraIds.collect(0, 7);
    }
}
