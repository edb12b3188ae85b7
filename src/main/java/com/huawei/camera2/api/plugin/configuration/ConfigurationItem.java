package com.huawei.camera2.api.plugin.configuration;

/**
 * interface for all configuration class
 */

public interface ConfigurationItem
{
    /**
     * common get name method for all different ConfigurationItem
     *
     * @return the identity name
     */
    String getName();
}
