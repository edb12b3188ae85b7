/*
 * Turns the camera's zoom-capability integer arrays, read from camera characteristics, into
 * ZoomBean descriptions of range, mid points, showing ratio and smooth-zoom support. It caches
 * them in static maps keyed by scene id, by "AxB_C" key strings, or by dual-video record id, and
 * answers support checks and zoom-mode lookups from that shared state. initZoomMaps has to run
 * first: it stores the raw array and the precision byte, derives the per-lens minimum zooms, fills
 * zoomBeanMap through initZoomBeanMap, then fills the scene or video map and the front
 * quick-choice maps. The dual-video map is built lazily, on the first request for one of its
 * beans. In the main capability array, element 0 is a divisor and nine-int records follow it.
 */
package zoom;

import app.beauty.ModeRequestHelper;

import app.camera.control.ModeRegistry;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import mivovia.material.HwCameraAdapterWrap;

import android.hardware.camera2.CameraCharacteristics;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.plugin.configuration.ZoomType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.zoom.ZoomBean;
import com.huawei.camera2.function.zoom.ModeZoomQuickChoices;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public final class ZoomCapabilityManager
{
    private static final String TAG = "b";

    /**
     * Index of the divisor in a capability array; getZoomValueById, initZoomBeanMap and
     * initZoomMaps divide raw record values by this element.
     */
    public static final int DEFAULT_KEY = 0;

    /**
     * Raw capability array stored by initZoomMaps. getZoomValueById and initZoomBeanMap index it
     * directly, so they rely on initZoomMaps having run first.
     */
    private static int[] zoomArray = null;

    /**
     * Starts at 1 and is overwritten from a percent slot in initZoomMaps. getMainMinZoom falls
     * back to 1 whenever this is not positive.
     */
    private static float backMainMinZoom = 1;

    /**
     * Stays 0 when no first tele lens id is reported; getZoomModeByRatio treats a value of 0 or
     * less as "no tele".
     */
    private static float backTele1MinZoom = 0;

    /**
     * Stays 0 when no second tele lens id is reported; getMaxTeleMinZoom takes the larger of the
     * two tele minimums.
     */
    private static float backTele2MinZoom = 0;

    /**
     * 0 means no wide lens; isBackWideAvailable tests for a value above 0, and isBackWideZoom
     * compares against it exactly.
     */
    private static float backWideMinZoom = 0;

    /**
     * -1 marks "no front tele"; getZoomMode only applies the front-tele mode when the value
     * differs from -1.
     */
    private static float frontTeleMinZoom = -1;

    /**
     * Null until isHighPrecisionSupported first runs for the front side. After that the cached
     * answer is returned, and nothing in this class resets it.
     */
    private static Boolean frontAdaptiveCache = null;

    /**
     * Back-side counterpart of frontAdaptiveCache, with the same compute-once rule.
     */
    private static Boolean backAdaptiveCache = null;

    /**
     * First byte of the optical zoom threshold array, or null when the key is missing or the array
     * is empty. initZoomBeanMap turns it into the precision ratio.
     */
    private static Byte precisionByte = null;

    /**
     * Keeps its previous value when the max-precision key is absent, because initZoomMaps only
     * assigns it when the key is present.
     */
    private static boolean zoomPrecisionSupported = false;

    /**
     * Mode id to portrait quick zoom choices, rebuilt on every initZoomMaps call by
     * parseZoomValueMap.
     */
    private static HashMap<Integer, ModeZoomQuickChoices> frontDefaultZoomMap = null;

    /**
     * Mode id to landscape quick zoom choices, rebuilt in the same way as frontDefaultZoomMap.
     */
    private static HashMap<Integer, ModeZoomQuickChoices> frontLandscapeZoomMap = null;

    /**
     * Scene id to the ZoomBean parsed from the main capability array, plus fixed beans for some
     * mode names. parseZoomValueMap reads showing ratios from it.
     */
    private static HashMap<Integer, ZoomBean> zoomBeanMap = new HashMap<Integer, ZoomBean>();

    /**
     * Scene mode id to an inner map whose keys come from buildMapKey(scene, tele1, tele2). It is
     * cleared and refilled on each initZoomMaps call.
     */
    private static HashMap<Integer, HashMap<String, ZoomBean>> sceneZoomBeanMap = new HashMap<>();

    /**
     * Keys come from buildMapKey(sceneMode, scene, tele1). It is filled only while empty, so
     * entries from the first successful parse stay.
     */
    private static HashMap<String, ZoomBean> videoZoomBeanMap = new HashMap<String, ZoomBean>();

    /**
     * Dual-video record id to bean. initDualVideoZoomMap fills it once and skips all later calls
     * while it is non-empty.
     */
    private static HashMap<Integer, ZoomBean> dualVideoZoomBeanMap = new HashMap<>();

    /**
     * Hands out the live cache itself, so anything the caller changes in it is seen by every
     * lookup here.
     */
    public static HashMap getZoomBeanMap(){
        return zoomBeanMap;
    }

    /**
     * Scans the nine-int records for the first one whose id (offset 1) matches, and returns its
     * offset-3 value divided by the divisor. For example, with divisor 100 and a matching record
     * holding 250 at offset 3, the result is 2.5. It also returns 0 when no record matches, so 0
     * cannot tell "not found" apart from a zero value.
     */
    public static float getZoomValueById(int id) {

        if (zoomArray[0] == 0) {
            Log.error(TAG, "zoomArray init error divisor is 0");
            return 0;
        }

        int divisor = zoomArray[0];

        // Only whole records count. An array of 20 ints gives (20 - 1) / 9 = 2 records, and the
        // trailing partial record is ignored.
        int length = (zoomArray.length - 1) / 9;
        for (int i = 0; i < length; i++) {
            int midIndex = i * 9;
            int zoomId = zoomArray[midIndex + 1];
            float zoomValue = zoomArray[midIndex + 3] / (float) divisor;
            if (zoomId == id) {
                return zoomValue;
            }

        }

        return 0;
    }

    /**
     * Falls back to 1.0 both when the ratio array is unusable and when the id has no pair.
     */
    public static float getShowingRatio(int zoomId, @NonNull SilentCameraCharacteristics cameraCharacteristics) {
        HashMap<Integer, Float> showingRatioMap = getShowingRatioMap(cameraCharacteristics);
        return showingRatioMap.isEmpty() ? 1.0F : showingRatioMap.getOrDefault(zoomId, 1.0F);
    }

    /**
     * The array holds (id, percent) pairs. An odd, empty or missing array gives an empty map. The
     * pair {5, 60} maps id 5 to 0.6, and for a repeated id the later pair wins.
     */
    private static HashMap<Integer, Float> getShowingRatioMap(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return new HashMap<>(0);
        }

        int[] showingRatio = cameraCharacteristics.get(CameraCapabilityKeys.baseRatioCapability);
        if (showingRatio == null || showingRatio.length == 0 || showingRatio.length % 2 != 0) {
            return new HashMap<>(0);
        }

        int count = showingRatio.length / 2;

        HashMap<Integer, Float> resultMap = new HashMap<>();
        for (int i = 0; i < count; i++) {
//             2表示跳步距离是两个数
            int id = showingRatio[i * 2 + 0];
//             100表示将数字改成百分制
            float ratio = showingRatio[i * 2 + 1] / 100f;
            resultMap.put(id, ratio);
        }
        return resultMap;
    }
    /**
     * The characteristics must be non-null, because readPrecisionByte reads from them straight
     * away. Order matters: zoomBeanMap is filled before the quick-choice maps are parsed, since
     * parseZoomValueMap divides by the showing ratios stored in those beans.
     */
    public static void initZoomMaps(SilentCameraCharacteristics zoomCapabilityCharacteristics) {
        precisionByte = readPrecisionByte(zoomCapabilityCharacteristics);

        int[] zoomArray = getZoomCapabilityArray(zoomCapabilityCharacteristics);
        ZoomCapabilityManager.zoomArray = zoomArray;
        // min zoom values are stored in percent from index 12
        if (zoomArray != null && zoomArray.length >= 15) {

            // Slot 12 holds the wide minimum, read only when a wide lens id is reported; 60 there
            // gives 0.6.
            if (!StringUtil.isEmptyString(HwCameraAdapterWrap.getCameraAbility().getWideAngleId())) {
                ZoomCapabilityManager.backWideMinZoom = zoomArray[12] / 100f;
                androidx.constraintlayout.solver.BuilderLog.debugFloat(new StringBuilder("backWideMinZoom = "),
                        ZoomCapabilityManager.backWideMinZoom, TAG);
            }

            // Slots from 15 are taken in order by the lenses present. With a second tele and a
            // front tele, they read 15 and 16 and the first tele reads 17; with only a first tele,
            // it reads 15.
            int index = 15;

            if (!StringUtil.isEmptyString(HwCameraAdapterWrap.getCameraAbility().getSecondTeleId())) {
                ZoomCapabilityManager.backTele2MinZoom = zoomArray[index] / 100f;
                androidx.constraintlayout.solver.BuilderLog.debugFloat(new StringBuilder("backTele2MinZoom = "),
                        ZoomCapabilityManager.backTele2MinZoom, TAG);
                index++;
            }

            if (!StringUtil.isEmptyString(HwCameraAdapterWrap.getCameraAbility().getFrontTeleAngleId())) {
                ZoomCapabilityManager.frontTeleMinZoom = zoomArray[index] / 100f;
                androidx.constraintlayout.solver.BuilderLog.debugFloat(new StringBuilder("frontTeleMinZoom = "),
                        ZoomCapabilityManager.frontTeleMinZoom, TAG);
                index++;
            }

            if (!StringUtil.isEmptyString(HwCameraAdapterWrap.getCameraAbility().getFirstTeleId())) {
                ZoomCapabilityManager.backTele1MinZoom = zoomArray[index] / 100f;
                androidx.constraintlayout.solver.BuilderLog.debugFloat(new StringBuilder("backTele1MinZoom = "),
                        ZoomCapabilityManager.backTele1MinZoom, TAG);
            }
            // With a wide lens, the main minimum is the highest-index non-zero value in slots 18
            // down to 15. If all four are zero, backMainMinZoom keeps its previous value.
            if (!StringUtil.isEmptyString(HwCameraAdapterWrap.getCameraAbility().getWideAngleId())) {
                for (int i = 18; i >= 15; i--) {
                    if (zoomArray[i] != 0) {
                        ZoomCapabilityManager.backMainMinZoom = zoomArray[i] / 100f;
                        androidx.constraintlayout.solver.BuilderLog.debugFloat(new StringBuilder("backMainMinZoom = "),
                                ZoomCapabilityManager.backMainMinZoom, TAG);
                        break;
                    }
                }
            } else {
                // Without a wide lens, the main camera's minimum comes from the wide slot 12
                // instead.
                ZoomCapabilityManager.backMainMinZoom = zoomArray[12] / 100f;
                androidx.constraintlayout.solver.BuilderLog.debugFloat(new StringBuilder("backMainMinZoom = "),
                        ZoomCapabilityManager.backMainMinZoom, TAG);
            }
        }

        // Beans are built only from a non-empty array; the quick-choice and precision steps below
        // run either way.
        if (zoomArray != null && zoomArray.length > 0) {
            initZoomBeanMap(zoomCapabilityCharacteristics);
            int divisor = zoomArray[DEFAULT_KEY];
            int[] sceneZoomModeArray = zoomCapabilityCharacteristics.get(CameraCapabilityKeys.sceneZoomCapability);
            Log builder = Log.begin(TAG, "initSceneZoomMap");

            // Cleared on every call, unlike videoZoomBeanMap, so the scene map always reflects the
            // latest characteristics.
            sceneZoomBeanMap.clear();
            if (sceneZoomModeArray == null || sceneZoomModeArray.length <= 0) {
                Log.debug(TAG, "sceneZoomModeArray is null or length = 0");
            } else {
                if (divisor == 0) {
                    Log.error(TAG, "zoomArray init error divisor is zero");
                } else {
                    Log.debug(TAG, "sceneZoomModeArray" + Arrays.toString(sceneZoomModeArray));
                    int sceneModeLength = sceneZoomModeArray.length;
                    // Each record holds sceneMode, scene, tele1, tele2, min and max at offsets 0
                    // to 5; offset 6 is not read, and four mids sit at offsets 7 to 10. Trailing
                    // ints that do not make a full record are ignored.
                    int count = sceneModeLength / 11;  //11为一个方案的数据个数
                    boolean physical = isPhysicalZoomSupported(zoomCapabilityCharacteristics);
                    HashMap<Integer, Float> showingRatioMap = getShowingRatioMap(zoomCapabilityCharacteristics);
                    List<Integer> cameraIdList = getCameraIdList(zoomCapabilityCharacteristics);
                    Byte support = zoomCapabilityCharacteristics.get(CameraCapabilityKeys.sceneQuickZoomSupported);
                    boolean sceneSupport = (support != null) && (support == 1);
                    for (int i = 0; i < count; i++) {
                        int current = i * 11;
                        int sceneMode = sceneZoomModeArray[current];

                        int scene = sceneZoomModeArray[current + 1];
                        int tele1 = sceneZoomModeArray[current + 2];
                        int tele2 = sceneZoomModeArray[current + 3];

                        // Range values share the main array's divisor; with divisor 100, raw 60
                        // and 1000 give a range of 0.6 to 10.0.
                        float min = sceneZoomModeArray[current + 4] / (float) divisor;
                        float max = sceneZoomModeArray[current + 5] / (float) divisor;
                        int [] mids = new int[4];
                        int startIndex = current + 6 + 1;
                        for (int j = 0; j < mids.length; j++) {
                            mids[j] = sceneZoomModeArray[startIndex + j];
                        }

                        float ratio = showingRatioMap.isEmpty() ? 1.0F : showingRatioMap.getOrDefault(sceneMode, 1.0F);

                        boolean smoothZoomSceneEnable = !CollectionUtil.isEmptyCollection(cameraIdList) && cameraIdList.contains(sceneMode);

                        ZoomType zoomType = ZoomType.NORMAL_VIDEO;
                        ZoomBean.ZoomBeanBuilder zoomBeanBuilder = new ZoomBean.ZoomBeanBuilder(zoomType, zoomCapabilityCharacteristics);
                        zoomBeanBuilder.setRange(new float[]{min, max});
                        zoomBeanBuilder.setShowingRatio(ratio);
                        float[] zoomRawMid;
                        // When the scene quick-zoom flag is exactly 1, the record's own mids are
                        // used. Otherwise every scene bean gets the mids of the back camera's
                        // scene-0 record.
                        if (sceneSupport) {
                            zoomRawMid = new float[4];
                            for (int k = 0; k < mids.length; k++) {
                                zoomRawMid[k] = mids[k] / (float)divisor;
                            }
                        } else {
                            zoomRawMid = getZoomRawMid(CameraUtil.getBackCameraCharacteristics(), physical);
                        }
                        zoomBeanBuilder.setMids(zoomRawMid);
                        zoomBeanBuilder.setSmoothZoomSceneSupport(smoothZoomSceneEnable);
                        ZoomBean zoomBean = new ZoomBean(zoomBeanBuilder);

                        String mapKey = buildMapKey(scene, tele1, tele2);
                        ValueUtil.logValue("mapKey = ", mapKey, TAG);
                        // For a repeated sceneMode and key, the first bean is kept and later
                        // records are dropped.
                        Map<String, ZoomBean> mapMap = sceneZoomBeanMap.computeIfAbsent(sceneMode, k -> new HashMap<>());
                        mapMap.computeIfAbsent(mapKey, key -> zoomBean);
                    }

                    for (Map.Entry<Integer, HashMap<String, ZoomBean>> sceneZoomBeanMaps : sceneZoomBeanMap.entrySet()) {
                        String sceneName = CameraSceneModeUtil.getSceneModeIntegerStringMap().get(sceneZoomBeanMaps.getKey());
                        Log.debug(TAG, "current mode = " + sceneName);
                        HashMap<String, ZoomBean> zoomBeanMaps = sceneZoomBeanMaps.getValue();
                        for (Map.Entry<String, ZoomBean> zoomBeanMapEntry: zoomBeanMaps.entrySet()) {
                            logZoomBean(zoomBeanMapEntry);
                        }
                    }
                    builder.end();
                }
            }

            // Video beans are built only when no scene array exists, so getZoomBean reads either
            // the scene map or the video map, never both.
            if (sceneZoomModeArray == null || sceneZoomModeArray.length == 0) {
                int[] videoZoomModeArray = zoomCapabilityCharacteristics.get(CameraCapabilityKeys.normalVideoZoomCapability);
                if (videoZoomModeArray != null && videoZoomModeArray.length != 0) {
                    Log builder1 = Log.begin(TAG, "initVideoZoomMap");
                    if (videoZoomBeanMap.isEmpty()) {
                        if (videoZoomModeArray.length <= 0) {
                            Log.debug(TAG, "videoZoomModeArray.length = 0");
                        } else {
                            if (divisor == 0) {
                                Log.error(TAG, "zoomArray init error divisor is 0");
                            } else {
                                Log.debug(TAG, "videoZoomModeArray = " + Arrays.toString(videoZoomModeArray));
                                int videoModeLength = videoZoomModeArray.length;
                                // Each ten-int record holds sceneMode, scene, tele1, min and max
                                // at offsets 0 to 4; the remaining five ints are not read here.
                                int count = videoModeLength / 10 ;//10为一个方案的数据个数
                                boolean physical = isPhysicalZoomSupported(zoomCapabilityCharacteristics);
                                HashMap<Integer, Float> showingRatioMap = getShowingRatioMap(zoomCapabilityCharacteristics);
                                List<Integer> cameraIdList = getCameraIdList(zoomCapabilityCharacteristics);

                                for (int i = 0; i < count; i++) {
                                    int current = i * 10;
                                    int sceneMode = videoZoomModeArray[current];
                                    int scene = videoZoomModeArray[current + 1];
                                    int tele1 = videoZoomModeArray[current + 2];

                                    float min = videoZoomModeArray[current + 3] / (float)divisor;
                                    float max = videoZoomModeArray[current + 4] / (float)divisor;

                                    float ratio = showingRatioMap.isEmpty() ? 1.0F : showingRatioMap.getOrDefault(sceneMode, 1.0F);

                                    boolean smoothZoomSceneEnable =!CollectionUtil.isEmptyCollection(cameraIdList) && cameraIdList.contains(sceneMode);

                                    ZoomType zoomType = ZoomType.NORMAL_VIDEO;
                                    ZoomBean.ZoomBeanBuilder zoomBeanBuilder = new ZoomBean.ZoomBeanBuilder(zoomType, zoomCapabilityCharacteristics);
                                    zoomBeanBuilder.setRange(new float[]{min, max});
                                    zoomBeanBuilder.setShowingRatio(ratio);
                                    // Mids come from the scene-0 record of these characteristics,
                                    // not from the video record.
                                    zoomBeanBuilder.setMids(getZoomRawMid(zoomCapabilityCharacteristics, physical));
                                    zoomBeanBuilder.setSmoothZoomSceneSupport(smoothZoomSceneEnable);
                                    ZoomBean zoomBean = new ZoomBean(zoomBeanBuilder);

                                    String mapKey = buildMapKey(sceneMode, scene, tele1);
                                    ValueUtil.logValue("mapKey = ", mapKey, TAG);
                                    // The first record for a key wins, which matches the
                                    // first-wins rule of the scene map.
                                    if (videoZoomBeanMap.get(mapKey) == null) {
                                        Log.debug(TAG, "put " + mapKey + "into videoZoomBeanMaps");
                                        videoZoomBeanMap.put(mapKey, zoomBean);
                                    }
                                }

                                for (Map.Entry<String, ZoomBean> videoZoomBeanMaps : videoZoomBeanMap.entrySet()) {
                                    logZoomBean(videoZoomBeanMaps);
                                }
                                Log.debug(TAG, "videoZoomMap size is " + videoZoomBeanMap.entrySet().size());
                                builder1.end();
                            }
                        }
                    }
                }

            }

        }

        // A missing key becomes an empty array, which parseZoomValueMap turns into an empty map
        // because the array is shorter than 6.
        int[] defaultValues = zoomCapabilityCharacteristics.get(CameraCapabilityKeys.quickZoomChoice);
        if (defaultValues == null) {
            Log.debug(TAG, "getFrontDefaultZoomValues, the equipment do not support default zoom capbility");
            defaultValues = new int[0];
        }
        frontDefaultZoomMap = parseZoomValueMap(defaultValues);


        int[] landscapeValues = zoomCapabilityCharacteristics.get(CameraCapabilityKeys.landscapeQuickZoomChoice);
        if (landscapeValues == null) {
            Log.debug(TAG, "getFrontLandscapeDefaultZoomValues, the equipment do not support landscape default zoom capbility");
            landscapeValues = new int[0];
        }
        frontLandscapeZoomMap = parseZoomValueMap(landscapeValues);

        Byte maxPrecision = zoomCapabilityCharacteristics.get(CameraCapabilityKeys.apkZoomMaxPrecisionSupport);
        if (maxPrecision == null) {
            Log.debug(TAG, "zoomMaxPrecisionSupported is null");
        } else {
            // Only the value 1 counts as supported.
            boolean result = (maxPrecision == 1);
            Log.info(TAG, "zoomMaxPrecisionSupported: " + result);
            zoomPrecisionSupported = (maxPrecision == 1);
        }
    }

    /**
     * Relies on zoomArray already being set by initZoomMaps. If the precision parse or the divisor
     * check fails, it returns before the clear, so beans from an earlier call stay in place.
     */
    public static void initZoomBeanMap(SilentCameraCharacteristics physicalCharacteristics) {
        zoomBeanMap.isEmpty();
        float precisionFloat;
        try {
            Byte currentPrecisionByte = precisionByte;
            // The byte is converted to float through its decimal text; a missing byte gives 0,
            // which turns off the precision handling in ZoomRawReader.
            precisionFloat = currentPrecisionByte != null ? Float.valueOf(currentPrecisionByte.toString()) : 0.0f;
        } catch (NumberFormatException e) {
            Log.error(TAG, " float parse exception " + e.getLocalizedMessage());
            return;
        }
        if (zoomArray[0] == 0) {
            Log.error(TAG, "ZoomArray init error divisor is 0");
            return;
        }

        int length = (zoomArray.length - 1) / 9;

        if (zoomBeanMap != null) {
            zoomBeanMap.clear();
        } else {
            return;
        }

        List<Integer> smoothZoomSceneList = getCameraIdList(physicalCharacteristics);

        // Twins mode means the back camera's smooth-zoom id list contains 0.
        List<Integer> twins = getCameraIdList(CameraUtil.getBackCameraCharacteristics());
        boolean twinsMode = !CollectionUtil.isEmptyCollection(twins) && twins.contains(0);
        int[] zoomCapabilityArray = zoomArray;
        if (twinsMode) {
            SilentCameraCharacteristics logitWideCharacteristics = GlobalCameraManager.getInstance().getCharacteristicsByType(5);
            SilentCameraCharacteristics logitTele1Characteristics = GlobalCameraManager.getInstance().getCharacteristicsByType(6);
            // This is an identity comparison. Only when the given characteristics are the very
            // objects returned for types 5 or 6 are the back camera's array and smooth-zoom list
            // used instead.
            if (physicalCharacteristics == logitWideCharacteristics || physicalCharacteristics == logitTele1Characteristics) {
                smoothZoomSceneList = getCameraIdList(CameraUtil.getBackCameraCharacteristics());
                int[] backArray = getZoomCapabilityArray(CameraUtil.getBackCameraCharacteristics());
                if (backArray != null && backArray.length > 0) {
                    // A back array that is empty or missing is not used, and the stored zoomArray
                    // stays in place.
                    zoomCapabilityArray = backArray;
                    length = (zoomCapabilityArray.length - 1) / 9;
                }
            }
        }

        boolean bPhysical = isPhysicalZoomSupported(physicalCharacteristics);
        HashMap<Integer, Float> showingRatioMap = getShowingRatioMap(physicalCharacteristics);

        for (int i = 0; i < length; i++) {
            int zoomId = zoomCapabilityArray[i * 9 + 1];
            float ratio = 1.0f;
            if (!showingRatioMap.isEmpty()) {
                ratio = showingRatioMap.getOrDefault(zoomId, 1.0f);
            }
            boolean smoothZoomEnable = false;
            if (!CollectionUtil.isEmptyCollection(smoothZoomSceneList) && smoothZoomSceneList.contains(zoomId)) {
                smoothZoomEnable = true;
            }
            // Checked per record because the array may have been swapped for the back camera's
            // array, whose divisor was not checked above.
            if (zoomCapabilityArray[DEFAULT_KEY] != 0) {
                ZoomRawReader zoomRawReader = new ZoomRawReader(zoomCapabilityArray, precisionFloat, i);
                zoomRawReader.parseRawEntry(bPhysical);
                ZoomType zoomType = zoomRawReader.getZoomType();
                float min = zoomRawReader.getMinRatio();
                float max = zoomRawReader.getMaxRatio();
                float[] zoomArrayMids = zoomRawReader.getMidValues();
                // Without physical zoom, every bean reuses the mids of the bean already stored
                // under id 0. This only works for records that come after the scene-0 record;
                // earlier records keep their own mids.
                if (!bPhysical) {
                    ZoomBean zoomBeanWideCamera = zoomBeanMap.get(0);
                    float[] zoomBeanCameraMids = zoomBeanWideCamera == null ? new float[0] : zoomBeanWideCamera.getRawMids();
                    zoomArrayMids = (0 == zoomBeanCameraMids.length) ? zoomArrayMids : zoomBeanCameraMids;
                }
                ZoomBean.ZoomBeanBuilder zoomBeanBuilder = new ZoomBean.ZoomBeanBuilder(zoomType, physicalCharacteristics);
                zoomBeanBuilder.setRange(new float[]{min, max});
                zoomBeanBuilder.setShowingRatio(ratio);
                zoomBeanBuilder.setMids(zoomArrayMids);
                zoomBeanBuilder.setSmoothZoomSceneSupport(smoothZoomEnable);
                ZoomBean zoomBean = new ZoomBean(zoomBeanBuilder);
                // Negative ids are skipped, and for a repeated id the first record wins.
                if (zoomId >= 0 && zoomBeanMap.get(zoomId) == null) {
                    zoomBeanMap.put(zoomId, zoomBean);
                }
            }
        }
        Integer ultraHighPixel = CameraSceneModeUtil.getSceneModeMap()
                .get("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode");
        Integer ultraHighPixelAi = CameraSceneModeUtil.getSceneModeMap()
                .get("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode");
        // Fixed 1.0 to 1.0 bean with all mids at 1.0, stored under the two ultra-high-pixel mode
        // ids unless the parsed array already supplied them.
        ZoomBean.ZoomBeanBuilder zoomBeanBuilderUltraPixel = new ZoomBean.ZoomBeanBuilder(ZoomType.UNSUPPORTED, physicalCharacteristics);
        zoomBeanBuilderUltraPixel.setRange(new float[]{1.0f, 1.0f});
        zoomBeanBuilderUltraPixel.setShowingRatio(1.0f);
        zoomBeanBuilderUltraPixel.setMids(new float[]{1.0f, 1.0f, 1.0f, 1.0f});
        ZoomBean zoomBeanUltraPixel = new ZoomBean(zoomBeanBuilderUltraPixel);

        // Fixed 1 to 10 bean, put under the distributed photo and video mode ids. It replaces any
        // parsed bean for those ids, and is stored only when the mode id is known.
        ZoomBean.ZoomBeanBuilder zoomBeanBuilderDistribute = new ZoomBean.ZoomBeanBuilder(ZoomType.LOSSY_AND_LOSSLESS, physicalCharacteristics);
        zoomBeanBuilderDistribute.setRange(new float[]{1.0f, 10.0f});
        zoomBeanBuilderDistribute.setShowingRatio(1.0f);
        zoomBeanBuilderDistribute.setMids(new float[]{10.0f, 3.0f, 1.0f, 0.0f});
        ZoomBean zoomBeanDistribute = new ZoomBean(zoomBeanBuilderDistribute);

        if (!zoomBeanMap.containsKey(ultraHighPixel)) {
            zoomBeanMap.put(ultraHighPixel, zoomBeanUltraPixel);
        }
        if (!zoomBeanMap.containsKey(ultraHighPixelAi)) {
            zoomBeanMap.put(ultraHighPixelAi, zoomBeanUltraPixel);
        }

        Integer distributedPhotoMode = CameraSceneModeUtil.getSceneModeMap()
                .get("com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode");
        Integer distributedVideoMode = CameraSceneModeUtil.getSceneModeMap()
                .get("com.huawei.camera2.mode.distributedcamera.DistributedVideoMode");
        if (distributedPhotoMode != null) {
            zoomBeanMap.put(distributedPhotoMode, zoomBeanDistribute);

        }

        if (distributedVideoMode != null) {
            zoomBeanMap.put(distributedVideoMode, zoomBeanDistribute);
        }
    }

    /**
     * Element 0 is the divisor. Each group starts with -1, followed by mode id, mid count, default
     * index and then the mids. Arrays shorter than 6 give an empty map, and every -1 element found
     * by the scan is treated as a group start.
     */
    private static HashMap<Integer, ModeZoomQuickChoices> parseZoomValueMap(int[] values) {
        if (values.length < 6) {
            return new HashMap<>(0);
        }

        int divisor = values[0];

        HashMap<Integer, ModeZoomQuickChoices> zoomValueMap = new HashMap<Integer, ModeZoomQuickChoices>();

        for (int i = 1; i < values.length; i++) {
            if (values[i] == -1) {
                float fValueBase = (float) divisor;

                Optional<ModeZoomQuickChoices> optional;

                if ((i + 3) < values.length) {
                    //modeIdInHal：内置场景id
                    int modeIdInHal = values[i + 1];

                    //data length：方案倍率数据的元素个数
                    int length = values[i + 2];
                    //default index：默认倍率索引
                    int defaultIndexInHal = values[i + 3];

                    // The last mid, at index i + 3 + length, must exist; otherwise the group is
                    // logged and skipped.
                    if ((i + 3 + length) < values.length) {
                        int[] midArray = new int[length];

                        System.arraycopy(values, i + 3 + 1, midArray, 0, length);

                        float[] mids = new float[midArray.length];

                        for (int j = 0; j < midArray.length; j++) {
                            float showingRatio = 0.0F;
                            int ratio = midArray[j];
                            // Raw mids are converted to the showing-ratio scale of that mode's
                            // bean from zoomBeanMap. A missing bean, or a ratio of 0 or less,
                            // means a ratio of 1.0.
                            if (zoomBeanMap.get(modeIdInHal) != null) {
                                showingRatio = zoomBeanMap.get(modeIdInHal).getShowingRatio();
                            }
                            showingRatio = showingRatio > 0.0F ? showingRatio : 1.0F;
                            // With divisor 100, raw 300 and showing ratio 0.6: round(300 / 0.6) =
                            // 500, and 500 / 100 gives 5.0.
                            mids[j] = (Math.round(ratio / showingRatio)) / fValueBase;
                        }

                        ModeZoomQuickChoices zoomBean;

                        // The default index is 1-based into the mids. A value of 0 or one past the
                        // count gives a default of 0.0. Unlike the mids, a valid default is only
                        // divided by the divisor, without the showing-ratio step; with index 2, it
                        // is the second raw mid / divisor.
                        if (defaultIndexInHal == 0 || defaultIndexInHal > length) {
                            zoomBean = new ModeZoomQuickChoices(mids, modeIdInHal, 0.0F);
                        } else {
                            zoomBean = new ModeZoomQuickChoices(mids, modeIdInHal,
                                    values[i + 3 + defaultIndexInHal] / fValueBase);
                        }
                        Log.debug(TAG, "parseZoomValue2Map, zoomValueBean, " + zoomBean);

                        optional = Optional.ofNullable(zoomBean);
                    } else {
                        Log.error(TAG, "initZoomValue, wrong data");
                        optional = Optional.empty();
                    }
                } else {
                    optional = Optional.empty();
                }

                if (optional.isPresent()) {
                    // The key is the group's mode id; a later group for the same mode replaces an
                    // earlier one.
                    zoomValueMap.put(values[i + 1], optional.get());
                }
            }
        }
        Log.debug(TAG, "initZoomValue, zoomValueMap set, " + zoomValueMap.keySet().toString());
        return zoomValueMap;
    }

    public static boolean isMultiZoomSupported(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return false;
        }

        // Both the first threshold byte and the big-aperture byte have to be above 1; a missing
        // key at either step gives false.
        byte[] opticalZoomThreshold = cameraCharacteristics.get(CameraCapabilityKeys.opticalZoomThreshold);
        if (opticalZoomThreshold == null) {
            return false;
        }
        if (opticalZoomThreshold[0] > 0x01) {
            //是否支持混合光学变焦，byte>1 支持，byte=1, 不支持
            Byte byteBigSupport = cameraCharacteristics.get(CameraCapabilityKeys.bigApertureZoomThreshold);
            return byteBigSupport != null && byteBigSupport > 0x01;
        }
        return false;
    }
    /**
     * Check is support optical zoom
     *
     * @param cameraCharacteristics cameraCharacteristics
     * @return boolean true if support optical zoom else false
     */
    public static boolean isOpticalZoomSupported(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            Log.warn(TAG, "isCameraOpticalZoomSupported cameraCharacteristics == null");
            return false;
        }
        // Only a flag of exactly 1 counts; any other value, or a missing key, gives false.
        Byte opticalZoom = cameraCharacteristics.get(CameraCapabilityKeys.opticalZoomSupported);
        return opticalZoom != null && opticalZoom == 1;
    }

    /**
     * Check high precision zoom supported, the result is cached for front and back camera.
     *
     * @param isFrontCamera isFrontCamera
     * @return high precision zoom supported or not
     */
    public static boolean isHighPrecisionSupported(boolean isFrontCamera) {
        if (isFrontCamera) {
            if (frontAdaptiveCache != null) {
                return frontAdaptiveCache;
            }

            // Computed once per side and then returned from the cache, so later changes to the
            // characteristics are not picked up.
            frontAdaptiveCache = isCameraFeatureSupported(true)
                    && !CustomConfigurationUtil.isJADHisiProduct();
            return frontAdaptiveCache;
        }

        if (backAdaptiveCache != null) {
            return backAdaptiveCache;
        }
        backAdaptiveCache = isCameraFeatureSupported(false)
                && !CustomConfigurationUtil.isJADHisiProduct();
        return backAdaptiveCache;
    }

    /**
     * Check is back wide zoom
     *
     * @param zoom zoom value
     * @return boolean
     */
    public static boolean isBackWideZoom(float zoom) {
        // Exact float equality against the value parsed from slot 12. With no wide lens that value
        // is 0, so only a zoom of exactly 0 would match.
        return backWideMinZoom == zoom;
    }

    /**
     * 双路变焦的校验接口
     *
     * @return dual video zoom supported or not
     */
    public static boolean isDualVideoZoomSupported() {
        int[] dualVideoZoomArray = CameraUtil.getBackCameraCharacteristics().get(CameraCapabilityKeys.dualVideoZoomCapability);
        // Needs at least two nine-int records; an array of 17 ints gives 17 / 9 = 1 record and is
        // rejected.
        if (dualVideoZoomArray == null || (dualVideoZoomArray.length / 9) < 2) { // 变焦能力list为空或者不足2个
            Log.info(TAG, "dualVideoZoomCapability is invalid + " + Arrays.toString(dualVideoZoomArray));
            return false;
        }
        // Either the logic-twins flag or physical twins support is enough; dual-video zoom is
        // refused only when both are missing.
        boolean isSupportExtLogic = isDualVideoZoomSupportedInLogicTwins();
//        版本一致或者双路 逻辑双摄支持的条件下
        if (!isSupportExtLogic && !CameraUtil.isTwinsSupportPhyCam()) {
            Log.error(TAG, "mismatch version between apk and emui: not support physical camera of dual video");
            return false;
        }
        return true;
    }

    /**
     * True only when the logic-twins dual-video flag on the back camera is exactly 1.
     */
    private static boolean isDualVideoZoomSupportedInLogicTwins() {
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (cameraCharacteristics == null) {
            Log.debug(TAG, "isDualVideoZoomSupportedInLogicTwins, " + "characteristics is null");
            return false;
        }

        Byte byteSupport =
                cameraCharacteristics.get(CameraCapabilityKeys.logicTwinsUseDualVideoZoomCapability);
        if (byteSupport == null) {
            Log.debug(TAG, "dualVideoZoomSupported is null");
            return false;
        }
        Log.info(TAG, "dualVideoZoomSupported: " + (byteSupport == 1));
        return byteSupport == 1;
    }

    /**
     * Check the zoom precision byte is read or not
     *
     * @return True if precision byte exists
     */
    public static boolean hasZoomPrecision() {
        // True once initZoomMaps has read a threshold array with at least one element.
        return precisionByte != null;
    }

    /**
     * Check the camera is dual camera request or not
     *
     * @param captureRequestBuilder capture request builder
     * @return return true if it is dual camera request otherwise return false
     */
    public static boolean isDualCameraRequest(CaptureRequestBuilder captureRequestBuilder) {
        // Both the post-process flag of the type-4 characteristics and the request's image
        // post-process mode must be exactly 1.
        SilentCameraCharacteristics cameraCharacteristics = GlobalCameraManager.getInstance()
                .getCharacteristicsByType(4);
        if (cameraCharacteristics == null) {
            return false;
        }

        Byte postProcessSupportByte = cameraCharacteristics.get(CameraCapabilityKeys.postProcessSupported);
        boolean postProcessSupported = (postProcessSupportByte != null) && (postProcessSupportByte == 1);

        if (captureRequestBuilder == null) {
            return false;
        }

        Byte postProcessByte =
                captureRequestBuilder.get(CaptureMetadataKeys.imagePostProcessMode);
        boolean imageFrameReflowSupported = (postProcessByte != null) && (postProcessByte == 1);
        return postProcessSupported && imageFrameReflowSupported;
    }

    /**
     * Check zoom support or not
     *
     * @param isFront isFront
     * @return zoom supported or not
     */
    public static boolean isCameraFeatureSupported(boolean isFront) {
        // Chooses the front or back characteristics, then accepts only a target-zoom-ratio flag of
        // exactly 1.
        SilentCameraCharacteristics cameraCharacteristics;
        if (isFront) {
            cameraCharacteristics = CameraUtil.getFrontCameraCharacteristics();
        } else {
            cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        }
        if (cameraCharacteristics == null) {
            return false;
        }

        Byte slideSupported = cameraCharacteristics.get(CameraCapabilityKeys.targetZoomRatioSupported);
        if (slideSupported == null) {
            return false;
        }

        return slideSupported == 1;
    }

    /**
     * Check back wide available or not
     *
     * @return True if available
     */
    public static boolean isBackWideAvailable() {
        return backWideMinZoom > 0;
    }

    /**
     * Check current zoom is limited or not
     *
     * @param currentMode current mode
     * @return boolean
     */
    public static boolean isZoomLimited(String currentMode) {
        // Uses the bean cached for the mode's scene id, so it returns false until initZoomBeanMap
        // has filled zoomBeanMap.
        SilentCameraCharacteristics backCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (backCharacteristics == null) {
            return false;
        }
        int[] zoomCapabilityArray = getZoomCapabilityArray(backCharacteristics);
        if (zoomCapabilityArray == null || zoomCapabilityArray.length == 0 || zoomCapabilityArray[0] == 0) {
            return false;
        }
        ZoomBean zoomBean = zoomBeanMap.get(CameraSceneModeUtil.getSceneModeEnum(currentMode));
        if (zoomBean == null) {
            return false;
        }
        boolean bPhysical = isPhysicalZoomSupported(backCharacteristics);
        // With physical zoom, the threshold is the bean's showing ratio; otherwise it is 1.0. With
        // physical zoom and ratio 0.6, a minimum of 0.5 is limited, while 0.6 is not.
        float phySicWideRatio = bPhysical ? 1.0F * zoomBean.getShowingRatio() : 1.0F;
        return zoomBean.getMin() < phySicWideRatio;
    }

    public static boolean isZoomArrayReady() {
        return zoomArray != null && zoomArray.length != 0;
    }

    /**
     * Check is high resolution capture supported
     *
     * @param characteristics characteristics
     * @return boolean
     */
    public static boolean isHighResCaptureSupported(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        // True only when the supported capture sizes include one of the two high-resolution
        // constants.
        Size[] capturesSizes = SizeUtil.getCaptureSupports(characteristics);
        if (capturesSizes == null || capturesSizes.length == 0) {
            return false;
        }
        List<Size> sizeCollection = Arrays.asList(capturesSizes);
        return sizeCollection.contains(ConstantValue.CAMERA_RESOLUTION_40M) || sizeCollection.contains(
                ConstantValue.CAMERA_RESOLUTION_48M);
    }

    /**
     * Is zoom precision enabled boolean.
     *
     * @return the boolean
     */
    public static boolean isZoomPrecisionEnabled() {
        return zoomPrecisionSupported;
    }

    /**
     * Check physical zoom supported
     *
     * @param cameraCharacteristics Characteristics
     * @return physicalSupport
     */
    public static boolean isPhysicalZoomSupported(SilentCameraCharacteristics cameraCharacteristics) {
        // Front cameras use the helper's answer. Back cameras read the flag from the current
        // camera id's characteristics, not from the argument.
        if (CameraUtil.isFrontCamera(cameraCharacteristics)) {
            return CameraUtilHelper.frontZoomCapabilitySupported(cameraCharacteristics);
        }
        SilentCameraCharacteristics backWideCharacteristics = GlobalCameraManager.getInstance()
                .getCharacteristics(GlobalCameraManager.getInstance().getCurrentCameraId());
        if (backWideCharacteristics == null) {
            return false;
        }
        Byte zoomSupported = backWideCharacteristics.get(CameraCapabilityKeys.fullZoomCapabilitySupported);
        return zoomSupported != null && zoomSupported == 1;
    }

    /**
     * Init dual video zoom map data
     */
    public static void initDualVideoZoomMap() {
        // Builds the dual-video map once. A failed attempt leaves the map empty, so the next call
        // tries again.
        if (!dualVideoZoomBeanMap.isEmpty()) {
            Log.info(TAG, "dualVideoExtZoomBeanMap has been init");
        } else {
            SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
            if (cameraCharacteristics == null) {
                Log.error(TAG, "back camera characteristics is null");
                return;
            }

            int[] halZoomCap = cameraCharacteristics.get(CameraCapabilityKeys.dualVideoZoomCapability);
            if (halZoomCap == null || (halZoomCap.length / 9) < 2) {
                Log.info(TAG, "dualVideoZoomCapability is invalid");
                return;
            }
            Log.debug(TAG, "parseDualVideoZoomCapability halZoomCap:" + Arrays.toString(halZoomCap));
            HashMap<Integer, Float> showingRatioMap = getShowingRatioMap(cameraCharacteristics);
            List<Integer> cameraIdList = getCameraIdList(cameraCharacteristics);
            float ratio = 1.0F;
            // These records have no leading divisor. Each is nine ints: id, type, min and max in
            // percent, an unread int at offset 4, and four percent mids at offsets 5 to 8. A min
            // of 60 becomes 0.6.
            int length = halZoomCap.length / 9;
            for (int i = 0; i < length; i++) {
                int currentPosition = 9 * i;
                int id = halZoomCap[currentPosition + 0];
                int type = halZoomCap[currentPosition + 1];
                float min = halZoomCap[currentPosition + 2] / 100f;
                float max = halZoomCap[currentPosition + 3] / 100f;
                float[] mids = new float[4];
                for (int j = 0; j < mids.length; j++) {
                    mids[j] = halZoomCap[4 + 1 + j + currentPosition] / 100f;
                }
                // Every record gets the WBIxdeZoMode showing ratio. ratio is declared outside
                // the loop, so once set it carries over.
                if (!showingRatioMap.isEmpty()) {
                    ratio = showingRatioMap.getOrDefault(
                            CameraSceneModeUtil.getSceneModeEnum("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode"),
                            1.0F);
                }
                Log.debug(TAG, "parseDualVideoZoomCapability showingRatio:" + ratio);
                boolean smoothZoomSceneEnable =
                        !CollectionUtil.isEmptyCollection(cameraIdList) && cameraIdList.contains(
                                CameraSceneModeUtil.getSceneModeEnum("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode"));
                ZoomType zoomType = ZoomType.UNSUPPORTED;
                // Same mapping as toZoomType: 0, 1 and 2 select a type, and any other value stays
                // UNSUPPORTED.
                if (type == 0) {
                    zoomType = ZoomType.LOSSY_ONLY;
                } else if (type == 1) {
                    zoomType = ZoomType.APERTURE_LOSSLESS;
                } else if (type == 2) {
                    zoomType = ZoomType.LOSSY_AND_LOSSLESS;
                } else {
                    Log.pass();
                }

                ZoomBean.ZoomBeanBuilder zoomBeanBuilder = new ZoomBean.ZoomBeanBuilder(zoomType, cameraCharacteristics);
                zoomBeanBuilder.setRange(new float[]{min, max});
                zoomBeanBuilder.setShowingRatio(ratio);
                zoomBeanBuilder.setMids(mids);
                zoomBeanBuilder.setSmoothZoomSceneSupport(smoothZoomSceneEnable);
                ZoomBean zoomBean = new ZoomBean(zoomBeanBuilder);
                // For a repeated id, the later record replaces the earlier one.
                dualVideoZoomBeanMap.put(id, zoomBean);

                Log.debug(TAG, "parseDualVideoZoomCapability: " + dualVideoZoomBeanMap.get(id));
            }
        }
    }

    /**
     * Needs a bean with at least four mids; every bean built in this class gets a four-element mid
     * array or reuses one.
     */
    private static void logZoomBean(Map.Entry<String, ZoomBean> zoomBeanMapEntry) {
        androidx.constraintlayout.solver.BuilderLog.debugFloat(new StringBuilder("zoom bean id : ")
                .append(zoomBeanMapEntry.getKey())
                .append(" max : ")
                .append(zoomBeanMapEntry.getValue().getMax())
                .append(" min : ")
                .append(zoomBeanMapEntry.getValue().getMin())
                .append(" mid[0] : ")
                .append(zoomBeanMapEntry.getValue().getMids()[0])
                .append(" mid[1] : ")
                .append(zoomBeanMapEntry.getValue().getMids()[1])
                .append(" mid[2] : ")
                .append(zoomBeanMapEntry.getValue().getMids()[2])
                .append(" mid[3] : "),
                zoomBeanMapEntry.getValue().getMids()[3], TAG);
    }

    /**
     * Maps the record's type number: 0, 1 and 2 give the three supported types, and anything else,
     * such as 7, gives UNSUPPORTED.
     */
    static ZoomType toZoomType(int typeNum) {
        ZoomType zoomType = ZoomType.UNSUPPORTED;
        if (typeNum == 0) {
            zoomType = ZoomType.LOSSY_ONLY;
        } else if (typeNum == 1) {
            zoomType = ZoomType.APERTURE_LOSSLESS;
        } else if (typeNum == 2) {
            zoomType = ZoomType.LOSSY_AND_LOSSLESS;
        } else {
            Log.pass();
        }
        return zoomType;
    }

    /**
     * Check the zoom is limited in the current capture flow or not
     *
     * @param mode current mode
     * @param isXpEnable xp enable
     * @return boolean
     */
    public static boolean isZoomCaptureFlow(Mode mode, boolean isXpEnable) {
        // Gives false for a null mode, a flow that is not a CaptureFlowImpl, or the super macro
        // mode. All other paths also require isZoomLimited and isXpEnable to be false.
        if (mode == null || !(mode.getCaptureFlow() instanceof CaptureFlowImpl)) {
            return false;
        }
        CaptureRequestBuilder cameraRequestBuilder;
        if ("com.huawei.camera2.mode.supermacro.SuperMacroMode".equals(mode.getModeName())) {
            return false;
        } else {
            cameraRequestBuilder = mode.getCaptureFlow().getRequestBuilder();
        }
        // For photo mode with wide 3:2 and adaptive UI, only the characteristics' post-process
        // flag and a non-null request builder are checked. The request's post-process mode, which
        // isDualCameraRequest would test, is not checked here.
        if (CameraUtil.isWide3to2Supported() && CustomConfigurationUtil.isAdaptiveUiEnabled()
                && "com.huawei.camera2.mode.photo.PhotoMode".equals(mode.getModeName())) {
            SilentCameraCharacteristics cameraCharacteristics = GlobalCameraManager.getInstance().getCharacteristicsByType(4);
            if (cameraCharacteristics == null) {
                return false;
            }
            Byte postProcessSupportByte =
                    cameraCharacteristics.get(CameraCapabilityKeys.postProcessSupported);
            boolean postProcessSupported =
                    (postProcessSupportByte != null) && (postProcessSupportByte == 1);

            return cameraRequestBuilder != null && postProcessSupported && isZoomLimited(
                    mode.getModeName()) && !isXpEnable;
        }
        return isDualCameraRequest(cameraRequestBuilder) && isZoomLimited(mode.getModeName()) &&
                !isXpEnable;
    }

    /**
     * 根据倍率得到变焦模式
     *
     * @param zoomRatio 倍率
     * @return 变焦模式
     */
    public static int getZoomModeByRatio(float zoomRatio) {
        // Compares against the cached lens minimums. With main 1.0 and tele1 3.0: 0.6 gives 4, 2.0
        // gives 2, and 3.0 gives 5. With no tele (tele1 of 0 or less), every ratio from the main
        // minimum upward gives 2. A ratio of 0 or less reaches the last checks and gives 0 only
        // when it is also below backTele1MinZoom.
        int zoomMode;
        if (zoomRatio > 0 && zoomRatio < backMainMinZoom) {
            zoomMode = 4;
        } else if (zoomRatio >= backMainMinZoom && zoomRatio < backTele1MinZoom || zoomRatio >= backMainMinZoom && backTele1MinZoom <= 0) {
            zoomMode = 2;
        } else if (zoomRatio >= backTele1MinZoom) {
            zoomMode = 5;
        } else {
            Log.pass();
            zoomMode = 0;
        }
        return zoomMode;
    }

    /**
     * Gets back tele min zoom.
     *
     * @return the back tele min zoom
     */
    public static float getBackTele1MinZoom() {
        return backTele1MinZoom;
    }

    public static float getBackTele2MinZoom() {
        return backTele2MinZoom;
    }

    public static float getMaxTeleMinZoom() {
        return Math.max(backTele1MinZoom, backTele2MinZoom);
    }

    /**
     * Gets back wide min zoom.
     *
     * @return the back wide min zoom
     */
    public static float getBackWideMinZoom() {
        return backWideMinZoom;
    }

    /**
     * get zoom mode
     *
     * @param isFront is front
     * @param zoomRatio zoom ratio
     * @param isMacroMode is macro mode
     * @param cameraMode camera mode
     * @return zoom mode
     */
    public static int getZoomMode(boolean isFront, float zoomRatio, boolean isMacroMode, @NonNull Mode cameraMode) {
        int zoomMode;
        if (isFront) {
            // Front cameras compare with the back main minimum through getMainMinZoom. A set front
            // tele minimum overrides this with 9 for ratios at or above it.
            zoomMode = (zoomRatio > 0 && zoomRatio < getMainMinZoom()) ? 8 : 1;
            if (frontTeleMinZoom != -1 && Float.compare(zoomRatio, frontTeleMinZoom) >= 0) {
                zoomMode = 9;
            }
        } else {
            if (isMacroMode) {
                if (CameraUtil.isSupportTeleMacro(CameraUtil.getBackCameraCharacteristics())) {
                    // With tele macro, the switch point is 4.0 in a video flow and 3.5 otherwise.
                    if (zoomRatio >= (cameraMode.getCaptureFlow() instanceof VideoFlow ? 4.0F : 3.5F)) {
                        zoomMode = 5;
                    } else {
                        Log.pass();
                        zoomMode = 4;
                    }
                } else {
                    // Any non-null super macro id, even an empty one, selects 7.
                    zoomMode = (HwCameraAdapterWrap.getCameraAbility().getSuperMacroId() != null) ? 7 : 4;
                }
            } else {
                zoomMode = getZoomModeByRatio(zoomRatio);
            }
        }
        return zoomMode;
    }

    /**
     * Gets current zoom bean
     *
     * @return zoom bean
     */
    public static ZoomBean getCurrentZoomBean() {
        // Builds a new bean from the back camera's scene-0 record on every call, without touching
        // the caches. It uses a precision byte read locally, not the static one.
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        int[] zoomCapabilityArray = getZoomCapabilityArray(cameraCharacteristics);
        Byte precisionByte = readPrecisionByte(cameraCharacteristics);
        float precisionRatio = precisionByte != null ? SecurityUtil.floatValueOf(precisionByte.toString()) : 0;

        if (zoomCapabilityArray == null) {
            return null;
        }
        int sceneId = 0;
        int position = 0;
        // The loop bound is the record count, so if no scene 0 exists the position stays 0.
        for (int i = 0; i < (zoomCapabilityArray.length - 1) / 9; i++) {
            sceneId = zoomCapabilityArray[9 * i + 1];
            if (sceneId == 0) {
                position = i;
                break;
            }
        }

        // If no record has scene 0, sceneId holds the last record's id, so the showing ratio and
        // smooth-zoom check use that id while the parsing uses record 0.
        HashMap<Integer, Float> showingRatioMap = getShowingRatioMap(cameraCharacteristics);
        float showingRatio = showingRatioMap.isEmpty() ?
                1.0f : showingRatioMap.getOrDefault(sceneId, 1.0f);

        List<Integer> cameraIdList = getCameraIdList(cameraCharacteristics);
        boolean smoothZoomSceneEnable =
                !CollectionUtil.isEmptyCollection(cameraIdList) && cameraIdList.contains(sceneId);

        boolean bPhysical = isPhysicalZoomSupported(cameraCharacteristics);

        ZoomRawReader zoomRawReader = new ZoomRawReader(zoomCapabilityArray, precisionRatio, position);
        zoomRawReader.parseRawEntry(bPhysical);
        ZoomType zoomType = zoomRawReader.getZoomType();
        float min = zoomRawReader.getMinRatio();
        float max = zoomRawReader.getMaxRatio();
        float[] newZoomArrayMids = zoomRawReader.getMidValues();
        // Without physical zoom, the mids come from getZoomRawMid, which parses the first scene-0
        // record without the physical restriction. An empty result keeps the mids parsed above.
        if (!bPhysical) {
            float[] zoomArrayMids = getZoomRawMid(
                    cameraCharacteristics, false);
            newZoomArrayMids = (0 == zoomArrayMids.length) ? newZoomArrayMids: zoomArrayMids;
        }
        ZoomBean.ZoomBeanBuilder zoomBeanBuilder = new ZoomBean.ZoomBeanBuilder(zoomType, cameraCharacteristics);
        zoomBeanBuilder.setRange(new float[]{min, max});
        zoomBeanBuilder.setShowingRatio(showingRatio);
        zoomBeanBuilder.setMids(newZoomArrayMids);
        zoomBeanBuilder.setSmoothZoomSceneSupport(smoothZoomSceneEnable);

        ZoomBean currentZoomBean = new ZoomBean(zoomBeanBuilder);

        return currentZoomBean;
    }

    /**
     * Gets dual video zoom bean by mode name.
     *
     * @param modeName mode name
     * @return the dual video zoom bean
     */
    public static ZoomBean getDualVideoZoomBean(String modeName) {
        // Back-back, front-back and front-front modes map to dual-video ids 1, 2 and 3, each after
        // a lazy map build. Other modes give null, as does an id missing from the map.
        ZoomBean zoomBean;
        if (ModeUtil.isIxdeZoModeWithBackBackCamera(modeName)) {
            initDualVideoZoomMap();
            zoomBean = dualVideoZoomBeanMap.get(1);
        } else if (ModeUtil.isIxdeZoModeWithFrontBackCamera(modeName)) {
            zoomBean = getFrontBackZoomBean();
        } else if (ModeUtil.isIxdeZoModeWithFrontFrontCamera(modeName)) {
            zoomBean = getFrontFrontZoomBean();
        } else {
            Log.pass();
            zoomBean = null;
        }
        return zoomBean;
    }

    /**
     * Gets front front zoom bean.
     *
     * @return the front front zoom bean
     */
    public static ZoomBean getFrontFrontZoomBean() {
        initDualVideoZoomMap();
        return dualVideoZoomBeanMap.get(3);
    }

    /**
     * Gets front back zoom bean.
     *
     * @return the front back zoom bean
     */
    public static ZoomBean getFrontBackZoomBean() {
        initDualVideoZoomMap();
        return dualVideoZoomBeanMap.get(2);
    }

    /**
     * 前摄变焦能力
     *
     * @return 是否支持前摄变焦
     */
    public static boolean isFrontZoomSupported() {
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getFrontCameraCharacteristics();
        if (cameraCharacteristics == null) {
            return false;
        }
        // Only a front slide flag of exactly 1 counts.
        Byte frontSlide = cameraCharacteristics.get(CameraCapabilityKeys.frontZoomSlideSupported);
        if (frontSlide == null) {
            return false;
        }
        return frontSlide == 1;
    }

    /**
     * 是否拥有超广角抓拍的能力
     *
     * @return 是否支持超广角的倍率
     */
    public static boolean isUltraSnapshotSupported() {
        // True only when the showing-ratio array has a pair for the ultra snapshot tag; the null
        // check adds nothing, because every stored value is non-null.
        SilentCameraCharacteristics silentCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        HashMap<Integer, Float> showingRatioMap = getShowingRatioMap(silentCameraCharacteristics);
        if (!showingRatioMap.isEmpty()) {
            Float ratio = showingRatioMap.get((CameraSceneModeUtil.getUltraSnapshotTag()));
            Log.debug(TAG, "ratio" + ratio);
            return showingRatioMap.containsKey(CameraSceneModeUtil.getUltraSnapshotTag())
                    && ratio != null;
        }
        return false;
    }
    /**
     * Gets front landscape zoom value.
     *
     * @param modeId Mode id
     * @return the front landscape zoom value
     */
    public static Optional<ModeZoomQuickChoices> getLandscapeZoomValue(int modeId) {
        // Empty when initZoomMaps has not run yet, or when the mode had no landscape group.
        if (frontLandscapeZoomMap == null || frontLandscapeZoomMap.get(modeId) == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(frontLandscapeZoomMap.get(modeId));
    }

    /**
     * Gets main min zoom.
     *
     * @return the main min zoom
     */
    public static float getMainMinZoom() {
        // Keeps the front and back thresholds from collapsing to 0 when no main minimum was
        // parsed.
        return backMainMinZoom > 0 ? backMainMinZoom : 1;
    }

    /**
     * Scene 1, tele1 2 and tele2 3 give "1x2_3"; getZoomBean looks up these strings through its
     * modeName argument.
     */
    private static String buildMapKey(int scene, int tele1, int tele2) {
        return scene + "x" + tele1 + "_" + tele2;
    }

    /**
     * Gets current precision byte
     *
     * @return precision byte
     */
    public static Byte getPrecisionByte() {
        return precisionByte;
    }

    /**
     * Takes only the first byte, the same byte that isMultiZoomSupported compares against 1. The
     * characteristics must be non-null.
     */
    private static Byte readPrecisionByte(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        byte[] zoomThreshold = cameraCharacteristics.get(CameraCapabilityKeys.opticalZoomThreshold);
        return (zoomThreshold != null && zoomThreshold.length > 0) ? zoomThreshold[0] : null;
    }

    /**
     * Gets front zoom value.
     *
     * @param modeId Mode id
     * @return the front zoom value
     */
    public static Optional<ModeZoomQuickChoices> getFrontZoomValue(int modeId) {
        // Empty when initZoomMaps has not run yet, or when the mode had no portrait group.
        if (frontDefaultZoomMap == null || frontDefaultZoomMap.get(modeId) == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(frontDefaultZoomMap.get(modeId));
    }

    /**
     * 获取超广角抓拍的倍率
     *
     * @return float
     */
    public static float getUltraSnapshotRatio() {
        SilentCameraCharacteristics silentCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        HashMap<Integer, Float> showingRatioMap = getShowingRatioMap(silentCameraCharacteristics);
        // Falls back to 1.0 when there are no ratio pairs or none for the ultra snapshot tag.
        return showingRatioMap.isEmpty() ? 1.0F : showingRatioMap.getOrDefault(CameraSceneModeUtil.getUltraSnapshotTag(),
                1.0F);
    }

    /**
     * Get smooth zoom scene id list
     *
     * @param cameraCharacteristics physical characteristics
     * @return 智能变焦方案id列表
     */
    public static List<Integer> getCameraIdList(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return new ArrayList<>();
        }

        // The second-tele list is preferred; the general list is used only when the first is
        // missing or empty. An empty list means no smooth-zoom scenes.
        int[] intArr = cameraCharacteristics.get(CameraCapabilityKeys.hwSmoothZoomSceneSupportedTeleTwo);
        if (intArr == null || intArr.length == 0) {
            intArr = cameraCharacteristics.get(CameraCapabilityKeys.hwSmoothZoomSceneSupported);
            if (intArr == null || intArr.length == 0) {
                return new ArrayList<>();
            }
        }
        return Arrays.stream(intArr).boxed().collect(Collectors.toList());
    }

    /**
     * Get zoom bean by mode name
     *
     * @param modeId mode id
     * @param modeName mode name
     * @return zoom bean
     */
    public static ZoomBean getZoomBean(int modeId, String modeName) {
        // When scene beans exist, the lookup goes by mode id and then by modeName, used as a
        // buildMapKey string. Otherwise the video map is read, but only for the video and pro
        // video mode ids.
        if (TextUtils.isEmpty(modeName)) {
            return null;
        }
        ZoomBean zoomBean = null;
        Map<String, ZoomBean> zoomMap = null;
        if (sceneZoomBeanMap.size() > 0) {
            zoomMap = sceneZoomBeanMap.get(modeId);
            if (zoomMap == null || zoomMap.isEmpty()) {
                return zoomBean;
            }
            zoomBean = zoomMap.get(modeName);
        } else {
            if (CameraSceneModeUtil.getSceneModeEnum("com.huawei.camera2.mode.video.VideoMode") == modeId ||
                    CameraSceneModeUtil.getSceneModeEnum("com.huawei.camera2.mode.provideo.ProVideoMode") == modeId) {
                zoomBean = videoZoomBeanMap.get(modeName);
            }
        }
        return zoomBean;
    }

    /**
     * Get video zoom bean count
     *
     * @return zoom bean count
     */
    public static int getZoomBeanCount() {
        // When scene beans exist, the count is the number of scene modes in the outer map, not the
        // number of beans; otherwise it is the number of video entries.
        int nSize = videoZoomBeanMap.size();
        if (sceneZoomBeanMap.size() > 0) {
           nSize = sceneZoomBeanMap.size();
        }
        return nSize;
    }

    /**
     * Gives the mids of the first scene-0 record, or an empty array when the array is unusable or
     * has no scene-0 record. A precision parse failure leaves the ratio at 0.
     */
    private static float[] getZoomRawMid(SilentCameraCharacteristics cameraCharacteristics, boolean bPhysical) {
        int[] zoomCapabilityArray = getZoomCapabilityArray(cameraCharacteristics);
        if (zoomCapabilityArray == null || zoomCapabilityArray.length == 0 || zoomCapabilityArray[0] == 0) {
            Log.error(TAG, "getZoomBeanRawMid error");
            return new float[0];
        }
        Byte precisionByte = readPrecisionByte(cameraCharacteristics);
        float precisionRatio = 0;
        try {
            precisionRatio = precisionByte != null ? Float.valueOf(precisionByte.toString()) : 0;
        } catch (NumberFormatException e) {
            ModeRequestHelper.appendNumberError(e, new StringBuilder(" float parse exception "), TAG);
        }

        for (int i = 0; i < ((zoomCapabilityArray.length - 1) / 9); i++) {
            int searchSceneId = zoomCapabilityArray[9 * i + 1];
            if (searchSceneId == 0) {
                ZoomRawReader zoomRawReader = new ZoomRawReader(zoomCapabilityArray, precisionRatio, i);
                zoomRawReader.parseRawEntry(bPhysical);
                return zoomRawReader.getMidValues();
            }
        }

        return new float[0];
    }

    /**
     * 获取变焦能力的int数组。需要特别注意，不要对int[]的元素进行修改。对它的修改将会造成未知问题。
     *
     * @param cameraCharacteristics 当前camera的特性
     * @return 能力int数组
     */
    public static int[] getZoomCapabilityArray(SilentCameraCharacteristics cameraCharacteristics) {
        // Falls back to the back camera's array when the key is missing, and returns null if that
        // is missing as well. The array returned is the one taken from the characteristics.
        if (cameraCharacteristics == null) {
            return new int[0];
        }

        CameraCharacteristics.Key<int[]> keyZoomCapability = CameraCapabilityKeys.zoomCapability;
        int[] zoomCapabilityArray = cameraCharacteristics.get(keyZoomCapability);
        if (zoomCapabilityArray == null) {
            Log.debug(TAG, "Zoom capability is null from physical characteristics.");
            zoomCapabilityArray = CameraUtil.getBackCameraCharacteristics().get(keyZoomCapability);
        }
        return zoomCapabilityArray;
    }

    /**
     * Parses one nine-int record at a given index. Offset 1 is the scene id, 2 the type, 3 and 4
     * the min and max, 5 the mid count, and the mids start at offset 6; every value is divided by
     * element 0. The getters are only meaningful after parseRawEntry.
     */
    private static final class ZoomRawReader {
        private int[] rawValues;

        private float precisionRatio;

        private int index;

        private int sceneModeId;

        private float minRatio;

        private float maxRatio;

        private ZoomType zoomType;

        private float[] midValues;

        ZoomRawReader(int[] rawValues, float precisionRatio, int index) {
            this.rawValues = rawValues;
            this.precisionRatio = precisionRatio;
            this.index = index;
        }

        /**
         * Reads midValues[0], so it only works after the mids have been parsed. With physical
         * zoom, only mid counts of 1 or 2 qualify; otherwise any positive count does, as long as
         * the precision exceeds the first mid.
         */
        private boolean isMidReplacementNeeded(int currentId, boolean bPhysical) {
            // 精度倍率是否需要插入为第一个mid
            if (bPhysical) {
                return currentId > 0 && currentId < 3 && precisionRatio > midValues[0];
            }
            return currentId > 0 && precisionRatio > midValues[0];
        }

         public final float getMaxRatio() {
            return maxRatio;
        }

        public final float[] getMidValues() {
            return midValues;
        }

        public final float getMinRatio() {
            return minRatio;
        }

        public final ZoomType getZoomType() {
            return zoomType;
        }

        /**
         * With divisor 100 and offsets 1 to 7 holding {0, 1, 60, 1500, 2, 200, 500}, it parses
         * scene 0, APERTURE_LOSSLESS, range 0.6 to 15.0 and mids {2.0, 5.0, 0, 0}.
         */
        public final void parseRawEntry(boolean bPhysical) {
            sceneModeId = rawValues[9 * index + 1];

            zoomType = toZoomType(rawValues[9 * index + 2]);

            float divisor = rawValues[0];
            minRatio = rawValues[9 * index + 3] / divisor;
            maxRatio = rawValues[9 * index + 4] / divisor;

            int currentId = rawValues[9 * index + 5];
            midValues = new float[4];
            for (int i = 0; i < currentId; i++) {
                midValues[i] = rawValues[(6 + i) + 9 * index] / divisor;
            }

            String currentMode = CameraSceneModeUtil.getSceneModeIntegerStringMap().get(sceneModeId);
            boolean isVideoPhysicalSupported = (bPhysical) && !ModeRegistry.getSpecialModeNames().contains(currentMode);
            // Precision applies only when it is above 0 and the scene's mode name is registered,
            // or when physical zoom is on and the mode is not a special mode.
            if (precisionRatio > 0 && (
                    (currentMode != null && ModeRegistry.getModeNames().contains(currentMode)) ||
                            isVideoPhysicalSupported)) {
                if (zoomType == ZoomType.APERTURE_LOSSLESS) {
                    // A precision above the parsed maximum raises the maximum to the precision
                    // value.
                    if (precisionRatio > maxRatio) {
                        maxRatio = precisionRatio;
                    }
                    if (isMidReplacementNeeded(currentId, bPhysical)) {
                        float[] newMids = new float[4];
                        newMids[0] = precisionRatio;
                        // The precision value becomes the first mid and the others shift right,
                        // dropping the fourth. With precision 3 and mids {2.0, 5.0, 0, 0}, the
                        // result is {3.0, 2.0, 5.0, 0}.
                        System.arraycopy(midValues, 0, newMids, 1, newMids.length - 1);
                        midValues = newMids;
                    }
                } else if (zoomType == ZoomType.LOSSY_AND_LOSSLESS) {
                    if (isMidReplacementNeeded(currentId, bPhysical)) {
                        float[] newMids = new float[4];
                        newMids[0] = precisionRatio;
                        System.arraycopy(midValues, 0, newMids, 1, newMids.length - 1);
                        midValues = newMids;
                    }
                } else {
                    Log.pass();
                }
            }
        }
    }
}
