/*
 * Reads camera capability keys from SilentCameraCharacteristics and turns them into what the
 * camera code needs: slow-motion batch sizes, camcorder quality, speed choices and sensor fps,
 * plus a set of yes/no feature flags. Most flags read one Byte key and count only the value 1 as
 * true. All slow-motion helpers parse the same flat int array in groups of four (width, height,
 * fps, batch size) through getAvailableSmvrModes, which rejects any array whose length is not a
 * multiple of four. Several checks are also limited to the front camera or to Util.isAlgoArch1().
 * Static state holds the record-preparing flag and one region face 3A result that the two region
 * methods cache and share.
 */
package com.huawei.camera2.utils;

import app.belmetra.CameraLogHelper;

import app.camera.halffold.LogUtil;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import mivovia.material.HwCameraAdapterWrap;

import surfaceinfo.FeatureSupport;

import android.media.CamcorderProfile;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.CameraEnvUtil;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * CameraMtkUtil
 *
 */
public class CameraMtkUtil {
    /**
     * MTK_AVAILABLE_SMVR_MODE_WIDTH_INDEX
     */
    public static final int MTK_AVAILABLE_SMVR_MODE_WIDTH_INDEX = 0;
    /**
     * MTK_AVAILABLE_SMVR_MODE_HEIGHT_INDEX
     */
    public static final int MTK_AVAILABLE_SMVR_MODE_HEIGHT_INDEX = 1;
    /**
     * MTK_AVAILABLE_SMVR_MODE_FPS_INDEX
     */
    public static final int MTK_AVAILABLE_SMVR_MODE_FPS_INDEX = 2;
    /**
     * MTK_AVAILABLE_SMVR_MODE_BATCH_SIZE_INDEX
     */
    public static final int MTK_AVAILABLE_SMVR_MODE_BATCH_SIZE_INDEX = 3;
    /**
     * MTK_AVAILABLE_SMVR_MODE_GROUP_LENGTH
     */
    public static final int MTK_AVAILABLE_SMVR_MODE_GROUP_LENGTH = 4;
    private static final String TAG = CameraMtkUtil.class.getSimpleName();
    /**
     * Despite its name, this is compared against the height slot of a mode group; the int height
     * is widened to float for Float.compare.
     */
    private static final float FHD_PRIVEW_WIDTH = 1080.0f;
    /**
     * Divisor that turns a capture fps into the speed strings built by
     * getMtkSlowMotionSupportSpeeds.
     */
    private static final int SLOW_MOTION_FPS_SPEED_RATE = 30;
    /**
     * Cached region face 3A result; it only has meaning once isRegionFace3aFetched is true.
     */
    private static boolean isRegionFace3aAvailable = false;
    /**
     * Set after the first successful read by either region face 3A method and never set back to
     * false.
     */
    private static boolean isRegionFace3aFetched = false;
    private static boolean isRecordPreparing = false;

    private CameraMtkUtil() {
    }

    /**
     * Get Available Smvr Modes
     * @param cameraCharacter cameraCharacter
     * @return available smvr modes
     */
    public static Optional<int[]> getAvailableSmvrModes(SilentCameraCharacteristics cameraCharacter) {
        // A null characteristics object yields an empty Optional, so each slow-motion caller falls
        // back to its own default instead of dereferencing null.
        if (cameraCharacter == null) {
            Log.error(TAG, "[Mtk Slow Motion] Characteristic is null.");
            return Optional.empty();
        }

        int[] availableSmvrModes = cameraCharacter.get(CameraCapabilityKeys.availableSmvrModes);
        // The array is a flat list of four-int groups, so a length such as 10 is rejected whole;
        // otherwise a caller reading i + 3 with i = 8 would index past the end.
        if (availableSmvrModes == null || availableSmvrModes.length %
                MTK_AVAILABLE_SMVR_MODE_GROUP_LENGTH != 0) {
            Log.error(TAG, "[Mtk Slow Motion] Available smvr modes is null or format is illegal.");
            return Optional.empty();
        }
        return Optional.of(availableSmvrModes);
    }

    /**
     * Get Batch Size
     * @param cameraCharacter cameraCharacter
     * @param fps fps
     * @return batch size
     */
    public static int getBatchSize(SilentCameraCharacteristics cameraCharacter, int fps) {
        // Missing or malformed mode data gives a batch size of 1.
        Optional<int[]> availableSmvrModes = getAvailableSmvrModes(cameraCharacter);
        if (!availableSmvrModes.isPresent()) {
            return 1;
        }
        int batchSize = 1;
        int[] availableSmvrMode = availableSmvrModes.get();
        // Every group whose fps matches overwrites batchSize, so the last match wins; with modes
        // {1920,1080,240,8, 1280,720,960,16}, fps 960 returns 16, and fps 480 matches nothing and
        // returns 1.
        for (int i = 0; i < availableSmvrMode.length; i += MTK_AVAILABLE_SMVR_MODE_GROUP_LENGTH) {
            if (availableSmvrMode[i + MTK_AVAILABLE_SMVR_MODE_FPS_INDEX] == fps) {
                batchSize = availableSmvrMode[i + MTK_AVAILABLE_SMVR_MODE_BATCH_SIZE_INDEX];
            }
        }
        CameraEnvUtil.logConcatenated("[Mtk Slow Motion] Current fps: ", fps, ", batch size: ",
                batchSize, TAG);
        return batchSize;
    }

    /**
     * Get Cuva Encode Param Config
     *
     * @param cameraCharacter cameraCharacter
     * @return byte array
     */
    public static byte[] getCuvaEncodeParamConfig(SilentCameraCharacteristics cameraCharacter) {
        // Null characteristics give an empty array; otherwise the key's value is returned as read.
        if (cameraCharacter == null) {
            Log.debug(TAG, "getCuvaEncodeParamConfig cameraCharacteristics is null.");
            return new byte[0];
        }
        byte[] cuvaEncodeParamConfig = cameraCharacter.get(CameraCapabilityKeys.encodeParamConfig);
        Log.debug(TAG, "cuvaEncodeParamConfig = " + Arrays.toString(cuvaEncodeParamConfig));
        return cuvaEncodeParamConfig;
    }

    /**
     * Get Front Beauty Full Resolution Size
     *
     * @param camChar camChar
     * @return full resolution size
     */

    public static android.util.Size getFrontBeautyFullResolutionSize(SilentCameraCharacteristics camChar) {
        if (camChar == null) {
            Log.warn(TAG, "getFrontBeautyFullResolutionSize null");
            return null;
        }

        // Only front cameras report this size, so any other camera type gives null.
        if (!isFrontCamera(camChar)) {
            return null;
        }

        int[] resolutionArray = camChar.get(CameraCapabilityKeys.frontPortraitFullResolution);

        Log.debug(TAG, Log.Domain.RPT, "Get resolution: value=" + Arrays.toString(resolutionArray));
        android.util.Size fullJpegSize = null;
        // The value must hold exactly a width then a height; any other length, or a missing key,
        // leaves the result null.
        if (resolutionArray != null && resolutionArray.length == 2) {
            fullJpegSize = new android.util.Size(resolutionArray[0], resolutionArray[1]);
        }
        return fullJpegSize;
    }

    /**
     * @return whether is record preparing
     */
    public static boolean getIsRecordPreparing() {
        // Reads the flag last written by setIsRecordPreparing, which starts as false.
        boolean result = isRecordPreparing;
        return result;
    }

    /**
     * Get Mtk Slow Motion Camcorder Quality
     *
     * @param cameraCharacter cameraCharacter
     * @param fps fps
     * @return camcorder quality
     */
    public static int getMtkSlowMotionCamcorderQuality(
            SilentCameraCharacteristics cameraCharacter, int fps) {
        // The starting quality depends only on whether fps is in the back camera's
        // super-slow-motion list, and it is returned unchanged when no mode data is available.
        boolean superSlowMotion = isMtkSuperSlowMotionFps(fps);
        int quality = superSlowMotion ? 6 : CamcorderProfile
                .QUALITY_HIGH_SPEED_1080P;
        Optional<int[]> availableSmvrModes = getAvailableSmvrModes(cameraCharacter);
        if (!availableSmvrModes.isPresent()) {
            return quality;
        }

        int[] availableSmvrMode = availableSmvrModes.get();
        // Only groups with a matching fps change the quality, and a later match overwrites an
        // earlier one; if nothing matches, the starting value stays.
        for (int i = 0; i < availableSmvrMode.length; i += MTK_AVAILABLE_SMVR_MODE_GROUP_LENGTH) {
            if (availableSmvrMode[i + MTK_AVAILABLE_SMVR_MODE_FPS_INDEX] != fps) {
                continue;
            }
            // a 1080 height selects the high quality profile, anything else the lower one
            if (Float.compare(availableSmvrMode[i + MTK_AVAILABLE_SMVR_MODE_HEIGHT_INDEX],
                    FHD_PRIVEW_WIDTH) == 0) {
                // Each branch runs the same check as superSlowMotion above, reading the back
                // camera's list again for the same fps.
                quality = isMtkSuperSlowMotionFps(fps) ?
                        6 : CamcorderProfile.QUALITY_HIGH_SPEED_1080P;
            } else {
                quality = isMtkSuperSlowMotionFps(fps) ?
                        5 : CamcorderProfile.QUALITY_HIGH_SPEED_720P;
            }
        }
        CameraEnvUtil.logConcatenated("[Mtk Slow Motion] Get camcorder quality, current fps: ",
                fps, ", quality: ", quality, TAG);
        return quality;
    }

    /**
     * Get MTK Slow Motion support speeds
     * @param cameraCharacter cameraCharacter
     * @return mtkslowmotion support speeds list
     */
    public static List<String> getMtkSlowMotionSupportSpeeds(
            SilentCameraCharacteristics cameraCharacter) {
        // An empty list is returned when there is no valid mode data.
        List<String> supportSpeeds = new ArrayList<>();
        final Optional<int[]> mtkAvailableSmvrModes = getAvailableSmvrModes(cameraCharacter);
        if (!mtkAvailableSmvrModes.isPresent()) {
            return supportSpeeds;
        }
        int[] mtkAvailableSmvrModeArray = mtkAvailableSmvrModes.get();
        for (int i = 0; i < mtkAvailableSmvrModeArray.length;
             i += MTK_AVAILABLE_SMVR_MODE_GROUP_LENGTH) {
            // The speed is fps divided by 30 with integer division, so 240 gives "8", 960 gives
            // "32", and 250 also gives "8".
            String supportSpeed = String.valueOf(
                    mtkAvailableSmvrModeArray[i + MTK_AVAILABLE_SMVR_MODE_FPS_INDEX] /
                            SLOW_MOTION_FPS_SPEED_RATE);
            // Duplicates are dropped and first-seen order is kept, so two resolutions at 240 fps
            // yield a single "8".
            if (!supportSpeeds.contains(supportSpeed)) {
                supportSpeeds.add(supportSpeed);
            }
        }
        Log.debug(TAG, "[Mtk Slow Motion] Mtk slow motion support resolutions: "
                + supportSpeeds.toString());
        return supportSpeeds;
    }

    /**
     * Get P3 Scene Mode
     */
    public static int[] getP3SceneMode(SilentCameraCharacteristics cameraCharacteristics) {
        // Null characteristics give an empty array; otherwise the key's value is returned as read.
        if (cameraCharacteristics == null) {
            Log.debug(TAG, "getP3SceneMode cameraCharacteristics is null.");
            return new int[0];
        }
        int[] p3SceneModes = cameraCharacteristics
                .get(CameraCapabilityKeys.displayp3supportedscenemode);
        Log.debug(TAG, "p3scenemode arrs = " + Arrays.toString(p3SceneModes));
        return p3SceneModes;
    }

    /**
     * Get Sensor Fps For Mtk SuperSlow Motion
     * @param currentFps currentFps
     * @return sensor fps
     */
    public static int getSensorFpsForMtkSuperSlowMotion(int currentFps) {
        // Always reads the back camera's characteristics, whatever camera is current, and returns
        // currentFps unchanged when they are missing.
        SilentCameraCharacteristics cameraCharacter = CameraUtil.getBackCameraCharacteristics();
        if (cameraCharacter == null) {
            return currentFps;
        }
        int[] superSlowMotionFpsList = cameraCharacter.get(CameraCapabilityKeys.superSlowMotionFpsList);
        Log.debug(TAG, "[Mtk Slow Motion] Super slow motion support fps: "
                + Arrays.toString(superSlowMotionFpsList) + ", current fps: "
                + currentFps);
        // The list uses the same four-int grouping as the mode array, so a missing list or a
        // malformed length leaves the fps unchanged.
        if (superSlowMotionFpsList == null ||
                superSlowMotionFpsList.length % MTK_AVAILABLE_SMVR_MODE_GROUP_LENGTH != 0) {
            return currentFps;
        }
        for (int i = 0; i < superSlowMotionFpsList.length; i += MTK_AVAILABLE_SMVR_MODE_GROUP_LENGTH) {
            if (currentFps == superSlowMotionFpsList[i + MTK_AVAILABLE_SMVR_MODE_FPS_INDEX]) {
                // A match on the fps slot returns the last slot of that group (offset 3); with
                // group {1280,720,960,480} and currentFps 960 the result is 480, while an fps not
                // in the list is returned as is.
                return superSlowMotionFpsList[i + MTK_AVAILABLE_SMVR_MODE_GROUP_LENGTH -1];
            }
        }
        return currentFps;
    }

    /**
     * Get Show Toast Times
     *
     * @param cameraCharacteristics cameraCharacteristics
     * @return toast times
     */
    public static int getShowToastTimes(SilentCameraCharacteristics cameraCharacteristics) {
        // 6000 is used when the characteristics are null or the key is absent; otherwise the
        // reported Integer replaces it.
        int showToastTimes = 6000;
        if (cameraCharacteristics != null) {
            Integer showToastTimesObj = cameraCharacteristics.get(
                    CameraCapabilityKeys.ultraPhotoModeShowToastTimes);
            showToastTimes = showToastTimesObj != null ? showToastTimesObj : showToastTimes;
        }
        return showToastTimes;
    }

    /**
     * Is Front Camera
     * @param cameraCharacteristics cameraCharacteristics
     * @return if is front camera
     */
    public static boolean isFrontCamera(SilentCameraCharacteristics cameraCharacteristics) {
        // True only when CameraUtil.getCurrentCameraType returns 1 for these characteristics; the
        // other front-only checks in this class rely on this test.
        return CameraUtil.getCurrentCameraType(cameraCharacteristics) == 1;
    }

    /**
     * Is Front Pseudo Wide Zoom Supported
     *
     * @return boolean
     */
    public static boolean isFrontDefaultPseudoWideZoom(
            SilentCameraCharacteristics cameraCharacteristics) {
        // Null characteristics, a non-front camera, a missing key or any value other than 1 all
        // give false.
        if (cameraCharacteristics == null) {
            return false;
        }
        if (!isFrontCamera(cameraCharacteristics)) {
            return false;
        }
        Byte result =
            cameraCharacteristics.get(CameraCapabilityKeys.frontDefaultPseudoWideZoomSupported);
        LogUtil.debugByte("frontDefaultPseudoWideZoomSupported = ", result, TAG);
        if (result != null && result == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is Front Remosaic Supported
     * @param env env
     * @return if is front remosaic supported
     */
    public static boolean isFrontRemosaicSupported(@NonNull FunctionEnvironmentInterface env) {
        // Both conditions must hold: the mode name must equal the photo or beauty mode class name
        // exactly, and either the software or the sensor remosaic check must pass for the same
        // characteristics.
        return ("com.huawei.camera2.mode.photo.PhotoMode".equals(env.getModeName())
                || "com.huawei.camera2.mode.beauty.BeautyMode".equals(env.getModeName()))
                && (isSoftRemosaicSupported(env.getCharacteristics())
                || isFrontSensorRemosaicSupported(env.getCharacteristics()));
    }

    /**
     * Is Front Sensor Remosaic Supported
     * @param cameraCharacteristics cameraCharacteristics
     * @return if is front sensor remosaic supported
     */
    public static boolean isFrontSensorRemosaicSupported(
            SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return false;
        }
        if (!isFrontCamera(cameraCharacteristics)) {
            return false;
        }
        Byte result = cameraCharacteristics.get(CameraCapabilityKeys.frontSensorRemosaicSupported);
        LogUtil.debugByte("frontSensorRemosaicSupported = ", result, TAG);
        // Besides the key being 1, sensor remosaic also needs the isAlgoArch1 platform check; on a
        // non-front camera the key is never read.
        if (result != null && result == 1 && Util.isAlgoArch1()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is Front Wide Angle Supported
     * @return if is front wide angle supported
     */
    public static boolean isFrontWideAngleSupported() {
        // Outside isAlgoArch1 this returns false without querying the adapter; otherwise support
        // means only that a front wide-angle id exists, whatever its value.
        if (!Util.isAlgoArch1()) {
            return false;
        }

        String params = HwCameraAdapterWrap.getCameraAbility().getFrontWideAngleId();
        return params != null;
    }

    /**
     * Is Grard Jpeg Size Supported
     *
     * @param cameraCharacteristics cameraCharacteristics
     * @return if is Grard Jpeg Size Supported
     */
    public static boolean isGrardJpegSizeSupported(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            Log.debug(TAG, "isGrardJpegSizeSupported cameraCharacteristics is null.");
            return false;
        }

        // The front check comes first, so rear cameras return false without the key being read.
        boolean frontCamera = isFrontCamera(cameraCharacteristics);
        CameraLogHelper.logDebugWithFlag("isGrardJpegSizeSupported isFrontCamera : ",
                frontCamera, TAG);
        if (!frontCamera) {
            return false;
        }

        Byte result = cameraCharacteristics.get(CameraCapabilityKeys.isGrardJpegSizeSupported);
        LogUtil.debugByte("isGrardJpegSizeSupported = ", result, TAG);
        if (result == null) {
            return false;
        } else {
            // Only 1 counts as true; a missing key or any other byte gives false.
            return result == 1 ? true : false;
        }
    }


    /**
     * get hide SuperResoution switch if or not
     *
     */
    public static boolean isHideSuperResolution(SilentCameraCharacteristics cameraCharacteristics) {
        // Unlike the front-only checks, this reads the key for any camera.
        if (cameraCharacteristics == null) {
            return false;
        }
        Byte result =
            cameraCharacteristics.get(CameraCapabilityKeys.professionalModeJpgLSwitch);
        LogUtil.debugByte("Hide Super Resolution : ", result, TAG);
        if (result == null) {
            return false;
        } else {
            return (result == 1) ? true : false;
        }

    }

    /**
     * Is Hot Zoom Switch Supported
     * @param cameraService cameraService
     * @return if is hot zoom switch supported
     */
    public static boolean isHotZoomSwitchSupported(CameraService cameraService) {
        if (cameraService == null) {
            return false;
        }
        SilentCameraCharacteristics characteristics = cameraService.getCameraCharacteristics();
        if (characteristics == null) {
            return false;
        }
        // If the wide-angle lens for the current facing is not supported, the answer is true
        // without reading the key; only when it is supported does needHotplug decide.
        if (CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics())) {
            if (!isFrontWideAngleSupported()) {
                return true;
            }
        } else {
            if (!isMtkWideAngleSupported()) {
                return true;
            }
        }
        Byte result = characteristics.get(CameraCapabilityKeys.needHotplug);
        LogUtil.debugByte("isHotZoomSwitchSupported result = ", result, TAG);
        if (result != null && result == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is Mtk Mfnr Supported
     *
     * @param cameraCharacteristics cameraCharacteristics
     * @return if is Mtk Mfnr Supported
     */
    public static boolean isMtkMfnrSupported(SilentCameraCharacteristics cameraCharacteristics) {
        // The platform check runs before the null check, so on other platforms the answer is false
        // even for valid characteristics.
        if (!Util.isAlgoArch1()) {
            return false;
        }

        if (cameraCharacteristics == null) {
            return false;
        }

        Byte result = cameraCharacteristics.get(CameraCapabilityKeys.hwMfnrModeSupported);
        LogUtil.debugByte("HUAWEI_MFNR_SUPPORTED = ", result, TAG);
        if (result == null) {
            return false;
        } else {
            return result == 1 ? true : false;
        }
    }

    /**
     * Is Mtk Region Face3a Available
     *
     * @param cameraCharacter cameraCharacter
     * @return boolean
     */
    public static boolean isMtkRegionFace3aAvailable(SilentCameraCharacteristics cameraCharacter) {
        // The first successful read is cached in static fields, and later calls return it without
        // looking at their argument, even if it is null or belongs to a different camera. A null
        // argument or an empty or missing key returns false without setting the fetched flag, so
        // the read is tried again on the next call.
        if (!isRegionFace3aFetched) {
            if (cameraCharacter == null) {
                Log.debug(TAG, "cameraCharacteristics is null");
                return false;
            }
            int[] results = cameraCharacter.get(CameraCapabilityKeys.mediatekAvailableRegionFace3a);
            if (results == null || results.length < 1) {
                return false;
            }
            for (int result : results) {
                if (result == 1) {
                    // A single 1 among the values marks the feature available, and the remaining
                    // entries are not inspected.
                    isRegionFace3aAvailable = true;
                    break;
                }
            }
            // These fields are shared with isQcomRegionFace3aAvailable, so whichever of the two
            // methods first succeeds fixes the answer for both.
            isRegionFace3aFetched = true;
        } else {
            Log.debug(TAG, "region Face3a Fetched, return");
        }
        return isRegionFace3aAvailable;
    }

    /**
     * Is Mtk Super Slow Motion Fps
     * @param fps fps
     * @return if is mtk super slow motion fps
     */
    public static boolean isMtkSuperSlowMotionFps(int fps) {
        // Like getSensorFpsForMtkSuperSlowMotion, this reads the back camera's list regardless of
        // the current camera.
        SilentCameraCharacteristics cameraCharacter = CameraUtil.getBackCameraCharacteristics();
        if (cameraCharacter == null) {
            return false;
        }
        int[] superSlowMotionFpsList = cameraCharacter.get(CameraCapabilityKeys.superSlowMotionFpsList);
        Log.debug(TAG, "[Mtk Slow Motion] Super slow motion support fps: "
                + Arrays.toString(superSlowMotionFpsList) + ", current fps: "
                + fps);
        if (superSlowMotionFpsList == null ||
                superSlowMotionFpsList.length % MTK_AVAILABLE_SMVR_MODE_GROUP_LENGTH != 0) {
            return false;
        }
        // Only the fps slot of each four-int group is compared; with {1280,720,960,480}, fps 960
        // is true and 480 is false, because 480 sits in a different slot.
        for (int i = 0; i < superSlowMotionFpsList.length; i += MTK_AVAILABLE_SMVR_MODE_GROUP_LENGTH) {
            if (fps == superSlowMotionFpsList[i + MTK_AVAILABLE_SMVR_MODE_FPS_INDEX]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is Mtk Wide Angle Supported
     * @return if is mtk wide angle supported
     */
    public static boolean isMtkWideAngleSupported() {
        // Same rule as the front variant: this needs isAlgoArch1 and a non-null wide-angle id from
        // the adapter's camera ability.
        if (!Util.isAlgoArch1()) {
            return false;
        }

        String params = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
        return params != null;
    }

    /**
     * Is Need Change Flash Mode
     * @param cameraCharacter cameraCharacter
     * @return if is need Change flash mode
     */
    public static boolean isNeedChangeFlashMode(SilentCameraCharacteristics cameraCharacter) {
        if (cameraCharacter == null) {
            return false;
        }
        Byte result = cameraCharacter.get(CameraCapabilityKeys.frontLightCompensation);
        LogUtil.debugByte("FRONT_LIGHT_COMPENSATION_SUPPORT = ", result, TAG);
        if (result != null && result == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is Need SwitchCamera At SameCamera
     *
     * @param cameraCharacter cameraCharacter
     * @return if is need Switch camera at the same camera
     */
    public static boolean isNeedSwitchCameraAtSameCamera(SilentCameraCharacteristics cameraCharacter) {
        // The defaults lean to true: null characteristics or a missing key both answer true, and
        // only a value present and other than 1 gives false.
        if (cameraCharacter == null) {
            return true;
        }
        Byte result = cameraCharacter.get(CameraCapabilityKeys.needSwitchCameraAtSameCamera);
        LogUtil.debugByte("The same camera is switch camera : ", result, TAG);
        if (result == null) {
            return true;
        } else {
            return result == 1 ? true : false;
        }
    }

    /**
     * Is Pip Hot Temperature Supported
     *
     * @param cameraCharacteristics cameraCharacteristics
     * @return boolean
     */
    public static boolean isPipHotTempSupported(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            Log.debug(TAG, "isPipHotTempSupported cameraCharacteristics is null.");
            return false;
        }
        Byte result = cameraCharacteristics.get(CameraCapabilityKeys.pipHotTemperatureSupported);
        LogUtil.debugByte("isPipHotTempSupported = ", result, TAG);
        if (result != null && result == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is Qcom Region Face3a Available
     *
     * @param cameraCharacter cameraCharacter
     * @return boolean
     */
    public static boolean isQcomRegionFace3aAvailable(SilentCameraCharacteristics cameraCharacter) {
        // Same caching as the Mtk variant, but reading availableRegionFace3a; because the fetched
        // flag is shared, once either variant has cached a result, this one returns it without
        // reading its own key.
        if (!isRegionFace3aFetched) {
            if (cameraCharacter == null) {
                Log.debug(TAG, "cameraCharacteristics is null");
                return false;
            }
            int[] results = cameraCharacter.get(CameraCapabilityKeys.availableRegionFace3a);
            if (results == null || results.length < 1) {
                return false;
            }
            for (int result : results) {
                if (result == 1) {
                    isRegionFace3aAvailable = true;
                    break;
                }
            }
            isRegionFace3aFetched = true;
        } else {
            Log.debug(TAG, "region Face3a Fetched, return");
        }
        return isRegionFace3aAvailable;
    }

    /**
     * Is Sensor Remosaic Supported
     * @param cameraCharacteristics cameraCharacteristics
     * @return if is sensor remosaic supported
     */
    public static boolean isSensorRemosaicSupported(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return false;
        }
        Byte result = cameraCharacteristics.get(CameraCapabilityKeys.sensorRemosaicSupported);
        // Applies to any camera, unlike the front-only soft and sensor-remosaic-on-front checks,
        // but still needs isAlgoArch1.
        if (result != null && result == 1 && Util.isAlgoArch1()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * get the show auto Watermark result
     *
     * @param cameraCharacteristics cameraCharacteristics
     * @return boolean
     */
    public static boolean isShowAutoWateMarkAtUltraPhotoMode(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            Log.debug(TAG, "ShowAutoWateMark cameraCharacteristics is null.");
            return false;
        }
        Byte result = cameraCharacteristics.get(CameraCapabilityKeys.highResWaterMarkSupported);
        LogUtil.debugByte("ShowAutoWateMark = ", result, TAG);
        if (result != null && result == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is Show Front UltraPhotoMode
     * @param cameraCharacteristics cameraCharacteristics
     * @return if is show front UltraPhotoMode
     */
    public static boolean isShowFrontUltraPhotoMode(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            Log.debug(TAG, "showFrontUltraPhotoMode cameraCharacteristics is null.");
            return false;
        }
        Byte result = cameraCharacteristics.get(CameraCapabilityKeys.frontHighPixel);
        LogUtil.debugByte("showFrontUltraPhotoMode = ", result, TAG);
        if (result != null && result == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is Show Toast Supported In UltraPhotoMode
     * @param cameraCharacteristics cameraCharacteristics
     * @return is Show Toast Supported In UltraPhotoMode
     */
    public static boolean isShowToastSupportedInUltraPhotoMode(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return false;
        }
        Byte result = cameraCharacteristics.get(CameraCapabilityKeys.ultraPhotoModeShowToastSupported);
        if (result != null && result == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is Soft Remosaic Supported
     * @param cameraCharacteristics cameraCharacteristics
     * @return if is soft remosaic supported
     */
    public static boolean isSoftRemosaicSupported(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return false;
        }
        // Front camera only; the key must be 1 and the isAlgoArch1 check must also pass.
        if (!isFrontCamera(cameraCharacteristics)) {
            return false;
        }
        Byte result = cameraCharacteristics.get(CameraCapabilityKeys.softRemosaicSupported);
        if (result != null && result == 1 && Util.isAlgoArch1()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is Stabilizer Supported Default 60 Fps
     *
     * @param cameraCharacteristics cameraCharacteristics
     * @return if is Stabilizer Supported Default 60 Fps
     */
    public static boolean isStabilizerSupportedDefault60Fps(
            SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            Log.debug(TAG, "isStabilizerSupportedDefault60Fps cameraCharacteristics is null.");
            return false;
        }
        Byte result = cameraCharacteristics.get(CameraCapabilityKeys.is60FpsVideoStabilizerSupported);
        LogUtil.debugByte("isStabSupportedDefault60Fps = ", result, TAG);
        if (result != null && result == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is super Night Manual Ae Disable
     * @param cameraCharacteristics cameraCharacteristics
     * @return boolean
     */
    public static boolean isZalnoRiaManualAeDisable(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return false;
        }
        Byte result = cameraCharacteristics.get(CameraCapabilityKeys.superCameraManualAeDisable);
        // Only the true case is logged; a missing key or another value returns false without
        // logging.
        if (result != null && result == 1) {
            LogUtil.debugByte("superCameraManualAeDisable = ", result, TAG);
            return true;
        }
        return false;
    }

    /**
     * Is Support MTK MultiShot
     * @return boolean
     */
    public static boolean isSupportMtkMultiShot() {
        // Needs isAlgoArch1, then either rear wide-angle support or aperture photo support in the
        // back camera's characteristics.
        if (!Util.isAlgoArch1()) {
            return false;
        }
        boolean mtkWideAngleSupport = CameraMtkUtil.isMtkWideAngleSupported();
        boolean aperturePhotoSupported =
            CameraUtil.isAperturePhotoSupported(CameraUtil.getBackCameraCharacteristics());
        return mtkWideAngleSupport
            || aperturePhotoSupported;
    }

    /**
     * Set Is Record Preparing
     * @param newIsRecordPreparing newIsRecordPreparing
     */
    public static void setIsRecordPreparing(boolean newIsRecordPreparing) {
        // Overwrites the shared flag read by getIsRecordPreparing; nothing else in this class
        // resets it.
        isRecordPreparing = newIsRecordPreparing;
    }

    /**
     * Set needRestart tag
     */
    public static void setMtkRestartTag(Mode.CaptureFlow captureFlow, String modeId) {
        // Does nothing unless FeatureSupport.getFlag() is set.
        if (!FeatureSupport.getFlag()) {
            return;
        }
        // Photo and beauty modes, matched by exact class name, never get the tag, and neither does
        // a null flow.
        if (captureFlow == null || "com.huawei.camera2.mode.photo.PhotoMode".equals(modeId)
                || "com.huawei.camera2.mode.beauty.BeautyMode".equals(modeId)) {
            Log.error(TAG, "Not support needRestart tag.");
            return;
        }
        // The request is built and sent while needRestart is 1, and the parameter is set back to 0
        // right after, so the tag is raised only around this one preview capture.
        captureFlow.setParameter(CaptureMetadataKeys.needRestart, 1);
        CaptureRequestBuilder requestBuilder = captureFlow.getRequestBuilder();
        // Only a PreviewFlowImpl with a request builder sends the capture; for other flows the
        // parameter is still set to 1 and then to 0, with no request sent.
        if (captureFlow instanceof PreviewFlowImpl && requestBuilder != null) {
            ((PreviewFlowImpl) captureFlow).previewCapture(requestBuilder.build());
        }
        captureFlow.setParameter(CaptureMetadataKeys.needRestart, 0);
    }
}
