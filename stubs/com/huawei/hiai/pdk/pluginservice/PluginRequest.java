/*
 * Stand-in for com.huawei.hiai.pdk.pluginservice.PluginRequest of the maker's HiAI platform kit (plugin service): a
 * request for a plugin to be downloaded or installed. Only the kit's core-service interface names it.
 */
package com.huawei.hiai.pdk.pluginservice;

/**
 * A request for a plugin.
 */
public class PluginRequest {
}
