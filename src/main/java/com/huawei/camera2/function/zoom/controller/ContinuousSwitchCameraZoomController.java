/*
 * Picks a physical camera from the zoom ratio and applies that ratio to the twins video mode. At
 * construction, the zoom bean's minimum and raw mid values are turned into adjacent ranges, and
 * each range is assigned to a camera id in a fixed wide, main, tele, second-tele order. The
 * dual-back mode name drops the wide slot. Each zoom call clamps the ratio, finds the camera whose
 * half-open range holds it, persists and switches to that camera, writes the ratio keys on both
 * flows, and returns a centered crop rectangle.
 */
package com.huawei.camera2.function.zoom.controller;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.util.Range;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.function.zoom.ZoomBean;
import com.huawei.camera2.function.zoom.ZoomRatioPersister;
import com.huawei.camera2.function.zoom.capbility.ZoomCapabilityUtil;
import com.huawei.camera2.function.zoom.capbility.ZoomJudgeUtil;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Zoom controller that switches between physical cameras by zoom ratio.
 */
public class ContinuousSwitchCameraZoomController extends AbstractZoomController {
    private static final String TAG = "ContinuousSwitchCameraZoomController";
    /**
     * Upper bound of the last range, so every ratio from the highest mid value upward maps to the
     * last camera.
     */
    private static final float ZOOM_LENS_INFINITE = 200.0f;
    private final Mode mode;
    private final CameraController cameraControl;
    private final ZoomRatioPersister zoomRatioPersis;
    private ZoomBean zoomBean;
    private List<ZoomChoice> specialValues = new ArrayList<>();
    /**
     * Camera id to half-open zoom range. It stays empty when no zoom bean is found, so every zoom
     * call then returns null.
     */
    private HashMap<String, Range<Float>> zoomRangeMap = new HashMap<>();
    private Context context;

    /**
     * Constructor of ContinuousSwitchCameraZoomController
     *
     * @param mode                    mode
     * @param cameraControl           cameraControl
     * @param zoomRatioPersistence    zoomRatioPersistence
     * @param context                 context
     */
    public ContinuousSwitchCameraZoomController(@NonNull final Mode mode,
                                                @NonNull final CameraController cameraControl,
                                                @NonNull final ZoomRatioPersister zoomRatioPersistence,
                                                @NonNull final Context context) {
        this.mode = mode;
        this.cameraControl = cameraControl;
        this.zoomRatioPersis = zoomRatioPersistence;
        this.context = context;
        setSpecialValuesAndRealRange(mode.getModeName());
    }

    /**
     * Always sizes the crop from the back camera's active array, not the switched physical
     * camera's. It reads zoomBean without a null check, so callers must have checked it first, as
     * zoom does.
     */
    private Rect calcCropRegion(float zoom) {
        Rect sensorArraySize = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(
            String.valueOf(HwCameraAdapterWrap.getCameraAbility().getBackCameraId()))
            .get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        return CameraUtil.getCenterZoomRect(sensorArraySize, zoom, zoomBean.getMax(), zoomBean.getMin());
    }

    /**
     * Skips a camera whose id is empty or whose slot has no range, so devices with fewer mid
     * values leave the later cameras unmapped. A repeated id overwrites the earlier entry.
     */
    private void checkAndAdd(HashMap<String, Range<Float>> hashMap, String id, List<Range<Float>> range, int rangeIdx) {
        if (CheckValidUtil.isEmptyString(id) || rangeIdx >= range.size()) {
            Log.warn(TAG, "invalid param, id=,rangeIdx=" + rangeIdx + ",range.size=" + range.size());
            return;
        }
        hashMap.put(id, range.get(rangeIdx));
    }

    /**
     * Builds sorted, de-duplicated break points and pairs neighbours into ranges. For example, min
     * 0.6 with mids {3.0, 1.0, 1.0} gives points [0.6, 1.0, 3.0] and ranges [0.6,1.0], [1.0,3.0],
     * [3.0,200].
     */
    private List<Range<Float>> convertRawValueToRange(float min, float[] rawValues) {
        ArrayList<Float> specialValues = new ArrayList<>();
        if (ZoomJudgeUtil.isZoomPositive(min)) {
            specialValues.add(min);
        }
        if (rawValues != null) {
            for (int i = 0; i < rawValues.length; i++) {
                // contains compares boxed Floats by equals, so only exactly equal values are
                // dropped as duplicates.
                if (ZoomJudgeUtil.isZoomPositive(rawValues[i]) && !specialValues.contains(rawValues[i])) {
                    specialValues.add(rawValues[i]);
                }
            }
        }
        Collections.sort(specialValues);

        List<Range<Float>> rawRanges = new ArrayList<>();
        // One point or none cannot bound a range, so an empty list is returned and no camera gets
        // mapped.
        if (specialValues.size() <= 1) {
            return rawRanges;
        }

        int i;
        for (i = 1; i < specialValues.size(); i++) {
            Range<Float> range = new Range<>(specialValues.get(i - 1), specialValues.get(i));
            rawRanges.add(range);
        }

        // After the loop, i equals the list size, so i - 1 is the largest point.
        Range<Float> rangeLast = new Range<>(specialValues.get(i - 1), ZOOM_LENS_INFINITE);
        rawRanges.add(rangeLast);

        return rawRanges;
    }

    /**
     * Uses lower <= ratio < upper, so a shared boundary such as 1.0 belongs to the higher range.
     * The ranges do not overlap, so HashMap iteration order does not change the result.
     */
    private String getPhysicalCameraIdByZoom(float ratio, HashMap<String, Range<Float>> zoomRangeMap) {
        for (Map.Entry<String, Range<Float>> entry : zoomRangeMap.entrySet()) {
            String physicalCameraId = entry.getKey();
            Range<Float> zoomRange = entry.getValue();
            if (zoomRange.getLower() <= ratio && ratio < zoomRange.getUpper()) {
                return physicalCameraId;
            }
        }
        // An empty string means no range holds the ratio; zoom treats this as no camera.
        return "";
    }

    /**
     * initCameraSwitchRanges
     *
     * @param modeName modeName
     * @param rawRange rawRange
     * @return camera map
     */
    private HashMap<String, Range<Float>> initCameraSwitchRanges(String modeName, List<Range<Float>> rawRange) {
        String wideId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
        String mainId = HwCameraAdapterWrap.getCameraAbility().getBackMainId();
        String telePhotoId = HwCameraAdapterWrap.getCameraAbility().getFirstTeleId();
        String tele2PhotoId = HwCameraAdapterWrap.getCameraAbility().getSecondTeleId();
        HashMap<String, Range<Float>> hashMapRange = new HashMap<>();
        // This mode name has no wide slot, so the main camera takes range 0.
        if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(modeName)) {
            checkAndAdd(hashMapRange, mainId, rawRange, 0);
            checkAndAdd(hashMapRange, telePhotoId, rawRange, 1);
            checkAndAdd(hashMapRange, tele2PhotoId, rawRange, 2);
            return hashMapRange;
        }
        checkAndAdd(hashMapRange, wideId, rawRange, 0);
        checkAndAdd(hashMapRange, mainId, rawRange, 1);
        checkAndAdd(hashMapRange, telePhotoId, rawRange, 2);
        checkAndAdd(hashMapRange, tele2PhotoId, rawRange, 3);
        return hashMapRange;
    }

    /**
     * Runs once from the constructor. parseDualVideoZoomCapability is called before either getter,
     * so the getters read freshly parsed capability.
     */
    private void setSpecialValuesAndRealRange(String modeName) {
        ZoomCapabilityUtil.parseDualVideoZoomCapability();
        if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(modeName)) {
            zoomBean = ZoomCapabilityUtil.getExtZoomBeanForDualBack();
        } else {
            zoomBean = ZoomCapabilityUtil.getExtZoomBeanForFrontBack();
        }
        if (zoomBean == null) {
            Log.error(TAG, "error zoomBean is null");
            return;
        }
        List<Range<Float>> realRanges = convertRawValueToRange(zoomBean.getMin(), zoomBean.getRawMids());
        zoomRangeMap = initCameraSwitchRanges(modeName, realRanges);
        Log.info(TAG, "rangeMap=" + zoomRangeMap + ", zoomBean=" + zoomBean);
    }

    @Override
    public List<ZoomChoice> getSpecialValues(float realTimeValue) {
        return specialValues;
    }

    @Override
    public Rect zoom(float ratio,
                     float defaultRatio,
                     float max, float min,
                     boolean zoomOut) {
        if (zoomBean == null) {
            Log.info(TAG, "zoomBean is null, ratio=" + ratio);
            return null;
        }
        // Clamping keeps the ratio inside the bean's range. For example, 0.3 with bean min 0.6
        // becomes 0.6 and maps to the first range.
        float newRatio = MathUtil.clip(ratio, zoomBean.getMin(), zoomBean.getMax());
        String realCameraId = getPhysicalCameraIdByZoom(newRatio, zoomRangeMap);
        if (CheckValidUtil.isEmptyString(realCameraId)) {
            Log.info(TAG, "cameraId is null, ratio=" + newRatio);
            return null;
        }
        Log.info(TAG, "ratio=" + newRatio + ", cameraId=" + realCameraId + ", range="
                + zoomRangeMap.get(realCameraId) + ", ui=" + defaultRatio
                + ", min=" + min + ", max=" + max);
        // The chosen id is persisted before the switch.
        PreferencesUtil.writeTwinsPhysicalCameraId(realCameraId);
        cameraControl.switchPhyCameraForTwins(realCameraId);
        // The crop region is cleared on both flows, so the zoom is carried only by the ratio keys
        // set next.
        mode.getPreviewFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, null);
        mode.getCaptureFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, null);
        mode.getPreviewFlow().setParameter(CaptureRequestEx.ANDROID_HW_ZOOM_RATIO, newRatio);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.ANDROID_HW_ZOOM_RATIO, newRatio);
        // ANDROID_ZOOM_RATIO is only written on Android R and later; the vendor HW key is written
        // on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mode.getPreviewFlow().setParameter(CaptureRequestEx.ANDROID_ZOOM_RATIO, newRatio);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.ANDROID_ZOOM_RATIO, newRatio);
        }
        // A single preview capture sends the new parameters without waiting for the next repeating
        // request.
        mode.getPreviewFlow().capture(null);
        return calcCropRegion(newRatio);
    }
}
