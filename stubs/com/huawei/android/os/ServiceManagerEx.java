/*
 * Stand-in for com.huawei.android.os.ServiceManagerEx, the phone platform's service manager extension.
 */
package com.huawei.android.os;

import android.os.IBinder;
import android.os.ServiceManager;

/**
 * Looks up system services, through the platform's service manager.
 */
public final class ServiceManagerEx {
    private ServiceManagerEx() {
    }

    /**
     * Returns a system service.
     *
     * @param name the service name
     * @return its binder, or null when there is no such service
     */
    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
