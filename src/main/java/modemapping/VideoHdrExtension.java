package modemapping;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.CameraKeyEvent;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class VideoHdrExtension {
    private VideoHdrExtension() {
    }

    /**
     * Posts a shutter key event with the given action and source on the bus.
     */
    public static void postShutterEvent(int action, String tag, Bus bus) {
        bus.post(new CameraKeyEvent.ShutterEvent(action, tag));
    }
}
