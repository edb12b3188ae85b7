/*
 * Declares showing and hiding a FullScreenView and asking whether it should be retained, plus
 * registering a callback that reports a showing state.
 */
package com.huawei.camera2.api.uiservice;

import com.huawei.camera2.api.platform.FullScreenView;

public interface IFullScreenViewController {

    /**
     * Registered through setRetainFullScreenViewCallBack.
     */
    public interface RetainFullScreenViewCallBack {
        boolean isShowing();
    }

    void hideFullScreenView();

    boolean isFullScreenViewNeedRetain();

    void setRetainFullScreenViewCallBack(RetainFullScreenViewCallBack retainFullScreenViewCallBack);

    void showFullScreenView(FullScreenView fullScreenView);
}
