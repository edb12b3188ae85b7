package com.huawei.camera2.api.internal;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionData;
import com.huawei.camera2.api.plugin.constant.LockStatus;
import com.huawei.camera2.api.uicontroller.Location;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The builder for {@link com.huawei.camera2.api.plugin.configuration.OptionConfiguration}.
 */
public class OptionConfigurationBuilder extends ConfigurationBuilderBase {
    /**
     * The {@link #valueChangedListener}'s value.
     * @see MenuConfiguration.ValueChangedListener
     * @see OptionConfigurationBuilder#optionChangeListener(MenuConfiguration.ValueChangedListener)
     * @see OptionConfigurationBuilder#scrollBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#proScaleBar(OptionConfiguration.Type)
     */
    protected MenuConfiguration.ValueChangedListener valueChangedListener;

    /**
     * The defaultValue of the menu.
     * @see OptionConfigurationBuilder#defaultValue(String)
     * @see OptionConfigurationBuilder#scrollBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#proScaleBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#switchButton(Location)
     * @see OptionConfigurationBuilder#toggleButton(Location)
     */
    protected String defaultValue;

    /**
     * The icon of the menu.
     * @see OptionConfigurationBuilder#icon(Drawable)
     * @see OptionConfigurationBuilder#scrollBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#proScaleBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#switchButton(Location)
     * @see OptionConfigurationBuilder#toggleButton(Location)
     */
    protected Drawable icon;

    /**
     * The active icon.
     * @see OptionConfigurationBuilder#activeIcon(Drawable)
     * @see OptionConfigurationBuilder#scrollBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#proScaleBar(OptionConfiguration.Type)
     */
    protected Drawable activeIcon;

    /**
     * The title of the menu.
     * @see OptionConfigurationBuilder#title(String)
     * @see OptionConfigurationBuilder#scrollBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#proScaleBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#proRootMenu()
     * @see OptionConfigurationBuilder#switchButton(Location)
     * @see OptionConfigurationBuilder#toggleButton(Location)
     */
    protected String title;

    /**
     * Remark of a described toggle; null when none is set.
     */
    protected String remark;

    /**
     * The scaleStep of the menu.
     * @see OptionConfigurationBuilder#scaleStep(int)
     * @see OptionConfigurationBuilder#scrollBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#proScaleBar(OptionConfiguration.Type)
     */
    protected int scaleStep;

    /**
     * The isAlwaysShow of the menu.
     * @see OptionConfigurationBuilder#alwaysShow(boolean)
     * @see OptionConfigurationBuilder#scrollBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#proScaleBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#proRootMenu()
     * @see OptionConfigurationBuilder#switchButton(Location)
     * @see OptionConfigurationBuilder#toggleButton(Location)
     */
    protected boolean isAlwaysShow;

    /**
     * The isEnable of the menu.
     * @see OptionConfigurationBuilder#enable(boolean)
     * @see OptionConfigurationBuilder#scrollBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#proScaleBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#proRootMenu()
     * @see OptionConfigurationBuilder#switchButton(Location)
     * @see OptionConfigurationBuilder#toggleButton(Location)
     */
    protected boolean isEnable = true;
    /**
     * The isRotation of the menu.
     * @see OptionConfigurationBuilder#rotation(boolean)
     * @see OptionConfigurationBuilder#switchButton(Location)
     * @see OptionConfigurationBuilder#toggleButton(Location)
     */
    protected boolean isRotation = true;

    /**
     * The persistType of the menu.
     * @see OptionConfigurationBuilder#persistType(String)
     */
    protected String persistType = "persist_forever";

    /**
     * The options of the menu.
     * @see OptionConfigurationBuilder#option(OptionData)
     * @see OptionConfigurationBuilder#option(OptionConfigData, Drawable)
     * @see OptionConfigurationBuilder#option(OptionConfigData, Drawable, Drawable)
     * @see OptionConfigurationBuilder#option(OptionConfigData, Drawable, Drawable, LockStatus, MenuConfiguration)
     * @see OptionConfigurationBuilder#option(OptionConfigData, Drawable, MenuConfiguration)
     * @see OptionConfigurationBuilder#option(OptionConfigData, Drawable, LockStatus, MenuConfiguration)
     * @see OptionConfigurationBuilder#option(String, String)
     * @see OptionConfigurationBuilder#option(String, String, Drawable)
     * @see OptionConfigurationBuilder#option(String, String, Drawable, Drawable, String)
     * @see OptionConfigurationBuilder#option(String, String, Drawable, String)
     * @see OptionConfigurationBuilder#option(String, String, Drawable, String, String)
     * @see OptionConfigurationBuilder#option(String, String, LockStatus)
     * @see OptionConfigurationBuilder#option(String, String, String)
     * @see OptionConfigurationBuilder#option(String, String, String, LockStatus, MenuConfiguration)
     * @see OptionConfigurationBuilder#option(String, String, String, MenuConfiguration)
     * @see OptionConfigurationBuilder#options(OptionArrayConfigData, Drawable[])
     * @see OptionConfigurationBuilder#options(OptionArrayConfigData, Drawable[], String[], LockStatus[], MenuConfiguration[])
     * @see OptionConfigurationBuilder#options(OptionArrayConfigData, MenuConfiguration[])
     * @see OptionConfigurationBuilder#options(OptionArrayConfigData, LockStatus[], MenuConfiguration[])
     * @see OptionConfigurationBuilder#options(OptionArrayConfigData, String[], Drawable[])
     * @see OptionConfigurationBuilder#options(List)
     * @see OptionConfigurationBuilder#options(OptionData[])
     * @see OptionConfigurationBuilder#options(String[], int[])
     * @see OptionConfigurationBuilder#options(String[], Size[])
     * @see OptionConfigurationBuilder#options(String[], String[])
     * @see OptionConfigurationBuilder#options(String[], String[], Drawable[])
     * @see OptionConfigurationBuilder#options(String[], String[], Drawable[], Drawable[])
     * @see OptionConfigurationBuilder#options(String[], String[], Drawable[], Drawable[], MenuConfiguration[])
     * @see OptionConfigurationBuilder#options(String[], String[], Drawable[], Drawable[], Drawable[])
     * @see OptionConfigurationBuilder#options(String[], String[], Drawable[], String[])
     * @see OptionConfigurationBuilder#options(String[], String[], LockStatus[])
     * @see OptionConfigurationBuilder#options(String[], String[], LockStatus[], MenuConfiguration[])
     * @see OptionConfigurationBuilder#options(String[], String[], MenuConfiguration[])
     * @see OptionConfigurationBuilder#options(String[], String[], String[])
     * @see OptionConfigurationBuilder#options(String[], String[], String[], LockStatus[])
     * @see OptionConfigurationBuilder#options(String[], String[], String[], LockStatus[], MenuConfiguration[])
     * @see OptionConfigurationBuilder#scrollBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#proScaleBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#switchButton(Location)
     * @see OptionConfigurationBuilder#toggleButton(Location)
     */
    protected List<OptionConfiguration.Option> options = new CopyOnWriteArrayList<>();

    /**
     * The optionsConfiguration service of the menu.
     * @see OptionConfigurationBuilder#menuConfigurationService(MenuConfigurationService)
     * @see OptionConfigurationBuilder#proRootMenu()
     * @see OptionConfigurationBuilder#switchButton(Location)
     * @see OptionConfigurationBuilder#toggleButton(Location)
     */
    private MenuConfigurationService menuConfigurationService;

    /**
     * The optionsConfiguration rank.
     * @see OptionConfigurationBuilder#rank(int) 
     * @see OptionConfigurationBuilder#scrollBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#proScaleBar(OptionConfiguration.Type)
     * @see OptionConfigurationBuilder#proRootMenu()
     * @see OptionConfigurationBuilder#switchButton(Location)
     * @see OptionConfigurationBuilder#toggleButton(Location) 
     */
    private int rank = 0;

    /**
     * builder
     * @return OptionConfigurationBuilder
     */
    public static OptionConfigurationBuilder builder() {
        // Each call returns a new builder, so settings never leak between menus built from
        // separate builder() calls.
        return new OptionConfigurationBuilder();
    }

    // Adds an option that opens the given next level configuration.
    private OptionConfigurationBuilder option(OptionConfigData optionConfigData,MenuConfiguration menuConfiguration) {
        // There is no null check: a null optionConfigData throws NullPointerException. Options
        // added here carry a next level but no title icon.
        OptionImpl option = new OptionImpl(optionConfigData.getTitle(),optionConfigData.getValue(),optionConfigData.getDrawIcon(), optionConfigData.getDesc(),true);
        option.setSelectedIcon(optionConfigData.getSelectedIcon());
        option.setNextLevelConfiguration(menuConfiguration);
        this.options.add(option);
        return this;
    }

    /**
     * Set the active icon of the menu.
     *
     * @param activeIcon activeIcon
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder activeIcon(Drawable activeIcon) {
        this.activeIcon = activeIcon;
        return this;
    }

    /**
     * Set always show when using alwaysShow.
     *
     * @param isAlwaysShow true if you want the menu always show.
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder alwaysShow(boolean isAlwaysShow) {
        this.isAlwaysShow = isAlwaysShow;
        return this;
    }

    /**
     * Set the currentEntryType of the menu.
     * @param currentEntryType currentEntryType
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder currentEntryType(int currentEntryType) {
        this.currentEntryType = currentEntryType;
        return this;
    }

    /**
     * Set the defaultValue of the menu.
     *
     * @param defaultValue defaultValue
     * @return  OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder defaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /**
     * Set <code>isDistinguishMode</code>.
     *
     * @param isDistinguishMode isDistinguishMode
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder distinguishMode(boolean isDistinguishMode) {
        this.isDistinguishMode = isDistinguishMode;
        return this;
    }

    /**
     * Set whether the menu is enabled.
     *
     * @param isEnable true if you want the menu is enabled.
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder enable(boolean isEnable) {
        // It defaults to true, so menus are enabled unless this is called with false.
        this.isEnable = isEnable;
        return this;
    }

    /**
     * Set the icon of the menu.
     *
     * @param icon Icon 
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder icon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Set menuConfigurationService.
     * @param menuConfigurationService menuConfigurationService
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder menuConfigurationService(MenuConfigurationService menuConfigurationService) {
        this.menuConfigurationService = menuConfigurationService;
        return this;
    }

    /**
     * Set the name of the menu.
     *
     * @param name name
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param  optionConfigData optionConfigData
     * @param  imageDrawable imageDrawable
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder option(@NonNull OptionConfigData optionConfigData, Drawable imageDrawable) {
        // optionConfigData is read without a null check, so null throws NullPointerException.
        OptionImpl option = new OptionImpl(optionConfigData.getTitle(),optionConfigData.getValue(),optionConfigData.getDrawIcon(), optionConfigData.getDesc(),true);
        option.setSelectedIcon(optionConfigData.getSelectedIcon());
        option.setTitleIcon(imageDrawable);
        this.options.add(option);
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionConfigData optionConfigData
     * @param drawable drawable
     * @param selectedDrawable selectedDrawable
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder option(OptionConfigData optionConfigData, Drawable drawable, Drawable selectedDrawable) {
        // With null data nothing is added, and the return value is null, not this builder, so
        // chained calls must not follow a null argument.
        if(optionConfigData == null){
            return null;
        }
        OptionImpl option = new OptionImpl(optionConfigData.getTitle(),optionConfigData.getValue(),optionConfigData.getDrawIcon(), optionConfigData.getDesc(),true);
        option.setSelectedIcon(optionConfigData.getSelectedIcon());
        option.setTitleIcon(drawable);
        option.setSelectedTitleIcon(selectedDrawable);
        this.options.add(option);
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionConfigData optionConfigData
     * @param drawable drawable
     * @param selectedDrawable selectedDrawable
     * @param lockStatus lockStatus
     * @param menuConfiguration menuConfiguration
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder option(OptionConfigData optionConfigData, Drawable drawable, Drawable selectedDrawable, LockStatus lockStatus, MenuConfiguration menuConfiguration) {
        // Null data adds nothing and returns this builder, so chaining still works.
        if(optionConfigData == null){
            return this;
        }
        OptionImpl option = new OptionImpl(optionConfigData.getTitle(),optionConfigData.getValue(),optionConfigData.getDrawIcon(), optionConfigData.getDesc(),lockStatus);
        option.setSelectedIcon(optionConfigData.getSelectedIcon());
        option.setTitleIcon(drawable);
        option.setSelectedTitleIcon(selectedDrawable);
        // Options from this overload always start selected.
        option.setSelected(true);
        option.setNextLevelConfiguration(menuConfiguration);
        this.options.add(option);
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param  optionConfigData optionConfigData
     * @param  imageDrawable imageDrawable
     * @param  menuConfiguration menuConfiguration
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder option(@NonNull OptionConfigData optionConfigData, @NonNull Drawable imageDrawable, @NonNull MenuConfiguration menuConfiguration) {
        OptionImpl option = new OptionImpl(optionConfigData.getTitle(),optionConfigData.getValue(),optionConfigData.getDrawIcon(), optionConfigData.getDesc(),true);
        option.setSelectedIcon(optionConfigData.getSelectedIcon());
        option.setTitleIcon(imageDrawable);
        option.setNextLevelConfiguration(menuConfiguration);
        this.options.add(option);
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionConfigData optionConfigData
     * @param imageDrawable imageDrawable
     * @param lockStatus lockStatus
     * @param menuConfiguration menuConfiguration
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder option(@NonNull OptionConfigData optionConfigData, @NonNull Drawable imageDrawable, @NonNull LockStatus lockStatus, @NonNull MenuConfiguration menuConfiguration) {
        OptionImpl option = new OptionImpl(optionConfigData.getTitle(),optionConfigData.getValue(),optionConfigData.getDrawIcon(), optionConfigData.getDesc(), lockStatus);
        option.setSelectedIcon(optionConfigData.getSelectedIcon());
        option.setTitleIcon(imageDrawable);
        // Options from this overload always start selected and carry a lock status.
        option.setSelected(true);
        option.setNextLevelConfiguration(menuConfiguration);
        this.options.add(option);
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionData the {@link OptionData} option for menu.
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder option(OptionData optionData) {
        OptionImpl option = new OptionImpl(optionData);
        this.options.add(option);
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param title the title for menu option.
     * @param value the value for menu option.
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder option(String title, String value) {
        // The cast to Drawable picks the (String, String, Drawable) overload. A bare null would be
        // ambiguous with the String and LockStatus variants.
        return this.option(title, value, (Drawable) null);
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param title the title for menu option.
     * @param value the value for menu option.
     * @param icon the icon for menu option.
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder option(String title, String value, Drawable icon) {
        // The null here is the content description.
        return this.option(title, value, icon, null);
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param title the title for menu option.
     * @param value the value for menu option.
     * @param icon the icon for menu option.
     * @param activeIcon the selected icon for menu option.
     * @param contentDescription the contentDescription for menu option.
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder option(String title, String value, Drawable icon, Drawable activeIcon, String contentDescription) {
        OptionImpl option = new OptionImpl(title, value, icon,contentDescription,true);
        option.setSelectedIcon(activeIcon);
        this.options.add(option);
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param title the title for menu option.
     * @param value the value for menu option.
     * @param icon the icon for menu option.
     * @param contentDescription the contentDescription for menu option.
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder option(String title, String value, Drawable icon, String contentDescription) {
        OptionImpl option = new OptionImpl(title, value, icon,contentDescription,true);
        this.options.add(option);
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param title the title for menu option.
     * @param value the value for menu option.
     * @param icon the icon for menu option.
     * @param contentDescription the contentDescription for menu option.
     * @param lastVal the content description set on the option afterwards
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder option(String title, String value, Drawable icon, String contentDescription, String lastVal) {
        OptionImpl option = new OptionImpl(title, value, icon,contentDescription,true);
        // lastVal is set after construction, so it is the content description setter's last word
        // for this option.
        option.setContentDesc(lastVal);
        this.options.add(option);
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param title the title for menu option.
     * @param value the value for menu option.
     * @param lockStatus the {@link LockStatus} for menu option.
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder option(String title, String value, LockStatus lockStatus) {
        // The option has no icon and no content description. Only its title, value and lock status
        // are set.
        OptionImpl option = new OptionImpl(title, value, null,null,lockStatus);
        this.options.add(option);
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param title the title for menu option.
     * @param value the value for menu option.
     * @param contentDescription the contentDescription for menu option.
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder option(String title, String value, String contentDescription) {
        OptionImpl option = new OptionImpl(title, value, contentDescription,true);
        this.options.add(option);
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param title the title for menu option.
     * @param value the value for menu option.
     * @param contentDescription the contentDescription for menu option.
     * @param nextLevelConfiguration nextLevelConfiguration
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder option(String title, String value, String contentDescription, MenuConfiguration nextLevelConfiguration) {
        OptionImpl option = new OptionImpl(title, value, contentDescription,nextLevelConfiguration, true);
        this.options.add(option);
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param title the title for menu option.
     * @param value the value for menu option.
     * @param contentDescription the contentDescription for menu option.
     * @param lockStatus the {@link LockStatus} for menu option.
     * @param nextLevelConfiguration nextLevelConfiguration
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder option(String title, String value, String contentDescription, LockStatus lockStatus, MenuConfiguration nextLevelConfiguration) {
        // The lock status is applied after construction, so it is what the option keeps.
        OptionImpl option = new OptionImpl(title, value, contentDescription,nextLevelConfiguration, true);
        option.setLockStatus(lockStatus);
        this.options.add(option);
        return this;
    }

    /**
     * Set the valueChangedListener of the menu.You can operate in it when
     * the value of the current menu has changed.
     *
     * @param valueChangedListener the valueChangedListener of the menu.
     *
     * @return OptionConfigurationBuilder
     *
     * @see MenuConfiguration.ValueChangedListener
     */
    public OptionConfigurationBuilder optionChangeListener(MenuConfiguration.ValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionArrayConfigData the {@link OptionArrayConfigData} option for menu.
     * @param imageDrawables imageDrawables
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(OptionArrayConfigData optionArrayConfigData,Drawable[] imageDrawables) {
        if (optionArrayConfigData != null && optionArrayConfigData.getValues() != null && imageDrawables != null) {
            // The loop count comes only from the values array. The titles, icons, selected icons,
            // title icons and imageDrawables must each have at least as many entries, or indexing
            // throws ArrayIndexOutOfBoundsException. Only the values array and imageDrawables are
            // checked for null here.
            int count = optionArrayConfigData.getValues().length;
            for (int i = 0; i < count; ++i) {
                OptionConfigData optionConfigData = new OptionConfigData();
                optionConfigData.setTitle(optionArrayConfigData.getTitles()[i]);
                optionConfigData.setValue(optionArrayConfigData.getValues()[i]);
                optionConfigData.setDrawIcon(optionArrayConfigData.getIcons()[i]);
                optionConfigData.setSelectedIcon(optionArrayConfigData.getSelectedIcons()[i]);
                optionConfigData.setDesc(null);
                // This calls the three-argument OptionConfigData overload. The title icon comes
                // from the array data and imageDrawables[i] becomes the selected title icon.
                this.option(optionConfigData, optionArrayConfigData.getTitleIcons()[i],imageDrawables[i]);
            }
        }
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionArrayConfigData the {@link OptionArrayConfigData} option for menu.
     * @param imageDrawables imageDrawables
     * @param contentDescriptions contentDescriptions
     * @param lockStatus lockStatus
     * @param nextLevelConfiguration nextLevelConfiguration
     *
     * @return OptionConfigurationBuilder
     */
    @SuppressFBWarnings({ "RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE" })
    public OptionConfigurationBuilder options(OptionArrayConfigData optionArrayConfigData, Drawable[] imageDrawables,String[] contentDescriptions,LockStatus[] lockStatus,MenuConfiguration[] nextLevelConfiguration) {
        if (optionArrayConfigData != null && optionArrayConfigData.getValues() != null) {
            // Only optionArrayConfigData and its values are checked. contentDescriptions,
            // imageDrawables, lockStatus and nextLevelConfiguration are indexed directly, so they
            // must be non-null and at least as long as the values array.
            int count = optionArrayConfigData.getValues().length;
            for (int i = 0; i < count; ++i) {
                OptionConfigData optionConfigData = new OptionConfigData();
                optionConfigData.setTitle(optionArrayConfigData.getTitles()[i]);
                optionConfigData.setValue(optionArrayConfigData.getValues()[i]);
                optionConfigData.setDrawIcon(optionArrayConfigData.getIcons()[i]);
                optionConfigData.setSelectedIcon(optionArrayConfigData.getSelectedIcons()[i]);
                optionConfigData.setDesc(contentDescriptions[i]);
                // This calls the five-argument overload. It also marks every option created here
                // as selected and attaches the matching next-level configuration.
                this.option(optionConfigData, optionArrayConfigData.getTitleIcons()[i],imageDrawables[i], lockStatus[i], nextLevelConfiguration[i]);
            }
        }
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionArrayConfigData the {@link OptionArrayConfigData} option for menu.
     * @param nextLevelConfiguration nextLevelConfiguration
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(OptionArrayConfigData optionArrayConfigData, MenuConfiguration[] nextLevelConfiguration) {
        if (optionArrayConfigData != null && optionArrayConfigData.getValues() != null && nextLevelConfiguration != null) {
            // The loop length comes from the values array. The titles, icons, selected icons,
            // title icons and nextLevelConfiguration arrays must all be at least this long.
            int count = optionArrayConfigData.getValues().length;
            for (int i = 0; i < count; ++i) {
                OptionConfigData optionConfigData = new OptionConfigData();
                optionConfigData.setTitle(optionArrayConfigData.getTitles()[i]);
                optionConfigData.setValue(optionArrayConfigData.getValues()[i]);
                optionConfigData.setDrawIcon(optionArrayConfigData.getIcons()[i]);
                optionConfigData.setSelectedIcon(optionArrayConfigData.getSelectedIcons()[i]);
                optionConfigData.setDesc(null);
                // This calls the three-argument overload with a title icon and a next-level
                // configuration. Options created this way are not marked selected.
                this.option(optionConfigData, optionArrayConfigData.getTitleIcons()[i],nextLevelConfiguration[i]);
            }
        }
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionArrayConfigData the {@link OptionArrayConfigData} option for menu.
     * @param lockStatuses lockStatuses
     * @param nextLevelConfiguration nextLevelConfiguration
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(@NonNull OptionArrayConfigData optionArrayConfigData, @NonNull LockStatus[] lockStatuses, @NonNull MenuConfiguration[] nextLevelConfiguration) {
        // There is no null check here. A null values array throws NullPointerException, and every
        // other array must be at least as long as the values array.
        int count = optionArrayConfigData.getValues().length;
        for (int i = 0; i < count; ++i) {
            OptionConfigData optionConfigData = new OptionConfigData();
            optionConfigData.setTitle(optionArrayConfigData.getTitles()[i]);
            optionConfigData.setValue(optionArrayConfigData.getValues()[i]);
            optionConfigData.setDrawIcon(optionArrayConfigData.getIcons()[i]);
            optionConfigData.setSelectedIcon(optionArrayConfigData.getSelectedIcons()[i]);
            optionConfigData.setDesc(null);
            // The LockStatus overload marks each option selected, the same as the five-argument
            // variant.
            this.option(optionConfigData, optionArrayConfigData.getTitleIcons()[i],lockStatuses[i], nextLevelConfiguration[i]);
        }
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionArrayConfigData the {@link OptionArrayConfigData} option for menu.
     * @param contentDescriptions contentDescriptions
     * @param imageDrawables imageDrawables
     *
     * @return OptionConfigurationBuilder
     */
    @SuppressFBWarnings({ "RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE" })
    public OptionConfigurationBuilder options(OptionArrayConfigData optionArrayConfigData, String[] contentDescriptions,Drawable[] imageDrawables) {
        if (optionArrayConfigData != null && optionArrayConfigData.getValues() != null) {
            // contentDescriptions and imageDrawables are not checked for null. They must be at
            // least as long as the values array.
            int count = optionArrayConfigData.getValues().length;
            for (int i = 0; i < count; ++i) {
                OptionConfigData optionConfigData = new OptionConfigData();
                optionConfigData.setTitle(optionArrayConfigData.getTitles()[i]);
                optionConfigData.setValue(optionArrayConfigData.getValues()[i]);
                optionConfigData.setDrawIcon(optionArrayConfigData.getIcons()[i]);
                optionConfigData.setSelectedIcon(optionArrayConfigData.getSelectedIcons()[i]);
                optionConfigData.setDesc(contentDescriptions[i]);
                // imageDrawables[i] becomes the selected title icon, while the title icon comes
                // from the array data.
                this.option(optionConfigData, optionArrayConfigData.getTitleIcons()[i],imageDrawables[i]);
            }
        }
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionDataList the {@link List<OptionData>} options for menu.
     * @return OptionConfigurationBuilder
     * @see List<OptionData>
     */
    public OptionConfigurationBuilder options(@NonNull List<OptionData> optionDataList) {
        // A null list throws NullPointerException. Each element is added in list order through
        // option(OptionData).
        for (OptionData option:optionDataList) {
            this.option(option);
        }
        return this;
    }

    /**
     * Add the optiones of the menu.
     * If you have a menu with three optiones(off,on.auto),use this
     * API three times.
     *
     * @param optionData the {@link OptionData} options for menu.
     * @return OptionConfigurationBuilder
     * @see OptionData
     */
    public OptionConfigurationBuilder options(OptionData[] optionData) {
        // A null array adds nothing and returns the builder unchanged.
        if (optionData == null) {
            return this;
        }
        for (OptionData option : optionData) {
            this.option(option);
        }
        return this;
    }

    /**
     * Add the optiones of the menu.
     * If you have a menu with three optiones(off,on.auto),use this
     * API three times.
     *
     * @param optionLabelRes the titles for menu option.
     * @param optionValueRes the values for menu option.
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(String[] optionLabelRes, int[] optionValueRes) {
        // The length comes from the values array, so the labels array must be at least as long.
        // Each int becomes its decimal string, so 30 becomes "30".
        for(int index = 0; index < optionValueRes.length; ++index) {
            this.option(optionLabelRes[index], Integer.toString(optionValueRes[index]));
        }

        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionLabelRes the titles for menu option.
     * @param optionSize the sizes for menu option.
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(String[] optionLabelRes, Size[] optionSize) {
        for(int index = 0; index < optionSize.length; ++index) {
            // The value is width, "x", then height. For example, a Size of 1920 by 1080 gives the
            // value "1920x1080".
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(optionSize[index].getWidth());
            stringBuilder.append("x");
            stringBuilder.append(optionSize[index].getHeight());
            String value = stringBuilder.toString();
            this.option(optionLabelRes[index], value);
        }

        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionLabelRes the titles for menu option.
     * @param optionValueRes the values for menu option.
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(String[] optionLabelRes, String[] optionValueRes) {
        // The labels array must be at least as long as the values array. A null values array
        // throws NullPointerException.
        for(int index = 0; index < optionValueRes.length; ++index) {
            this.option(optionLabelRes[index], optionValueRes[index]);
        }

        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionLabelRes the titles for menu option.
     * @param optionValueRes the values for menu option.
     * @param imageDrawables imageDrawables
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(String[] optionLabelRes, String[] optionValueRes, Drawable[] imageDrawables) {
        for(int index = 0; index < optionValueRes.length; ++index) {
            // The trailing null picks the (String, String, Drawable, String) overload, so each
            // option gets no content description.
            this.option(optionLabelRes[index], optionValueRes[index], imageDrawables[index],null);
        }

        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionLabelRes the titles for menu option.
     * @param optionValueRes the values for menu option.
     * @param imageDrawables imageDrawables
     * @param selectDrawables selectDrawables
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(String[] optionLabelRes, String[] optionValueRes, Drawable[] imageDrawables, Drawable[] selectDrawables) {
        for(int index = 0; index < optionValueRes.length; ++index) {
            // The trailing null fills the contentDescription parameter of the five-argument
            // Drawable overload.
            this.option(optionLabelRes[index], optionValueRes[index], imageDrawables[index], selectDrawables[index],null);
        }

        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionLabelRes the titles for menu option.
     * @param optionValueRes the values for menu option.
     * @param imageDrawables imageDrawables
     * @param selectDrawables selectDrawables
     * @param titleIcons titleIcons
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(String[] optionLabelRes, String[] optionValueRes, Drawable[] imageDrawables, Drawable[] selectDrawables, Drawable[] titleIcons) {
        // All five arrays are indexed by the values array's length, so each must be at least that
        // long.
        for(int index = 0; index < optionValueRes.length; ++index) {
            OptionConfigData optionConfigData = new OptionConfigData();
            optionConfigData.setTitle(optionLabelRes[index]);
            optionConfigData.setValue(optionValueRes[index]);
            optionConfigData.setDrawIcon(imageDrawables[index]);
            optionConfigData.setSelectedIcon(selectDrawables[index]);
            optionConfigData.setDesc(null);
            // This goes through option(OptionConfigData, Drawable), so titleIcons[index] becomes
            // the title icon and no next level is set.
            this.option(optionConfigData, titleIcons[index]);
        }

        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionLabelRes the titles for menu option.
     * @param optionValueRes the values for menu option.
     * @param imageDrawables imageDrawables
     * @param selectDrawables selectDrawables
     * @param nextLevelConfiguration nextLevelConfiguration
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(String[] optionLabelRes, String[] optionValueRes, Drawable[] imageDrawables, Drawable[] selectDrawables, MenuConfiguration[] nextLevelConfiguration) {
        for(int index = 0; index < optionValueRes.length; ++index) {
            OptionConfigData optionConfigData = new OptionConfigData();
            optionConfigData.setTitle(optionLabelRes[index]);
            optionConfigData.setValue(optionValueRes[index]);
            optionConfigData.setDrawIcon(imageDrawables[index]);
            optionConfigData.setSelectedIcon(selectDrawables[index]);
            optionConfigData.setDesc(null);
            // This is the private overload. It attaches a next-level configuration and sets no
            // title icon.
            this.option(optionConfigData, nextLevelConfiguration[index]);
        }

        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionLabelRes the titles for menu option.
     * @param optionValueRes the values for menu option.
     * @param imageDrawables imageDrawables
     * @param contentDescriptions contentDescriptions
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(String[] optionLabelRes, String[] optionValueRes, Drawable[] imageDrawables, String[] contentDescriptions) {
        for(int index = 0; index < optionValueRes.length; ++index) {
            // contentDescriptions[index] goes to the constructor, and the trailing null is passed
            // as lastVal to setContentDesc afterwards.
            this.option(optionLabelRes[index], optionValueRes[index], imageDrawables[index], contentDescriptions[index],null);
        }

        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionLabelRes the titles for menu option.
     * @param optionValueRes the values for menu option.
     * @param nextLevelConfiguration nextLevelConfiguration
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(String[] optionLabelRes, String[] optionValueRes, MenuConfiguration[] nextLevelConfiguration) {
        for(int index = 0; index < optionValueRes.length; ++index) {
            // The null is the content description. Because the last argument is a
            // MenuConfiguration, the (String, String, String, MenuConfiguration) overload is
            // chosen.
            this.option(optionLabelRes[index], optionValueRes[index], null, nextLevelConfiguration[index]);
        }
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionLabelRes the titles for menu option.
     * @param optionValueRes the values for menu option.
     * @param lockStatuses   lockStatuses
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(String[] optionLabelRes, String[] optionValueRes, LockStatus[] lockStatuses) {
        for (int index = 0; index < optionValueRes.length; ++index) {
            // The three arrays are indexed together, so lockStatuses must be at least as long as
            // the values array.
            this.option(optionLabelRes[index], optionValueRes[index], lockStatuses[index]);
        }

        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionLabelRes the titles for menu option.
     * @param optionValueRes the values for menu option.
     * @param lockStatuses   lockStatuses
     * @param nextLevelConfiguration nextLevelConfiguration
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(String[] optionLabelRes, String[] optionValueRes, LockStatus[] lockStatuses, MenuConfiguration[] nextLevelConfiguration) {
        for(int index = 0; index < optionValueRes.length; ++index) {
            // The null is the content description, which selects the overload that also sets the
            // lock status and next level.
            this.option(optionLabelRes[index], optionValueRes[index], null, lockStatuses[index], nextLevelConfiguration[index]);
        }
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionLabelRes the titles for menu option.
     * @param optionValueRes the values for menu option.
     * @param contentDescriptions the content descriptions for menu option.
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(String[] optionLabelRes, String[] optionValueRes, String[] contentDescriptions) {
        // A null values array adds nothing. The other arrays are not checked and must be at least
        // as long as the values array.
        if(optionValueRes == null){
            return this;
        }
        for(int index = 0; index < optionValueRes.length; ++index) {
           this.option(optionLabelRes[index], optionValueRes[index], contentDescriptions[index]);
        }
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionLabelRes the titles for menu option.
     * @param optionValueRes the values for menu option.
     * @param contentDescriptions the content descriptions for menu option.
     * @param lockStatuses lockStatuses
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(String[] optionLabelRes, String[] optionValueRes, String[] contentDescriptions, LockStatus[] lockStatuses) {
        // A null values array returns early. Each option gets its lock status and no next-level
        // configuration.
        if(optionValueRes == null){
            return this;
        }
            for(int index = 0; index < optionValueRes.length; ++index) {
                this.option(optionLabelRes[index], optionValueRes[index], contentDescriptions[index], lockStatuses[index], null);
            }
        return this;
    }

    /**
     * Add the options of the menu.
     * If you have a menu with three options(off,on.auto),use this
     * API three times.
     *
     * @param optionLabelRes the titles for menu option.
     * @param optionValueRes the values for menu option.
     * @param contentDescriptions the content descriptions for menu option.
     * @param lockStatuses lockStatuses
     * @param nextLevelConfiguration nextLevelConfiguration
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder options(String[] optionLabelRes, String[] optionValueRes, String[] contentDescriptions, LockStatus[] lockStatuses, MenuConfiguration[] nextLevelConfiguration) {
        // A null values array returns early. All four other arrays must be at least as long as the
        // values array.
        if(optionValueRes == null){
            return this;
        }
        for(int index = 0; index < optionValueRes.length; ++index) {
            this.option(optionLabelRes[index], optionValueRes[index], contentDescriptions[index], lockStatuses[index], nextLevelConfiguration[index]);
        }
        return this;
    }

    /**
     * Set the persistType of the menu.
     * @param persistType persistType
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder persistType(String persistType) {
        // Unless this is called, the default "persist_forever" is used.
        this.persistType = persistType;
        return this;
    }

    /**
     * sharedPreferences
     * @param preferences SharedPreferences
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder preferences(SharedPreferences preferences) {
        this.preferences = preferences;
        return this;
    }

    /**
     * The optionsConfiguration of root menu, using builder pattern to
     * build it.
     *
     * @return OptionConfiguration
     */
    public OptionConfiguration proRootMenu() {
        OptionConfigurationRankData rankData = new OptionConfigurationRankData();
        rankData.setRank(this.rank);
        // The location and type are fixed here, unlike proScaleBar, which takes the type from its
        // caller.
        rankData.setLocation(Location.PRO_MENU);
        rankData.setType(OptionConfiguration.Type.PRO_MENU_ITEM);
        rankData.setName(this.name);
        rankData.setPersistType(this.persistType);
        rankData.setSupportedCamera(this.supportedCamera);
        rankData.setSupportedEntryType(this.supportedEntryType);
        rankData.setDistinguishMode(this.isDistinguishMode);
        rankData.setCurrentEntryType(this.currentEntryType);
        rankData.setPreferences(this.preferences);

        OptionConfigurationMenuData menuData = new OptionConfigurationMenuData();
        menuData.setTitle(this.title);
        menuData.setIcon(this.icon);
        menuData.setEnable(this.isEnable);
        // Same shared list as in the other factory methods. Building a second configuration from
        // this builder passes the same options list again.
        menuData.setOptions(this.options);
        menuData.setValue(this.defaultValue);
        menuData.setListener(this.valueChangedListener);
        menuData.setMenuConfigurationService(this.menuConfigurationService);
        menuData.setAlwaysShow(this.isAlwaysShow);

        // The builder's own options list is handed over, not a copy made here. The same list
        // therefore reaches every configuration built from this builder, and options added later
        // are added to that same list.
        OptionConfigurationImpl optionConfiguration = new OptionConfigurationImpl(rankData, menuData, this.activeIcon, this.scaleStep);
        // Every factory method finishes with updateSelection(false) before returning, so callers
        // never get a configuration on which this step has not run.
        optionConfiguration.updateSelection(false);
        return optionConfiguration;
    }

    /**
     * The optionsConfiguration of the PRO menu, using builder pattern to
     * build it.
     *
     * @param type the {@link OptionConfiguration.Type} of the configuration.
     *
     * @return OptionConfiguration
     */
    public OptionConfiguration proScaleBar(OptionConfiguration.Type type) {
        OptionConfigurationRankData rankData = new OptionConfigurationRankData();
        rankData.setRank(this.rank);
        // The location is always PRO_MENU. The type given by the caller tells this apart from
        // proRootMenu, which always uses PRO_MENU_ITEM.
        rankData.setLocation(Location.PRO_MENU);
        rankData.setType(type);
        rankData.setName(this.name);
        rankData.setPersistType(this.persistType);
        rankData.setSupportedCamera(this.supportedCamera);
        rankData.setSupportedEntryType(this.supportedEntryType);
        rankData.setDistinguishMode(this.isDistinguishMode);
        rankData.setCurrentEntryType(this.currentEntryType);
        rankData.setPreferences(this.preferences);

        OptionConfigurationMenuData menuData = new OptionConfigurationMenuData();
        menuData.setTitle(this.title);
        menuData.setIcon(this.icon);
        menuData.setEnable(this.isEnable);
        menuData.setOptions(this.options);
        menuData.setValue(this.defaultValue);
        menuData.setListener(this.valueChangedListener);
        menuData.setMenuConfigurationService(this.menuConfigurationService);
        menuData.setAlwaysShow(this.isAlwaysShow);

        OptionConfigurationImpl optionConfiguration = new OptionConfigurationImpl(rankData, menuData, this.activeIcon, this.scaleStep);
        optionConfiguration.updateSelection(false);
        return optionConfiguration;
    }

    /**
     * Set the rank of the optionConfiguration.
     *
     *
     * @param rank the rank of the optionConfiguration.
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder rank(int rank) {
        // The rank defaults to 0. Every factory method copies it into the rank data.
        this.rank = rank;
        return this;
    }

    /**
     * rotation
     * @param isRotation true to open rotation false to close rotation
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder rotation(boolean isRotation) {
        // It defaults to true. Only switchButton and toggleButton pass it on.
        this.isRotation = isRotation;
        return this;
    }

    /**
     * Set the scaleStep of the menu.
     *
     * @param scaleStep the scale's steps in scale bar.
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder scaleStep(int scaleStep) {
        // Only scrollBar, proScaleBar and proRootMenu pass this to the configuration.
        this.scaleStep = scaleStep;
        return this;
    }

    /**
     * The optionsConfiguration of effect bar, using builder pattern to
     * build it.
     *
     * @param type the {@link OptionConfiguration.Type} of the configuration.
     *
     * @return OptionConfiguration
     */
    public OptionConfiguration scrollBar(OptionConfiguration.Type type) {
        OptionConfigurationRankData rankData = new OptionConfigurationRankData();
        rankData.setRank(this.rank);
        // Effect bar configurations always use Location.EFFECT_BAR. Only the type comes from the
        // caller.
        rankData.setLocation(Location.EFFECT_BAR);
        rankData.setType(type);
        rankData.setName(this.name);
        rankData.setPersistType(this.persistType);
        rankData.setSupportedCamera(this.supportedCamera);
        rankData.setSupportedEntryType(this.supportedEntryType);
        rankData.setDistinguishMode(this.isDistinguishMode);
        rankData.setCurrentEntryType(this.currentEntryType);
        rankData.setPreferences(this.preferences);

        OptionConfigurationMenuData menuData = new OptionConfigurationMenuData();
        menuData.setTitle(this.title);
        menuData.setIcon(this.icon);
        menuData.setEnable(this.isEnable);
        menuData.setOptions(this.options);
        menuData.setValue(this.defaultValue);
        menuData.setListener(this.valueChangedListener);
        menuData.setMenuConfigurationService(this.menuConfigurationService);
        menuData.setAlwaysShow(this.isAlwaysShow);

        OptionConfigurationImpl optionConfiguration = new OptionConfigurationImpl(rankData, menuData, this.activeIcon, this.scaleStep);
        optionConfiguration.updateSelection(false);
        return optionConfiguration;
    }

    /**
     * setOptions to OptionConfiguration.
     * @param optionConfiguration OptionConfiguration
     * @return OptionConfiguration
     */
    public OptionConfiguration setOptionsToConfiguration(OptionConfiguration optionConfiguration){
        if(optionConfiguration != null){
            // The builder's options list replaces whatever options the configuration had. A null
            // configuration is returned as null, and nothing is set.
            optionConfiguration.setOptions(this.options);
        }
        return optionConfiguration;
    }

    /**
     * Set the supportedCamera of the menu.
     * @param supportedCamera this optionConfiguration's supportedCameras
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder supportedCamera(int supportedCamera) {
        this.supportedCamera = supportedCamera;
        return this;
    }

    /**
     * Set this menu's supportedEntryType.
     * @param supportedEntryType supportedEntryType
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder supportedEntryType(int supportedEntryType) {
        this.supportedEntryType = supportedEntryType;
        return this;
    }

    /**
     * Set the remark shown under the title of a described toggle.
     *
     * @param remark the remark
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder remark(String remark) {
        this.remark = remark;
        return this;
    }

    /**
     * The optionsConfiguration of a toggle item that shows a remark under its title, using
     * builder pattern to build it.
     *
     * @param location {@link Location}, the part the toggle will show in.
     *
     * @return OptionConfiguration
     */
    public OptionConfiguration describedToggle(Location location) {
        OptionConfigurationRankData rankData = new OptionConfigurationRankData();
        rankData.setRank(this.rank);
        rankData.setLocation(location);
        rankData.setType(OptionConfiguration.Type.DESCRIBED_TOGGLE_ITEM);
        rankData.setName(this.name);
        rankData.setPersistType(this.persistType);
        rankData.setSupportedCamera(this.supportedCamera);
        rankData.setSupportedEntryType(this.supportedEntryType);
        rankData.setDistinguishMode(this.isDistinguishMode);
        rankData.setCurrentEntryType(this.currentEntryType);
        rankData.setPreferences(this.preferences);

        OptionConfigurationMenuData menuData = new OptionConfigurationMenuData();
        menuData.setTitle(this.title);
        menuData.setIcon(this.icon);
        menuData.setEnable(this.isEnable);
        menuData.setRotation(this.isRotation);
        menuData.setOptions(this.options);
        menuData.setValue(this.defaultValue);
        menuData.setListener(this.valueChangedListener);
        menuData.setMenuConfigurationService(this.menuConfigurationService);
        menuData.setAlwaysShow(this.isAlwaysShow);

        // The remark constructor keeps the remark set on this builder.
        OptionConfigurationImpl optionConfiguration = new OptionConfigurationImpl(rankData, menuData, this.remark);
        optionConfiguration.updateSelection(false);
        return optionConfiguration;
    }

    /**
     * The optionsConfiguration of switch button, using builder pattern to
     * build it.
     *
     * @param location {@link Location}, the part the switch button will show in.
     *
     * @return OptionConfiguration
     */
    public OptionConfiguration switchButton(Location location) {
        OptionConfigurationRankData rankData = new OptionConfigurationRankData();
        rankData.setRank(this.rank);
        rankData.setLocation(location);
        rankData.setType(OptionConfiguration.Type.SWITCH_ITEM);
        rankData.setName(this.name);
        rankData.setPersistType(this.persistType);
        rankData.setSupportedCamera(this.supportedCamera);
        rankData.setSupportedEntryType(this.supportedEntryType);
        rankData.setDistinguishMode(this.isDistinguishMode);
        rankData.setCurrentEntryType(this.currentEntryType);
        rankData.setPreferences(this.preferences);

        OptionConfigurationMenuData menuData = new OptionConfigurationMenuData();
        menuData.setTitle(this.title);
        menuData.setIcon(this.icon);
        menuData.setEnable(this.isEnable);
        menuData.setRotation(this.isRotation);
        menuData.setOptions(this.options);
        menuData.setValue(this.defaultValue);
        menuData.setListener(this.valueChangedListener);
        menuData.setMenuConfigurationService(this.menuConfigurationService);
        menuData.setAlwaysShow(this.isAlwaysShow);

        // Switch buttons use the two-argument constructor, so activeIcon and scaleStep set on this
        // builder are not passed on. Rotation is passed only here and in toggleButton.
        OptionConfigurationImpl optionConfiguration = new OptionConfigurationImpl(rankData, menuData);
        optionConfiguration.updateSelection(false);
        return optionConfiguration;
    }

    /**
     * Set the title of the menu.
     *
     * @param title the title of the menu.
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder title(String title) {
        this.title = title;
        return this;
    }

    /**
     * The optionsConfiguration of toggle button, using builder pattern to
     * build it.
     *
     * @param location {@link Location}, the part the toggle button will show in.
     *
     * @return OptionConfiguration
     */
    public OptionConfiguration toggleButton(Location location) {
        OptionConfigurationRankData rankData = new OptionConfigurationRankData();
        rankData.setRank(this.rank);
        rankData.setLocation(location);
        rankData.setType(OptionConfiguration.Type.TOGGLE_BUTTON);
        rankData.setName(this.name);
        rankData.setPersistType(this.persistType);
        rankData.setSupportedCamera(this.supportedCamera);
        rankData.setSupportedEntryType(this.supportedEntryType);
        rankData.setDistinguishMode(this.isDistinguishMode);
        rankData.setCurrentEntryType(this.currentEntryType);
        rankData.setPreferences(this.preferences);

        OptionConfigurationMenuData menuData = new OptionConfigurationMenuData();
        menuData.setTitle(this.title);
        menuData.setIcon(this.icon);
        menuData.setEnable(this.isEnable);
        menuData.setRotation(this.isRotation);
        menuData.setOptions(this.options);
        menuData.setValue(this.defaultValue);
        menuData.setListener(this.valueChangedListener);
        menuData.setMenuConfigurationService(this.menuConfigurationService);
        menuData.setAlwaysShow(this.isAlwaysShow);

        // Like switchButton, this uses the two-argument constructor: activeIcon and scaleStep are
        // ignored, while isRotation is passed through menuData.
        OptionConfigurationImpl optionConfiguration = new OptionConfigurationImpl(rankData, menuData);
        optionConfiguration.updateSelection(false);
        return optionConfiguration;
    }

    /**
     * The optionsConfiguration of a toggle item, using builder pattern to build it.
     *
     * @param location {@link Location}, the part the toggle item will show in.
     *
     * @return OptionConfiguration
     */
    public OptionConfiguration toggle(Location location) {
        return menuItem(location, OptionConfiguration.Type.TOGGLE_ITEM);
    }

    /**
     * The optionsConfiguration of a single choice item, using builder pattern to build it.
     *
     * @param location {@link Location}, the part the single choice item will show in.
     *
     * @return OptionConfiguration
     */
    public OptionConfiguration singleChoice(Location location) {
        return menuItem(location, OptionConfiguration.Type.SINGLE_CHOICE_ITEM);
    }

    /**
     * The optionsConfiguration of a pop-up button group, using builder pattern to build it.
     *
     * @param location {@link Location}, the part the pop-up group will show in.
     *
     * @return OptionConfiguration
     */
    public OptionConfiguration popupButtonGroup(Location location) {
        return menuItem(location, OptionConfiguration.Type.POP_UP_ITEM);
    }

    private OptionConfiguration menuItem(Location location, OptionConfiguration.Type type) {
        OptionConfigurationRankData rankData = new OptionConfigurationRankData();
        rankData.setRank(this.rank);
        rankData.setLocation(location);
        rankData.setType(type);
        rankData.setName(this.name);
        rankData.setPersistType(this.persistType);
        rankData.setSupportedCamera(this.supportedCamera);
        rankData.setSupportedEntryType(this.supportedEntryType);
        rankData.setDistinguishMode(this.isDistinguishMode);
        rankData.setCurrentEntryType(this.currentEntryType);
        rankData.setPreferences(this.preferences);

        OptionConfigurationMenuData menuData = new OptionConfigurationMenuData();
        menuData.setTitle(this.title);
        menuData.setIcon(this.icon);
        menuData.setEnable(this.isEnable);
        menuData.setOptions(this.options);
        menuData.setValue(this.defaultValue);
        menuData.setListener(this.valueChangedListener);
        menuData.setMenuConfigurationService(this.menuConfigurationService);
        menuData.setAlwaysShow(this.isAlwaysShow);

        OptionConfigurationImpl optionConfiguration = new OptionConfigurationImpl(rankData, menuData);
        optionConfiguration.updateSelection(false);
        return optionConfiguration;
    }
}
