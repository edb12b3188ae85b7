package app.ui;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;

/**
 * Builds camera metadata keys (characteristics, request and result keys) for vendor tags from the
 * tag name and the value type.
 */
public class MetadataKeyFactory {
    /**
     * Only the nested holder in {@link VendorKeys} extends this class.
     */
    protected MetadataKeyFactory() {
    }

    /**
     * Builds the camera characteristics key of a vendor tag.
     *
     * @param type the value type
     * @param name the tag name as the camera device publishes it
     * @param <T> the value type
     * @return the key
     */
    public static <T> CameraCharacteristics.Key<T> createKey(Class<T> type, String name) {
        // Building the key does not query the device. CameraCharacteristics.get gives null for a
        // tag the device does not publish.
        return new CameraCharacteristics.Key<>(name, type);
    }

    /**
     * Builds the camera characteristics key of a vendor tag.
     *
     * @param type the value type
     * @param name the tag name as the camera device publishes it
     * @param <T> the value type
     * @return the key
     */
    public static <T> CameraCharacteristics.Key<T> createCharacteristicsKey(Class<T> type, String name) {
        // This is the same as createKey. Both names return a key of the same name and type.
        return createKey(type, name);
    }

    /**
     * Builds the capture request key of a vendor tag.
     *
     * @param type the value type
     * @param name the tag name as the camera device publishes it
     * @param <T> the value type
     * @return the key
     */
    public static <T> CaptureRequest.Key<T> createRequestKey(Class<T> type, String name) {
        // Each call builds a new key object from the name and type given.
        return new CaptureRequest.Key<>(name, type);
    }

    /**
     * Builds the capture result key of a vendor tag.
     *
     * @param type the value type
     * @param name the tag name as the camera device publishes it
     * @param <T> the value type
     * @return the key
     */
    public static <T> CaptureResult.Key<T> createResultKey(Class<T> type, String name) {
        // CaptureResult.get gives null for a key the result does not carry, so callers must check
        // for null.
        return new CaptureResult.Key<>(name, type);
    }
}
