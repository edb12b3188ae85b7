/*
 * Holds one camera menu setting: its option list, current value, default value and the preference
 * entry that stores that value. The constructors copy fields from the rank and menu data holders
 * and load the first value through getValue, which reads the stored string and keeps it only when
 * it matches an option value. changeValue, refreshValue and the updateOptions overloads change the
 * value or the options and keep each option's selected flag equal to whether its value matches.
 * They report to the menu service with codes 1, 2 and 3 respectively. update posts a pass over the
 * change listeners to the main thread.
 */
package com.huawei.camera2.api.internal;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionData;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PersistInfo;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class OptionConfigurationImpl implements OptionConfiguration {
    private static final String TAG = OptionConfigurationImpl.class.getSimpleName();
    private final int rank;
    private final Location location;
    /**
     * Replaced by the constructors and setOptions; the updateOptions overloads clear and refill
     * whichever list is held, so a list handed in from outside is modified in place.
     */
    private List<Option> options = new CopyOnWriteArrayList<>();
    /**
     * Current value; changeValue and setValue accept strings that match no option, in which case
     * updateSelection leaves every option unselected.
     */
    private String value;
    private OptionConfiguration.Type type;
    private String name;
    private String title;
    /**
     * Fallback when no stored value matches; changeDefaultValue replaces it without touching
     * value, while updateOptions replaces it and can reload value from it.
     */
    private String defaultValue;
    private Drawable icon;
    private Drawable activeIcon;
    private boolean isEnable;
    private boolean isRotation;
    private ValueChangedListener valueChangedListener;
    private View view;
    private View secondView;
    private UiElement uiElement;
    private boolean isVisible = true;
    private int scaleStep;
    /**
     * Copy-on-write, so the pass in notifyRunnable iterates over a snapshot and is not disturbed
     * by listeners added during it.
     */
    private List<MenuConfigurationChangeListener> menuConfigurationChangeListeners = new CopyOnWriteArrayList<>();
    private boolean isConfigGray;
    private boolean isShowSingleOption = false;
    /**
     * When true, getValue falls back to the numerically nearest option value instead of the
     * default if the stored string matches no option.
     */
    private boolean isUseNearestValue = false;

    /** Whether the current value was reported by the HAL rather than set by the user. */
    private boolean isFromHal;

    /**
     * The value "persist_never" makes getValue, getValueWithoutOptionCheck and persist skip
     * preferences entirely.
     */
    private String persistType;

    private boolean isAlwaysShow;
    private int supportedCamera;
    private boolean isDistinguishMode;

    private int currentEntryType;

    private int supportedEntryType;

    private SharedPreferences preferences;

    private String remark;

    private MenuConfigurationService menuConfigurationService;

    /**
     * Bound to the main looper, so listener callbacks posted by update run on the main thread.
     */
    private Handler notifyHandler = new Handler(Looper.getMainLooper());
    /**
     * Calls changed(this) on each registered listener; it is posted only through update.
     */
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (!CollectionUtil.isEmptyCollection(menuConfigurationChangeListeners)) {
                for (MenuConfiguration.MenuConfigurationChangeListener listener : menuConfigurationChangeListeners) {
                    listener.changed(OptionConfigurationImpl.this);
                }
            }
        }
    };

    /**
     * Delegates to the remark constructor with a null remark, so getRemark returns null until
     * setRemark is called.
     */
    public OptionConfigurationImpl(OptionConfigurationRankData optionConfigurationRankData,
                                   OptionConfigurationMenuData optionConfigurationMenuData) {
        this(optionConfigurationRankData, optionConfigurationMenuData, null);
    }

    /**
     * Unlike the remark constructor, this one leaves isRotation and isAlwaysShow at false and
     * derives the remark from the options.
     */
    public OptionConfigurationImpl(@NonNull OptionConfigurationRankData optionConfigurationRankData,
                                   @NonNull OptionConfigurationMenuData optionConfigurationMenuData,
                                   @NonNull Drawable activeIcon,
                                   int scaleStep) {
        this.rank = optionConfigurationRankData.getRank();
        this.location = optionConfigurationRankData.getLocation();
        this.type = optionConfigurationRankData.getType();
        this.name = optionConfigurationRankData.getName();
        this.persistType = optionConfigurationRankData.getPersistType();
        this.supportedCamera = optionConfigurationRankData.getSupportedCamera();
        this.supportedEntryType = optionConfigurationRankData.getSupportedEntryType();
        this.isDistinguishMode = optionConfigurationRankData.isDistinguishMode();
        this.currentEntryType = optionConfigurationRankData.getCurrentEntryType();
        this.preferences = optionConfigurationRankData.getPreferences();

        this.title = optionConfigurationMenuData.getTitle();
        this.icon = optionConfigurationMenuData.getIcon();
        this.isEnable = optionConfigurationMenuData.isEnable();
        this.options = optionConfigurationMenuData.getOptions();
        this.defaultValue = optionConfigurationMenuData.getValue();
        this.valueChangedListener = optionConfigurationMenuData.getListener();
        this.menuConfigurationService = optionConfigurationMenuData.getMenuConfigurationService();

        this.activeIcon = activeIcon;
        this.scaleStep = scaleStep;

        this.view = null;
        // Option selected flags are not synced to the loaded value here, so the remark below
        // reflects whichever option the menu data already marked selected, or the NullOption
        // fallback if none.
        this.value = getValue(defaultValue);

        // set remark, default use selected option's name
        this.remark = getSelectedOption().getName();
    }

    public OptionConfigurationImpl(@NonNull OptionConfigurationRankData optionConfigurationRankData,
                                   @NonNull OptionConfigurationMenuData optionConfigurationMenuData,
                                   @NonNull String remark) {
        this.rank = optionConfigurationRankData.getRank();
        this.location = optionConfigurationRankData.getLocation();
        this.type = optionConfigurationRankData.getType();
        this.name = optionConfigurationRankData.getName();
        this.persistType = optionConfigurationRankData.getPersistType();
        this.supportedCamera = optionConfigurationRankData.getSupportedCamera();
        this.supportedEntryType = optionConfigurationRankData.getSupportedEntryType();
        this.isDistinguishMode = optionConfigurationRankData.isDistinguishMode();
        this.currentEntryType = optionConfigurationRankData.getCurrentEntryType();
        this.preferences = optionConfigurationRankData.getPreferences();

        this.title = optionConfigurationMenuData.getTitle();
        this.icon = optionConfigurationMenuData.getIcon();
        this.isEnable = optionConfigurationMenuData.isEnable();
        this.isRotation = optionConfigurationMenuData.isRotation();
        this.options = optionConfigurationMenuData.getOptions();
        this.defaultValue = optionConfigurationMenuData.getValue();
        this.valueChangedListener = optionConfigurationMenuData.getListener();
        this.menuConfigurationService = optionConfigurationMenuData.getMenuConfigurationService();
        this.isAlwaysShow = optionConfigurationMenuData.isAlwaysShow();

        this.remark = remark;

        this.view = null;
        // Loads the stored value, falling back to defaultValue; as in the other constructor,
        // option selected flags are left as supplied.
        this.value = getValue(defaultValue);
    }

    private void addOption(String name, String displayString) {
        // New options start selected; each updateOptions overload that calls this resets every
        // flag through updateSelection afterwards.
        Option option = new OptionImpl(name, displayString, (Drawable) null, null, true);
        this.options.add(option);
    }

    private void addOption(String name, String displayString, Drawable icon) {
        Option option = new OptionImpl(name, displayString, icon, null, true);
        this.options.add(option);
    }

    /**
     * Parses the stored string and every option value as floats and returns the option value with
     * the smallest absolute difference; ties keep the earlier option because the comparison is
     * strict. Example: options 1, 2 and 4 with stored 3.1 give differences 2.1, 1.1 and 0.9, so
     * "4" is returned. Options that fail to parse are skipped, and an unparsable stored string or
     * no parsable option yields defaultValue.
     */
    private static String getNearestValue(List<OptionConfiguration.Option> options, String persistValue,
                                          String defaultValue) {
        float persistValueFloat;
        try {
            persistValueFloat = Float.parseFloat(persistValue);
        } catch (NumberFormatException e) {
            Log.error(TAG, "getNearestValue NumberFormatException " + defaultValue);
            return defaultValue;
        }
        String nearestValue = defaultValue;
        float minimumOfDValue = Float.MAX_VALUE;
        for (OptionConfiguration.Option option : options) {
            String optionValue = option.getValue();
            try {
                float optionValueFloat = Float.parseFloat(optionValue);
                float dValue = Math.abs(optionValueFloat - persistValueFloat);
                if (dValue < minimumOfDValue) {
                    minimumOfDValue = dValue;
                    nearestValue = optionValue;
                }
            } catch (NumberFormatException e) {
                Log.error(TAG, "getNearestValue NumberFormatException " + e.getMessage());
            }
        }
        ValueUtil.debugLog("getNearestValue ", nearestValue, TAG);
        return nearestValue;
    }

    /**
     * Resolves the value to use: the stored string if it exactly equals some option value,
     * otherwise the nearest numeric option when isUseNearestValue is set, otherwise the argument.
     * The key is the name, or a mode-specific name built from currentEntryType when
     * isDistinguishMode is true, and PreferencesUtil receives the field defaultValue as its own
     * fallback.
     */
    private String getValue(String defaultValue) {
        if ("persist_never".equals(persistType)) {
            return defaultValue;
        }

        PersistInfo persistInfo = new PersistInfo();
        String newName = isDistinguishMode ? PreferencesUtil.getPersistNameByMode(name, currentEntryType) : name;
        persistInfo.setPersistType(persistType);
        persistInfo.setName(newName);
        String persistValue = PreferencesUtil.readString(preferences,
                persistInfo, supportedCamera, supportedEntryType, this.defaultValue);
        // Exact string match only, so a stored "1.0" does not match an option "1" and can only be
        // accepted through the nearest-value step.
        if (isValidValue(persistValue)) {
            return persistValue;
        }
        if (isUseNearestValue && this.options != null) {
            return getNearestValue(this.options, persistValue, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Same lookup as getValue but returns whatever PreferencesUtil gives back, even a string no
     * option holds.
     */
    private String getValueWithoutOptionCheck(String defaultValue) {
        if ("persist_never".equals(persistType)) {
            return defaultValue;
        }

        PersistInfo persistInfo = new PersistInfo();
        String newName = isDistinguishMode ? PreferencesUtil.getPersistNameByMode(name, currentEntryType) : name;
        persistInfo.setPersistType(persistType);
        persistInfo.setName(newName);
        return PreferencesUtil.readString(preferences, persistInfo, supportedCamera, supportedEntryType, this.defaultValue);
    }

    /**
     * True only for a non-null string equal to the value of some current option; an empty option
     * list rejects everything.
     */
    private boolean isValidValue(String value) {
        if (value == null) {
            return false;
        }
        for (Option opt : options) {
            if (value.equals(opt.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports only when the menu service also implements MenuConfigurationListener; otherwise
     * nothing happens. Codes come from changeValue (1), refreshValue (2) and updateOptions (3).
     */
    private void notifyConfigurationChange(int reason) {
        if (this.menuConfigurationService != null
                && this.menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
            ((MenuConfigurationService.MenuConfigurationListener) this.menuConfigurationService)
                    .onConfigurationChanged(reason, this.name, this.value);
        }
    }

    private void updateOptions(String defaultValue) {
        this.updateOptions(defaultValue, true);
    }

    /**
     * Stores the new default and, when needToSelectOption is true, reloads the value through
     * getValue against the new option list; when false the current value is kept even if no new
     * option matches it. Either way the selected flags are recomputed, listeners are posted and
     * the service gets code 3.
     */
    private void updateOptions(String defaultValue, boolean needToSelectOption) {
        this.defaultValue = defaultValue;
        if (needToSelectOption) {
            this.value = getValue(this.defaultValue);
        }
        updateSelection(true);
        notifyConfigurationChange(3);
    }

    @Override
    public void addConfigurationChangeListener(MenuConfiguration.MenuConfigurationChangeListener listener) {
        // Duplicates by equals are ignored, so a listener registered twice is still called once
        // per update.
        if (menuConfigurationChangeListeners.contains(listener)) {
            return;
        }
        menuConfigurationChangeListeners.add(listener);
    }

    @Override
    public boolean canRotation() {
        return isRotation;
    }

    @Override
    public void changeDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public boolean getFromHAL() {
        return isFromHal;
    }

    /**
     * Marks whether the value now being changed comes from the HAL.
     *
     * @param fromHal true for a value reported by the HAL
     */
    public void setFromHAL(boolean fromHal) {
        isFromHal = fromHal;
    }

    @Override
    public void changeHalCustomZoomQuickResponse(byte isCustomZoomQuickResponse) {
    }

    @Override
    public void changeHalDynamicState(Boolean isSmoothZoom, final float zoomRatio) {
    }

    @Override
    public void changeValue(String value) {
        changeValue(value, false);
    }

    @Override
    public void changeValue(String value, boolean isFromUserTouch) {
        // isFromUserTouch is not forwarded; this overload always asks to persist and never reports
        // a reset.
        changeValue(value, false, true);
    }

    /**
     * value must not be null, since value.equals runs before anything else.
     */
    @Override
    public void changeValue(@NonNull String value, boolean isResetMode, boolean persist) {
        // Compared before the assignment below; afterwards the two would always be equal and
        // nothing would ever be written.
        boolean shouldPersist = persist && !value.equals(this.value);
        this.value = value;
        updateSelection(false);
        if (shouldPersist) {
            persist(value);
        }
        // The field is already updated, so a listener reading getValue sees the new value.
        if (valueChangedListener != null) {
            valueChangedListener.onValueChanged(value, isResetMode);
        }
        notifyConfigurationChange(1);
    }

    @Override
    public Drawable getActiveIcon() {
        return activeIcon;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public boolean getIsAlwaysShow() {
        return isAlwaysShow;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Option> getOptions() {
        // Returns a copy, so callers cannot add or remove options through it; the Option objects
        // themselves are shared.
        return new CopyOnWriteArrayList<>(options);
    }


    @Override
    public String getPersistedValue() {
        return getValue(defaultValue);
    }

    @Override
    public String getPersistedValueWithoutOptionCheck() {
        return getValueWithoutOptionCheck(defaultValue);
    }

    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public int getScaleStep() {
        return scaleStep;
    }

    @Override
    public View getSecondView() {
        return secondView;
    }

    /**
     * Returns the first selected option, or a new NullOption when none is selected, so callers
     * never get null.
     */
    @Override
    public Option getSelectedOption() {
        for (Option option : options) {
            if (option.isSelected()) {
                return option;
            }
        }
        return new NullOption();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public UiElement getUiElement() {
        return uiElement;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public boolean isEnabled() {
        return isEnable;
    }

    @Override
    public boolean isGray() {
        return isConfigGray;
    }

    @Override
    public boolean isShowSingleOption() {
        return isShowSingleOption;
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Writes under the same key getValue reads, so a value written here is what the next getValue
     * or refreshValue resolves, provided it matches an option.
     */
    @Override
    public void persist(String value) {
        if ("persist_never".equals(persistType)) {
            return;
        }

        PersistInfo persistInfo = new PersistInfo();
        String newName = isDistinguishMode ? PreferencesUtil.getPersistNameByMode(name, currentEntryType) : name;
        persistInfo.setPersistType(persistType);
        persistInfo.setName(newName);
        PreferencesUtil.writeString(preferences, persistInfo, supportedCamera, supportedEntryType, value);
    }

    /**
     * Reloads the stored value and, when it differs from the current one, moves the selection to
     * it. Example: current "a" and stored "b" deselect the option holding "a", select the one
     * holding "b" and return true. Other options keep their flags, listeners are not posted, and
     * the service gets code 2 whether or not the value changed.
     */
    @Override
    public boolean refreshValue() {
        String persistValue = getValue(defaultValue);
        if (persistValue == null) {
            Log.debug(TAG, "persistValue is null");
            return false;
        }

        if (persistValue.equals(this.value)) {
            notifyConfigurationChange(2);
            return false;
        }

        Log.debug(TAG, String.format(Locale.ENGLISH, "refreshValue,name: %s, value: %s, persistValue: %s", name, this.value, persistValue));

        for (Option option : options) {
            // Deselect the option of the current value.
            if (option.getValue().equals(this.value)) {
                option.setSelected(false);
                continue;
            }

            // This option is the option of the persisted value.
            if (option.getValue().equals(persistValue)) {
                option.setSelected(true);
            }
        }
        this.value = persistValue;
        notifyConfigurationChange(2);
        return true;
    }

    @Override
    public void setAlwaysShow(boolean isAlwaysShow) {
        this.isAlwaysShow = isAlwaysShow;
    }

    @Override
    public void setEnable(boolean enable, boolean config) {
        this.isEnable = enable;
        this.isConfigGray = config;
    }

    @Override
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public void setOptionChangeListener(MenuConfiguration.ValueChangedListener listener) {
        this.valueChangedListener = listener;
    }

    @Override
    public void setOptions(List<Option> options) {
        this.options = options;
    }

    @Override
    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public void setScaleStep(int step) {
        this.scaleStep = step;
    }

    @Override
    public void setSecondView(View view) {
        this.secondView = view;
    }

    @Override
    public void setShowSingleOption(boolean isShowSingleOption) {
        this.isShowSingleOption = isShowSingleOption;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setUiElement(UiElement uiElement) {
        this.uiElement = uiElement;
    }

    @Override
    public void setUseNearestValueIfPersistValueNotMatch(boolean isUseCloseValue) {
        this.isUseNearestValue = isUseCloseValue;
    }

    /**
     * Unlike changeValue, this neither updates selected flags nor notifies any listener or the
     * service, and it persists even when the value is unchanged.
     */
    @Override
    public void setValue(String value, boolean isPersist) {
        this.value = value;
        if (isPersist) {
            persist(value);
        }
    }

    @Override
    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * Hands notifyRunnable to HandlerThreadUtil.runOnHandlerUnique on the main-looper handler, so
     * listeners are called there later rather than inside this call.
     */
    @Override
    public void update() {
        HandlerThreadUtil.runOnHandlerUnique(notifyHandler, notifyRunnable, false);
    }

    /**
     * Each OptionData supplies name, value and icon; the new options start selected until
     * updateOptions(value) recomputes the flags against the reloaded value.
     */
    @Override
    public void updateOptions(@NonNull List<OptionData> optionDataList, @NonNull String value) {
        options.clear();
        for (int i = 0, len = optionDataList.size(); i < len; ++i) {
            Option option = new OptionImpl(optionDataList.get(i).getName(),
                    optionDataList.get(i).getValue(), optionDataList.get(i).getIcon(), null, true);
            options.add(option);
        }
        updateOptions(value);
    }

    /**
     * All five lists are read by position up to values.size(), so each must be at least that long.
     */
    @Override
    public void updateOptions(List<String> titles, List<String> values, List<Drawable> icons, List<String> descs,
            List<String> contentDescs, String defaultValue, boolean needToSelectOption) {
        options.clear();
        for (int i = 0, len = values.size(); i < len; ++i) {
            OptionImpl option = new OptionImpl(titles.get(i), values.get(i), icons.get(i), descs.get(i), true);
            option.setContentDesc(contentDescs.get(i));
            options.add(option);
        }
        updateOptions(defaultValue, needToSelectOption);
    }

    /**
     * Option values are the decimal strings of valueArray, so 30 becomes "30"; names come from
     * nameArray at the same index.
     */
    @Override
    public void updateOptions(String[] nameArray, int[] valueArray, String value) {
        options.clear();
        for (int i = 0; i < valueArray.length; i++) {
            addOption(nameArray[i], Integer.toString(valueArray[i]));
        }
        updateOptions(value);
    }

    /**
     * Option values are width and height joined by "x", so a 1920 by 1080 size gives "1920x1080",
     * which getValue then compares exactly.
     */
    @Override
    public void updateOptions(String[] nameArray, android.util.Size[] sizeArray, String value) {
        options.clear();
        for (int i = 0; i < sizeArray.length; i++) {
            String displayString = sizeArray[i].getWidth() + "x" + sizeArray[i].getHeight();
            addOption(nameArray[i], displayString);
        }
        updateOptions(value);
    }

    /**
     * displayNameArray entries become the option values, and nameArray must be at least as long.
     */
    @Override
    public void updateOptions(String[] nameArray, String[] displayNameArray, String value) {
        options.clear();
        for (int i = 0; i < displayNameArray.length; i++) {
            addOption(nameArray[i], displayNameArray[i]);
        }
        updateOptions(value);
    }

    /**
     * Keeps the current defaultValue instead of taking a new one; values come from
     * displayNameArray and icons from drawableArray.
     */
    @Override
    public void updateOptions(String[] nameArray, String[] displayNameArray, Drawable[] drawableArray) {
        options.clear();
        for (int i = 0; i < drawableArray.length; i++) {
            addOption(nameArray[i], displayNameArray[i], drawableArray[i]);
        }
        updateOptions(defaultValue);
    }

    /**
     * Each option takes its name and value from nameArray and gets a separate icon for the
     * selected state.
     */
    @Override
    public void updateOptions(String[] nameArray, String[] displayNameArray, Drawable[] drawableArray, Drawable[] selectedDrawableArray, String value) {
        options.clear();
        for (int i = 0; i < nameArray.length; i++) {
            OptionImpl optionImpl = new OptionImpl(nameArray[i], nameArray[i], drawableArray[i], null, true);
            optionImpl.setSelectedIcon(selectedDrawableArray[i]);
            options.add(optionImpl);
        }
        updateOptions(value);
    }

    /**
     * Builds options with a description instead of an icon and keeps the current defaultValue.
     */
    @Override
    public void updateOptions(String[] nameArray, String[] displayNameArray, String[] descArray) {
        options.clear();
        for (int i = 0, len = displayNameArray.length; i < len; ++i) {
            Option option = new OptionImpl(nameArray[i], displayNameArray[i], descArray[i], true);
            options.add(option);
        }
        updateOptions(defaultValue);
    }

    /**
     * Marks exactly the options whose value equals the current value, so a null or unmatched value
     * leaves none selected and duplicate values are all selected. update is true when called from
     * updateOptions, which posts listeners, and false from changeValue.
     */
    @Override
    public void updateSelection(boolean update) {
        for (Option option : options) {
            option.setSelected(value != null && value.equals(option.getValue()));
        }
        if (update) {
            update();
        }
    }
}
