package com.huawei.camera2.cameraservice;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;

/**
 * Holds the current state of the camera service; the states hand over to each other through
 * switchState (ClosedState, SessionUnavailableState, SessionAvailableState).
 */
public class CameraServiceImpl {
    private static final String TAG = "CSI_CamSrvImp";

    /**
     * Null until the first switchState; the first transition logs "null" as the old state.
     */
    private BaseState cameraState;

    /**
     * Replaces the current state; each transition is logged as old -> new.
     *
     * @param newState the state that handles the next calls
     */
    public void switchState(@NonNull BaseState newState) {
        // Logged before the swap, while the old state's class name is still at hand.
        Log.debug(TAG, "CameraState: " + (cameraState == null ? "null" : cameraState.getClass().getSimpleName())
                + " -> " + newState.getClass().getSimpleName());
        cameraState = newState;
    }
}
