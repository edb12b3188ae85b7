/*
 * Turns the zoom tags read from camera characteristics into ZoomBean objects and a few switch
 * ratios held in static state. init stores the first optical-threshold byte and the zoom
 * capability array, derives the wide, tele and main switch ratios from that array, then fills
 * zoomBeanMap through initZoomMap and the per-resolution video maps through
 * initVideoZoomCapability; getters and getVideoZoomBean later read those maps. ZoomEntryParser
 * cuts each capability record apart, turns its integers into ratios by dividing by the array's
 * first value, and may put the optical ratio at the front of the mid list. Dual-video beans are
 * parsed on first request, and most other methods are stateless checks of single characteristic
 * tags.
 */
package com.huawei.camera2.function.zoom.capbility;

import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.plugin.configuration.ZoomType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.function.zoom.ZoomBean;
import com.huawei.camera2.function.zoom.ZoomConstant;
import com.huawei.camera2.function.zoom.ZoomModeData;
import com.huawei.camera2.impl.cameraservice.utils.AbilityUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The util for zoom capability,used for camera characteristics.
 */
public class ZoomCapabilityUtil {
    private static final String TAG = ZoomCapabilityUtil.class.getSimpleName();
    /**
     * Offset of the mode id in record 0 of a capability array; record k starts one slot later per
     * 9 values, so its mode id sits at 1 + 9k because slot 0 holds the divisor.
     */
    public static final int ZOOM_MDOE_ID_INDEX = 1;
    /**
     * Offset of the minimum ratio field; record k reads it at 3 + 9k and divides it by the array's
     * first value.
     */
    public static final int ZOOM_MIN_VALUE_INDEX = 3;
    // If the value of the fifth bit plus 1 is the length of each ratio,
    // the sixth index to the ninth index are the ratio to be supported.
    public static final int ZOOM_BEAN_LENGTH = 9;
    /**
     * Record length of the special-zoom video array: mode, pixel, fps, min and max are read from
     * offsets 0 to 4, and the remaining five values of each record are not read.
     */
    private static final int SPEC_ZOOM_ARRAY_LENGTH = 10;
    /**
     * Record length of the scene zoom array: mode, pixel, fps, stabilizer type, min and max are
     * read from offsets 0 to 5, and offsets 6 to 10 are not read.
     */
    private static final int SCENE_ZOOM_ARRAY_LENGTH = 11;
    private static final int SCENE_ZOOM_CAPABILITY_INDEX_TWO = 2;
    private static final int SCENE_ZOOM_CAPABILITY_INDEX_THREE = 3;
    private static final int SCENE_ZOOM_CAPABILITY_INDEX_FOUR = 4;
    private static final int SCENE_ZOOM_CAPABILITY_INDEX_FIVE = 5;
    /**
     * capability is float values * 100.
     */
    private static final float ZOOM_BASE = 100.0f;
    /**
     * Capability array stored by init and read again by initZoomMap and getZoomMinValue; null or
     * empty until init has run on characteristics that carry the tag.
     */
    private static int[] zoomArrays;
    /**
     * Index 12 is read as the wide switch ratio, or as the main ratio when no wide camera exists;
     * in the 9-value record layout it is the minimum field of the second record.
     */
    private static final int BACK_ZOOM_ARRAY_LENGTH = 12;
    /**
     * Index where the tele switch ratios start and the lower bound of the main-ratio scan;
     * initSensorChangeValue reads nothing from arrays shorter than this.
     */
    private static final int ZOOM_ARRAY_LENGTH = 15;
    /**
     * The mininum zoom of backMainCamera.
     */
    private static float backMainMinZoom = 1.0f;

    /**
     * The zoom of backWideCamera.
     */
    private static float backWideMinZoom;

    /**
     * The mininum zoom of backTele1Camera.
     */
    private static float backTele1MinZoom;

    /**
     * The mininum zoom of backTele2Camera.
     */
    private static float backTele2MinZoom;

    /**
     * First byte of the optical-zoom threshold tag as stored by init; null when the tag is missing
     * or empty, which is exactly what isOpticalZoomSupport reports.
     */
    private static Byte opticalZoomMid;

    /**
     * Offset of the first mid in record 0; parseCapability reads mid i of record k at 6 + i + 9k,
     * so the four mids fill offsets 6 to 9 of the record.
     */
    private static final int ZOOM_MID_FIRST_VALUE_INDEX = 6;
    private static final int ZOOM_MID_SECOND_VALUE_INDEX = 7;
    private static final int ZOOM_MID_THIRD_VALUE_INDEX = 8;

    private static final float ZOOM_VALUE_3X = 3.0f;
    private static final int ZOOM_MAX_VALUE_INDEX = 4;
    private static final float ZOOM_VALUE_1X = 1.0f;
    private static final float ZOOM_VALUE_10X = 10.0f;
    private static final float ZOOM_WIDE_ZOOM_MIN = 0.0f;

    /**
     * Raw type codes translated by getZoomType; any other code, negative or larger, becomes
     * UNSUPPORTED.
     */
    private static final int ZOOM_TYPE_LOSSY_ONLY = 0;
    private static final int ZOOM_TYPE_APERTURE_LOSSLESS = 1;
    private static final int ZOOM_TYPE_LOSSY_AND_LOSSLESS = 2;
    /**
     * Offset of the type code; record k reads it at 2 + 9k.
     */
    private static final int ZOOM_TYPE_INDEX = 2;
    /**
     * Mode id to bean for the modes in the capability array, cleared and refilled by every forced
     * initZoomMap; the first record for a mode wins and the special modes are added afterwards.
     */
    private static Map<Integer, ZoomBean> zoomBeanMap = new HashMap<>();
    /**
     * Scene video beans keyed first by mode id and then by a pixel, fps and stabilizer string;
     * filled once and never cleared in this class.
     */
    private static Map<Integer, Map<String, ZoomBean>> sceneZoomBeanMap = new HashMap<>();
    /**
     * Fallback video beans keyed by a mode, pixel and fps string, used only when the scene tag is
     * missing; also filled once.
     */
    private static Map<String, ZoomBean> videoZoomBeanMaps = new HashMap<>();
    /**
     * Dual-video beans keyed by the mode id stored in each dual-video record; the two getters read
     * keys 1 and 2.
     */
    private static Map<Integer, ZoomBean> dualVideoExtZoomBeanMap = new HashMap<>();
    private static final int DUAL_VIDEO_DUAL_BACK_IDX = 1;
    private static final int DUAL_VIDEO_FRONT_BACK_IDX = 2;
    /**
     * The dual-video tag must hold exactly two 9-value records, 18 values, or it is rejected.
     */
    private static final int DUAL_VIDEO_ZOOM_BEAN_NUM = 2;
    /**
     * Every mids array built here has four slots; records with fewer mids leave the tail at 0.
     */
    private static final int ZOOM_MID_LENGTH = 4;
    /**
     * Offset of the mid count; record k reads it at 5 + 9k.
     */
    private static final int ZOOM_MID_SIZE_VALUE_INDEX = 5;
    private static final int HALF = 2;
    private static final int MID_INDEX = 6;

    /**
     * All members are static, so the constructor is private and no instance is created.
     */
    private ZoomCapabilityUtil() {

    }

    /**
     * Parses one 9-value record of a capability array, picked by its record index, and keeps the
     * results for the getters; parseCapability must run before the getters, otherwise they return
     * null or 0.
     */
    private static class ZoomEntryParser {

        private ZoomType zoomType;
        /**
         * Port zoom MaxValue.
         */
        private float maxRatio;

        /**
         * Port zoom MinValue.
         */
        private float minRatio;
        /**
         * Port default ZoomValue.
         */
        private float[] mids;
        private int modeId;
        private int[] zoomArray;
        private int index;
        /**
         * Optical ratio taken from the threshold byte, 0 when absent; a value of 0 or below
         * switches off every optical adjustment in parseCapability.
         */
        private float opticalZoom;

        ZoomEntryParser(int[] zoomCapability, float ratioCap, int index) {
            zoomArray = zoomCapability;
            opticalZoom = ratioCap;
            this.index = index;
        }

        /**
         * The optical ratio is put in front only when at least one mid is configured and it
         * exceeds the first mid; with scene-based mids, records with three or more mids are left
         * alone. Example: midLen 2, mids[0] 3.0 and optical 5.0 give true, while optical 2.0 gives
         * false.
         */
        private boolean isMidApplicable(int midLen, boolean zoomMidConfigByScene) {
            if (zoomMidConfigByScene) {
                return midLen > 0 && midLen < 3 && opticalZoom > mids[0];
            }
            return midLen > 0 && opticalZoom > mids[0];
        }

        /**
         * Worked example with divisor 100 and a record of mode 0, type 1, min 100, max 800, midLen
         * 2, mids 300 and 500: minRatio 1.0, maxRatio 8.0, mids [3.0, 5.0, 0, 0]. If the mode
         * qualifies and the optical ratio is 10.0, maxRatio becomes 10.0 and mids become [10.0,
         * 3.0, 5.0, 0].
         */
        public ZoomEntryParser parseCapability(boolean zoomMidConfigByScene) {
            modeId = zoomArray[ZOOM_MDOE_ID_INDEX + index * ZOOM_BEAN_LENGTH];
            zoomType = getZoomType(zoomArray[ZOOM_TYPE_INDEX + index * ZOOM_BEAN_LENGTH]);
            // Every ratio here is divided by the array's own first value, not by ZOOM_BASE, so a
            // divisor of 1000 turns 1500 into 1.5.
            float zoomBase = zoomArray[0];
            minRatio = zoomArray[ZOOM_MIN_VALUE_INDEX + index * ZOOM_BEAN_LENGTH] / zoomBase;
            maxRatio = zoomArray[ZOOM_MAX_VALUE_INDEX + index * ZOOM_BEAN_LENGTH] / zoomBase;
            // The loop fills only the first midLen slots; the rest of the four-slot array stays 0.
            int midLen = zoomArray[ZOOM_MID_SIZE_VALUE_INDEX + index * ZOOM_BEAN_LENGTH];
            mids = new float[ZOOM_MID_LENGTH];
            for (int i = 0; i < midLen; i++) {
                mids[i] = zoomArray[ZOOM_MID_FIRST_VALUE_INDEX + i + index * ZOOM_BEAN_LENGTH] / zoomBase;
            }
            // The mode id is turned into a mode name so that it can be checked against the
            // ZoomModeData lists.
            Map<Integer, String> sceneModeIntegerStringMap = CameraSceneModeUtil.getSceneModeIntegerStringMap();
            String mappedModeName = sceneModeIntegerStringMap.get(modeId);
            // With scene-based mids, every mode outside the specific-max-zoom list counts as able
            // to use the optical ratio, whether or not it is in the optical-zoom list.
            boolean isSpecial = zoomMidConfigByScene
                    && !ZoomModeData.getSpecificMaxZoomModes().contains(mappedModeName);

            // The && binds tighter than ||, so a positive optical ratio is always required, and
            // then either a named mode in the optical-zoom list or the scene-based case above is
            // enough.
            boolean modeContainsOpticalRatio = opticalZoom > 0 && (mappedModeName != null
                    && ZoomModeData.getModeSupportOpticalZoomList().contains(mappedModeName) || isSpecial);
            if (modeContainsOpticalRatio) {
                // Aperture-lossless records may have their maximum raised to the optical ratio and
                // also get it as first mid; lossy-and-lossless records only get the mid; any other
                // type is left as parsed.
                if (zoomType == ZoomType.APERTURE_LOSSLESS) {
                    if (opticalZoom > maxRatio) {
                        maxRatio = opticalZoom;
                    }
                    if (isMidApplicable(midLen, zoomMidConfigByScene)) {
                        float[] newMids = new float[ZOOM_MID_LENGTH];
                        newMids[0] = opticalZoom;
                        // Shifts the first three mids right by one and drops the fourth, so [3, 5,
                        // 0, 0] becomes [optical, 3, 5, 0].
                        System.arraycopy(mids, 0, newMids, 1, ZOOM_MID_LENGTH - 1);
                        mids = newMids;
                    }
                } else if (zoomType == ZoomType.LOSSY_AND_LOSSLESS) {
                    if (isMidApplicable(midLen, zoomMidConfigByScene)) {
                        float[] newMids = new float[ZOOM_MID_LENGTH];
                        newMids[0] = opticalZoom;
                        System.arraycopy(mids, 0, newMids, 1, ZOOM_MID_LENGTH - 1);
                        mids = newMids;
                    }
                } else {
                    Log.pass();
                }
            }
            return this;
        }

        /**
         * These return the values from the last parseCapability call; the mids array is handed out
         * without copying.
         */
        public float[] getMid2() {
            return mids;
        }

        public float getMin2() {
            return minRatio;
        }

        public float getMax2() {
            return maxRatio;
        }

        public ZoomType getType() {
            return zoomType;
        }
    }

    /**
     * Maps raw codes 0, 1 and 2 to LOSSY_ONLY, APERTURE_LOSSLESS and LOSSY_AND_LOSSLESS; every
     * other code yields UNSUPPORTED.
     */
    private static ZoomType getZoomType(int type) {
        ZoomType zoomType = ZoomType.UNSUPPORTED;
        if (type == ZOOM_TYPE_LOSSY_ONLY) {
            zoomType = ZoomType.LOSSY_ONLY;
        } else if (type == ZOOM_TYPE_APERTURE_LOSSLESS) {
            zoomType = ZoomType.APERTURE_LOSSLESS;
        } else if (type == ZOOM_TYPE_LOSSY_AND_LOSSLESS) {
            zoomType = ZoomType.LOSSY_AND_LOSSLESS;
        } else {
            Log.pass();
        }
        return zoomType;
    }

    /**
     * Update zoom capability info.
     *
     * @param characteristics the camera characeristics.
     */
    public static void init(SilentCameraCharacteristics characteristics) {
        // init opticalZoom.
        opticalZoomMid = getOpticalZoomValue(characteristics);

        // init zoomCapability.
        zoomArrays = getZoomCapability(characteristics);
        // Derives the wide, tele and main switch ratios from the same array; a null array or one
        // shorter than 15 values leaves the earlier ratios in place, since these static fields are
        // never reset.
        initSensorChangeValue(zoomArrays);

        // The maps are built only when a capability array exists; force true makes initZoomMap
        // rebuild zoomBeanMap on every init, while the video maps, filled once, keep their first
        // content. zoomArrays[0] becomes the divisor for the video ratios.
        if (zoomArrays != null && zoomArrays.length > 0) {
            initZoomMap(characteristics, true);
            initVideoZoomCapability(zoomArrays[0]);
        }
    }

    /**
     * Judge zoom is positive.
     *
     * @return true if zoom is positive, else return false.
     */
    public static boolean isValidBackWideZoom() {
        // Positive only after initSensorChangeValue found a wide camera id and an array long
        // enough; the field starts at 0.
        return ZoomJudgeUtil.isZoomPositive(backWideMinZoom);
    }

    /**
     * Get wide zoom.
     *
     * @return wide zoom.
     */
    public static float getBackWideZoom() {
        return backWideMinZoom;
    }

    /**
     * Get tele1 zoom.
     *
     * @return tele1 zoom.
     */
    public static float getBackTele1Zoom() {
        return backTele1MinZoom;
    }

    /**
     * Get tele2 zoom.
     *
     * @return tele2 zoom.
     */
    public static float getBackTele2Zoom() {
        return backTele2MinZoom;
    }

    /**
     * Get tele1 or tele2 zoom data.
     *
     * @return zoom maximum value from tele1 and tele2 zoom.
     */
    public static float getBackTeleZoom() {
        // Both tele ratios start at 0, so with only one tele camera reported this returns that
        // camera's ratio, e.g. tele1 3.0 and tele2 0 give 3.0.
        return Math.max(backTele1MinZoom, backTele2MinZoom);
    }

    /**
     * Get the value of main and wide sensor changed.
     *
     * @return the value of main and wide sensor changed.
     */
    public static float getMainAndWideSensorChangedValue() {
        // Falls back to 1.0 when the stored main ratio is 0 or negative, for example when it was
        // read from a zero slot.
        return backMainMinZoom <= 0 ? 1.0f : backMainMinZoom;
    }

    /**
     * Get the camera type including front and back.
     *
     * @param ratio the ratio.
     * @return the camera type.
     */
    public static int getBackCameraType(float ratio) {
        // Example with main 1.0 and tele1 3.0: ratio 0.6 gives 4, 2.0 gives 2, 3.0 or more gives
        // 5, and 0 gives 0. When tele1 is 0 or below, any ratio at or above the main ratio gives
        // 2.
        int cameraType;
        if (ratio > 0 && ratio < backMainMinZoom) {
            cameraType = 4;
        } else if ((ratio >= backMainMinZoom && ratio < backTele1MinZoom)
                || (ratio >= backMainMinZoom && backTele1MinZoom <= 0)) {
            cameraType = 2;
        } else if (ratio >= backTele1MinZoom) {
            cameraType = 5;
        } else {
            cameraType = 0;
            Log.pass();
        }
        return cameraType;
    }

    /**
     * Get the back zoom bean.
     *
     * @return the back zoom bean.
     */
    public static ZoomBean getDefaultBackZoomBean() {
        // Builds the mode-0 bean directly from the back camera's characteristics, without reading
        // or changing the static maps, so it does not depend on init having run.
        SilentCameraCharacteristics backCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (backCameraCharacteristics == null) {
            return null;
        }
        int[] zoomArray = getZoomCapability(backCameraCharacteristics);
        Byte cameraOpticalZoomValue = getOpticalZoomValue(backCameraCharacteristics);
        // init opticalZoom
        float opticalZoom = cameraOpticalZoomValue != null
                ? SecurityUtil.floatValueOf(cameraOpticalZoomValue.toString()) : 0.0f;

        if (zoomArray == null) {
            return null;
        }
        int index = 0;
        int modeId = 0;
        // Example: an array of 19 values holds (19 - 1) / 9 = 2 records; leftover values short of
        // a full record are ignored.
        int count = (zoomArray.length - 1) / ZOOM_BEAN_LENGTH;
        // Stops at the first entry whose mode id is 0, the default entry. The parser then uses
        // that entry's index; without such an entry there is no default bean.
        for (; index < count; index++) {
            modeId = zoomArray[ZOOM_MDOE_ID_INDEX + index * ZOOM_BEAN_LENGTH];
            if (modeId == 0) {
                break;
            }
        }
        if (index >= count) {
            return null;
        }
        // Showing ratio and smooth-zoom flag are looked up with the mode id found above, which is
        // 0 here; a mode without a pair gets 1.0.
        Map<Integer, Float> zoomShowingRatio = getZoomShowingRatioMap(backCameraCharacteristics);
        float showingRatio = 1.0f;
        if (!zoomShowingRatio.isEmpty()) {
            showingRatio = zoomShowingRatio.getOrDefault(modeId, 1.0f);
        }
        List<Integer> smoothSceneSupportList = getSmoothZoomSceneSupportList(backCameraCharacteristics);
        boolean isSmoothZoomSceneSupport =
                !CollectionUtil.isEmptyCollection(smoothSceneSupportList) && smoothSceneSupportList.contains(modeId);
        // Decides both whether the parser limits prepending to records with fewer than three mids
        // and whether the mids are replaced below.
        boolean zoomMidConfigByScene = isZoomMidConfigByScene(backCameraCharacteristics);
        ZoomEntryParser parser = new ZoomEntryParser(zoomArray, opticalZoom, index)
                .parseCapability(zoomMidConfigByScene);
        ZoomType zoomType = parser.getType();
        float minZoom = parser.getMin2();
        float maxZoom = parser.getMax2();
        float[] rawMids = parser.getMid2();
        // Without scene-based mids, the mids come from getDefaultBackZoomBeanRawMid, which
        // re-parses the first mode-0 record with the flag off; an empty result keeps the parser's
        // own mids.
        if (!zoomMidConfigByScene) {
            float[] defaultBackZoomBeanRawMid = getDefaultBackZoomBeanRawMid(false);
            if (defaultBackZoomBeanRawMid != null && defaultBackZoomBeanRawMid.length != 0) {
                rawMids = defaultBackZoomBeanRawMid;
            }
        }
        return new ZoomBean.Builder(zoomType, backCameraCharacteristics)
                .range(new float[] {minZoom, maxZoom}).showingRatio(showingRatio)
                .rawMids(rawMids).isSmoothZoomSceneSupport(isSmoothZoomSceneSupport).build();
    }

    /**
     * Returns the mids of the first mode-0 record in the back camera's capability array, parsed
     * with the given flag, or an empty array when the tag is missing, the divisor is 0 or no
     * mode-0 record exists. getDefaultBackZoomBean treats empty as no override, while the scene
     * and video map builders pass the result to the bean unchanged.
     */
    private static float[] getDefaultBackZoomBeanRawMid(boolean zoomMidConfigByScene) {
        SilentCameraCharacteristics backCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        //get zoom range and mid
        int[] zoomArrays = getZoomCapability(backCameraCharacteristics);
        if (zoomArrays == null || zoomArrays.length == 0 || zoomArrays[0] == 0) {
            Log.error(TAG, "getDefaultBackZoomBeanRawMid error");
            return new float[0];
        }
        Byte cameraOpticalZoomValue = getOpticalZoomValue(backCameraCharacteristics);
        float ratioCap = 0;
        if (cameraOpticalZoomValue != null) {
            try {
                // The byte's decimal text is parsed, so a byte of -1 gives -1.0, which the parser
                // treats like no optical ratio because it requires a value above 0.
                ratioCap = Float.valueOf(cameraOpticalZoomValue.toString());
            } catch (NumberFormatException e) {
                Log.error(TAG, " float parse exception " + e.getMessage());
            }
        }
        int length = (zoomArrays.length - 1) / ZOOM_BEAN_LENGTH;
        for (int index = 0; index < length; index++) {
            if (zoomArrays[ZOOM_MDOE_ID_INDEX + index * ZOOM_BEAN_LENGTH] == 0) {
                ZoomEntryParser parser = new ZoomEntryParser(zoomArrays, ratioCap, index)
                        .parseCapability(zoomMidConfigByScene);
                return parser.getMid2();
            }
        }
        return new float[0];
    }

    /**
     * Reads the mode-0 bean already stored in zoomBeanMap, so while the map is being rebuilt this
     * returns an empty array until the mode-0 record has been stored.
     */
    private static float[] getDefaultZoomBeanRawMid() {
        ZoomBean defaultZoomBean = zoomBeanMap.get(0);
        if (defaultZoomBean == null) {
            return new float[0];
        }
        return defaultZoomBean.getRawMids();
    }

    /**
     * Check whether support zoom in smart zoom mode.
     *
     * @param cameraCharacteristics camera characteristics
     * @return ture if support zoom in smart zoom mode
     */
    public static boolean isSmartZoomSupported(SilentCameraCharacteristics cameraCharacteristics) {
        // Requires both the custom configuration switch and the characteristic flag equal to 1; a
        // missing flag or null characteristics give false.
        boolean isSmartZoomEnabled = CustomConfigurationUtilHelper.isSmartZoomEnabled();
        if (cameraCharacteristics == null) {
            return false;
        }
        Byte isHwSmartZoom = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_SMART_ZOOM_SUPPORT);
        if (isHwSmartZoom == null) {
            return false;
        }
        boolean isSupport = isHwSmartZoom == 1;
        return isSmartZoomEnabled && isSupport;
    }

    /**
     * Get the front dual video zoom ratio.
     *
     * @return the front dual video zoom ratio
     */
    public static float getDualVideoFrontZoom() {
        // The front tag holds the ratio times 100, e.g. 80 gives 0.8; 0 is returned when the
        // characteristics or the tag are missing.
        SilentCameraCharacteristics frontCameraCharacteristics = CameraUtil.getFrontCameraCharacteristics();
        if (frontCameraCharacteristics == null) {
            Log.info(TAG, "characteristics is null");
            return 0.0f;
        }
        Integer frontDualViewZoomRatio = frontCameraCharacteristics
                .get(CameraCharacteristicsEx.HUAWEI_DUAL_VIDEO_FRONT_ZOOM);
        if (frontDualViewZoomRatio == null) {
            Log.info(TAG, "frontDualViewZoomRatio is null");
            return 0.0f;
        }
        return frontDualViewZoomRatio / ZOOM_BASE;
    }

    /**
     * Get the extend zoom bean for front back dual video mode.
     *
     * @return the extend zoom bean.
     */
    public static ZoomBean getExtZoomBeanForFrontBack() {
        // Parsing runs at most once; later calls only read the stored map, here the bean whose
        // record carried mode id 2, or null.
        parseDualVideoZoomCapability();
        return dualVideoExtZoomBeanMap.get(DUAL_VIDEO_FRONT_BACK_IDX);
    }


    /**
     * Get the extend zoom bean for dual back video mode.
     *
     * @return the extend zoom bean.
     */
    public static ZoomBean getExtZoomBeanForDualBack() {
        parseDualVideoZoomCapability();
        return dualVideoExtZoomBeanMap.get(DUAL_VIDEO_DUAL_BACK_IDX);
    }

    /**
     * Check whether the extended dual video zoom is supported.
     *
     * @return true if the dual video zoom capability is valid and physical cameras are supported
     */
    public static boolean isExtDualVideoZoomSupport() {
        // Checks only that the back camera's dual-video tag has exactly 18 values and that
        // physical cameras are supported; nothing is parsed or stored.
        int[] dualVideoZoomCapability = CameraUtil.getBackCameraCharacteristics()
                .get(CameraCharacteristicsEx.HUAWEI_ZOOM_CAPABILITY_DUAL_VIDEO);
        if (dualVideoZoomCapability == null || dualVideoZoomCapability.length != ZOOM_BEAN_LENGTH
                * DUAL_VIDEO_ZOOM_BEAN_NUM) {
            Log.info(TAG, "dualVideoZoomCapability is invalid + " + Arrays.toString(dualVideoZoomCapability));
            return false;
        }
        if (!CameraUtil.isTwinsSupportPhyCam()) {
            Log.error(TAG, "mismatch version between apk and emui: not support physical camera of dual video");
            return false;
        }
        return true;
    }

    /**
     * Parse the dual video zoom capability.
     */
    public static void parseDualVideoZoomCapability() {
        // Once any bean is stored the map is never rebuilt, so later calls see the first parse
        // even if the characteristics change.
        if (!dualVideoExtZoomBeanMap.isEmpty()) {
            Log.info(TAG, "dualVideoExtZoomBeanMap has been init");
            return;
        }

        SilentCameraCharacteristics backCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (backCameraCharacteristics == null) {
            Log.error(TAG, "back camera characteristics is null");
            return;
        }

        int[] dualVideoZoomCapability = backCameraCharacteristics
                .get(CameraCharacteristicsEx.HUAWEI_ZOOM_CAPABILITY_DUAL_VIDEO);
        if (dualVideoZoomCapability == null || dualVideoZoomCapability.length != ZOOM_BEAN_LENGTH
                * DUAL_VIDEO_ZOOM_BEAN_NUM) {
            Log.info(TAG, "dualVideoZoomCapability is invalid");
            return;
        }
        Log.debug(TAG, "parseDualVideoZoomCapability halZoomCap:" + Arrays.toString(dualVideoZoomCapability));

        // parse the capability data and save into map
        Map<Integer, Float> zoomShowingRatio = getZoomShowingRatioMap(backCameraCharacteristics);
        List<Integer> smoothSceneSupportList = getSmoothZoomSceneSupportList(backCameraCharacteristics);
        for (int index = 0; index < DUAL_VIDEO_ZOOM_BEAN_NUM; index++) {
            // Dual-video records have no divisor slot: mode id at offset 0, type at 1, min at 2,
            // max at 3, offset 4 not read, and four mids at 5 to 8, all divided by 100. Example:
            // 1, 1, 100, 600 gives mode 1, APERTURE_LOSSLESS and a range of 1.0 to 6.0.
            int modeIdIdx = index * ZOOM_BEAN_LENGTH;
            int modeId = dualVideoZoomCapability[modeIdIdx];
            int typeIdx = 1 + index * ZOOM_BEAN_LENGTH;
            int type = dualVideoZoomCapability[typeIdx];

            int minIdx = 2 + index * ZOOM_BEAN_LENGTH;
            float minZoom = dualVideoZoomCapability[minIdx] / ZOOM_BASE;

            int maxIdx = 3 + index * ZOOM_BEAN_LENGTH;
            float maxZoom = dualVideoZoomCapability[maxIdx] / ZOOM_BASE;

            // Unlike parseCapability, all four mid slots are read with no count field and no
            // optical adjustment.
            float[] mids = new float[ZOOM_MID_LENGTH];
            for (int i = 0; i < mids.length; i++) {
                mids[i] = dualVideoZoomCapability[i + 5 + index * ZOOM_BEAN_LENGTH] / ZOOM_BASE;
            }
            // Both records take the showing ratio and smooth-zoom flag of the twins-video mode
            // looked up by name, not those of their own mode ids.
            float showingRatio = 1.0f;
            if (!zoomShowingRatio.isEmpty()) {
                showingRatio = zoomShowingRatio.getOrDefault(
                        CameraSceneModeUtil.getSceneModeEnum("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode"),
                        1.0f);
            }
            boolean isSmoothZoomSceneSupport =
                    !CollectionUtil.isEmptyCollection(smoothSceneSupportList)
                            && smoothSceneSupportList.contains(CameraSceneModeUtil.getSceneModeEnum(
                                    "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode"));
            // save the parsed data into map
            ZoomBean bean = new ZoomBean.Builder(getZoomType(type), backCameraCharacteristics)
                    .range(new float[] {minZoom, maxZoom}).showingRatio(showingRatio)
                    .rawMids(mids).isSmoothZoomSceneSupport(isSmoothZoomSceneSupport).build();
            // A repeated mode id overwrites the earlier bean, and ids other than 1 and 2 are
            // stored but never returned by the two getters.
            dualVideoExtZoomBeanMap.put(modeId, bean);

            // add log output
            Log.debug(TAG, "parseDualVideoZoomCapability: " + dualVideoExtZoomBeanMap.get(modeId));
        }
    }

    /**
     * Update video zoom capability info.
     *
     * @param divisor the divisor of the zoom values.
     */
    public static void initVideoZoomCapability(int divisor) {
        // The scene tag takes precedence; the special-zoom tag is consulted only when the scene
        // tag is missing or empty, so each call fills at most one of the two video maps.
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (cameraCharacteristics == null) {
            return;
        }
        int[] sceneZoomModeArray = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_SCENE_ZOOM_CAPABILITY);
        if (sceneZoomModeArray == null || sceneZoomModeArray.length == 0) {
            //invalid scene zoom data, try to get the video zoom data
            int[] videoZoomModeArray =
                    cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_SPECIAL_ZOOM_CAPABILITY);
            if (videoZoomModeArray != null && videoZoomModeArray.length != 0) {
                initVideoZoomMap(cameraCharacteristics, videoZoomModeArray, divisor);
            }
            return;
        }
        initSceneZoomMap(cameraCharacteristics, sceneZoomModeArray, divisor);
    }

    private static void initSceneZoomMap(SilentCameraCharacteristics cameraCharacteristics, int[] zoomArray,
                                         int divisor) {
        Log log = Log.begin(TAG, "initSceneZoomMap");
        // Filled once: a later init, even with other characteristics, keeps the first scene map.
        if (!sceneZoomBeanMap.isEmpty()) {
            return;
        }
        if (zoomArray.length <= 0) {
            Log.debug(TAG, "sceneZoomModeArray.length = 0");
            return;
        }
        // The divisor is zoomArrays[0] passed from init; with 0 nothing is stored rather than
        // dividing by it.
        if (divisor == 0) {
            Log.error(TAG, "zoomArray init error divisor is zero");
            return;
        }
        Log.debug(TAG, "sceneZoomModeArray" + Arrays.toString(zoomArray));

        // Example: 22 values give 2 records of 11; a partial trailing record is dropped.
        int length = zoomArray.length / SCENE_ZOOM_ARRAY_LENGTH;

        // mid maybe equals maxRatio
        boolean zoomMidConfigByScene = isZoomMidConfigByScene(cameraCharacteristics);
        Map<Integer, Float> zoomShowingRatio = getZoomShowingRatioMap(cameraCharacteristics);
        List<Integer> smoothSceneSupportList = getSmoothZoomSceneSupportList(cameraCharacteristics);

        for (int index = 0; index < length; index++) {
            int modeId = zoomArray[index * SCENE_ZOOM_ARRAY_LENGTH];
            int pixel = zoomArray[index * SCENE_ZOOM_ARRAY_LENGTH + 1];
            int fps = zoomArray[index * SCENE_ZOOM_ARRAY_LENGTH + SCENE_ZOOM_CAPABILITY_INDEX_TWO];
            int suggestedStabilizerType = zoomArray[index * SCENE_ZOOM_ARRAY_LENGTH + SCENE_ZOOM_CAPABILITY_INDEX_THREE];
            // Example: divisor 100 with min 100 and max 1500 gives the range 1.0 to 15.0.
            float minZoom = zoomArray[index * SCENE_ZOOM_ARRAY_LENGTH + SCENE_ZOOM_CAPABILITY_INDEX_FOUR] / (float)divisor;
            float maxZoom = zoomArray[index * SCENE_ZOOM_ARRAY_LENGTH + SCENE_ZOOM_CAPABILITY_INDEX_FIVE] / (float)divisor;
            float showingRatio = 1.0f;
            if (!zoomShowingRatio.isEmpty()) {
                showingRatio = zoomShowingRatio.getOrDefault(zoomArray[index * SCENE_ZOOM_ARRAY_LENGTH], 1.0f);
            }
            boolean isSmoothZoomSceneSupport = !CollectionUtil.isEmptyCollection(smoothSceneSupportList)
                    && smoothSceneSupportList.contains(zoomArray[index * SCENE_ZOOM_ARRAY_LENGTH]);
            // Scene beans are always NORMAL_VIDEO and carry the back camera's mode-0 mids, which
            // are re-read from the characteristics for each record.
            ZoomBean bean = new ZoomBean.Builder(ZoomType.NORMAL_VIDEO, cameraCharacteristics)
                    .range(new float[] {minZoom, maxZoom}).showingRatio(showingRatio)
                    .rawMids(getDefaultBackZoomBeanRawMid(zoomMidConfigByScene))
                    .isSmoothZoomSceneSupport(isSmoothZoomSceneSupport).build();
            // The key leaves out the mode because the outer map is keyed by mode; pixel 1080, fps
            // 30 and stabilizer 1 give 1080x30_1, the form callers pass to getVideoZoomBean.
            String mapKey = getMapKey(pixel, fps, suggestedStabilizerType);
            Log.debug(TAG, "mapKey = " + mapKey);

            // computeIfAbsent at both levels keeps the first bean for a repeated mode and key; the
            // bean built for the repeat is discarded.
            sceneZoomBeanMap.computeIfAbsent(modeId, integer -> new HashMap<>(10))
                    .computeIfAbsent(mapKey, s -> bean);
        }
        printZoomBean();
        log.end();
    }

    private static void initVideoZoomMap(SilentCameraCharacteristics cameraCharacteristics, int[] zoomArray,
                                         int divisor) {
        Log log = Log.begin(TAG, "initVideoZoomMap");
        if (!videoZoomBeanMaps.isEmpty()) {
            return;
        }
        if (zoomArray.length <= 0) {
            Log.debug(TAG, "videoZoomModeArray.length = 0");
            return;
        }
        if (divisor == 0) {
            Log.error(TAG, "zoomArray init error divisor is 0");
            return;
        }
        Log.debug(TAG, "videoZoomModeArray = " + Arrays.toString(zoomArray));
        // Ten values per record; a partial trailing record is dropped.
        int length = zoomArray.length / SPEC_ZOOM_ARRAY_LENGTH;

        // mid maybe equals maxRatio
        boolean zoomMidConfigByScene = isZoomMidConfigByScene(cameraCharacteristics);
        Map<Integer, Float> zoomShowingRatio = getZoomShowingRatioMap(cameraCharacteristics);
        List<Integer> smoothSceneSupportList = getSmoothZoomSceneSupportList(cameraCharacteristics);

        for (int index = 0; index < length; index++) {
            String key;
            int sceneMode = zoomArray[index * SPEC_ZOOM_ARRAY_LENGTH];
            int pixel = zoomArray[index * SPEC_ZOOM_ARRAY_LENGTH + 1];
            int fps = zoomArray[index * SPEC_ZOOM_ARRAY_LENGTH + 2];
            float minZoom = zoomArray[index * SPEC_ZOOM_ARRAY_LENGTH + 3] / (float)divisor;
            float maxZoom = zoomArray[index * SPEC_ZOOM_ARRAY_LENGTH + 4] / (float)divisor;
            float showingRatio = 1.0f;
            if (!zoomShowingRatio.isEmpty()) {
                showingRatio = zoomShowingRatio.getOrDefault(zoomArray[index * SPEC_ZOOM_ARRAY_LENGTH], 1.0f);
            }
            boolean isSmoothZoomSceneSupport = !CollectionUtil.isEmptyCollection(smoothSceneSupportList)
                    && smoothSceneSupportList.contains(zoomArray[index * SPEC_ZOOM_ARRAY_LENGTH]);
            ZoomBean bean = new ZoomBean.Builder(ZoomType.NORMAL_VIDEO, cameraCharacteristics)
                    .range(new float[]{minZoom, maxZoom}).showingRatio(showingRatio)
                    .rawMids(getDefaultBackZoomBeanRawMid(zoomMidConfigByScene))
                    .isSmoothZoomSceneSupport(isSmoothZoomSceneSupport).build();
            // Unlike the scene map the mode is part of this key, e.g. mode 5, pixel 1080 and fps
            // 30 give 5x1080_30.
            key = getMapKey(sceneMode, pixel, fps);
            Log.debug(TAG, "mapKey = " + key);
            // The first record for a key wins; later records with the same key are dropped.
            if (videoZoomBeanMaps.get(key) == null) {
                Log.debug(TAG, "put " + key + "into videoZoomBeanMaps");
                videoZoomBeanMaps.put(key, bean);
            }
        }
        for (Map.Entry<String, ZoomBean> entry : videoZoomBeanMaps.entrySet()) {
            printZoomBean(entry);
        }
        Log.debug(TAG, "videoZoomMap size is " + videoZoomBeanMaps.entrySet().size());
        log.end();
    }

    /**
     * Logs each scene bean, grouped under the mode name its mode id maps to.
     */
    private static void printZoomBean() {
        for (Map.Entry<Integer, Map<String, ZoomBean>> entry : sceneZoomBeanMap.entrySet()) {
            Log.debug(TAG, "current mode = "
                    + CameraSceneModeUtil.getSceneModeIntegerStringMap().get(entry.getKey()));
            for (Map.Entry<String, ZoomBean> zoomBeanEntry : entry.getValue().entrySet()) {
                printZoomBean(zoomBeanEntry);
            }
        }
    }

    private static void printZoomBean(Map.Entry<String, ZoomBean> entry) {
        Log.debug(TAG, "zoom bean id : " + entry.getKey() + " max : " + entry.getValue().getMax()
                + " min : " + entry.getValue().getMin() + " mid[0] : " + entry.getValue().getMids()[0]
                + " mid[1] : " + entry.getValue().getMids()[1] + " mid[2] : " + entry.getValue().getMids()[2]
                + " mid[3] : " + entry.getValue().getMids()[3]);
    }

    /**
     * Joins three ints as first x second _ third; the scene map passes pixel, fps and stabilizer,
     * the fallback video map passes mode, pixel and fps.
     */
    private static String getMapKey(int mode, int pixel, int framerate) {
        return String.valueOf(mode) + "x" + String.valueOf(pixel) + "_" + String.valueOf(framerate);
    }
    /**
     * Update zoomMap and zoom capability value.
     *
     * @param characteristics the Camera characteristics.
     * @param force           whether force to update zoom capability or not.
     */
    public static void initZoomMap(SilentCameraCharacteristics characteristics, boolean force) {
        // A forced call always rebuilds; an unforced one is skipped once the map has content.
        if (!zoomBeanMap.isEmpty() && !force) {
            return;
        }

        float cameraOpticalZoom = 0;
        try {
            // Uses the byte stored by init, not one read from the given characteristics; a null
            // byte leaves the optical ratio at 0.
            if (opticalZoomMid != null) {
                cameraOpticalZoom = Float.valueOf(opticalZoomMid.toString());
            }
        } catch (NumberFormatException e) {
            Log.error(TAG, " float parse exception " + e.getMessage());
            return;
        }

        // Reads the static array stored by init, whatever characteristics were passed; a zero
        // divisor stops the build and leaves the map as it was.
        if (zoomArrays[0] == 0) {
            Log.error(TAG, "ZoomArray init error divisor is 0");
            return;
        }

        // the first value is the divisor, then every ZOOM_BEAN_LENGTH values describe one mode.
        int length = (zoomArrays.length - 1) / ZOOM_BEAN_LENGTH;
        initZoomMap(characteristics, zoomArrays, cameraOpticalZoom, length);
    }

    /**
     * Judge whether zoom is configured by scene or not.
     *
     * @param cameraCharacteristics the Camera characteristics
     * @return true if zoom is configured by scene
     */
    public static boolean isZoomMidConfigByScene(SilentCameraCharacteristics cameraCharacteristics) {
        // Front cameras use their own front capability check; every other camera reads the
        // full-zoom flag of the default camera, not of the passed characteristics, so the answer
        // is the same for all non-front cameras.
        if (CameraUtil.isFrontCamera(cameraCharacteristics)) {
            return CameraUtilHelper.frontZoomCapabilitySupported(cameraCharacteristics);
        }
        SilentCameraCharacteristics backCameraCharacteristics =
                GlobalCameraManager.getInstance().getCharacteristics(GlobalCameraManager.getInstance().getDefaultCameraId());
        if (backCameraCharacteristics == null) {
            return false;
        }
        Byte byte1 = backCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_FULL_ZOOM_CAPABILITY_SUPPORTED);
        return byte1 != null && byte1 == 1;
    }

    /**
     * check if platform support unlimited zoom.
     * @param cameraCharacteristics the Camera characteristics
     * @return If the platform support unlimited zoom
     */
    public static boolean isNextGenerationZoomSupported(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        // Any non-empty capability array counts, including one that getZoomCapability borrowed
        // from the back camera.
        int[] zoomCapability = getZoomCapability(cameraCharacteristics);
        if (zoomCapability == null || zoomCapability.length == 0) {
            return false;
        }
        return true;
    }

    /**
     * check if platform support smooth zoom in click action.
     *
     * @return If support smooth zoom in click action
     */
    public static boolean isClickSmoothZoomSupport() {
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (cameraCharacteristics == null) {
            return false;
        }
        // Needs the back camera's target-zoom-ratio flag and the platform check from AbilityUtil;
        // null back characteristics give false.
        return isTargetZoomRatioSupport() && AbilityUtil.isQualcommPlatform();
    }

    /**
     * check if platform support special zoom in click action.
     *
     * @param     cameraCharacteristics
     * @return If support special zoom in click action
     */
    public static boolean isCustSpecialQuickChoiceSupport(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return false;
        }
        Byte cust = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_ENABLE_CUST_SPECIAL_QUICK_CHOICE);
        // True only when the flag is present and exactly 1.
        return cust != null && cust == 1;
    }

    /**
     * Init sensor change value.
     * @param zoomArrays zoom capability array
     */
    private static void initSensorChangeValue(int[] zoomArrays) {
        if (zoomArrays == null || zoomArrays.length < ZOOM_ARRAY_LENGTH) {
            return;
        }
        int index = ZOOM_ARRAY_LENGTH;
        // Each ratio is read only when the camera ability reports an id for that camera; an empty
        // id leaves the ratio as it was.
        if (!StringUtil.isEmptyString(HwCameraAdapterWrap.getCameraAbility().getWideAngleId())) {
            // Ratios here are always divided by 100, not by the array's own divisor.
            backWideMinZoom = zoomArrays[BACK_ZOOM_ARRAY_LENGTH] / ZOOM_BASE;
            Log.debug(TAG, "backWideMinZoom = " + backWideMinZoom);
        }
        if (!StringUtil.isEmptyString(HwCameraAdapterWrap.getCameraAbility().getSecondTeleId())) {
            // Tele2 is read first, at index 15; tele1 then takes the next slot, 16 when tele2
            // exists and 15 when it does not. Example with both ids and values 1000 and 300 at 15
            // and 16: tele2 10.0 and tele1 3.0.
            backTele2MinZoom = zoomArrays[index] / ZOOM_BASE;
            Log.debug(TAG, "backTele2MinZoom = " + backTele2MinZoom);
            index++;
        }

        if (!StringUtil.isEmptyString(HwCameraAdapterWrap.getCameraAbility().getFirstTeleId())) {
            backTele1MinZoom = zoomArrays[index] / ZOOM_BASE;
            Log.debug(TAG, "backTele1MinZoom = " + backTele1MinZoom);
        }

        initBackMainMinZoom(zoomArrays);
    }

    /**
     * Init back main min zoom value.
     *
     * @param zoomArrays The zoom capability of back physical camera.
     */
    private static void initBackMainMinZoom(int[] zoomArrays) {
        // Without a wide camera, index 12 is the main ratio; with one, the scan takes the highest
        // index from 18 down to 15 holding a non-zero value, e.g. 1000, 300, 0, 0 at 15 to 18 give
        // 3.0. If all four are 0, the previous value stays.
        if (StringUtil.isEmptyString(HwCameraAdapterWrap.getCameraAbility().getWideAngleId())) {
            backMainMinZoom = zoomArrays[BACK_ZOOM_ARRAY_LENGTH] / ZOOM_BASE;
            Log.debug(TAG, "backMainMinZoom = " + backMainMinZoom);
            return;
        }

        int index = ZOOM_ARRAY_LENGTH + ZOOM_MID_LENGTH - 1;
        while (index >= ZOOM_ARRAY_LENGTH) {
            if (zoomArrays[index] != 0) {
                backMainMinZoom = zoomArrays[index] / ZOOM_BASE;
                Log.debug(TAG, "backMainMinZoom = " + backMainMinZoom);
                return;
            }
            index--;
        }
    }

    private static void initZoomMap(SilentCameraCharacteristics characteristics, int[] zoomArrays,
                                    float cameraOpticalZoom, int length) {
        if (zoomBeanMap == null) {
            return;
        }

        // Cleared before refilling so that modes gone from the capability disappear; callers
        // holding the map from getZoomMap see the same object change.
        zoomBeanMap.clear();
        List<Integer> smoothSceneSupportList = getSmoothZoomSceneSupportList(characteristics);

        // for the cameras 5 and 6, take the smooth zoom list and zoom arrays of the back camera
        if (isSmoothZoomSceneSupport()) {
            SilentCameraCharacteristics backOpenCamera1 =
                    GlobalCameraManager.getInstance().getCharacteristicsByType(5);
            SilentCameraCharacteristics backOpenCamera2 =
                    GlobalCameraManager.getInstance().getCharacteristicsByType(6);
            // Reference comparison: only when the passed characteristics are the very objects
            // returned for camera types 5 and 6 are the back camera's list and array used; the
            // optical ratio stays the one passed in.
            if (characteristics == backOpenCamera1 || characteristics == backOpenCamera2) {
                smoothSceneSupportList = getSmoothZoomSceneSupportList(CameraUtil.getBackCameraCharacteristics());
                int[] zoomCapability = getZoomCapability(CameraUtil.getBackCameraCharacteristics());
                if (zoomCapability != null && zoomCapability.length > 0) {
                    length = (zoomCapability.length - 1) / ZOOM_BEAN_LENGTH;
                    zoomArrays = zoomCapability;
                }
            }
        }

        initZoomMap(characteristics, zoomArrays, cameraOpticalZoom, length, smoothSceneSupportList);

        // Special modes are added after the capability records, so records for the
        // ultra-high-pixel modes take precedence, while the distributed-camera beans always
        // overwrite.
        initSpecialModeZoomBean(characteristics);
    }

    private static void initZoomMap(SilentCameraCharacteristics characteristics, int[] zoomArrays,
                                    float cameraOpticalZoom, int length, List<Integer> smoothSceneSupportList) {
        // mid maybe equals maxRatio
        boolean zoomMidConfigByScene = isZoomMidConfigByScene(characteristics);
        Map<Integer, Float> zoomShowingRatio = getZoomShowingRatioMap(characteristics);

        // For each record: showing ratio and smooth flag by mode id, parse, optional mid override,
        // then store.
        for (int index = 0; index < length; index++) {
            int modeId = zoomArrays[ZoomCapabilityUtil.ZOOM_MDOE_ID_INDEX + index * ZoomCapabilityUtil.ZOOM_BEAN_LENGTH];
            float showingRatio = 1.0f;
            if (!zoomShowingRatio.isEmpty()) {
                showingRatio = zoomShowingRatio.getOrDefault(modeId, 1.0f);
            }
            boolean isSmoothZoomSceneSupport = !CollectionUtil.isEmptyCollection(smoothSceneSupportList)
                    && smoothSceneSupportList.contains(modeId);
            // The divisor is the same for every record, so a zero divisor skips them all; the
            // public initZoomMap returns earlier in that case, but the type 5 and 6 swap can bring
            // in a different array.
            if (zoomArrays[0] == 0) {
                continue;
            }

            ZoomEntryParser parser = new ZoomEntryParser(zoomArrays, cameraOpticalZoom, index)
                    .parseCapability(zoomMidConfigByScene);
            ZoomType zoomType = parser.getType();
            float minZoom = parser.getMin2();
            float maxZoom = parser.getMax2();
            float[] rawMids = parser.getMid2();
            // Without scene-based mids, each record takes the mids of the mode-0 bean already
            // stored; since the map was just cleared, the mode-0 record and the records before it
            // keep their own mids.
            if (!zoomMidConfigByScene) {
                float[] defaultZoomBeanRawMid = getDefaultZoomBeanRawMid();
                if (defaultZoomBeanRawMid != null && defaultZoomBeanRawMid.length != 0) {
                    rawMids = defaultZoomBeanRawMid;
                }
            }
            ZoomBean bean = new ZoomBean.Builder(zoomType, characteristics)
                    .range(new float[] {minZoom, maxZoom}).showingRatio(showingRatio)
                    .rawMids(rawMids).isSmoothZoomSceneSupport(isSmoothZoomSceneSupport).build();
            // Negative mode ids are parsed but never stored.
            if (modeId < 0) {
                continue;
            }
            // The first record for a mode id wins; later duplicates are dropped.
            if (zoomBeanMap.get(modeId) == null) {
                zoomBeanMap.put(modeId, bean);
            }
        }
    }

    /**
     * Ultra-high-pixel modes get a 1x-only range with all mids at 1x unless the capability already
     * supplied them; the distributed-camera modes always get a lossy-and-lossless bean from 1x to
     * 10x with mids 10, 3, 1 and 0.
     */
    private static void initSpecialModeZoomBean(SilentCameraCharacteristics characteristics) {
        Integer ultraPhotoModeId = CameraSceneModeUtil.getSceneModeMap()
                .get("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode");
        Integer aiUltraPhotoModeId = CameraSceneModeUtil.getSceneModeMap()
                .get("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode");
        ZoomBean ultraHighPixelModeZoomBean = new ZoomBean.Builder(ZoomType.UNSUPPORTED, characteristics)
                .range(new float[] {ZOOM_VALUE_1X, ZOOM_VALUE_1X}).showingRatio(1.0f)
                .rawMids(new float[] {ZOOM_VALUE_1X, ZOOM_VALUE_1X, ZOOM_VALUE_1X, ZOOM_VALUE_1X}).build();

        ZoomBean distributedCameraModeZoomBean = new ZoomBean.Builder(
                        ZoomType.LOSSY_AND_LOSSLESS, characteristics)
                .range(new float[] {ZOOM_VALUE_1X, ZOOM_VALUE_10X}).showingRatio(1.0f)
                .rawMids(new float[] {ZOOM_VALUE_10X, ZOOM_VALUE_3X, ZOOM_VALUE_1X, ZOOM_WIDE_ZOOM_MIN}).build();
        // Both ultra-high-pixel modes share one bean instance, as do the two distributed-camera
        // modes.
        if (!zoomBeanMap.containsKey(ultraPhotoModeId)) {
            zoomBeanMap.put(ultraPhotoModeId, ultraHighPixelModeZoomBean);
        }
        if (!zoomBeanMap.containsKey(aiUltraPhotoModeId)) {
            zoomBeanMap.put(aiUltraPhotoModeId, ultraHighPixelModeZoomBean);
        }

        // add distributed zoom info
        Integer distributedPhotoModeId = CameraSceneModeUtil.getSceneModeMap().get(
                "com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode");
        Integer distributedVideoModeId = CameraSceneModeUtil.getSceneModeMap().get(
                "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode");
        // A distributed mode name missing from the scene-mode map yields null and is skipped.
        if (distributedPhotoModeId != null) {
            zoomBeanMap.put(distributedPhotoModeId, distributedCameraModeZoomBean);
        }
        if (distributedVideoModeId != null) {
            zoomBeanMap.put(distributedVideoModeId, distributedCameraModeZoomBean);
        }
    }

    /**
     * Get video ZoomBean map size.
     *
     * @return Put in zoomBeanMap's size
     */
    public static int getVideoZoomBeanSize() {
        // Counts modes in the scene map when it has any, otherwise resolution keys in the fallback
        // map, so the number means different things depending on which map was filled.
        int size = videoZoomBeanMaps.size();
        if (sceneZoomBeanMap.size() > 0) {
            size = sceneZoomBeanMap.size();
        }
        return size;
    }

    /**
     * Get video zoom bean by mode.
     *
     * @param mode              Mode
     * @param defaultZoomBeanId Default zoom bean ID
     * @return The video zoom bean
     */
    public static ZoomBean getVideoZoomBean(int mode, String defaultZoomBeanId) {
        // An empty id gives null. When the scene map has content only it is searched, by mode and
        // then by pixel, fps and stabilizer key; otherwise the fallback map is used, only for the
        // video and pro-video modes, with a key that includes the mode.
        if (TextUtils.isEmpty(defaultZoomBeanId)) {
            return null;
        }
        ZoomBean zoomBean = null;
        if (sceneZoomBeanMap.size() > 0) {
            Map<String, ZoomBean> sceneZoomBeanIdMap = sceneZoomBeanMap.get(mode);
            if (sceneZoomBeanIdMap == null || sceneZoomBeanIdMap.isEmpty()) {
                return null;
            }
            zoomBean = sceneZoomBeanIdMap.get(defaultZoomBeanId);
        } else {
            if (CameraSceneModeUtil.getSceneModeEnum("com.huawei.camera2.mode.video.VideoMode") == mode
                    || CameraSceneModeUtil.getSceneModeEnum("com.huawei.camera2.mode.provideo.ProVideoMode") == mode) {
                zoomBean = videoZoomBeanMaps.get(defaultZoomBeanId);
            }
        }
        return zoomBean;
    }

    /**
     * Get the map.
     *
     * @return The value of the zoom bean map
     */
    public static Map<Integer, ZoomBean> getZoomMap() {
        // Returns the live map, not a copy; a forced initZoomMap clears and refills it in place.
        return zoomBeanMap;
    }

    /**
     * Get zoom capalibity from HAL.
     *
     * @param cameraCharacteristics the camera characteristics
     * @return the zoom capabilities.
     */
    public static int[] getZoomCapability(SilentCameraCharacteristics cameraCharacteristics) {
        // Null characteristics give an empty array; a missing tag falls back to the back camera's
        // tag, and the result is null when that is missing as well. Layout: divisor first, then
        // 9-value records.
        if (cameraCharacteristics == null) {
            return new int[0];
        }
        int[] zoomCapability = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_WIDE_ANGLE_ZOOM_CAPABILITY);
        if (zoomCapability == null) {
            Log.debug(TAG, "Zoom capability is null from physical characteristics.");
            zoomCapability = CameraUtil.getBackCameraCharacteristics().get(
                    CameraCharacteristicsEx.HUAWEI_WIDE_ANGLE_ZOOM_CAPABILITY);
        }
        return zoomCapability;
    }

    /**
     * Get zoom perfermances from HAL.
     *
     * @param cameraCharacteristics the camera characteristics
     * @return the zoom performances.
     */
    public static int[] getZoomPerformances(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return new int[0];
        }
        // Never null: a missing tag gives an empty array.
        int[] performances = cameraCharacteristics.get(CameraCharacteristicsEx.HW_ZOOM_PERFORMANCE);
        return performances == null ? new int[0] : performances;
    }

    /**
     * If bigAperture and optical could support, then zoom is supported.
     *
     * @param cameraCharacteristics the camera characteristics
     * @return true if support bigAperture
     */
    public static boolean isBigApertureZoomSupported(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return false;
        }
        // Requires both the first optical threshold byte and the big-aperture threshold to exceed
        // 1.
        byte[] bytes = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_OPTICAL_ZOOM_THRESHOLD);
        if (bytes == null || bytes[0] <= 1) {
            return false;
        }
        Byte bThreshold = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_BIG_APERTURE_ZOOM_THRESHOLD);
        return bThreshold != null && bThreshold > 1;
    }

    /**
     * Check whether the zoom capability array has been initialized.
     *
     * @return true if the zoom capability array is not empty
     */
    public static boolean isZoomArrayInit() {
        // True once init has stored a non-empty capability array.
        return zoomArrays != null && zoomArrays.length != 0;
    }

    /**
     * Check whether raw on mode disabled zoom.
     *
     * @param cameraCharacteristics the camera characteristics
     * @return true if raw on scene disable zoom
     */
    public static boolean isZoomDisabledWhenRawOn(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return false;
        }

        // True only when the supported capture sizes include the 40M or 48M constant size; null or
        // no sizes give false.
        Size[] size = SizeUtil.getCaptureSupports(cameraCharacteristics);
        if (size == null || size.length == 0) {
            return false;
        }

        List<Size> supportSizes = Arrays.asList(size);
        return supportSizes.contains(ConstantValue.CAMERA_RESOLUTION_40M) ||
                supportSizes.contains(ConstantValue.CAMERA_RESOLUTION_48M);
    }

    /**
     * Check current resolution can be displayed in wide-lens by mode.
     * @param mode The current mode.
     * @param isRawOn Whether raw on.
     * @return True only when this mode support wide-lens and raw switch is off.
     */
    public static boolean canShowWideLensResolutionByMode(Mode mode, boolean isRawOn) {
        // if mode or capture flow is null or not CaptureFlowImpl, this mode does not support wide-lens.
        if (mode == null || !(mode.getCaptureFlow() instanceof CaptureFlowImpl)) {
            return false;
        }

        // if it is superMacroMode, dont support canShowWideLensResolutionByMode.
        if (!"com.huawei.camera2.mode.supermacro.SuperMacroMode".equals(mode.getModeName())
                && isPostProcessSupport(mode.getCaptureFlow().getRequestBuilder())) {
            // Super macro mode is excluded; otherwise it takes post-processing support on both the
            // characteristics and the request, a mode bean whose minimum is below the wide ratio,
            // and raw off.
            if (isWideLensSupportByMode(mode.getModeName()) && !isRawOn) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check the mode whether support wide lens or not.
     *
     * @param mode the current mode
     * @return true if support wide-lens
     */
    public static boolean isWideLensSupportByMode(String mode) {
        // Uses the bean in zoomBeanMap, so it returns false until initZoomMap has stored the mode.
        // Example with scene-based mids and showing ratio 1.2: a minimum of 0.6 is below 1.2,
        // giving true; without scene-based mids the limit is 1.0.
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (cameraCharacteristics == null) {
            return false;
        }
        int[] zoomCapability = getZoomCapability(cameraCharacteristics);
        if (zoomCapability == null || zoomCapability.length == 0 || zoomCapability[0] == 0) {
            return false;
        }
        int modeId = CameraSceneModeUtil.getSceneModeEnum(mode);
        ZoomBean zoomBean = getZoomMap().get(modeId);
        if (zoomBean == null) {
            return false;
        }

        float wideRatio = isZoomMidConfigByScene(cameraCharacteristics) ? 1.0f * zoomBean.getShowingRatio() : 1.0f;
        // Strict comparison: a minimum equal to the wide ratio does not count.
        boolean mode1xDefault = zoomBean.getMin() < wideRatio;
        return mode1xDefault;
    }

    /**
     * Check whether the back camera supports target zoom ratio.
     *
     * @return is target zoom ratio supported
     */
    public static boolean isTargetZoomRatioSupport() {
        // Reads only the back camera's flag; 1 means supported, a missing flag or any other value
        // means not.
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (cameraCharacteristics == null) {
            return false;
        }
        Byte smoothZoomSupport = cameraCharacteristics.get(CameraCharacteristicsEx.HW_TARGET_ZOOM_RATIO_SUPPORTED);
        return smoothZoomSupport != null && smoothZoomSupport.intValue() == 1;
    }


    /**
     * check if platform support smooth zoom depend on modules init or not.
     *
     * @return If support smooth zoom
     */
    public static boolean isSmoothZoomSceneSupport() {
        // Mode id 0 in the back camera's smooth-zoom list is treated as the general switch;
        // initZoomMap uses it to decide whether camera types 5 and 6 borrow the back camera's
        // data.
        List<Integer> smoothSceneSupportList = getSmoothZoomSceneSupportList(
                CameraUtil.getBackCameraCharacteristics());
        return !CollectionUtil.isEmptyCollection(smoothSceneSupportList)
                && smoothSceneSupportList.contains(0);
    }

    /**
     * Get if slowMotion no zoom.
     *
     * @param characteristics the camera characteristics
     * @return true if supported
     */
    public static boolean isSupportZoomBySlowMotion(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        Byte noZoom = characteristics.get(CameraCharacteristicsEx.HUAWEI_SLOWMOTION_NO_ZOOM);
        // Reports support unless the no-zoom flag is exactly 1; a missing flag means zoom is
        // allowed.
        return noZoom == null || noZoom != 1;
    }

    /**
     * Check whether the zoom equals the back wide zoom.
     *
     * @param newZoom the zoom to compare
     * @return true if equal
     */
    public static boolean isEqualsBackWideZoom(float newZoom) {
        // Compares exactly with the stored wide ratio, which starts at 0, so 0 matches until a
        // wide ratio has been set.
        return backWideMinZoom == newZoom;
    }

    /**
     * Get the value of zoom rapid.
     *
     * @return the value of zoom rapid.
     */
    public static float getRapidZoomRatio() {
        // Showing ratio stored for the ultra-snapshot tag in the back camera's base-ratio pairs,
        // 1.0 when no pair exists.
        Map<Integer, Float> zoomShowingRatio = getZoomShowingRatioMap(CameraUtil.getBackCameraCharacteristics());
        if (!zoomShowingRatio.isEmpty()) {
            return zoomShowingRatio.getOrDefault(CameraSceneModeUtil.getUltraSnapshotTag(), 1.0f);
        }
        return 1.0f;
    }

    /**
     * check if platform support rapid mode.
     *
     * @return If support rapid mode.
     */
    public static boolean getIsSupportNewRapid() {
        // True only when the base-ratio pairs contain the ultra-snapshot tag; the ratio itself is
        // only checked for being non-null.
        Map<Integer, Float> zoomShowingRatio = getZoomShowingRatioMap(CameraUtil.getBackCameraCharacteristics());
        if (!zoomShowingRatio.isEmpty()) {
            Float ratio = zoomShowingRatio.get(CameraSceneModeUtil.getUltraSnapshotTag());
            Log.debug(TAG, "ratio" + ratio);
            if (zoomShowingRatio.containsKey(CameraSceneModeUtil.getUltraSnapshotTag()) && ratio != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * get the final opticalZoom.
     *
     * @param modeId current mode id
     * @return finalZoom optical value
     */
    public static float getZoomMinValue(int modeId) {
        // get zoom array
        if (zoomArrays[0] == 0) {
            Log.error(TAG, "zoomArray init error divisor is 0");
            return 0.0f;
        }
        // Scans the static array from init for the first record whose mode id, held in the
        // variable named mid, matches, and returns its minimum over the divisor, e.g. divisor 100
        // and minimum 60 give 0.6; an unknown mode gives 0. The literal 9 and offsets 1 and 3
        // follow the record layout of parseCapability.
        int length = (zoomArrays.length - 1) / 9;
        for (int index = 0; index < length; index++) {
            int mid = zoomArrays[index * 9 + 1];
            float minRate = zoomArrays[index * 9 + 3] / (float)zoomArrays[0];
            if (mid == modeId) {
                return minRate;
            }
        }

        return 0.0f;
    }


    /**
     * Get zoom showing ratio.
     *
     * @param characteristics Characteristics
     * @param modeId modeId
     * @return zoom showing ratio
     */
    public static float getZoomShowingRatio(@NonNull SilentCameraCharacteristics characteristics, int modeId) {
        // Defaults to 1.0 for a mode without a pair or when the tag is unusable.
        Map<Integer, Float> zoomShowingRatio = getZoomShowingRatioMap(characteristics);
        if (!zoomShowingRatio.isEmpty()) {
            return zoomShowingRatio.getOrDefault(modeId, 1.0f);
        }
        return 1.0f;
    }

    /**
     * Get zoom showing ratio map.
     *
     * @param cameraCharacteristics Camera characteristics
     * @return zoom showing ratio map
     */
    private static Map<Integer, Float> getZoomShowingRatioMap(SilentCameraCharacteristics cameraCharacteristics) {
        // The tag holds mode id and ratio times 100 in pairs, e.g. [0, 100, 5, 120] gives {0: 1.0,
        // 5: 1.2}; null, empty or odd-length arrays give an empty map, and a repeated mode id
        // keeps the last ratio.
        if (cameraCharacteristics == null) {
            return new HashMap<>(0);
        }
        int[] zoomShowingRatioArray = cameraCharacteristics
                .get(CameraCharacteristicsEx.HUAWEI_BASE_RATIO_CAPABILITY);
        if (zoomShowingRatioArray == null || zoomShowingRatioArray.length == 0
                || zoomShowingRatioArray.length % 2 != 0) {
            return new HashMap<>(0);
        }
        int dataSize = zoomShowingRatioArray.length / 2;
        HashMap<Integer, Float> zoomShowingRatioMap = new HashMap<>();
        for (int index = 0; index < dataSize; index++) {
            int modeId = zoomShowingRatioArray[index * 2 + 0];
            float ratio = zoomShowingRatioArray[index * 2 + 1] / ZOOM_BASE;
            zoomShowingRatioMap.put(modeId, ratio);
        }
        return zoomShowingRatioMap;
    }

    /**
     * Get the smooth zoom scene support list.
     *
     * @param cameraCharacteristics the camera characteristics
     * @return the smooth zoom scene support list
     */
    public static List<Integer> getSmoothZoomSceneSupportList(SilentCameraCharacteristics cameraCharacteristics) {
        // Prefers the TEL2 tag and falls back to the plain tag only when the first is missing or
        // empty; a new list is built on each call, empty when neither tag has data.
        if (cameraCharacteristics == null) {
            return new ArrayList<>();
        }
        int[] smoothZoomSceneSupportArray =
                cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_SMOOTH_ZOOM_SCENE_SUPPORT_TEL2);
        if (smoothZoomSceneSupportArray != null && smoothZoomSceneSupportArray.length != 0) {
            return Arrays.stream(smoothZoomSceneSupportArray).boxed()
                    .collect(Collectors.toList());
        } else {
            smoothZoomSceneSupportArray =
                    cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_SMOOTH_ZOOM_SCENE_SUPPORT);
            if (smoothZoomSceneSupportArray == null || smoothZoomSceneSupportArray.length == 0) {
                return new ArrayList<>();
            }
            return Arrays.stream(smoothZoomSceneSupportArray).boxed()
                    .collect(Collectors.toList());
        }
    }

    /**
     * Get the camera type.
     *
     * @param isDualVideo   true : dual video mode; false : non dual video mode
     * @param ratio         the ratio value
     * @param isSuperMacro  whether the current scene is super macro mode
     * @return the camera type
     */
    public static int getCameraType(boolean isDualVideo, float ratio, boolean isSuperMacro) {
        // Dual video returns 1, or 8 when the ratio lies above 0 and below the main and wide
        // switch value; super macro returns 7 when a super macro camera id exists, else 4; all
        // other cases go through getBackCameraType. Example: dual video at 0.6 with a switch value
        // of 1.0 gives 8.
        int cameraType;
        if (isDualVideo) {
            cameraType = 1;
            if (ratio > 0 && ratio < getMainAndWideSensorChangedValue()) {
                // ratio below the main and wide sensor switch value
                cameraType = 8;
            }
        } else if (isSuperMacro) {
            cameraType =
                    HwCameraAdapterWrap.getCameraAbility().getSuperMacroId() != null ? 7 : 4;
        } else {
            cameraType = getBackCameraType(ratio);
        }
        return cameraType;
    }

    /**
     * Judge whether camera support opticalZoom or not.
     *
     * @param characteristics Characteristics
     * @return true: support; false: not support
     */
    public static boolean isCameraOpticalZoomSupported(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            Log.warn(TAG, "isCameraOpticalZoomSupported cameraCharacteristics == null");
            return false;
        }
        // 1 means supported; a missing tag or any other value means not.
        Byte cameraOpticalZoomSupported = characteristics.get(CameraCharacteristicsEx.HUAWEI_OPTICAL_ZOOM_SUPPORTED);
        return cameraOpticalZoomSupported != null
                && cameraOpticalZoomSupported == 1;
    }

    /**
     * Judge whether front camera support opticalZoom or not.
     *
     * @return true: support; false: not support
     */
    public static boolean isFrontZoomSupported() {
        // Reads the front camera's own zoom flag, not the optical flag checked above.
        SilentCameraCharacteristics characteristics = CameraUtil.getFrontCameraCharacteristics();
        if (characteristics == null) {
            Log.warn(TAG, "isFrontZoomSupported, characteristics == null.");
            return false;
        }
        Byte cameraOpticalZoomSupported = characteristics.get(CameraCharacteristicsEx.HUAWEI_FRONT_ZOOM_SUPPORTED);
        return cameraOpticalZoomSupported != null
                && cameraOpticalZoomSupported.intValue() == 1;
    }

    /**
     * Returns the first byte of the optical threshold tag, or null when the tag is missing or
     * empty; the characteristics passed in must not be null.
     */
    private static Byte getOpticalZoomValue(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        byte[] cameraOpticalZoom = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_OPTICAL_ZOOM_THRESHOLD);
        Byte cameraOpticalZoomValue =
                cameraOpticalZoom != null && cameraOpticalZoom.length > 0 ? cameraOpticalZoom[0] : null;
        Log.debug(TAG, "getOpticalZoomValue cameraOpticalZoomValue = " + cameraOpticalZoomValue);
        return cameraOpticalZoomValue;
    }

    /**
     * Reflects the last init only: true when that camera had a threshold byte.
     */
    public static boolean isOpticalZoomSupport() {
        return opticalZoomMid != null;
    }

    public static Byte getOpticalZoom() {
        return opticalZoomMid;
    }

    public static boolean isPostProcessSupport(CaptureRequestBuilder requestBuilder) {
        // Support is read from the camera of type 4 and the mode from the given request; both must
        // equal 1, and a missing type-4 camera or a null request gives false.
        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance().getCharacteristicsByType(4);
        if (characteristics == null) {
            return false;
        }

        Byte isPostProcessSupported = characteristics.get(CameraCharacteristicsEx.HUAWEI_POST_PROCESS_SUPPORTED);
        boolean isPostProcessSupport = isPostProcessSupported != null
                && isPostProcessSupported == 1;
        if (requestBuilder == null) {
            return false;
        }
        Byte postProcessMode = requestBuilder.get(CaptureRequestEx.HUAWEI_IMAGE_POST_PROCESS_MODE);
        boolean isPostProcessMode =
                postProcessMode != null && postProcessMode == 1;
        return isPostProcessSupport && isPostProcessMode;
    }
}
