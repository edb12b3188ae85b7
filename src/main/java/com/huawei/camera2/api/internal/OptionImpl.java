package com.huawei.camera2.api.internal;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionData;
import com.huawei.camera2.api.plugin.constant.LockStatus;

/**
 * One selectable entry of an option configuration. value is the key that is compared and
 * persisted, and name is the label.
 */
public class OptionImpl implements OptionConfiguration.Option {
    private String name;
    private String desc;
    private String value;
    private Drawable icon;
    private Drawable selectedIcon;
    private Drawable titleIcon;
    private Drawable selectedTitleIcon;
    private String contentDesc;
    private boolean isSelected;
    /**
     * Starts as UNLOCKABLE unless the LockStatus constructor sets another status.
     */
    private LockStatus lockStatus = LockStatus.UNLOCKABLE;
    private MenuConfiguration nextLevelConfiguration = null;
    private View view = null;

    /**
     * Options built from OptionData start unselected and have no description.
     */
    public OptionImpl(@NonNull OptionData optionData) {
        this.name = optionData.getName();
        this.value = optionData.getValue();
        this.icon = optionData.getIcon();
        this.isSelected = false;
        this.nextLevelConfiguration = optionData.getNextLevelConfiguration();
    }

    public OptionImpl(String name, String value, String desc, MenuConfiguration nextLevelConfiguration, boolean isSelected) {
        this.name = name;
        this.desc = desc;
        this.value = value;
        this.isSelected = isSelected;
        this.nextLevelConfiguration = nextLevelConfiguration;
    }

    public OptionImpl(String name, String value, String desc, boolean isSelected) {
        this.name = name;
        this.desc = desc;
        this.value = value;
        this.isSelected = isSelected;
    }

    public OptionImpl(String name, String value, Drawable icon, String desc, boolean isSelected) {
        this.name = name;
        this.desc = desc;
        this.value = value;
        this.icon = icon;
        this.isSelected = isSelected;
    }

    /**
     * This constructor leaves isSelected false.
     */
    public OptionImpl(String name, String value, Drawable icon, String desc, LockStatus lockStatus) {
        this.name = name;
        this.desc = desc;
        this.value = value;
        this.icon = icon;
        this.lockStatus = lockStatus;
    }


    /**
     * Return content description value
     *
     * @return content description value
     */
    @Override
    public String getContentDesc() {
        return contentDesc;
    }

    /**
     * Return description value
     *
     * @return description value
     */
    @Override
    public String getDesc() {
        return desc;
    }

    /**
     * Return icon
     *
     * @return icon
     */
    @Override
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Return LockStatus value
     *
     * @return LockStatus value
     */
    @Override
    public LockStatus getLockStatus() {
        return lockStatus;
    }

    /**
     * Return name
     *
     * @return name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Return next configuration
     *
     * @return next configuration
     */
    @Override
    public MenuConfiguration getNextLevelConfiguration() {
        return nextLevelConfiguration;
    }

    @Override
    public Drawable getSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public Drawable getSelectedTitleIcon() {
        return selectedTitleIcon;
    }

    @Override
    public Drawable getTitleIcon() {
        return titleIcon;
    }

    /**
     * Return value
     *
     * @return value
     */
    @Override
    public String getValue() {
        return value;
    }

    /**
     * Return view
     *
     * @return view
     */
    @Override
    public View getView() {
        return view;
    }

    /**
     * Return true if selected
     *
     * @return true if selected
     */
    @Override
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The method to set content description value
     *
     * @param contentDesc content description
     */
    public void setContentDesc(String contentDesc) {
        this.contentDesc = contentDesc;
    }

    /**
     * The method to set LockStatus
     *
     * @param lockStatus the flag of LockStatus
     */
    @Override
    public void setLockStatus(LockStatus lockStatus) {
        this.lockStatus = lockStatus;
    }

    /**
     * The method to set next configuration
     *
     * @param nextLevelConfiguration used for 2-level menu
     */
    public void setNextLevelConfiguration(MenuConfiguration nextLevelConfiguration) {
        this.nextLevelConfiguration = nextLevelConfiguration;
    }

    /**
     * The method to set select status
     *
     * @param selected the flag of selected
     */
    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSelectedIcon(Drawable selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public void setSelectedTitleIcon(Drawable selectedTitleIcon) {
        this.selectedTitleIcon = selectedTitleIcon;
    }

    public void setTitleIcon(Drawable titleIcon) {
        this.titleIcon = titleIcon;
    }

    /**
     * The method to set view
     *
     * @param view the view of Option
     */
    @Override
    public void setView(View view) {
        this.view = view;
    }
}
