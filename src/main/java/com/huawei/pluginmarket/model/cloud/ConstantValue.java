package com.huawei.pluginmarket.model.cloud;

/**
 * ConstantValue, shared constants of the plugin market
 */
public class ConstantValue {
    /**
     * Prefix for the log tags built in this package.
     */
    public static final String TAG_PREFIX = "PluginMarket_";

    private ConstantValue() {
    }
}
