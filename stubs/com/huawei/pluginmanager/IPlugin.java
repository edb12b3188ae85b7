/*
 * Stand-in for com.huawei.pluginmanager.IPlugin of the maker's plugin manager SDK: a loaded plugin.
 */
package com.huawei.pluginmanager;

/**
 * A plugin loaded from a split of the app; what it offers depends on its kind (a mode, a function…).
 */
public interface IPlugin {
}
