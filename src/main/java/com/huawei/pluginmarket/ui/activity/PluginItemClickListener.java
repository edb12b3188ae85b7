package com.huawei.pluginmarket.ui.activity;

import app.plugin.market.PluginInfo;

/**
 * Plugin list item click listener.
 */
public interface PluginItemClickListener {
    /**
     * Handle Plugin item click event.
     *
     * @param pluginInfo plugin info
     * @param position   item position
     */
    void onPluginItemClick(PluginInfo pluginInfo, int position);

    /**
     * Handle plugin item description load completion.
     *
     * @param position item position
     */
    void onPluginItemDescriptionLoadCompleted(int position);

    /**
     * Handle plugin cancel download event.
     *
     * @param pluginName   Plugin name.
     * @param pluginFileId Plugin file ID.
     */
    void onCancelDownloadPlugin(String pluginName, String pluginFileId);

    /**
     * Handle add plugin event.
     *
     * @param pluginName   Plugin name
     * @param pluginFileId Plugin file ID
     */
    void onAddPluginClick(String pluginName, String pluginFileId);

    /**
     * Handle download plugin event.
     *
     * @param pluginInfo plugin info
     */
    void onDownloadPluginClick(PluginInfo pluginInfo);

    /**
     * Handle download plugin resource event.
     *
     * @param pluginInfo plugin info
     */
    void onDownloadPluginRes(PluginInfo pluginInfo);
}
