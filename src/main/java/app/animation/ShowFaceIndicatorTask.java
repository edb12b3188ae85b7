/*
 * Shows the face indicator in the preview area unless the owner is detached. It creates the view
 * on first use and records the time it was shown, which HideFaceIndicatorTask later reads.
 */
package app.animation;

import com.huawei.camera2.api.uiservice.Location;

final class ShowFaceIndicatorTask implements Runnable {
    final FaceDetectFunction owner;

    ShowFaceIndicatorTask(FaceDetectFunction owner2) {
        this.owner = owner2;
    }

    @Override
    public final void run() {
        FaceDetectFunction owner2 = this.owner;
        if (!owner2.isDetach) {
            if (owner2.faceIndicatorView == null) {
                owner2.faceIndicatorView = new FaceOverlayView(owner2.context);
                // The new view is also handed to the read controller, so announcements can use it.
                owner2.faceReadController.setFaceIndicator(owner2.faceIndicatorView);
            }
            // The flag stops a second add of the same view while it is already shown.
            // HideFaceIndicatorTask clears it.
            if (!owner2.faceReadRequested) {
                owner2.faceReadRequested = true;
                owner2.uiService.addViewIn(owner2.faceIndicatorView, Location.PREVIEW_AREA);
                owner2.faceIndicatorView.show(true);
                owner2.lastCropChangeTime = System.currentTimeMillis();
            }
        }
    }
}
