/*
 * Gives camera id providers a shared base: init reads the device's id list through CameraManager,
 * and findCameraId scans that list for the first id whose cached characteristics pass a subclass
 * check. Subclasses fill the per-role lookups and reset, which init calls so each role is searched
 * again against the new list. getFrontCameraId shows the intended layering: it prefers the front
 * logical id and falls back to the front physical id.
 */
package camera.filter;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.annotation.NonNull;

import com.huawei.camera2.impl.cameraservice.utils.Log;

import modemapping.CameraCharacteristicsCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Base of the camera id providers: it reads the camera id list of the device, finds the first id
 * whose characteristics pass a check, and declares the ids by role that each provider resolves.
 */
public abstract class CameraIdProviderBase {
    private static final String TAG = "CameraIdProviderBase";

    /**
     * Guards the reads of the characteristics cache.
     */
    protected final Object lock = new Object();

    /**
     * The camera ids of the device, in the order the camera manager lists them.
     */
    protected List<String> cameraIds = new ArrayList<>();

    /**
     * Set only by init; findCameraId hands it to CameraCharacteristicsCache, so lookups are meant
     * to follow init.
     */
    private CameraManager cameraManager;

    /**
     * Tells whether an id names a camera: not null, not empty and not "undefined".
     *
     * @param cameraId the id
     * @return true for a usable id
     */
    public static boolean isValidCameraId(String cameraId) {
        // "undefined" is the value findFallbackCameraId returns when no camera is usable, so such
        // a result is rejected here.
        return cameraId != null && !cameraId.isEmpty() && !"undefined".equals(cameraId);
    }

    /**
     * Reads the camera ids of the device and forgets the ids found before.
     *
     * @param context a context
     */
    public void init(Context context) {
        // The system service is looked up by class; a null result leaves the id list empty.
        cameraManager = context.getSystemService(CameraManager.class);
        List<String> ids = new ArrayList<>();
        if (cameraManager != null) {
            try {
                // The list call can throw CameraAccessException or a runtime error; both are
                // logged, and init goes on with an empty list so reset still runs.
                ids.addAll(Arrays.asList(cameraManager.getCameraIdList()));
            } catch (CameraAccessException | RuntimeException e) {
                Log.error(TAG, "getCameraIdList failed: " + e.getMessage());
            }
        } else {
            Log.error(TAG, "no camera manager");
        }
        // A new list object replaces the old one, so a list obtained earlier from getCameraIdList
        // keeps the previous ids.
        cameraIds = ids;
        // Reset runs after the list is replaced, so the ids each subclass remembered are cleared
        // and looked up again from the new list.
        reset();
    }

    /**
     * Returns the camera ids of the device.
     *
     * @return the ids, empty before init
     */
    public List<String> getCameraIdList() {
        // The field itself is returned, not a copy, so changes a caller makes to it also change
        // what findCameraId searches.
        return cameraIds;
    }

    /**
     * Returns the front camera id: the front logical camera when there is one, else the front
     * physical camera.
     *
     * @return the id, or null when the device has no front camera
     */
    public String getFrontCameraId() {
        String frontLogicalId = getFrontLogicalId();
        // A null, empty or "undefined" logical id falls through. Example: logical null and
        // physical "1" gives "1".
        if (isValidCameraId(frontLogicalId)) {
            return frontLogicalId;
        }
        // This can still be null when the device has no front physical camera.
        return getFrontPhysicalId();
    }

    /**
     * Finds the first camera, in id list order, whose characteristics pass the check. Ids whose
     * characteristics cannot be read are skipped.
     *
     * @param predicate the check, given CameraCharacteristics
     * @return the id, or empty when no camera passes
     */
    protected Optional<String> findCameraId(Predicate<CameraCharacteristics> predicate) {
        // The scan follows list order and stops at the first match. Example: ids "0", "1", "2"
        // with "1" and "2" passing gives "1".
        for (String cameraId : cameraIds) {
            CameraCharacteristics characteristics =
                    CameraCharacteristicsCache.getCharacteristics(cameraManager, cameraId)
                            .orElse(null);
            // An id whose characteristics the cache cannot provide is skipped, not treated as a
            // failure of the whole search.
            if (characteristics != null && predicate.test(characteristics)) {
                return Optional.of(cameraId);
            }
        }
        return Optional.empty();
    }

    /**
     * Tells whether the characteristics are those of a back-facing logical camera.
     *
     * @param characteristics the camera characteristics, may be null
     * @return true when it is
     */
    public abstract boolean isBackLogical(CameraCharacteristics characteristics);

    /**
     * Tells whether the characteristics are those of a back-facing physical camera.
     *
     * @param characteristics the camera characteristics, may be null
     * @return true when it is
     */
    public abstract boolean isBackPhysical(CameraCharacteristics characteristics);

    /**
     * Tells whether the characteristics are those of a front-facing logical camera.
     *
     * @param characteristics the camera characteristics, may be null
     * @return true when it is
     */
    public abstract boolean isFrontLogical(CameraCharacteristics characteristics);

    /**
     * Tells whether the characteristics are those of a front-facing physical camera.
     *
     * @param characteristics the camera characteristics, may be null
     * @return true when it is
     */
    public abstract boolean isFrontPhysical(CameraCharacteristics characteristics);

    /**
     * Forgets every id found so far, so the next lookups search again.
     */
    public abstract void reset();

    /**
     * Returns the number of the default camera.
     *
     * @return the result
     */
    public abstract int getDefaultCameraNumber();

    /**
     * Returns the id of the default (back) camera.
     *
     * @return the id
     */
    public abstract String getDefaultId();

    /**
     * Returns the id to open by default, falling back to any usable camera.
     *
     * @return the id
     */
    public abstract String getDefaultCameraId();

    /**
     * Returns the first usable camera id, or "undefined" when there is none.
     *
     * @return the id
     */
    public abstract String findFallbackCameraId();

    /**
     * Returns the number of the secondary (front) camera.
     *
     * @return the result
     */
    public abstract int getSecondaryNumber();

    /**
     * Returns the id of the secondary (front) camera.
     *
     * @return the id
     */
    public abstract String getSecondaryId();

    /**
     * Returns the id of the back logical camera.
     *
     * @return the id
     */
    public abstract String getBackLogicalId();

    /**
     * Returns the id of the back main camera, or null.
     *
     * @return the id
     */
    public abstract String getBackMainId();

    /**
     * Returns the id of the first back physical camera, or null.
     *
     * @return the id
     */
    public abstract String getBackPhysicalId();

    /**
     * Returns the id of the back vice camera, or null.
     *
     * @return the id
     */
    public abstract String getBackViceCameraId();

    /**
     * Returns the id of the back wide angle camera, or null.
     *
     * @return the id
     */
    public abstract String getWideAngelId();

    /**
     * Returns the id of the first tele camera, or null.
     *
     * @return the id
     */
    public abstract String getFirstTeleId();

    /**
     * Returns the id of the second tele camera, or null.
     *
     * @return the id
     */
    public abstract String getSecondTeleId();

    /**
     * Returns the id of the super macro camera, or null.
     *
     * @return the id
     */
    public abstract String getSuperMacroId();

    /**
     * Returns the id of the mono camera, or null.
     *
     * @return the id
     */
    public abstract String getMonoId();

    /**
     * Returns the id of the front logical camera, or null.
     *
     * @return the id
     */
    public abstract String getFrontLogicalId();

    /**
     * Returns the id of the first front physical camera, or null.
     *
     * @return the id
     */
    public abstract String getFrontPhysicalId();

    /**
     * Returns the id of the second front physical camera, or null.
     *
     * @return the id
     */
    public abstract String getSecondFrontPhysicalId();

    /**
     * Returns the id of the front main camera, or null.
     *
     * @return the id
     */
    public abstract String getFrontMainId();

    /**
     * Returns the id of the front sub camera, or null.
     *
     * @return the id
     */
    public abstract String getFrontSubId();

    /**
     * Returns the id of the front tele camera, or null.
     *
     * @return the id
     */
    public abstract String getFrontTeleId();

    /**
     * Returns the id of the front wide angle camera, or null.
     *
     * @return the id
     */
    public abstract String getFrontWideAngelId();

    /**
     * Describes a camera id with its facing and role, for logs.
     *
     * @param cameraId the camera id
     * @return the description
     */
    public abstract String describeCameraId(@NonNull String cameraId);
}
