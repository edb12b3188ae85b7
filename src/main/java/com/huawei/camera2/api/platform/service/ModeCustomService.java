package com.huawei.camera2.api.platform.service;

/**
 * ModeCustomService interface.
 */
public interface ModeCustomService {
    /**
     * add callback.
     * @param callback callback
     */
    void addCallBack(final ModeCustomCallback callback);

    /**
     * remove callback.
     * @param callback callback
     */
    void removeCallback(final ModeCustomCallback callback);

    /**
     * ModeCustomCallback.
     */
    interface ModeCustomCallback {
        /**
         * you can do some preparations when you enter the customized mode from the setting.
         * @param uiStyle original uiStyle
         * @param currentPageIndex original
         */
        default void onEnterModeCustom(int uiStyle, int currentPageIndex) {
        }

        /**
         * you can do some clean up and prepare your mode for ui operations before the animation starts.
         * @param currentPageIndex after page changed
         */
        default void onPageChanged(final int currentPageIndex) {
        }
    }
}
