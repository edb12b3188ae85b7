/*
 * Mutable holder that implements FunctionEnvironmentInterface: setters fill in camera id,
 * characteristics, activity, bus, services and session info, and function code reads them back
 * through the getters. Some values are derived when set: the front-camera flag from the
 * characteristics, the entry-main flag from the activity, and mode, configuration and name from
 * the session info. Getters marked NonNull just return their fields, which stay null until the
 * matching setter runs, so setup must come before functions read them. Capture and page-switching
 * queries go to an optional page controller, and mode changes go through the ModeSwitchService
 * obtained from the platform service.
 */
package app.mode2;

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
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import mivovia.material.PreviewRestartHandler;

import app.mode3.ModePluginWrap;

import java.util.ArrayList;
import java.util.List;

public final class ModeEnvironment implements FunctionEnvironmentInterface {
    private Activity activity;
    private Bus bus;
    private String cameraId;
    private SilentCameraCharacteristics characteristics;
    /**
     * Defaults hold until recomputed: entryMain by setActivity, frontCamera by setCharacteristics.
     */
    private boolean entryMain = true;
    private boolean frontCamera = false;
    private Mode mode;
    private ModeConfiguration modeConfiguration;
    private String modeName;
    private ModePlugin modePlugin;
    /**
     * Starts as an empty list; setOnlyPersistFeatures replaces it with the caller's own list
     * object, so later changes made by the caller show through getOnlyPersistFeatures.
     */
    private List<FeatureId> onlyPersistFeatures = new ArrayList<>(10);
    private PlatformService platformService;
    private PreviewRestartHandler pageController;
    private UiServiceInterface uiService;

    public final void setBus(@NonNull Bus bus) {
        this.bus = bus;
    }

    public final void setCameraId(@NonNull String cameraId) {
        this.cameraId = cameraId;
    }

    public final void setPageController(PreviewRestartHandler pageController) {
        this.pageController = pageController;
    }

    public final void setCharacteristics(@NonNull SilentCameraCharacteristics characteristics) {
        this.characteristics = characteristics;
        // Derived here so the flag always matches the latest characteristics passed in.
        this.frontCamera = CameraUtil.isFrontCamera(characteristics);
    }

    public final void setActivity(@NonNull Activity activity) {
        this.activity = activity;
        // True when any bit of mask 48 is set in the entry type. Example: 16 & 48 = 16 gives true,
        // while 4 & 48 = 0 gives false.
        this.entryMain = (ActivityUtil.getCameraEntryType(activity) & 48) != 0 ? true : false;
    }

    public final void setSessionInfo(@NonNull ModePluginWrap sessionInfo) {
        // Order matters: mode comes from the plugin and the name from the configuration, so each
        // must be read before the value derived from it.
        this.modePlugin = sessionInfo.getModePlugin();
        this.mode = this.modePlugin.getMode();
        this.modeConfiguration = sessionInfo.getModeConfiguration2();
        this.modeName = this.modeConfiguration.getName();
    }

    public final void setOnlyPersistFeatures(ArrayList arrayList) {
        this.onlyPersistFeatures = arrayList;
    }

    @Override
    @NonNull
    public final Bus getBus() {
        return this.bus;
    }

    @Override
    @NonNull
    public final String getCameraId() {
        return this.cameraId;
    }

    @Override
    @NonNull
    public final SilentCameraCharacteristics getCharacteristics() {
        return this.characteristics;
    }

    @Override
    @NonNull
    public final Context getContext() {
        // The activity passed to setActivity is returned as the context.
        return this.activity;
    }

    @Override
    @NonNull
    public final Mode getMode() {
        return this.mode;
    }

    @Override
    @NonNull
    public final ModeConfiguration getModeConfiguration() {
        return this.modeConfiguration;
    }

    @Override
    public final String getModeName() {
        return this.modeName;
    }

    @Override
    @NonNull
    public final ModePlugin getModePlugin() {
        return this.modePlugin;
    }

    @Override
    @NonNull
    public final List<FeatureId> getOnlyPersistFeatures() {
        return this.onlyPersistFeatures;
    }

    @Override
    @NonNull
    public final PlatformService getPlatformService() {
        return this.platformService;
    }

    @Override
    @NonNull
    public final UiServiceInterface getUiService() {
        return this.uiService;
    }

    public final void setPlatformService(@NonNull PlatformService platformService) {
        this.platformService = platformService;
    }

    /**
     * Accepts only the concrete UiServiceImpl, although the field and getter use the interface
     * type.
     */
    public final void setUiService(@NonNull UiServiceImpl uiService) {
        this.uiService = uiService;
    }

    @Override
    public final boolean isCaptureAvailable() {
        boolean canCapture = false;
        // With no page controller set, capture is reported as unavailable.
        PreviewRestartHandler previewRestartHandler = this.pageController;
        if (previewRestartHandler != null) {
            canCapture = previewRestartHandler.canCapture();
        }
        return canCapture;
    }

    @Override
    public final boolean isEntryMain() {
        return this.entryMain;
    }

    @Override
    public final boolean isFrontCamera() {
        return this.frontCamera;
    }

    @Override
    public final boolean isPageSwitching() {
        // Without a page controller this reports no switch in progress.
        PreviewRestartHandler previewRestartHandler = this.pageController;
        if (previewRestartHandler != null) {
            return previewRestartHandler.isPageSwitching2();
        }
        return false;
    }

    @Override
    public final void setCurrentMode(String modeName) {
        PlatformService platformService = this.platformService;
        // A missing platform service drops the request silently; only a missing ModeSwitchService
        // logs a warning.
        if (platformService != null) {
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null) {
                modeSwitchService.setCurrentMode(modeName);
            } else {
                Log.warn("b", "setCurrentMode failed");
            }
        }
    }

    @Override
    public final void setCurrentModeGroup(String modeGroup) {
        PlatformService platformService = this.platformService;
        if (platformService != null) {
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null) {
                // Passes false as the second argument; the warning text is the same as in
                // setCurrentMode.
                modeSwitchService.setCurrentModeGroup(modeGroup, false);
            } else {
                Log.warn("b", "setCurrentMode failed");
            }
        }
    }
}
