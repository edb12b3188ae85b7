/*
 * Finishes ZoomRatioPersister's pause handling on the single-thread executor its pause callback
 * queues it on: it records whether the current mode is the twins picture-in-picture swap mode,
 * recomputes the screen off/on flag and logs whether the activity went to the background.
 */
package app.camera.control;

import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

/**
 * Work done off the main thread when the activity pauses.
 */
public final class PauseTask implements Runnable {
    public final ZoomRatioPersister callback;

    public PauseTask(ZoomRatioPersister callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ZoomRatioPersister callback = this.callback;
        Log log = Log.begin("f", "ZoomRatioPersister.onPause");
        // With no mode switch service the empty string never matches, so the flag is set false.
        callback.pausedOnTwinsPipSwap = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode".equals(callback.modeSwitchService != null ? callback.modeSwitchService.getCurrentModeName() : "");
        callback.updateScreenOffOn();
        Log.debug("f", "onPause isActivitySentToBackground " + ActivityUtil.isActivitySentToBackground(callback.context));
        log.end();
    }
}
