/*
 * Contract for a quick-start helper: init binds it to a Bus, calculateParameterForCreateSession
 * takes a size, camera characteristics, context, flag and name, getPreviewSize returns a size, and
 * release ends its use.
 */
package com.huawei.camera.controller;

import android.content.Context;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;

public interface QuickStarterInterface {
    void calculateParameterForCreateSession(Size size, SilentCameraCharacteristics silentCameraCharacteristics, Context context, boolean flag, String name);

    Size getPreviewSize();

    void init(Bus bus);

    void release();
}
