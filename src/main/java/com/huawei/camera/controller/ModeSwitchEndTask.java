/*
 * Finishes a mode switch. It first tells a BaseCameraActivity whether it may skip pausing and logs
 * how long the switch took. It then builds the main view, hands follow-up work to the mode-switch
 * thread and reports preview readiness to the smart assistant and the deep-link capture
 * controller. If the module is not paused, it also resumes camera state on a time-consuming
 * background executor.
 */
package com.huawei.camera.controller;

import android.app.Activity;

import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import mivovia.material.BaseCameraActivity;
import mivovia.material.MsdpFlatStateController;
import app.mode3.ModePluginWrap;
import app.shortcut.SmartAssistant;

public final class ModeSwitchEndTask implements Runnable {
    public final Activity activity;
    public final CameraApi2Module$ModeSwitchListener modeSwitchCallback;
    public final ModePluginWrap modeSwitchInfo;

    public ModeSwitchEndTask(CameraApi2Module$ModeSwitchListener modeSwitchListener, Activity activity, ModePluginWrap modePluginWrap) {
        this.modeSwitchCallback = modeSwitchListener;
        this.activity = activity;
        this.modeSwitchInfo = modePluginWrap;
    }

    @Override
    public final void run() {
        CameraApi2Module$ModeSwitchListener callback = this.modeSwitchCallback;
        Activity activity = this.activity;
        boolean isBaseCameraActivity = activity instanceof BaseCameraActivity;
        final CameraApi2Module cameraApi2Module = callback.module;
        // Only a BaseCameraActivity receives the skip flag, which mirrors whether the quick-start
        // preview is already ready.
        if (isBaseCameraActivity) {
            ((BaseCameraActivity) activity).setPauseSkipped(cameraApi2Module.quickStartPreviewReady);
        }
        String pluginSimpleName = ModePluginWrap.getPluginSimpleName(this.modeSwitchInfo);
        long startTime = callback.startTime;
        // Elapsed time runs from the listener's startTime. For example, a start at 1000 and a
        // current time of 1420 logs "cost 420ms".
        Log.warn("d", "switch to " + pluginSimpleName + " cost " + (System.currentTimeMillis() - startTime) + "ms");
        Log.info("CameraApi2Module", "onSwitchModeEnd");
        // The main view is initialised before the mode-switch-thread task is posted and before
        // readiness is announced.
        cameraApi2Module.initializeMainView();
        HandlerThreadUtil.runOnModeSwitchThread(new ModeSwitchDispatchTask(callback, 0));
        SmartAssistant.onPreviewReady(cameraApi2Module.bus);
        DeepLinkCaptureController.InstanceHolder.INSTANCE.onPreviewReady();
        // When the module is paused, the background resume is skipped entirely.
        if (!cameraApi2Module.isPaused) {
            // These fields are read into locals now, so the background task uses the values seen
            // at this moment rather than reading the module fields when it runs.
            CameraActivityController moduleHelper = CameraApi2Module.cameraActivityController;
            boolean isInitializing = cameraApi2Module.isInitializing;
            Activity activityHolder = cameraApi2Module.activityHolder;
            MsdpFlatStateController overlayController = cameraApi2Module.flatStateController;
            HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.execute(
                    () -> CameraActivityController.resumeCameraState(moduleHelper, isInitializing, activityHolder, overlayController));
        }
    }
}
