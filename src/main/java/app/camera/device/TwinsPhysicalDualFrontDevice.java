package app.camera.device;

import android.content.Context;
import android.os.Handler;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.List;

/**
 * The twins device of device mode 4: two front cameras opened together. The first may be switched
 * among the front ids; the second is the second front physical camera.
 */
final class TwinsPhysicalDualFrontDevice extends DualCameraDevice {
    private static final String TAG = "TwinsPhysicalDualFrontDevice";

    /**
     * Builds the device with the given first front camera id.
     *
     * @param context the context
     * @param handler the camera handler
     * @param killTimer the kill timer shared with the capture sessions
     * @param firstCameraId the front camera id to open first
     */
    TwinsPhysicalDualFrontDevice(Context context, Handler handler, KillTimer killTimer, String firstCameraId) {
        super(context, handler, killTimer, firstCameraId);
        // The second front camera is the auxiliary id, unlike the back pair, which uses the next
        // camera id.
        this.frontCameraId = GlobalCameraManager.getInstance().getAuxiliaryCameraId();
        // Its own session, sharing the handler and kill timer given to the superclass.
        this.frontDevice = new CaptureSessionImpl(context, handler, killTimer);
        Log.info(TAG, "first camera " + firstCameraId + ", second camera " + this.frontCameraId);
    }

    /**
     * The front camera ids: the front, front physical and front main ids and the front wide angle,
     * front tele and second front ids (camera id types 8 to 10).
     */
    @Override
    protected List<String> getSupportedCameraIds() {
        GlobalCameraManager manager = GlobalCameraManager.getInstance();
        // The typed ids 8 to 10 come first. The front, front physical and front main ids follow in
        // that order, each added through addDistinct.
        List<String> ids = TwinsCameraIds.collect(8, 10);
        TwinsCameraIds.addDistinct(ids, manager.getFrontCameraId());
        TwinsCameraIds.addDistinct(ids, manager.getFrontPhysicalCameraId());
        TwinsCameraIds.addDistinct(ids, manager.getFrontMainCameraId());
        return ids;
    }
}
