/*
 * Joins IAndroidCamera, IHuaweiCamera and IRecorder, adding access to Camera.Parameters.
 */
package com.huawei.camera.device;

import android.hardware.Camera;

public interface ICamera extends IAndroidCamera, IHuaweiCamera, IRecorder {
    public Camera.Parameters getParameters();

}
