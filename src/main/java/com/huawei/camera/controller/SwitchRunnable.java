/*
 * Packs many different deferred actions into one Runnable class. Each instance holds a target
 * object and a case number, and run casts the target to the type that case expects and passes it
 * to one static method. Callers choose the action by the number alone, so the number and the
 * target's runtime type must match or the cast throws ClassCastException. Each case makes one call
 * and returns.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.view.ViewGroup;

import app.activity.BubbleController;
import app.camera.backfront.BackSelfieFunction;
import app.camera.plugins.ModePluginManager;
import app.nordaren.TimeAnimator;
import app.syvetor.EyeDetectionFunction;
import app.valtalio.AiMovieVideoExtension;
import app.preview.surface.SurfaceListManagerImpl;
import mivovia.material.SwingController;
import norrato.NorraToScene2Extension;
import norrato.NorraToSceneExtension;
import com.huawei.camera.controller.hm.HmCameraControllerService;
import com.huawei.camera2.controller.CameraDisableController;
import com.huawei.camera2.controller.ModeTabBarController;
import com.huawei.camera2.function.timercapture.DownloadedRecordFilter;
import com.huawei.camera2.function.mireno.MireNoManager;
import com.huawei.camera2.modebase.BaseIxdeZoMode;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.ui.SmoothZoomBar;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableLoading;
import com.huawei.camera2.ui.element.drawable.unit.CountRingDrawable;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLayout;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.pluginmarket.ui.activity.PluginListFragment;

public final class SwitchRunnable implements Runnable {
    /**
     * Selects the action in run. Each value from 0 to 27 maps to a fixed call, and any other
     * value, negative or above 27, falls to the default.
     */
    public final int caseId;
    /**
     * Object whose expected type depends on caseId; it is only cast inside run and never checked
     * beforehand.
     */
    public final Object target;

    /**
     * Stores the pair without validation, so a mismatched target fails only when run executes, not
     * here.
     */
    public SwitchRunnable(Object obj, int caseId) {
        this.caseId = caseId;
        this.target = obj;
    }

    @Override
    public final void run() {
        int caseId = this.caseId;
        Object target = this.target;
        // Example: new SwitchRunnable(controller, 4).run() hides the tab bar of that
        // ModeTabBarController, while id 4 with a PreviewController target throws
        // ClassCastException.
        switch (caseId) {
            case 0:
                CameraApi2Module.asyncDispatchResume((CameraApi2Module) target);
                return;
            case 1:
                PreviewController.showSurfacePreview((PreviewController) target);
                return;
            case 2:
                HmCameraControllerService.performKillSelf((HmCameraControllerService) target);
                return;
            case 3:
                CameraDisableController.showDialog((CameraDisableController) target);
                return;
            case 4:
                ModeTabBarController.hideTabBar((ModeTabBarController) target);
                return;
            case 5:
                SwingController.disconnectService((SwingController) target);
                return;
            case 6:
                BackSelfieFunction.recordTipShown((BackSelfieFunction) target);
                return;
            case 7:
                EyeDetectionFunction.hideIndicatorForFairLight((EyeDetectionFunction) target);
                return;
            case 8:
                AiMovieVideoExtension.hideTip((AiMovieVideoExtension) target);
                return;
            case 9:
                NorraToScene2Extension.restoreKeepCardState((NorraToScene2Extension) target);
                return;
            case 10:
                NorraToSceneExtension.scheduleLayoutGroupPhoto((NorraToSceneExtension) target);
                return;
            case 11:
                DownloadedRecordFilter.runPendingTask((DownloadedRecordFilter) target);
                return;
            case 12:
                MireNoManager.notifyMireNoStop((MireNoManager) target);
                return;
            case 13:
                SurfaceListManagerImpl.doRemoveVideoSurface((SurfaceListManagerImpl) target);
                return;
            case 14:
                BaseIxdeZoMode.uncenterRecorderTimer((BaseIxdeZoMode) target);
                return;
            case 15:
                ModePluginManager.doOnCameraOpenedLocked((ModePluginManager) target);
                return;
            case 16:
                StoryController.addTimeAxisView((StoryController) target);
                return;
            case 17:
                TimeAnimator.cancelAnimation((TimeAnimator) target);
                return;
            case 18:
                SmoothZoomBar.requestSmoothZoom((SmoothZoomBar) target);
                return;
            case 19:
                ModeSwitcher.runMoveRefresher((ModeSwitcher) target);
                return;
            case 20:
                VideoDrawableLoading.runCompleteLoading((VideoDrawableLoading) target);
                return;
            case 21:
                CountRingDrawable.loadRedShader((CountRingDrawable) target);
                return;
            case 22:
                // Unlike most cases, the target here is cast to the general ViewGroup type, so any
                // ViewGroup is accepted.
                PopupButton.hideGroupView((ViewGroup) target);
                return;
            case 23:
                ZoomBar.invokeNewInitAccessibility((ZoomBar) target);
                return;
            case 24:
                UiServiceImpl.hideHugeAreaLayout((UiServiceImpl) target);
                return;
            case 25:
                TreasureBoxLayout.updateSlider((TreasureBoxLayout) target);
                return;
            case 26:
                BubbleController.hideAndClear((BubbleController) target);
                return;
            case 27:
                // The target here is cast to the platform type Activity, so any Activity subclass
                // is accepted.
                PreferencesUtil.applyToActivity((Activity) target);
                return;
            default:
                // The default branch performs a real action rather than nothing. An unlisted id
                // such as 28 or -1 calls stopRefreshing and needs a PluginListFragment target.
                PluginListFragment.stopRefreshing((PluginListFragment) target);
                return;
        }
    }
}
