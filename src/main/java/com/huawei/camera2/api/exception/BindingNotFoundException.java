/*
 * Unchecked exception type that is constructed with a class argument.
 */
package com.huawei.camera2.api.exception;

public class BindingNotFoundException extends RuntimeException {
    public <T> BindingNotFoundException(Class<T> cls) {
    }
}
