package app.callback;

import android.view.View;

import app.mode22.ImmersionModeHandler;
import app.nordaren.StoryPreviewView;
import app.ui.container.RoundModesContainer;
import app.ui.container.ZoomBarArea;
import mivovia.material.MsdpFlatStateController;

import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.modebase.SlowShutterMode;
import com.huawei.camera2.ui.container.modeswitch.view.modecustom.LinearItemDragHelper;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.uiservice.container.curvearea.CurveBarLayout;
import com.huawei.camera2.utils.Log;
import com.huawei.emuicust.SideCaptureButton;

/**
 * Runs one view action on a target, chosen by type. The target must be of the class that the type
 * expects, or run() fails with ClassCastException; the cast happens only when the task runs.
 */
public final class ViewActionRunnable implements Runnable {
    private static final String TAG = "ViewActionRunnable";

    public final Object target;
    public final int type;

    /**
     * Creates the task.
     *
     * @param target the object the action runs on
     * @param type the action to run
     */
    public ViewActionRunnable(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void run() {
        // The final field is read once into a local that each case then casts.
        Object target = this.target;
        // Types 1, 2, 4, 5, 8, 10 to 12, 14 to 17 and 25 have no case and only log. A null target
        // passes the casts, so for a static helper it reaches the handler as null.
        switch (this.type) {
            case 3:
                // Posted on pause and destroy: drops the flat-state listeners and disconnects.
                MsdpFlatStateController.handlePause((MsdpFlatStateController) target);
                break;
            case 6:
                // Capture effect requested at click time.
                AbstractPhotoMode.playCaptureEffect((AbstractPhotoMode) target);
                break;
            case 7:
                // UI type changed: realign the shutter layout.
                SlowShutterMode.invokeAlignShutterBottom((SlowShutterMode) target);
                break;
            case 9:
                // Left-to-right layout; the right-to-left one runs updatePreviewTranslation.
                StoryPreviewView.resetTranslation((StoryPreviewView) target);
                break;
            case 13:
                // Delayed removal of the float view after a drag stops.
                LinearItemDragHelper.removeFloatViewOnStop((LinearItemDragHelper) target);
                break;
            case 18:
                // End task of a click smooth zoom.
                ZoomBar.invokeSendZoomArrayEnd((ZoomBar) target);
                break;
            case 19:
                // Capture ended, failed or was cancelled: the round modes icon comes back.
                ((RoundModesContainer) target).showRoundModesIcon();
                break;
            case 20:
                // The zoom bar was shown or the mode changed while it is shown.
                ZoomBarArea.updateZoomBarLayout((ZoomBarArea) target);
                break;
            case 21:
                // A zoom tip starts: the preview is hidden apart from its specific views.
                PreviewArea.hidePreviewExcludedSpecificViews((PreviewArea) target);
                break;
            case 22:
                // The container hide; show applies VISIBLE.
                ((CurveBarLayout) target).applyVisibility(View.GONE);
                break;
            case 23:
                // End of the back arrow's show animation.
                ((View) target).setVisibility(View.VISIBLE);
                break;
            case 24:
                // Immersion mode ended: the move capture button comes back.
                ImmersionModeHandler.showMoveCaptureButton((ImmersionModeHandler) target);
                break;
            case 26:
                SideCaptureButton.showButton((SideCaptureButton) target);
                break;
            default:
                // The default int 0 also lands here, as does any number without a case.
                Log.warn(TAG, "unknown view action " + this.type + " for " + target);
                break;
        }
    }
}
