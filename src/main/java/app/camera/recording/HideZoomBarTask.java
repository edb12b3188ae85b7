/*
 * Hides the zoom layout and zoom bar of the controller's Activity, reading the controller's
 * context and frontCamera fields. It does nothing unless the context is an Activity and both views
 * are found.
 */
package app.camera.recording;

import com.huawei.camera.R;
import android.app.Activity;
import android.view.View;

import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.utils.Log;

public final class HideZoomBarTask implements Runnable {
    public final VideoRecordZoomController owner;

    public HideZoomBarTask(VideoRecordZoomController controller) {
        owner = controller;
    }

    @Override
    public final void run() {
        if (!(owner.context instanceof Activity)) {
            return;
        }
        Log.debug("c", "hide zoom bar");
        View zoomView = ((Activity) owner.context).findViewById(R.id.zoom_main_layout);
        ZoomBar zoomBar = ((Activity) owner.context).findViewById(R.id.zoom_bar);
        if (zoomView == null || zoomBar == null) {
            Log.error("c", "zoom bar is null");
            return;
        }

        zoomView.setVisibility(View.INVISIBLE);
        zoomBar.setVisibility(View.INVISIBLE);
        // For the front camera, the bar is also switched to the smooth zoom bar after it is
        // hidden.
        if (owner.frontCamera) {
            zoomBar.setUseSmoothZoomBar(true);
        }
    }
}
