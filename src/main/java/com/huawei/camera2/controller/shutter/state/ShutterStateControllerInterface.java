package com.huawei.camera2.controller.shutter.state;

import android.content.Context;

import app.shutter.state.ShutterState;

/**
 * interface of shutter state controller
 */
public interface ShutterStateControllerInterface {

    /**
     * 切换状态机
     *
     * @param shutterState 状态机
     */
    void switchState(ShutterState shutterState);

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
