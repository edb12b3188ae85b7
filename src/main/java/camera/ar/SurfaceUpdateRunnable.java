/*
 * Delegate handed to the surface exchanger; when run, it tells the preview flow that its surface
 * has been updated.
 */
package camera.ar;

import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.Log;

public final class SurfaceUpdateRunnable implements Runnable
{
   public final ArPreviewController controller;

   public SurfaceUpdateRunnable(ArPreviewController arPreviewController) {
      this.controller = arPreviewController;
   }

   @Override
   public final void run() {
      ArPreviewController arPreviewController = this.controller;
      Mode.CaptureFlow previewFlow = arPreviewController.modeContext.getMode().getPreviewFlow();
      // Only a PreviewFlowImpl is notified. Any other flow type makes run do nothing.
      if (previewFlow instanceof PreviewFlowImpl) {
         Log.info("e", "onSurfaceUpdated");
         ((PreviewFlowImpl)previewFlow).onSurfaceUpdated();
      }
   }
}
