/*
 * Maps a requested zoom ratio to a physical camera (wide-angle, first tele or default) and
 * switches to it through the CameraController. It returns that camera's full sensor active array
 * as the rect. It also builds the fixed zoom stops offered to the user from the back camera's
 * wide-angle zoom capability array. The wide and tele stops appear only when those camera ids
 * exist.
 */
package com.huawei.camera2.function.zoom.controller;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.function.zoom.ZoomRatioPersister;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.ArrayList;
import java.util.List;

public class SwitchCameraZoomController implements IZoomController {
    /** ZoomRatio range of Wide-angle lens */
    public static final Range<Float> ZOOM_RANGE_WIDE_ANGLE_LENS = new Range<>(0.01f, 0.99f);
    /** ZoomRatio range of Tele lens */
    public static final Range<Float> ZOOM_RANGE_TELE_LENS = new Range<>(1.01f, 10f);
    /** ZoomRatio range of normal lens */
    public static final Range<Float> ZOOM_RANGE_NORMAL_LENS = new Range<>(1.0f, 1.0f);

    private final CameraController mCameraController;
    private final ZoomRatioPersister mZoomRatioPersister;

    /**
     * Construction method.
     * @param cameraController The controller for Camera opened.
     * @param zoomRatioPersister the zoom ratio persister
     */
    public SwitchCameraZoomController(CameraController cameraController, ZoomRatioPersister zoomRatioPersister) {
        this.mCameraController = cameraController;
        this.mZoomRatioPersister = zoomRatioPersister;
    }

    @Override
    public Rect zoom(float currentZoomRatio, float maxZoomRatio, float minZoomRatio) {
        String switchedCameraId = null;
        // Range.contains is inclusive at both ends. So 0.01 to 0.99 go wide, exactly 1.0 goes to
        // the default camera and 1.01 to 10 go tele. A ratio in the gaps, such as 0.995 or 1.005,
        // or outside 0.01 to 10, matches nothing, and null is returned without a switch.
        if (ZOOM_RANGE_WIDE_ANGLE_LENS.contains(currentZoomRatio)) {
            switchedCameraId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
        } else if (ZOOM_RANGE_TELE_LENS.contains(currentZoomRatio)) {
            switchedCameraId = HwCameraAdapterWrap.getCameraAbility().getFirstTeleId();
        } else if (ZOOM_RANGE_NORMAL_LENS.contains(currentZoomRatio)) {
            switchedCameraId = HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId();
        }
        Rect rect = null;
        if (switchedCameraId != null) {
            boolean hasCameraSwitched = this.mCameraController.switchCamera(switchedCameraId, false);
            // The persister is told only after a successful switch to a ratio other than 1.0, so
            // returning to the default camera does not notify it.
            if (hasCameraSwitched && !MathUtil.floatEqual(currentZoomRatio, 1.0f)) {
                mZoomRatioPersister.onSwitchCameraZoom();
            }
            // The rect comes from the target camera's characteristics even when switchCamera
            // returned false.
            rect = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(switchedCameraId)
                    .get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        }
        return rect;
    }

    @Override
    public List<ZoomChoice> getSpecialValues() {
        List<ZoomChoice> choiceRatio = new ArrayList<>();
        int[] zoomArray = CameraUtil.getBackCameraCharacteristics()
                .get(CameraCharacteristicsEx.HUAWEI_WIDE_ANGLE_ZOOM_CAPABILITY);
        // Index 15 is read, so at least 16 entries are needed. Each entry is divided by 100: 60 at
        // index 12 gives a 0.6 wide stop, and 300 at index 15 a 3.0 tele stop.
        if (zoomArray != null && zoomArray.length > 15) {
            float wideAngleZoom = zoomArray[12] / 100.0f;
            float teleZoom = zoomArray[15] / 100.0f;
            if (HwCameraAdapterWrap.getCameraAbility().getWideAngleId() != null) {
                choiceRatio.add(new ZoomChoice(wideAngleZoom, "wide"));
            }
            // Stops come out as wide, normal, tele, and 1.0 is always present in this branch.
            choiceRatio.add(new ZoomChoice(1.0f, "normal"));
            if (HwCameraAdapterWrap.getCameraAbility().getFirstTeleId() != null) {
                choiceRatio.add(new ZoomChoice(teleZoom, "tele"));
            }
        } else {
            // Without a usable capability array, only one unlabeled 1.0 stop is offered.
            choiceRatio.add(new ZoomChoice(1.0f, ""));
        }
        return choiceRatio;
    }

    @Override
    public float calcRatioByCropRegion(Rect newCropRegion) {
        return 0.0f;
    }
}
