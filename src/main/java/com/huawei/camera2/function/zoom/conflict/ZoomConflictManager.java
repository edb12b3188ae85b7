/*
 * Tracks the menu settings that limit zoom and tells the zoom function when they change. attach
 * subscribes conflictListener to the configuration keys in registerMenuConfigurationNames. Each
 * change updates a flag or forwards the value to the ZoomInternalInterface, then asks it to update
 * the zoom configuration unless the raw or super high ISO handler reports no change. The getters
 * expose the flags to callers that decide whether zoom is disabled, and preAttach clears them so a
 * new session starts with every flag off.
 */
package com.huawei.camera2.function.zoom.conflict;

import outline.common.util.helper.LogHelper;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.function.zoom.ZoomInternalInterface;
import com.huawei.camera2.function.zoom.capbility.ZoomCapabilityUtil;
import com.huawei.camera2.function.zoom.controller.AutoZoomController;
import com.huawei.camera2.function.zoom.controller.ZoomControllerInterface;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

/**
 * a listener to update conflict status
 *
 */

public class ZoomConflictManager {
    private static final String TAG = "ZoomConflictManager";
    private ZoomInternalInterface internalInterface;
    /**
     * The same array is passed to both add and remove, so removal mirrors the registration
     * exactly.
     */
    private String[] registerMenuConfigurationNames = new String[]{
            "rawphoto_extension", "super_high_iso",
            "ultra_photo_extension", "portrait_blur_scene_mode",
            "config_40m_3to2", "portrait_mode",
            "smart_focus_extension", "video_bokeh_shape",
            "current_super_resolution"
    };
    private boolean isSuperResolutionOpen;
    private boolean is40M3to2Resolution;
    private boolean isSmartFocusOn;
    private boolean isZoomDisabledDueToSuperHighIso;
    /**
     * True means zoom ui would be disabled because raw is on.
     */
    private boolean isZoomDisabledDueToRaw;
    /**
     * super resolution size, this is used for Toast tips
     */
    private int superResolutionSizeForToastShowing;
    /**
     * handleRawCase and handleIso return true to skip the final updateZoomConfiguration call when
     * their state is unchanged; every other key reaches that call.
     */
    private MenuConfigurationService.MenuConfigurationListener conflictListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int index, @NonNull String key, @NonNull String newValue) {
            boolean isNeedPreferenceUpdate = false;
            switch (key) {
                case "rawphoto_extension":
                    if (handleRawCase(index, newValue)) {
                        return;
                    }
                    break;
                case "super_high_iso":
                    if (handleIso(newValue)) {
                        return;
                    }
                    break;
                case "ultra_photo_extension":
                    isSuperResolutionOpen = "on".equals(newValue);
                    // Only a super resolution change with index 1 asks for a preference update;
                    // every other key passes false.
                    isNeedPreferenceUpdate = (index == 1);
                    Log.debug(TAG, "isSuperResolutionOpen = {}", isSuperResolutionOpen);
                    break;
                case "current_super_resolution":
                    // Parsed as an int and read back through getSuperResolutionSize; it does not
                    // affect any disabled flag.
                    superResolutionSizeForToastShowing = SecurityUtil.parseInt(newValue);
                    break;
                case "config_40m_3to2":
                    is40M3to2Resolution = "on".equals(newValue);
                    Log.debug(TAG, "is40M3to2Resolution = {}", is40M3to2Resolution);
                    break;
                case "video_bokeh_shape":
                    // A shape value of 0 maps to "off" and any other number to "on", so the bokeh
                    // shape reuses the portrait mode handler.
                    String enabled = (SecurityUtil.parseInt(newValue) == 0) ? "off" : "on";
                    internalInterface.handlePortraitModeChanged(enabled, index);
                    break;
                case "portrait_mode":
                    internalInterface.handlePortraitModeChanged(newValue, index);
                    break;
                case "portrait_blur_scene_mode":
                    internalInterface.handlePortraitBlurChanged(newValue, index);
                    break;
                case "smart_focus_extension":
                    isSmartFocusOn = "on".equals(newValue);
                    break;
                default:
                    Log.debug(TAG, "onConfigurationChanged: Ignore this case.");
                    break;
            }
            internalInterface.updateZoomConfiguration(isNeedPreferenceUpdate);
        }

        @Override
        public void onStoredConfigurationChanged(int index, @NonNull String key, @NonNull String newValue) {

        }
    };

    public ZoomConflictManager(ZoomInternalInterface internalInterface) {
        this.internalInterface = internalInterface;
    }

    /**
     * Returns true, skipping the update, when ISO is set to the state already recorded; for
     * example, "on" sent twice in a row triggers only one update.
     */
    private boolean handleIso(@NonNull String newValue) {
        boolean isIsoTriggeredZoomConfigurationChange = "on".equals(newValue);
        Log.debug(TAG, "isZoomDisabledDueToSuperHighIso = {}", isIsoTriggeredZoomConfigurationChange);
        // if zoom disabled state unchanged by iso change, return
        if (isZoomDisabledDueToSuperHighIso == isIsoTriggeredZoomConfigurationChange) {
            return true;
        }
        isZoomDisabledDueToSuperHighIso = isIsoTriggeredZoomConfigurationChange;
        return false;
    }

    /**
     * Example: raw set to "on" while the current controller already has raw open returns true at
     * once. Otherwise the controller is swapped through updateZoomController, and the update goes
     * ahead only if the swap moved between auto zoom and raw switch-camera zoom, or if the
     * raw-disables-zoom result changed.
     */
    private boolean handleRawCase(int index, String newValue) {
        boolean isRawTriggeredZoomConfigurationChange = "on".equals(newValue);
        ZoomControllerInterface oldZoomController = internalInterface.getCurrentZoomController();
        if (isRawTriggeredZoomConfigurationChange && oldZoomController != null
                && oldZoomController.isCurrentRawOpen()) {
            return true;
        }
        ZoomControllerInterface zoomController = internalInterface
                .updateZoomController(isRawTriggeredZoomConfigurationChange,
                        (index == 1));

        boolean isZoomConfigurationUpdated = isAutoZoomToSwitchCameraZoom(oldZoomController, zoomController)
                || isSwitchCameraZoomToAutoZoom(oldZoomController, zoomController);

        // Zoom counts as disabled by raw only when raw is on and the camera characteristics say
        // that raw blocks zoom.
        boolean isZoomDisabledByRaw = "on".equals(newValue)
                && ZoomCapabilityUtil.isZoomDisabledWhenRawOn(internalInterface.getCameraCharacteristics());
        Log.debug(TAG, "isZoomDisabledDueToRaw = {}", isZoomDisabledByRaw);

        if (isZoomDisabledByRaw == isZoomDisabledDueToRaw && !isZoomConfigurationUpdated) {
            LogHelper.appendBooleanAndLog(LogHelper.newBuilder("handleRawCase: "), isZoomDisabledDueToRaw, TAG);
            return true;
        }
        isZoomDisabledDueToRaw = isZoomDisabledByRaw;
        return false;
    }

    /**
     * Detects a move from auto zoom to a controller running with raw open; together with the
     * reverse check, a move in either direction forces an update.
     */
    private boolean isAutoZoomToSwitchCameraZoom(ZoomControllerInterface oldController,
                                                 ZoomControllerInterface currentController) {
        return oldController instanceof AutoZoomController && currentController.isCurrentRawOpen();
    }

    private boolean isSwitchCameraZoomToAutoZoom(ZoomControllerInterface oldController,
                                                 ZoomControllerInterface currentController) {
        // A null current controller before the raw change counts as no switch from raw.
        return oldController != null && oldController.isCurrentRawOpen()
                && currentController instanceof AutoZoomController;
    }

    public void attach() {
        MenuConfigurationService service = internalInterface.getMenuConfigurationService();
        if (service != null) {
            service.addMenuConfigurationListener(conflictListener, registerMenuConfigurationNames);
        }
    }

    /**
     * If no service is available, nothing is removed.
     */
    public void detach() {
        MenuConfigurationService service = internalInterface.getMenuConfigurationService();
        if (service != null) {
            service.removeMenuConfigurationListener(conflictListener, registerMenuConfigurationNames);
        }
    }

    public int getSuperResolutionSize() {
        return superResolutionSizeForToastShowing;
    }

    public boolean is40M3to2Resolution() {
        return is40M3to2Resolution;
    }

    public boolean isSmartFocusOn() {
        return isSmartFocusOn;
    }

    public boolean isSuperResolutionOpen() {
        return isSuperResolutionOpen;
    }

    /**
     * Zoom is never disabled here for the two ultra high pixel mode classes; in other modes, super
     * resolution or the 40M 3:2 setting disables it.
     */
    public boolean isZoomDisableDueToSuperRes(String modeName) {
        if ("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(modeName)
                || "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(modeName)) {
            return false;
        }
        if (isSuperResolutionOpen) {
            return true;
        }
        if (is40M3to2Resolution) {
            return true;
        }
        return false;
    }

    public boolean isZoomDisabledDueToRaw() {
        return isZoomDisabledDueToRaw;
    }

    public boolean isZoomDisabledDueToSuperHighIso() {
        return isZoomDisabledDueToSuperHighIso;
    }

    /**
     * The super resolution size is not reset here and keeps its last parsed value.
     */
    public void preAttach() {
        isSuperResolutionOpen = false;
        is40M3to2Resolution = false;
        isSmartFocusOn = false;
        isZoomDisabledDueToSuperHighIso = false;
        isZoomDisabledDueToRaw = false;
    }
}
