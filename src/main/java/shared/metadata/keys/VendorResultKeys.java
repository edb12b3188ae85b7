package shared.metadata.keys;

import android.hardware.camera2.CaptureResult;

import app.ui.CaptureResultKeys;
import app.ui.MetadataKeyFactory;

/**
 * The vendor capture result keys of the external flash.
 */
public final class VendorResultKeys {
    /**
     * The colour temperatures measured by auto white balance; the first is the scene's.
     * The code gives no name for this key: it is named after the constant.
     */
    public static final CaptureResult.Key<int[]> AWB_COLOR_TEMPERATURE =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.awbColorTemperature");

    /**
     * The rectangles of the detected faces.
     */
    public static final CaptureResult.Key<int[]> FACE_RECTS = CaptureResultKeys.FACE_RECTS;

    /**
     * The sensor's ISO of the frame.
     */
    public static final CaptureResult.Key<Integer> SENSOR_ISO =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.sensorIso");

    /**
     * SENSOR_ISO is made with int.class but typed Integer, and a result read through it is null
     * when the frame lacks the key. FACE_RECTS is CaptureResultKeys's own key.
     */
    private VendorResultKeys() {
    }
}
