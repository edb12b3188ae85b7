/*
 * Enumerates every camera the system reports, once, in the static initializer, and sorts the ids
 * into back and front lists of logical cameras (those that report physical sub-cameras) and
 * physical cameras, with physical ones further split into mono, wide and tele subsets. Every
 * readable id also gets wrapped characteristics stored in a shared map. The singleton returned by
 * get() answers queries from this static state: the default and switched-to camera ids,
 * first-choice names and numeric ids, and lazily cached characteristics for the back, front, wide
 * and tele cameras. Snapshot and burst limits come from the post-process camera or the session
 * camera, depending on whether the back camera supports post-processing.
 */
package com.huawei.camera2.utils;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.postprocess.PostCamera2;
import com.huawei.camera2.servicehostprocess.GlobalSessionCamera;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.layeredtest.LayeredTestManager;
import com.huawei.layeredtest.commands.CameraCharacteristicsCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * CameraManager Enhancer for multi camera app.
 */
public class GlobalCameraManager {
    private static final String TAG = "GlobalCameraManager";

    /**
     * Fallback ids used by getBackCameraName and getFrontCameraName when both lists for that side
     * are empty; getBackCameraId and getFrontCameraId parse them with Integer.parseInt, so they
     * must stay numeric.
     */
    private static final String DEFAULT_BACK_PHYSICAL_CAMERA_ID = "0";
    private static final String DEFAULT_FRONT_PHYSICAL_CAMERA_ID = "1";

    /**
     * Created before the static block below runs, which is harmless because the constructor reads
     * no state.
     */
    private static final GlobalCameraManager gCameraManager = new GlobalCameraManager();
    /**
     * Each list is filled only by the static block, in the order getCameraIdList returns ids;
     * callers treat element 0 as the preferred camera of that kind.
     */
    private static List<String> sBackLogicalCameraIds;
    private static List<String> sFrontLogicalCameraIds;
    private static List<String> sBackPhysicalCameraIds;
    private static List<String> sFrontPhysicalCameraIds;
    /**
     * Subsets of the matching physical list; a physical id joins at most one of them, because mono
     * is tested before wide and wide before tele.
     */
    private static List<String> sBackMonoCameraIds;
    private static List<String> sFrontMonoCameraIds;
    private static List<String> sFrontWideCameraIds;
    private static List<String> sFrontTeleCameraIds;
    private static List<String> sBackWideCameraIds;
    private static List<String> sBackTeleCameraIds;
    /**
     * Holds one entry per id whose characteristics could be read, both logical and physical.
     */
    private static HashMap<String, SilentCameraCharacteristics> sCameraCharacteristicsMap;
    /**
     * These four are filled lazily by their getters and never reset, so the first non-null value
     * is kept for the life of the process.
     */
    private static SilentCameraCharacteristics sBackCameraCharacteristics;
    private static SilentCameraCharacteristics sFrontCameraCharacteristics;
    private static SilentCameraCharacteristics sBackWideCameraCharacteristics;
    private static SilentCameraCharacteristics sBackTeleCameraCharacteristics;

    /**
     * is mono camera
     *
     * @param cameraCharacteristics the character instance
     * @return true if it is mono camera
     */
    private static boolean isMonochrome(CameraCharacteristics cameraCharacteristics) {
        // The capability array is used as returned, with no null check; a match on the monochrome
        // constant ends the scan early.
        int[] available_capabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        for (int i = 0; i < available_capabilities.length; i++) {
            if (available_capabilities[i] == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MONOCHROME) {
                return true;
            }
        }
        return false;
    }

    /**
     * is wide angle camera
     *
     * @param cameraCharacteristics the character instance
     * @return true if it is wide angle camera
     */
    private static boolean isWideAngle(CameraCharacteristics cameraCharacteristics) {
        try {
            // The vendor key is read inside a try so that a failing read is logged and treated as
            // unsupported; only a value of exactly 1 counts as wide, while null or any other value
            // means no.
            Byte isWideAngle = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_WIDE_ANGLE_SUPPORT);
            if (isWideAngle != null && 1 == isWideAngle) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "CameraManager isWideAngle get failed.\n" + e.getMessage());
        }
        return false;
    }

    /**
     * is tele lens
     *
     * @param cameraCharacteristics CameraCharacteristics instance
     * @return true if it is tele camera
     */
    private static boolean isTeleLens(CameraCharacteristics cameraCharacteristics) {
        try {
            // Same rule as isWideAngle: a value of 1 means tele, and null, any other value or an
            // exception means no.
            Byte isTeleLens = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_TELE_MODE_SUPPORT);
            if (isTeleLens != null && 1 == isTeleLens) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "CameraManager isTeleLens get failed.\n" + e.getMessage());
        }
        return false;
    }

    private GlobalCameraManager() {
        // do nothing
    }

    public static GlobalCameraManager get() {
        return gCameraManager;
    }

    /**
     * Prefers the first front logical camera, then the first front physical one; with both lists
     * empty the field stays null and the lookup is retried on the next call.
     */
    synchronized SilentCameraCharacteristics getFrontCameraCharacteristics() {
        if (sFrontCameraCharacteristics == null) {
            if (!CollectionUtil.isEmptyCollection(sFrontLogicalCameraIds)) {
                setFrontCameraCharacteristics(sCameraCharacteristicsMap.get(sFrontLogicalCameraIds.get(0)));
            } else if (!CollectionUtil.isEmptyCollection(sFrontPhysicalCameraIds)) {
                setFrontCameraCharacteristics(sCameraCharacteristicsMap.get(sFrontPhysicalCameraIds.get(0)));
            }
        }
        return sFrontCameraCharacteristics;
    }

    private static void setFrontCameraCharacteristics(SilentCameraCharacteristics cameraCharacteristics) {
        sFrontCameraCharacteristics = cameraCharacteristics;
    }

    /**
     * Same priority as the front getter, logical before physical. getAvailableSnapshotNum and
     * getAvailableBurstNum call this to decide which capture source to ask.
     */
    public synchronized SilentCameraCharacteristics getBackCameraCharacteristics() {
        if (sBackCameraCharacteristics == null) {
            if (!CollectionUtil.isEmptyCollection(sBackLogicalCameraIds)) {
                setBackCameraCharacteristics(sCameraCharacteristicsMap.get(sBackLogicalCameraIds.get(0)));
            } else if (!CollectionUtil.isEmptyCollection(sBackPhysicalCameraIds)) {
                setBackCameraCharacteristics(sCameraCharacteristicsMap.get(sBackPhysicalCameraIds.get(0)));
            }
        }
        return sBackCameraCharacteristics;
    }

    private static void setBackCameraCharacteristics(SilentCameraCharacteristics cameraCharacteristics) {
        sBackCameraCharacteristics = cameraCharacteristics;
    }

    public synchronized SilentCameraCharacteristics getCameraCharacteristics(String cameraName) {
        return sCameraCharacteristicsMap.get(cameraName);
    }

    private static void setBackWideCameraCharacteristics(SilentCameraCharacteristics cameraCharacteristics) {
        sBackWideCameraCharacteristics = cameraCharacteristics;
    }

    public synchronized SilentCameraCharacteristics getBackWideCameraCharacteristics() {
        // The lookup is attempted only when a back wide id exists, so without one this returns
        // null on every call.
        if (sBackWideCameraCharacteristics == null && !StringUtil.isEmptyString(getWideAngelId())) {
            setBackWideCameraCharacteristics(sCameraCharacteristicsMap.get(getWideAngelId()));
        }
        return sBackWideCameraCharacteristics;
    }


    /**
     * Mirrors the wide getter but assigns the field directly; it stays null when no back tele id
     * was found.
     */
    public synchronized SilentCameraCharacteristics getBackTeleCameraCharacteristics() {
        if (sBackTeleCameraCharacteristics == null && !StringUtil.isEmptyString(getTeleId())) {
            sBackTeleCameraCharacteristics = sCameraCharacteristicsMap.get(getTeleId());
        }
        return sBackTeleCameraCharacteristics;
    }

    /**
     * get default camera id, according sensor priority
     *
     * @return camera id
     */
    public String getDefaultCameraId() {
        // Priority is back logical, back physical, front logical, then front physical. For
        // example, with no back logical ids and back physical ids ["0","2"], this returns "0". If
        // every list is empty, the final get(0) throws IndexOutOfBoundsException.
        if (sBackLogicalCameraIds.size() > 0) {
            return sBackLogicalCameraIds.get(0);
        } else if (sBackLogicalCameraIds.size() == 0 && sBackPhysicalCameraIds.size() > 0) {
            return sBackPhysicalCameraIds.get(0);
        } else if (sFrontLogicalCameraIds.size() > 0) {
            return sFrontLogicalCameraIds.get(0);
        } else {
            return sFrontPhysicalCameraIds.get(0);
        }
    }

    /**
     * switch camera
     *
     * @param currentCameraId current camera id
     * @param deviceMode      device bits of the current mode
     * @return another camera id
     */
    public String switchCamera(String currentCameraId, int deviceMode) {
        // The three checks run in sequence rather than as else-ifs, so a later matching block
        // overwrites an earlier result. An id found in none of the lists keeps null until the
        // fallback below.
        String cameraId = null;
        if (sBackLogicalCameraIds.contains(currentCameraId)) {
            if (!sFrontLogicalCameraIds.isEmpty()) {
                cameraId = sFrontLogicalCameraIds.get(0);
            } else {
                cameraId = sFrontPhysicalCameraIds.get(0);
            }
        }
        if (sFrontLogicalCameraIds.contains(currentCameraId) || sFrontPhysicalCameraIds.contains(currentCameraId)) {
            if (!sBackLogicalCameraIds.isEmpty()) {
                cameraId = sBackLogicalCameraIds.get(0);
            } else {
                cameraId = sBackPhysicalCameraIds.get(0);
            }
        }
        // Bit 0 of deviceMode decides whether a back physical camera may switch to the front. For
        // example, deviceMode 3 gives 3 & 1 = 1 and moves to the front camera, while deviceMode 2
        // gives 0 and stays on the first back physical camera.
        if (sBackPhysicalCameraIds.contains(currentCameraId)) {
            if ((deviceMode & 1) == 1) {
                // front camera of the mode support physical sensor
                if (!sFrontLogicalCameraIds.isEmpty()) {
                    cameraId = sFrontLogicalCameraIds.get(0);
                }
                if (sFrontLogicalCameraIds.isEmpty() && !sFrontPhysicalCameraIds.isEmpty()) {
                    cameraId = sFrontPhysicalCameraIds.get(0);
                }
                // With no front camera of either kind, the switch stays on the first back physical
                // camera.
                if (sFrontLogicalCameraIds.isEmpty() && sFrontPhysicalCameraIds.isEmpty()) {
                    cameraId = sBackPhysicalCameraIds.get(0);
                }
            } else {
                // front camera of the mode not support physical sensor
                // just switch camera in back physical camera sensor
                cameraId = sBackPhysicalCameraIds.get(0);
            }
        }
        // Catches ids that match no list; this throws IndexOutOfBoundsException if there are no
        // back physical cameras.
        if (cameraId == null)
            cameraId = sBackPhysicalCameraIds.get(0);

        return cameraId;
    }

    /**
     * The mono, wide and tele ids are also members of the physical list, so they count as back
     * cameras here.
     */
    public boolean isBackCamera(String cameraName) {
        return sBackLogicalCameraIds.contains(cameraName) || sBackPhysicalCameraIds.contains(cameraName);
    }

    public String getBackCameraName() {
        // The initial value is overwritten on every branch below, so only
        // DEFAULT_BACK_PHYSICAL_CAMERA_ID acts as the real fallback.
        String rear_camera_name = "0";
        if (sBackLogicalCameraIds.size() != 0) {
            rear_camera_name = sBackLogicalCameraIds.get(0);
        } else if (sBackPhysicalCameraIds.size() != 0) {
            rear_camera_name = sBackPhysicalCameraIds.get(0);
        } else {
            rear_camera_name = DEFAULT_BACK_PHYSICAL_CAMERA_ID;
        }
        return rear_camera_name;
    }

    public String getFrontCameraName() {
        String front_camera_name = "1";
        if (sFrontLogicalCameraIds.size() != 0) {
            front_camera_name = sFrontLogicalCameraIds.get(0);
        } else if (sFrontPhysicalCameraIds.size() != 0) {
            front_camera_name = sFrontPhysicalCameraIds.get(0);
        } else {
            front_camera_name = DEFAULT_FRONT_PHYSICAL_CAMERA_ID;
        }
        return front_camera_name;
    }

    /**
     * Throws NumberFormatException if the chosen camera id is not a decimal integer.
     */
    public int getBackCameraId() {
        String rear_camera_name = getBackCameraName();
        return Integer.parseInt(rear_camera_name);
    }

    public int getFrontCameraId() {
        String front_camera_name = getFrontCameraName();
        return Integer.parseInt(front_camera_name);
    }

    public int getBackLogicalCameraSize() {
        return sBackLogicalCameraIds.size();
    }

    /**
     * Returns the first back physical id without an emptiness check.
     * DualCameraSizePairUtil.getSizesOfMainId parses it as an int to keep only the size entries
     * whose id matches this sensor.
     */
    public String getBayerId() {
        return sBackPhysicalCameraIds.get(0);
    }

    /**
     * Returns null when no back mono camera was found, so callers must check for null before using
     * the result.
     */
    public String getMonoId() {
        if (!CollectionUtil.isEmptyCollection(sBackMonoCameraIds)) {
            return sBackMonoCameraIds.get(0);
        }
        return null;
    }

    public String getWideAngelId() {
        if (!CollectionUtil.isEmptyCollection(sBackWideCameraIds)) {
            return sBackWideCameraIds.get(0);
        }
        return null;
    }

    public String getTeleId() {
        if (!CollectionUtil.isEmptyCollection(sBackTeleCameraIds)) {
            return sBackTeleCameraIds.get(0);
        }
        return null;
    }

    /**
     * The back camera's post-process support decides the source. When the back camera
     * characteristics are null, the result depends on how PostProcessUtil treats null.
     */
    public int getAvailableSnapshotNum() {
        boolean isPostCapture = PostProcessUtil.isPostProcessSupported(getBackCameraCharacteristics());

        if (isPostCapture)
            return PostCamera2.getAvailableSnapshotNum();
        else
            return GlobalSessionCamera.getAvailableSnapshotNum();
    }

    public int getAvailableBurstNum() {
        boolean isPostCapture = PostProcessUtil.isPostProcessSupported(getBackCameraCharacteristics());

        if (isPostCapture)
            return PostCamera2.getAvailableBurstNum();
        else
            return GlobalSessionCamera.getAvailableBurstNum();
    }

    /**
     * Delegates to isMonochrome on the wrapped platform characteristics and logs only the positive
     * case.
     */
    public static boolean isMonoAbilitySupported(SilentCameraCharacteristics cameraCharacteristics) {
        if (isMonochrome(cameraCharacteristics.getCharacteristics())) {
            Log.v(TAG, "Mono ability is supported");
            return true;
        } else {
            return false;
        }
    }

    static {
        // Runs once when the class is first initialized, so every list and the map are filled
        // before any method of this class can use them.
        Log.begin(TAG, "GlobalCameraManager static init");

        sBackLogicalCameraIds = new ArrayList<>();
        sFrontLogicalCameraIds = new ArrayList<>();
        sBackPhysicalCameraIds = new ArrayList<>();
        sFrontPhysicalCameraIds = new ArrayList<>();
        sBackMonoCameraIds = new ArrayList<>();
        sFrontMonoCameraIds = new ArrayList<>();
        sFrontWideCameraIds = new ArrayList<>();
        sFrontTeleCameraIds = new ArrayList<>();
        sBackWideCameraIds = new ArrayList<>();
        sBackTeleCameraIds = new ArrayList<>();
        sCameraCharacteristicsMap = new HashMap<>();

        // Uses the application context from AppUtil, so the app context must already be available
        // when this class is first touched.
        Context context = AppUtil.getApplicationContext();
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String[] ids = null;
        // If listing fails, ids stays null, every list stays empty, and later getters fall back to
        // their defaults or nulls.
        try {
            ids = cameraManager.getCameraIdList();
        }  catch (Exception e) {
            Log.e(TAG, "CameraManager getCameraIdList failed.\n" + e.getMessage());
        }
        if (ids != null && ids.length > 0) {
            for (String id : ids) {
                CameraCharacteristics cameraCharacteristics = null;
                // A camera whose characteristics cannot be read is skipped completely: it is not
                // sorted into any list and gets no map entry.
                try {
                    cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                } catch (CameraAccessException e) {
                    Log.e(TAG, "CameraManager getCameraCharacteristics failed.\n" + e.getMessage());
                    continue;
                }
                // A non-empty set of physical ids marks a logical multi-camera. Logical cameras
                // are never classified as mono, wide or tele.
                Set<String> sPhysicalCameraIds = cameraCharacteristics.getPhysicalCameraIds();
                // Any facing other than back, including external cameras, is sorted into the front
                // lists.
                if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                    if (!sPhysicalCameraIds.isEmpty()) {
                        Log.i(TAG, "get camera id. back logical camera : " + id + ", physical camera ids : " + sPhysicalCameraIds.toString());
                        sBackLogicalCameraIds.add(id);
                    } else {
                        Log.i(TAG, "get camera id. back physical camera : " + id);
                        sBackPhysicalCameraIds.add(id);
                        if (isMonochrome(cameraCharacteristics)) {
                            Log.i(TAG, "get camera id. back physical mono camera : " + id);
                            sBackMonoCameraIds.add(id);
                        } else if (isWideAngle(cameraCharacteristics)) {
                            Log.i(TAG, "get camera id. back physical wide camera : " + id);
                            sBackWideCameraIds.add(id);
                        } else if (isTeleLens(cameraCharacteristics)) {
                            Log.i(TAG, "get camera id. back physical tele camera : " + id);
                            sBackTeleCameraIds.add(id);
                        }
                    }
                } else {
                    if (!sPhysicalCameraIds.isEmpty()) {
                        Log.i(TAG, "get camera id. front logical camera : " + id);
                        sFrontLogicalCameraIds.add(id);
                    } else {
                        Log.i(TAG, "get camera id. front physical camera : " + id);
                        sFrontPhysicalCameraIds.add(id);
                        if (isMonochrome(cameraCharacteristics)) {
                            Log.i(TAG, "get camera id. front physical mono camera : " + id);
                            sFrontMonoCameraIds.add(id);
                        } else if (isWideAngle(cameraCharacteristics)) {
                            Log.i(TAG, "get camera id. front physical wide camera : " + id);
                            sFrontWideCameraIds.add(id);
                        } else if (isTeleLens(cameraCharacteristics)) {
                            Log.i(TAG, "get camera id. front physical tele camera : " + id);
                            sFrontTeleCameraIds.add(id);
                        }
                    }
                }
                // Every readable id gets a map entry wrapping whatever
                // GlobalSessionCamera.getCharacteristics returns for it, not the raw platform
                // object.
                SilentCameraCharacteristics silentCameraCharacteristics = new SilentCameraCharacteristics(
                                                                              GlobalSessionCamera.getCharacteristics(id, cameraCharacteristics));
                sCameraCharacteristicsMap.put(id, silentCameraCharacteristics);
                // Hands each camera's characteristics to the layered test dispatcher, tagged with
                // a flag derived from the camera id.
                LayeredTestManager.dispatch(silentCameraCharacteristics.getCharacteristics(), CameraCharacteristicsCommand.getCameraCharacteristicsFlag(id));
            }
        }

        Log.end(TAG, "GlobalCameraManager static init");
    }
}
