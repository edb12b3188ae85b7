/*
 * Packs a target object and a numeric type into one Runnable, so callers can hand small deferred
 * actions to executors and handlers. run maps each type from 0 to 23 to a static helper, or a
 * short inline action, on the target cast to the class that action expects. For example,
 * MemoryMonitor.startRecord posts type 0 to take the start snapshot. Any other type treats the
 * target as an Rx Disposable and disposes it. Callers must pair each type with a target of the
 * matching class, because a mismatch throws ClassCastException when run executes.
 */
package mivovia.material;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import app.activity.ThumbnailController2;
import app.stream.SwitchModeCommand;
import app.timelapse.TimeLapseController;

import com.huawei.camera2.function.aitrackingservice.MelteZoTipController;
import com.huawei.camera2.function.mireno.AbstractMireNoService;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceLifeCycleManager;
import com.huawei.camera2.ui.container.BigTextArea;
import com.huawei.camera2.ui.container.footer.ControlBarSwitcher;
import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPageAdapter;
import com.huawei.camera2.ui.element.BubbleTipsView;
import com.huawei.camera2.ui.element.drawable.layer.base.CaptureDrawable;
import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.ui.menu.list.ToggleWithDotView;
import com.huawei.camera2.ui.page.blur.BlurStatusManager;
import com.huawei.camera2.ui.render.popupbuttonstrategy.TabBarPopupButton;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.render.zoom.ZoomInitStateDrawable;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxSlidePanelHolder;
import com.huawei.camera2.utils.Log;
import com.huawei.himie.vision.watermark.WmManager;
import com.huawei.rapidcapture.RapidCameraHelper;

import obvitra.ObviTraFunction;
import norrato.NorraToSceneExtension;

import io.reactivex.rxjava3.disposables.Disposable;

import unnamed.WatermarkResourceUtils;

/**
 * Runs one of several deferred actions on its target, selected by type.
 */
public final class RunnableDispatcher implements Runnable {
    /**
     * Selects the action in run; values outside 0 to 23 fall through to the dispose branch.
     */
    public final int type;
    /**
     * Held as Object and cast in run to the class the chosen action needs.
     */
    public final Object target;

    public RunnableDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: MemoryMonitor.recordStartMemInfo((MemoryMonitor) target); break;
            case 1: {
                // The activity serves as the Context that sends the camera-exit broadcast; only
                // receivers holding the named permission get it, and Log.begin/end times the send.
                Context context = (BaseCameraActivity) target;
                Log log = Log.begin("QuickActivity", "notifyCameraExit");
                context.sendBroadcast(new Intent("com.huawei.camera.action.CAMERA_EXIT"),
                        "com.huawei.camera.permission.CAMERA_EXIT");
                log.end();
                break;
            }
            case 2: SwitchModeCommand.showModeGroupTip((SwitchModeCommand) target); break;
            case 3: MelteZoTipController.dismissToastDelayed((MelteZoTipController) target); break;
            case 4: ObviTraFunction.showObviTraToast((ObviTraFunction) target); break;
            case 5: NorraToSceneExtension.updateZoomState((NorraToSceneExtension) target); break;
            case 6: TimeLapseController.updateManualParameterToggle((TimeLapseController) target); break;
            case 7: AbstractMireNoService.waitForRecordThread((AbstractMireNoService) target); break;
            case 8: SurfaceLifeCycleManager.openPreviewLock((SurfaceLifeCycleManager) target); break;
            case 9: BigTextArea.hideTopTipsView((BigTextArea) target); break;
            case 10: ControlBarSwitcher.removeBackAsFrontBarrier((ControlBarSwitcher) target); break;
            case 11: ModeEditPageAdapter.notifyDataSetChangedForPage((ModeEditPageAdapter) target); break;
            case 12: BubbleTipsView.hideTipsView((BubbleTipsView) target); break;
            case 13: CaptureDrawable.invokeOnPressed((CaptureDrawable) target); break;
            case 14: CircleDrawable.loadBitmap((CircleDrawable) target); break;
            case 15: ToggleWithDotView.runHideDotView((ToggleWithDotView) target); break;
            case 16: BlurStatusManager.dispatchTimingUnBlur((BlurStatusManager) target); break;
            // Here the target is cast to ViewGroup, not to the helper's own class.
            case 17: TabBarPopupButton.makeVisible((ViewGroup) target); break;
            case 18: ZoomBar.invokeNewLayoutAnim((ZoomBar) target); break;
            case 19: ZoomInitStateDrawable.onLongPressTriggered((ZoomInitStateDrawable) target); break;
            case 20: TreasureBoxSlidePanelHolder.fadeOutSlider((TreasureBoxSlidePanelHolder) target); break;
            case 21: ThumbnailController2.updateThumbnailFromGallery((ThumbnailController2) target); break;
            case 22: {
                // Reads the WmManager fields appContext and vipExtra and passes them to
                // openVipPage.
                WmManager wmManager = (WmManager) target;
                WatermarkResourceUtils.openVipPage(wmManager.appContext, wmManager.vipExtra);
                break;
            }
            case 23: RapidCameraHelper.addOverlay((RapidCameraHelper) target); break;
            // Any unlisted type, including a negative one, disposes the target as an Rx
            // Disposable.
            default: ((Disposable) target).dispose(); break;
        }
    }
}
