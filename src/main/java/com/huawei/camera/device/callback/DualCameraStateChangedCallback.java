/*
 * Contract for receiving dual-camera state changes together with a master indicator and the
 * camera.
 */
package com.huawei.camera.device.callback;

import android.hardware.Camera;

public abstract interface DualCameraStateChangedCallback {
    public abstract void onDualCameraStateChanged(final int state, final int master, final Camera camera);
}
