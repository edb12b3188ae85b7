package modemapping;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import app.ui.CameraCapabilityKeys;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.Log;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App-wide cache of the characteristics of each camera id. A lookup asks the camera service once per id and keeps
 * the answer until {@link #clearCache()}; the raw lookup reads the cache only.
 */
public final class CameraCharacteristicsCache {
    /**
     * Flag value that callers read before testing a capability; no bit is set by default.
     */
    public static int defaultFlag = 0;

    private static final String TAG = "CameraCharacteristicsCache";

    /**
     * Compared by value after unboxing. Only 1 means supported; any other flag value reads as
     * false.
     */
    private static final byte FLAG_SUPPORTED = 1;

    /**
     * ConcurrentHashMap lets threads read without a lock. It rejects null keys and values, so ids
     * are checked for null before get and results before put.
     */
    private static final Map<String, CameraCharacteristics> CHARACTERISTICS = new ConcurrentHashMap<>();

    /**
     * Kept apart so that each id keeps one wrapper; clearCache empties both maps together.
     */
    private static final Map<String, SilentCameraCharacteristics> SILENT_CHARACTERISTICS = new ConcurrentHashMap<>();

    private CameraCharacteristicsCache() {
    }

    /**
     * Returns the characteristics of a camera, asking the camera service on the first lookup of the id.
     *
     * @param cameraManager the camera service
     * @param cameraId the camera id
     * @return the characteristics, or empty when the id is null or the service cannot give them
     */
    public static Optional<CameraCharacteristics> getCharacteristics(CameraManager cameraManager, String cameraId) {
        // Checked first because ConcurrentHashMap.get throws on a null key.
        if (cameraId == null) {
            return Optional.empty();
        }
        CameraCharacteristics cached = CHARACTERISTICS.get(cameraId);
        if (cached != null) {
            return Optional.of(cached);
        }
        // A cached id is answered even without a camera manager; only a first lookup needs one.
        if (cameraManager == null) {
            Log.warn(TAG, "getCharacteristics: no camera manager for camera " + cameraId);
            return Optional.empty();
        }
        try {
            // Two threads missing the same id may both ask the service; the later put replaces the
            // earlier one.
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            // A null answer is not cached, so a later call asks the service again.
            if (characteristics != null) {
                CHARACTERISTICS.put(cameraId, characteristics);
            }
            return Optional.ofNullable(characteristics);
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.error(TAG, "getCharacteristics of camera " + cameraId + " failed: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Reads the cached characteristics of a camera without asking the camera service.
     *
     * @param lock the caller's lock, held while the cache is read
     * @param cameraId the camera id
     * @return the cached characteristics, or empty when the id was never looked up
     */
    public static Optional<CameraCharacteristics> getRawCharacteristics(Object lock, String cameraId) {
        if (cameraId == null) {
            return Optional.empty();
        }
        // Only code that synchronizes on the same lock object is held off while the map is read. A
        // null lock throws NullPointerException.
        synchronized (lock) {
            return Optional.ofNullable(CHARACTERISTICS.get(cameraId));
        }
    }

    /**
     * Returns the characteristics of a camera wrapped for silent reading; the wrapper is kept per id.
     *
     * @param cameraManager the camera service
     * @param cameraId the camera id
     * @param isNewArchitecture whether the platform runs the new camera architecture
     * @return the wrapper, or empty when the characteristics cannot be had
     */
    public static Optional<SilentCameraCharacteristics> getSilentCharacteristics(CameraManager cameraManager,
            String cameraId, boolean isNewArchitecture) {
        if (cameraId == null) {
            return Optional.empty();
        }
        SilentCameraCharacteristics cached = SILENT_CHARACTERISTICS.get(cameraId);
        if (cached != null) {
            return Optional.of(cached);
        }
        // This also fills the plain cache, so a later raw lookup of this id finds it.
        Optional<CameraCharacteristics> characteristics = getCharacteristics(cameraManager, cameraId);
        if (!characteristics.isPresent()) {
            return Optional.empty();
        }
        Log.debug(TAG, "create silent characteristics of camera " + cameraId + ", newArchitecture=" + isNewArchitecture);
        // A wrapper is built only from present characteristics, so the map never holds one for an
        // id whose lookup failed.
        SilentCameraCharacteristics silent = new SilentCameraCharacteristics(characteristics.get());
        SILENT_CHARACTERISTICS.put(cameraId, silent);
        return Optional.of(silent);
    }

    /**
     * Reads one value of the characteristics.
     *
     * @param key the key
     * @param characteristics the characteristics, may be null
     * @param <T> the value type
     * @return the value, or empty when the characteristics are null, the key is unknown or the value is absent
     */
    public static <T> Optional<T> getCharacteristicValue(CameraCharacteristics.Key<T> key,
            CameraCharacteristics characteristics) {
        // Both nulls are answered with empty instead of reaching get.
        if (key == null || characteristics == null) {
            return Optional.empty();
        }
        // get throws IllegalArgumentException for a key this device does not define; that case is
        // reported as empty, the same as an absent value.
        try {
            return Optional.ofNullable(characteristics.get(key));
        } catch (IllegalArgumentException e) {
            Log.warn(TAG, "key " + key.getName() + " is not defined: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Tells whether the camera supports IPS (the main camera's vendor flag).
     *
     * @param characteristics the characteristics
     * @return true or false, or empty when the flag is absent
     */
    public static Optional<Boolean> getIpsSupported(CameraCharacteristics characteristics) {
        // Empty stays empty: an absent flag counts as neither true nor false.
        return getCharacteristicValue(CameraCapabilityKeys.huaweiIpsSupported, characteristics)
                .map(value -> value == FLAG_SUPPORTED);
    }

    /**
     * Tells whether the camera is a wide angle camera (the vendor's wide mode flag).
     *
     * @param characteristics the characteristics
     * @return true or false, or empty when the flag is absent
     */
    public static Optional<Boolean> getFlagCharacteristic(CameraCharacteristics characteristics) {
        return getCharacteristicValue(CameraCapabilityKeys.wideModeSupported, characteristics)
                .map(value -> value == FLAG_SUPPORTED);
    }

    /**
     * Empties the cache, so the next lookup asks the camera service again.
     */
    public static void clearCache() {
        // Clearing only the plain cache would let getSilentCharacteristics keep serving old
        // wrappers, so both maps are cleared together.
        CHARACTERISTICS.clear();
        SILENT_CHARACTERISTICS.clear();
    }
}
