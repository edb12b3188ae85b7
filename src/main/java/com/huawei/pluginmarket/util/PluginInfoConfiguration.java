package com.huawei.pluginmarket.util;

/**
 * Plugin Info Configuration
 */
public class PluginInfoConfiguration {

    /**
     * This class only holds constants and is never instantiated.
     */
    private PluginInfoConfiguration() { }

    /** Plugin article Title Tag. */
    public static final String PLUGIN_TITLE = "capture_mode_title";

    /** Plugin article Brief Tag. */
    public static final String PLUGIN_BRIEF = "capture_mode_brief";

    /** Plugin article Developer Tag. */
    public static final String PLUGIN_DEVELOPER = "capture_mode_developer";

    /** Plugin article description Tag. */
    public static final String PLUGIN_DESCRIPTION = "capture_mode_description";

    /** camera download broadcast action. */
    public static final String ACTION_PLUGIN_DOWNLOAD = "com.huawei.action_PLUGIN_DOWNLOAD";

    /** camera install broadcast action. */
    public static final String ACTION_PLUGIN_INSTALL = "com.huawei.action_MODE_PLUGIN_INSTALL";

    /** camera add broadcast action. */
    public static final String ACTION_PLUGIN_ADD = "com.huawei.action_MODE_PLUGIN_ADD";

    /** Plugin status field. */
    public static final String INTENT_EXTRA_PLUGIN_STATUS = "pluginStatus";

    /** Plugin name field. */
    public static final String INTENT_EXTRA_PLUGIN_NAME = "pluginName";

    /** Plugin download percent field. */
    public static final String INTENT_EXTRA_PLUGIN_DOWNLOAD_PERCENT = "pluginDownloadPercent";

    /** camera customize broadcast action. */
    public static final String ACTION_STATUS_CHANGED = "com.huawei.action_STATUS_CHANGED";

    /** camera plugin type downloading. */
    public static final String ACTION_PLUGIN_DOWNLOADING = "com.huawei.action_PLUGIN_DOWNLOADING";

    /** camera plugin type installing. */
    public static final String ACTION_PLUGIN_INSTALLING = "com.huawei.action_MODE_PLUGIN_INSTALLING";

    /** camera plugin type removing. */
    public static final String ACTION_PLUGIN_REMOVING = "com.huawei.action_PLUGIN_REMOVING";

    /** camera plugin type remove. */
    public static final String ACTION_PLUGIN_REMOVE = "com.huawei.action_PLUGIN_REMOVE";

    /** mode status. */
    public static final int PLUGIN_STATUS_DOWNLOAD = 0;

    /** mode status. */
    public static final int PLUGIN_STATUS_INSTALLING = 2;

    /** mode status. */
    public static final int PLUGIN_STATUS_UPDATE = 3;

    /** mode status. */
    public static final int PLUGIN_STATUS_DOWNLOADING = 5;

    /** mode status. */
    public static final int PLUGIN_STATUS_ADD = 6;

    /** mode status. */
    public static final int PLUGIN_STATUS_INSTALLED = 7;

    /** mode status. */
    public static final int PLUGIN_STATUS_TO_REMOVE = 8;

    /** mode status. */
    public static final int PLUGIN_STATUS_REMOVING = 9;

    /** mode status. */
    public static final int PLUGIN_STATUS_TO_RETRY = 10;

    /** camera style dark theme. */
    public static final String CAMERA_STYLE_DARK = "dark";

    /** camera style general theme. */
    public static final String CAMERA_STYLE_GENERAL = "general";

    /** camera style dm theme. */
    public static final String CAMERA_STYLE_DM = "dm";

    /** temporary plugin file name suffix */
    public static final String TEMP_PLUGIN_FILE_SUFFIX = ".tempplugin";
}
