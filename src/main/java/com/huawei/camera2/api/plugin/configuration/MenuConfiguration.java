package com.huawei.camera2.api.plugin.configuration;

import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;

/**
 * basic menu plugin configuration
 */
public interface MenuConfiguration extends ConfigurationItem {
    /**
     * @param display if need display in the menu
     */
    void setVisible(boolean display);

    /**
     * @return if the menu is displayed in the menu
     */
    boolean isVisible();

    /**
     * @param isGray if the menu is illuminated
     */
    void setEnable(boolean isGray, boolean frequent);

    /**
     * @return if the menu is illuminated
     */
    boolean isEnabled();

    /**
     * @return if the menu is in gray state
     */
    boolean isGray();

    /**
     * @param defaultValue the default value of this menu
     */
    void changeDefaultValue(String defaultValue);

    /**
     * @return the default value of this menu
     */
    String getDefaultValue();

    /**
     * @param quickResponse the custom zoom quick response value
     */
    void changeHalCustomZoomQuickResponse(byte quickResponse);

    /**
     * @param ifFrequent the dynamic state flag
     * @param target     the target value
     */
    void changeHalDynamicState(Boolean ifFrequent,float target);

    /**
     * @return whether the current value was reported by the HAL rather than set by the user
     */
    boolean getFromHAL();

    /**
     * Returns the menu title shown for this configuration.
     */
    String getTitle();

    /**
     * @param value set the value to the menu
     */
    void setValue(String value, boolean frequent);

    /**
     * @return the rank of this menu
     */
    int getRank();

    /**
     * @return the location of this menu
     */
    Location getLocation();

    /**
     * change the value of menu
     *
     * @param newValue the new value
     */
    void changeValue(String newValue);

    /**
     * change the value of menu
     *
     * @param newValue the new value
     */
    void changeValue(String newValue, boolean persist, boolean isAll);

    /**
     * change the value of menu
     *
     * @param newValue the new value
     */
    void changeValue(String newValue, boolean frequent);

    /**
     * get value of menu
     */
    String getValue();

    /**
     * get persist value of menu
     *
     * @return the persist value of menu
     */
    String getPersistedValue();

    /**
     * persist menu value
     *
     * @param value the value need be persisted
     */
    void persist(String value);

    /**
     * Add listener
     *
     * @param listener need notify the value of menu change
     */
    void addConfigurationChangeListener(MenuConfigurationChangeListener listener);

    /**
     * the recycle flag of menu
     *
     * @return whether the menu can be recycled
     */
    boolean canRotation();

    /**
     * @param uiElement the UI element of menu
     */
    void setUiElement(UiElement uiElement);

    /**
     * @return the UI element of menu
     */
    UiElement getUiElement();

    /**
     * @param view the UI view of menu
     */
    void setView(View view);

    /**
     * @return the UI view of menu
     */
    View getView();

    /**
     * refresh the menu view
     *
     * @return if need update menu view
     */
    boolean refreshValue();

    /**
     * update
     */
    void update();

    /**
     * updates the view to show selected/pressed or not.
     */
    void updateSelection(boolean selected);

    /**
     * a call back for detected the change of persistent value
     */
    interface ValueChangedListener {

        /**
         * notify the change of menu value
         *
         * @param newValue the new persist value of menu
         * @param fromUser whether the change comes from the user
         */
        void onValueChanged(String newValue, boolean fromUser);
    }

    /**
     * a call back for detected the configuration change of the current MenuConfiguration
     */
    interface MenuConfigurationChangeListener {

        /**
         * notify the change of menu value
         *
         * @param configuration which MenuConfiguration change callback
         */
        void changed(@NonNull MenuConfiguration configuration);
    }

    /**
     * Notified when HAL-level values change: the dynamic state target or the custom zoom quick
     * response.
     */
    interface HalTagChangedListener {

        /**
         * ifFrequent is a boxed Boolean, so it may be null as well as true or false.
         */
        void onHalDynamicChanged(Boolean ifFrequent,float target);

        /**
         * quickResponse is a signed Java byte, so it ranges from -128 to 127.
         */
        void onCustomZoomQuickResponseChanged(byte quickResponse);
    }
}
