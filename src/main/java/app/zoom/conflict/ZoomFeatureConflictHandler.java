/*
 * Applies zoom-driven conflicts to other features through the UI service. On the front camera it
 * disables five video bokeh values while the zoom is below the shown ratio and lifts that limit
 * otherwise. It hides flash when the camera chosen by a raw switch controller has no flash, and
 * resets super resolution once zoom leaves the shown ratio. bindServices must run first, since
 * these handlers use the characteristics and UI service it fetches.
 */
package app.zoom.conflict;

import com.huawei.camera.R;
import app.belmetra.CameraLogHelper;

import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;

import mivovia.material.HwCameraAdapterWrap;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.zoom.ZoomExternalInterface;
import com.huawei.camera2.function.zoom.controller.RawSwitchCameraZoomController;
import com.huawei.camera2.function.zoom.controller.ZoomControllerInterface;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.StringUtil;

import app.plugin.util.PluginUtils;

import java.util.Arrays;

public final class ZoomFeatureConflictHandler {
    private ZoomExternalInterface zoomExternal;
    private UiServiceInterface uiService;
    private SilentCameraCharacteristics cameraCharacteristics;

    /**
     * Tracks whether the bokeh conflict is set, so it is applied and removed only once per
     * crossing instead of on every zoom change.
     */
    private boolean bokehConflictActive = false;

    private OpticalZoomSwitchService opticalZoomService;

    public ZoomFeatureConflictHandler(ZoomExternalInterface zoomExternal) {
        this.zoomExternal = zoomExternal;
    }

    public final void clearBokehConflict() {
        bokehConflictActive = false;
    }

    public final void handleBokehValueConflict(float zoom, @NonNull PluginContext pluginContext,
            TipsPlatformService tipsPlatformService, boolean showToast) {
        // Nothing happens before bindServices has fetched characteristics, or on a camera that is
        // not front-facing.
        if (this.cameraCharacteristics == null) {
            return;
        }

        if (!CameraUtil.isFrontCamera(this.cameraCharacteristics)) {
            return;
        }
        // Tolerance for the float comparison. Example: shown ratio 1.0 and zoom 0.6 gives 0.4 >
        // 1e-5 and sets the conflict; zoom 1.0 gives 0 and zoom 2.0 gives -1.0, both below 1e-5,
        // which clears it if set.
        double upFloat = 1.0E-5;
        if (((this.zoomExternal.getShowRatio() * 1.0f) - zoom > upFloat) && !this.bokehConflictActive) {
            this.uiService.setConflictParam(FeatureId.FAIR_LIGHT_LIGHTSPOT, new ConflictParam().setDisabledValueSet(new ValueSet().setValues(Arrays.asList(new String[]{
                    "vidoebokeh_hearts",
                    "videobokeh_super",
                    "vidoebokeh_swirl",
                    "vidoebokeh_discs",
                    "vidoebokeh_circles"}))), FeatureId.ZOOM);

            this.bokehConflictActive = true;
            if (tipsPlatformService != null && showToast) {
                // The toast appears only when the conflict is first set and the caller asks for
                // it, with duration 3000.
                tipsPlatformService.showToast(pluginContext.getString(R.string.conflict_zoom_bokehshape), 3000);
            }
        } else if (((this.zoomExternal.getShowRatio() * 1.0f) - zoom < upFloat) && this.bokehConflictActive) {
            this.uiService.setConflictParam(FeatureId.FAIR_LIGHT_LIGHTSPOT, null, FeatureId.ZOOM);
            this.bokehConflictActive = false;
        } else {
            Log.debug("a", "handleBokehValueConflict: Ignore this case.");
        }
    }

    /**
     * Handles only a RawSwitchCameraZoomController with raw open. The camera id it picks for this
     * zoom is looked up, and flash and flash assist focus are hidden and disabled when that camera
     * has no flash.
     */
    public final void updateFlashConflict(ZoomControllerInterface controller, float zoom) {
        if (controller == null
                || !controller.isCurrentRawOpen()
                || !(controller instanceof RawSwitchCameraZoomController)) {
            return;
        }

        String switchedCameraId = ((RawSwitchCameraZoomController) controller).getCameraId(zoom);
        if (StringUtil.isEmptyString(switchedCameraId)) {
            return;
        }
        boolean isFlashAvailable = HwCameraAdapterWrap.getCameraAbility()
                .getCameraCharacteristics(switchedCameraId)
                .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        CameraLogHelper.logDebugWithFlag("switchedCameraId flash isAvailable = ", isFlashAvailable, "a");
        if (!isFlashAvailable) {
            uiService.setConflictParam(FeatureId.FLASH, new ConflictParam().hide().disable(), FeatureId.ZOOM);
            uiService.setConflictParam(FeatureId.FLASH_ASSIST_FOCUS,
                    new ConflictParam().hide().disable(),
                    FeatureId.ZOOM);
        }
    }

    /**
     * Until this runs, uiService and cameraCharacteristics are null and the handlers above either
     * return early or cannot post conflicts.
     */
    public final void bindServices() {
        this.cameraCharacteristics = this.zoomExternal.getCameraCharacteristics();
        this.uiService = this.zoomExternal.getUiService();
        this.opticalZoomService = this.zoomExternal.getOpticalZoomService();
    }

    /**
     * Wide-angle capable devices first refresh the function conflicts. Then, if the ratio differs
     * from the shown ratio and super resolution is on, super resolution is reset as a persisted
     * one-time conflict. When the stored raw status is not "on", with "off" as default, raw
     * resolution is reset the same way.
     */
    public final void handleSuperResolutionConflict(float zoomRatio) {
        if (this.opticalZoomService != null && this.opticalZoomService.isSupportWideAngle()) {
            this.zoomExternal.updateFunctionConflict(zoomRatio);
        }

        if (!PluginUtils.floatsEqual(zoomRatio, this.zoomExternal.getShowRatio()) && this.zoomExternal.isSuperResolutionOpen()) {
            String hwRawStatus = PreferencesUtil.readRawStatus("off");
            if ("on".equals(hwRawStatus)) {
                this.uiService.setConflictParam(FeatureId.SUPER_RESOLUTION,
                        new ConflictParam().restoreDefault().persist().setOneTime(),
                        FeatureId.ZOOM);
            } else {
                this.uiService.setConflictParam(FeatureId.SUPER_RESOLUTION,
                        new ConflictParam().restoreDefault().persist().setOneTime(),
                        FeatureId.ZOOM);
                this.uiService.setConflictParam(FeatureId.COMPOSITION_RAW_RESOLUTION,
                        new ConflictParam().restoreDefault().persist().setOneTime(),
                        FeatureId.ZOOM);
            }
        }
    }
}
