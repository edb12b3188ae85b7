package controllers;

import com.huawei.camera2.utils.Log;

import mivovia.material.LowBatteryController;

/**
 * A controller task run off the main thread, picked by id: 1 registers the battery receiver of a low battery
 * controller when the camera resumes.
 */
public final class AsyncControllerTask implements Runnable {
    private static final String TAG = "AsyncControllerTask";

    /**
     * The controller.
     */
    public final Object controller;

    /**
     * The task id.
     */
    public final int id;

    /**
     * Creates the task.
     *
     * @param controller the controller
     * @param id the task id
     */
    public AsyncControllerTask(Object controller, int id) {
        this.controller = controller;
        this.id = id;
    }

    @Override
    public final void run() {
        // Only id 1 does any work; any other id is logged as a warning and the controller is left
        // untouched.
        switch (id) {
            case 1:
                // The cast throws if id 1 is paired with a controller of another type.
                LowBatteryController.registerBatteryReceiver((LowBatteryController) controller);
                return;
            default:
                Log.warn(TAG, "no action for id " + id);
        }
    }
}
