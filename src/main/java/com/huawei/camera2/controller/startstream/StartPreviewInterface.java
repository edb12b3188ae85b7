/*
 * Declares the contract for queuing preview-stream and mode-switch requests. Callers ask for
 * surface changes, camera switches and mode changes through it, and the implementation reports
 * session and mode-switch outcomes back through the nested callback interfaces. The two enums tag
 * why a stream start or a mode switch was requested, so the queued work can be told apart later.
 */
package com.huawei.camera2.controller.startstream;

import android.content.Context;

import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchPresenterInterface;

import app.preview.PreviewSurfaceState;

import app.mode3.ModePluginWrap;

public interface StartPreviewInterface {

    /**
     * Reason a stream start was requested; the manager copies it from the preview surface state
     * into each stream command.
     */
    enum StartPreviewType {
        //create new session for quick start
        QUICK_START,

        //ui control stream
        UI,

        PREVIEW_CALLBACK,

        RESOLUTION,

        //Algorithm control stream
        ALGORITHM,

        CONFLICT
    }

    /**
     * Tags which entry point built a mode-switch command; the manager's waiting check looks only
     * for MODE_SWITCHER commands.
     */
    enum SwitchModeType {
        MODE_SWITCHER, // switch mode by mode switcher.
        NORMAL,
        PLUGIN_MANAGER,
        MORE_MENU,
        SWITCH_MODE_GROUP
    }


    interface SwitchModeCallback {

        void onSwitchModeCancel();

        void onSwitchModeLater();

    }

    interface SessionStateCallback {
        /**
         * The manager forwards this flag unchanged to its own registered listener.
         */
        void onConfigure(boolean startStreamingFinished);

        void onConfigureFailed();

        void onCanceled();
    }

    interface SwitchCameraIdCallback {
        void onSwitchCameraBegin();

        void onSwitchCameraEnd();
    }

    interface SwitchModeExecuteListener {
        void onExecutedWithoutChangingMode();
    }

    void applySurfacesChange(PreviewSurfaceState previewSurfaceState);

    void switchCamera(SwitchCameraIdCallback callback);

    void closeCameraForSwitch();

    void setCurrentMode(SwitchModeCallback callback, ModePluginWrap modeInfo, boolean isInitMode, boolean withAnimation,boolean isSwitchPending);

    void setCurrentMode(SwitchModeCallback callback, ModePluginWrap modeInfo, boolean isInitMode, boolean withAnimation);

    void setCurrentMode(SwitchModeCallback callback, ModePluginWrap modeInfo, boolean withAnimation);

    void setCurrentModeGroup(SwitchModeCallback callback, String modeName, boolean withAnimation);

    void setCurrentModeGroup(String modeName, ModeSwitchPresenterInterface presenter, Context context,
                             SwitchModeExecuteListener listener, boolean withAnimation);

    void setSessionStateCallback(SessionStateCallback sessionStateCallback);

    void onStartPreviewFinish(boolean success);

    boolean hasModeSwitcherCommand();

    boolean hasModeSwitcherCommandWaiting();

    void clearNotExecutingTask();

    void cancelExecutingTask();

    void release();
}
