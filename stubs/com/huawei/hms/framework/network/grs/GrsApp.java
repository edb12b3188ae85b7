/*
 * Stand-in for com.huawei.hms.framework.network.grs.GrsApp of the maker's mobile services (global routing of cloud
 * services): the app's routing settings.
 */
package com.huawei.hms.framework.network.grs;

import android.os.Build;

import java.util.Locale;

/**
 * Routing settings of the app; the brand names the brand's asset folder.
 */
public final class GrsApp {
    private static final GrsApp INSTANCE = new GrsApp();

    private GrsApp() {
    }

    /**
     * Returns the settings.
     *
     * @return the settings
     */
    public static GrsApp getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the device's brand followed by a separator.
     *
     * @param separator the separator
     * @return the brand in lower case and the separator
     */
    public String getBrand(String separator) {
        return Build.BRAND.toLowerCase(Locale.ROOT) + separator;
    }
}
