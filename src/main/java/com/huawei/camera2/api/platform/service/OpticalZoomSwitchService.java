package com.huawei.camera2.api.platform.service;

/**
 * OpticalZoomSwitchService is responsible for optical zoom switch camera.
 */
public interface OpticalZoomSwitchService {
    /**
     * Add the call back, when zoom switch camera value changed.
     *
     * @param callback {@link OpticalZoomSwitchCallback}
     */
    void addOpticalZoomSwitchCallback(OpticalZoomSwitchCallback callback);

    /**
     * Remove the call back.
     *
     * @param callback {@link OpticalZoomSwitchCallback}
     */
    void removeOpticalZoomSwitchCallback(OpticalZoomSwitchCallback callback);

    /**
     * Get the zoom main lens value.
     *
     * @return main lens zoom value.
     */
    float getMainLensZoom();

    /**
     * get the current zoom value.
     * @return  current zoom value.
     */
    float getCurrentZoom();

    /**
     * whether support wide angle.
     * @return true,support wide lens.
     */
    boolean isSupportWideAngle();

    /**
     * Set the current zoom value.
     *
     * @param value zoom value.
     */
    void setZoomValue(float value);

    /**
     * setZoomValue.
     *
     * @param zoom            value need animation zoom
     * @param isNeedAnimation showAnimation
     */
    void setZoomValue(float zoom, boolean isNeedAnimation);

    /**
     * Zoom range listener.
         */
    abstract class OpticalZoomSwitchCallback {
        /**
         * Call back when zoom value is changed.
         */
        public abstract void onSwitchCameraZoomChanged(String cameraId);

        /**
         * Call back when zoom value is changed.
         */
        public abstract void onSwitchPhysicalCameraZoomChanged();

        /**
         * Call back when the optical zoom starts switching lens; a callback that follows the
         * switch overrides it.
         */
        public void onOpticalZoomSwitchStart() {
        }

        /**
         * Call back when the optical zoom has switched lens; a callback that follows the switch
         * overrides it.
         */
        public void onOpticalZoomSwitchCompleted() {
        }

    }

    /**
     * Get the ui value compare to the zoom value.
     *
     * @param value user zoom value.
     * @return ui value that to the zoom bar.
     */
    float getUiValue(float value);
}
