/*
 * Declares five action string constants and one boolean showPlugin query on a string; what the
 * query means is left to implementations.
 */
package com.huawei.bundle;

public interface BundleController {
    public static final String ACTION_PLUGIN_ADD = "com.huawei.action_MODE_PLUGIN_ADD";
    public static final String ACTION_PLUGIN_DIRECTORY_REMOVE = "com.huawei.action_MODE_PLUGIN_DIRECTORY_REMOVE";
    public static final String ACTION_PLUGIN_INSTALL = "com.huawei.action_MODE_PLUGIN_INSTALL";
    public static final String ACTION_PLUGIN_REMOVE = "com.huawei.action_MODE_PLUGIN_REMOVE";
    public static final String ACTION_PLUGIN_UPDATE = "com.huawei.action_MODE_PLUGIN_UPDATE";

    boolean showPlugin(String str);
}
