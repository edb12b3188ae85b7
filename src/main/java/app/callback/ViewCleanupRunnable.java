package app.callback;

import android.view.View;

import app.nordaren.StoryPreviewView;
import app.ui.layout.MainUiPresenter;
import camera.exposure.FocusOperator;
import mivovia.material.LowBatteryController;
import norrato.NorraToScene2Extension;

import com.huawei.camera2.function.pictureinpicture.PictureInPictureView;
import com.huawei.camera2.function.smartfocus.SmartFocusExtension;
import com.huawei.camera2.shared.story.ui.ClipsReviewPage;
import com.huawei.camera2.ui.container.modeswitch.view.more.HollowMaskLayout;
import com.huawei.camera2.uiservice.container.curvearea.CurveBarLayout;
import com.huawei.camera2.utils.Log;
import com.huawei.emuicust.SideCaptureButton;

/**
 * Runs one follow-up or cleanup action on a target, chosen by type. The target must be of the
 * class that the type expects, or run() fails with ClassCastException when the task runs.
 */
public final class ViewCleanupRunnable implements Runnable {
    /**
     * Tag of the warning that is logged for an unknown type.
     */
    private static final String TAG = "ViewCleanupRunnable";

    public final Object target;
    public final int type;

    /**
     * Creates the task.
     *
     * @param target the object the action runs on
     * @param type the action to run
     */
    public ViewCleanupRunnable(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void run() {
        Object target = this.target;
        // Types 1, 3 to 8, 10, 14, 16, 17 and 19 are handled, and the rest only log. The casts
        // happen when the task runs, not when it is posted.
        switch (this.type) {
            case 1:
                // Battery reached the warning level.
                LowBatteryController.showLowBatteryDialog((LowBatteryController) target);
                break;
            case 3:
                // Posted with the AE timeout threshold when a pre-capture trigger starts.
                FocusOperator.onPreCaptureTimeout((FocusOperator) target);
                break;
            case 4:
                // Detach: a null bitmap clears the picture-in-picture image.
                PictureInPictureView.updatePipBitmap((PictureInPictureView) target, null);
                break;
            case 5:
                // Scene card shown again after refreshUi: run its animator.
                NorraToScene2Extension.startAnimator((NorraToScene2Extension) target);
                break;
            case 6:
                // Smart focus found no point.
                SmartFocusExtension.hideIndicator((SmartFocusExtension) target);
                break;
            case 7:
                // Replay completed: the play button comes back.
                ClipsReviewPage.pausePlay((ClipsReviewPage) target);
                break;
            case 8:
                StoryPreviewView.showTipViews((StoryPreviewView) target);
                break;
            case 10:
                // The hollow rect changed: redraw.
                ((HollowMaskLayout) target).invalidate();
                break;
            case 14:
                // Mode changed: replay a fade held back during a camera switch.
                MainUiPresenter.finishPendingAnimation((MainUiPresenter) target);
                break;
            case 16:
                // removeAllExternalViews: the deferred views go too.
                CurveBarLayout.flushDeferredRemovals((CurveBarLayout) target);
                break;
            case 17:
                // End of the back arrow's hide animation.
                ((View) target).setVisibility(View.GONE);
                break;
            case 19:
                // Posted 200 ms after the button is released.
                SideCaptureButton.handleButtonUp((SideCaptureButton) target);
                break;
            default:
                Log.warn(TAG, "unknown cleanup action " + this.type + " for " + target);
                break;
        }
    }
}
