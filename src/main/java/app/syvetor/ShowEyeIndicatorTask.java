/*
 * Main-thread step that adds the eye frame to the preview area, creating the view on first use and
 * sharing state through the owner's package-private fields.
 */
package app.syvetor;

import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.utils.Log;

/**
 * Show eye indicator task
 *
 */
final class ShowEyeIndicatorTask implements Runnable {
    final EyeDetectionFunction owner;

    ShowEyeIndicatorTask(EyeDetectionFunction function) {
        owner = function;
    }

    @Override
    public final void run() {
        // Tasks still queued when detach runs stop here instead of re-adding the view.
        if (owner.detached) {
            return;
        }

        if (owner.eyeIndicator == null) {
            owner.eyeIndicator = new EyeFrameView(owner.context);
            owner.eyeHelper.setView(owner.eyeIndicator);
        }
        // removeIndicatorView clears this flag when it removes the view, so the next task adds the
        // view again; otherwise the add happens once.
        if (!owner.indicatorShown) {
            Log.debug(EyeDetectionFunction.TAG, "Show eye indicator. Add view and show");
            owner.indicatorShown = true;
            owner.uiService.addViewIn(owner.eyeIndicator, Location.PREVIEW_AREA);
            owner.eyeIndicator.show(true);
        }
    }
}
