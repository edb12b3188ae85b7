package com.huawei.camera.controller.hm;

/**
 * Broadcasts one named event to the registered remote callbacks of {@link HmCameraCallbackHelper}; run on the
 * event thread, or directly by the caller for an immediate callback.
 */
final class ServiceCallbackRunnable implements Runnable {
    private final HmCameraCallbackHelper helper;
    private final String eventName;
    private final HmCameraCallbackHelper.ServiceCallbackInterface callback;

    /**
     * Creates the task.
     *
     * @param helper the callback helper whose callbacks get the event
     * @param eventName the event's name, used in the log lines
     * @param callback the call made on each registered callback
     */
    ServiceCallbackRunnable(HmCameraCallbackHelper helper, String eventName,
            HmCameraCallbackHelper.ServiceCallbackInterface callback) {
        this.helper = helper;
        this.eventName = eventName;
        this.callback = callback;
    }

    @Override
    public void run() {
        // All the work is in dispatchEvent, so posting this task and running it directly give the
        // same broadcast, only on different threads.
        HmCameraCallbackHelper.dispatchEvent(helper, eventName, callback);
    }
}
