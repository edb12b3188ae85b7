package com.huawei.camera2.api.uiservice;

import com.huawei.camera2.api.platform.FullScreenView;

/**
 * Interface for FullScreenViewController in ui service.
 */
public interface FullScreenViewControllerInterface {

    /**
     * Shows the specified {@link FullScreenView}.
     *
     * @param view The new {@link FullScreenView} to be shown.
     */
    void showFullScreenView(FullScreenView view);

    /**
     * Hides the current {@link FullScreenView}.
     */
    void hideFullScreenView();

    /**
     * Refresh the current {@link FullScreenView}.
     */
    void refreshFullScreenView();

    /**
     * @return true when the current {@link FullScreenView} is being shown, or false otherwise.
     */
    boolean isFullScreenPageShowing();

    /**
     * True when the full screen view should be kept rather than hidden.
     */
    boolean isFullScreenViewNeedRetain();

    /**
     * @return true when flash needs to be disabled
     */
    boolean isNeedDisableFlash();

    /**
     * Sets the callback which tells whether the retained full screen view is showing.
     *
     * @param retainFullScreenViewCallBack The callback to be set.
     */
    void setRetainFullScreenViewCallBack(RetainFullScreenViewCallBack retainFullScreenViewCallBack);

    /**
     * Tells whether the retained full screen view is showing.
     */
    interface RetainFullScreenViewCallBack {
        /**
         * Returns true while the retained full screen view is visible.
         */
        boolean isShowing();
    }
}
