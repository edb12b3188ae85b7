/*
 * Receives camera key presses as a key code together with the Android KeyEvent.
 */
package com.huawei.camera.model.camera;

import android.view.KeyEvent;

public interface CameraKeyEventListener {
    void onCameraKeyDown(int keyCode, KeyEvent keyEvent);
}
