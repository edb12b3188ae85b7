package com.huawei.camera2.api.platform.service;

import com.huawei.camera2.api.platform.FullScreenView;

/**
 * Used to switch between blur and other views.
 */
public interface FullScreenPageService {
    /**
     * Register a callback to listen to the event when view is switched.
     *
     * @param callback callback that notify when the view is switched.
     */
    void addFullScreenPageCallBack(FullScreenPageCallBack callback);

    /**
     * unregister callback that notify when it switched.
     *
     * @param callback callback.
     */
    void removeFullScreenPageCallBack(FullScreenPageCallBack callback);

    /**
     * FullScreenPageCallBack.
     */
    abstract class FullScreenPageCallBack {

        /**
         * run when the viewSwitcher hides its view.
         */
        public abstract void onHide();

        /**
         * run when the viewSwitcher begin to show its view.
         *
         * @param launcher fullscreen mode
         */
        public abstract void onShow(FullScreenView launcher);
    }

    /**
     * get the FullScreenView now shown.
     * @return the shown FullScreenView.
     */
    FullScreenView getShownFullScreenView();
}
