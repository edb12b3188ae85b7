/*
 * Adds version, package size, install state and newer-version availability to the core plugin
 * fields.
 */
package com.huawei.pluginmarket.model.cloud;

import java.util.Optional;

public interface BasicPluginInfo extends CorePluginInfo {
    boolean hasNewerVersion();

    boolean isInstalled();

    Optional<String> getBriefDescription();

    long getPluginPackageSize();

    long getVersionCode();

    Optional<String> getVersionName();
}
