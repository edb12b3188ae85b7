/*
 * Runs one of three small jobs chosen by the type given at construction: 0 prints debug info, 1
 * stores "1" under the face-recommend key, and any other value calls killProcessOnTimeout.
 */
package com.huawei.camera.controller;

import com.huawei.camera2.function.mireno.AbstractMireNoService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.PreferencesUtil;

public final class ControllerTaskRunnable implements Runnable
{
    public final int type;
    public ControllerTaskRunnable(int id) {
        type = id;
    }

    public void run() {
        switch (type) {
            case 0:
                AppUtil.printDebugInfo();
                return;

            case 1:
                PreferencesUtil.writeString(
                        "persist_never_restore",
                        "collaborate_face_recommend_key",
                        "1");
                return;
        }
        // Reached only for types other than 0 and 1, because both of those cases return.
        AbstractMireNoService.killProcessOnTimeout();
    }
}
