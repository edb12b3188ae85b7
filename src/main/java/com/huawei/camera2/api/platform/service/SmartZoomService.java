package com.huawei.camera2.api.platform.service;

import android.graphics.Rect;

import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;

/**
 * Smart Zoom Service
 */
public interface SmartZoomService {
    /**
     * Add Smart Zoom Callback
     * @param callback SmartZoomCallback
     */
    void addCallback(SmartZoomCallback callback);

    /**
     * Remove Smart Zoom Callback
     * @param callback SmartZoomCallback
     */
    void removeCallback(SmartZoomCallback callback);

    /**
     * Smart Zoom Callback.
     */
    abstract class SmartZoomCallback {

        /**
         * This method will be called by the smartZoom
         * @param newCropRegion crop region
         * @param needLinkAge need link age
         * @param currentFuncEnv current func environment
         */
        public abstract void onSmartZoomCallback(Rect newCropRegion, boolean needLinkAge , FunctionEnvironmentInterface currentFuncEnv);

        /**
         * Called by a smart zoom that has no function environment to pass on.
         *
         * @param newCropRegion crop region
         * @param needLinkAge need link age
         */
        public void onSmartZoomCallback(Rect newCropRegion, boolean needLinkAge) {
            // Forwards a null environment, so implementations of the three-argument method must
            // accept a null currentFuncEnv.
            onSmartZoomCallback(newCropRegion, needLinkAge, null);
        }

    }
}
