package com.huawei.camera2.ui.page;

/**
 * Runnable that passes a flag and a callback to the camera switch action.
 */
public final class DeferredPageAction implements Runnable {
    public final MainViewPageRemoteSwitchListener page;

    public final boolean flag;

    public final Runnable callback;

    /**
     * Initialize runnable parameters
     *
     * @param page the object the action runs on
     * @param flag flag passed to the action
     * @param callback callback passed to the action
     */
    public DeferredPageAction(MainViewPageRemoteSwitchListener page, boolean flag, Runnable callback) {
        this.page = page;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The flag and callback are captured at construction, so the switch uses the values from
        // when the action was created.
        MainViewPageRemoteSwitchListener.beginRemoteCameraSwitch(this.page, this.flag, this.callback);
    }
}
