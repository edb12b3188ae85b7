/*
 * Checked exception that carries only a message string; callers must declare or catch it.
 */
package com.huawei.hmsauto.intelligence.exception;

public class DteRemoteException extends Exception {

    public DteRemoteException(String message) {
        super(message);
    }
}
