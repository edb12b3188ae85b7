/*
 * Plans a smooth zoom triggered by a click: from the old and new zoom ratio it builds the ratios
 * to step through and a wait time tied to a lens switch point. The constructor parses the back
 * camera's zoom performance table and registers callbacks; the mode-switch callback keeps
 * currentModeId, which getTargetZoomArray uses to pick a ZoomBean. calZoomArrayWithTarget then
 * splits the zoom axis into lens ranges, builds a log-scale curve, trims it and derives the wait.
 * getWaitTime and getLastTargetZoom only read state left by the latest getTargetZoomArray call, so
 * they belong after it.
 */
package com.huawei.camera2.function.zoom.controller;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Range;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.function.zoom.ZoomBean;
import com.huawei.camera2.function.zoom.capbility.ZoomCapabilityUtil;
import com.huawei.camera2.function.zoom.capbility.ZoomJudgeUtil;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.render.zoom.ZoomDataManager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Click smooth zoom controller
 *
 */
public class ClickSmoothZoomController {
    private static final String TAG = ClickSmoothZoomController.class.getSimpleName();
    private static final long DEFAULT_WAIT_TIME = 100;
    private static final int DECREASE = -1;
    private static final int INCREMENT = 1;
    private static final float UI_TRANSITION_DURATION = 500f;
    private static final float UI_TRANSITION_SPLIT_DURATION = 200f;
    /**
     * Upper bound of the last range built by convertRawValueToRange, so ratios above the highest
     * switch point fall into that range.
     */
    private static final float ZOOM_LENS_INFINITE = 200f;
    private static final int ZOOM_BEAN_LENGTH = 9;
    private static final int MAX_MID_ZOOM_COUNT = 4;
    private static final String DELIVER_TARGET_ZOOM = "deliverTargetZoom";
    private DeviceEventHubInterface deviceEventHub;
    private List<Range<Float>> zoomRange;
    private Integer[][] midZoomPerformance;
    private float uiMinZoom;
    private float velocity;
    /**
     * Midpoints of the ranges crossed between the start and target range, followed by the target
     * itself; its last element is what getLastTargetZoom returns.
     */
    private List<Float> auxTargetZoomValueList;
    private long waitTime;
    private int currentRangeId;
    private int lastRangeId;
    private float targetZoom;
    private int currentModeId;
    private ArrayMap<Integer, Integer[][]> sceneZoomPerformance;
    private boolean isDataVerification;
    private float cameraMaxZoom;
    private float cameraMinZoom;
    private String currentModeName;
    private SilentCameraCharacteristics cameraCharacteristics;
    private Float crossRawMids;
    private ModeSwitchService modeSwitchService;
    /**
     * isModeSupport and isCurrentModeSupport accept only the mode class names listed here, and
     * only while RAW is not opened.
     */
    private static final List<String> MODE_TRUST_LIST = Arrays.asList("com.huawei.camera2.mode.photo.PhotoMode",
            "com.huawei.camera2.mode.underwater.UnderWaterMode",
            "com.huawei.camera2.mode.prophoto.ProPhotoMode",
            "com.huawei.camera2.mode.whiteblack.WhiteBlackMode",
            "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
            "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
            "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode",
            "com.huawei.camera2.mode.supercamera.SuperCameraMode",
            "com.huawei.camera2.mode.supercamera.SuperCameraOtherMode",
            "com.huawei.camera2.mode.hdr.HdrMode",
            "com.huawei.camera2.mode.lightpainting.LightPaintingMode",
            "com.huawei.camera2.mode.lightpainting.LightPaintingCarMode",
            "com.huawei.camera2.mode.lightpainting.LightPaintingStarMode",
            "com.huawei.camera2.mode.lightpainting.LightPaintingWaterMode",
            "com.huawei.camera2.mode.lightpainting.LightPaintingLightMode",
            "com.huawei.camera2.mode.sticker.StickerMode",
            "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode",
            "com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode",
            "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
            "com.huawei.camera2.mode.livephoto.LivePhotoMode",
            "com.huawei.camera2.mode.supermacro.SuperMacroMode",
            "com.huawei.camera2.mode.beauty.BeautyMode",
            "com.huawei.camera2.mode.beauty.SmartBeautyMode",
            "com.huawei.camera2.mode.performance.PerformanceMode",
            "com.huawei.camera2.mode.round.RoundPhotoMode");

    public ClickSmoothZoomController(Context context) {
        waitTime = 0;
        isDataVerification = false;
        midZoomPerformance = new Integer[MAX_MID_ZOOM_COUNT][2];
        sceneZoomPerformance = new ArrayMap<>();
        zoomRange = new ArrayList<>();
        currentModeId = 0;
        // Until the first mode switch ends, the controller assumes photo mode with scene id 0.
        currentModeName = "com.huawei.camera2.mode.photo.PhotoMode";
        Log.info(TAG, "init");
        cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        PlatformService platformService = null;
        ActivityLifeCycleService activityLifeCycleService = null;
        // Without a camera environment no services are fetched, so no callbacks are registered,
        // the mode keeps its defaults and deviceEventHub stays null.
        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(context);
        if (cameraEnvironment != null) {
            platformService = cameraEnvironment.get(PlatformService.class);
            deviceEventHub = cameraEnvironment.get(DeviceEventHubInterface.class);
        }
        if (platformService != null) {
            modeSwitchService = platformService.getService(ModeSwitchService.class);
            activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        }
        if (modeSwitchService != null) {
            // Field initializers run before this constructor body, so modeSwitchCallback and
            // lifeCycleCallback already exist when they are registered here.
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        if (activityLifeCycleService != null) {
            activityLifeCycleService.addCallback(lifeCycleCallback);
        }
        // zoomPerformancesVerification returns true, so this flag is set exactly when the table
        // length is nonzero and a multiple of 9.
        if (parseSceneZoomPerformances()) {
            isDataVerification = true;
        }
    }

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback =
            new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onDestroy() {
            if (modeSwitchService != null) {
                modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
        }
    };

    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback =
            new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String formerModeName, @Nullable String formerModeId,
                @NonNull String modeName, @Nullable String modeId) {
            Log.debug(TAG, "on switch mode begin " + modeName);
        }

        @Override
        public void onSwitchModeEnd() {
            // A mode name missing from the scene mode map updates currentModeName but keeps the
            // previous currentModeId, so the ZoomBean lookup keeps using the old id.
            currentModeName = modeSwitchService.getCurrentModeName();
            Integer id = CameraSceneModeUtil.getSceneModeMap().get(currentModeName);
            if (id != null) {
                currentModeId = id;
            }
            Log.debug(TAG, "on switch mode end. modeId " + currentModeId);
        }
    };

    /**
     * The steps must run in this order: the ranges must exist before the range ids are found, both
     * ids feed getMidTargetZoomArray and generateWaitTime, and the curve is trimmed to the
     * manager's bounds before the wait is computed from it.
     */
    private List<Float> calZoomArrayWithTarget(ZoomDataManager manager, float preZoomValue, float curZoomValue,
            ZoomBean zoomBean) {
        List<Float> rawMids = getRawMids(zoomBean);
        Log.info(TAG, "Real mids point " + rawMids);
        zoomRange = convertRawValueToRange(zoomBean.getMin(), rawMids);
        lastRangeId = findZoomValueIntervalId(preZoomValue);
        currentRangeId = findZoomValueIntervalId(curZoomValue);
        auxTargetZoomValueList = getMidTargetZoomArray();
        auxTargetZoomValueList.add(curZoomValue);
        velocity = getDefaultVelocity();
        List<Float> zoomArray = generateZoomArrayWithoutSwitchCamera(preZoomValue, curZoomValue, zoomBean);
        pickZoomRatioBetweenMinAndMax(manager, zoomArray);
        waitTime = generateWaitTime(rawMids, zoomArray);
        return zoomArray;
    }

    /**
     * Turns switch points into consecutive ranges; for example, min 0.6 and mids [1.0, 3.0] give
     * [0.6,1], [1,3] and [3,200]. Non-positive and duplicate values are dropped and the rest are
     * sorted; with one point or none the result is empty, and findZoomValueIntervalId then returns
     * 0 for every value.
     */
    private List<Range<Float>> convertRawValueToRange(float backMinZoom, List<Float> rawMidsZoom) {
        List<Float> rawMidsZoomSort = new ArrayList<>();
        if (ZoomJudgeUtil.isZoomPositive(backMinZoom)) {
            rawMidsZoomSort.add(backMinZoom);
        }
        if (rawMidsZoom != null) {
            for (int range = 0; range < rawMidsZoom.size(); range++) {
                if (ZoomJudgeUtil.isZoomPositive(rawMidsZoom.get(range))
                        && !rawMidsZoomSort.contains(rawMidsZoom.get(range))) {
                    rawMidsZoomSort.add(rawMidsZoom.get(range));
                }
            }
        }
        Collections.sort(rawMidsZoomSort);
        List<Range<Float>> tempZoomRange = new ArrayList<>();
        if (rawMidsZoomSort.size() <= 1) {
            return tempZoomRange;
        }
        int count = 1;
        while (count < rawMidsZoomSort.size()) {
            Range<Float> every = new Range<>(rawMidsZoomSort.get(count - 1), rawMidsZoomSort.get(count));
            tempZoomRange.add(every);
            count++;
        }
        Range<Float> tmpRange = new Range<>(rawMidsZoomSort.get(count - 1), ZOOM_LENS_INFINITE);
        tempZoomRange.add(tmpRange);
        return tempZoomRange;
    }

    /**
     * Returns count ratios after preValue ending exactly at curValue, or an empty list when count
     * is below 2. The points lie on a log2-space Bezier curve whose control point equals the end,
     * giving large steps first and small ones near the target: count 4, pre 1, cur 4 yields about
     * 1.83, 2.83, 3.67 and then 4.
     */
    private List<Float> curveExp(int count, float preValue, float curValue) {
        List<Float> exponentArray;
        if (count < 2) {
            exponentArray = new ArrayList<>(0);
            return exponentArray;
        }
        exponentArray = new ArrayList<>();
        double controlPoint = Math.log(curValue) / Math.log(2.0);
        double startValue = Math.log(preValue) / Math.log(2.0);
        for (int num = 1; num < count; num++) {

            double percent = (float) num / count;
            exponentArray.add((float)Math.pow(2.0, getSecondOrderBezierValue((float)percent, startValue,
                    controlPoint, controlPoint)));
        }
        exponentArray.add(curValue);
        return exponentArray;
    }

    /**
     * Copies the eight values after the mode id at index into four pairs, then reverses the rows
     * up to the last one whose first value is nonzero; for example, first values [1, 2, 3, 0]
     * become [3, 2, 1, 0]. If every first value is 0, marker ends at -1 and nothing is reversed.
     * Nine entries must exist from index onward, which the multiple-of-9 check guarantees.
     */
    private void fillMidZoomPerformance(int[] zoomPerformances, int index) {
        if (zoomPerformances.length == 0) {
            return;
        }
		int count = 0;
        while (count < MAX_MID_ZOOM_COUNT << 1) {
            midZoomPerformance[count / 2][count % 2] = zoomPerformances[count + index + 1];
            count++;
        }
        int marker;
        for (marker = midZoomPerformance.length - 1; marker >= 0 && midZoomPerformance[marker][0] == 0; marker--) {
        }
        count = 0;
        while (count < marker - count) {
            Integer[] temp = midZoomPerformance[count];
            midZoomPerformance[count] = midZoomPerformance[marker - count];
            midZoomPerformance[marker - count] = temp;
            count++;
        }
    }

    /**
     * Returns the index of the first range that contains value, with bounds included, so a shared
     * boundary such as 1.0 maps to the lower range; a value outside all ranges, or an empty
     * zoomRange, gives 0.
     */
    private int findZoomValueIntervalId(float value) {
        int like = 0;
        int count = 0;
        while (count < zoomRange.size()) {
            if (zoomRange.get(count).contains(value)) {
                like = count;
                break;
            }
            count++;
        }
        return like;
    }

    /**
     * An empty array or an unchanged range means no wait. Otherwise it finds the step where the
     * array strictly crosses the first boundary it leaves and subtracts the time already spent up
     * to that step from DEFAULT_WAIT_TIME, never going below 0; for example, with a delay of 30
     * and the crossing between entries 1 and 2, count becomes 2 and the wait is 100 - 60 = 40.
     */
    private long generateWaitTime(List<Float> rawMids, List<Float> zoomArray) {
        Log.debug(TAG, "generateWaitTime: " + Arrays.toString(zoomArray.toArray()));
        long generateWaitTime;
        if (zoomArray.size() == 0) {
            return 0L;
        }
        if (currentRangeId == lastRangeId) {
            return 0L;
        }
        int switchIndex = lastRangeId;
        // Moving down, the boundary is the lower bound of the last range, one index earlier in
        // rawMids than the upper bound used when moving up; this lines up when rawMids are in
        // ascending order.
        if (currentRangeId <= lastRangeId) {
            switchIndex = lastRangeId - 1;
        }
        crossRawMids = rawMids.get(switchIndex);
        int count = 0;
        // If no pair strictly straddles the boundary, for example when a step lands exactly on it,
        // count ends at size - 1.
        while (true) {
            if (count >= zoomArray.size() - 1) {
                break;
            }
            if ((zoomArray.get(count) > crossRawMids && zoomArray.get(count + 1) < crossRawMids)
                    || (zoomArray.get(count) < crossRawMids && zoomArray.get(count + 1) > crossRawMids)) {
                count++;
                break;
            }
            count++;
        }
        long calWaitTime = DEFAULT_WAIT_TIME - ((long) count * (long) SmoothZoomController.getDelayTime());
        if (calWaitTime > 0L) {
            generateWaitTime = calWaitTime;
        } else {
            generateWaitTime = 0L;
        }
        return generateWaitTime;
    }

    /**
     * Both branches set startValue to preValue and endValue to curValue, so the curve always runs
     * from the old ratio to the new one. The step count is the click velocity times the log2
     * distance, divided by the sensor delay and rounded.
     */
    private List<Float> generateZoomArrayWithoutSwitchCamera(float preValue, float curValue, ZoomBean bean) {
        float startValue;
        float endValue;
        int direction = getZoomDirection(preValue, curValue);
        float minCur = Math.min(preValue, curValue);
        float maxCur = Math.max(preValue, curValue);
        if (direction > 0) {
            startValue = minCur;
        } else {
            startValue = maxCur;
        }

		if (direction > 0) {
            endValue = maxCur;
        } else {
            endValue = minCur;
        }
        int count = getZoomArrayLength(CustUtil.getClickZoomVelocity().intValue() * getDistance(startValue, endValue));
        return curveExp(count, startValue, endValue);
    }

    private int getDefaultVelocity() {
        return CustUtil.getClickZoomVelocity();
    }

    /**
     * Distance in doublings: 1 to 4 gives |2 - 0| = 2, and swapping the arguments gives the same
     * result.
     */
    private float getDistance(float min, float max) {
        return Math.abs((float) (Math.log(max) / Math.log(2.0) - Math.log(min) / Math.log(2.0)));
    }

    /**
     * Only a jump across at least two ranges yields entries: the midpoint of each range strictly
     * between the start and target range, in travel order. With ranges [0.6,1], [1,3], [3,200],
     * going from range 0 to range 2 gives [2.0], while going from 0 to 1 gives an empty list.
     */
    private ArrayList<Float> getMidTargetZoomArray() {
        if (lastRangeId == currentRangeId) {
            return new ArrayList<>(0);
        }
        if (Math.abs(currentRangeId - lastRangeId) < 2) {
            return new ArrayList<>(0);
        }
        ArrayList<Float> midTargetZoomArray = new ArrayList<>();
        int direction;
        if (lastRangeId < currentRangeId) {
            direction = 1;
        } else {
            direction = -1;
        }
        int midId = lastRangeId;
        while (true) {
            midId += direction;
            if (lastRangeId < currentRangeId) {
                if (midId > currentRangeId - 1) {
                    break;
                }
            } else if (midId < currentRangeId + 1) {
                break;
            }
            float value = zoomRange.get(midId).getUpper();
            midTargetZoomArray.add((zoomRange.get(midId).getLower() + value) / 2);
        }
        return midTargetZoomArray;
    }

    /**
     * Stores the camera min and max that getLastTargetZoom later checks the target against;
     * uiMinZoom is only logged here.
     */
    private void getMinMaxValue(ZoomBean zoomBean) {
        uiMinZoom = ZoomUtils.getUiValueFromReal(zoomBean.getMin(), zoomBean.getShowingRatio(), zoomBean);
        cameraMinZoom = zoomBean.getMin();
        cameraMaxZoom = zoomBean.getMax();
        Log.debug(TAG, "cameraMinZoom: " + cameraMinZoom + " cameraMaxZoom: " + cameraMaxZoom + " uiMinZoom: "
                + uiMinZoom + " currentModeId: " + currentModeId);
    }

    /**
     * Keeps each of the three switch points from ZoomCapabilityUtil only when it lies strictly
     * between the bean's min and max, preserving their order.
     */
    private List<Float> getRawMids(ZoomBean bean) {
        float min = bean.getMin();
        float max = bean.getMax();
        float[] mids = new float[] {ZoomCapabilityUtil.getMainAndWideSensorChangedValue(),
                ZoomCapabilityUtil.getBackTele1Zoom(),
                ZoomCapabilityUtil.getBackTele2Zoom()};
        List<Float> midRawList = new ArrayList<>();
        int count = 0;
        while (count < mids.length) {
            if (mids[count] < max && mids[count] > min) {
                midRawList.add(mids[count]);
            }
            count++;
        }
        return midRawList;
    }

    private double getSecondOrderBezierValue(float ratio, double min, double mid, double max) {
        int versed = 1;
        float reverseRatio = versed - ratio;
        return 0.0d + (Math.pow(reverseRatio, 2.0d) * min) + ((double) (ratio * 2.0f * reverseRatio) * mid)
                + (Math.pow(ratio, 2.0d) * max);
    }

    /**
     * The argument is already velocity times distance; dividing by the sensor delay and rounding
     * gives the step count, so 200 over a delay of 30 gives 7.
     */
    private int getZoomArrayLength(float distance) {
        double sensorDuration = SmoothZoomController.getDelayTime();
        int zoomLength = (int) Math.round(((double) distance) / sensorDuration);
        Log.info(TAG, "Zoom Length " + zoomLength + " totalDuration " + distance + " sensor duration "
                + sensorDuration);
        return zoomLength;
    }

    private boolean isMainTelePoint(float value, int id) {
        if (MathUtil.floatEqual(value, zoomRange.get(id).getLower())
                || MathUtil.floatEqual(value, zoomRange.get(id).getUpper())) {
            return true;
        }
        return false;
    }

    public static boolean isModeSupport(String modeName) {
        Log.debug(TAG, "isModeSupport: " + modeName);
        return MODE_TRUST_LIST.contains(modeName) && !ModeUtil.isRawOpened(modeName);
    }

    /**
     * Each 9-int record is a scene mode id followed by four pairs; when a mode id repeats, only
     * its first record is stored. A zero length, or a length not divisible by 9, is rejected.
     */
    private boolean parseSceneZoomPerformances() {
        int[] zoomPerformances = ZoomCapabilityUtil.getZoomPerformances(cameraCharacteristics);
        Log.info(TAG, "zoomPerformances " + Arrays.toString(zoomPerformances));
        if (zoomPerformances.length == 0 || zoomPerformances.length % 9 > 0) {
            Log.warn(TAG, "ZOOM length ERROR!");
            return false;
        }
        int sizeTmp = zoomPerformances.length / 9;
        Log.debug(TAG, "SIZE " + sizeTmp);
        int count = 0;
        while (count < sizeTmp) {

            int count1 = count * 9;
            int modeId = zoomPerformances[count1];
            Log.debug(TAG, "modeId" + modeId);

            fillMidZoomPerformance(zoomPerformances, count1);
            if (sceneZoomPerformance.containsKey(Integer.valueOf(modeId))) {
                count++;
            } else {
                sceneZoomPerformance.put(Integer.valueOf(modeId), midZoomPerformance);
                count++;
            }
        }
        return zoomPerformancesVerification();
    }

    /**
     * Walks backwards so that removing an entry does not shift the indices still to be checked;
     * ratios outside the manager's min and max are dropped, which can leave the list empty.
     */
    private void pickZoomRatioBetweenMinAndMax(ZoomDataManager manager, List<Float> zoomArray) {
        int count = zoomArray.size() - 1;
        while (count >= 0) {
            if (zoomArray.get(count) < manager.getMinValue() || zoomArray.get(count) > manager.getMaxValue()) {
                zoomArray.remove(count);
            }
            count--;
        }
    }

    /**
     * Returns -1 as a no-target value when no plan exists, when the current mode has no
     * performance record, or when the target lies outside the camera min and max stored by the
     * latest getTargetZoomArray.
     */
    public float getLastTargetZoom() {
        float tmpValue;
        if (auxTargetZoomValueList == null || auxTargetZoomValueList.isEmpty()) {
            return -1.0f;
        }
        tmpValue = auxTargetZoomValueList.get(auxTargetZoomValueList.size() - 1);
        if (isModeSupportTargetZoom()) {
            if(tmpValue < cameraMinZoom) {
                Log.info(TAG, "Target invalid");
                return -1.0f;
            } else if(tmpValue > cameraMaxZoom) {
                Log.info(TAG, "Target invalid");
                return -1.0f;
            }
        } else {
            Log.info(TAG, "Target invalid");
            return -1.0f;
        }
        Log.info(TAG, "current zoom " + tmpValue);
        return tmpValue;
    }

    /**
     * Get target zoom array.
     */
    public List<Float> getTargetZoomArray(float originalValue, ZoomDataManager manager) {
        Log.info(TAG, "Zoom from " + originalValue + " to " + manager.getCurrentValue());
        targetZoom = manager.getCurrentValue();
        ZoomBean zoomBean = ZoomCapabilityUtil.getZoomMap().get(currentModeId);
        // With no ZoomBean for the mode the method returns early, leaving waitTime and the target
        // list from the previous call unchanged.
        if (zoomBean == null) {
            Log.warn(TAG, "ZOOM BEAN NULL");
            return new ArrayList<>(0);
        }
        getMinMaxValue(zoomBean);
        return calZoomArrayWithTarget(manager, originalValue, targetZoom, zoomBean);
    }

    public long getWaitTime() {
        return waitTime;
    }

    public boolean isCurrentModeSupport() {
        Log.debug(TAG, "modeName " + currentModeName);
        return MODE_TRUST_LIST.contains(currentModeName) && !ModeUtil.isRawOpened(currentModeName);
    }

    public boolean isDataVerification() {
        return isDataVerification;
    }

    public boolean isModeSupportTargetZoom() {
        return sceneZoomPerformance.containsKey(Integer.valueOf(currentModeId));
    }

    /**
     * Publishes value under the deliverTargetZoom key as a one-element array; this needs
     * deviceEventHub to have been supplied by the camera environment at construction.
     */
    public void onEvent(String value) {
        deviceEventHub.onEvent(DELIVER_TARGET_ZOOM, new Object[] {value});
    }

    public boolean zoomPerformancesVerification() {
        Log.info(TAG, "[Click Zoom Smooth] data verification");
        return true;
    }

    /**
     * Equal values count as a decrease (-1).
     */
    private int getZoomDirection(float originalValue, float targetValue) {
        return originalValue < targetValue ? 1 : -1;
    }
}
