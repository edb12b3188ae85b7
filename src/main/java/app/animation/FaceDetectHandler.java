/*
 * Drives a repeating 500 ms task on the owner's modeSwitchHandler. Message 0 pushes faceDetectInfo
 * to the audio manager while capturing and then re-posts itself. Message 1 cancels the pending
 * repeat.
 */
package app.animation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class FaceDetectHandler extends Handler {
    final FaceDetectFunction owner;

    FaceDetectHandler(FaceDetectFunction owner2, Looper looper) {
        super(looper);
        this.owner = owner2;
    }

    @Override
    public final void handleMessage(Message msg) {
        int what = msg.what;
        FaceDetectFunction owner2 = this.owner;
        if (what == 0) {
            // Removing first keeps at most one pending message 0 before the next one is posted.
            owner2.modeSwitchHandler.removeMessages(0);
            if (owner2.isCapturing && owner2.audioManager != null) {
                owner2.audioManager.setParameters(owner2.faceDetectInfo);
            }
            // Re-posted even when not capturing, so the cycle keeps going until message 1 arrives.
            owner2.modeSwitchHandler.sendEmptyMessageDelayed(0, 500);
        } else if (what == 1) {
            owner2.modeSwitchHandler.removeMessages(0);
        }
    }
}
