package com.huawei.camera2.api.plugin.function.impl;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.IFunctionEnvironment;
import com.huawei.camera2.api.uiservice.IUiService;
import com.huawei.camera2.controller.CaptureAvailableChecker;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;

/**
 * Implementation for function environment.
 * <p>
 * This class helps contain the information for a function to initialize.
 * </p>
 *
 */

public class FunctionEnvironment implements IFunctionEnvironment {
    private SilentCameraCharacteristics characteristics;
    private Mode mode;
    private ModeConfiguration modeConfiguration;
    private Context context;
    private PlatformService platformService;
    private IUiService uiService;
    private Bus bus;
    private String modeName;
    private CaptureAvailableChecker captureAvailableChecker;
    /**
     * Defaults to false until setCharacteristics derives it, so a function attached before
     * characteristics are set sees a rear camera.
     */
    private boolean isFrontCamera = false;
    /**
     * Defaults to true until setContext computes it from the activity's entry type.
     */
    private boolean isEntryMain = true;

    /**
     * Set the mode for the environment.
     *
     * @param mode the mode instance.
     */
    public FunctionEnvironment setMode(@NonNull Mode mode, @NonNull ModeConfiguration modeConfiguration) {
        this.mode = mode;
        this.modeConfiguration = modeConfiguration;
        // Mode name is copied once here; later changes to modeConfiguration.modeName are not
        // picked up by getModeName.
        this.modeName = modeConfiguration.modeName;
        return this;
    }

    /**
     * Set the characteristics for the environment.
     *
     * @param characteristics the characteristics instance.
     */
    public FunctionEnvironment setCharacteristics(@NonNull SilentCameraCharacteristics characteristics) {
        this.characteristics = characteristics;
        // Front-camera flag is cached at set time, so calling setCharacteristics again is the only
        // way to refresh it.
        this.isFrontCamera = CameraUtil.isFrontCamera(characteristics);
        return this;
    }

    /**
     * Set the base context for the environment.
     *
     * @param context the base context instance.
     */
    public FunctionEnvironment setContext(@NonNull Activity context) {
        // Context is stored as the Activity itself, not its application context, so this
        // environment holds the activity alive while referenced.
        this.context = context;
        // 0x30: mask of the entry types counted as main entry
        this.isEntryMain = (ActivityUtil.getCameraEntryType(context) & 0x30) != 0;
        return this;
    }

    /**
     * Set the platform service instance.
     *
     * @param platformService the instance to set.
     */
    public FunctionEnvironment setPlatformService(@NonNull PlatformService platformService) {
        this.platformService = platformService;
        return this;
    }

    /**
     * Set the ui service instance.
     *
     * @param uiService the instance to set.
     */
    public FunctionEnvironment setUiService(@NonNull IUiService uiService) {
        this.uiService = uiService;
        return this;
    }

    /**
     * Set bus instance.
     *
     * @param bus the instance to set.
     */
    public FunctionEnvironment setBus(@NonNull Bus bus) {
        this.bus = bus;
        return this;
    }

    @NonNull
    @Override
    public Mode getMode() {
        // May still be null if setMode was never called, despite the NonNull annotation.
        return mode;
    }

    @NonNull
    @Override
    public SilentCameraCharacteristics getCharacteristics() {
        return characteristics;
    }

    @NonNull
    @Override
    public ModeConfiguration getModeConfiguration() {
        return modeConfiguration;
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    @NonNull
    @Override
    public PlatformService getPlatformService() {
        return platformService;
    }

    @NonNull
    @Override
    public IUiService getUiService() {
        return uiService;
    }

    @NonNull
    @Override
    public Bus getBus() {
        return bus;
    }

    /**
     * Set current mode
     *
     * @param mode mode name to set
     */
    @Override
    public void setCurrentMode(String mode) {
        // Without a platform service the request is silently dropped; no mode switch happens and
        // no error is reported.
        if (null != platformService) {
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            // Assumes the platform service always provides a ModeSwitchService; a null result here
            // would throw.
            modeSwitchService.setCurrentMode(mode);
        }
    }

    @Override
    public boolean isCaptureAvailable() {
        // Reports false until a checker is set, so capture is treated as unavailable by default.
        return this.captureAvailableChecker != null && this.captureAvailableChecker.isCaptureAvailable();
    }

    @Override
    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    @Override
    public boolean isEntryMain() {
        return isEntryMain;
    }

    @Override
    public String getModeName() {
        return modeName;
    }

    /**
     * Set captureAvailableChecker instance.
     *
     * @param captureAvailableChecker the instance to set.
     */
    public void setCaptureAvailableChecker(CaptureAvailableChecker captureAvailableChecker) {
        // Passing null makes isCaptureAvailable return false from then on.
        this.captureAvailableChecker = captureAvailableChecker;
    }
}
