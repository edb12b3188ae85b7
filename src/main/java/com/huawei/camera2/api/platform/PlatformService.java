/*
 * Registry that binds, looks up and unbinds services and executors keyed by class.
 */
package com.huawei.camera2.api.platform;

public interface PlatformService {
    <T> void bindExecutor(Class<T> cls, Object executor);

    <T> void bindService(Class<T> cls, T service);

    <T> T getService(Class<T> cls);

    void unbindExecutor(Class cls);

    void unbindService(Class cls);
}
