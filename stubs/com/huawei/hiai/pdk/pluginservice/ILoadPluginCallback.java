/*
 * Stand-in for com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback of the maker's HiAI platform kit (plugin
 * service): a binder callback told how the download and install of plugins goes. Only the kit's service interfaces
 * name it.
 */
package com.huawei.hiai.pdk.pluginservice;

import android.os.IInterface;

/**
 * A binder callback told how the download and install of plugins goes.
 */
public interface ILoadPluginCallback extends IInterface {
}
