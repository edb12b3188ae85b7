/*
 * Maps an integer opcode to one of thirty actions on a single target object. Callers can post many
 * unrelated one-shot actions, across camera, recording, story and UI components, as the same
 * Runnable type through a handler or view. The opcode picks both the method called and the class
 * the target must have.
 */
package com.huawei.camera.controller;

import android.view.ViewGroup;

import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.internal.BurstFlowImpl;
import com.huawei.camera2.api.internal.TipManager;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.commonui.DialogRotate;
import com.huawei.camera2.function.aitrackingservice.TeleTrackingFunction;
import com.huawei.camera2.function.keyevent.RemoteControllerFunction;
import com.huawei.camera2.function.pictureinpicture.PipImageView;
import com.huawei.camera2.function.pro.ProOptionConfigurationFactory2;
import com.huawei.camera2.function.smartassistant.MasterAiSmartAssistant;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.ui.container.ProMenulayout;
import com.huawei.camera2.ui.container.footer.RecordingControlBar;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.element.BubbleTipsView;
import com.huawei.camera2.ui.element.drawable.layer.base.CaptureDrawable;
import com.huawei.camera2.ui.menu.list.ToggleWithDotView;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.ui.render.zoom.ZoomBaseDrawable;
import com.huawei.camera2.utils.DistributedUtil;
import app.camera.plugins.ModePluginManager;
import app.nordaren.StoryPreviewView;
import app.nordaren.StoryTemplatePlayer;
import app.camera.recording.VideoRecordZoomController;
import app.ixdezo.IxdeZoRenderThread;
import norrato.NorraToScene2Extension;
import norrato.NorraToSceneExtension;

import unnamed.ActionHost$PendingAction;

// Runs one deferred action on the target object, chosen by opcode.
public final class ModuleDispatchTask implements Runnable {
    /**
     * The receiver of the chosen action. Its required class depends on opcode, so the two must be
     * paired correctly when the task is created.
     */
    public final Object target;
    /**
     * Selects the switch branch. Values outside 0 to 28 select the default branch.
     */
    public final int opcode;

    /**
     * The target comes first and the opcode second, in the same order as the other single-target
     * dispatchers in this package.
     */
    public ModuleDispatchTask(Object obj, int i) {
        this.opcode = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.opcode;
        Object obj = this.target;
        // Each branch casts the target itself and returns right after its one call, so no branch
        // falls through. An opcode paired with a target of the wrong class fails only when the
        // task runs, with a ClassCastException.
        switch (i) {
            case 0:
                // Opcode 0 takes the module itself, unlike CameraCleanupTask opcode 0, which takes
                // the module callback.
                CameraApi2Module.runQuickStart((CameraApi2Module) obj);
                return;
            case 1:
                RecordTimerController.relayout((RecordTimerController) obj);
                return;
            case 2:
                WatchConnectServiceManager.runDismissDialog((WatchConnectServiceManager) obj);
                return;
            case 3:
                BurstFlowImpl.showTipDeferred((BurstFlowImpl) obj);
                return;
            case 4:
                TipManager.hideBottomTextView((TipManager) obj);
                return;
            case 5:
                DialogRotate.removeShowingBarrier((DialogRotate) obj);
                return;
            case 6:
                TeleTrackingFunction.showOverlay((TeleTrackingFunction) obj);
                return;
            case 7:
                ActionHost$PendingAction.runAction((ActionHost$PendingAction) obj);
                return;
            case 8:
                RemoteControllerFunction.sendRemoteStart((RemoteControllerFunction) obj);
                return;
            // Opcode 9 calls the view's own postInvalidate, which asks for a redraw through the
            // view's message queue and may be called off the UI thread.
            case 9:
                ((PipImageView) obj).postInvalidate();
                return;
            case 10:
                ProOptionConfigurationFactory2.refreshIsoOptions((ProOptionConfigurationFactory2) obj);
                return;
            case 11:
                MasterAiSmartAssistant.removePendingBarrier((MasterAiSmartAssistant) obj);
                return;
            case 12:
                NorraToScene2Extension.refreshUi((NorraToScene2Extension) obj);
                return;
            case 13:
                NorraToSceneExtension.disableAiSwitch((NorraToSceneExtension) obj);
                return;
            case 14:
                IxdeZoRenderThread.updateEncoderInput((IxdeZoRenderThread) obj);
                return;
            case 15:
                ModePluginManager.requestCameraOpenedRefreshOnSwitch((ModePluginManager) obj);
                return;
            case 16:
                StoryController.stopSegmentOnTimeoutReached((StoryController) obj);
                return;
            case 17:
                StoryPreviewView.refreshTips((StoryPreviewView) obj);
                return;
            case 18:
                StoryTemplatePlayer.blockVolumeKeys((StoryTemplatePlayer) obj);
                return;
            case 19:
                ProMenulayout.runHideLevel2MenuIfNeeded((ProMenulayout) obj);
                return;
            case 20:
                RecordingControlBar.stopRecordingOnLowStorage((RecordingControlBar) obj);
                return;
            case 21:
                IndicatorBar.runEnterAnimEndAction((IndicatorBar) obj);
                return;
            case 22:
                BubbleTipsView.showTipsView((BubbleTipsView) obj);
                return;
            case 23:
                CaptureDrawable.invokeOnCancel((CaptureDrawable) obj);
                return;
            case 24:
                ToggleWithDotView.runShowDotView((ToggleWithDotView) obj);
                return;
            case 25:
                MainViewPage.hideLightLeakMask((MainViewPage) obj);
                return;
            // Opcode 26 casts the target only to ViewGroup, so any view group can be passed to
            // this helper.
            case 26:
                PopupButton.makeGroupVisible((ViewGroup) obj);
                return;
            case 27:
                ZoomBaseDrawable.hideFlashOptionsOnMove((ZoomBaseDrawable) obj);
                return;
            case 28:
                VideoRecordZoomController.hideZoomBarInRecording((VideoRecordZoomController) obj);
                return;
            // Opcode 29 and every value outside 0 to 28, negative ones included, land here, so the
            // target must be a UserActionService.
            default:
                DistributedUtil.removeBarrierAll((UserActionService) obj);
                return;
        }
    }
}
