/*
 * Checked exception that keeps its reason text in a private field.
 */
package com.huawei.bundle;

public class StringException extends Exception {
    private String reason;

    public StringException(String reason) {
        this.reason = reason;
    }
}
