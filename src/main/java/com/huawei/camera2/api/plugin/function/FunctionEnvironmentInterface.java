/*
 * Gives a feature its surroundings when passed to FunctionInterface's initEnv, isDeviceSupport,
 * isAvailable and attach. It exposes the context, camera characteristics and id, front-camera and
 * capture state, and the current mode. It also provides the UI and platform services, the bus, and
 * mode configuration and plugin, with two setters for the current mode and group.
 */
package com.huawei.camera2.api.plugin.function;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uiservice.UiServiceInterface;

import java.util.List;

public interface FunctionEnvironmentInterface {

    @NonNull Context getContext();

    boolean isCaptureAvailable();

    boolean isEntryMain();

    boolean isFrontCamera();

    @NonNull SilentCameraCharacteristics getCharacteristics();

    void setCurrentMode(String mode);

    void setCurrentModeGroup(String group);

    @NonNull
    Mode getMode();

    boolean isPageSwitching();

    @NonNull List<FeatureId> getOnlyPersistFeatures();

    @NonNull
    UiServiceInterface getUiService();

    @NonNull
    String getCameraId();

    String getModeName();

    @NonNull
    PlatformService getPlatformService();

    @NonNull
    Bus getBus();

    @NonNull
    ModeConfiguration getModeConfiguration();

    @NonNull
    ModePlugin getModePlugin();
}
