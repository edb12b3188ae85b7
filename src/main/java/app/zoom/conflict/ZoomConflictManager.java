/*
 * Tracks menu settings that conflict with zoom and passes their changes to the zoom function. A
 * menu-configuration listener, registered for a fixed key list, maps each key to a case. Each case
 * either updates a cached flag or forwards the value to ZoomInternalInterface, and then asks it to
 * update the zoom configuration. The raw and super-high-ISO cases skip that update when their
 * state is unchanged. Getters expose the cached values, and sensor HDR support is computed once
 * and kept.
 */
package app.zoom.conflict;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.function.zoom.ZoomInternalInterface;
import com.huawei.camera2.function.zoom.controller.DefaultZoomController;
import com.huawei.camera2.function.zoom.controller.ZoomControllerInterface;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

import zoom.ZoomCapabilityManager;

public final class ZoomConflictManager {
    private ZoomInternalInterface zoomInternal;
    /**
     * Null until isSensorHdrSupported first runs; afterwards it holds that answer for the life of
     * this object.
     */
    private Boolean sensorHdrCache = null;

    /**
     * Last parsed current_super_resolution value; 0 until that key is first received.
     */
    private int superResolutionMode;
    private boolean superResolutionOpen;
    private boolean resolution40M3to2;
    private boolean smartFocusEnabled;
    private boolean superHighIsoZoomDisabled;
    private boolean rawZoomDisabled;

    /**
     * Keys the listener is registered for; the same array is passed when unregistering, so the two
     * calls match.
     */
    private String[] configurationKeys = {
            "rawphoto_extension",
            "super_high_iso",
            "ultra_photo_extension",
            "portrait_blur_scene_mode",
            "config_40m_3to2",
            "portrait_mode",
            "smart_focus_extension",
            "video_bokeh_shape",
            "current_super_resolution"
    };
    private MenuConfigurationService.MenuConfigurationListener configurationListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int type, @NonNull String key, @NonNull String value) {
            // Each key is first mapped to a char code and the action is chosen from that code;
            // '\b' is code 8, and 65535 marks any key not listed.
            char c;
            switch (key) {
                case "ultra_photo_extension":
                    c = 0;
                    break;
                case "portrait_mode":
                    c = 1;
                    break;
                case "portrait_blur_scene_mode":
                    c = 2;
                    break;
                case "smart_focus_extension":
                    c = 3;
                    break;
                case "super_high_iso":
                    c = 4;
                    break;
                case "rawphoto_extension":
                    c = 5;
                    break;
                case "video_bokeh_shape":
                    c = 6;
                    break;
                case "current_super_resolution":
                    c = 7;
                    break;
                case "config_40m_3to2":
                    c = '\b';
                    break;
                default:
                    c = 65535;
                    break;
            }
            // Only the ultra photo case sets this, and only for type 1; updateZoomConfiguration
            // receives it.
            boolean rawMenuSegmentChanged = false;
            switch (c) {
                case 0:
                    superResolutionOpen = "on".equals(value);
                    rawMenuSegmentChanged = type == 1;
                    Log.debug("ZoomConflictManager", "isSuperResolutionOpen = {}", superResolutionOpen);
                    break;
                case 1:
                    // Portrait keys are forwarded unchanged to ZoomInternalInterface, which keeps
                    // its own state for them.
                    zoomInternal.handlePortraitModeChanged(value, type);
                    break;
                case 2:
                    zoomInternal.handlePortraitBlurChanged(value, type);
                    break;
                case 3:
                    smartFocusEnabled = "on".equals(value);
                    break;
                case 4:
                    // True means the disabled state did not change, so the method returns without
                    // calling updateZoomConfiguration.
                    if (handleSuperHighIsoChanged(value)) {
                        return;
                    }
                    break;
                case 5:
                    // True means no zoom change is needed, so updateZoomConfiguration is skipped
                    // as well.
                    if (handleRawConfiguration(type, value)) {
                        return;
                    }
                    break;
                case 6:
                    // The number is turned into a portrait value, e.g. "0" gives "off" and "3"
                    // gives "on".
                    zoomInternal.handlePortraitModeChanged(
                            SecurityUtil.parseInt(value) == 0
                                    ? "off"
                                    : "on", type);
                    break;
                case 7:
                    superResolutionMode = SecurityUtil.parseInt(value);
                    break;
                case '\b':
                    resolution40M3to2 = "on".equals(value);
                    Log.debug("ZoomConflictManager", "is40M3to2Resolution = {}", resolution40M3to2);
                    break;
                default:
                    Log.debug("ZoomConflictManager", "onConfigurationChanged: Ignore this case.");
                    break;
            }
            // Reached for every key whose case did not return early, unknown keys included.
            zoomInternal.updateZoomConfiguration(rawMenuSegmentChanged);
        }

        @Override
        public void onStoredConfigurationChanged(int type, @NonNull String name, @NonNull String newConfiguration) {

        }
    };

    /**
     * Returns true to skip the zoom update. Turning raw on while the current controller already
     * has raw open returns true at once. Otherwise the controller is swapped, and the update goes
     * ahead only when the controller kind changed between default and raw or the raw zoom-disable
     * flag changed. Example: old DefaultZoomController, value "on", new controller in raw gives
     * zoomUpdated true and returns false.
     */
    private boolean handleRawConfiguration(int type, String value) {
        boolean isHwRaw = "on".equals(value);

        ZoomControllerInterface oldZoomController = zoomInternal.getCurrentZoomController();
        if (!isHwRaw || oldZoomController == null || !oldZoomController.isCurrentRawOpen()) {
            ZoomControllerInterface newZoomController = zoomInternal.updateZoomController(isHwRaw, type == 1);

            boolean zoomUpdated = false;
            // old controller is non-raw and the new one is raw: the ratio needs an update
            if ((oldZoomController instanceof DefaultZoomController) && newZoomController.isCurrentRawOpen()) {
                zoomUpdated = true;
            }
            // old controller is raw and the new one is non-raw: the ratio needs an update
            if (oldZoomController != null && oldZoomController.isCurrentRawOpen()
                    && (newZoomController instanceof DefaultZoomController)) {
                zoomUpdated = true;
            }
            // Raw blocks zoom only when raw is on and the camera supports high-resolution capture.
            boolean isZoomDisabledDueToRaw =
                    "on".equals(value)
                            && ZoomCapabilityManager.isHighResCaptureSupported(zoomInternal.getCameraCharacteristics());
            Log.debug("ZoomConflictManager", "isZoomDisabledDueToRaw = {}", isZoomDisabledDueToRaw);
            if (isZoomDisabledDueToRaw != rawZoomDisabled || zoomUpdated) {
                rawZoomDisabled = isZoomDisabledDueToRaw;
                return false;
            } else {
                Log.debug("ZoomConflictManager", "handleRawCase: " + rawZoomDisabled);
                return true;
            }
        }
        return true;
    }

    /**
     * Example: the first "on" flips the flag and returns false so zoom is updated; a second "on"
     * returns true and the update is skipped.
     */
    private boolean handleSuperHighIsoChanged(String value) {
        boolean isZoomDisabledDueToSuperHighIso =
                "on".equals(value);
        Log.debug("ZoomConflictManager", "isZoomDisabledDueToSuperHighIso = {}", isZoomDisabledDueToSuperHighIso);
        if (isZoomDisabledDueToSuperHighIso != superHighIsoZoomDisabled) {
            superHighIsoZoomDisabled = isZoomDisabledDueToSuperHighIso;
            return false;
        } else {
            return true;
        }
    }

    public ZoomConflictManager(ZoomInternalInterface zoomInternal) {
        this.zoomInternal = zoomInternal;
    }

    /**
     * Both this and unregisterConfigurationListener do nothing when the service is absent.
     */
    public final void registerConfigurationListener() {
        MenuConfigurationService menuConfigurationService = zoomInternal.getMenuConfigurationService();
        if (menuConfigurationService != null) {
            menuConfigurationService.addMenuConfigurationListener(configurationListener, configurationKeys);
        }
    }

    public final void unregisterConfigurationListener() {
        MenuConfigurationService menuConfigurationService = zoomInternal.getMenuConfigurationService();
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(configurationListener, configurationKeys);
        }
    }

    public final int getSuperResolutionMode() {
        return superResolutionMode;
    }

    public final boolean is40M3to2Resolution() {
        return resolution40M3to2;
    }

    public final boolean isSmartFocusEnabled() {
        return smartFocusEnabled;
    }

    public final boolean isSuperResolutionOpen() {
        return superResolutionOpen;
    }

    /**
     * Decided on the first call: true only when the camera reports sensor HDR and the custom
     * setting equals 1. Later calls ignore the characteristics passed in.
     */
    public final boolean isSensorHdrSupported(SilentCameraCharacteristics characteristics) {
        if (this.sensorHdrCache == null) {
            this.sensorHdrCache = false;
            if (CameraUtil.isCameraSensorHdrSupported(characteristics) && 1 == CustomConfigurationUtilHelper.getSensorHdrEnable()) {
                this.sensorHdrCache = true;
            }
        }
        return this.sensorHdrCache;
    }

    /**
     * Super resolution or 40M 3:2 blocks zoom in every mode except the two ultra-high-pixel modes,
     * whose class names must match exactly.
     */
    public final boolean isZoomDisabledForMode(String modeName) {
        return !"com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(modeName)
                && !"com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(modeName)
                && (this.superResolutionOpen || this.resolution40M3to2);
    }

    public final boolean isRawZoomDisabled() {
        return rawZoomDisabled;
    }

    public final boolean isSuperHighIsoZoomDisabled() {
        return this.superHighIsoZoomDisabled;
    }

    /**
     * Clears the boolean flags only; superResolutionMode and the sensor HDR cache keep their
     * values.
     */
    public final void reset() {
        superResolutionOpen = false;
        resolution40M3to2 = false;
        smartFocusEnabled = false;
        superHighIsoZoomDisabled = false;
        rawZoomDisabled = false;
    }
}
