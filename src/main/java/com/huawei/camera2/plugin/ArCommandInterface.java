/*
 * Single entry point that runs a string-named command with untyped arguments and returns an
 * untyped result.
 */
package com.huawei.camera2.plugin;

public interface ArCommandInterface {
    Object doCmd(String cmd, Object[] args);
}
