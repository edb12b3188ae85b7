/*
 * Adds nothing to GLContentView; the type used for preview content.
 */
package com.huawei.camera.opengl;

public interface ScreenNail extends GLContentView {
}
