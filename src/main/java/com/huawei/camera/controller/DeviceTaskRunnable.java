package com.huawei.camera.controller;

import com.huawei.camera2.utils.ImageUtils;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

/**
 * A task without a target that runs one fixed piece of device-side work, picked by its code.
 */
public final class DeviceTaskRunnable implements Runnable {
    private static final String TAG = "DeviceTaskRunnable";

    private final int action;

    /**
     * Creates the task.
     *
     * @param action 0 saves the mode-switch blur bitmap, 1 marks the look-back-camera tip as
     *               shown, 2 raises the priority of the thread that runs it
     */
    public DeviceTaskRunnable(int action) {
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                Log log = Log.begin(TAG, "saveBlurBitmap");
                ImageUtils.saveBitmapFile(ImageUtils.getModeSwitchBitmap(), "modeBlurAnimation.bitmap");
                log.end();
                break;
            }
            case 1:
                // The tip is shown only while the key reads null, so "done" keeps it from
                // appearing again.
                PreferencesUtil.writeString("persist_never_restore", "look_back_camera_tip", "done");
                break;
            case 2:
                try {
                    // -20 is the top of the Linux nice range. The call changes only the thread
                    // that runs this task.
                    android.os.Process.setThreadPriority(-20);
                } catch (IllegalArgumentException | SecurityException e) {
                    Log.warn(TAG, "setThreadPriority failed");
                }
                break;
            // Codes other than 0, 1 and 2 only log.
            default:
                Log.warn(TAG, "unknown action " + action);
                break;
        }
    }
}
