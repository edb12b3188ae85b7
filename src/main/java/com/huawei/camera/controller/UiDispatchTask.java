/*
 * Maps an integer opcode to one of twenty-six deferred UI and camera actions on a single target
 * object. Callers post each action as the same Runnable type, and the opcode fixes both the call
 * made and the class the target must have. Opcode 0 begins the hide-then-reveal of the preview.
 */
package com.huawei.camera.controller;

import android.content.Context;
import android.view.View;

import com.huawei.camera.controller.hm.HmCameraDialogManager;
import com.huawei.camera2.api.internal.TipManager;
import com.huawei.camera2.function.thumbnail.ThumbnailViewExtension;
import com.huawei.camera2.mode.supercamera.SlowShutterCaptureMode;
import com.huawei.camera2.modebase.SlowShutterMode;
import com.huawei.camera2.ui.container.footer.PausedControlBar;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.container.modeswitch.view.edit.MoreMenuRecyclerView;
import com.huawei.camera2.ui.element.RecordTimerTextView;
import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.ui.element.SeekBarController;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableSuperSlow;
import com.huawei.camera2.ui.menu.list.RadioListView;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarToggleHolder;
import com.huawei.camera2.utils.AppMarketUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ThrottleTask;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;
import app.camera.CameraServiceInternal;
import camera.tips.TofStatusFunction;
import app.ixdezo.RecordVideoMode;
import mute.RingerModeMonitor;
import norrato.NorraToSceneExtension;

// Runs one deferred action on the target object, chosen by opcode.
public final class UiDispatchTask implements Runnable {
    /**
     * The receiver for the chosen action. A target whose class does not match its opcode fails
     * with ClassCastException only when the task runs.
     */
    public final Object target;
    /**
     * Chooses the branch. Values outside 0 to 24 take the default branch.
     */
    public final int opcode;

    public UiDispatchTask(Object obj, int i) {
        this.opcode = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.opcode;
        Object obj = this.target;
        switch (i) {
            case 0:
                // Starts the delayed preview reveal. The matching reveal runs later as
                // ShowDispatchTask opcode 1, about 350 ms afterwards.
                PreviewController.delayShowPreview((PreviewController) obj);
                return;
            case 1:
                HmCameraDialogManager.runShowDialog((HmCameraDialogManager) obj);
                return;
            case 2:
                TipManager.hideTip2ImageView((TipManager) obj);
                return;
            case 3:
                RingerModeMonitor.startListening((RingerModeMonitor) obj);
                return;
            case 4:
                NorraToSceneExtension.hideIndicatorBar((NorraToSceneExtension) obj);
                return;
            case 5:
                ThumbnailViewExtension.setEnterGalleryCallback((ThumbnailViewExtension) obj);
                return;
            case 6:
                TofStatusFunction.hideSensorBlockedTip((TofStatusFunction) obj);
                return;
            case 7:
                RecordVideoMode.hideSavingIndicator((RecordVideoMode) obj);
                return;
            // The target is cast only to View, so any view is accepted here.
            case 8: {
                View view = (View) obj;
                // Only a SeekBarController is reset to 0. Store-show support is turned off for
                // every view, even when no reset happens.
                if (view instanceof SeekBarController) {
                    ((SeekBarController) view).setValueBy(0.0F);
                }
                AppUtil.setIsStoreShowSupport(false);
                return;
            }
            // Opcode 9 calls an instance method on the camera service directly rather than going
            // through a static helper.
            case 9:
                ((CameraServiceInternal) obj).destroyCaptureSession();
                return;
            case 10:
                SlowShutterCaptureMode.finishCapture((SlowShutterCaptureMode) obj);
                return;
            case 11:
                SlowShutterMode.invokeResetCaptureDrawable((SlowShutterMode) obj);
                return;
            case 12: {
                // The target must be a Context. It opens the app market for the package named in
                // the string, with false as the third argument.
                Context context = (Context) obj;
                AppMarketUtil.goToAppMarket(context, "com.huawei.android.thememanager", false);
                return;
            }
            case 13:
                PausedControlBar.stopRecordingForLowStorage((PausedControlBar) obj);
                return;
            case 14:
                IndicatorBar.runMainThreadRefresh((IndicatorBar) obj);
                return;
            case 15:
                MoreMenuRecyclerView.refreshMoreMenu((MoreMenuRecyclerView) obj);
                return;
            // Opcode 16 calls an instance method on the timer view directly.
            case 16:
                ((RecordTimerTextView) obj).runNewIconTintCheck();
                return;
            case 17:
                RotateImageView.updateRotation((RotateImageView) obj);
                return;
            case 18:
                VideoDrawableSuperSlow.runStartLoading((VideoDrawableSuperSlow) obj);
                return;
            case 19:
                RadioListView.resetAdapter((RadioListView) obj);
                return;
            case 20:
                MainViewPage.updatePreviewSizeAnim((MainViewPage) obj);
                return;
            case 21:
                PopupButton.handleHideTimeout((PopupButton) obj);
                return;
            case 22:
                ZoomBar.invokeOnZoomChanged((ZoomBar) obj);
                return;
            case 23:
                EffectBarToggleHolder.relayoutAll((EffectBarToggleHolder) obj);
                return;
            case 24:
                ThrottleTask.clearShouldWait((ThrottleTask) obj);
                return;
            // Opcode 25 and any unlisted value land here, so the target must be the view pager
            // type cast below.
            default:
                HwViewPager.h((HwViewPager) obj);
                return;
        }
    }
}
