package com.huawei.camera2.controller.shutter.state;

/**
 * Follow-up of a return to the idle state, posted to the main thread: the idle state entered
 * without unlocking focus releases it there.
 */
public class ShutterIdleRunnable implements Runnable {
    private static final String TAG = "ShutterIdleRunnable";

    private final ShutterIdleState shutterIdleState;

    /**
     * Creates the task for the idle state just switched to.
     *
     * @param shutterIdleState the idle state
     */
    public ShutterIdleRunnable(ShutterIdleState shutterIdleState) {
        this.shutterIdleState = shutterIdleState;
    }

    /**
     * Unlocks focus through the idle state unless the shutter button is still pressed.
     */
    @Override
    public void run() {
        // Posted rather than run in place, so this runs only after the switch to the idle state
        // has returned.
        shutterIdleState.unlockFocus(false);
    }
}
