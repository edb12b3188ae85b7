/*
 * Wraps a reflective Method as a PrivilegedAction whose run makes the method accessible and always
 * returns null.
 */
package com.huawei.camera2.impl.cameraservice.utils;

import java.lang.reflect.Method;
import java.security.PrivilegedAction;

final class AccessibleMethodAction implements PrivilegedAction {
    final Method method;

    AccessibleMethodAction(Method method) {
        this.method = method;
    }

    @Override
    public final Object run() {
        method.setAccessible(true);
        return null;
    }
}
