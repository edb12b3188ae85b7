/*
 * Looks up an object by its class and returns it typed as that class.
 */
package com.huawei.camera2.api.platform;

public interface CameraEnvironment {
    <T> T get(Class<T> cls);
}
