/*
 * Hides and removes the face indicator that ShowFaceIndicatorTask added to the preview area. If
 * the indicator had been up for at least five seconds, it reports ACTION_FACE_APPEAR to the
 * user-action service.
 */
package app.animation;

import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.Location;

final class HideFaceIndicatorTask implements Runnable {
    final FaceDetectFunction owner;

    HideFaceIndicatorTask(FaceDetectFunction owner2) {
        this.owner = owner2;
    }

    @Override
    public final void run() {
        FaceDetectFunction owner2 = this.owner;
        if (owner2.faceIndicatorView == null) {
            return;
        }
        // The flag shared with ShowFaceIndicatorTask makes the hide step run only once per show.
        if (owner2.faceReadRequested) {
            owner2.faceReadRequested = false;
            owner2.faceIndicatorView.hide(true);
            owner2.uiService.removeViewIn(owner2.faceIndicatorView, Location.PREVIEW_AREA);
            UserActionService userActionService = owner2.platformService.getService(UserActionService.class);
            // lastCropChangeTime holds the show time. A value of 0 means it was never set.
            // Example: shown at t, hidden at t+6000 ms, reports. Hidden at t+3000 ms, does not
            // report. The report also needs the service to implement ActionCallback.
            if (owner2.lastCropChangeTime > 0 && System.currentTimeMillis() - owner2.lastCropChangeTime >= 5000 && (userActionService instanceof UserActionService.ActionCallback)) {
                ((UserActionService.ActionCallback) userActionService).onAction(UserActionService.UserAction.ACTION_FACE_APPEAR, null);
            }
            // Cleared so the next show starts a fresh timing.
            owner2.lastCropChangeTime = 0;
        }
    }
}
