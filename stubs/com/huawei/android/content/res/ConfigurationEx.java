/*
 * Stand-in for com.huawei.android.content.res.ConfigurationEx, the phone platform's configuration extension.
 */
package com.huawei.android.content.res;

import android.content.res.Configuration;

/**
 * Vendor fields of a configuration. This platform has no simple-UI mode: it is always 0 (off).
 */
public class ConfigurationEx {
    private final Configuration configuration;

    /**
     * Wraps a configuration.
     *
     * @param configuration the configuration
     */
    public ConfigurationEx(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Returns the simple-UI mode.
     *
     * @return 0: this platform has no simple-UI mode
     */
    public int getSimpleuiMode() {
        return 0;
    }
}
