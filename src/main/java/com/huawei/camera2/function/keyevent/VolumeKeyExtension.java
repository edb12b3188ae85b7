/*
 * Provides a settings-menu single choice that sets what the volume keys do (shutter, zoom or
 * focus), and passes volume key presses to a VolumeKeyController. init builds the options the
 * device allows and creates the menu option. attach registers a listener on the conflicting
 * features and a key callback, and detach removes both. When a conflicting feature turns on,
 * updateVolumeMenu drops the affected option, falls back to "shutter" and persists the displaced
 * choice. That choice is restored once no feature removing it is still on. Smart focus instead
 * disables the option and keeps the displaced value only in memory.
 */
package com.huawei.camera2.function.keyevent;

import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.UiRankConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.content.Context;

/**
 * support set volume key
 */
public abstract class VolumeKeyExtension extends FunctionBase {
    private String[] volumeKeyString;
    private String mVolumeKeyFunction = "shutter";
    private UserActionService userActionService;
    /**
     * Maps each conflicting feature key to the volume option it removes; updateVolumeMenu and
     * needRestore use it to decide whether a saved value may come back.
     */
    private static ArrayMap<String, String> conflictMap = new ArrayMap<>();
    private List<OptionData> deviceSupported = new ArrayList<>();
    private List<OptionData> currentSupported = new ArrayList<>();
    private boolean isZoomDisabledDueToRaw;
    private boolean isZoomDisableDueToSuperHighISO;
    private boolean isManualFocusSupported = false;
    private String unconflictValue = null;
    private boolean targetTrackingOn = false;
    private boolean smileCaptureOn;
    private boolean unSupportZoom;
    private boolean isSmartFocusOn = false;
    private boolean isSmartFocused = false;
    private static final String TAG = VolumeKeyExtension.class.getSimpleName();
    private TouchEventService touchEventService;
    private VolumeKeyController mVolumeKeyController;
    private boolean mIsArtisticEffectOn;

    static {
        // key is config filed, value is config item name
        conflictMap.put("target_tracking_extension_photo", "focus");
        conflictMap.put("rawphoto_extension", "zoom");
        conflictMap.put("super_high_iso", "zoom");
        conflictMap.put("target_tracking_extension_video", "focus");
        conflictMap.put("smile_capture_extension", "focus");
        conflictMap.put("config_20m", "zoom");
        conflictMap.put("config_24m", "zoom");
        conflictMap.put("config_40m", "zoom");
        conflictMap.put("artistic_effect", "zoom");
    }

    /**
     * Keys registered with menuConfigurationService in attach and removed in detach;
     * smart_focus_extension is listened to but has no conflictMap entry because it goes through
     * processSmartFocusConfilct.
     */
    private static String[] listenedMenuList = {"target_tracking_extension_photo", "target_tracking_extension_video",
            "rawphoto_extension", "smile_capture_extension", "config_20m", "config_24m", "config_40m",
            "artistic_effect", "smart_focus_extension"};
    /**
     * Value displaced by smart focus, held only in memory and reset to "shutter" after it is
     * restored.
     */
    private String tempValueForSmartFocus = "shutter";
    /**
     * Field initializers run after the superclass constructor returns, so this reads
     * functionConfiguration as FunctionBase set it; with distinguishMode the key is further split
     * per entry type.
     */
    private String persistName = this.functionConfiguration.getName() + "_unconflict_value";
    /**
     * Last value reported for each listened key, cleared on attach; keys never reported count as
     * off in needRestore.
     */
    private Map<String, String> currentValues = new ConcurrentHashMap<>();

    /**
     * Capability names that gate which options initVolumeKeyMenu may add; "aperture_zoom" also
     * allows zoom when the camera supports big aperture zoom.
     */
    List<String> supportedOptions;

    public VolumeKeyExtension(Context context, FunctionConfiguration functionConfiguration, List<String> supportedOptions) {
        super(context, functionConfiguration);
        this.supportedOptions = supportedOptions;
    }

    public VolumeKeyExtension(Context context, FunctionConfiguration functionConfiguration) {
        // Without an explicit list, shutter, zoom and focus are all candidates, still subject to
        // the camera checks in initVolumeKeyMenu.
        this(context, functionConfiguration, Arrays.asList("shutter", "zoom", "focus"));
    }

    @Override
    public void detach() {
        Log.d(TAG, "VolumeKeyExtension is destroy");
        isDetach = true;
        if (menuConfigurationService != null) {
           menuConfigurationService.removeMenuConfigurationListener(conflictListener, listenedMenuList);
        }
        unconflictValue = null;
        userActionService.removeKeyEventCallback(mProcessVolumeKeyCallback);
        super.detach();
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        initVolumeKeyMenu(cameraService.getCameraCharacteristics());
        optionConfiguration = initOptionConfiguration();
        userActionService = platformService.getService(UserActionService.class);
    }

    /**
     * Indices 0, 1 and 2 of the string array label shutter, zoom and focus, so the resource needs
     * at least three entries. The list is cleared first because this runs again on every
     * onCameraOpened. Example: supportedOptions [shutter, aperture_zoom] on a camera without big
     * aperture zoom yields only shutter.
     */
    private void initVolumeKeyMenu(SilentCameraCharacteristics characteristics) {
        volumeKeyString = pluginContext.getResources().getStringArray(R.array.volume_key_type);
        deviceSupported.clear();
        if (supportedOptions.contains("shutter")) {
            deviceSupported.add(new OptionData(null, volumeKeyString[0], "shutter", null));
        }
        if (supportedOptions.contains("zoom")) {
            deviceSupported.add(new OptionData(null, volumeKeyString[1], "zoom", null));
        } else if (supportedOptions.contains("aperture_zoom")
                && CameraUtil.isBigApertureZoomSupported(characteristics)) {
            deviceSupported.add(new OptionData(null, volumeKeyString[1], "zoom", null));
        }
        if (supportedOptions.contains("focus")) {
            // This flag also gates the target tracking and smile capture branches of
            // conflictListener, so on cameras without manual focus those features never change the
            // menu.
            isManualFocusSupported = CameraUtil.isManualFocusSupported(characteristics);
            if (isManualFocusSupported) {
                deviceSupported.add(new OptionData(null, volumeKeyString[2], "focus", null));
            }
        }
    }

    private MenuConfigurationService.MenuConfigurationListener conflictListener = new MenuConfigurationService.MenuConfigurationListener() {
        // Records every reported value before branching, so needRestore sees all keys even when a
        // branch does no menu update. The three config_*m keys share unSupportZoom, so the last
        // one reported wins: config_20m on then config_24m off leaves zoom allowed.
        @Override
        public void onConfigurationChanged(int configId, String key, String value) {
            currentValues.put(key, value);
            if ("target_tracking_extension_photo".equals(key) ||
                    "target_tracking_extension_video".equals(key)) {
                if (isManualFocusSupported) {
                    targetTrackingOn = "on".equals(value);
                    updateVolumeMenu(key, value);
                }
            } else if ("rawphoto_extension".equals(key)) {
                // Stays false while cameraService is null, so raw capture removes zoom only when
                // the characteristics say zoom is disabled with raw.
                boolean canDisalbeZoom = false;
                if (cameraService != null) {
                    canDisalbeZoom = CameraUtil.isZoomDisabledWhenRawOn(cameraService.getCameraCharacteristics());
                }
                isZoomDisabledDueToRaw = "on".equals(value) && canDisalbeZoom;
                updateVolumeMenu(key, value);
            } else if ("super_high_iso".equals(key)) {
                isZoomDisableDueToSuperHighISO = "on".equals(value);
                updateVolumeMenu(key, value);
            } else if ("smile_capture_extension".equals(key)) {
                if (isManualFocusSupported) {
                    smileCaptureOn = "on".equals(value);
                    updateVolumeMenu(key, value);
                }
            } else if ("config_20m".equals(key)) {
                // Not applied when only the secondary sensor is in use.
                unSupportZoom = "on".equals(value) && !Util.isUsingSecondarySensorOnly();
                updateVolumeMenu(key, value);
            } else if ("config_24m".equals(key)) {
                unSupportZoom = "on".equals(value);
                updateVolumeMenu(key, value);
            } else if ("config_40m".equals(key)) {
                unSupportZoom = "on".equals(value);
                updateVolumeMenu(key, value);
            } else if ("artistic_effect".equals(key)) {
                // Only counts when the front camera reports dual camera support and this
                // configuration targets camera 1; otherwise the value is recorded but the menu
                // stays as it is.
                if (CameraUtil.isDualCameraSupported(CameraUtil.getFrontCameraCharacteristics()) && functionConfiguration.supportedCamera == 1) {
                    mIsArtisticEffectOn = "on".equals(value);
                    updateVolumeMenu(key, value);
                }
            } else if ("smart_focus_extension".equals(key)) {
                // Smart focus bypasses updateVolumeMenu and the persisted unconflict value
                // entirely.
                isSmartFocusOn = "on".equals(value);
                processSmartFocusConfilct();
            }
        }

        @Override
        public void onStoredConfigurationChanged(int configId, String key, String value) {
            //do nothing
        }
    };

    /**
     * Turning on: a zoom or focus value is switched to shutter and remembered, and the option is
     * always disabled. Turning off: restores and re-enables only if an earlier turn-on was
     * handled; otherwise it returns without notifying the controller. Example: value "zoom", smart
     * focus on gives shutter with temp "zoom"; smart focus off gives "zoom" again with temp reset
     * to "shutter".
     */
    private void processSmartFocusConfilct() {
        String curValue = optionConfiguration.getValue();
        if (isSmartFocusOn) {
            isSmartFocused = true;
            if ("zoom".equals(curValue) || "focus".equals(curValue)) {
                optionConfiguration.setValue("shutter", true);
                optionConfiguration.updateSelection(true);
                tempValueForSmartFocus = curValue;
            }
            optionConfiguration.setEnable(false, true);
        } else {
            if (isSmartFocused) {
                optionConfiguration.setValue(tempValueForSmartFocus, true);
                optionConfiguration.updateSelection(true);
                tempValueForSmartFocus = "shutter";
                optionConfiguration.setEnable(true, false);
                isSmartFocused = false;
            } else {
                return;
            }
        }
        if (mVolumeKeyController != null) {
            mVolumeKeyController.updateVolumeKeyFunction(optionConfiguration.getValue());
        }
        optionConfiguration.update();
    }

    /**
     * Reloads the persisted unconflict value, rebuilds the options from the current flags with
     * "shutter" as fallback, then restores the saved value if appropriate. Example: "zoom" is
     * selected and raw turns on, so updateCurrentSupports saves "zoom". When raw turns off, its
     * conflictMap entry "zoom" matches the saved value. If no other zoom-removing key is "on",
     * zoom is selected again and the saved value is cleared.
     */
    private void updateVolumeMenu(String curConfigName, String value) {
        if (optionConfiguration == null) {
            Log.w(TAG, "updateVolumeMenu with optionConfiguration == null");
            return;
        }
        //get unConflictValue from sp
        unconflictValue = PreferencesUtil.readString("persist_forever",
         functionConfiguration.distinguishMode ? PreferencesUtil.getPersistNameByMode(persistName, currentEntryType) : persistName,
         functionConfiguration.supportedCamera, functionConfiguration.supportedEntryType, null);
        // updateCurrentSupported according to current configuration and value
        updateCurrentSupports(targetTrackingOn, isZoomDisabledDueToRaw, isZoomDisableDueToSuperHighISO, smileCaptureOn, unSupportZoom, mIsArtisticEffectOn);
        // re-update menu options
        optionConfiguration.updateOptions(currentSupported, "shutter");
        optionConfiguration.update();
        // The "off" test comes first, so the empty key passed from onCameraOpened never reaches
        // the conflictMap lookup.
        if ("off".equals(value) && conflictMap.get(curConfigName).equals(unconflictValue)
                && needRestore(curConfigName)) {
            optionConfiguration.setValue(unconflictValue, true);
            optionConfiguration.updateSelection(true);
            clearUnconflictValue();
        }

        if (mVolumeKeyController != null) {
            mVolumeKeyController.updateVolumeKeyFunction(optionConfiguration.getValue());
        }
    }

    /**
     * Returns false as soon as any other key that removes the same option is currently "on", so
     * the value stays displaced until the last such feature is off.
     */
    private boolean needRestore(String closedConfigName) {
        String[] keys = conflictMap.keySet().toArray(new String[conflictMap.keySet().size()]);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (!key.equals(closedConfigName) && conflictMap.get(key).equals(unconflictValue)) {
                boolean isOn = "on".equals(currentValues.get(key));
                if (isOn) {
                    return false;
                }
            }
        }
        return true;
    }

    private void clearUnconflictValue() {
        unconflictValue = null;
        persistUnconflictValue();
    }

    /**
     * Starts from deviceSupported each time, so options come back once their flags clear; the
     * parameters shadow the fields of the same names. Only the value selected before the reset is
     * saved, and nothing is saved when it was already shutter. Example: "focus" with target
     * tracking on removes focus, selects shutter and persists "focus".
     */
    private void updateCurrentSupports(boolean targetTrackingOn, boolean zoomDisableDueToRaw, boolean isZoomDisableDueToSuperHighISO, boolean smileCaptureOn, boolean unSupportZoom, boolean isArtisticEffectOn) {
        boolean needResetVolumeKeyValue = false;
        String curValue = optionConfiguration.getValue();
        currentSupported.clear();
        currentSupported.addAll(deviceSupported);
        if(targetTrackingOn) {
            removeSupport("focus");
            if ("focus".equals(curValue)) {
                needResetVolumeKeyValue = true;
            }
        }

        if(zoomDisableDueToRaw || isZoomDisableDueToSuperHighISO || unSupportZoom) {
            removeSupport("zoom");
            if ("zoom".equals(curValue)) {
                needResetVolumeKeyValue = true;
            }
        }

        if(smileCaptureOn) {
            removeSupport("focus");
            if ("focus".equals(curValue)) {
                needResetVolumeKeyValue = true;
            }
        }
        if(isArtisticEffectOn) {
            removeSupport("zoom");
            if ("zoom".equals(curValue)) {
                needResetVolumeKeyValue = true;
            }
        }
        if (needResetVolumeKeyValue) {
            optionConfiguration.setValue("shutter", true);
            unconflictValue = curValue;
            persistUnconflictValue();
        }
    }

    /**
     * Uses the same per-mode name as the read in updateVolumeMenu; writing null is how the saved
     * value is cleared.
     */
    private void persistUnconflictValue() {
        PreferencesUtil.writeString("persist_forever",
                functionConfiguration.distinguishMode ? PreferencesUtil.getPersistNameByMode(persistName, currentEntryType) : persistName,
                functionConfiguration.supportedCamera, functionConfiguration.supportedEntryType, unconflictValue);
    }

    /**
     * Removes only the first match and does nothing when the option is absent, for example focus
     * on a camera without manual focus, or zoom already removed by an earlier flag.
     */
    private void removeSupport(String value) {
        for (Iterator iterator = currentSupported.iterator(); iterator.hasNext();) {
            OptionData option = (OptionData) iterator.next();
            if (option.getValue().equals(value)) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics silentCameraCharacteristics) {
        super.onCameraOpened(silentCameraCharacteristics);
        initVolumeKeyMenu(silentCameraCharacteristics);
        updateVolumeMenu("", "");
    }

    @Override
    public void attach(Mode mode) {
        isDetach = false;
        super.attach(mode);
        unconflictValue = PreferencesUtil.readString("persist_forever",
                "volume_unconflict_value", null);
        if (unconflictValue != null) {
            PreferencesUtil.writeString("persist_forever",
                    "volume_unconflict_value", null);
            persistUnconflictValue();
        }
        currentValues.clear();
        if (menuConfigurationService != null && !isDetach) {
            menuConfigurationService.addMenuConfigurationListener(conflictListener, listenedMenuList);
        }
        if (optionConfiguration != null) {
            mVolumeKeyFunction = optionConfiguration.getValue();
        }
        mVolumeKeyController = new VolumeKeyController(bus);
        mVolumeKeyController.updateVolumeKeyFunction(mVolumeKeyFunction);
        touchEventService = platformService.getService(TouchEventService.class);
        userActionService.addKeyEventCallback(mProcessVolumeKeyCallback);
    }

    private UserActionService.KeyEventCallback mProcessVolumeKeyCallback = new UserActionService.KeyEventCallback() {
        // When the volume key is not mapped to shutter and a barrier exempting only shutter is
        // active, the event is dropped; shutter events pass. Other key codes fall through the
        // switch and are ignored, and key down tells the controller whether the up key was
        // pressed.
        @Override
        public void onKeyEvent(KeyEvent keyEvent, UserActionService.KeyEventFrom from) {
            // if the volume key not used for the shutter, ignore it if exist barrier with shutter
            if (mVolumeKeyController != null && !mVolumeKeyController.isVolumeKeyShutter()
                    && (userActionService.hasBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER) || userActionService.hasBarrier(UserActionBarrier.Type.KEY_EVENT_EXCEPT_SHUTTER))) {
                return;
            }
            int keyCode = keyEvent.getKeyCode();
            int action = keyEvent.getAction();
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_DOWN) {
                        mVolumeKeyController.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP == keyCode, keyEvent);
                    } else if (KeyEvent.ACTION_UP == action) {
                        mVolumeKeyController.onKeyUp(keyEvent);
                    }
                    break;
            }
        }
    };

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        OptionConfigurationBuilder optionConfigurationBuilder = getBaseOptionConfigurationBuilder()
                .title(pluginContext.getString(R.string.volume_key_title))
                .icon(pluginContext.getDrawable(R.drawable.ic_camera_setting_volume))
                .rank(UiRankConstant.SettingsMenu.VOLUME_KEY.ordinal())
                .options(deviceSupported)
                .defaultValue("shutter");
        optionConfigurationBuilder.optionChangeListener(new MenuConfiguration.ValueChangedListener() {
            @Override
            public void onValueChanged(String value, boolean fromUser) {
                mVolumeKeyFunction = value;
                mVolumeKeyController.updateVolumeKeyFunction(value);
                clearUnconflictValue();
            }
        });
        return optionConfigurationBuilder.singleChoice(Location.SETTINGS_MENU);
    }
}
