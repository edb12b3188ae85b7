/*
 * Holds the context a function plugin runs in: the bus, camera id, characteristics, Android
 * context, current mode and its configuration, and the platform and UI services. The host fills it
 * through setters that return this for chaining, and plugins read it through the
 * FunctionEnvironmentInterface getters. Some setters derive extra state as they store a value:
 * setCharacteristics sets the front-camera flag, setContext sets the entry flag, and setMode
 * unpacks the plugin, mode, configuration and name from one wrap. Getters marked NonNull return
 * null until their setter has run, so the setters must be called before a plugin reads the
 * environment. Mode switch requests are forwarded to the platform's ModeSwitchService.
 */
package com.huawei.camera2.plugin.function;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.CaptureAvailableChecker;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Environment for FunctionPlugin. <br>
 * FunctionPlugin使用的执行环境
 */
public class FunctionEnvironment implements FunctionEnvironmentInterface {
    /**
     * Log tag for the mode switch warnings.
     */
    private static final String TAG = FunctionEnvironment.class.getSimpleName();
    private Bus bus;
    private String cameraId;
    private CaptureAvailableChecker captureAvailableChecker;
    private SilentCameraCharacteristics characteristics;
    private Context context;
    /**
     * True until setContext recomputes it from the activity's entry type.
     */
    private boolean isEntryMain = true;
    /**
     * False until setCharacteristics derives it; there is no separate setter for this flag.
     */
    private boolean isFrontCamera = false;
    private Mode mode;
    private ModeConfiguration modeConfiguration;
    private String modeName;
    private ModePlugin modePlugin;
    /**
     * Starts as an empty list; setOnlyPersistFeatures swaps in the caller's list by reference, so
     * the getter then returns that same list object.
     */
    private List<FeatureId> onlyPersistFeatures = new ArrayList<>(10);
    private PlatformService platformService;
    private UiServiceInterface uiService;

    @Override
    @NonNull
    public Bus getBus() {
        return bus;
    }

    @Override
    @NonNull
    public String getCameraId() {
        return cameraId;
    }

    @Override
    @NonNull
    public SilentCameraCharacteristics getCharacteristics() {
        return characteristics;
    }

    @Override
    @NonNull
    public Context getContext() {
        return context;
    }

    @Override
    @NonNull
    public Mode getMode() {
        return mode;
    }

    @Override
    @NonNull
    public ModeConfiguration getModeConfiguration() {
        return modeConfiguration;
    }

    @Override
    public String getModeName() {
        // Unlike most getters, this one is not marked NonNull; it holds the name that setMode
        // copies from the configuration.
        return modeName;
    }

    @Override
    @NonNull
    public ModePlugin getModePlugin() {
        return modePlugin;
    }

    @Override
    @NonNull
    public List<FeatureId> getOnlyPersistFeatures() {
        return onlyPersistFeatures;
    }

    @Override
    @NonNull
    public PlatformService getPlatformService() {
        return platformService;
    }

    @Override
    @NonNull
    public UiServiceInterface getUiService() {
        return uiService;
    }

    @Override
    public boolean isCaptureAvailable() {
        // Without a checker, capture is reported as unavailable; the checker is consulted only
        // when one is set.
        return captureAvailableChecker != null && captureAvailableChecker.isCaptureAvailable();
    }

    @Override
    public boolean isPageSwitching() {
        // With no checker set, no page is reported as switching.
        return captureAvailableChecker != null && captureAvailableChecker.isPageSwitching();
    }

    @Override
    public boolean isEntryMain() {
        return isEntryMain;
    }

    @Override
    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    /**
     * set Bus
     *
     * @param bus Bus
     * @return this
     */
    public FunctionEnvironment setBus(@NonNull Bus bus) {
        this.bus = bus;
        return this;
    }

    /**
     * set CameraId
     *
     * @param cameraId CameraId
     * @return this
     */
    public FunctionEnvironment setCameraId(@NonNull String cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    /**
     * Unlike the other setters, this returns nothing and accepts null, which makes both checks
     * above return false.
     */
    public void setCaptureAvailableChecker(CaptureAvailableChecker checker) {
        this.captureAvailableChecker = checker;
    }

    /**
     * set Characteristics
     *
     * @param characteristics Characteristics
     * @return this
     */
    public FunctionEnvironment setCharacteristics(@NonNull SilentCameraCharacteristics characteristics) {
        this.characteristics = characteristics;
        // The front-camera flag is computed once here, so it changes only when the characteristics
        // are set again.
        this.isFrontCamera = CameraUtil.isFrontCamera(characteristics);
        return this;
    }

    /**
     * set Context
     *
     * @param context Context
     * @return this
     */
    public FunctionEnvironment setContext(@NonNull Activity context) {
        this.context = context;
        // Masks the entry type with 0x30, and any of those bits being set gives true. For example,
        // an entry type of 0x10 masks to 0x10, giving true, while 0x01 masks to 0, giving false.
        this.isEntryMain = (ActivityUtil.getCameraEntryType(context) & 0x30) != 0;
        return this;
    }

    /**
     * set current mode
     *
     * @param modeName modeName
     */
    @Override
    public void setCurrentMode(String modeName) {
        // Without a platform service the request is dropped silently; only a missing
        // ModeSwitchService is logged.
        if (platformService != null) {
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null) {
                modeSwitchService.setCurrentMode(modeName);
            } else {
                Log.warn(TAG, "setCurrentMode failed");
            }
        }
    }

    @Override
    public void setCurrentModeGroup(String modeGroupName) {
        if (platformService != null) {
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null) {
                // Always passes false as the second argument; a missing service logs the same
                // message that setCurrentMode logs.
                modeSwitchService.setCurrentModeGroup(modeGroupName, false);
            } else {
                Log.warn(TAG, "setCurrentMode failed");
            }
        }
    }

    /**
     * set Mode
     *
     * @param pluginWrap ModePluginWrap
     * @return this
     */
    public FunctionEnvironment setMode(@NonNull ModePluginWrap pluginWrap) {
        // Order matters here: the mode is read from the plugin just stored, and modeName from the
        // configuration just stored, so swapping these lines would read a null or stale field.
        this.modePlugin = pluginWrap.getModePlugin();
        this.mode = modePlugin.getMode();
        this.modeConfiguration = pluginWrap.getModeConfiguration();
        this.modeName = modeConfiguration.getName();
        return this;
    }

    /**
     * set OnlyPersistFeatures
     *
     * @param onlyPersistFeatures List of FeatureId
     * @return this
     */
    public FunctionEnvironment setOnlyPersistFeatures(List<FeatureId> onlyPersistFeatures) {
        this.onlyPersistFeatures = onlyPersistFeatures;
        return this;
    }

    /**
     * set PlatformService
     *
     * @param platformService PlatformService
     * @return this
     */
    public FunctionEnvironment setPlatformService(@NonNull PlatformService platformService) {
        // Until this is set, setCurrentMode and setCurrentModeGroup do nothing.
        this.platformService = platformService;
        return this;
    }

    /**
     * set UiServiceInterface
     *
     * @param uiService UiServiceInterface
     * @return this
     */
    public FunctionEnvironment setUiService(@NonNull UiServiceInterface uiService) {
        this.uiService = uiService;
        return this;
    }
}
