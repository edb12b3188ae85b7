/*
 * Maps scene modes to logic camera ids for the back and front cameras, using a capability int
 * array read from camera characteristics. The static block and init fill two maps, one from the
 * back characteristics and one from the front. When Util.isAlgoArch2 holds, a lookup refills an
 * empty map lazily; otherwise every lookup returns INVALID_CAMERA_ID. A mode name goes through
 * CameraSceneModeUtil's scene mode map to an index, then through getDistributedModeIndex, then
 * through the map for the chosen facing. The id is returned only if GlobalCameraManager lists it.
 */
package com.huawei.util;

import android.util.ArrayMap;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogicCameraModePairUtil {
    private static final String TAG = "LOGIC_CAMERA";
    /**
     * Returned for every failure: an unknown mode, an empty map, a missing entry, or an id that is
     * absent from the camera list.
     */
    public static final int INVALID_CAMERA_ID = -100;
    /**
     * Maps a mode index to a logic camera id; parsing fills a map only while it is empty, so later
     * init calls leave loaded data alone.
     */
    private static final Map<Integer, Integer> BACK_MODE_ID_PAIR_MAP = new ConcurrentHashMap<>(30);
    private static final Map<Integer, Integer> FRONT_MODE_ID_PAIR_MAP = new ConcurrentHashMap<>(30);
    /**
     * The capability array is read as records of 27 ints: offset 0 is used as the mode index key,
     * offset 1 as the logic camera id, and offset 2 as a physical camera count.
     */
    private static final int LOGIC_CAMERA_ID_INDEX = 1;
    private static final int PHYSICAL_CAMERA_NUM_INDEX = 2;
    private static final int SINGLE_LOGIC_CAMERA_DATA_LENGTH = 27;

    private LogicCameraModePairUtil() {
    }

    static {
        init();
    }

    /**
     * When not on algo arch 2, returns false without touching the map. On algo arch 2, an empty
     * map triggers init of both maps, and the method fails only if this map is still empty
     * afterwards.
     */
    private static boolean checkAndInit(Map<Integer, Integer> map) {
        if (Util.isAlgoArch2()) {
            if (map.isEmpty()) {
                init();
                if (map.isEmpty()) {
                    Log.error(TAG, "logic camera map is empty");
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static int getBackCameraId(int modeIndex) {
        if (!checkAndInit(BACK_MODE_ID_PAIR_MAP)) {
            return INVALID_CAMERA_ID;
        }
        // A mode index with no entry yields INVALID_CAMERA_ID, which then also fails the camera
        // list check below.
        int cameraId = BACK_MODE_ID_PAIR_MAP.getOrDefault(modeIndex,INVALID_CAMERA_ID);
        Log.info(TAG, "back cameraId report by hal : " + cameraId);
        // The id is compared as a string against the ids GlobalCameraManager reports.
        if (GlobalCameraManager.getInstance().getCameraIdList().contains(String.valueOf(cameraId))) {
            return cameraId;
        } else {
            Log.info(TAG,"camera id list: " + GlobalCameraManager.getInstance().getCameraIdList());
            Log.error(TAG, "back cameraId report by hal not in camera list : " + cameraId);
            return INVALID_CAMERA_ID;
        }
    }

    public static int getCameraIdByMode(String mode, int facing) {
        Log.info(TAG, "getCameraIdByMode modeName = " + mode + ", cameraType = " + facing);
        ArrayMap<String, Integer> sceneModeMap = CameraSceneModeUtil.getSceneModeMap();
        if (sceneModeMap == null) {
            return INVALID_CAMERA_ID;
        }
        Integer modeIndex = sceneModeMap.get(mode);
        if (modeIndex == null) {
            Log.error(TAG, "modeIndex is null");
            return INVALID_CAMERA_ID;
        }
        // Example: scene mode index 63 becomes 0 before the map lookup.
        modeIndex = getDistributedModeIndex(modeIndex);
        // camera type 2 is the back camera
        if (facing == 2) {
            return getBackCameraId(modeIndex);
        } else {
            return getFrontCameraId(modeIndex);
        }
    }

    /**
     * Uses the mode's configured camera to override facing. With supportedCamera 1 and facing 2,
     * the front map is used; with supportedCamera 2 and any other facing, the back map is used.
     * Any other supportedCamera value follows facing.
     */
    public static int getCameraIdByTargetMode(ModePluginWrap targetModePlugin, int facing) {
        if (targetModePlugin == null) {
            return INVALID_CAMERA_ID;
        }
        // Get supported camera from config.
        String targetModeName = targetModePlugin.getModeConfiguration().getName();
        int supportedCamera = targetModePlugin.getModeConfiguration().getSupportedCamera();
        boolean supportedRearCamera = (supportedCamera == 2);
        boolean supportedFrontCamera = (supportedCamera == 1);

        Log.info(TAG, "getCameraIdByTargetMode targetModeName = " + targetModeName + ", cameraType = " + facing
                + ", supportedCamera" + supportedCamera);
        // Like getCameraIdByMode, this checks the scene mode map for null.
        ArrayMap<String, Integer> sceneModeMap = CameraSceneModeUtil.getSceneModeMap();
        if (sceneModeMap == null) {
            return INVALID_CAMERA_ID;
        }
        Integer modeIndex = sceneModeMap.get(targetModeName);
        if (modeIndex == null) {
            Log.error(TAG, "modeIndex is null");
            return INVALID_CAMERA_ID;
        }
        modeIndex = getDistributedModeIndex(modeIndex);
        if (facing == 2) {
            if (supportedFrontCamera) {
                return getFrontCameraId(modeIndex);
            } else {
                return getBackCameraId(modeIndex);
            }
        } else {
            if (supportedRearCamera) {
                return getBackCameraId(modeIndex);
            } else {
                return getFrontCameraId(modeIndex);
            }
        }
    }

    private static int getFrontCameraId(int modeIndex) {
        if (!checkAndInit(FRONT_MODE_ID_PAIR_MAP)) {
            return INVALID_CAMERA_ID;
        }
        int cameraId = FRONT_MODE_ID_PAIR_MAP.getOrDefault(modeIndex, INVALID_CAMERA_ID);
        Log.info(TAG, "front cameraId report by hal : " + cameraId);
        if (GlobalCameraManager.getInstance().getCameraIdList().contains(String.valueOf(cameraId))) {
            return cameraId;
        } else {
            Log.info(TAG,"camera id list: " + GlobalCameraManager.getInstance().getCameraIdList());
            Log.error(TAG, "front cameraId report by hal not in camera list : " + cameraId);
            return -100;
        }
    }

    /**
     * Parses only maps that are still empty, so calling it again does not change a map that is
     * already filled.
     */
    public static void init() {
        SilentCameraCharacteristics backCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        parseLogicCameraArray(BACK_MODE_ID_PAIR_MAP, backCameraCharacteristics);
        SilentCameraCharacteristics frontCameraCharacteristics = CameraUtil.getFrontCameraCharacteristics();
        parseLogicCameraArray(FRONT_MODE_ID_PAIR_MAP, frontCameraCharacteristics);
    }

    /**
     * True whenever the back characteristics expose the capability array, whatever it contains;
     * the front camera is not checked.
     */
    public static boolean isSupportMultiLogicCamera() {
        SilentCameraCharacteristics backCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (backCameraCharacteristics == null) {
            Log.error(TAG, "backCameraCharacteristics is null");
            return false;
        }
        int[] logicCameraArray = backCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_LOGIC_CAMERA_CAPABILITY);
        if (logicCameraArray == null) {
            Log.info(TAG, "parseLogicCameraArray logicCameraArray == null");
            return false;
        }
        return true;
    }

    private static void parseLogicCameraArray(Map<Integer, Integer> logicCameraMap,
                                              SilentCameraCharacteristics cameraCharacteristics) {
        // Keeps the first successful parse and avoids overwriting it on repeated init calls.
        if (!logicCameraMap.isEmpty()) {
            Log.info(TAG, "has been initialized");
            return;
        }
        if (cameraCharacteristics == null) {
            Log.error(TAG, "parseLogicCameraArray cameraCharacteristics == null");
            return;
        }
        int[] logicCameraArray = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_LOGIC_CAMERA_CAPABILITY);
        if (logicCameraArray == null) {
            Log.info(TAG, "parseLogicCameraArray logicCameraArray == null");
            return;
        }

        // Steps one record at a time and skips records whose physical camera count is 0. Example:
        // a record starting 5, 20, 1 maps mode 5 to camera 20, while 6, 21, 0 adds nothing. A
        // later record with the same mode index overwrites an earlier one.
        for (int i = 0; i < logicCameraArray.length; i += SINGLE_LOGIC_CAMERA_DATA_LENGTH) {
            if (logicCameraArray[i + PHYSICAL_CAMERA_NUM_INDEX] != 0) {
                Log.info(TAG, "parseLogicCameraArray : " + logicCameraArray[i] + ", " + logicCameraArray[i + LOGIC_CAMERA_ID_INDEX]);
                logicCameraMap.put(logicCameraArray[i], logicCameraArray[i + LOGIC_CAMERA_ID_INDEX]);
            }
        }
    }

    // maps scene mode 63 to 0 and 64 to 28, others unchanged
    private static int getDistributedModeIndex(int modeIndex) {
        if (modeIndex == 63) {
            modeIndex = 0;
        }
        else if (modeIndex == 64) {
            modeIndex = 28;
        }
        return modeIndex;
    }
}
