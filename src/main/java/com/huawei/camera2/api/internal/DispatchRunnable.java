/*
 * Holds a target object and an integer selector, and run() casts the target to the type that
 * selector names and calls one action on it. Both fields are final and set in the constructor, so
 * every run of an instance performs the same call. The caller must pair each callId with a target
 * of the matching class, because a mismatched pair fails with a ClassCastException only when run()
 * executes. Any callId without its own case, such as 3, 19 to 23, 25 and above or a negative
 * number, falls to the default branch and is treated as an EffectBarLayout.
 */
package com.huawei.camera2.api.internal;

import norrato.NorraToSceneExtension;
import norrato.NorraToScene2Extension;

import app.nordaren.StoryTemplatePlayer;

import app.syvetor.EyeDetectionFunction;

import com.huawei.camera2.controller.CameraDisableController;
import com.huawei.camera2.function.location.GpsListener;
import com.huawei.camera2.modebase.BaseIxdeZoMode;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.shared.story.ui.ClipsReviewPage;
import com.huawei.camera2.ui.element.drawable.unit.CountRingDrawable;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;
import com.huawei.camera2.utils.Log;

import app.camera.CameraServiceInternal;

import app.camera.backfront.BackSelfieFunction;

import app.camera.plugins.ModePluginManager;

import app.valtalio.AiMovieVideoExtension;

import app.ixdezo.RecordVideoMode;

import camera.dualcamera.DualCameraStatusFunction;

import camera.tips.TofStatusFunction;

/**
 * Runnable that runs an action on the target selected by callId.
 */
public final class DispatchRunnable implements Runnable {

    /**
     * Selects the action in run(); it is fixed per instance.
     */
    public final int callId;
    /**
     * Object the action runs on; it is only cast when run() executes, so a wrong type is not
     * caught at construction.
     */
    public final Object target;
    /**
     * The constructor takes the target first and the selector second, which is the reverse of the
     * field order.
     */
    public DispatchRunnable(Object target, int callId) {
        this.callId = callId;
        this.target = target;
    }

    /**
     * Runs the action selected by callId on the target.
     */
    @Override
    public final void run() {
        switch (callId) {
            case 0:
                PreviewFlowImpl.showCarExceptionDialog((PreviewFlowImpl) target);
                break;
            case 1:
                ((VideoFlow) target).runPostedTask();
                break;
            case 2:
                CameraDisableController.onDestroy((CameraDisableController) target);
                break;
            case 4:
                BackSelfieFunction.applyDisplayConflict((BackSelfieFunction) target);
                break;
            case 5:
                DualCameraStatusFunction.showLensCoveredTip((DualCameraStatusFunction) target);
                break;
            case 6:
                EyeDetectionFunction.hideIndicatorForFullScreen((EyeDetectionFunction) target);
                break;
            case 7:
                GpsListener.clearExpiredLocation((GpsListener) target);
                break;

            case 8:
                AiMovieVideoExtension.applyBorderSize((AiMovieVideoExtension) target);
                break;
            case 9:
                NorraToScene2Extension.layoutGroupPhoto((NorraToScene2Extension) target);
                break;
            case 10:
                NorraToSceneExtension.hideCaptureTip((NorraToSceneExtension) target);
                break;
            case 11:
                TofStatusFunction.showLensCoveredTip((TofStatusFunction) target);
                break;
            case 12:
                RecordVideoMode.stopCaptureIfRecording((RecordVideoMode) target);
                break;
            case 13:
                ((CameraServiceInternal) target).boostDeviceThread();
                break;
            case 14:
                ((BaseIxdeZoMode) target).centerRecorderTimer();
                break;
            case 15:
                // Only this case wraps its call in a log span, and the call passes true to the
                // locked full refresh.
                ModePluginManager monitor = ((ModePluginManager) target);
                Log log = Log.begin("l", "resetAndRefreshAll");
                ModePluginManager.doRefreshAllLocked(monitor, true);
                // The span is closed only after doRefreshAllLocked returns, so an exception thrown
                // inside it leaves the span open.
                log.end();
                break;
            case 16:
                StoryController.updateTopButtonTranslationX((StoryController) target);
                break;
            case 17:
                ClipsReviewPage.hideCoverBackground((ClipsReviewPage) target);
                break;
            case 18:
                StoryTemplatePlayer.showTouchOverlay((StoryTemplatePlayer) target);
                break;
            case 24:
                CountRingDrawable.loadAntiBitmap((CountRingDrawable) target);
                break;
            // Catches every unlisted callId, so an unexpected id still runs code, and it throws if
            // the target is not an EffectBarLayout.
            default:
                EffectBarLayout.refreshMoveManager((EffectBarLayout) target);
                break;
        }
    }
}
