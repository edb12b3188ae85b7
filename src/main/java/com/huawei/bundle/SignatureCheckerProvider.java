/*
 * One-method contract that reports whether an ApkInfo passes a check.
 */
package com.huawei.bundle;

public interface SignatureCheckerProvider {
    boolean check(ApkInfo apkInfo);
}
