/*
 * Forwards SurfaceHolder lifecycle events to a CameraController: the constructor registers this
 * object with the holder, and creation, size changes, destruction and redraw requests are each
 * passed to the matching controller method. On fold-display products in one display mode with a
 * nonzero collaborate status, size changes also reach the application object.
 */
package app.preview.surface2;

import android.content.Context;
import android.view.SurfaceHolder;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.controller.CameraApplication;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

public final class SurfaceHolderCallback implements SurfaceHolder.Callback2 {
    private CameraController cameraController;
    private SurfaceHolder surfaceHolder;

    public SurfaceHolderCallback(SurfaceHolder surfaceHolder, CameraController cameraController) {
        this.cameraController = cameraController;
        this.surfaceHolder = surfaceHolder;
        // Registering here means the holder delivers the callbacks below to this object from
        // construction onward.
        surfaceHolder.addCallback(this);
        this.surfaceHolder.setType(3);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.info("a", "surfaceChanged width = " + width + ", height = " + height);
        // The controller always hears the new size first; the application is also told only on
        // fold-display products with display mode 4 and a nonzero collaborate status, and the
        // instanceof test rejects a null context too.
        this.cameraController.onSurfaceChanged(width, height);
        Context applicationContext;
        if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getDisplayMode() == 4 && AppUtil.getCollaborateStatus() != 0 && (applicationContext = AppUtil.getApplicationContext()) instanceof CameraApplication) {
            ((CameraApplication) applicationContext).notifySurfaceChanged(width, height);
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log begin = Log.begin("a", "surfaceCreated");
        // Passes the holder given to the callback, not the one stored at construction; Log.begin
        // and end bracket the call.
        this.cameraController.onSurfaceAvailable(surfaceHolder);
        begin.end();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log begin = Log.begin("a", "surfaceDestroyed");
        this.cameraController.onSurfaceDestroyed();
        begin.end();
    }

    @Override
    public final void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
        this.cameraController.onSurfaceUpdated();
    }
}
