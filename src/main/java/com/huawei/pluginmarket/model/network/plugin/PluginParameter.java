package com.huawei.pluginmarket.model.network.plugin;

/**
 * Request body for the plugin configuration request.
 */
public class PluginParameter {
}
