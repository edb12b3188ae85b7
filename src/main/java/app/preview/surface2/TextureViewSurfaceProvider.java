/*
 * Supplies a TextureView as the camera preview and relays its SurfaceTexture lifecycle to a
 * CameraController. providePreview stores the controller, creates the view with a fixed id and
 * attaches the shared listener. The listener then forwards availability, destruction and per-frame
 * updates to that controller, and ignores size changes.
 */
package app.preview.surface2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.preview.SurfaceProvider;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera2.utils.Log;

public final class TextureViewSurfaceProvider implements SurfaceProvider {
    public static final int INITIAL_VALUE;
    private CameraController cameraController;
    /**
     * One listener instance is shared across providePreview calls and reads the cameraController
     * field when each event fires, so events go to whichever controller was passed most recently.
     */
    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Log begin = Log.begin("b", "onSurfaceTextureAvailable");
            CameraPerformanceRadar.reportCameraSurfaceAvailable();
            TextureViewSurfaceProvider.this.cameraController.onSurfaceAvailable(surfaceTexture);
            begin.end();
        }

        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            TextureViewSurfaceProvider.this.cameraController.onSurfaceDestroyed();
            // Returning false tells TextureView not to release the SurfaceTexture itself, leaving
            // its release to other code.
            return false;
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            TextureViewSurfaceProvider.this.cameraController.onSurfaceUpdated();
        }
    };

    static {
        INITIAL_VALUE = 0;
    }

    @Override
    public final View providePreview(Context context, CameraController cameraController) {
        Log begin = Log.begin("b", "providePreview TextureView");
        // The controller is stored before the listener is attached, so this view's events never
        // reach the listener while the field is still unset.
        this.cameraController = cameraController;
        TextureView textureView = new TextureView(context);
        textureView.setId(2131363421);
        textureView.setSurfaceTextureListener(this.surfaceTextureListener);
        begin.end();
        return textureView;
    }
}
