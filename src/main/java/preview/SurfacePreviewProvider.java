package preview;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import app.preview.surface2.SurfaceHolderCallback;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.utils.Log;

/**
 * Builds a SurfaceView preview and forwards its surface events to the controller given to providePreview.
 */
public final class SurfacePreviewProvider {
    private static final String TAG = "SurfacePreviewProvider";

    /**
     * The id of the preview view, the same as the TextureView preview's.
     */
    private static final int PREVIEW_VIEW_ID = 2131363421;

    /**
     * Builds the preview view.
     *
     * @param context the activity
     * @param cameraController the controller told about the surface's events
     * @return the SurfaceView
     */
    public View providePreview(Context context, CameraController cameraController) {
        // The begin and end calls bracket the view creation in the log.
        Log begin = Log.begin(TAG, "providePreview SurfaceView");
        SurfaceView surfaceView = new SurfaceView(context);
        // Uses the same id as the TextureView preview, so a lookup by id finds either kind of
        // preview.
        surfaceView.setId(PREVIEW_VIEW_ID);
        // The callback is built with the holder and the controller and is not stored here.
        new SurfaceHolderCallback(surfaceView.getHolder(), cameraController);
        begin.end();
        return surfaceView;
    }
}
