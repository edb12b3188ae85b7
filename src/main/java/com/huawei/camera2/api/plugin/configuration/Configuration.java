package com.huawei.camera2.api.plugin.configuration;

import com.huawei.camera2.api.uicontroller.Location;

import java.util.List;

/**
 * Plugin configuration
 */
public interface Configuration
{
    /**
     * get function configuration
     *
     * @return FunctionConfiguration
     */
    FunctionConfiguration getFunctionConfiguration();

    /**
     * get mode configuration
     *
     * @return ModeConfiguration
     */
    ModeConfiguration getModeConfiguration();

    /**
     * get menu configuration
     *
     * @return OptionConfiguration list
     */
    List<OptionConfiguration> getOptionConfigurations();


    /**
     * get menu configuration from the location of the option
     *
     * @param location location of the option
     * @return OptionConfiguration list
     */
    List<OptionConfiguration> getOptionConfigurations(Location location);

    /**
     * get range configuration
     *
     * @return RangeConfiguration
     */
    List<RangeConfiguration> getRangeConfigurations();

    /**
     * get tip configuration
     *
     * @return TipConfiguration
     */
    List<TipConfiguration> getTipConfigurations();

    /**
     * add ConfigurationItem
     *
     * @param configurations add configuration items
     */
    void add(ConfigurationItem... configurations);
  
    /**
     * remove ConfigurationItem
     *
     * @param configurations remove configuration items
     */
    void remove(ConfigurationItem... configurations);

    /**
     * add ConfigurationItem
     *
     * @param configurations add configuration items
     */
    void add(List<? extends ConfigurationItem> configurations);

    /**
     * remove ConfigurationItem
     *
     * @param configurations remove configuration items
     */
    void remove(List<? extends ConfigurationItem> configurations);

    /**
     * add Configuration
     *
     * @param configuration eg:plugin.getConfiguration()
     */
    void add(Configuration configuration);

    /**
     * remove Configuration
     *
     * @param configuration eg:plugin.getConfiguration()
     */
    void remove(Configuration configuration);
}
