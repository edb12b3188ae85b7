/*
 * Holds one menu option's icon, display name, value and nested menu, in the list form that
 * OptionConfiguration.updateOptions takes together with a default value.
 */
package com.huawei.camera2.api.plugin.configuration;

import android.graphics.drawable.Drawable;

public class OptionData
{
    private Drawable icon;
    private String name;
    private String value;
    private MenuConfiguration nextLevelConfiguration;

    /**
     * No argument is checked for null, and no setter exists, so each instance keeps the four
     * values given here.
     */
    public OptionData(Drawable icon, String name, String value, MenuConfiguration nextLevelConfiguration)
    {
        this.icon = icon;
        this.name = name;
        this.value = value;
        this.nextLevelConfiguration = nextLevelConfiguration;
    }

    public Drawable getIcon()
    {
        return icon;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public MenuConfiguration getNextLevelConfiguration()
    {
        return nextLevelConfiguration;
    }
}
