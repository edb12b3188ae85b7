/*
 * Hides the slide panel of the effect bar found under the header flag container. The view is
 * reached through the context of the controller held by a VideoRecordZoomController.Listener, and
 * the work happens only when run is called.
 */
package app.camera.recording;

import android.app.Activity;
import android.view.View;

import com.huawei.camera2.R;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;

public final class EffectBarRefreshTask implements Runnable {

    public final VideoRecordZoomController.Listener holder;
    public EffectBarRefreshTask(VideoRecordZoomController.Listener holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        VideoRecordZoomController videoRecordZoomController = holder.controller;
        // Only an Activity context can look the view up. Any other context yields null, and the
        // instanceof check below then skips the hide.
        View curveBarContainer = videoRecordZoomController.context instanceof Activity
                ? ((Activity) videoRecordZoomController.context).findViewById(R.id.headerFlagContainer) : null;
        if (curveBarContainer instanceof EffectBarLayout) {
            ((EffectBarLayout) curveBarContainer).hideSlidePanel();
        }
    }
}
