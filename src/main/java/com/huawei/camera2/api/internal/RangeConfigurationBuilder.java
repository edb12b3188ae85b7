package com.huawei.camera2.api.internal;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.ZoomChoice;

import java.util.List;

/**
 * Fluent builder that collects settings and turns them into a RangeConfiguration through seekBar,
 * horizontalSeekBar or opticalZoomBar. Each of those calls makes a new RangeConfigurationImpl from
 * the fields as they are at that moment, so one builder can produce several configurations. Later
 * setter calls never reach a configuration that was already built.
 */
public class RangeConfigurationBuilder extends ConfigurationBuilderBase {
    /**
     * seek bar change listener for changed value
     */
    protected RangeConfiguration.ShownValueListener shownValueListener;
    protected RangeConfiguration.AnimationChangedListener animationChangedListener;
    protected MenuConfiguration.ValueChangedListener valueChangedListener;
    protected MenuConfiguration.HalTagChangedListener halTagChangedListener;

    protected String title;
    protected String defaultValue;
    protected String persistType;
    protected int valueDescriptionType;
    protected int seekBarMinMaxUiType;
    protected String valueDescription;
    protected String seekBarMinValue;
    protected String seekBarMidValue;
    protected String seekBarSubMidValue;
    protected String seekBarThirdMidValue;
    protected String seekBarMaxValue;
    protected String seekBarStepValue;
    protected String seekBarDiffValue;
    protected String minusString;
    protected String plusString;
    protected String minusDescription;
    protected String plusDescription;
    protected String extraInfo;
    protected boolean isSeekBarTipVisible;
    protected boolean isSeekBarLevelVisible;
    protected boolean isSeekBarFadeAble;
    protected boolean isStretchByWidth;

    protected Drawable seekBarProgressDrawable;
    protected Drawable seekBarMinusDrawable;
    protected Drawable seekBarPlusDrawable;
    protected Drawable seekBarThumbDrawable;
    /**
     * Goes to the RangeConfigurationImpl constructor, unlike the other drawables, which are
     * applied through setters afterwards.
     */
    protected Drawable seekBarActiveThumbDrawable;

    protected boolean isValueVisible;
    protected boolean isAlwaysShow;
    /**
     * Set through setChoiceRatio and handed over by horizontalSeekBar and opticalZoomBar only.
     */
    protected List<ZoomChoice> choiceRatio;

    /**
     * Private with no getter, so subclasses reach it only through the copy into the configuration.
     */
    private MenuConfigurationService menuConfigurationService;

    /**
     * Handed over only by opticalZoomBar.
     */
    private List<ZoomChoice> defaultQuickChoices;

    /**
     * Package-private rather than protected, so only code in this package can read or change it
     * directly.
     */
    boolean isNeedStopUpMid;

    /**
     * Passed to the RangeConfigurationImpl constructor, not through a setter, so it is fixed when
     * the configuration is created.
     */
    private int rank;

    /**
     * RangeConfiguration default constructor
     */
    public RangeConfigurationBuilder() {
        // Defaults apply until a setter overrides them. Values are persisted forever, the min/max
        // UI type is 2, the bar may fade, tip and level are hidden, the bar does not stretch by
        // width, and rank 0 is used.
        persistType = "persist_forever";
        seekBarMinMaxUiType = 2;
        isSeekBarTipVisible = false;
        isSeekBarLevelVisible = false;
        isSeekBarFadeAble = true;
        isStretchByWidth = false;
        // Defaults to true but reaches a configuration only through opticalZoomBar.
        isNeedStopUpMid = true;
        rank = 0;
    }

    /**
     * Get Builder instance
     *
     * @return local instance
     */
    public static RangeConfigurationBuilder builder() {
        // Returns a new builder each time, with the constructor defaults, so builders never share
        // state.
        return new RangeConfigurationBuilder();
    }

    /**
     * Copies every shared builder field onto a freshly constructed configuration and returns that
     * same instance. Each field is handed over as stored: the builder copies no list or drawable
     * itself, and null fields are passed through as null.
     */
    private RangeConfigurationImpl setRangeConfigurationImpl(RangeConfigurationImpl rangeConfiguration) {
        rangeConfiguration.setName(name);
        rangeConfiguration.setExtraInfo(extraInfo);
        rangeConfiguration.setPersistType(persistType);
        rangeConfiguration.setSupportedCamera(supportedCamera);
        rangeConfiguration.setSupportedEntryType(supportedEntryType);
        rangeConfiguration.setDistinguishMode(isDistinguishMode);
        rangeConfiguration.setCurrentEntryType(currentEntryType);
        rangeConfiguration.setPreferences(preferences);
        rangeConfiguration.setTitle(title);
        // Runs after setPreferences, setName and setPersistType, so the default value is applied
        // to a configuration that already has its storage and key settings.
        rangeConfiguration.changeDefaultValue(defaultValue);
        rangeConfiguration.setValueChangedListener(valueChangedListener);
        rangeConfiguration.setHalTagChangedListener(halTagChangedListener);
        rangeConfiguration.setAnimationChangedListener(animationChangedListener);
        rangeConfiguration.setShownValueListener(shownValueListener);
        rangeConfiguration.setSeekBarMinSize(seekBarMinValue);
        rangeConfiguration.setSeekBarMidSize(seekBarMidValue);
        rangeConfiguration.setSeekBarMaxSize(seekBarMaxValue);
        rangeConfiguration.setSeekBarStepValue(seekBarStepValue);
        rangeConfiguration.setSeekBarDiffValue(seekBarDiffValue);
        rangeConfiguration.setSeekBarSubMidValue(seekBarSubMidValue);
        rangeConfiguration.setSeekBarThirdMidValue(seekBarThirdMidValue);
        rangeConfiguration.setSeekBarProgressDrawable(seekBarProgressDrawable);
        rangeConfiguration.setSeekBarMinusDrawable(seekBarMinusDrawable);
        rangeConfiguration.setSeekBarPlusDrawable(seekBarPlusDrawable);
        rangeConfiguration.setMinusString(minusString);
        rangeConfiguration.setPlusString(plusString);
        rangeConfiguration.setMinusDescription(minusDescription);
        rangeConfiguration.setPlusDescription(plusDescription);
        rangeConfiguration.setValueDescription(valueDescription);
        rangeConfiguration.setValueDescriptionType(valueDescriptionType);
        rangeConfiguration.setSeekBarThumbDrawable(seekBarThumbDrawable);
        rangeConfiguration.setSeekBarMinMaxUiType(seekBarMinMaxUiType);
        rangeConfiguration.setSeekBarTipVisibility(isSeekBarTipVisible);
        rangeConfiguration.setSeekBarLevelVisibility(isSeekBarLevelVisible);
        rangeConfiguration.setSeekBarFadeAbility(isSeekBarFadeAble);
        rangeConfiguration.setStretchByWidth(isStretchByWidth);
        rangeConfiguration.setMenuConfigurationService(menuConfigurationService);
        rangeConfiguration.setValueVisible(isValueVisible);
        rangeConfiguration.setIsAlwaysShow(isAlwaysShow);
        // Must stay last so that it sees every value assigned above. Moving it earlier would
        // refresh against listeners, preferences or ranges that are not set yet.
        rangeConfiguration.refreshValue();
        return rangeConfiguration;
    }

    /**
     * configure the menu item to be always displayed
     *
     * @param isAlwaysShow configure the menu item to be always displayed
     * @return this builder
     */
    public RangeConfigurationBuilder alwaysShow(boolean isAlwaysShow) {
        // Defaults to false, so the item is always shown only after this is called with true.
        this.isAlwaysShow = isAlwaysShow;
        return this;
    }

    /**
     * input listener of animation change for RangeConfiguration builder
     *
     * @param animationChangedListener animation listener for building
     * @return this builder
     */
    public RangeConfigurationBuilder animationChangedListener(
            RangeConfiguration.AnimationChangedListener animationChangedListener) {
        this.animationChangedListener = animationChangedListener;
        return this;
    }

    /**
     * input current Entry Type
     *
     * @param currentEntryType  current Entry type
     * @return this builder
     */
    public RangeConfigurationBuilder currentEntryType(int currentEntryType) {
        // Writes the field inherited from ConfigurationBuilderBase. The value is copied to the
        // configuration only when one of the factory methods runs.
        this.currentEntryType = currentEntryType;
        return this;
    }

    /**
     * input default value for RangeConfiguration builder
     *
     * @param defaultValue default value for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder defaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /**
     * Distinguish mode
     *
     * @param isDistinguishMode distinguish mode
     * @return this builder
     */
    public RangeConfigurationBuilder distinguishMode(boolean isDistinguishMode) {
        // Inherited field, forwarded through setDistinguishMode at build time.
        this.isDistinguishMode = isDistinguishMode;
        return this;
    }

    /**
     * input extraInfo value for RangeConfiguration builder
     *
     * @param extraInfo extraInfo value for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder extraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    /**
     * create horizontal seek bar for general
     *
     * @param seekBarLocation type for SeekBar position
     * @param seekBarType type for SeekBar view
     * @return the created configuration
     */
    public RangeConfiguration horizontalSeekBar(final Location seekBarLocation,
                                                final RangeConfiguration.Type seekBarType) {
        // The caller picks the bar type here, unlike seekBar and opticalZoomBar, which fix
        // SEEK_BAR_ITEM and OPTICAL_ZOOM_BAR_ITEM.
        RangeConfigurationImpl rangeConfiguration = setRangeConfigurationImpl(
            new RangeConfigurationImpl(rank, seekBarLocation, seekBarType, seekBarActiveThumbDrawable));
        // In this factory updateSelection runs before setChoiceRatio, so the selection is computed
        // before choiceRatio reaches the configuration. Keep this order in mind before relying on
        // the ratio at selection time.
        rangeConfiguration.updateSelection(false);
        rangeConfiguration.setChoiceRatio(choiceRatio);
        return rangeConfiguration;
    }

    /**
     * menu config service  for RangeConfiguration builder
     *
     * @param menuConfigurationService menu config service for config builder
     * @return this builder
     */
    public RangeConfigurationBuilder menuConfigurationService(MenuConfigurationService menuConfigurationService) {
        this.menuConfigurationService = menuConfigurationService;
        return this;
    }

    /**
     * minus desc String for RangeConfiguration builder
     *
     * @param minusDescription minus desc String for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder minusDescription(String minusDescription) {
        this.minusDescription = minusDescription;
        return this;
    }

    /**
     * minus String for RangeConfiguration builder
     *
     * @param minusString minus String for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder minusString(String minusString) {
        this.minusString = minusString;
        return this;
    }

    /**
     * input menu name for RangeConfiguration builder
     *
     * @param name menu name for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder name(String name) {
        // Inherited field, applied through setName before the default value and the refresh.
        this.name = name;
        return this;
    }

    /**
     *  if needStopUpMid
     *
     * @param isNeedStopUpMid if needStopUpMid
     * @return this builder
     */
    public RangeConfigurationBuilder needStopUpMid(boolean isNeedStopUpMid) {
        this.isNeedStopUpMid = isNeedStopUpMid;
        return this;
    }

    /**
     * create big seek bar for optic zoom
     *
     * @param seekBarLocation type for SeekBar position
     * @return the created configuration
     */
    public RangeConfiguration opticalZoomBar(final Location seekBarLocation) {
        RangeConfigurationImpl rangeConfiguration = setRangeConfigurationImpl(new RangeConfigurationImpl(rank,
            seekBarLocation, RangeConfiguration.Type.OPTICAL_ZOOM_BAR_ITEM, seekBarActiveThumbDrawable));
        // Only this factory passes isNeedStopUpMid and defaultQuickChoices on. Configurations
        // built by seekBar or horizontalSeekBar never receive them, whatever was set on the
        // builder.
        rangeConfiguration.setNeedStopUpMid(isNeedStopUpMid);
        rangeConfiguration.setChoiceRatio(choiceRatio);
        rangeConfiguration.setDefaultQuickChoices(defaultQuickChoices);
        // Here updateSelection runs after the choice ratio and quick choices are set, so the
        // selection is computed with both lists in place.
        rangeConfiguration.updateSelection(false);
        return rangeConfiguration;
    }

    /**
     * input optionValue change listener  for RangeConfiguration builder
     *
     * @param halTagChangedListener HalTagChangedListener for config builder
     * @return this builder
     */
    public RangeConfigurationBuilder optionChangeListener(
            MenuConfiguration.HalTagChangedListener halTagChangedListener) {
        this.halTagChangedListener = halTagChangedListener;
        return this;
    }

    /**
     * input optionValue change listener  for RangeConfiguration builder
     *
     * @param valueChangedListener ValueChangedListener  for config builder
     * @return this builder
     */
    public RangeConfigurationBuilder optionChangeListener(
            MenuConfiguration.ValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
        return this;
    }

    /**
     * input persistType value for RangeConfiguration builder
     *
     * @param persistType persistType value for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder persistType(String persistType) {
        // Replaces the persist_forever default. A null argument is passed through to the
        // configuration as null.
        this.persistType = persistType;
        return this;
    }

    /**
     * plus desc String for RangeConfiguration builder
     *
     * @param plusDescription plus desc String for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder plusDescription(String plusDescription) {
        this.plusDescription = plusDescription;
        return this;
    }

    /**
     * plus String for RangeConfiguration builder
     *
     * @param plusString plus String for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder plusString(String plusString) {
        this.plusString = plusString;
        return this;
    }

    /**
     * input preferences for RangeConfiguration builder
     *
     * @param preferences preferences for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder preferences(SharedPreferences preferences) {
        // Inherited field. It is set on the configuration before changeDefaultValue and
        // refreshValue, both of which run later in the copy.
        this.preferences = preferences;
        return this;
    }

    /**
     * menu rank for RangeConfiguration builder
     *
     * @param rank menu rank for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder rank(int rank) {
        this.rank = rank;
        return this;
    }

    /**
     * create normal seek bar for common seek
     *
     * @param seekBarLocation UI location item
     * @return the created configuration
     */
    public RangeConfiguration seekBar(final Location seekBarLocation) {
        // This path never passes choiceRatio or defaultQuickChoices, even if they were set on the
        // builder.
        RangeConfigurationImpl rangeConfiguration = setRangeConfigurationImpl(new RangeConfigurationImpl(rank,
            seekBarLocation, RangeConfiguration.Type.SEEK_BAR_ITEM, seekBarActiveThumbDrawable));
        rangeConfiguration.updateSelection(false);
        return rangeConfiguration;
    }

    /**
     * input seek bar active Thumb Drawable for RangeConfiguration builder
     *
     * @param seekBarActiveThumbDrawable seek bar active Thumb Drawable for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarActiveThumbDrawable(Drawable seekBarActiveThumbDrawable) {
        this.seekBarActiveThumbDrawable = seekBarActiveThumbDrawable;
        return this;
    }

    /**
     * seek bar diff Value  for RangeConfiguration builder
     *
     * @param seekBarDiffValue seek bar diff Value  for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarDiffValue(String seekBarDiffValue) {
        this.seekBarDiffValue = seekBarDiffValue;
        return this;
    }

    /**
     * input seek bar fade-able for RangeConfiguration builder
     *
     * @param seekBarFadeAble seek bar fade-able for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarFadeAbility(boolean seekBarFadeAble) {
        // Defaults to true, so calling this with false is the only way to stop fading.
        this.isSeekBarFadeAble = seekBarFadeAble;
        return this;
    }

    /**
     * input seek bar level visible for RangeConfiguration builder
     *
     * @param seekBarLevelVisible seek bar level visible for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarLevelVisibility(boolean seekBarLevelVisible) {
        this.isSeekBarLevelVisible = seekBarLevelVisible;
        return this;
    }

    /**
     * input seek bar maximum Value
     *
     * @param seekBarMaxValue seek bar maximum Value
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarMaxValue(String seekBarMaxValue) {
        this.seekBarMaxValue = seekBarMaxValue;
        return this;
    }

    /**
     * input seek bar mid Value
     *
     * @param seekBarMidValue seek bar mid Value
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarMidValue(String seekBarMidValue) {
        // The min, mid, max, step and diff values stay strings here. The builder parses none of
        // them and passes them through as given.
        this.seekBarMidValue = seekBarMidValue;
        return this;
    }

    /**
     * input seek bar min/max UI type
     *
     * @param seekBarMinMaxUiType seek bar min/max UI type
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarMinMaxUiType(int seekBarMinMaxUiType) {
        // Replaces the default of 2.
        this.seekBarMinMaxUiType = seekBarMinMaxUiType;
        return this;
    }

    /**
     * input seek bar minimum Value
     *
     * @param seekBarMinValue seek bar minimum Value
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarMinValue(String seekBarMinValue) {
        this.seekBarMinValue = seekBarMinValue;
        return this;
    }

    /**
     * input seek bar minus state Drawable
     *
     * @param seekBarMinusDrawable  seek bar minus state Drawable
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarMinusDrawable(Drawable seekBarMinusDrawable) {
        this.seekBarMinusDrawable = seekBarMinusDrawable;
        return this;
    }

    /**
     * input seek bar plus state Drawable
     *
     * @param seekBarPlusDrawable  seek bar plus state Drawable
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarPlusDrawable(Drawable seekBarPlusDrawable) {
        this.seekBarPlusDrawable = seekBarPlusDrawable;
        return this;
    }

    /**
     * input seek bar progress Drawable
     *
     * @param seekBarProgressDrawable seek bar progress Drawable
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarProgressDrawable(Drawable seekBarProgressDrawable) {
        this.seekBarProgressDrawable = seekBarProgressDrawable;
        return this;
    }

    /**
     * input seek bar step Value
     *
     * @param seekBarStepValue seek bar step Value
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarStepValue(String seekBarStepValue) {
        this.seekBarStepValue = seekBarStepValue;
        return this;
    }

    /**
     * input seek bar sub mid Value
     *
     * @param seekBarSubMidValue seek bar sub mid Value
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarSubMidValue(String seekBarSubMidValue) {
        // Kept on the builder but not passed on by setRangeConfigurationImpl or by any factory
        // method.
        this.seekBarSubMidValue = seekBarSubMidValue;
        return this;
    }

    /**
     * input seek bar third mid Value
     *
     * @param seekBarThirdMidValue seek bar third mid Value
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarThirdMidValue(String seekBarThirdMidValue) {
        // Kept on the builder but not passed on by setRangeConfigurationImpl or by any factory
        // method.
        this.seekBarThirdMidValue = seekBarThirdMidValue;
        return this;
    }

    /**
     * input seek bar thumb Drawable
     *
     * @param seekBarThumbDrawable seek bar thumb Drawable
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarThumbDrawable(Drawable seekBarThumbDrawable) {
        this.seekBarThumbDrawable = seekBarThumbDrawable;
        return this;
    }

    /**
     * input seek bar tip visible for RangeConfiguration builder
     *
     * @param seekBarTipVisible seek bar tip visible for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder seekBarTipVisibility(boolean seekBarTipVisible) {
        this.isSeekBarTipVisible = seekBarTipVisible;
        return this;
    }

    /**
     * set choiceRatio
     *
     * @param choiceRatio the list of value descriptions
     * @return  this builder
     */
    public RangeConfigurationBuilder setChoiceRatio(List<ZoomChoice> choiceRatio) {
        this.choiceRatio = choiceRatio;
        return this;
    }

    /**
     * set setDefaultQuickChoices
     *
     * @param defaultQuickChoices the list of DefaultQuickChoices descriptions
     * @return  this builder
     */
    public RangeConfigurationBuilder setDefaultQuickChoices(List<ZoomChoice> defaultQuickChoices) {
        this.defaultQuickChoices = defaultQuickChoices;
        return this;
    }

    /**
     * input seek bar listener of value displayed
     *
     * @param shownValueListener seek bar listener of value displayed
     * @return  this builder
     */
    public RangeConfigurationBuilder shownValueListener(RangeConfiguration.ShownValueListener shownValueListener) {
        this.shownValueListener = shownValueListener;
        return this;
    }

    /**
     * Is stretch by width for RangeConfiguration builder
     *
     * @param isStretchByWidth boolean for if stretch the UI by width
     * @return  this builder
     */
    public RangeConfigurationBuilder stretchByWidth(boolean isStretchByWidth) {
        this.isStretchByWidth = isStretchByWidth;
        return this;
    }

    /**
     * Supported camera device for RangeConfiguration builder
     *
     * @param supportedCamera supported camera device for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder supportedCamera(int supportedCamera) {
        // Inherited field, forwarded unchanged at build time.
        this.supportedCamera = supportedCamera;
        return this;
    }

    /**
     * Supported entry type for RangeConfiguration builder
     *
     * @param supportedEntryType Supported entry type for RangeConfiguration builder
     * @return this builder
     */
    public RangeConfigurationBuilder supportedEntryType(int supportedEntryType) {
        // Inherited field, forwarded unchanged at build time.
        this.supportedEntryType = supportedEntryType;
        return this;
    }

    /**
     * input menu name to title for RangeConfiguration builder
     *
     * @param title menu name to title for RangeConfiguration builder
     * @return  this builder
     */
    public RangeConfigurationBuilder title(String title) {
        this.title = title;
        return this;
    }

    /**
     * input seek bar description for value
     *
     * @param valueDescription seek bar description for value
     * @return  this builder
     */
    public RangeConfigurationBuilder valueDescription(String valueDescription) {
        this.valueDescription = valueDescription;
        return this;
    }

    /**
     * input seek bar type of description for value
     *
     * @param valueDescriptionType seek bar type of description for value
     * @return  this builder
     */
    public RangeConfigurationBuilder valueDescriptionType(int valueDescriptionType) {
        // Starts at 0, the int default, when never called.
        this.valueDescriptionType = valueDescriptionType;
        return this;
    }

    /**
     * input seek bar value  for RangeConfiguration builder
     *
     * @param isValueVisible seek bar value  for RangeConfiguration builder
     * @return  this builder
     */
    public RangeConfigurationBuilder valueVisible(boolean isValueVisible) {
        // Defaults to false, so the value stays hidden unless this is called with true.
        this.isValueVisible = isValueVisible;
        return this;
    }
}
