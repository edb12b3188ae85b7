/*
 * Runnable that defers one of many unrelated UI and service actions. The constructor stores a
 * target and a kind, and run switches on the kind, casts the target to the class that kind expects
 * and calls one static helper of that class with it. Kinds 0 to 24 each map to their own class,
 * and any other kind falls through to the ImmersionModeHandler branch. Because the target is held
 * as Object, a target of the wrong class is only detected when run casts it, as a
 * ClassCastException.
 */
package app.camera.halffold;

import android.app.Service;
import android.view.View;

import app.beauty.BeautyTipDialogController;
import app.blackscreen.BlackScreenController;
import app.nordaren.StoryPreviewView;
import app.mode22.ImmersionModeHandler;
import app.ui.container.TipScreenArea;
import app.ui.layout.MainUiPresenter;
import app.activity.ThumbnailController2;
import mivovia.material.LowBatteryController;
import norrato.NorraToScene2Extension;

import com.huawei.camera.controller.hm.HmCameraDialogManager;
import com.huawei.camera2.function.frontgesturecapture.GestureCountDownView;
import com.huawei.camera2.function.storage.postprocess.DaemonService;
import com.huawei.camera2.function.zoom.NextGenerationZoomFunction;
import com.huawei.camera2.functionbase.BaseMivoViaVideoFunction;
import com.huawei.camera2.shared.story.StoryTemplateFunction;
import com.huawei.camera2.ui.SmoothZoomBar;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPage;
import com.huawei.camera2.ui.element.RecordTimerTextView;
import com.huawei.camera2.ui.element.ScaleBar;
import com.huawei.camera2.ui.element.materialview.BaseMaterialTabView;
import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;
import com.huawei.camera2.ui.page.BaliSecondDisplayCaptureTipView;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.ui.render.PopupButton;

public final class ActionRunnable implements Runnable {
    /**
     * Chooses the branch in run and is fixed for the life of the instance, so one instance always
     * performs the same action.
     */
    public final int kind;
    /**
     * Object the chosen action is applied to; its runtime class must match the cast in the branch
     * the kind selects.
     */
    public final Object target;

    /**
     * Takes the target first and the kind second, the same order as PayloadConsumer, RangeConsumer
     * and UiTypeConsumer but not ContextConsumer, whose kind comes first.
     */
    public ActionRunnable(Object target, int type) {
        super();
        this.kind = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Each branch makes a single call and then breaks, so no branch falls into the next and
        // run does nothing beyond that one call.
        switch (this.kind) {
            case 0:{
                HalfFoldAnimController controller = (HalfFoldAnimController)this.target;
                HalfFoldAnimController.startEnterAnim(controller);
                break;
            }
            case 1:{
                HmCameraDialogManager controller = (HmCameraDialogManager)this.target;
                HmCameraDialogManager.runShowSynchronizingDialog(controller);
                break;
            }
            case 2:{
                LowBatteryController controller = (LowBatteryController)this.target;
                LowBatteryController.stopRecording(controller);
                break;
            }
            case 3:{
                BeautyTipDialogController controller = (BeautyTipDialogController)this.target;
                BeautyTipDialogController.showDialog(controller);
                break;
            }
            case 4:{
                // GONE hides the countdown view and also removes its space from layout, unlike the
                // INVISIBLE used by ViewActionConsumer.
                View view = (GestureCountDownView)this.target;
                view.setVisibility(View.GONE);
                break;
            }
            case 5:{
                BlackScreenController controller = (BlackScreenController)this.target;
                BlackScreenController.resetPowerSavingTimer(controller);
                break;
            }
            case 6:{
                NorraToScene2Extension extension = (NorraToScene2Extension)this.target;
                NorraToScene2Extension.refreshMoveManager(extension);
                break;
            }
            case 7:{
                // The daemon service is stopped through the platform Service.stopSelf call, made
                // on the Service supertype.
                Service service = (DaemonService)this.target;
                service.stopSelf();
                break;
            }
            case 8:{
                // Unlike the other branches, the cast is done inline in the call.
                NextGenerationZoomFunction.runZoomAnimation((NextGenerationZoomFunction)this.target);
                break;
            }
            case 9:{
                BaseMivoViaVideoFunction function = (BaseMivoViaVideoFunction)this.target;
                BaseMivoViaVideoFunction.runShowCancelDialog(function);
                break;
            }
            case 10:{
                StoryTemplateFunction function = (StoryTemplateFunction)this.target;
                StoryTemplateFunction.dismissDialog(function);
                break;
            }
            case 11:{
                StoryPreviewView view = (StoryPreviewView)this.target;
                StoryPreviewView.updatePreviewTranslation(view);
                break;
            }
            case 12:{
                SmoothZoomBar smoothZoomBar = (SmoothZoomBar)this.target;
                SmoothZoomBar.startAddWrapLongPress(smoothZoomBar);
                break;
            }
            case 13: {
                // From this branch on, the field is read without the this prefix; it is the same
                // target field.
                IndicatorBar view = (IndicatorBar) target;
                IndicatorBar.runDeferredMainAction(view);
                break;
            }
            case 14: {
                ModeEditPage page = (ModeEditPage) target;
                ModeEditPage.showGroupEditPage(page);
                break;
            }
            case 15: {
                RecordTimerTextView view = (RecordTimerTextView) target;
                RecordTimerTextView.runStartResumeIcon(view);
                break;
            }
            case 16: {
                ScaleBar bar = (ScaleBar) target;
                ScaleBar.startLineHighlight(bar);
                break;
            }
            case 17: {
                BaseMaterialTabView view = (BaseMaterialTabView) target;
                BaseMaterialTabView.notifyAdapterDataChanged(view);
                break;
            }
            case 18: {
                ToggleGroupLayout layout = (ToggleGroupLayout) target;
                ToggleGroupLayout.hideToggleHolderViewNow(layout);
                break;
            }
            case 19: {
                BaliSecondDisplayCaptureTipView view = (BaliSecondDisplayCaptureTipView) target;
                BaliSecondDisplayCaptureTipView.runStopAnimators(view);
                break;
            }
            case 20: {
                MainViewPage page = (MainViewPage) target;
                MainViewPage.showSwitchRoundVideoBlurTask(page);
                break;
            }
            case 21: {
                PopupButton button = (PopupButton) target;
                PopupButton.startFlashOptionsShow(button);
                break;
            }
            case 22: {
                MainUiPresenter presenter = (MainUiPresenter) target;
                MainUiPresenter.hideJalteRoFeatures(presenter);
                break;
            }
            case 23: {
                TipScreenArea area = (TipScreenArea) target;
                TipScreenArea.fadeInTipScreen(area);
                break;
            }
            case 24: {
                ThumbnailController2 controller = (ThumbnailController2) target;
                ThumbnailController2.removeSwitchCameraBarrier(controller);
                break;
            }
            // Reached for kind 25 and above and for negative kinds alike, so any kind without its
            // own branch expects an ImmersionModeHandler target.
            default:{
                ImmersionModeHandler controller = (ImmersionModeHandler)this.target;
                ImmersionModeHandler.hideMoveCaptureButton(controller);
            }
        }
    }
}
