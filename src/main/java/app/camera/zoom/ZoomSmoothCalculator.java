/*
 * Plans a smooth click zoom: it turns a jump from one zoom value to another into a list of
 * intermediate zoom values along a cubic Bezier curve. When that jump crosses one of the main or
 * tele minimum zoom points, it also computes a wait delay. The constructor parses per-mode knee
 * tables from the back camera's vendor zoom performance array into zoomPerformanceMap and sets
 * dataValid. It also registers a mode switch callback that keeps currentModeName and modeId
 * current. generateWaitTimes reads the zoom bean for modeId, rebuilds the zoom ranges and then
 * produces the steps and waitTime, so getWaitTime reflects the last such call. Mode support is
 * answered separately, from mode names and camera capabilities.
 */
package app.camera.zoom;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Range;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.VendorKeys;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.commonui.CubicBezierInterpolator;
import com.huawei.camera2.function.zoom.ZoomBean;
import com.huawei.camera2.function.zoom.controller.SmoothZoomController;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.render.zoom.ZoomDataManager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zoom.ZoomCapabilityManager;

/**
 * thread not safe
 */
public final class ZoomSmoothCalculator {
    /**
     * Range index that findRangeIndex returns when no range contains the value.
     */
    public static final int defaultIndex = 0;
    private static final String TAG = "a";
    /**
     * Click Zoom Smooth Control Points
     */
    private static final float[] bezierStart = new float[] {0.4f, 0};
    /**
     * Second control point; together with bezierStart it shapes the time fraction 0..1 into the
     * fraction of the zoom distance covered.
     */
    private static final float[] bezierEnd = new float[] {0.2f, 1};
    /**
     * Modes supported by name alone; the two video modes are not listed and are decided by a
     * camera capability check instead.
     */
    private static final List<String> supportedModeNames = Arrays.asList(
            "com.huawei.camera2.mode.photo.PhotoMode",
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
            "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
            "com.huawei.camera2.mode.livephoto.LivePhotoMode",
            "com.huawei.camera2.mode.supermacro.SuperMacroMode",
            "com.huawei.camera2.mode.beauty.BeautyMode",
            "com.huawei.camera2.mode.beauty.SmartBeautyMode",
            "com.huawei.camera2.mode.performance.PerformanceMode",
            "com.huawei.camera2.mode.round.RoundPhotoMode",
            "com.huawei.camera2.mode.round.RoundPortraitMode"
    );
    /**
     * Refreshed from the current mode's zoom bean on each generateWaitTimes call that finds a
     * bean.
     */
    private float cameraMinZoom;
    private float cameraMaxZoom;
    private float uiMinZoom;

    /**
     * Set by generateWaitTimes: reset to 0 there, and made positive only when the zoom path
     * crosses a range boundary and the knee value exceeds the time to reach the crossing.
     */
    private long waitTime = 0;
    private float currentZoomValue;
    /**
     * Scene mode id used as the key for zoom beans and knee tables; it keeps its previous value
     * when a new mode name is not in the scene mode map.
     */
    private int modeId = 0;
    /**
     * Boundary zoom value the last crossing was measured against.
     */
    private Float midPointValue;
    private String currentModeName = "com.huawei.camera2.mode.photo.PhotoMode";
    /**
     * Becomes true only in the constructor, when the vendor array is non-empty and its length is a
     * multiple of 9.
     */
    private boolean dataValid = false;

    private SilentCameraCharacteristics cameraCharacteristics;
    /**
     * Vendor mode id mapped to four knee pairs; for a repeated id the first record wins.
     */
    private ArrayMap<Integer, Integer[][]> zoomPerformanceMap = new ArrayMap<>();

    private ModeSwitchService modeSwitchService;
    private DeviceEventHubInterface deviceEventHub;

    /**
     * Holds Range<Float> entries rebuilt by each generateWaitTimes call; it is a raw list, so
     * findRangeIndex casts each element.
     */
    private ArrayList zoomRanges = new ArrayList();
    private int fromRangeIndex;
    private int toRangeIndex;

    /**
     * Curve duration; updateClickDuration replaces it on each generateWaitTimes call, so 300 only
     * applies until the first call.
     */
    private int clickDuration = 300;
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback =
            new ActivityLifeCycleService.LifeCycleCallback() {

                @Override
                public void onResume() {
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onDestroy() {
                    // Unregisters the mode switch callback so the service stops calling into this
                    // instance once the activity is destroyed.
                    if (modeSwitchService != null) {
                        modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
                    }
                }
            };

    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback
            = new ModeSwitchService.ModeSwitchCallback() {

        @Override
        public void onSwitchModeBegin(@NonNull String modeName, @Nullable String moduleName,
                                      @NonNull String moduleCodeName, @Nullable String modeCodeName) {
            ValueUtil.debugLog("on switch mode begin ",
                    moduleCodeName, TAG);
        }

        @Override
        public void onSwitchModeEnd() {
            // The name is read back from the service rather than taken from the begin callback's
            // arguments, so it reflects the mode after the switch.
            currentModeName = modeSwitchService.getCurrentModeName();
            Integer modeIdInteger = CameraSceneModeUtil.getSceneModeMap().get(currentModeName);
            // An unknown mode name leaves modeId unchanged, so lookups keep using the previous
            // mode's data.
            if (modeIdInteger != null) {
                modeId = modeIdInteger;
            }
            FeatureConflictUtil.appendAndDebugLog(new StringBuilder("on switch mode end. modeId "),
                    modeId, TAG);
        }
    };

    public ZoomSmoothCalculator(Context context) {
        Log.info(TAG, "init");

        boolean performInit;

        // Knee data is read from the back camera's characteristics only.
        cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        PlatformService platformService = null;
        // The environment, the platform service and each service may be missing; every step is
        // skipped on null, which can leave modeSwitchService and deviceEventHub null.
        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(context);
        if (cameraEnvironment != null) {
            platformService = cameraEnvironment.get(PlatformService.class);
            deviceEventHub = cameraEnvironment.get(DeviceEventHubInterface.class);
        }

        ActivityLifeCycleService activityLifeCycleService = null;
        if (platformService != null) {
            modeSwitchService = platformService.getService(ModeSwitchService.class);
            activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        }

        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }

        if (activityLifeCycleService != null) {
            activityLifeCycleService.addCallback(lifeCycleCallback);
        }

        // Missing characteristics and a missing key both become an empty array, which then fails
        // the length check.
        int[] zoomPerformance = cameraCharacteristics == null ? new int[0]
                : cameraCharacteristics.get(VendorKeys.CameraCapabilityKeys.zoomPerformance);

        if (zoomPerformance == null) {
            zoomPerformance = new int[0];
        }

        Log.info(TAG, "zoomPerformances " + Arrays.toString(zoomPerformance));

        // Each record is 9 ints: a mode id followed by 8 values read as four pairs. Example: 18
        // ints give two records, while 17 ints are rejected and dataValid stays false.
        if (zoomPerformance.length == 0 || zoomPerformance.length % 9 > 0) {
            Log.warn(TAG, "ZOOM length ERROR!");
            performInit = false;
        } else {
            int tmpSize = zoomPerformance.length / 9;
            androidx.activity.result.MessageLog.debugInt("SIZE ", tmpSize, TAG);

            final int elementSize = 9;
            final int coordSize = 8;

            // Record n starts at n*9, and its 8 values fill kneeArr row by row: v1..v8 become
            // [v1,v2], [v3,v4], [v5,v6], [v7,v8].
            for (int modeIndex = 0; modeIndex < tmpSize; modeIndex++) {
                int anchor = modeIndex * elementSize;
                int realModeId = zoomPerformance[anchor];
                androidx.activity.result.MessageLog.debugInt("modeId", realModeId, TAG);

                Integer[][] kneeArr = new Integer[coordSize / 2][2];

                if (zoomPerformance.length != 0) {
                    for (int i = 0; i < coordSize; i++) {
                        int offset = i + anchor + 1;
                        kneeArr[i / 2][i % 2] = zoomPerformance[offset];
                    }

                    int kneeIndex = kneeArr.length - 1;

                    // skip trailing empty knees, then reverse the remaining ones
                    while (kneeIndex >= 0 && kneeArr[kneeIndex][0] == 0) {
                        kneeIndex--;
                    }

                    // Swaps row i with row kneeIndex-i across the non-empty prefix. Example: rows
                    // A,B,0,0 give kneeIndex 1 and one swap, yielding B,A,0,0. If every row starts
                    // with 0, kneeIndex is -1 and nothing moves.
                    for (int i = 0; i < (kneeIndex + 1) / 2; ++i) {
                        Integer[] data = kneeArr[i];
                        kneeArr[i] = kneeArr[kneeIndex - i];
                        kneeArr[kneeIndex - i] = data;
                    }
                }

                // A repeated mode id keeps the table from its first record.
                if (!zoomPerformanceMap.containsKey(realModeId)) {
                    zoomPerformanceMap.put(realModeId, kneeArr);
                }
            }

            performInit = true;
            Log.info(TAG, "[Click Zoom Smooth] data verification");
        }

        if (performInit) {
            dataValid = true;
        }
    }

    /**
     * Returns the first index whose range contains value; Range.contains is inclusive at both
     * ends, so a boundary point belongs to the lower range. Falls back to defaultIndex, including
     * when zoomRanges is empty.
     */
    private int findRangeIndex(float value) {
        int i = defaultIndex;
        for (int index = 0; index < zoomRanges.size(); index++) {
            if (((Range<Float>) (zoomRanges.get(index))).contains(value)) {
                i = index;
                break;
            }
        }
        return i;
    }

    /**
     * Static form of isCurrentModeSupported for any mode name: the two video modes depend on the
     * back camera capability, and listed modes are supported unless raw is opened for them.
     */
    public static boolean isModeSupported(String modeName) {
        Log.debug(TAG, "isModeSupport: " + modeName);
        if ("com.huawei.camera2.mode.video.VideoMode".equals(modeName)
                || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(modeName)) {
            return isVideoClickSmoothZoomSupported();
        }

        return supportedModeNames.contains(modeName)
                && !ModeUtil.isRawOpened(modeName);
    }

    /**
     * True only when the back camera reports the video click smooth zoom byte as exactly 1;
     * missing characteristics or a missing key give false.
     */
    private static boolean isVideoClickSmoothZoomSupported() {
        boolean isSupported = false;
        SilentCameraCharacteristics silentCameraCharacteristics =
                CameraUtil.getBackCameraCharacteristics();
        if (silentCameraCharacteristics != null) {
            Byte videoClickSmoothZoomSupported = silentCameraCharacteristics.get(
                    VendorKeys.CameraCapabilityKeys.videoClickSmoothZoomSupported);
            if (videoClickSmoothZoomSupported != null && videoClickSmoothZoomSupported == 1) {
                isSupported = true;
            }
        }

        return isSupported;
    }

    /**
     * Despite its name, the returned list holds zoom values, one per controller delay step,
     * running from fromValue to the data manager's current value; an empty list means no smooth
     * animation. As side effects it sets zoomRanges, both range indices and waitTime.
     */
    public ArrayList generateWaitTimes(float fromValue, @NonNull ZoomDataManager zoomDataManager) {
        Log begin = Log.begin(TAG, "Zoom from " + fromValue + " to " + zoomDataManager.getCurrentValue());

        // The target is taken from the data manager, so the manager must already hold the new zoom
        // when this is called.
        currentZoomValue = zoomDataManager.getCurrentValue();

        ZoomBean zoomBean = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap().get(modeId);
        // With no zoom bean for modeId it returns at once, and waitTime keeps its value from the
        // previous call.
        if (zoomBean == null) {
            ArrayList zoomRatios = new ArrayList(0);
            Log.warn(TAG, "ZOOM BEAN NULL");
            return zoomRatios;
        }

        uiMinZoom = ZoomUtils.getUiValueFromReal(zoomBean.getMin(), zoomBean.getShowingRatio(), zoomBean);
        cameraMinZoom = zoomBean.getMin();
        cameraMaxZoom = zoomBean.getMax();
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("cameraMinZoom: ").append(cameraMinZoom)
                .append(" cameraMaxZoom: ").append(cameraMaxZoom)
                .append(" uiMinZoom: ").append(uiMinZoom).append(" currentModeId: "), modeId,
                TAG);
        float realMinValue = zoomBean.getMin();

        float currentValue = currentZoomValue;
        float realMax = zoomBean.getMax();

        // Candidate switch points; only those strictly between the bean's min and max are kept, so
        // a point equal to either end does not split a range.
        float[] mids = new float[] {
                ZoomCapabilityManager.getMainMinZoom(),
                ZoomCapabilityManager.getBackTele1MinZoom(),
                ZoomCapabilityManager.getBackTele2MinZoom()
        };

        List<Float> list = new ArrayList<>();
        for (float mid : mids) {
            if (mid < realMax && mid > realMinValue) {
                list.add(mid);
            }
        }
        Log.info(TAG, "Real mids point " + list);

        // Sorted, distinct, positive breakpoints: the bean min, if positive, plus the kept mid
        // points.
        ArrayList<Float> oldPoints = new ArrayList<>();

        if (realMinValue > 0) {
            oldPoints.add(realMinValue);
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).floatValue() > 0 && !oldPoints.contains(list.get(i))) {
                oldPoints.add(list.get(i));
            }
        }

        Collections.sort(oldPoints);

        ArrayList points = new ArrayList();

        int index;
        // Consecutive breakpoints form ranges, and the last range runs up to 200. Example: min 0.6
        // with mids 1 and 3 gives [0.6,1], [1,3] and [3,200]. With fewer than two breakpoints no
        // range is made and both indices fall back to 0.
        if (oldPoints.size() > 1) {
            for (index = 1; index < oldPoints.size(); index++) {
                points.add(new Range<>(oldPoints.get(index - 1), oldPoints.get(index)));
            }
            points.add(new Range<>(oldPoints.get(index - 1), 200f));
        }

        zoomRanges = points;

        fromRangeIndex = findRangeIndex(fromValue);
        toRangeIndex = findRangeIndex(currentValue);

        // Picking min/max by direction always yields a = fromValue and b = currentValue, so the
        // curve runs from start to target whether zooming in or out.
        int mode = fromValue < currentValue ? 1 : -1;
        float k = Math.min(fromValue, currentValue);
        float k2 = Math.max(fromValue, currentValue);

        float a = (mode > 0) ? k : k2;
        float b = (mode > 0) ? k2 : k;

        // clickDuration must be set before the step count below is derived from it.
        updateClickDuration(1.2f, a, b);

        float mStartPoint;
        float mEndPoint;
        float mAdjustDist;

        ArrayList<Float> waitTimes;
        // Number of delay steps in the curve. Example: a duration of 495 with a delay of 33 gives
        // 15 steps, that is 14 curve points plus the exact target b. Fewer than 2 steps produce no
        // animation.
        int time = (int) Math.round(clickDuration / SmoothZoomController.getDelayTime());
        if (time < 2) {
            waitTimes = new ArrayList<>(0);
        } else {
            waitTimes = new ArrayList<>();
            mStartPoint = a;
            mEndPoint = b;

            mAdjustDist = mEndPoint - mStartPoint;

            CubicBezierInterpolator cubicBezierInterpolator = new CubicBezierInterpolator(bezierStart[0],
                    bezierStart[1], bezierEnd[0], bezierEnd[1]);

            for (int inputStep = 1; inputStep < time; inputStep++) {
                float process;
                try {
                    // Elapsed fraction of the duration, below 1 for every step in the loop; on
                    // ArithmeticException it jumps to the end of the curve.
                    process = (float) (inputStep * SmoothZoomController.getDelayTime() / clickDuration);
                } catch (ArithmeticException e) {
                    Log.error(TAG,
                            "getThirdOrderBezierValue, ArithmeticException, "
                                    + CameraUtil.getExceptionMessage(e));
                    process = 1;
                }

                float interpolation = cubicBezierInterpolator.getInterpolation(process);
                float newZoomValue = mStartPoint + mAdjustDist * interpolation;
                waitTimes.add(newZoomValue);
            }

            // The exact target is appended so the last step lands on b whatever the interpolation
            // gives.
            waitTimes.add(b);
        }

        // Walks backwards so that removing an entry does not shift entries still to be checked;
        // values outside the data manager's min and max are dropped.
        int deleteIndex = waitTimes.size();
        while (--deleteIndex >= 0) {
            if (waitTimes.get(deleteIndex).floatValue() < zoomDataManager.getMinValue()
                    || waitTimes.get(deleteIndex).floatValue() > zoomDataManager.getMaxValue()) {
                waitTimes.remove(deleteIndex);
            }
        }
        Log.debug(TAG, "generateWaitTime: " + Arrays.toString(waitTimes.toArray()));

        waitTime = 0;

        // A wait is computed only when there are steps and the start and target fall in different
        // ranges.
        if (waitTimes.size() != 0
                && (toRangeIndex != fromRangeIndex)) {
            // Picks the boundary crossed first: zooming up from range i crosses list[i], and
            // zooming down crosses list[i-1]. list[i] is the upper end of range i when the bean
            // min is the first breakpoint.
            index = toRangeIndex <= fromRangeIndex ? fromRangeIndex - 1 : fromRangeIndex;
            if (index < 0 || index >= list.size()) {
                Log.error(TAG, "Index illegal, return.");
            } else {
                midPointValue = list.get(index);
                int mIndex = 0;
                // Finds the first neighbouring pair that strictly straddles the boundary. mIndex
                // ends on the later step, or on the last index if no pair straddles it, for
                // example when a step lands exactly on the boundary.
                while (mIndex < waitTimes.size() - 1) {
                    if (waitTimes.get(mIndex) > midPointValue
                            && waitTimes.get(mIndex+1) < midPointValue) {
                        mIndex++;
                        break;
                    } else if (waitTimes.get(mIndex) < midPointValue
                            && waitTimes.get(mIndex+1) > midPointValue) {
                        mIndex++;
                        break;
                    }

                    mIndex++;
                }
                long crossStepNumber = mIndex;
                // Time until the crossing step, in getDelayTime units. Example: a crossing at step
                // 4 with a delay of 33 gives 132.
                long crossTime = crossStepNumber * (long) SmoothZoomController.getDelayTime();

                long maxWaitTime = 0;
                // Knee table of the current mode; without one, maxWaitTime stays 0 and no wait is
                // set.
                Integer[][] knees = zoomPerformanceMap.get(modeId);
                if (toRangeIndex != fromRangeIndex
                        && toRangeIndex >= 0
                        && fromRangeIndex >= 0
                        && knees != null) {
                    int toWaitTime = 0;
                    try {
                        // The knee cell depends on the start range: from 0 it uses row 1 col 0;
                        // from 1 it uses row 0 col 0 going up and row 1 col 1 going down; from 2
                        // it uses row 0 col 1. Any other start range leaves 0. Rows are in the
                        // order produced by the constructor's reversal.
                        switch (fromRangeIndex) {
                            case 0:
                                toWaitTime = knees[1][0];
                                break;
                            case 1:
                                toWaitTime = toRangeIndex > fromRangeIndex ? knees[0][0]
                                        : knees[1][1];
                                break;
                            case 2:
                                toWaitTime = knees[0][1];
                                break;
                            default:
                                Log.pass();
                                break;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.error(TAG,
                                "getMaxWaitTime, hal upload wrong data, "
                                        + "exception message: " + CameraUtil.getExceptionMessage(e));
                    }
                    maxWaitTime = toWaitTime + 0;
                }

                // Only the part of the knee wait not already covered by the steps before the
                // crossing becomes waitTime. Example: a knee of 200 with crossTime 132 gives 68,
                // while a crossTime of 200 or more leaves 0.
                long maxToCross = maxWaitTime - crossTime;
                if (maxToCross > 0) {
                    waitTime = maxToCross;
                    Log.info(TAG, "generateWaitTime, cross, " + crossTime
                            + ", wait time, " + waitTime);
                }
            }
        }

        begin.end();

        return waitTimes;
    }

    /**
     * Computes clickDuration = |ln((b/a)^last)| * 55 + 450, truncated, so it grows with the zoom
     * ratio in either direction. Example: a=1, b=2, last=1.2 give about 0.83*55+450, which
     * truncates to 495; equal a and b give 450.
     */
    private void updateClickDuration(float last, float a, float b) {
        float curveExp = last;
        try {
            double log = Math.abs(Math.log(Math.pow(b / a, curveExp)));
            int num = (int) (log * 55 + 450);
            clickDuration = num;
            Log.debug(TAG, "updateClickDuration, " + clickDuration);
        } catch (ArithmeticException e) {
            Log.error(TAG, "curveExp, "
                    + "ArithmeticException，" + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Meaningful after generateWaitTimes; 0 means no extra delay.
     */
    public long getWaitTime() {
        return waitTime;
    }

    /**
     * Applies the same rules as isModeSupported to the mode name tracked by the mode switch
     * callback.
     */
    public boolean isCurrentModeSupported() {
        boolean ret;
        if ("com.huawei.camera2.mode.video.VideoMode".equals(currentModeName)
                || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(currentModeName)) {
            ret = isVideoClickSmoothZoomSupported();
        } else {
            ret = supportedModeNames.contains(currentModeName)
                    && !ModeUtil.isRawOpened(currentModeName);
        }

        return ret;
    }

    public boolean isDataValid() {
        return dataValid;
    }

    /**
     * Sends value as the single argument of a deliverTargetZoom event on the device event hub
     * obtained in the constructor.
     */
    public void deliverTargetZoom(String value) {
        deviceEventHub.onEvent("deliverTargetZoom", new Object[] {value});
    }
}
