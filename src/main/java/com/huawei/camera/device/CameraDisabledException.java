/*
 * Checked exception type with no message, cause or fields of its own.
 */
package com.huawei.camera.device;

public class CameraDisabledException extends Exception {

}
