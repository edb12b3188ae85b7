package com.huawei.pluginmarket.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;

/**
 * the constant of Plugin Market
 */
public class PluginMarketConstant {

    private PluginMarketConstant() { }

    /** the maximum value of download progress. */
    public static final int DOWN_LOAD_MAX_PROGRESS = 100;

    /** a single space */
    public static final String SPACE = " ";

    /** BMH product name. */
    public static final String BMH_PRODUCT = "BMH";


    /**
     * get show content by plugin status
     *
     * @param pluginStatus status of plugin
     * @param context context
     * @return string shown
     */
    public static String getShowContent(int pluginStatus, @NonNull Context context) {
        String showString;
        switch (pluginStatus) {
            // the status of plugin showed on Get button
            case PluginInfoConfiguration.PLUGIN_STATUS_DOWNLOAD:
                // DOWNLOAD, ADD and any unknown status all show the same "add" label.
                showString = context.getString(R.string.plugin_status_add);
                break;
            // the status of plugin showed on Installing button
            case PluginInfoConfiguration.PLUGIN_STATUS_INSTALLING:
                showString = context.getString(R.string.plugin_status_installing);
                break;
            // the status of plugin showed on Update button
            case PluginInfoConfiguration.PLUGIN_STATUS_UPDATE:
                showString = context.getString(R.string.plugin_status_update);
                break;
            // the status of plugin showed on Get button
            case PluginInfoConfiguration.PLUGIN_STATUS_ADD:
                showString = context.getString(R.string.plugin_status_add);
                break;
            // the status of plugin showed on Added button
            case PluginInfoConfiguration.PLUGIN_STATUS_INSTALLED:
                showString = context.getString(R.string.plugin_status_added);
                break;
            // the status of plugin showed on Removing button
            case PluginInfoConfiguration.PLUGIN_STATUS_REMOVING:
                // This text is hardcoded and not localized, unlike the other labels.
                showString = "Removing";
                break;
            // the status of plugin showed on Retry button
            case PluginInfoConfiguration.PLUGIN_STATUS_TO_RETRY:
                showString = context.getString(R.string.retry_button_text);
                break;
            // the status of plugin showed on Get button
            default:
                showString = context.getString(R.string.plugin_status_add);
        }
        return showString;
    }


    /**
     * is plugin market online
     *
     * @param isOverseasOnline whether the plugin market is enabled
     * @return true: online; false: offline
     */
    public static boolean isPluginMarketOnline(boolean isOverseasOnline) {
        // All three conditions must hold, so the market is online only on the BMH product with the
        // cosplay preset and the flag enabled.
        return ArUtil.isCosplayModePreset()
            && isOverseasOnline
            && BMH_PRODUCT.equals(CustomConfigurationUtil.getBuildProduct());
    }
}
