/*
 * Defers a single call on one target object. The id chosen at construction selects which static
 * helper runs, and the target must be an instance of the type that branch expects. Each branch
 * checks the type with instanceof before casting, so a mismatched target falls through to the
 * shared warning instead of throwing. Ids absent from the switch, such as 3, 4 or 8, reach the
 * same warning. The task holds no state beyond its two final fields.
 */
package com.airbnb.lottie;

import android.view.View;
import app.nordaren.StoryPreviewView;
import app.pictureinpicture.PictureInPictureFunction;
import app.ui.container.IntelligenceSceneArea;
import app.ui.layout.MainUiPresenter;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.RecordTimerController;
import com.huawei.camera2.function.aitrackingservice.MelteZoFunction;
import com.huawei.camera2.function.beauty.BeautyPortraitFunction;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.ui.render.ZoomBarRenderer;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.FpsSizeRenderer;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.Log;
import mivovia.material.OrientationListener;
import norrato.NorraToScene2Extension;

/**
 * A task posted by the code around, picked by id at each call site; each id runs the action of the target named at
 * its call site. An id whose action the call site does not show logs a warning.
 */
public final class StepById implements Runnable {
    /**
     * Tag under which unmatched ids are logged.
     */
    private static final String TAG = "H_2";

    /**
     * The object the task acts on.
     */
    public final Object target;

    /**
     * The task id, which picks the action.
     */
    public final int id;

    /**
     * Creates the task.
     *
     * @param target the object the task acts on
     * @param id the task id
     */
    public StepById(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public final void run() {
        // Every matched branch returns right after its call. Only a failed type check or an
        // unlisted id leaves the switch through break and reaches the warning below.
        switch (id) {
            case 1:
                // For example, id 1 with a CameraApi2Module target refreshes its UI service and
                // returns. Id 1 with any other target logs the warning instead.
                if (target instanceof CameraApi2Module) {
                    CameraApi2Module.refreshUiService((CameraApi2Module) target);
                    return;
                }
                break;
            case 2:
                if (target instanceof RecordTimerController) {
                    RecordTimerController.refreshTipArea((RecordTimerController) target);
                    return;
                }
                break;
            case 5:
                if (target instanceof OrientationListener) {
                    OrientationListener.enable((OrientationListener) target);
                    return;
                }
                break;
            case 6:
                if (target instanceof MelteZoFunction) {
                    MelteZoFunction.hideOverlay((MelteZoFunction) target);
                    return;
                }
                break;
            case 7:
                if (target instanceof BeautyPortraitFunction) {
                    BeautyPortraitFunction.syncScrollBar((BeautyPortraitFunction) target);
                    return;
                }
                break;
            case 9:
                if (target instanceof PictureInPictureFunction) {
                    PictureInPictureFunction.hideControlsAndHints((PictureInPictureFunction) target);
                    return;
                }
                break;
            case 10:
                if (target instanceof NorraToScene2Extension) {
                    NorraToScene2Extension.hideGroupPhoto((NorraToScene2Extension) target);
                    return;
                }
                break;
            case 15:
                if (target instanceof StoryController) {
                    StoryController.addTopButtonLayout((StoryController) target);
                    return;
                }
                break;
            case 16:
                if (target instanceof StoryPreviewView) {
                    StoryPreviewView.showVideoAndTip((StoryPreviewView) target);
                    return;
                }
                break;
            case 22:
                if (target instanceof ZoomBarRenderer) {
                    ZoomBarRenderer.invalidateSmoothZoomBarOf((ZoomBarRenderer) target);
                    return;
                }
                break;
            case 23:
                if (target instanceof MainUiPresenter) {
                    MainUiPresenter.clickColorModeEntry((MainUiPresenter) target);
                    return;
                }
                break;
            case 24:
                if (target instanceof UiServiceImpl) {
                    UiServiceImpl.refreshUiType((UiServiceImpl) target);
                    return;
                }
                break;
            case 26:
                if (target instanceof IntelligenceSceneArea) {
                    IntelligenceSceneArea.setFullAlpha((IntelligenceSceneArea) target);
                    return;
                }
                break;
            case 28:
                if (target instanceof FpsSizeRenderer) {
                    FpsSizeRenderer.loadVideoOptions((FpsSizeRenderer) target);
                    return;
                }
                break;
            case 29:
                // Id 29 is the only branch whose target is a plain View, and its action is a
                // static call on AccessibilityUtil rather than on the target's own class.
                if (target instanceof View) {
                    AccessibilityUtil.performFocusAction((View) target);
                    return;
                }
                break;
            default:
                break;
        }
        // The concatenation calls the target's toString(). A null target prints as null and always
        // ends up here, because instanceof is false for null in every branch.
        Log.warn(TAG, "no action for id " + id + " on " + target);
    }
}
