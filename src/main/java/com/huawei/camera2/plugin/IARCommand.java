/*
 * Runs a string-named command with an argument array and returns an untyped result.
 */
package com.huawei.camera2.plugin;

public interface IARCommand {
    Object doCmd(String cmd, Object[] params);
}
