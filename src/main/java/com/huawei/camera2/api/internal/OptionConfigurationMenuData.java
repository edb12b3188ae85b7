package com.huawei.camera2.api.internal;

import android.graphics.drawable.Drawable;

import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;

import java.util.List;

/**
 * Mutable holder for the menu settings (title, icon, options, value, listener...) passed to the
 * OptionConfigurationImpl constructors, which copy the fields once.
 */
public class OptionConfigurationMenuData {
    /**
     * No setter checks its argument, and every field keeps its Java default until set. The title,
     * icon, options, value, listener and service start as null.
     */
    private String title;
    private Drawable icon;
    /**
     * Unless set, this flag and the rotation and always-show flags are false. The menu then starts
     * disabled, not rotating and not always shown.
     */
    private boolean isEnable;
    private boolean isRotation;
    /**
     * The list is held by reference. Changes made through the caller's list after setOptions show
     * up in getOptions.
     */
    private List<OptionConfiguration.Option> options;
    private String value;
    /**
     * Stays null until setListener is called, so a reader must handle a missing listener.
     */
    private MenuConfiguration.ValueChangedListener listener;
    /**
     * Stays null until set; nothing here supplies a default service.
     */
    private MenuConfigurationService menuConfigurationService;
    private boolean isAlwaysShow;

    /**
     * Gives the menu title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the menu title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gives the menu icon.
     *
     * @return the icon
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Sets the menu icon.
     *
     * @param icon the icon
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Whether the menu is enabled.
     *
     * @return true when enabled
     */
    public boolean isEnable() {
        return isEnable;
    }

    /**
     * Sets whether the menu is enabled.
     *
     * @param isEnable true to enable
     */
    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    /**
     * Whether the menu rotates with the device.
     *
     * @return true when it rotates
     */
    public boolean isRotation() {
        return isRotation;
    }

    /**
     * Sets whether the menu rotates with the device.
     *
     * @param isRotation true to rotate
     */
    public void setRotation(boolean isRotation) {
        this.isRotation = isRotation;
    }

    /**
     * Gives the options of the menu; the list is shared, not copied.
     *
     * @return the options
     */
    public List<OptionConfiguration.Option> getOptions() {
        return options;
    }

    /**
     * Sets the options of the menu; the list is kept, not copied.
     *
     * @param options the options
     */
    public void setOptions(List<OptionConfiguration.Option> options) {
        this.options = options;
    }

    /**
     * Gives the default value of the menu.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the default value of the menu.
     *
     * @param value the value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gives the listener told of value changes.
     *
     * @return the listener
     */
    public MenuConfiguration.ValueChangedListener getListener() {
        return listener;
    }

    /**
     * Sets the listener told of value changes.
     *
     * @param listener the listener
     */
    public void setListener(MenuConfiguration.ValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Gives the menu configuration service.
     *
     * @return the service
     */
    public MenuConfigurationService getMenuConfigurationService() {
        return menuConfigurationService;
    }

    /**
     * Sets the menu configuration service.
     *
     * @param menuConfigurationService the service
     */
    public void setMenuConfigurationService(MenuConfigurationService menuConfigurationService) {
        this.menuConfigurationService = menuConfigurationService;
    }

    /**
     * Whether the menu is always shown.
     *
     * @return true when always shown
     */
    public boolean isAlwaysShow() {
        return isAlwaysShow;
    }

    /**
     * Sets whether the menu is always shown.
     *
     * @param isAlwaysShow true to always show
     */
    public void setAlwaysShow(boolean isAlwaysShow) {
        this.isAlwaysShow = isAlwaysShow;
    }
}
