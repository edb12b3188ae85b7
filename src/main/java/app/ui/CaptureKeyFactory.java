package app.ui;

import android.hardware.camera2.CaptureRequest;

/**
 * Builds capture request keys for vendor metadata tags.
 */
final class CaptureKeyFactory {
    private CaptureKeyFactory() {
    }

    /**
     * Builds the capture request key of a vendor tag.
     *
     * @param type the value type
     * @param name the tag name as the camera device publishes it
     * @param <T> the value type
     * @return the key
     */
    static <T> CaptureRequest.Key<T> requestKey(Class<T> type, String name) {
        // Building the key does not ask the device. A tag the device lacks shows up only when the
        // key is used.
        return new CaptureRequest.Key<>(name, type);
    }
}
