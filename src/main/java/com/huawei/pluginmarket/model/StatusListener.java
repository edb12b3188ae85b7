/*
 * Receives an integer status change for the named plugin.
 */
package com.huawei.pluginmarket.model;

public interface StatusListener {
    void update(String pluginName, int status);
}
