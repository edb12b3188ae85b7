package events;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.CameraKeyEvent;

/**
 * Static helper that posts camera key events on the bus.
 */
public final class BusEventHelper {
    private BusEventHelper() {
    }

    /**
     * Posts a shutter key event with the given action and source on the bus.
     *
     * @param action the key action, 0 down, 1 up
     * @param tag the source of the event
     * @param bus the bus
     */
    public static void post(int action, String tag, Bus bus) {
        // Each call posts a new event; the tag goes with the event to show where the key press
        // came from.
        bus.post(new CameraKeyEvent.ShutterEvent(action, tag));
    }
}
