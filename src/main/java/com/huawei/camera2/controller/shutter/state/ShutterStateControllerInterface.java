package com.huawei.camera2.controller.shutter.state;

import android.content.Context;

import com.huawei.camera2.ui.element.ShutterButton;

/**
 * interface of shutter state controller
 *
 * @param <S> the shutter state type the controller switches between
 */
public interface ShutterStateControllerInterface<S extends ShutterButton.OnStateChangedListener> {

    /**
     * 切换状态机
     *
     * @param shutterState 状态机
     */
    void switchState(S shutterState);

    /**
     * AF is triggered
     *
     * @return true for AF triggered
     */
    boolean isFocused();

    /**
     * 是否正在拍照
     *
     * @return true if a capture is in progress
     */
    boolean isInCaptureProcessing();

    /**
     * whether the burst mode is disabled
     *
     * @param context Context
     * @return true if burst is disabled, false otherwise
     */
    boolean isBurstDisabled(Context context);

    /**
     * whether an AE trigger is needed before capture
     *
     * @return true if a pre AE trigger is needed
     */
    boolean isNeedPreAeTrigger();
}
