/*
 * Holds the state of one range (seek bar) menu setting: its current value and default, the seek
 * bar's limits, texts and drawables, and the listeners that react to it. Values come in through
 * changeValue, setValue or refreshValue. changeValue may write the value to SharedPreferences
 * through PreferencesUtil, then calls the value listener and the configuration service. The
 * preferences key is nameString, made mode-specific with currentEntryType when distinguishMode is
 * on, and getValue reads and persist writes under the same key. Change listeners run either at
 * once through notifyChangeListeners or on the main thread through update().
 */
package com.huawei.camera2.api.internal;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PersistInfo;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.PathJoiner;

public class RangeConfigurationImpl implements RangeConfiguration{

    /**
     * Log tag, also handed to PathJoiner.startLog around the value listener callback.
     */
    private static final String TAG = RangeConfigurationImpl.class.getSimpleName();

    /**
     * Compared against "persist_never": that value makes getValue return the caller's default and
     * keeps changeValue from persisting. Any other value is passed unchanged to PreferencesUtil.
     */
    private String persistType;
    private String name;
    /**
     * Base of the preferences key, built from name and extraInfo only inside constructNameString,
     * which runs only from setExtraInfo; setName must therefore come before setExtraInfo for the
     * key to contain the name.
     */
    private String nameString;
    private String extraInfo;

    private List<ZoomChoice> choiceRatio;
    private List<ZoomChoice> defaultQuickChoices;
    /**
     * Copy-on-write, so notifyListeners iterates a snapshot and a listener added during a callback
     * does not break the loop.
     */
    private List<MenuConfiguration.MenuConfigurationChangeListener> menuConfigurationChangeListeners = new CopyOnWriteArrayList<MenuConfiguration.MenuConfigurationChangeListener>();
    private boolean visible = true;
    private boolean alwaysShow;
    private boolean distinguishMode = false;
    /**
     * Read only while distinguishMode is true, to derive the mode-specific preferences key;
     * setCurrentEntryType replaces it.
     */
    private int currentEntryType = 48;
    private SharedPreferences preferences;
    /**
     * supportedCamera and supportedEntryType are passed unchanged to every PreferencesUtil read
     * and write.
     */
    private int supportedCamera;
    private int supportedEntryType;
    private final int rank;
    private Location location;
    private RangeConfiguration.Type type;
    private View view;
    private UiElement uiElement;
    private String title;
    private String value;
    private String defaultValue;
    private boolean valueVisible;

    private String seekBarMinSize;
    private String seekBarMidSize;
    private String seekBarMaxSize;
    private String seekBarStepValue;
    private String seekBarDiffValue;
    private String seekBarSubMidValue;
    private String seekBarThirdMidValue;
    private int seekBarMinMaxUiType;
    private Drawable seekBarProgressDrawable;
    private Drawable seekBarThumbDrawable;
    /**
     * Final and set only by the constructor, unlike the other seek bar drawables, which have
     * setters.
     */
    private final Drawable seekBarActiveThumbDrawable;
    private Drawable seekBarMinusDrawable;
    private Drawable seekBarPlusDrawable;
    private boolean stretchByWidth;
    private boolean seekBarFadeAbility;
    private boolean seekBarTipVisibility;
    private boolean seekBarLevelVisibility;
    private int valueDescriptionType;

    /**
     * Starts true; this class only stores and returns it.
     */
    private boolean needStopUpMid = true;
    private MenuConfiguration.ValueChangedListener valueChangedListener;
    private String valueDescription;
    private RangeConfiguration.ShownValueListener shownValueListener;
    private RangeConfiguration.AnimationChangedListener animationChangedListener;
    private MenuConfigurationService menuConfigurationService;
    private String plusString;
    private String minusString;
    private String plusDescription;
    private String minusDescription;
    private MenuConfiguration.HalTagChangedListener halTagChangedListener;

    /** Whether the current value was reported by the HAL rather than set by the user. */
    private boolean isFromHal;

    /**
     * view stays null until setView is called; rank and the active thumb drawable cannot change
     * after construction.
     */
    public RangeConfigurationImpl(int rank, Location location, RangeConfiguration.Type type, Drawable seekBarActiveThumbDrawable) {
        this.rank = rank;
        this.location = location;
        this.type = type;
        this.view = null;
        this.seekBarActiveThumbDrawable = seekBarActiveThumbDrawable;
    }

    /**
     * Notifies the change listeners at once on the calling thread, unlike update(), which posts
     * the same notification to the main thread.
     */
    public static void notifyChangeListeners(RangeConfigurationImpl impl) {
        impl.notifyListeners();
    }

    /**
     * Joins name and extraInfo with an underscore, e.g. name "zoom" and extraInfo "back" give
     * "zoom_back"; with no extraInfo the key is the name alone. A null name is appended by
     * StringBuffer as the text "null".
     */
    private void constructNameString() {
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        if (extraInfo != null) {
            sb.append("_");
            sb.append(extraInfo);
        }
        nameString = sb.toString();
    }

    private void notifyListeners() {
        if (CollectionUtil.isEmptyCollection(menuConfigurationChangeListeners)) {
            return;
        }

        for (MenuConfiguration.MenuConfigurationChangeListener listener : menuConfigurationChangeListeners) {
            // Each listener gets this instance and reads whatever it needs through the getters.
            listener.changed(this);
        }
    }

    @Override
    public void update() {
        // This operation needs to be placed on the Main Thread
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyListeners();
            }
        });
    }

    @Override
    public void update(final String seekBarMinSize, final String seekBarMidSize, final String seekBarMaxSize, final String seekBarStepValue) {
        this.seekBarMinSize = seekBarMinSize;
        this.seekBarMidSize = seekBarMidSize;
        this.seekBarMaxSize = seekBarMaxSize;
        this.seekBarStepValue = seekBarStepValue;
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
    public void setExtraInfo(String extraInfo) {
        // Rebuilds nameString at once, so every later read and write uses the key with the new
        // extraInfo.
        this.extraInfo = extraInfo;
        constructNameString();
    }

    @Override
    public void updateSelection(boolean isSelected) {
        // Only a selection triggers a main-thread refresh; a deselection does nothing.
        if (isSelected) {
            update();
        }
    }

    /**
     * The service hears of the change only when it also implements MenuConfigurationListener;
     * otherwise, or with no service set, only the value listener learns of it.
     */
    private void notifyConfigurationChange() {
        if (menuConfigurationService != null
                && menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(
                    1, this.name, value);
        }
    }

    ///////////////////////////////////// Listener ////////////////////////////////////

    @Override
    public void addConfigurationChangeListener(MenuConfiguration.MenuConfigurationChangeListener listener) {
        // A listener already registered is not added again, so it is called once per notification
        // however often it is added.
        if (menuConfigurationChangeListeners.contains(listener)) {
            return;
        }
        menuConfigurationChangeListeners.add(listener);
    }

    @Override
    public void changeValue(String value) {
        // Non-forced change that persists, through the three-argument form.
        changeValue(value, false);
    }

    @Override
    public void changeValue(String value, boolean isForce) {
        // Persists by default.
        changeValue(value, isForce, true);
    }

    @Override
    public void changeValue(String value, boolean isForce, boolean isPersist) {
        // A write happens only when isPersist is true, the value is non-null and it differs from
        // the current one. E.g. with current "2.0", changeValue("2.0") writes nothing but still
        // calls the value listener and the service; changeValue("3.0") writes "3.0" unless
        // persistType is "persist_never".
        boolean hasChange = false;
        if (isPersist && value != null && !value.equals(this.value)) {
            hasChange = true;
        }
        // Assigned before the listener runs, so a listener calling getValue already sees the new
        // value.
        this.value = value;
        if(!"persist_never".equals(persistType) && hasChange) {
            persist(value);
        }
        if (valueChangedListener != null) {
            // The Log handle is opened before and ended after the listener, bracketing the
            // callback; isForce is passed through unchanged.
            Log log = PathJoiner.startLog("zoom onValue changed", value, TAG);
            valueChangedListener.onValueChanged(value, isForce);
            log.end();
        }
        // Runs even when the value did not change and when no value listener is set.
        notifyConfigurationChange();
    }

    @Override
    public void setValue(String value, boolean persist) {
        this.value = value;
        if (persist) {
           persist(value);
        }
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Reads the stored value for the current key and falls back to the given default;
     * "persist_never" skips the read entirely. With distinguishMode on,
     * PreferencesUtil.getPersistNameByMode derives the key from nameString and currentEntryType,
     * the same way persist does, so writes and reads meet.
     */
    public String getValue(String defaultValue) {
        if ("persist_never".equals(persistType)) {
            return defaultValue;
        }
        PersistInfo persistInfo = new PersistInfo();
        persistInfo.setPersistType(persistType);
        String finalName = nameString;
        if (distinguishMode) {
            finalName = PreferencesUtil.getPersistNameByMode(nameString, currentEntryType);
        }
        persistInfo.setName(finalName);
        return PreferencesUtil.readString(preferences, persistInfo, supportedCamera, supportedEntryType, defaultValue);
    }

    @Override
    public String getPersistedValue() {
        return getValue(defaultValue);
    }

    @Override
    public boolean refreshValue() {
        String persistValue = getValue(defaultValue);
        if (persistValue != null && persistValue.equals(value)) {
            return false;
        }
        Log.debug(TAG, String.format(Locale.ENGLISH, "refreshValue,name: %s, value: %s, persistValue: %s", name, value, persistValue));
        value = persistValue;
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void changeDefaultValue(String newDefaultValue) {
        // Only changes the fallback for later reads; the current value stays as it is.
        this.defaultValue = newDefaultValue;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }


    /**
     * Package-private; stores the list by reference, and getDefaultQuickChoices returns that same
     * list.
     */
    void setDefaultQuickChoices(List<ZoomChoice> defaultQuickChoices) {
        this.defaultQuickChoices = defaultQuickChoices;
    }

    @Override
    public List<ZoomChoice> getDefaultQuickChoices() {
        return defaultQuickChoices;
    }

    @Override
    public void setChoiceRatio(List<ZoomChoice> choiceRatio) {
        // Stores the list by reference; getChoiceRatio hands out copies instead.
        this.choiceRatio = choiceRatio;
    }

    @Override
    public List<ZoomChoice> getChoiceRatio() {
        // Returns null when unset. Otherwise it returns a new list of new ZoomChoice objects,
        // built from each entry's zoom value and lens tag, so callers can change the result
        // without touching the stored list.
        if (choiceRatio == null) {
            return null;
        }

        List<ZoomChoice> zoomChoices = new ArrayList<>();
        for (ZoomChoice c : choiceRatio) {
            ZoomChoice zoomChoice = new ZoomChoice(c.getZoomValue(), c.getZoomLensTag());
            zoomChoices.add(zoomChoice);
        }
        return zoomChoices;
    }

    ////////////////////////////////present/////////////////////////////////////

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setView(View view) {
        this.view = view;
    }

    @Override
    public UiElement getUiElement() {
        return uiElement;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible  = visible;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * Always enabled; setEnable below ignores both arguments, so this range cannot be disabled
     * through the interface.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void setEnable(boolean valueVisible, boolean isVisible) {
        //Do nothing
    }

    @Override
    public void setValueVisible(boolean valueVisible) {
        this.valueVisible = valueVisible;
    }

    @Override
    public boolean getValueVisible() {
        return valueVisible;
    }

    @Override
    public boolean isGray() {
        // Never drawn gray.
        return false;
    }

    @Override
    public String getValueDescription() {
        return valueDescription;
    }

    @Override
    public int getValueDescriptionType() {
        return valueDescriptionType;
    }

    /**
     * get Rank of RangeConfiguration
     *
     * @return Rank of RangeConfiguration
     */
    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public RangeConfiguration.Type getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMinusString() {
        return minusString;
    }

    @Override
    public String getPlusString() {
        return plusString;
    }

    @Override
    public String getMinusDescription() {
        return minusDescription;
    }

    @Override
    public String getPlusDescription() {
        return plusDescription;
    }

    @Override
    public String getSeekBarMinSize() {
        return seekBarMinSize;
    }

    @Override
    public String getSeekBarMidSize() {
        return seekBarMidSize;
    }

    @Override
    public String getSeekBarMaxSize() {
        return seekBarMaxSize;
    }

    @Override
    public String getSeekBarStepValue() {
        return seekBarStepValue;
    }

    @Override
    public String getSeekBarDiffValue() {
        return seekBarDiffValue;
    }

    @Override
    public Drawable getProgressDrawable() {
        return seekBarProgressDrawable;
    }

    @Override
    public Drawable getThumbDrawable() {
        return seekBarThumbDrawable;
    }

    @Override
    public Drawable getActiveThumbDrawable() {
        return seekBarActiveThumbDrawable;
    }

    @Override
    public Drawable getMinusDrawable() {
        return seekBarMinusDrawable;
    }

    @Override
    public Drawable getPlusDrawable() {
        return seekBarPlusDrawable;
    }

    @Override
    public int getMinMaxUiType() {
        return seekBarMinMaxUiType;
    }

    @Override
    public boolean getFadeAbility() {
        return seekBarFadeAbility;
    }

    @Override
    public boolean getTipVisibility() {
        return seekBarTipVisibility;
    }

    @Override
    public boolean getLevelVisibility() {
        return seekBarLevelVisibility;
    }

    @Override
    public boolean getIsAlwaysShow() {
        return alwaysShow;
    }

    @Override
    public void setIsAlwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
    }

    @Override
    public boolean canRotation() {
        // Rotation is always allowed.
        return true;
    }

    @Override
    public void setNeedStopUpMid(boolean needStopUpMid) {
        this.needStopUpMid = needStopUpMid;
    }

    @Override
    public boolean getNeedStopUpMid() {
        return needStopUpMid;
    }

    public void setStretchByWidth(boolean stretchByWidth) {
        this.stretchByWidth = stretchByWidth;
    }

    @Override
    public boolean getStretchByWidth() {
        return this.stretchByWidth;
    }

    @Override
    public void changeHalDynamicState(Boolean state, float defaultValue) {
        // Forwards the HAL dynamic state and default value to the HAL tag listener; without one
        // the call is dropped.
        if(null != halTagChangedListener) {
            halTagChangedListener.onHalDynamicChanged(state, defaultValue);
        }
    }

    @Override
    public void changeHalCustomZoomQuickResponse(byte value) {
        // Forwards the quick response byte in the same way; dropped when no HAL tag listener is
        // set.
        if(null != halTagChangedListener) {
            halTagChangedListener.onCustomZoomQuickResponseChanged(value);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public void setSeekBarThumbDrawable(Drawable drawable) {
        this.seekBarThumbDrawable = drawable;
    }

    public void setSeekBarMinusDrawable(Drawable drawable) {
        this.seekBarMinusDrawable = drawable;
    }

    public void setSeekBarPlusDrawable(Drawable drawable) {
        this.seekBarPlusDrawable = drawable;
    }

    public void setSeekBarMinSize(String min) {
        seekBarMinSize = min;
    }

    public void setSeekBarMidSize(String mid) {
        seekBarMidSize = mid;
    }

    public void setSeekBarMaxSize(String max) {
        seekBarMaxSize = max;
    }

    public void setSeekBarStepValue(String stepValue) {
        seekBarStepValue = stepValue;
    }

    public void setSeekBarProgressDrawable(Drawable drawable) {
        seekBarProgressDrawable = drawable;
    }

    public void setSeekBarMinMaxUiType(int type) {
        seekBarMinMaxUiType = type;
    }

    public void setSeekBarDiffValue(String diffValue) {
        seekBarDiffValue = diffValue;
    }

    /**
     * Sets the sub mid value of the seek bar.
     *
     * @param subMidValue the sub mid value, or null for none
     */
    public void setSeekBarSubMidValue(String subMidValue) {
        seekBarSubMidValue = subMidValue;
    }

    /**
     * Gives the sub mid value of the seek bar.
     *
     * @return the sub mid value, or null when none was set
     */
    public String getSeekBarSubMidValue() {
        return seekBarSubMidValue;
    }

    /**
     * Sets the third mid value of the seek bar.
     *
     * @param thirdMidValue the third mid value, or null for none
     */
    public void setSeekBarThirdMidValue(String thirdMidValue) {
        seekBarThirdMidValue = thirdMidValue;
    }

    /**
     * Gives the third mid value of the seek bar.
     *
     * @return the third mid value, or null when none was set
     */
    public String getSeekBarThirdMidValue() {
        return seekBarThirdMidValue;
    }

    public void setSeekBarFadeAbility(boolean fadeAbility) {
        seekBarFadeAbility = fadeAbility;
    }

    public void setSeekBarTipVisibility(boolean tipVisibility) {
        seekBarTipVisibility = tipVisibility;
    }

    public void setSeekBarLevelVisibility(boolean levelVisibility) {
        seekBarLevelVisibility = levelVisibility;
    }

    public void setSupportedEntryType(int entryType) {
        this.supportedEntryType = entryType;
    }

    public void setSupportedCamera(int cameraId) {
        this.supportedCamera = cameraId;
    }

    public void setPersistType(String persistType) {
        this.persistType = persistType;
    }

    public void setValueChangedListener(MenuConfiguration.ValueChangedListener listener) {
        this.valueChangedListener = listener;
    }

    public void setValueDescription(String valueDescription) {
        this.valueDescription = valueDescription;
    }

    public void setValueDescriptionType(int valueDescriptionType) {
        this.valueDescriptionType = valueDescriptionType;
    }

    public void setMinusString(String name) {
        minusString = name;
    }

    public void setPlusString(String name) {
        plusString = name;
    }

    public void setMinusDescription(String description) {
        minusDescription = description;
    }

    public void setPlusDescription(String description) {
        plusDescription = description;
    }

    @Override
    public String getShowValue(float progress) {
        // The listener's formatting takes precedence. Otherwise one decimal with an English
        // locale, so the separator is always a dot, e.g. 2.46f gives "2.5" and 10f gives "10.0".
        if (shownValueListener != null) {
            return shownValueListener.getShowValue(progress);
        }

        return String.format(Locale.ENGLISH, "%1$.1f", progress);
    }

    public void setName(String string) {
        name = string;
    }

    public void setShownValueListener(RangeConfiguration.ShownValueListener listener) {
        this.shownValueListener = listener;
    }

    public void setAnimationChangedListener(RangeConfiguration.AnimationChangedListener listener) {
        this.animationChangedListener = listener;
    }

    @Override
    public void onSeekBarAnimationChanged(int progress) {
        // Passes the progress on; ignored when no animation listener is set.
        if (this.animationChangedListener != null) {
            this.animationChangedListener.onAnimationChanged(progress);
        }
    }

    @Override
    public void persist(String value) {
        // Writes under the same key getValue reads. It does not check persistType: only
        // changeValue guards against "persist_never", while setValue and outside callers write
        // regardless.
        PersistInfo persistInfo = new PersistInfo();
        persistInfo.setPersistType(persistType);
        String finalName = nameString;
        if (distinguishMode) {
            finalName = PreferencesUtil.getPersistNameByMode(nameString, currentEntryType);
        }
        persistInfo.setName(finalName);
        PreferencesUtil.writeString(preferences, persistInfo, supportedCamera, supportedEntryType, value);
    }

    public void setMenuConfigurationService(MenuConfigurationService service) {
        // notifyConfigurationChange only calls this service when it also implements
        // MenuConfigurationListener.
        this.menuConfigurationService = service;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setCurrentEntryType(int currentEntryType) {
        // Takes effect only while distinguishMode is true. Changing it switches the key that later
        // reads and writes use, so values kept for different entry types stay apart.
        this.currentEntryType = currentEntryType;
    }

    public void setDistinguishMode(boolean distinguishMode) {
        // Toggling this switches between the plain and the mode-specific key, so a value written
        // under one is not read back under the other.
        this.distinguishMode = distinguishMode;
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

    public void setHalTagChangedListener(MenuConfiguration.HalTagChangedListener listener) {
        this.halTagChangedListener = listener;
    }
}
