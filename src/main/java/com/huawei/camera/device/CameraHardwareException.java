/*
 * Checked exception that carries another throwable as its cause.
 */
package com.huawei.camera.device;

public class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable e) {
        super(e);
    }
}
