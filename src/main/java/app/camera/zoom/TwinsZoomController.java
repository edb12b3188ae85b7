/*
 * Selects and drives one physical camera for a dual-view zoom mode. The constructor turns the
 * mode's zoom capability (a minimum plus intermediate switch points) into a list of zoom ranges,
 * then assigns them in order to the camera ids the mode uses (back-back, front-back or
 * front-front). Each zoom() call clips the requested ratio, takes the first camera whose range
 * holds it, records and switches to that camera, and pushes the ratio into both preview and
 * capture flows. It returns a centre crop rectangle.
 */
package app.camera.zoom;

import android.text.TextUtils;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import androidx.annotation.NonNull;

import mivovia.material.HwCameraAdapterWrap;

import app.ui.VendorKeys;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.function.zoom.ZoomBean;
import com.huawei.camera2.function.zoom.controller.BaseZoomController;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import surfaceinfo.SurfaceUtils;

import zoom.ZoomCapabilityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TwinsZoomController extends BaseZoomController {
    private final Mode mode;
    private ZoomBean zoomBean;
    private final CameraController cameraController;
    /**
     * Returned unchanged for every zoom value by getSpecialValues; nothing in this class adds to
     * it.
     */
    private ArrayList specialValues = new ArrayList<>();
    /**
     * Camera id to half-open zoom range [lower, upper). Iteration order is insertion order, and
     * zoom() takes the first entry that matches. It stays empty when no zoom bean exists or too
     * few breakpoints exist.
     */
    private LinkedHashMap<String, Range> rangeMap = new LinkedHashMap<>();

    public TwinsZoomController(@NonNull Mode mode, @NonNull CameraController cameraController) {
        this.mode = mode;
        this.cameraController = cameraController;
        String modeName = mode.getModeName();
        ZoomCapabilityManager.initDualVideoZoomMap();
        zoomBean = ZoomCapabilityManager.getDualVideoZoomBean(modeName);
        if (zoomBean == null) {
            Log.error("b", "error zoomBean is null");
            return;
        }
        float zoomBeanMin = zoomBean.getMin();
        float zoomMax = zoomBean.getMax();
        float[] rawMids = zoomBean.getRawMids();
        // Breakpoints are the minimum (if positive) plus each positive mid not already present,
        // then sorted. A mid equal to the minimum is dropped by the Float equality check.
        ArrayList<Float> zoomRange = new ArrayList<>();
        if (zoomBeanMin > 0) {
            zoomRange.add(zoomBeanMin);
        }
        for (int i = 0; i < rawMids.length; i++) {
            if (rawMids[i] > 0 && !zoomRange.contains(rawMids[i])) {
                zoomRange.add(rawMids[i]);
            }
        }
        Collections.sort(zoomRange);
        ArrayList<Range> rangeList = new ArrayList<>();
        // With fewer than two breakpoints no ranges are built, so every addRange call is skipped
        // and zoom() never finds a camera. Example: min 1, mids {3, 10}, max 10 gives ranges
        // [1,3), [3,200) and [10,200).
        if (zoomRange.size() > 1) {
            int i = 1;
            for (; i < zoomRange.size(); i++) {
                // A breakpoint at or above the maximum is replaced by 200. The camera switching
                // there therefore covers every clipped ratio up to the maximum.
                float zoomRangeUpper = zoomRange.get(i) < zoomMax ? zoomRange.get(i) : 200;
                rangeList.add(new Range(zoomRange.get(i - 1), zoomRangeUpper));
            }
            // After the loop, i equals the list size, so this open-ended range starts at the last
            // breakpoint.
            rangeList.add(new Range(zoomRange.get(i - 1), 200.0f));
        }
        String frontWideAngleId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
        String backMainId = HwCameraAdapterWrap.getCameraAbility().getBackMainId();
        String firstTeleId = HwCameraAdapterWrap.getCameraAbility().getFirstTeleId();
        String secondTeleId = HwCameraAdapterWrap.getCameraAbility().getSecondTeleId();
        String frontTeleAngleId = HwCameraAdapterWrap.getCameraAbility().getFrontTeleAngleId();
        LinkedHashMap<String, Range> tempMap = new LinkedHashMap<>();
        // Range index follows the camera's position in each mode's list. An id that is empty or
        // has no range at that index is left out of the map.
        if (ModeUtil.isIxdeZoModeWithBackBackCamera(modeName)) {
            addRange(tempMap, backMainId, rangeList, 0);
            addRange(tempMap, firstTeleId, rangeList, 1);
            addRange(tempMap, secondTeleId, rangeList, 2);
        } else if (ModeUtil.isIxdeZoModeWithFrontBackCamera(modeName)) {
            addRange(tempMap, frontWideAngleId, rangeList, 0);
            addRange(tempMap, backMainId, rangeList, 1);
            addRange(tempMap, firstTeleId, rangeList, 2);
            addRange(tempMap, secondTeleId, rangeList, 3);
        } else if (ModeUtil.isIxdeZoModeWithFrontFrontCamera(modeName)) {
            addRange(tempMap, frontTeleAngleId, rangeList, 0);
        } else {
            Log.warn("b", "error modeName");
        }
        rangeMap = tempMap;
        Log.info("b", "rangeMap=" + rangeMap + ", zoomBean=" + zoomBean);
    }

    private static void addRange(LinkedHashMap<String, Range> map, String cameraId, ArrayList<Range> rangeList,
            int index) {
        if (TextUtils.isEmpty(cameraId) || index >= rangeList.size()) {
            Log.warn("b", "invalid param, id=,rangeIdx=" + index + ",range.size="
                    + rangeList.size());
            return;
        }
        map.put(cameraId, rangeList.get(index));
    }

    @Override
    public final List<ZoomChoice> getSpecialValues(float zoomValue) {
        return specialValues;
    }

    @Override
    public final Rect zoom(float zoomValue, float zoomTargetValue, float max, float min, boolean needUpdateUI) {
        if (zoomBean == null) {
            Log.error("b", "zoomBean is null,return");
            return null;
        }
        // Clipping before the lookup keeps out-of-bounds requests on the edge cameras.
        float figure = MathUtil.clip(zoomValue, zoomBean.getMin(), zoomBean.getMax());
        String cameraId = "";
        for (Map.Entry<String, Range> entry : rangeMap.entrySet()) {
            String key = entry.getKey();
            Range range = entry.getValue();
            // The upper bound is exclusive, so a ratio equal to a breakpoint goes to the camera
            // whose range starts there. With overlapping ranges, the earlier entry wins.
            if ((Float) range.getLower() <= figure && figure < (Float) range.getUpper()) {
                cameraId = key;
                break;
            }
        }
        if (TextUtils.isEmpty(cameraId)) {
            Log.info("b", "cameraId is null" + ", ratio=" + figure);
            return null;
        }
        Log.info("b", "zoom ratio=" + figure + ", cameraId=" + cameraId + ", range=" + rangeMap.get(cameraId)
                + ", ui=" + zoomTargetValue + ", min=" + min + ", max=" + max);
        PreferencesUtil.writeTwinsPhysicalCameraId(cameraId);
        cameraController.switchPhyCameraForTwins(cameraId);
        // The crop region is cleared so that only the zoom ratio keys set below decide the zoom.
        mode.getPreviewFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, null);
        mode.getCaptureFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, null);
        mode.getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.zoomRatio, figure);
        mode.getCaptureFlow().setParameter(VendorKeys.CaptureMetadataKeys.zoomRatio, figure);
        if (CameraUtil.isControlZoomRatioSupported()) {
            mode.getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.standardZoomRatio, figure);
            mode.getCaptureFlow().setParameter(VendorKeys.CaptureMetadataKeys.standardZoomRatio, figure);
        }
        // A single preview capture applies the new parameters.
        mode.getPreviewFlow().capture(null);
        // The rectangle is always computed from the back camera's active array, whichever physical
        // camera was chosen.
        return CameraUtil.getCenterZoomRect(HwCameraAdapterWrap.getCameraAbility()
                .getCameraCharacteristics(String.valueOf(HwCameraAdapterWrap.getCameraAbility().getBackCameraId()))
                .get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE),
                figure, zoomBean.getMax(), zoomBean.getMin());
    }
}
