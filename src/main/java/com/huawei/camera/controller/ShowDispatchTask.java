/*
 * Maps an integer opcode to one of twenty-five deferred actions on a single target object, so each
 * caller can post a different one-shot action as the same Runnable type. Opcode 1 is the
 * surface-preview reveal that PreviewController schedules as its delayShowTask.
 */
package com.huawei.camera.controller;

import android.widget.TextView;

import com.huawei.camera2.commonui.AutoRotateAdapter;
import com.huawei.camera2.controller.ModeTabBarController;
import com.huawei.camera2.function.aitrackingservice.MelteZoTipController;
import com.huawei.camera2.function.fairlight.FairLightPanel;
import com.huawei.camera2.function.timercapture.TimerCaptureController;
import com.huawei.camera2.function.mireno.MireNoManager;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceLifeCycleManager;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.ui.container.CenterButtonArea;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.ui.element.RecordTimerTextView;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableLoading;
import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.ui.utils.UiUtil;
import camera.bridge.HomeKeyManager;
import app.syvetor.EyeDetectionFunction;
import app.valtalio.AiMovieVideoExtension;
import app.nordaren.StoryPreviewView;
import app.ui.rulerlabel.OrientationLabelView;
import app.activity.BubbleController;
import app.camera.plugins.ModePluginManager;
import norrato.NorraToScene2Extension;

// Runs one deferred action on the target object, chosen by opcode.
public final class ShowDispatchTask implements Runnable {
    /**
     * The receiver of the action. Its required class is fixed by the opcode, and a mismatch throws
     * ClassCastException only when the task runs.
     */
    public final Object target;
    /**
     * Chooses the switch branch. Values outside 0 to 23 take the default branch.
     */
    public final int opcode;

    public ShowDispatchTask(Object obj, int i) {
        this.opcode = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.opcode;
        Object obj = this.target;
        // Each branch casts and calls once, then returns, so branches never fall through into each
        // other.
        switch (i) {
            case 0:
                CameraApi2Module.delayedDispatchResume((CameraApi2Module) obj);
                return;
            // This is the delayed reveal posted 350 ms after PreviewController.delayShowPreview
            // hides the view. It clears the pending flag and makes the view visible, unless
            // cancelDelayShowPreview removed it first.
            case 1:
                PreviewController.showSurfacePreview((PreviewController) obj);
                return;
            case 2:
                HomeKeyManager.unregister((HomeKeyManager) obj);
                return;
            // Opcode 3 calls an instance method on the adapter directly rather than a static
            // helper taking it as an argument.
            case 3:
                ((AutoRotateAdapter) obj).forceRefresh();
                return;
            case 4:
                ModeTabBarController.showTabBar((ModeTabBarController) obj);
                return;
            case 5:
                MelteZoTipController.clearToastHide((MelteZoTipController) obj);
                return;
            case 6:
                EyeDetectionFunction.hideIndicatorWhileCapturing((EyeDetectionFunction) obj);
                return;
            case 7:
                FairLightPanel.removePortraitFocusView((FairLightPanel) obj);
                return;
            case 8:
                AiMovieVideoExtension.refreshBorders((AiMovieVideoExtension) obj);
                return;
            case 9:
                NorraToScene2Extension.refreshMasterLayout((NorraToScene2Extension) obj);
                return;
            case 10:
                TimerCaptureController.cancelTimer((TimerCaptureController) obj);
                return;
            case 11:
                MireNoManager.notifyMireNoStartFailure((MireNoManager) obj);
                return;
            case 12:
                SurfaceLifeCycleManager.openCaptureLock((SurfaceLifeCycleManager) obj);
                return;
            // Opcode 13 likewise calls an instance method on the plugin manager directly.
            case 13:
                ((ModePluginManager) obj).updateFunctionalStartupUi();
                return;
            case 14:
                StoryController.updateTopButtonTranslationX((StoryController) obj);
                return;
            case 15:
                StoryPreviewView.attachView((StoryPreviewView) obj);
                return;
            case 16:
                CenterButtonArea.runOutDotCircleStartShow((CenterButtonArea) obj);
                return;
            case 17:
                ModeSwitcher.runDragStopAction((ModeSwitcher) obj);
                return;
            case 18:
                RecordTimerTextView.runNewStartCheck((RecordTimerTextView) obj);
                return;
            case 19:
                VideoDrawableLoading.runStop((VideoDrawableLoading) obj);
                return;
            case 20:
                CircleDrawable.invalidateOnStateChange((CircleDrawable) obj);
                return;
            case 21:
                MainViewPage.removeBarriersOnUnBlur((MainViewPage) obj);
                return;
            // Here the target only needs to be a TextView; the style helper takes it as its
            // argument.
            case 22:
                UiUtil.applyNormalTextStyle((TextView) obj);
                return;
            case 23:
                BubbleController.dismissCurrent((BubbleController) obj);
                return;
            // Opcode 24 and every unlisted value, negative ones included, land here, so the target
            // must then be an OrientationLabelView.
            default:
                OrientationLabelView.requestSeekBarLayout((OrientationLabelView) obj);
                return;
        }
    }
}
