/*
 * Applies zoom-dependent conflicts to other camera features through the UI service, each tagged
 * with FeatureId.ZOOM as its source. preAttach copies the characteristics, UI service and optical
 * zoom service from the ZoomExternalInterface, and the other methods read those fields, so it has
 * to run first. updateZoomConflict drives the sensor HDR and super resolution rules, and
 * handleZoomConflictOtherFeatures drives the flash rule for the raw switch-camera controller.
 * handleBokehValueConflict limits lightspot effects on the front camera, using
 * isLightConflictEffected so the limit is set and cleared only once each; detach resets that flag.
 */
package com.huawei.camera2.function.zoom.conflict;

import outline.common.util.helper.LogHelper;

import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.function.zoom.ZoomExternalInterface;
import com.huawei.camera2.function.zoom.capbility.ZoomJudgeUtil;
import com.huawei.camera2.function.zoom.controller.RawSwitchCameraZoomController;
import com.huawei.camera2.function.zoom.controller.ZoomControllerInterface;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.Arrays;

/**
 * handle conflict feature with zoom
 *
 */

public class ZoomConflictExternal {
    private static final String TAG = ZoomConflictExternal.class.getSimpleName();
    /**
     * The value means the minimum length of the supported Hdr list
     */
    private static final int SENSOR_HDR_SUPPORTED_MIN_LENGTH = 2;
    private OpticalZoomSwitchService opticalZoomService;
    private ZoomExternalInterface externalInterface;
    private SilentCameraCharacteristics characteristics;
    private UiServiceInterface uiService;
    /**
     * True while the listed lightspot values are disabled by handleBokehValueConflict, so repeated
     * bokeh updates neither resend the conflict nor repeat the toast.
     */
    private boolean isLightConflictEffected = false;

    public ZoomConflictExternal(ZoomExternalInterface externalInterface) {
        this.externalInterface = externalInterface;
    }

    /**
     * Hides and disables flash and flash assist focus when raw is open on a
     * RawSwitchCameraZoomController and the camera it picks for this zoom has no flash; this
     * method never clears those conflicts.
     */
    private void handleFlashConflictWhenRawOn(ZoomControllerInterface zoomController, float zoom) {
        if (zoomController == null) {
            return;
        }
        // When raw mode switch camera zoom mode, need to check flash conflict.
        if (zoomController.isCurrentRawOpen() && zoomController instanceof RawSwitchCameraZoomController) {
            String switchedCameraId = ((RawSwitchCameraZoomController) zoomController)
                    .getCameraId(zoom);
            // An empty camera id for this zoom leaves no switched camera to check, so nothing
            // changes.
            if (StringUtil.isEmptyString(switchedCameraId)) {
                return;
            }
            boolean isAvailable = HwCameraAdapterWrap.getCameraAbility()
                    .getCameraCharacteristics(switchedCameraId)
                    .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            LogHelper.logWithBoolean("switchedCameraId flash isAvailable = ", isAvailable, TAG);
            if (!isAvailable) {
                uiService.setConflictParam(FeatureId.FLASH,
                        new ConflictParam().hide().disable(), FeatureId.ZOOM);
                uiService.setConflictParam(FeatureId.FLASH_ASSIST_FOCUS,
                        new ConflictParam().hide().disable(), FeatureId.ZOOM);
            }
        }
    }

    private boolean isWideAngleSupportHdr() {
        int[] supportedHdrList = characteristics
                .get(CameraCharacteristicsEx.HUAWEI_SENSOR_HDR_SUPPORTED_LIST);
        // At least two entries are needed because element 1 is the one read as wide-angle HDR
        // support; a missing or shorter list counts as unsupported.
        if (supportedHdrList != null && supportedHdrList.length >= SENSOR_HDR_SUPPORTED_MIN_LENGTH) {
            LogHelper.appendIntAndLog(LogHelper.newBuilder("wide angle support hdr mode: "), supportedHdrList[1],
                    TAG);
            return supportedHdrList[1] == 1;
        }
        return false;
    }

    /**
     * Example: a showRatio of 1.0 and a zoom of 2.0 differ by more than 1e-5, so with super
     * resolution open the conflict is sent; at zoom 1.0 nothing is sent.
     */
    private void updatePhotoResolutionConflict(float zoom) {
        if (ZoomJudgeUtil.isZoomOneX(zoom, externalInterface.getShowRatio())) {
            return;
        }
        if (!externalInterface.isSuperResolutionOpen()) {
            return;
        }

        // When the stored raw status is not "on", the raw composition resolution is restored along
        // with super resolution.
        if ("on".equals(PreferencesUtil.readRawStatus("off"))) {
            uiService.setConflictParam(FeatureId.SUPER_RESOLUTION,
                    new ConflictParam().restoreDefault().persist().setOneTime(), FeatureId.ZOOM);
        } else {
            uiService.setConflictParam(FeatureId.SUPER_RESOLUTION,
                    new ConflictParam().restoreDefault().persist().setOneTime(), FeatureId.ZOOM);
            uiService.setConflictParam(FeatureId.COMPOSITION_RAW_RESOLUTION,
                    new ConflictParam().restoreDefault().persist().setOneTime(), FeatureId.ZOOM);
        }
    }

    private void updateSensorHdrConflict(float zoom) {
        // At wide angle, disable sensor Hdr when the wide angle camera does not support it.
        if (opticalZoomService == null || !opticalZoomService.isSupportWideAngle()) {
            return;
        }

        // isWideAngle is true below 1 - 1e-5, for example at zoom 0.6; the tip text depends on
        // whether the camera supports HDR Pro.
        if (ZoomJudgeUtil.isWideAngle(zoom) && !isWideAngleSupportHdr()) {
            boolean isHdrPro = CameraUtil.isHdrPro(characteristics);
            uiService.setConflictParam(FeatureId.SENSOR_HDR, new ConflictParam()
                    .disable(isHdrPro ? R.string.wide_angle_disable_hdr_pro
                            : R.string.wide_angle_disable_aihdr), FeatureId.ZOOM);
        } else {
            // Sends null for SENSOR_HDR, as the bokeh path does to lift its conflict, at zoom 1x
            // or above or when the wide-angle camera supports HDR.
            uiService.setConflictParam(FeatureId.SENSOR_HDR, null, FeatureId.ZOOM);
        }
    }

    /**
     * Only clears the lightspot flag; it sends no clearing conflict to the UI service.
     */
    public void detach() {
        isLightConflictEffected = false;
    }

    /**
     * bokeh light conflict
     *
     * @param bokehValue     bokeh value
     * @param pluginContext  context
     * @param platformService tips
     * @param isShowToast    isshow toast
     */
    public void handleBokehValueConflict(float bokehValue, @NonNull PluginContext pluginContext,
                                         TipsPlatformService platformService, boolean isShowToast) {
        // The check on characteristics also skips the work if preAttach has not filled it yet.
        if (characteristics == null || !CameraUtil.isFrontCamera(characteristics)){
            return;
        }
        // Example: a showRatio of 1.0 and a bokehValue of 0.8 give 0.2 > 1e-5, so the listed
        // values are disabled and the flag is set; a later bokehValue of 1.0 gives 0 and clears
        // them. Repeat calls in the same state fall through to the log branch.
        if (externalInterface.getShowRatio() * 1.0f - bokehValue > 1e-5 && !isLightConflictEffected) {
            uiService.setConflictParam(FeatureId.FAIR_LIGHT_LIGHTSPOT,
                    new ConflictParam().setDisabledValueSet(new ValueSet().setValues(Arrays.asList("vidoebokeh_hearts",
                            "videobokeh_super", "vidoebokeh_swirl", "vidoebokeh_discs",
                            "vidoebokeh_circles"))), FeatureId.ZOOM);
            isLightConflictEffected = true;
            if (platformService != null && isShowToast) {
                platformService.showToast(pluginContext
                        .getString(R.string.tip_only_support_partial_effects), 3000);
            }
        } else if (externalInterface.getShowRatio() * 1.0f - bokehValue < 1e-5 && isLightConflictEffected) {
            uiService.setConflictParam(FeatureId.FAIR_LIGHT_LIGHTSPOT, null, FeatureId.ZOOM);
            isLightConflictEffected = false;
        } else {
            Log.debug(TAG, "handleBokehValueConflict: Ignore this case.");
        }
    }

    /**
     * Other feature conflict should also be handled according to the zoom value.
     * For e.g. when raw is on and switch camera zoom is enabled, flash conflict
     * should be handled according to the zoom value.
     *
     * @param zoomController controller
     * @param value          value
     */
    public void handleZoomConflictOtherFeatures(ZoomControllerInterface zoomController, float value) {
        handleFlashConflictWhenRawOn(zoomController, value);
    }

    public void preAttach() {
        characteristics = externalInterface.getCameraCharacteristics();
        uiService = externalInterface.getUiService();
        opticalZoomService = externalInterface.getOpticalZoomService();
    }

    /**
     * update zoom conflict
     *
     * @param zoom current zoom
     */
    public void updateZoomConflict(float zoom) {
        updateSensorHdrConflict(zoom);
        updatePhotoResolutionConflict(zoom);
    }
}
