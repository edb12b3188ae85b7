/*
 * Builds and drives the pro-mode manual control menu: metering, ISO, aperture, shutter (exposure
 * time), EV, AF with a manual-focus seek bar, and white balance with a Kelvin seek bar, all
 * grouped under one root menu. Setup runs in this order: setupDependencies and setNamePrefix, then
 * initProOptionDataByRange to create the ProModeConfig container, then initOptionsData to build
 * labels, hints, seek bars and lock actions, then createDefaultConfigurations, and finally
 * createOptionConfigurations, which attaches options and listeners and returns the root menu. Each
 * value-change listener turns a pick into a capture request through ProOptionConfigurationFactory
 * or ProFunctionListener, and reports the change. ISO is the hub of the menu. Choosing an ISO
 * listed in superIsoExposureMap pins exposure time, EV, AF, metering and WB and disables
 * conflicting features. Choosing any other ISO clears those conflicts and restores the persisted
 * values.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CaptureRequest;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Range;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.CommandById;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.internal.OptionArrayConfigData;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.internal.RangeConfigurationImpl;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionData;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.constant.LockStatus;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import debuglog.DebugLogger;
import logutil.ExceptionLogger;
import textutil.StringBuilderUtil;

import app.feature.aperture.MenuItemData;
import app.feature.aperture.ProModeConfig;
import app.feature.aperture.ProParameterTables;
import app.feature.aperture.RecordingValueChangedDispatcher;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Factory class to create and manage pro and manual function options, like iso, exposure time,
 * aperture, ev, wb, af, etc.
 */
public final class ProOptionConfigurationFactory2 {
    /**
     * Maps each shutter label to an integer exposure time. It is read in its insertion order, so
     * when two entries are equally close, findExposureTimeString keeps the earlier one.
     * refreshExposureTimeRange also looks up the current label here.
     */
    private static final LinkedHashMap<String, Integer> shutterSpeedMap =
            ProParameterTables.getShutterSpeedMap();

    private static final String TAG = "ProOptionConfigurationFactory";

    /**
     * Scale configurations, one for each pro parameter. They stay null until
     * createDefaultConfigurations or createOptionConfigurations builds them, and
     * clearConfigurations sets them back to null, so several methods null-check them before use.
     */
    private OptionConfiguration meteringConfiguration;
    private OptionConfiguration isoConfiguration;
    private OptionConfiguration apertureConfiguration;
    private OptionConfiguration exposureTimeConfiguration;
    private OptionConfiguration evConfiguration;
    private OptionConfiguration afConfiguration;
    OptionConfiguration wbConfiguration;
    private OptionConfiguration rootConfiguration;
    private FunctionBase functionBase;
    /**
     * The manual white-balance seek bar. initOptionsData or updateAwbMode creates it lazily.
     * clearConfigurations does not reset it, so it is reused the next time the menu is built.
     */
    private RangeConfiguration wbMwbRangeConfiguration;
    private MenuConfigurationService menuConfigurationService;
    /**
     * The manual-focus seek bar: 0 to 1000 in steps of 1, never persisted. It is created once in
     * initOptionsData and also survives clearConfigurations.
     */
    private RangeConfiguration afMfRangeConfiguration;
    /**
     * Built in initOptionsData as {null, null, afMfRangeConfiguration}. It is passed with the AF
     * options in createOptionConfigurations, so it must exist before that call.
     */
    private MenuConfiguration[] menuConfigurations;
    Mode mode;
    /**
     * Holds the item data (labels, hints, icons, ranges) for every parameter.
     * initProOptionDataByRange creates it, and almost every other method reads it without a null
     * check.
     */
    private ProModeConfig proUiData;
    private ProFunctionListener proFunctionListener;
    /**
     * Prefix for every configuration name. For example, the prefix "pro" yields "pro_iso",
     * "pro_wb_mwb" and "pro_af_mf". It must be set before any configuration is built.
     */
    private String namePrefix;
    /** The last applied ISO value, used to detect switching into super ISO. */
    private String previousIsoValue = null;
    private UiServiceInterface uiService = null;
    /**
     * Set by setAeWithoutAf. While true, setAfValue updates the AF value and remark but leaves its
     * enable state and the AF mode request untouched.
     */
    private boolean isCameraAeWithoutAf = false;
    /**
     * Raw map from Integer ISO to integer exposure time. updateSuperIsoMap replaces it as a whole.
     * setIsoValue and refreshIsoOptionsOnModeChange test ISO strings against its keys to detect
     * super ISO.
     */
    private HashMap superIsoExposureMap = new HashMap<>(10);
    /**
     * Keyed by root option value ("EV", "AF", "WB", "metering", "ISO", "S", "A"), then by lock
     * state. rootListener runs the runnable stored for the selected option's current state.
     */
    private ArrayMap<String, ArrayMap<LockStatus, Runnable>> lockActionMap = new ArrayMap<>();
    /**
     * Either flag makes the ISO menu non-lockable in initOptionsData and updateIsoOptions. isRawOn
     * also suppresses restoring the persisted ISO in getIsoValue.
     */
    private boolean isRecording = false;
    private boolean isRawOn = false;

    /**
     * Metering has no request of its own here. The value goes straight to ProFunctionListener
     * after the option view is refreshed.
     */
    private MenuConfiguration.ValueChangedListener meteringListener
            = (value, isFromUser) -> {
                // Update metering option
                meteringConfiguration.update();
                proFunctionListener.setMeteringSensorValue(value);
                reportParamChanged(this,"M", value);
            };

    private MenuConfiguration.ValueChangedListener isoListener = (value, isFromUser) -> {
        // Update iso option
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ValueUtil.debugLog("iso onOptionChanged:", value, TAG);
        Collection<OptionConfiguration.Option> options;
        options = evConfiguration.getOptions();
        // Any ISO pick drops an AE lock held on an EV option. Only the first locked option is
        // reset, and evConfiguration is redrawn at once because nothing later in this listener
        // updates it.
        for (OptionConfiguration.Option option : options) {
            if (LockStatus.LOCKED.equals(option.getLockStatus())) {
                proFunctionListener.setAeLock(false);
                option.setLockStatus(LockStatus.LOCKABLE);
                evConfiguration.update();
                break;
            }
        }
        // Passes false, so if this pick leaves super ISO, handleIsoUnConflict reads persisted
        // values with option checks.
        setIsoValue(value, false);
        // AUTO does not overwrite the remark, which keeps the last manual ISO for
        // snapToNearestValues. A manual ISO may also force flash back to default for one shot,
        // when FlashUtil asks for that.
        if (!"AUTO".equals(value)) {
            if (FlashUtil.isFlashConflictOnManualAdjustAe()) {
                uiService.setConflictParam(FeatureId.FLASH, (new ConflictParam()).restoreDefault()
                        .persist().setOneTime(), FeatureId.PRO_ISO_NORMAL);
            }
            isoConfiguration.setRemark(value);
            isoConfiguration.update();
        }
        reportParamChanged(this,"ISO", value);
    };

    /**
     * Shutter changes are handed to ProFunctionListener, which applies them. This factory only
     * reports the change.
     */
    private MenuConfiguration.ValueChangedListener exposureTimeListener
            = (value, isFromUser) -> {
                // Update exposure time option
                proFunctionListener.exposureTimeValueChanged(value);
                reportParamChanged(this,"S", value);
            };

    private MenuConfiguration.ValueChangedListener apertureListener = (value, isFromUser) -> {
        // Update aperture option
        Log.debug(TAG, "aperture,onOptionChanged:" + value + " ,isFromUser : " + isFromUser);
        // The request is sent even when apertureConfiguration is null. Only the remark update is
        // guarded.
        ProOptionConfigurationFactory.applyApertureRequest(mode, value);
        if (!"AUTO".equals(value) && apertureConfiguration != null) {
            apertureConfiguration.setRemark(value);
            apertureConfiguration.update();
        }
        reportParamChanged(this,"A", value);
    };
    private MenuConfiguration.ValueChangedListener evListener = (value, isFromUser) -> {
        ValueUtil.debugLog("ev,onOptionChanged:", value, TAG);
        // Unlock ae when ev changed
        Collection<OptionConfiguration.Option> options;
        options = evConfiguration.getOptions();
        // Same AE unlock as in isoListener, but without an update inside the loop, because
        // setRemark and update follow for every EV change.
        for (OptionConfiguration.Option option : options) {
            if (LockStatus.LOCKED.equals(option.getLockStatus())) {
                proFunctionListener.setAeLock(false);
                option.setLockStatus(LockStatus.LOCKABLE);
                break;
            }
        }
        ProOptionConfigurationFactory.applyEvRequest(mode, value);
        evConfiguration.setRemark(value);
        evConfiguration.update();
        reportParamChanged(this,"EV", value);
    };

    private MenuConfiguration.ValueChangedListener afListener
            = (value, isFromUser) -> {
                proFunctionListener.afValueChanged(value);
                reportParamChanged(this,"AF", value);
            };

    private MenuConfiguration.ValueChangedListener wbListener = (value, isFromUser) -> {
        ValueUtil.debugLog("wb,onOptionChanged:", value, TAG);
        // Unlock awb when wb changed
        Collection<OptionConfiguration.Option> options;
        options = wbConfiguration.getOptions();
        // Choosing a WB option releases any AWB lock first. updateAwbMode then turns the option
        // value into the AWB request.
        for (OptionConfiguration.Option option : options) {
            if (LockStatus.LOCKED.equals(option.getLockStatus())) {
                proFunctionListener.setAwbLock(false);
                option.setLockStatus(LockStatus.LOCKABLE);
                break;
            }
        }
        updateAwbMode(proUiData, value);
        wbConfiguration.update();
        reportParamChanged(this,"WB", value);
    };

    /**
     * Does not change a value itself. If several root options share the value, the last match
     * wins. With no match, or an option whose submenu is not an OptionConfiguration, nothing runs.
     */
    private MenuConfiguration.ValueChangedListener rootListener = (value, isFromUser) -> {
        // Run the lock action of the selected sub menu for its current lock state
        OptionConfiguration configuration = null;
        for (OptionConfiguration.Option option : rootConfiguration.getOptions()) {
            if (value != null && value.equals(option.getValue())) {
                MenuConfiguration nextLevelConfiguration = option.getNextLevelConfiguration();
                if (nextLevelConfiguration instanceof OptionConfiguration) {
                    configuration = (OptionConfiguration) nextLevelConfiguration;
                }
            }
        }
        if (configuration != null) {
            // For example, selecting "EV" while its selected option is LOCKED runs the
            // AeLockRunnable. A state with no entry in the map, such as LOCKED for "ISO", does
            // nothing.
            LockStatus lockStatus = configuration.getSelectedOption().getLockStatus();
            ArrayMap<LockStatus, Runnable> lockActions = lockActionMap.get(value);
            if (lockActions != null) {
                Runnable runnable = lockActions.get(lockStatus);
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    };

    /**
     * Forwards the raw seek-bar string (0 to 1000) to ProFunctionListener.focusValueChanged.
     */
    private MenuConfiguration.ValueChangedListener afMfListener
            = (value, isFromUser) -> proFunctionListener.focusValueChanged(value);

    /**
     * Passed to uiService.getFeatureValue in refreshIsoFromUi as the listener for RAW feature
     * changes.
     */
    private RecordingValueChangedDispatcher rawValueListener
            = new RecordingValueChangedDispatcher(this, 0);

    /**
     * Reverses handleSuperIsoConflict. It lifts the flash, filter, RAW and volume-key conflicts
     * and announces "super_high_iso" off. Then it restores metering, shutter, EV, AF and WB from
     * their persisted values. The conflicts are lifted even when a configuration is null. When
     * useOptionsInit is true, the persisted shutter and WB are read without option checks.
     */
    private void handleIsoUnConflict(boolean useOptionsInit) {
        Log.debug(TAG, "handleIsoUnConflict");
        if (menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                    .onConfigurationChanged(3, "super_high_iso", "off");
        }
        // Unconfig flash
        uiService.setConflictParam(FeatureId.FLASH, null, FeatureId.PRO_ISO, false);
        uiService.setConflictParam(FeatureId.FILTER_EFFECT_TOGGLE, null, FeatureId.PRO_ISO);
        uiService.setConflictParam(FeatureId.RAW, null, FeatureId.PRO_ISO);
        uiService.setConflictParam(FeatureId.VOLUME_KEY, null, FeatureId.PRO_ISO);
        if (isAnyConfigurationNull()) {
            Log.debug(TAG, "OptionConfiguration is null, not handle iso unconflict");
            return;
        }
        String meteringPersistValue = meteringConfiguration.getPersistedValue();
        applyConfigurationValue(meteringConfiguration, meteringPersistValue, true, false);
        proFunctionListener.setMeteringSensorValue(meteringPersistValue);
        String exposureTimePersistValue;
        if (useOptionsInit) {
            exposureTimePersistValue = exposureTimeConfiguration.getPersistedValueWithoutOptionCheck();
        } else {
            exposureTimePersistValue = exposureTimeConfiguration.getPersistedValue();
        }
        String fpsValue = uiService.getFeatureValue(FeatureId.VIDEO_FPS, null);
        // In pro video mode with the VIDEO_FPS feature at "auto", shutter is forced to AUTO and is
        // not re-enabled here.
        if (ModeUtil.isProVideoMode(mode) && "auto".equals(fpsValue)) {
            exposureTimePersistValue = "AUTO";
        }
        this.exposureTimeConfiguration.setValue(exposureTimePersistValue, false);
        if (!"AUTO".equals(this.exposureTimeConfiguration.getValue())) {
            this.exposureTimeConfiguration.setRemark(this.exposureTimeConfiguration.getValue());
        }
        if (!ModeUtil.isProVideoMode(mode) || !"auto".equals(fpsValue)) {
            exposureTimeConfiguration.setEnable(true, false);
        }
        // setValue(..., false) alone does not redraw, so updateSelection refreshes the scale
        // before the exposure request is sent.
        exposureTimeConfiguration.updateSelection(true);
        proFunctionListener.setExposureTime(exposureTimePersistValue);

        // EV is restored through updateEvForIso, which disables EV and forces it to 0 when both
        // ISO and shutter are manual.
        updateEvForIso(useOptionsInit);

        String afPersistValue = afConfiguration.getPersistedValue();
        setAfValue(afPersistValue, true, false);

        String wbPersistValue;
        if (useOptionsInit) {
            wbPersistValue = wbConfiguration.getPersistedValueWithoutOptionCheck();
        } else {
            wbPersistValue = wbConfiguration.getPersistedValue();
        }
        ProModeConfig uiData = proUiData;
        // The seek-bar value is restored before updateAwbMode runs last, so a manual WB (value 0)
        // sends the restored Kelvin value.
        String wbRange = wbMwbRangeConfiguration.getPersistedValue();
        applyConfigurationValue(wbConfiguration, wbPersistValue, true, false);
        applyConfigurationValue(wbMwbRangeConfiguration, wbRange, true, false);
        updateAwbMode(uiData, wbPersistValue);
    }

    /**
     * Entered when the ISO is a key of superIsoExposureMap. It announces "super_high_iso" on, then
     * disables flash and the filter toggle, forces RAW off, and limits the volume key to shutter
     * or focus. It then pins the other controls: metering to its first label, shutter to the
     * mapped exposure, EV to 0 and disabled, AF to AF-C and disabled, and WB to "1" with the seek
     * bar at its minimum.
     */
    private void handleSuperIsoConflict(String value, boolean self) {
        ValueUtil.debugLog("handleSuperIsoConflict: ", value, TAG);
        if (menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                    .onConfigurationChanged(3, "super_high_iso", "on");
        }
        // Disable flash
        uiService.setConflictParam(FeatureId.FLASH, (new ConflictParam()).disable(),
                FeatureId.PRO_ISO, false);
        uiService.setConflictParam(FeatureId.FILTER_EFFECT_TOGGLE, (new ConflictParam()).disable(),
                FeatureId.PRO_ISO);
        // Disable raw
        uiService.setConflictParam(FeatureId.RAW, (new ConflictParam()).disable(R.string.camera_off), FeatureId.PRO_ISO);
        uiService.setConflictParam(FeatureId.VOLUME_KEY,
                new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Arrays.asList(
                        new String[]{"shutter", "focus"}))),
                FeatureId.PRO_ISO);
        // self is true only on the first switch from a normal ISO into super ISO, so the tip
        // appears once per entry.
        if (self) {
            proFunctionListener.showTips(R.string.pro_param_unlockable, "pro_param_unlockable");
        }
        // The feature conflicts above still apply when configurations are missing. Only the value
        // pinning is skipped.
        if (isAnyConfigurationNull()) {
            Log.debug(TAG, "OptionConfiguration is null, not handle super iso conflict");
            return;
        }
        String meteringDefaultValue = proUiData.getTitle().getLabels()[0];
        applyConfigurationValue(meteringConfiguration, meteringDefaultValue, false, true);
        proFunctionListener.setMeteringSensorValue(meteringDefaultValue);
        HashMap isoExpMap = superIsoExposureMap;
        int isoValue;
        try {
            isoValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Log.error(TAG, "NumberFormatException: " + e.getMessage());
            isoValue = -1;
        }
        // For example, with {3200 -> 40000000} in the map, "3200" looks up 40000000, and
        // findExposureTimeString picks the shutter label closest to it. A non-numeric value gives
        // -1, so shutter keeps its value but is still disabled below.
        if (isoValue > 0) {
            int exposureTime = (Integer) isoExpMap.get(isoValue);
            String exposureTimeStr = findExposureTimeString(exposureTime);
            exposureTimeConfiguration.setValue(exposureTimeStr, false);
            exposureTimeConfiguration.setRemark(exposureTimeStr);
            if (null != exposureTimeStr) {
                proFunctionListener.setExposureTime(exposureTimeStr);
            }
            DebugLogger.appendAndLog(new StringBuilder("iso conflict exposure time, isoValue: ").append(value)
                    .append(" exposureTimeValue: ").append(exposureTime).append(" exposureTimeStr: "),
                    exposureTimeStr, TAG);
        }
        // Disable exposure time
        exposureTimeConfiguration.setEnable(false, true);
        exposureTimeConfiguration.updateSelection(true);
        // Disable ev
        evConfiguration.setValue("0", false);
        evConfiguration.setRemark("0");
        evConfiguration.setEnable(false, true);
        evConfiguration.updateSelection(true);
        ProOptionConfigurationFactory.applyEvRequest(mode, "0");
        setAfValue("AF-C", false, true);
        MenuItemData wbItem = proUiData.getLeftItem();
        int[] wbRangeValues = (int[]) wbItem.getValue();
        // "1" is the WB value that updateAwbMode sends as the AWB mode directly. The manual seek
        // bar is parked at the low end of the left item's range.
        String wbValue = String.valueOf(1);
        String wbMwbValue = String.valueOf(wbRangeValues[0]);
        ProModeConfig proUiData = this.proUiData;
        applyConfigurationValue(wbConfiguration, wbValue, false, true);
        applyConfigurationValue(wbMwbRangeConfiguration, wbMwbValue, false, true);
        updateAwbMode(proUiData, wbValue);
    }

    /**
     * Guards the restore and pin blocks of both ISO conflict handlers. ISO and aperture are not
     * part of this check.
     */
    private boolean isAnyConfigurationNull() {
        return exposureTimeConfiguration == null || meteringConfiguration == null
                || evConfiguration == null || afConfiguration == null
                || wbConfiguration == null || wbMwbRangeConfiguration == null;
    }

    /**
     * True only for a non-null mode with that one mode class name. Callers pass it as the first
     * argument of updateIsoOptions, where true makes the ISO menu non-lockable.
     */
    private static boolean isDalleDexMode(Mode mode) {
        return mode != null
                && "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(mode.getModeName());
    }

    /**
     * The WB value is parsed as a float and truncated, so "2" and "2.0" both give 2. A value of 0
     * means manual: the seek-bar value is sent through applyWbRequest and AWB mode 1
     * (CONTROL_AWB_MODE_AUTO in camera2) is set. Any other value sends applyWbRequest 0 and uses
     * the parsed number as the AWB mode. Both flows get the mode, and one preview capture is
     * issued so the change takes effect. Unparsable input is only logged.
     */
    private void updateAwbMode(ProModeConfig uiData, String wbValue) {
        if (this.mode == null) {
            return;
        }
        MenuItemData wbItem = uiData.getLeftItem();
        try {
            int awbMode;
            awbMode = (int) Float.parseFloat(wbValue);
            if (awbMode == 0) {
                // The range configuration is created here and stored. The following getValue
                // reads the field.
                if (this.wbMwbRangeConfiguration == null) {
                    this.wbMwbRangeConfiguration = this.createWbMwbRangeConfiguration(wbItem);
                }

                ProOptionConfigurationFactory.applyWbRequest(this.mode,
                        (int) Float.parseFloat(this.wbMwbRangeConfiguration.getValue()));
                awbMode = 1;
            } else {
                ProOptionConfigurationFactory.applyWbRequest(this.mode, 0);
            }
            Log.debug(TAG, "awbRequest value: " + awbMode);
            this.mode.getCaptureFlow().setParameter(
                    CaptureRequest.CONTROL_AWB_MODE, awbMode);
            this.mode.getPreviewFlow().setParameter(
                    CaptureRequest.CONTROL_AWB_MODE, awbMode);
            this.mode.getPreviewFlow().capture(null);
        } catch (NumberFormatException e) {
            ExceptionLogger.logException(e, new StringBuilder(" float parse exception "), TAG);
        }
    }

    /**
     * Only the selected option is checked, unlike unlockAeLock and setAfRemark, which scan every
     * option. No lock callback is sent to ProFunctionListener here.
     */
    private static void unlockIfLocked(OptionConfiguration optionConfiguration) {
        if (optionConfiguration != null) {
            OptionConfiguration.Option option = optionConfiguration.getSelectedOption();
            if (LockStatus.LOCKED.equals(option.getLockStatus())) {
                option.setLockStatus(LockStatus.LOCKABLE);
                optionConfiguration.update();
            }
        }
    }

    /**
     * The remark is copied from getValue after setValue, so it holds the value actually accepted.
     * For a camera with AE but no AF, the enable state and the AF mode request are skipped.
     */
    private void setAfValue(String afValue, boolean enable, boolean notInit) {
        afConfiguration.setValue(afValue, false);
        afConfiguration.setRemark(afConfiguration.getValue());
        if (!isCameraAeWithoutAf) {
            afConfiguration.setEnable(enable, notInit);
            afConfiguration.updateSelection(true);
            proFunctionListener.setAfMode(afValue, false);
        }
    }

    /**
     * Rebuilds the ISO options for the new mode. A persisted super ISO is not allowed while
     * recording, so it falls back to AUTO, and setIsoValue then lifts the super ISO conflicts.
     */
    public static void refreshIsoOptionsOnModeChange(ProOptionConfigurationFactory2 factory) {
        if (factory.isoConfiguration == null) {
            return;
        }
        boolean isProVideo = ModeUtil.isProVideoMode(factory.mode);
        factory.updateIsoOptions(isDalleDexMode(factory.mode), isProVideo, false);
        boolean isUsedSuperIso = ProOptionConfigurationFactory.containsParsedKey(factory.isoConfiguration.getPersistedValueWithoutOptionCheck(),
                factory.superIsoExposureMap, isProVideo);
        if (factory.isRecording && isUsedSuperIso) {
            factory.isoConfiguration.setValue("AUTO", true);
            factory.isoConfiguration.updateSelection(true);
            factory.setIsoValue("AUTO", false);
        }
    }

    /**
     * Rebuilds the ISO options and reapplies the current ISO. This re-runs either the super ISO or
     * the normal ISO conflict handling.
     */
    public static void refreshIsoOptions(ProOptionConfigurationFactory2 factory) {
        if (factory.isoConfiguration == null) {
            return;
        }
        boolean isProVideo = ModeUtil.isProVideoMode(factory.mode);
        factory.updateIsoOptions(isDalleDexMode(factory.mode), isProVideo, false);
        factory.setIsoValue(factory.isoConfiguration.getValue(), false);
    }

    /**
     * Only "on" counts as RAW on. Turning RAW on clears the RAW conflict this factory set for
     * PRO_ISO. The ISO menu is then rebuilt, since RAW makes it non-lockable, and the current ISO
     * is reapplied.
     */
    public static void setRawState(ProOptionConfigurationFactory2 factory, String rawState) {
        factory.isRawOn = "on".equals(rawState);
        if (factory.isRawOn && factory.uiService != null) {
            factory.uiService.setConflictParam(FeatureId.RAW, ConflictParamInterface.EMPTY_CONFLICT_PARAM, FeatureId.PRO_ISO);
        }
        factory.updateIsoOptions(isDalleDexMode(factory.mode), ModeUtil.isProVideoMode(factory.mode), false);
        factory.setIsoValue(factory.isoConfiguration.getValue(), false);
    }

    /**
     * Skipped while mode is null. The camera id is always the back camera constant.
     */
    static void reportParamChanged(ProOptionConfigurationFactory2 factory,String paramKey, String paramVal) {
        if (factory.mode != null) {
            ReporterWrap.reporterProParamsChanged(
                    factory.mode.getModeName(), paramKey, paramVal, ConstantValue.CAMERA_BACK_ID);
        }
    }

    /**
     * setValue with false does not redraw, so updateSelection(true) is needed to show the value.
     * ignoreOptions is passed as setEnable's second argument, which the callers set true when
     * disabling and false when enabling.
     */
    private static void applyConfigurationValue(MenuConfiguration menu,
                                                String value, boolean enable, boolean ignoreOptions) {
        if (menu == null) {
            return;
        }
        menu.setValue(value, false);
        menu.setEnable(enable, ignoreOptions);
        menu.updateSelection(true);
    }

    /**
     * Linear scan for the label with the smallest absolute difference. For example, with entries
     * at 20000000 and 40000000 and an input of 33000000, the differences are 13000000 and 7000000,
     * so the second label wins. A tie keeps the earlier entry because the comparison is strict. An
     * empty map returns null.
     */
    public static String findExposureTimeString(int exposureTime) {
        int minDiff = Integer.MAX_VALUE;
        String closestExposureTimeStr = null;
        LinkedHashMap shutterSpeedMap = ProOptionConfigurationFactory2.shutterSpeedMap;
        Set entries = shutterSpeedMap.entrySet();

        for (Object entry1 : entries) {
            Map.Entry entry = (Map.Entry) entry1;
            String shutterSpeedStr = (String) entry.getKey();
            Integer shutterSpeedNs = (Integer) entry.getValue();
            if (Math.abs(shutterSpeedNs - exposureTime) < minDiff) {
                minDiff = Math.abs(shutterSpeedNs - exposureTime);
                closestExposureTimeStr = shutterSpeedStr;
            }
        }

        return closestExposureTimeStr;
    }

    /**
     * Returns the persisted ISO instead of the current one only when all of these hold: mode is
     * set, bool is true, a persisted value exists, the product check passes, the mode is the pro
     * photo mode, RAW was off, and the two values differ. In that case it also moves the
     * configuration to the persisted value. Every other path returns the current value unchanged.
     */
    private String getIsoValue(boolean bool, boolean lastRawStateOn) {
        String isoValue = isoConfiguration.getValue();
        String isoPersistValue = isoConfiguration.getPersistedValueWithoutOptionCheck();
        if (mode == null) {
            return isoValue;
        } else if (!bool) {
            return isoValue;
        } else if (StringUtil.isEmptyString(isoPersistValue)) {
            return isoValue;
        } else if (ProductTypeUtil.isBaliProduct()
                && "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(mode.getModeName())) {
            if (lastRawStateOn) {
                return isoValue;
            } else if (!isoPersistValue.equals(isoValue)) {
                isoConfiguration.changeValue(isoPersistValue);
                isoConfiguration.update();
                return isoPersistValue;
            } else {
                return isoValue;
            }
        } else {
            return isoValue;
        }
    }

    /**
     * Collects every option value, then removes the first "AUTO", so snapToNearestValues only
     * snaps to numeric choices.
     */
    private static ArrayList getOptionValuesWithoutAuto(List options) {
        ArrayList arrayList = new ArrayList(options.size());
        Iterator iterator = options.iterator();
        while (iterator.hasNext()) {
            OptionConfiguration.Option option = (OptionConfiguration.Option) iterator.next();
            arrayList.add(option.getValue());
        }
        arrayList.remove("AUTO");
        return arrayList;
    }

    /**
     * Stores the gains on the bottom item's value. No configuration or request is updated here.
     */
    final void setColorGains(float[] colorGains) {
        proUiData.getBottomItem().setValue(colorGains);
    }

    /**
     * Expects the left item's value to be an int[] of {min, max}, and returns null otherwise. For
     * example, {2800, 7000} gives a bar labelled "2800K" to "7000K" with a step of 100 and a
     * default of 2800. ManualWbValueListener receives the same array.
     */
    final RangeConfiguration createWbMwbRangeConfiguration(MenuItemData wbItem) {
        Object valueRange = wbItem.getValue();
        if (!(valueRange instanceof int[])) {
            return null;
        }
        int[] wbRangeValues = (int[]) valueRange;
        return functionBase.getBaseRangeConfigurationBuilder().rank(2).name(namePrefix + "_wb_mwb")
                .minusString(LocalizeUtil.getLocalizeString("%d", Integer.valueOf(wbRangeValues[0])) + "K")
                .plusString(LocalizeUtil.getLocalizeString("%d", Integer.valueOf(wbRangeValues[1])) + "K")
                .persistType("persist_on_awhile").defaultValue(String.valueOf(wbRangeValues[0]))
                .seekBarMinValue(String.valueOf(wbRangeValues[0])).seekBarMaxValue(String.valueOf(wbRangeValues[1]))
                .seekBarStepValue(String.valueOf(100)).stretchByWidth(true).menuConfigurationService(menuConfigurationService)
                .optionChangeListener(new ManualWbValueListener(this, wbRangeValues)).seekBar(Location.PRO_MENU);
    }

    /**
     * Rebuilds the shutter options from the secondary item's labels and hints, using each label as
     * its own value. The listener is reattached because the options are replaced.
     */
    public final void updateExposureTimeOptions() {
        if (this.proUiData == null || this.exposureTimeConfiguration == null) {
            Log.debug(TAG, "Pro ui data is null or exposure time configuration is null.");
            return;
        }

        MenuItemData exposureTimeItem = this.proUiData.getSecondaryItem();
        this.exposureTimeConfiguration.setTitle("S");
        this.exposureTimeConfiguration.setScaleStep(15);
        String[] optionKeys = exposureTimeItem.getLabels();
        String[] optionHints = exposureTimeItem.getHints();
        OptionConfigurationBuilder.builder().options(optionKeys, optionKeys, optionHints)
                .setOptionsToConfiguration(this.exposureTimeConfiguration);
        this.exposureTimeConfiguration.setOptionChangeListener(this.exposureTimeListener);
        this.exposureTimeConfiguration.updateSelection(false);
    }

    /**
     * The table is read as triples, of which only the first two values (ISO, exposure) are used.
     * For example, {3200, 40000000, x, 6400, 0, y} maps only 3200, because an entry needs both
     * numbers above 0. An empty table, or one whose length is not a multiple of 3, yields an empty
     * map. The new map replaces the old one and is also stored as extras on the right item.
     */
    final void updateSuperIsoMap(int[] isoRangeValue, int[] isoExpTable, boolean visible) {
        ArrayList supportedValues = ProOptionConfigurationFactory.proSupportedCameraIds;
        HashMap superIsoExpMap = new HashMap<>(10);
        if (CollectionUtil.isEmptyCollection(isoExpTable) || isoExpTable.length % 3 != 0) {
            Log.debug(TAG, "not support super high ISO");
        } else {
            int currentIso = -1;

            // The table holds triples; only the iso and the exposure time of each are used
            for (int i = 0; i < isoExpTable.length; ++i) {
                switch (i % 3) {
                    case 0:
                        currentIso = isoExpTable[i];
                        break;
                    case 1:
                        int currentExpInt = isoExpTable[i];
                        if (currentIso > 0 && currentExpInt > 0) {
                            superIsoExpMap.put(currentIso, currentExpInt);
                        }
                        break;
                    default:
                        Log.pass();
                }
            }
        }

        this.superIsoExposureMap = superIsoExpMap;
        this.proUiData.getRightItem().setValue(isoRangeValue);
        this.proUiData.getRightItem().setExtras(this.superIsoExposureMap);
        this.proUiData.getRightItem().setVisible(visible);
    }

    /**
     * Metering and AF are rebuilt from scratch on every call. ISO, aperture, EV and WB only
     * receive fresh options in place, so createDefaultConfigurations must have created them first,
     * or they are skipped with a log.
     */
    final OptionConfiguration createOptionConfigurations() {
        if (proUiData == null) {
            Log.debug(TAG, "Pro ui data is null.");
            meteringConfiguration = null;
        } else {
            MenuItemData meteringItem = proUiData.getTitle();
            String[] labels = meteringItem.getLabels();
            String[] titles = meteringItem.getKeys();
            OptionArrayConfigData optionArrayConfigData
                    = new OptionArrayConfigData(titles, labels, meteringItem.getPressedIcons(),
                    meteringItem.getNormalIcons(), meteringItem.getIcons());
            String[] contentDescriptions = meteringItem.getHints();
            meteringConfiguration
                    = functionBase.getBaseOptionConfigurationBuilder().rank(1)
                            .name(namePrefix + "_metering")
                            .title("M")
                            .persistType("persist_on_awhile").scaleStep(20)
                            .defaultValue(labels[0])
                            .options(optionArrayConfigData, contentDescriptions, meteringItem.getDisabledIcons())
                            .optionChangeListener(meteringListener)
                            .proScaleBar(OptionConfiguration.Type.PRO_SCALE_IMAGE);
        }

        if (proUiData != null && isoConfiguration != null) {
            MenuItemData isoItem = proUiData.getRightItem();
            isoConfiguration.setTitle("ISO");
            isoConfiguration.setScaleStep(15);
            String[] labels = isoItem.getLabels();
            String[] contentDescriptions = isoItem.getHints();
            OptionConfigurationBuilder.builder().options(labels, labels, contentDescriptions)
                    .setOptionsToConfiguration(isoConfiguration);
            isoConfiguration.setOptionChangeListener(isoListener);
            isoConfiguration.updateSelection(false);
        } else {
            Log.debug(TAG, "Pro ui data is null or iso configuration is null.");
        }

        // Aperture is set up only when some camera supports pro and createDefaultConfigurations
        // created it, which requires a pro photo or pro video mode.
        if (ProOptionConfigurationFactory.anyCameraSupportsPro && proUiData != null
                && apertureConfiguration != null) {
            MenuItemData apertureItem = proUiData.getBottomItem();
            apertureConfiguration.setTitle("A");
            apertureConfiguration.setScaleStep(10);
            String[] labels = apertureItem.getLabels();
            String[] contentDescriptions = apertureItem.getHints();
            OptionConfigurationBuilder.builder().options(labels, labels, contentDescriptions)
                    .setOptionsToConfiguration(apertureConfiguration);
            apertureConfiguration.setOptionChangeListener(apertureListener);
            apertureConfiguration.updateSelection(false);
        } else if (ProOptionConfigurationFactory.anyCameraSupportsPro) {
            Log.debug(TAG, "Pro ui data is null or aperture configuration is null.");
        }

        updateExposureTimeOptions();
        if (proUiData != null && evConfiguration != null) {
            MenuItemData evItem = proUiData.getExtraItem();
            evConfiguration.setTitle("EV");
            evConfiguration.setScaleStep(13);
            LockStatus[] lockStates = evItem.getLockStates();
            String[] labels = evItem.getLabels();
            String[] contentDescriptions = evItem.getHints();
            OptionConfigurationBuilder.builder().options(labels, labels, contentDescriptions, lockStates)
                    .setOptionsToConfiguration(evConfiguration);
            evConfiguration.setOptionChangeListener(evListener);
            evConfiguration.updateSelection(false);
        } else {
            Log.debug(TAG, "Pro ui data is null or ev configuration is null.");
        }

        if (proUiData != null) {
            MenuItemData afItem = proUiData.getCenterItem();
            afConfiguration
                    = functionBase.getBaseOptionConfigurationBuilder().rank(1)
                            .name(namePrefix + "_af")
                            .title("AF").scaleStep(19).persistType("persist_on_awhile")
                            .defaultValue("AF-C")
                            .options(afItem.getLabels(), afItem.getValues(), afItem.getHints(),
                                    afItem.getUnlockStates(), menuConfigurations)
                            .optionChangeListener(afListener)
                            .proScaleBar(OptionConfiguration.Type.PRO_TEXT_VIEW);
        } else {
            Log.debug(TAG, "Pro ui data is null.");
            afConfiguration = null;
        }

        if (proUiData != null && wbConfiguration != null) {
            MenuItemData wbItem = proUiData.getTopItem();
            wbConfiguration.setTitle("WB");
            wbConfiguration.setIcon(proUiData.getContext().getDrawable(R.drawable.ic_wb));
            wbConfiguration.setScaleStep(13);
            String[] titles = wbItem.getKeys();
            String[] labels = wbItem.getLabels();
            OptionArrayConfigData optionArrayConfigData
                    = new OptionArrayConfigData(titles, labels, wbItem.getPressedIcons(),
                    wbItem.getNormalIcons(), wbItem.getIcons());
            String[] contentDescriptions = wbItem.getHints();
            OptionConfigurationBuilder.builder().options(optionArrayConfigData, wbItem.getDisabledIcons(),
                    contentDescriptions, wbItem.getHiddenStates(), wbItem.getConfigs())
                    .setOptionsToConfiguration(wbConfiguration);
            wbConfiguration.setOptionChangeListener(wbListener);
            wbConfiguration.updateSelection(false);
        } else {
            Log.debug(TAG, "Pro ui data is null or wb configuration is null.");
        }

        // Each code in proUiData.getOptions() picks a root entry: 0 metering, 1 ISO, 2 A, 3 S, 4
        // EV, 5 AF, 6 WB. Any other code gives an "empty" placeholder.
        int[] rootMenuItems = proUiData.getOptions();
        Drawable[] meteringDrawables = proUiData.getTitle().getIcons();
        Drawable[] wbDrawables = proUiData.getTopItem().getIcons();
        // One extra slot is allocated for a trailing "empty" entry. The root defaults to "empty"
        // and is never persisted, so no submenu starts open.
        OptionData[] optionDatas = new OptionData[rootMenuItems.length + 1];

        for (int i = 0; i < rootMenuItems.length; ++i) {
            switch (rootMenuItems[i]) {
                case 0:
                    optionDatas[i] = new OptionData(meteringDrawables[0], null,
                            "metering", meteringConfiguration);
                    break;
                case 1:
                    optionDatas[i] = new OptionData(null, "ISO",
                            "ISO", isoConfiguration);
                    break;
                case 2:
                    optionDatas[i] = new OptionData(null, "A",
                            "A", apertureConfiguration);
                    break;
                case 3:
                    optionDatas[i] = new OptionData(null, "S",
                            "S", exposureTimeConfiguration);
                    break;
                case 4:
                    optionDatas[i] = new OptionData(null, "EV",
                            "EV", evConfiguration);
                    break;
                case 5:
                    optionDatas[i] = new OptionData(null, "AF",
                            "AF", afConfiguration);
                    break;
                case 6:
                    optionDatas[i] = new OptionData(wbDrawables[0], null,
                            "WB", wbConfiguration);
                    break;
                default:
                    optionDatas[i] = new OptionData(null, null,
                            "empty", null);
            }
        }

        optionDatas[rootMenuItems.length] = new OptionData(null, null,
                "empty", null);
        rootConfiguration = functionBase.getBaseOptionConfigurationBuilder().rank(0).name(this.namePrefix)
                .persistType("persist_never").defaultValue("empty")
                .options(optionDatas).optionChangeListener(rootListener).proRootMenu();
        return rootConfiguration;
    }

    /**
     * Creates only the configurations that are still null, so calling it again keeps existing
     * values. ISO and aperture pick the nearest option when a persisted value no longer matches.
     * Aperture also needs a non-null mode that is pro photo or pro video.
     */
    final void createDefaultConfigurations() {
        if (isoConfiguration == null) {
            isoConfiguration
                    = functionBase.getBaseOptionConfigurationBuilder().rank(1).persistType("persist_on_awhile")
                            .name(namePrefix + "_iso")
                            .defaultValue("AUTO").proScaleBar(OptionConfiguration.Type.PRO_SCALE_TEXT);
            isoConfiguration.setUseNearestValueIfPersistValueNotMatch(true);
            isoConfiguration.setRemark("AUTO");
        }

        if (apertureConfiguration == null && ProOptionConfigurationFactory.anyCameraSupportsPro) {
            Mode currentMode = mode;
            boolean isAvailableMode = "com.huawei.camera2.mode.provideo.ProVideoMode".equals(currentMode.getModeName())
                    || "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(currentMode.getModeName());

            if (isAvailableMode) {
                apertureConfiguration = functionBase.getBaseOptionConfigurationBuilder().rank(1)
                        .name(namePrefix + "_aperture").persistType("persist_on_awhile")
                        .defaultValue("AUTO").proScaleBar(OptionConfiguration.Type.PRO_SCALE_TEXT);
                apertureConfiguration.setUseNearestValueIfPersistValueNotMatch(true);
                apertureConfiguration.setRemark("AUTO");
            }
        }

        if (exposureTimeConfiguration == null) {
            exposureTimeConfiguration = functionBase.getBaseOptionConfigurationBuilder().rank(1)
                    .name(namePrefix + "_exposure_time")
                    .persistType("persist_on_awhile").defaultValue("AUTO")
                    .proScaleBar(OptionConfiguration.Type.PRO_SCALE_TEXT);
            exposureTimeConfiguration.setRemark("AUTO");
        }

        if (evConfiguration == null) {
            evConfiguration = functionBase.getBaseOptionConfigurationBuilder().rank(1)
                    .name(namePrefix + "_exposure_value")
                    .persistType("persist_on_awhile").defaultValue("0")
                    .proScaleBar(OptionConfiguration.Type.PRO_SCALE_TEXT);
            evConfiguration.setRemark("0");
        }

        if (wbConfiguration == null) {
            wbConfiguration = functionBase.getBaseOptionConfigurationBuilder().rank(1)
                    .name(namePrefix + "_wb").persistType("persist_on_awhile")
                    .defaultValue(String.valueOf(1)).proScaleBar(OptionConfiguration.Type.PRO_SCALE_IMAGE);
            wbConfiguration.setRemark(String.valueOf(1));
        }
    }

    /**
     * Prepares item data for all parameters, builds the two seek bars, and rebuilds lockActionMap.
     * It must run after initProOptionDataByRange and setupDependencies, and before
     * createOptionConfigurations.
     */
    final void initOptionsData(Context context, PluginContext pluginContext, boolean isProVideo, boolean skipLockableCheck) {
        ProModeConfig uiData = proUiData;

        ProItemFactory.populateFractionMenu(uiData.getSecondaryItem(), context);
        ProItemFactory.populateFlagMenu(uiData.getTitle(), context);
        ProItemFactory.populateIntOptionMenu(uiData.getTopItem(), context);

        MenuItemData evItem = uiData.getExtraItem();
        Object evRanges = evItem.getValue();
        // Without an EV range, the menu offers only "0".
        if (null == evRanges) {
            String[] evValues = {"0"};
            String[] evHints = {context.getString(R.string.pro_exposure_value_title) + " 0"};
            evItem.setLabels(evValues);
            evItem.setHints(evHints);
        } else {
            Range range = (Range) evItem.getValue();
            Range floatRange = new Range<>(((Integer) range.getLower()).floatValue(),
                    ((Integer) range.getUpper()).floatValue());

            // Three ev steps per unit, plus the lower bound itself
            int size = (int) (((Float) floatRange.getUpper() - (Float) floatRange.getLower()) * 3.0F + 1.0F);
            String[] evValues = new String[size];
            String[] evHints = new String[size];
            LockStatus[] lockStatus = new LockStatus[size];
            float lower = (Float) floatRange.getLower();
            String exposureTitle = context.getString(R.string.pro_exposure_value_title);

            for (int i = 0; i < size; i++) {
                lockStatus[i] = LockStatus.LOCKABLE;
                // An exact zero is labelled "0" rather than "0.0", matching the EV default and the
                // value that updateEvForIso and handleSuperIsoConflict write. Other labels use one
                // decimal with Locale.ENGLISH, so the separator is always a period.
                if (lower == 0.0F) {
                    evValues[i] = String.valueOf(0);
                } else {
                    evValues[i] = String.format(Locale.ENGLISH, "%.1f", Float.valueOf(lower));
                }

                evHints[i] = StringBuilderUtil.concatStrings(exposureTitle, " ").append(evValues[i]).toString();
                float step = (i % 3 == 1) ? 0.4F : 0.3F;
                BigDecimal sum = (new BigDecimal(Float.toString(step))).add(new BigDecimal(Float.toString(lower)));
                float result = sum.floatValue();
                lower = result;
            }

            evItem.setLabels(evValues);
            evItem.setHints(evHints);
            evItem.setLockStates(lockStatus);
        }

        // ISO can be locked only when no check is skipped, no recording or RAW is active, and the
        // mode is not the time-lapse pro mode. mode must be non-null here.
        boolean isIsoLockable = !skipLockableCheck && !isRecording
                && !"com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(mode.getModeName()) && !isRawOn;
        ProItemFactory.populateIsoMenu(uiData.getRightItem(), isProVideo, isIsoLockable);
        ProItemFactory.setIconResources(uiData.getTitle(), context);
        ProItemFactory.populateEvMenu(uiData.getBottomItem(), context);
        String[] afModes = new String[]{"AF-S", "AF-C", "MF"};
        String afSingleDesc = pluginContext.getString(R.string.pro_params_af) + " "
                + pluginContext.getString(R.string.pro_param_desc_af_s);
        String afContinuousDesc = pluginContext.getString(R.string.pro_params_af) + " "
                + pluginContext.getString(R.string.pro_param_desc_af_c);
        String afManualDesc = pluginContext.getString(R.string.pro_params_af) + " "
                + pluginContext.getString(R.string.pro_param_desc_af_manual);
        String[] contentDescriptions = new String[]{afSingleDesc, afContinuousDesc, afManualDesc};
        String[] afValues = new String[]{"AF-S", "AF-C", "MF"};
        // AF-C is the only lockable AF mode. AF-S and MF are unlockable, which makes rootListener
        // show the AF tip runnable for them.
        LockStatus[] lockStatuses = new LockStatus[]{LockStatus.UNLOCKABLE, LockStatus.LOCKABLE, LockStatus.UNLOCKABLE};
        MenuItemData afUiItem = new MenuItemData<>();
        afUiItem.setLabels(afModes);
        afUiItem.setHints(contentDescriptions);
        afUiItem.setValues(afValues);
        afUiItem.setUnlockStates(lockStatuses);
        proUiData.setPrimaryItem(afUiItem);

        // The WB seek bar is built before populateLockMenu, which receives it.
        if (wbMwbRangeConfiguration == null) {
            wbMwbRangeConfiguration = createWbMwbRangeConfiguration(uiData.getLeftItem());
        }

        ProItemFactory.populateLockMenu(uiData.getTopItem(), context, wbMwbRangeConfiguration);
        RangeConfiguration afMfConfiguration = afMfRangeConfiguration;

        if (afMfConfiguration == null) {
            Drawable minusDrawable = context.getDrawable(R.drawable.ic_all_imageu_expo);
            Drawable plusDrawable = context.getDrawable(R.drawable.ic_manual_bright);
            afMfConfiguration = functionBase.getBaseRangeConfigurationBuilder().rank(2).name(namePrefix + "_af_mf")
                    .persistType("persist_never").defaultValue("0").seekBarMinusDrawable(minusDrawable)
                    .seekBarPlusDrawable(plusDrawable).seekBarMinValue("0").seekBarMaxValue(String.valueOf(1000))
                    .seekBarStepValue(String.valueOf(1)).stretchByWidth(true)
                    .menuConfigurationService(menuConfigurationService).optionChangeListener(afMfListener)
                    .seekBar(Location.PRO_MENU);
        }

        afMfRangeConfiguration = afMfConfiguration;
        // Only the third slot holds a next-level configuration.
        menuConfigurations = new MenuConfiguration[]{null, null, afMfConfiguration};
        ProFunctionListener proFunctionListener = this.proFunctionListener;
        // EV has lock and unlock actions, and AF and WB add a tip for the unlockable state.
        // Metering, ISO, S and A only show a tip when unlockable. Each runnable captures the
        // listener reference taken at this moment.
        ArrayMap<String, ArrayMap<LockStatus, Runnable>> lockActionMap1 = new ArrayMap<>();
        ArrayMap<LockStatus, Runnable> evLockMap = new ArrayMap<>();
        evLockMap.put(LockStatus.LOCKED, new AeLockRunnable(proFunctionListener));
        evLockMap.put(LockStatus.LOCKABLE, new AeUnlockRunnable(proFunctionListener));
        lockActionMap1.put("EV", evLockMap);
        ArrayMap<LockStatus, Runnable> afLockMap = new ArrayMap<>();
        afLockMap.put(LockStatus.LOCKED, new AfLockRunnable(proFunctionListener));
        afLockMap.put(LockStatus.LOCKABLE, new AfUnlockRunnable(proFunctionListener));
        afLockMap.put(LockStatus.UNLOCKABLE, new AfUnlockableTipRunnable(proFunctionListener));
        lockActionMap1.put("AF", afLockMap);
        ArrayMap<LockStatus, Runnable> wbLockMap = new ArrayMap<>();
        wbLockMap.put(LockStatus.LOCKED, new AwbLockRunnable(proFunctionListener));
        wbLockMap.put(LockStatus.LOCKABLE, new AwbUnlockRunnable(proFunctionListener));
        wbLockMap.put(LockStatus.UNLOCKABLE, new AwbUnlockableTipRunnable(proFunctionListener));
        lockActionMap1.put("WB", wbLockMap);
        ArrayMap<LockStatus, Runnable> meteringLockMap = new ArrayMap<>();
        meteringLockMap.put(LockStatus.UNLOCKABLE, new UnlockableTipRunnableA(proFunctionListener));
        lockActionMap1.put("metering", meteringLockMap);
        ArrayMap<LockStatus, Runnable> isoLockMap = new ArrayMap<>();
        isoLockMap.put(LockStatus.UNLOCKABLE, new UnlockableTipRunnableB(proFunctionListener));
        lockActionMap1.put("ISO", isoLockMap);
        ArrayMap<LockStatus, Runnable> exposureTimeLockMap = new ArrayMap<>();
        exposureTimeLockMap.put(LockStatus.UNLOCKABLE, new UnlockableTipRunnableC(proFunctionListener));
        lockActionMap1.put("S", exposureTimeLockMap);
        ArrayMap<LockStatus, Runnable> apertureLockMap = new ArrayMap<>();
        apertureLockMap.put(LockStatus.UNLOCKABLE, new UnlockableTipRunnableD(proFunctionListener));
        lockActionMap1.put("A", apertureLockMap);
        lockActionMap = lockActionMap1;
    }

    /**
     * Creates the ProModeConfig container once, then overwrites only the item values whose
     * arguments are non-null. A later call with some null arguments keeps the earlier values for
     * those items.
     */
    final ProModeConfig initProOptionDataByRange(int[] iso
            , Range<Integer> exposureTime, byte[] flash, int[] afMode, int[] awbMode) {
        Log.info(TAG, "initProOptionDataByRange.");
        if (this.proUiData == null) {
            MenuItemData isoUiItem = new MenuItemData<>();
            MenuItemData afMfUiItem = new MenuItemData<>();
            MenuItemData rootUiItem = new MenuItemData<>();
            MenuItemData hafUiItem = new MenuItemData<>();
            MenuItemData intUiItem = new MenuItemData<>();
            MenuItemData fractionUiItem = new MenuItemData<>();
            MenuItemData evUiItem = new MenuItemData<>();
            ProModeConfig data =
                    new ProModeConfig(rootUiItem, afMfUiItem, isoUiItem,
                    intUiItem, hafUiItem);
            this.proUiData = data;
            data.setExtraItem(fractionUiItem);
            this.proUiData.setSecondaryItem(evUiItem);
        }

        if (iso != null) {
            this.proUiData.getSecondaryItem().setValue(iso);
        }

        if (exposureTime != null) {
            this.proUiData.getExtraItem().setValue(exposureTime);
        }

        if (flash != null) {
            this.proUiData.getTitle().setValue(flash);
        }

        if (afMode != null) {
            this.proUiData.getLeftItem().setValue(afMode);
        }

        if (awbMode != null) {
            this.proUiData.getTopItem().setValue(awbMode);
        }

        return this.proUiData;
    }

    /**
     * Metering, AF and aperture are not required here.
     */
    final boolean isAllConfigurationsReady() {
        return isoConfiguration != null && exposureTimeConfiguration != null
                && evConfiguration != null && wbConfiguration != null;
    }

    /**
     * Every existing configuration re-reads its value. Null ones are skipped.
     */
    final void refreshAllValues() {
        if (this.meteringConfiguration != null) {
            this.meteringConfiguration.refreshValue();
        }

        if (this.exposureTimeConfiguration != null) {
            this.exposureTimeConfiguration.refreshValue();
        }

        if (this.evConfiguration != null) {
            this.evConfiguration.refreshValue();
        }

        if (this.wbConfiguration != null) {
            this.wbConfiguration.refreshValue();
        }

        if (this.wbMwbRangeConfiguration != null) {
            this.wbMwbRangeConfiguration.refreshValue();
        }

        if (this.afMfRangeConfiguration != null) {
            this.afMfRangeConfiguration.refreshValue();
        }

        if (this.afConfiguration != null) {
            this.afConfiguration.refreshValue();
        }

        if (this.isoConfiguration != null) {
            this.isoConfiguration.refreshValue();
        }

        if (this.apertureConfiguration != null) {
            this.apertureConfiguration.refreshValue();
        }
    }

    /**
     * Returns every control to its default: shutter AUTO, EV 0, AF AF-C, metering to its first
     * label, aperture and ISO AUTO, WB "1", and the Kelvin bar to its minimum. The AF and WB seek
     * bars are hidden.
     */
    public final void resetToDefault() {
        if (this.exposureTimeConfiguration != null) {
            this.exposureTimeConfiguration.changeValue("AUTO");
            this.exposureTimeConfiguration.updateSelection(true);
        }

        if (this.evConfiguration != null) {
            this.evConfiguration.changeValue("0");
            this.evConfiguration.updateSelection(true);
        }

        if (this.afConfiguration != null) {
            this.afConfiguration.changeValue("AF-C");
            this.afConfiguration.setRemark("AF-C");
            this.afConfiguration.updateSelection(true);
        }

        View afMfView;
        if (this.afMfRangeConfiguration != null) {
            afMfView = this.afMfRangeConfiguration.getView();
        } else {
            afMfView = null;
        }

        if (afMfView != null && this.afConfiguration != null) {
            afMfView.setContentDescription(this.afConfiguration.getValue());
        }

        if (afMfView != null && afMfView.getVisibility() == View.VISIBLE) {
            afMfView.setVisibility(View.GONE);
        }

        String[] meteringValues = this.proUiData.getTitle().getLabels();
        String meteringDefaultValue = meteringValues[0];
        if (this.meteringConfiguration != null) {
            this.meteringConfiguration.changeValue(meteringDefaultValue);
            this.meteringConfiguration.updateSelection(true);
        }

        if (this.apertureConfiguration != null) {
            this.apertureConfiguration.changeValue("AUTO");
            this.apertureConfiguration.updateSelection(true);
        }

        if (this.isoConfiguration != null) {
            this.isoConfiguration.changeValue("AUTO");
            this.isoConfiguration.updateSelection(true);
        }

        // Runs even when isoConfiguration is null, so the ISO conflicts are cleared through the
        // normal ISO path.
        this.setIsoValue("AUTO", false);
        if (this.wbConfiguration != null) {
            this.wbConfiguration.changeValue(String.valueOf(1));
            this.wbConfiguration.setRemark(this.wbConfiguration.getRemark());
            this.wbConfiguration.updateSelection(true);
        }

        // wbMwbRangeConfiguration, proUiData and afConfiguration are used without null checks from
        // here on.
        View wbMwbView = this.wbMwbRangeConfiguration.getView();
        if (wbMwbView != null) {
            wbMwbView.setContentDescription(this.afConfiguration.getValue());
        }

        if (wbMwbView != null && wbMwbView.getVisibility() == View.VISIBLE) {
            wbMwbView.setVisibility(View.GONE);
        }

        MenuItemData wbRangeItem = proUiData.getLeftItem();
        // AWB is reset through "1", which sends applyWbRequest 0, before the seek bar is moved
        // back to its minimum.
        this.updateAwbMode(this.proUiData, String.valueOf(1));
        Object wbRange = wbRangeItem.getValue();
        if (wbRange instanceof int[]) {
            int[] wbRangeValues = (int[]) wbRange;
            this.wbMwbRangeConfiguration.changeValue(String.valueOf(wbRangeValues[0]));
        }

        this.wbMwbRangeConfiguration.updateSelection(true);
        ProOptionConfigurationFactory.applyWbRequest(this.mode, 0);
    }

    final void setNamePrefix(String prefix) {
        this.namePrefix = prefix;
    }

    /**
     * Sends the ISO request, then routes to the super ISO or the normal ISO handler.
     * previousIsoValue is updated only when nothing throws. The self flag reaches
     * handleIsoUnConflict as its useOptionsInit argument. A NumberFormatException is logged and
     * leaves previousIsoValue unchanged.
     */
    final void setIsoValue(String isoValue, boolean self) {
        try {
            ProOptionConfigurationFactory.applyIsoRequest(this.mode, isoValue);
            boolean isProMode = ModeUtil.isProVideoMode(this.mode);
            boolean isSuperIso = ProOptionConfigurationFactory.containsParsedKey(isoValue, this.superIsoExposureMap, isProMode);
            if (isSuperIso) {
                isProMode = ModeUtil.isProVideoMode(this.mode);
                boolean previousIsSuperIso = ProOptionConfigurationFactory.containsParsedKey(this.previousIsoValue, this.superIsoExposureMap, isProMode);
                isSuperIso = ProOptionConfigurationFactory.containsParsedKey(isoValue, this.superIsoExposureMap, isProMode);
                // For example, going from "AUTO" to a super ISO shows the tip. Going from one
                // super ISO to another does not, and neither does the first call, when
                // previousIsoValue is still null.
                boolean shouldShowTips = this.previousIsoValue != null && !previousIsSuperIso && isSuperIso;
                this.handleSuperIsoConflict(isoValue, shouldShowTips);
            } else {
                this.handleIsoUnConflict(self);
            }

            this.previousIsoValue = isoValue;
        } catch (NumberFormatException e) {
            ExceptionLogger.logException(e, new StringBuilder("int parse exception: "), TAG);
        }
    }

    /**
     * Must be called before any configuration is built, since the builders, the requests and the
     * conflict calls use these references.
     */
    final void setupDependencies(FunctionBase functionBase, MenuConfigurationService menuConfigurationService, Mode mode, ProFunctionListener proFunctionListener, UiServiceInterface uiService) {
        this.functionBase = functionBase;
        this.menuConfigurationService = menuConfigurationService;
        this.mode = mode;
        this.proFunctionListener = proFunctionListener;
        this.uiService = uiService;
    }

    protected final void unlockAfLock() {
        ProOptionConfigurationFactory2.unlockIfLocked(this.afConfiguration);
    }

    /**
     * Clears the EV, WB and AF locks in their options only. No lock callbacks are sent.
     */
    final void unlockAllLocks() {
        ProOptionConfigurationFactory2.unlockIfLocked(this.evConfiguration);
        ProOptionConfigurationFactory2.unlockIfLocked(this.wbConfiguration);
        this.unlockAfLock();
    }

    final void setIsoRemark(int isoValue) {
        this.isoConfiguration.setRemark(String.valueOf(isoValue));
        this.isoConfiguration.update();
    }

    /**
     * Disabling uses (false, true) and enabling uses (true, false), the same pairs
     * applyConfigurationValue callers use.
     */
    final void setAeWithoutAf(boolean aeWithoutAf) {
        this.isCameraAeWithoutAf = aeWithoutAf;
        if (this.afConfiguration != null) {
            if (aeWithoutAf) {
                Log.debug(TAG, "isCameraAeWithoutAf true! ");
                this.afConfiguration.setEnable(false, true);
            } else {
                Log.debug(TAG, "isCameraAeWithoutAf false! ");
                this.afConfiguration.setEnable(true, false);
            }

            this.afConfiguration.updateSelection(true);
        }
    }

    /**
     * Moves the focus bar without persisting. Skipped until initOptionsData has created the bar.
     */
    final void setAfMfValue(int afMfValue) {
        if (this.afMfRangeConfiguration == null) {
            return;
        }
        this.afMfRangeConfiguration.setValue(String.valueOf(afMfValue), false);
        this.afMfRangeConfiguration.update();
    }

    /**
     * Like setRemark, but first releases the first locked AF option and tells ProFunctionListener
     * that the AF lock is off.
     */
    final void setAfRemark(String afRemark) {
        Collection options
                = this.afConfiguration.getOptions();

        for (Object optionObject : options) {
            OptionConfiguration.Option option = (OptionConfiguration.Option) optionObject;
            if (LockStatus.LOCKED.equals(option.getLockStatus())) {
                this.proFunctionListener.setAfLock(false);
                option.setLockStatus(LockStatus.LOCKABLE);
                break;
            }
        }

        this.afConfiguration.setRemark(afRemark);
        this.afConfiguration.update();
    }

    /**
     * Rebuilds the aperture choices from the bottom item and re-shows the current value as the
     * remark. Both aperture and proUiData must exist.
     */
    final void updateApertureOptions() {
        MenuItemData proUiItem = proUiData.getBottomItem();
        ProItemFactory.populateEvMenu(proUiItem, proUiData.getContext());
        String[] contentDescriptions = proUiItem.getHints();
        String[] fns = proUiItem.getLabels();
        this.apertureConfiguration.updateOptions(fns, fns, contentDescriptions);
        this.apertureConfiguration.setRemark(this.apertureConfiguration.getValue());
        this.apertureConfiguration.update();
    }

    /**
     * Reapplies the stored aperture to the request. As in apertureListener, AUTO keeps the
     * previous remark.
     */
    final void applyApertureValue() {
        String apertureValue = this.apertureConfiguration.getValue();
        if (!"AUTO".equals(apertureValue)) {
            this.apertureConfiguration.setRemark(apertureValue);
        }

        this.apertureConfiguration.update();
        ProOptionConfigurationFactory.applyApertureRequest(this.mode, apertureValue);
    }

    /**
     * Decides EV from the ISO and shutter values. Both manual: EV is forced to 0 and disabled.
     * Otherwise EV is enabled and restored from its persisted value, read without option checks
     * when useOptionsInit is true. A missing ISO or shutter configuration counts as not both
     * manual. The chosen value is always sent as an EV request.
     */
    final void updateEvForIso(boolean useOptionsInit) {
        String lastSavedValue;
        boolean canSetValue = true;
        boolean notInit = false;
        if (this.evConfiguration == null) {
            Log.error(TAG, "ev option configuration is null, return.");
            return;
        }

        if (this.isoConfiguration == null || this.exposureTimeConfiguration == null) {
            Log.error(TAG, "iso or exposure time option configuration is null, return");
            canSetValue = false;
        } else if (!"AUTO".equals(this.isoConfiguration.getValue())
                && !"AUTO".equals(this.exposureTimeConfiguration.getValue())) {
            canSetValue = true;
        } else {
            canSetValue = false;
        }

        if (canSetValue) {
            lastSavedValue = "0";
            canSetValue = false;
            notInit = true;
        } else if (useOptionsInit) {
            lastSavedValue = this.evConfiguration.getPersistedValueWithoutOptionCheck();
            canSetValue = true;
        } else {
            lastSavedValue = this.evConfiguration.getPersistedValue();
            canSetValue = true;
        }

        this.evConfiguration.setValue(lastSavedValue, false);
        this.evConfiguration.setRemark(lastSavedValue);
        this.evConfiguration.setEnable(canSetValue, notInit);
        this.evConfiguration.updateSelection(true);
        ProOptionConfigurationFactory.applyEvRequest(this.mode, lastSavedValue);
    }

    /**
     * Scans every EV option, releases the first locked one, and tells ProFunctionListener that AE
     * lock is off.
     */
    final void unlockAeLock() {
        Collection options
                = this.evConfiguration.getOptions();

        for (Object optionObject : options) {
            OptionConfiguration.Option option = (OptionConfiguration.Option) optionObject;
            if (LockStatus.LOCKED.equals(option.getLockStatus())) {
                this.proFunctionListener.setAeLock(false);
                option.setLockStatus(LockStatus.LOCKABLE);
                this.evConfiguration.update();
                break;
            }
        }
    }

    final void setExposureRemark(String exposureRemark) {
        this.exposureTimeConfiguration.setRemark(exposureRemark);
        this.exposureTimeConfiguration.update();
    }

    /**
     * Stores the new {min, max} range on the secondary item, regenerates its labels, and then
     * rebuilds the shutter options from them.
     */
    public final void updateExposureTimeRange(@NonNull Context context, @NonNull int[] exposureTimeRange) {
        if (this.proUiData == null) {
            Log.debug(TAG, "Pro ui data is null.");
            return;
        }
        Log.debug(TAG, "Update exposure time range: " + Arrays.toString(exposureTimeRange));
        this.proUiData.getSecondaryItem().setValue(exposureTimeRange);
        ProItemFactory.populateFractionMenu(this.proUiData.getSecondaryItem(), context);
        this.updateExposureTimeOptions();
    }

    /**
     * Rebuilds the shutter options and keeps the current shutter if it fits. AUTO counts as 0, so
     * it never exceeds the range. For example, with a max of 1000000000, a label whose time is
     * 2000000000 resets to AUTO, while 500000000 is kept.
     */
    final void refreshExposureTimeRange(Context context) {
        MenuItemData exposureTimeItem = ProItemFactory.populateFractionMenu(this.proUiData.getSecondaryItem(), context);
        if (null == exposureTimeItem) {
            return;
        }

        String[] contentDescriptions = exposureTimeItem.getHints();
        String[] values = exposureTimeItem.getLabels();
        OptionConfigurationBuilder.builder().options(values, values, contentDescriptions)
                .setOptionsToConfiguration(this.exposureTimeConfiguration);
        Object exposureTimeRangeObj = exposureTimeItem.getValue();
        if (exposureTimeRangeObj != null && exposureTimeRangeObj instanceof int[]) {
            int[] range = (int[]) exposureTimeRangeObj;
            String currentExposureTime = this.exposureTimeConfiguration.getValue();
            int currentExposureTimeNs = "AUTO".equals(currentExposureTime) ? 0 : shutterSpeedMap.get(currentExposureTime).intValue();
            boolean currentExposureTimeExceedsRange = currentExposureTimeNs > range[1];
            if (currentExposureTimeExceedsRange) {
                Log.debug(TAG, "Current exposure time exceeds range bounds, reset to auto.");
                this.exposureTimeConfiguration.changeValue("AUTO");
            } else {
                this.exposureTimeConfiguration.changeValue(currentExposureTime);
            }

            this.exposureTimeConfiguration.update();
        } else {
            Log.error(TAG, "Exposure time range is null, return.");
        }
    }

    /**
     * Same as setExposureRemark, but AUTO leaves the previous remark and skips the redraw.
     */
    final void setExposureRemarkIfNotAuto(String exposureValue) {
        if (!"AUTO".equals(exposureValue)) {
            this.exposureTimeConfiguration.setRemark(exposureValue);
            this.exposureTimeConfiguration.update();
        }

    }

    /**
     * bool and the isRecording and isRawOn fields decide whether ISO is lockable. The recording
     * argument is only passed on to getIsoValue, which can swap in the persisted ISO.
     */
    final void updateIsoOptions(boolean bool, boolean proVideo, boolean recording) {
        boolean isEnable = !bool
                && !this.isRecording
                && !"com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(this.mode.getModeName())
                && !this.isRawOn;
        MenuItemData isoUiItem = this.proUiData.getRightItem();
        ProItemFactory.populateIsoMenu(isoUiItem, proVideo, isEnable);
        String[] hints = isoUiItem.getHints();
        String[] isoOptions = isoUiItem.getLabels();
        this.isoConfiguration.updateOptions(isoOptions, isoOptions, hints);
        this.isoConfiguration.setRemark(this.getIsoValue(recording, this.isRawOn));
        this.isoConfiguration.update();
    }

    /**
     * Only the flag is set on the calling thread. The follow-up is posted to the main thread.
     */
    final void setRecording(boolean recording) {
        this.isRecording = recording;
        HandlerThreadUtil.runOnMainThread(new CommandById(this, 12));
    }

    /**
     * Re-sends the ISO chosen by getIsoValue, which may be the persisted one. The RAW state is
     * read afterwards while registering rawValueListener, so the setIsoValue call above still uses
     * the previous isRawOn.
     */
    final void refreshIsoFromUi() {
        String isoValue = this.getIsoValue(true, this.isRawOn);
        if (!"AUTO".equals(isoValue)) {
            this.isoConfiguration.setRemark(isoValue);
        }

        this.isoConfiguration.update();
        this.setIsoValue(isoValue, false);
        String currentRawState = uiService.getFeatureValue(FeatureId.RAW, this.rawValueListener);
        this.isRawOn = "on".equals(currentRawState);
    }

    /**
     * The wbRange argument is only compared with the range stored on the left item. Clamping uses
     * the stored range. For example, with a stored range of {2800, 7000}, a current value of 7500
     * becomes 7000 and 2500 becomes 2800. Nothing changes when the ranges are equal or the bar
     * does not exist.
     */
    final void updateWbRange(int[] wbRange) {
        try {
            Object valueRange = this.proUiData.getLeftItem().getValue();
            if (!(valueRange instanceof int[])) {
                return;
            }

            int[] wbRangeArray = (int[]) valueRange;
            boolean isWbRangeChanged = !Arrays.equals(wbRange, wbRangeArray);
            Log.debug(TAG, "wbRange is changed : " + isWbRangeChanged + " , max value = "
                    + wbRangeArray[1]);
            MenuConfiguration wbRangeConfiguration = this.wbMwbRangeConfiguration;
            if (isWbRangeChanged && wbRangeConfiguration != null) {
                if (wbRangeConfiguration instanceof RangeConfigurationImpl) {
                    ((RangeConfigurationImpl) wbRangeConfiguration).setSeekBarMaxSize(String.valueOf(wbRangeArray[1]));
                }

                String currentWbValue = null;
                try {
                    if (Integer.parseInt(wbRangeConfiguration.getValue()) > wbRangeArray[1]) {
                        currentWbValue = String.valueOf(wbRangeArray[1]);
                    } else {
                        currentWbValue = wbRangeConfiguration.getValue();
                    }

                    if (Integer.parseInt(currentWbValue) < wbRangeArray[0]) {
                        currentWbValue = String.valueOf(wbRangeArray[0]);
                    }
                } catch (NumberFormatException e) {
                    Log.error(TAG, "parse int exception: " + CameraUtil.getExceptionMessage(e));
                }

                wbRangeConfiguration.changeValue(currentWbValue);
                wbRangeConfiguration.updateSelection(true);
            }
        } catch (NumberFormatException e) {
            Log.error(TAG, "updateWbOptionConfiguration: parse int error");
        }

    }

    /**
     * Snaps ISO and shutter to the option nearest their remark (the last manual value), ignoring
     * AUTO.
     */
    final void snapToNearestValues() {
        if (this.isoConfiguration != null) {
            String nearestIsoValue = UiUtil.findNearestValue(this.isoConfiguration.getRemark(), getOptionValuesWithoutAuto(this.isoConfiguration.getOptions()));
            this.isoConfiguration.changeValue(nearestIsoValue);
        }

        if (this.exposureTimeConfiguration != null) {
            String nearestExposureValue = UiUtil.findNearestValue(this.exposureTimeConfiguration.getRemark(), getOptionValuesWithoutAuto(this.exposureTimeConfiguration.getOptions()));
            this.exposureTimeConfiguration.changeValue(nearestExposureValue);
        }

    }

    /**
     * ISO and aperture write their current value back with the flag set to true before all seven
     * option configurations are dropped. The two range configurations and rootConfiguration are
     * kept.
     */
    final void clearConfigurations() {
        if (isoConfiguration != null) {
            isoConfiguration.setValue(isoConfiguration.getValue(), true);
        }

        if (apertureConfiguration != null) {
            apertureConfiguration.setValue(apertureConfiguration.getValue(), true);
        }

        meteringConfiguration = null;
        isoConfiguration = null;
        exposureTimeConfiguration = null;
        evConfiguration = null;
        afConfiguration = null;
        wbConfiguration = null;
        apertureConfiguration = null;
    }

    /**
     * Forces AF-S and disables AF, then disables metering at "3" and sends the same 3 as a byte
     * request. Any AF lock is released first.
     */
    final void applyAfSingleLock() {
        this.unlockAfLock();
        this.afConfiguration.setValue("AF-S", false);
        this.afConfiguration.setRemark("AF-S");
        this.afConfiguration.setEnable(false, true);
        this.afConfiguration.updateSelection(true);
        applyConfigurationValue(this.meteringConfiguration, String.valueOf(3), false, true);
        ProOptionConfigurationFactory.applyByteRequest(this.mode, (byte) 3);
    }

    /**
     * Re-enables AF and metering with the given values. No request is sent here.
     */
    final void applyAfManual(String afValue, String meteringValue) {
        this.afConfiguration.setValue(afValue, false);
        this.afConfiguration.setRemark(afValue);
        this.afConfiguration.setEnable(true, false);
        this.afConfiguration.updateSelection(true);
        applyConfigurationValue(this.meteringConfiguration, meteringValue, true, false);
    }

    /**
     * Return the live configurations, which are null before they are built or after
     * clearConfigurations.
     */
    public final OptionConfiguration getApertureConfiguration() {
        return this.apertureConfiguration;
    }
    public final OptionConfiguration getExposureTimeConfiguration() {
        return this.exposureTimeConfiguration;
    }
    public final OptionConfiguration getIsoConfiguration() {
        return this.isoConfiguration;
    }
    public final ProModeConfig getProUiData() {
        return this.proUiData;
    }
}
