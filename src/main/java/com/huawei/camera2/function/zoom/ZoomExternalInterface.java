package com.huawei.camera2.function.zoom;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.uiservice.UiServiceInterface;

/**
 * Zoom state and services offered to callers outside the zoom package.
 */
public interface ZoomExternalInterface {

    /**
     * get SilentCameraCharacteristics.
     *
     * @return SilentCameraCharacteristics
     */
    SilentCameraCharacteristics getCameraCharacteristics();

    /**
     * get optical service.
     *
     * @return OpticalZoomSwitchService
     */
    OpticalZoomSwitchService getOpticalZoomService();

    /**
     * get current showing ratio.
     *
     * @return showing ratio
     */
    float getShowRatio();

    /**
     * get ui service.
     *
     * @return UiServiceInterface
     */
    UiServiceInterface getUiService();

    /**
     * Is super resolution open
     *
     * @return is super resolution open
     */
    boolean isSuperResolutionOpen();

    /**
     * Update function's dependence by zoom.
     *
     * @param setZoom set zoom
     */
    void updateFunctionConflict(float setZoom);
}
