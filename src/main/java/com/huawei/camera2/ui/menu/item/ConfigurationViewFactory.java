package com.huawei.camera2.ui.menu.item;

import android.content.Context;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;

/**
 * Get a configuration item view instance according to different configuration parameters.
 */
public class ConfigurationViewFactory {
    /**
     * Only static use; no instances.
     */
    private ConfigurationViewFactory() {
    }

    /**
     * Get a configuration item view instance based on the incoming context and configuration parameters.
     *
     * @param type configuration parameters.
     * @param context the application context.
     * @param bus the bus who produced the event
     * @return the configuration item view.
     */
    public static ConfigurationView getConfigurationView(OptionConfiguration.Type type, Context context, Bus bus) {
        // Both PRO_SCALE_IMAGE and PRO_TEXT_VIEW get the scroll menu item. Any other type,
        // including null, returns null, so callers must check the result. The bus argument is not
        // used.
        if (OptionConfiguration.Type.PRO_SCALE_IMAGE.equals(type)
            || OptionConfiguration.Type.PRO_TEXT_VIEW.equals(type)) {
            return new ProScrollCommonMenuItem(context);
        } else if (OptionConfiguration.Type.PRO_SCALE_TEXT.equals(type)) {
            return new ProOptionSeekBar(context);
        } else {
            return null;
        }
    }
}
