package com.huawei.camera2.api.plugin.configuration;

import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.View;

import com.huawei.camera2.api.plugin.constant.LockStatus;

import java.util.List;

/**
 * menu plugin configuration
 */
public interface OptionConfiguration extends MenuConfiguration {

    /**
     * Replaces the option list; defaultValue is the value used when none is persisted.
     */
    void updateOptions(List<OptionData> list, String defaultValue);

    /**
     * Replaces the option list from parallel lists read index by index: titles, values, icons,
     * descriptions and content descriptions. When needToSelectOption is true the value is
     * reselected against the new options, otherwise it is kept.
     */
    void updateOptions(List<String> titles, List<String> values, List<Drawable> icons, List<String> descs,
            List<String> contentDescs, String defaultValue, boolean needToSelectOption);

    /**
     * names, options and icons are parallel arrays read index by index, so they should be of equal
     * length.
     */
    void updateOptions(String[] names, String[] options, Drawable[] icons);

    void updateOptions(String[] names, String[] options, Drawable[] icons, Drawable[] selectedIcons, String defaultValue);


    /**
     * update data
     *
     * @param names        menu what need updates
     * @param options      option value
     * @param defaultValue the default value
     */
    void updateOptions(String[] names, String[] options, String defaultValue);

    /**
     * contentDescs are accessibility descriptions, parallel to names and options.
     */
    void updateOptions(String[] names, String[] options, String[] contentDescs);

    /**
     * Numeric or Size option values are passed in place of strings; names stay the display labels.
     */
    void updateOptions(String[] names, int[] options, String defaultValue);

    void updateOptions(String[] names, Size[] options, String defaultValue);

    /**
     * Replaces the options with ready-made Option objects.
     */
    void setOptions(List<Option> options);

    /**
     * get the drawable
     *
     * @return the drawable
     */
    Drawable getIcon();

    /**
     * Sets the icon returned by getIcon.
     */
    void setIcon(Drawable icon);

    /**
     * get the drawable
     *
     * @return the drawable
     */
    Drawable getActiveIcon();

    /**
     * @return remark for some menu like item
     */
    String getRemark();

    /**
     * @param remark remark for some menu like item
     */
    void setRemark(String remark);

    /**
     * option menu style
     */
    enum Type
    {
        /**
         * The constant chosen decides how the option menu is rendered; rendering code may depend
         * on their order.
         */
        TOGGLE_ITEM,
        DESCRIBED_TOGGLE_ITEM,
        SINGLE_CHOICE_ITEM,
        FOLD_ITEM,
        POP_UP_ITEM,
        SWITCH_ITEM,
        MULTI_BUTTON_ITEM,
        PRO_MENU_ITEM,
        PRO_SCALE_IMAGE,
        PRO_SCALE_TEXT,
        PRO_TEXT_VIEW,
        RECYLE_IMAGE_ITEM,
        OPTION_VALUE_SCROLL,
        TOGGLE_BUTTON,
        OPTION_IMAGE_SCROLL,
        ROTATE_OPTION_IMAGE_SCROLL,
        OPTION_SEEK_BAR,
    }

    /**
     * One selectable entry; getNextLevelConfiguration returns the submenu opened by this entry, or
     * null when there is none.
     */
    interface Option {
        Drawable getIcon();

        Drawable getTitleIcon();

        Drawable getSelectedIcon();

        Drawable getSelectedTitleIcon();

        String getName();

        String getValue();

        String getDesc();

        String getContentDesc();

        /**
         * Views used to pressed
         *
         * @return The registered view of option
         */
        View getView();

        void setView(View view);

        boolean isSelected();

        void setSelected(boolean isSelected);

        MenuConfiguration getNextLevelConfiguration();

        LockStatus getLockStatus();

        void setLockStatus(LockStatus lockStatus);
    }

    /**
     * Placeholder option with no data: empty strings for the name and descriptions, but a null
     * value, null icons and view, never selected and UNLOCKABLE.
     */
    class NullOption implements Option {
        @Override
        public Drawable getIcon() {
            return null;
        }

        @Override
        public Drawable getTitleIcon() {
            return null;
        }

        @Override
        public Drawable getSelectedIcon() {
            return null;
        }

        @Override
        public Drawable getSelectedTitleIcon() {
            return null;
        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public String getValue() {
            // Unlike the name, the value is null, so callers comparing values must handle null.
            return null;
        }

        @Override
        public String getDesc() {
            return "";
        }

        @Override
        public String getContentDesc() {
            return "";
        }

        @Override
        public View getView() {
            return null;
        }

        @Override
        public void setView(View view) {

        }

        @Override
        public boolean isSelected() {
            return false;
        }

        @Override
        public void setSelected(boolean isSelected) {

        }

        @Override
        public MenuConfiguration getNextLevelConfiguration() {
            return null;
        }

        @Override
        public LockStatus getLockStatus() {
            return LockStatus.UNLOCKABLE;
        }

        @Override
        public void setLockStatus(LockStatus lockStatus) {

        }
    }

    /**
     * set the listener of option value changes
     *
     * @param listener the listener to notify
     */
    void setOptionChangeListener(MenuConfiguration.ValueChangedListener listener);

    /**
     * Step size used by scale-style options.
     */
    void setScaleStep(int step);

    int getScaleStep();

    /**
     * set the menu title
     */
    void setTitle(String title);

    /**
     * get option menu style
     *
     * @return the style
     */
    Type getType();

    List<Option> getOptions();

    /**
     * Returns the persisted value without checking it against the current options.
     */
    String getPersistedValueWithoutOptionCheck();

    /**
     * @return the second view of the menu
     */
    View getSecondView();

    /**
     * @param view the second view of the menu
     */
    void setSecondView(View view);

    /**
     * @param isAlwaysShow The first option item will always show in option item list
     */
    void setAlwaysShow(boolean isAlwaysShow);

    /**
     * @return The first option item will always show in option item list
     */
    boolean getIsAlwaysShow();

    /**
     * Returns the option currently selected.
     */
    Option getSelectedOption();

    /**
     * Controls whether a menu with only one option is still shown.
     */
    void setShowSingleOption(boolean isShowSingle);

    boolean isShowSingleOption();

    /**
     * When true, a persisted value matching no option falls back to the nearest option value.
     */
    void setUseNearestValueIfPersistValueNotMatch(boolean isUseNearestValueIfPersistValueNotMatch);
}
