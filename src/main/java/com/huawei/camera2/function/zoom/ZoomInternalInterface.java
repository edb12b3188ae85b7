package com.huawei.camera2.function.zoom;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.zoom.controller.ZoomControllerInterface;

/**
 * Operations the zoom function exposes to its own controllers.
 */
public interface ZoomInternalInterface {

    /**
     * update zoom configuration.
     *
     * @param resetDefault reset default
     */
    void updateZoomConfiguration(boolean resetDefault);

    /**
     * update zoom controller.
     *
     * @param switchCamera switch camera flag
     * @param isInitDefault first init
     * @return current zoom controller
     */
    ZoomControllerInterface updateZoomController(boolean switchCamera, boolean isInitDefault);

    /**
     * get current zoom controller.
     *
     * @return current zoom controller
     */
    ZoomControllerInterface getCurrentZoomController();

    /**
     * judge current RAW is open.
     *
     * @return true if RAW is open
     */
    boolean isCurrentRawOpen();

    /**
     * get SilentCameraCharacteristics.
     *
     * @return SilentCameraCharacteristics
     */
    SilentCameraCharacteristics getCameraCharacteristics();

    /**
     * show a toast that zoom is not supported, if needed.
     */
    void showZoomUnSupportToastIfNeeded();

    /**
     * get menu configuration service.
     *
     * @return menu configuration service.
     */
    MenuConfigurationService getMenuConfigurationService();

    /**
     * get optical service.
     *
     * @return OpticalZoomSwitchService
     */
    OpticalZoomSwitchService getOpticalZoomService();

    /**
     * get ui service.
     *
     * @return UiServiceInterface
     */
    UiServiceInterface getUiService();

    /**
     * get current showing ratio.
     *
     * @return showing ratio
     */
    float getShowRatio();

    /**
     * handle portrait changed.
     *
     * @param key  submode configuration key
     * @param subModePortrait new portrait selected
     */
    void handlePortraitModeChanged(@NonNull String key, int subModePortrait);

    /**
     * handle portrait blur changed.
     *
     * @param key  submode configuration key
     * @param subModePortraitBlur new portrait blur selected
     */
    void handlePortraitBlurChanged(String key, int subModePortraitBlur);
}
