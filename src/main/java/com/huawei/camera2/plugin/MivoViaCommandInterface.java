/*
 * Same command shape: a command name and an argument array in, any object out.
 */
package com.huawei.camera2.plugin;

public interface MivoViaCommandInterface {
    Object doCmd(String cmd, Object[] args);
}
