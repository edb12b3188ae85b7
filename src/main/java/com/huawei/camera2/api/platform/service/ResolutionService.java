package com.huawei.camera2.api.platform.service;

import java.util.List;

/**
 * Resolution related services.
 */
public interface ResolutionService {

    /**
     * Add the resolution listener.
     *
     * @param listener The resolution callback {@link ResolutionCallback}.
     */
    void addResolutionCallback(ResolutionCallback listener);

    /**
     * remove the resolution listener.
     * @param listener The resolution callback {@link ResolutionCallback}.
     */
    void removeResolutionCallback(ResolutionCallback listener);

    /**
     * get the current resolution.
     * @return current resolution
     */
    String getCurrentResolution();

    /**
     * set the normal video resolution.
     * @param normalVideoRes  normal video resolution list
     * @param theaterVideoRes  theater video resolution list
     */
    void setNormalVideoRes(List<String> normalVideoRes, List<String> theaterVideoRes);

    /**
     * set the current camera facing
     * @param mCameraFacing current camera facing
     */
    void setCurCameraFacing(int mCameraFacing);

    /**
     * Whether oppo camera contains current resolution.
     * @return true if oppo camera contains current resolution.
     */
    boolean oppoCameraContainsCurRes();

    /**
     * resolution changed callback for components.
     */
    abstract class ResolutionCallback {

        /**
         * Called when prepare for resolution changed.
         * @param resolution The resolution to be changed
         * @param needRestart if restart session
         */
        public abstract void onPreChangeResolution(String resolution, boolean needRestart);

        /**
         * Called when after notifying list-item that resolution has changed.
         * @param resolution The resolution that has been changed
         * @param needRestart if restart session
         */
        public abstract void onPostChangeResolution(String resolution, boolean needRestart);

        /**
         * Called when here is first preview arrived.
         * @param isFirstPreviewArrived if first preview frame has arrived
         */
        public abstract void onRestartFirstPreviewArrived(boolean isFirstPreviewArrived);
    }
}
