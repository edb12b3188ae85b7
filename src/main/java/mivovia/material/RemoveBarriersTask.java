/*
 * Delayed task posted by CaptureBarrierCallback that removes the all-except-shutter and
 * switch-mode barriers through the owning UserInteraction's executor, leaving the swipe barrier in
 * place.
 */
package mivovia.material;

final class RemoveBarriersTask implements Runnable {
    final CaptureBarrierCallback callback;

    RemoveBarriersTask(CaptureBarrierCallback captureBarrierCallback) {
        callback = captureBarrierCallback;
    }

    @Override
    public void run() {
        callback.userInteraction.executor.removeBarrier(callback.userInteraction.allExceptShutterBarrier);
        callback.userInteraction.executor.removeBarrier(callback.userInteraction.switchModeBarrier);
    }
}
