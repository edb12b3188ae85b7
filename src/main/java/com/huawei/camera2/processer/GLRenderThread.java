package com.huawei.camera2.processer;

/**
 * Type of the threads that render the camera preview with GL; the render thread is named after
 * it.
 */
public interface GLRenderThread {
}
