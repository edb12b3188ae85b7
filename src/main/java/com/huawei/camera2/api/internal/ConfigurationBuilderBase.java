/*
 * Holds protected fields for subclasses; supportedCamera and supportedEntryType start at 3 and 55,
 * the others at Java defaults.
 */
package com.huawei.camera2.api.internal;

import android.content.SharedPreferences;

/**
 *  Common state shared by configuration builders
 *
 */

public class ConfigurationBuilderBase {
    protected int supportedCamera = 3;
    protected int supportedEntryType = 55;
    protected int currentEntryType;
    protected boolean isDistinguishMode;
    protected SharedPreferences preferences;
    protected String name;
}
