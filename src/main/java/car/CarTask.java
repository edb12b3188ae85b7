package car;

import com.huawei.camera2.utils.Log;

import mivovia.material.LowBatteryController;

/**
 * A controller task run off the main thread, picked by id: 2 unregisters the battery receiver of a low battery
 * controller when the camera pauses.
 */
public final class CarTask implements Runnable {
    private static final String TAG = "CarTask";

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
    public CarTask(Object controller, int id) {
        this.controller = controller;
        this.id = id;
    }

    @Override
    public final void run() {
        // Only id 2 has an action; every other id is logged and does nothing.
        switch (id) {
            case 2:
                // The cast throws ClassCastException unless the controller is a
                // LowBatteryController, so id 2 must be paired with one.
                LowBatteryController.unregisterBatteryReceiver((LowBatteryController) controller);
                return;
            default:
                Log.warn(TAG, "no action for id " + id);
        }
    }
}
