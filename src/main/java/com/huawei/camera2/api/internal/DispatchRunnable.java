package com.huawei.camera2.api.internal;

import norrato.NorraToSceneExtension;
import norrato.NorraToScene2Extension;

import app.nordaren.StoryTemplatePlayer;

import app.syvetor.EyeDetectionFunction;

import com.huawei.camera2.controller.ModeTabBarController;
import com.huawei.camera2.controller.CameraDisableController;
import com.huawei.camera2.function.location.GpsListener;
import com.huawei.camera2.modebase.BaseIxdeZoMode;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.shared.story.ui.ClipsReviewPage;
import com.huawei.camera2.ui.SmoothZoomBar;
import com.huawei.camera2.ui.container.CenterButtonArea;
import com.huawei.camera2.ui.element.RecordTimerTextView;
import com.huawei.camera2.ui.element.Rotate180TextView;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawablePanorama;
import com.huawei.camera2.ui.element.drawable.unit.CountRingDrawable;
import com.huawei.camera2.ui.menu.item.scrollbar.RangeValueScrollBar;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.ui.render.zoom.ZoomOpenStateDrawable;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;
import com.huawei.camera2.utils.Log;

import app.camera.CameraServiceImpl2;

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
     * Picks the action and decides which type target is cast to, so the two must match or run
     * throws ClassCastException.
     */
    public final int callId;
    public final Object target;
    /**
     * No checks are done here; a target of the wrong type fails only when run is called.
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
        // Each id maps to one fixed type and method, so an id must not be reused for a different
        // target type.
        switch (callId) {
            // Id 0 expects a PreviewFlowImpl.
            case 0:
                ((PreviewFlowImpl) target).showCarExceptionDialog();
                break;
            case 1:
                ((VideoFlow) target).runPostedTask();
                break;
            case 2:
                ((CameraDisableController) target).onDestroy();
                break;
            case 3:
                ((ModeTabBarController) target).initTabData();
                break;
            case 4:
                ((BackSelfieFunction) target).applyDisplayConflict();
                break;
            case 5:
                ((DualCameraStatusFunction) target).showLensCoveredTip();
                break;
            case 6:
                ((EyeDetectionFunction) target).runPostedTask();
                break;
            case 7:
                ((GpsListener) target).clearExpiredLocation();
                break;

            case 8:
                ((AiMovieVideoExtension) target).runPostedTask();
                break;
            case 9:
                ((NorraToScene2Extension) target).runPostedTask();
                break;
            case 10:
                ((NorraToSceneExtension) target).runPostedTask();
                break;
            case 11:
                ((TofStatusFunction) target).showLensCoveredTip();
                break;
            case 12:
                ((RecordVideoMode) target).runPostedTask();
                break;
            case 13:
                ((CameraServiceImpl2) target).boostDeviceThread();
                break;
            case 14:
                ((BaseIxdeZoMode) target).centerRecorderTimer();
                break;
            // Refreshes every plugin with true and times it inside a log section named
            // resetAndRefreshAll.
            case 15:
                // The type local is read but never used.
                ModePluginManager monitor = ((ModePluginManager) target);
                int type = ModePluginManager.initialState;
                Log log = Log.begin("l", "resetAndRefreshAll");
                monitor.refreshAll(true);
                // Ends the timing section even when refreshAll returns at once; if refreshAll
                // throws, end is never reached.
                log.end();
                break;
            case 16:
                ((StoryController) target).runPostedTask();
                break;
            case 17:
                ((ClipsReviewPage) target).runPostedTask();
                break;
            case 18:
                ((StoryTemplatePlayer) target).runPostedTask();
                break;
            case 19:
                ((SmoothZoomBar) target).consumeSmoothZoomValue();
                break;
            case 20:
                ((CenterButtonArea) target).runVideoPaused();
                break;
            case 21:
                ((RecordTimerTextView) target).runPostedTask();
                break;
            case 22:
                ((Rotate180TextView.OrientationChangeListener) target).updateRotation();
                break;
            case 23:
                ((VideoDrawablePanorama) target).runPostedTask();
                break;
            case 24:
                CountRingDrawable.loadAntiBitmap((CountRingDrawable) target);
                break;
            case 25:
                ((RangeValueScrollBar) target).runPostedTask();
                break;
            case 26:
                ((PopupButton) target).runPostedTask();
                break;
            case 27:
                ((ZoomOpenStateDrawable) target).runPostedTask();
                break;
            // Every id not listed, including negative ones, is treated as an EffectBarLayout, so
            // an unknown id with another target type throws ClassCastException here.
            default:
                EffectBarLayout.refreshMoveManager((EffectBarLayout) target);
                break;
        }
    }
}
