/*
 * Builds a fixed list of lens zoom choices once, at construction, from the back camera's
 * capability array, then uses those choices to map a UI zoom value to a physical camera id. The
 * zoom call switches to that camera through the CameraController and stores the id in preferences.
 * It then tells the optical zoom switch service about the change and, on the default camera only,
 * writes a centered crop region and the zoom ratio to the preview and capture flows. The
 * cameraCharacteristics field is read during construction, before its setter can have run.
 */
package com.huawei.camera2.function.zoom.controller;

import app.belmetra.CameraLogHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import androidx.annotation.Nullable;

import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.StringUtil;

import mivovia.material.HwCameraAdapterWrap;

import app.camera.control.ZoomRatioPersister;

import app.camera.halffold.LogUtil;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import zoom.ZoomCapabilityManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Zoom controller for raw photo modes where zooming means choosing among whole cameras;
 * isCurrentRawOpen reports raw as open for every call.
 */
public final class RawSwitchCameraZoomController implements ZoomControllerInterface {
    private static final String TAG = "RawSwitchCameraZoomController";
    private Context context;
    private SilentCameraCharacteristics cameraCharacteristics;
    private final Mode mode;
    private final CameraController cameraController;
    /**
     * Holds the choices in the order the constructor adds them: wide if present, normal at 1.0,
     * first tele, then second tele. getCameraIdForZoom finds the tele values by their tags.
     */
    private ArrayList zoomChoices;
    private final ZoomRatioPersister zoomSwitchHelper;

    RawSwitchCameraZoomController(Mode mode, CameraController cameraController, ZoomRatioPersister zoomRatioPersister, Context context, float showRatio) {
        this.mode = mode;
        this.cameraController = cameraController;
        this.zoomSwitchHelper = zoomRatioPersister;
        this.context = context;
        ArrayList arrayList = new ArrayList();
        // Capability values are stored as percentages
        int[] capabilityValues = CameraUtil.getBackCameraCharacteristics().get(CameraCapabilityKeys.zoomCapability);
        boolean hasCameraIdZero = true;
        // An array of 15 entries or fewer cannot hold index 15, so only a 1.0 choice with an empty
        // tag is kept. getCameraIdForZoom then finds no tele values, and every value from 1 to 200
        // maps to the default camera.
        if (capabilityValues == null || capabilityValues.length <= 15) {
            arrayList.add(new ZoomChoice(1.0f, ""));
        } else {
            // Index 12 holds the wide lens ratio as a percentage. For example, 60 becomes 0.6
            // real, which is then mapped to a UI value through showRatio.
            float uiValueFromReal = ZoomUtils.getUiValueFromReal(((float) capabilityValues[12]) / 100.0f, showRatio);
            // The wide choice is offered only when the adapter reports a wide angle id, but its UI
            // value is computed either way.
            if (HwCameraAdapterWrap.getCameraAbility().getWideAngleId() != null) {
                arrayList.add(new ZoomChoice(uiValueFromReal, "wide"));
            }
            arrayList.add(new ZoomChoice(1.0f, "normal"));
            float ratioAt15 = ((float) capabilityValues[15]) / 100.0f;
            float ratioAt16 = capabilityValues.length > 16 ? ((float) capabilityValues[16]) / 100.0f : 0.0f;
            float ratioAt17 = capabilityValues.length > 17 ? ((float) capabilityValues[17]) / 100.0f : 0.0f;
            // If any of indices 15 to 17 is zero, the device is treated as having only one tele
            // lens, and index 15 is its ratio. Indices 16 and 17 count as zero when the array is
            // too short to hold them.
            if (MathUtil.floatEqual(ratioAt15, 0.0f) || MathUtil.floatEqual(ratioAt16, 0.0f) || MathUtil.floatEqual(ratioAt17, 0.0f)) {
                // Same value as ratioAt15, so with a single tele lens, index 15 supplies its
                // ratio.
                float teleRatio = ((float) capabilityValues[15]) / 100.0f;
                List cameraIdList = ZoomCapabilityManager.getCameraIdList(CameraUtil.getBackCameraCharacteristics());
                if (CollectionUtil.isEmptyCollection(cameraIdList) || !cameraIdList.contains(0)) {
                    hasCameraIdZero = false;
                }
                // The plain rounding teleRatio / showRatio is used only when camera id 0 is listed
                // and showRatio is non-zero. For example, 500 / 100 = 5.0 with showRatio = 2.5 gives
                // 2. Otherwise the value goes through getRoundMidValue. cameraCharacteristics is
                // still null here because it is set only after construction.
                float round = (!hasCameraIdZero || MathUtil.floatEqual(showRatio, 0.0f)) ? ZoomUtils.getRoundMidValue(teleRatio, showRatio, this.cameraCharacteristics) : (float) Math.round(teleRatio / showRatio);
                if (!StringUtil.isEmptyString(HwCameraAdapterWrap.getCameraAbility().getFirstTeleId())) {
                    arrayList.add(new ZoomChoice(round, "first_tele"));
                }
            } else {
                float firstTeleRatio = ((float) capabilityValues[16]) / 100.0f;
                List cameraIdList2 = ZoomCapabilityManager.getCameraIdList(CameraUtil.getBackCameraCharacteristics());
                if (CollectionUtil.isEmptyCollection(cameraIdList2) || !cameraIdList2.contains(0)) {
                    hasCameraIdZero = false;
                }
                float round2 = (!hasCameraIdZero || MathUtil.floatEqual(showRatio, 0.0f)) ? ZoomUtils.getRoundMidValue(firstTeleRatio, showRatio, this.cameraCharacteristics) : (float) Math.round(firstTeleRatio / showRatio);
                if (!StringUtil.isEmptyString(HwCameraAdapterWrap.getCameraAbility().getFirstTeleId())) {
                    arrayList.add(new ZoomChoice(round2, "first_tele"));
                }
                float secondTelePercent = (float) capabilityValues[15];
                // Unlike the first tele, the second tele value always goes through
                // getRoundMidValue, whether or not camera id 0 is listed.
                float secondTeleValue = ZoomUtils.getRoundMidValue(secondTelePercent / 100.0f, showRatio, this.cameraCharacteristics);
                boolean isSecondTeleSupported = true;
                // On sensors flagged by this check, the second tele choice is kept only if the
                // characteristics fetched for id 6 report raw support.
                if (CameraUtilHelper.isSensorNotSupportRawAnd60fpsInTele()) {
                    isSecondTeleSupported = CameraUtil.isRawSupport(GlobalCameraManager.getInstance().getCameraCharacteristics(6));
                    CameraLogHelper.logDebugWithFlag("Is second tele support: ", isSecondTeleSupported, TAG);
                }
                if (!StringUtil.isEmptyString(HwCameraAdapterWrap.getCameraAbility().getSecondTeleId()) && isSecondTeleSupported) {
                    // The tag "sedond_tele" must stay identical to the string compared in
                    // getCameraIdForZoom, or the second tele range is never built.
                    arrayList.add(new ZoomChoice(secondTeleValue, "sedond_tele"));
                }
            }
        }
        // Assigned only here. getSpecialValues hands out this same list for any zoom value.
        this.zoomChoices = arrayList;
    }

    @Nullable
    private String getCameraIdForZoom(float uiValue) {
        Range<Float> range;
        Range<Float> range2;
        Range<Float> range3;
        String cameraId = null;
        if (!CollectionUtil.isEmptyCollection(this.zoomChoices)) {
            Iterator it = this.zoomChoices.iterator();
            float firstTeleValue = -1.0f;
            float secondTeleValue = -1.0f;
            while (it.hasNext()) {
                ZoomChoice zoomChoice = (ZoomChoice) it.next();
                if ("first_tele".equals(zoomChoice.getZoomLensTag())) {
                    firstTeleValue = zoomChoice.getZoomValue();
                } else if ("sedond_tele".equals(zoomChoice.getZoomLensTag())) {
                    secondTeleValue = zoomChoice.getZoomValue();
                } else {
                    Log.pass();
                }
            }
            Range<Float> range4 = new Range<>(Float.valueOf(0.01f), Float.valueOf(0.99f));
            // Without a first tele, the default camera covers the whole range from 1 to 200, and
            // no tele ranges exist.
            if (firstTeleValue == -1.0f) {
                range2 = new Range<>(Float.valueOf(1.0f), Float.valueOf(200.0f));
                range = null;
                range3 = null;
            } else if (secondTeleValue == -1.0f) {
                range2 = new Range<>(Float.valueOf(1.0f), Float.valueOf(firstTeleValue - 0.01f));
                range3 = new Range<>(Float.valueOf(firstTeleValue), Float.valueOf(200.0f));
                range = null;
            } else {
                range2 = new Range<>(Float.valueOf(1.0f), Float.valueOf(firstTeleValue - 0.01f));
                range3 = new Range<>(Float.valueOf(firstTeleValue), Float.valueOf(secondTeleValue - 0.01f));
                range = new Range<>(Float.valueOf(secondTeleValue), Float.valueOf(200.0f));
            }
            StringBuilder builder;
            // The wide range is tested even when no wide choice was added. An empty id returned
            // here is replaced with the default id below.
            if (range4.contains(Float.valueOf(uiValue))) {
                cameraId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
                builder = new StringBuilder("get wide camera id, uiValue: ");
                androidx.constraintlayout.solver.BuilderLog.debugFloat(builder, uiValue, TAG);
            } else if (range3 != null && range3.contains(Float.valueOf(uiValue))) {
                cameraId = HwCameraAdapterWrap.getCameraAbility().getFirstTeleId();
                builder = new StringBuilder("get first tele camera id, uiValue: ");
                androidx.constraintlayout.solver.BuilderLog.debugFloat(builder, uiValue, TAG);
            } else if (range2.contains(Float.valueOf(uiValue))) {
                cameraId = HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId();
                builder = new StringBuilder("get default camera id, uiValue: ");
                androidx.constraintlayout.solver.BuilderLog.debugFloat(builder, uiValue, TAG);
            } else if (range == null || !range.contains(Float.valueOf(uiValue))) {
                Log.pass();
            } else {
                cameraId = HwCameraAdapterWrap.getCameraAbility().getSecondTeleId();
                builder = new StringBuilder("get second tele camera id, uiValue: ");
                androidx.constraintlayout.solver.BuilderLog.debugFloat(builder, uiValue, TAG);
            }
        }
        if (StringUtil.isEmptyString(cameraId)) {
            cameraId = HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId();
            LogUtil.debugFloat("get default camera id, uiValue: ", uiValue, TAG);
        }
        return cameraId;
    }

    /**
     * Tells the optical zoom switch service about a camera change. If the environment, platform
     * service or callback is missing, nothing is sent. When isOnlyPhysicalId is true, only the physical-camera
     * change is signalled.
     */
    private void notifyZoomChanged(String cameraId, boolean isOnlyPhysicalId) {
        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(this.context);
        if (cameraEnvironment == null) {
            return;
        }
        PlatformService platformService = cameraEnvironment.get(PlatformService.class);
        if (platformService == null) {
            return;
        }
        OpticalZoomSwitchService oSwitchService = platformService.getService(OpticalZoomSwitchService.class);
        // The service is used only if the same object also implements the callback interface.
        // Otherwise nothing is notified.
        OpticalZoomSwitchService.OpticalZoomSwitchCallback opticalZoomSwitchCallback = oSwitchService instanceof OpticalZoomSwitchService.OpticalZoomSwitchCallback ? (OpticalZoomSwitchService.OpticalZoomSwitchCallback) oSwitchService : null;
        if (opticalZoomSwitchCallback != null) {
            CaptureFlowUtil.logInfo("notifySwitchCameraZoomChanged isOnlyPhysicalId=", isOnlyPhysicalId, TAG);
            if (isOnlyPhysicalId) {
                opticalZoomSwitchCallback.onSwitchPhysicalCameraZoomChanged();
            } else {
                opticalZoomSwitchCallback.onSwitchCameraZoomChanged(cameraId);
            }
        }
    }

    /**
     * Public entry to the same lookup that zoom uses, so callers get the id that zoom would switch
     * to.
     */
    public String getCameraId(float uiValue) {
        return getCameraIdForZoom(uiValue);
    }

    @Override
    public float calcRatioByCropRegion(Rect rect) {
        // No ratio is derived from the crop region; the result is 0 for any rectangle.
        return 0.0f;
    }

    public void setCameraCharacteristics(SilentCameraCharacteristics silentCameraCharacteristics) {
        this.cameraCharacteristics = silentCameraCharacteristics;
    }

    @Override
    public List<ZoomChoice> getSpecialValues(float zoomValue) {
        return this.zoomChoices;
    }

    @Override
    public boolean isCurrentRawOpen() {
        return true;
    }

    @Override
    public boolean isOnlySupportClick(float zoomValue) {
        // The constructor adds the 1.0 choice in every branch and the list is never replaced, so
        // this returns true for every zoomValue.
        return !CollectionUtil.isEmptyCollection(this.zoomChoices);
    }

    @Override
    public void setSwitchCameraListener(ZoomControllerInterface.ZoomSwitchCameraEndListener zoomSwitchCameraEndListener) {
    }

    @Override
    public Rect zoom(float ratio, float uiValue, float maxZoom, float minZoom, boolean cameraSwitching) {
        // The lookup falls back to the default id, so null reaches the branch below only when the
        // adapter itself gives no default id.
        String cameraIdForZoom = getCameraIdForZoom(uiValue);
        if (cameraIdForZoom != null) {
            // The preference write and the crop work below run whether or not the switch succeeds.
            // Only the notifications depend on its result.
            boolean switchCamera = this.cameraController.switchCamera(cameraIdForZoom, false);
            Context context = this.context;
            if (context instanceof Activity) {
                // The camera id is persisted only when the context is an Activity, because the
                // entry type comes from that Activity.
                PreferencesUtil.writePersistCameraIdProPhotoRaw(ActivityUtil.getCameraEntryType((Activity) context), cameraIdForZoom, true);
            }
            if (switchCamera) {
                notifyZoomChanged(cameraIdForZoom, false);
                // At exactly 1.0 only the camera change is announced. Any other value also marks
                // the switch on the persister and sends a second, physical-camera-only
                // notification.
                if (!MathUtil.floatEqual(uiValue, 1.0f)) {
                    this.zoomSwitchHelper.markSwitchCameraZoom();
                    notifyZoomChanged(cameraIdForZoom, true);
                }
            }
            // Starts from the full active array of the target camera; non-default cameras get this
            // rectangle back unchanged and no request parameters are set for them.
            Rect rect = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(cameraIdForZoom).get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (cameraIdForZoom.equals(HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId())) {
                // The crop is centered and scaled by ratio within the maxZoom and minZoom limits,
                // and the same rectangle and ratio go to both the preview and capture flows so
                // that they match.
                rect = CameraUtil.getCenterZoomRect(rect, ratio, maxZoom, minZoom);
                this.mode.getPreviewFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, rect);
                this.mode.getCaptureFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, rect);
                Log.info(TAG, "raw switch zoom ratio : " + ratio);
                this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.zoomRatio, Float.valueOf(ratio));
                this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.zoomRatio, Float.valueOf(ratio));
                // The standard zoom ratio key is written only when the platform reports control
                // zoom ratio support.
                if (CameraUtil.isControlZoomRatioSupported()) {
                    this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.standardZoomRatio, Float.valueOf(ratio));
                    this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.standardZoomRatio, Float.valueOf(ratio));
                }
                // Sends a preview capture after the parameters are set, so the new crop and ratio
                // are submitted at once.
                this.mode.getPreviewFlow().capture(null);
            }
            return rect;
        }
        Log.info(TAG, "cameraId is null, ratio=" + ratio);
        return null;
    }
}
