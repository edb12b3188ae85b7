package com.huawei.camera2.api.plugin.function;

import android.content.Context;
import android.support.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uiservice.IUiService;

/**
 * The environment for the feature, which can get environment parameters for the feature.
 *
 *
 */

public interface IFunctionEnvironment {
    /**
     * Get the packaged camera characteristics.
     *
     * @return the packaged characteristics.
     */
    @NonNull
    SilentCameraCharacteristics getCharacteristics();

    /**
     * Get the platform service.
     *
     * @return the platform service.
     */
    @NonNull
    PlatformService getPlatformService();

    /**
     * Get the ui service.
     *
     * @return the ui service.
     */
    @NonNull
    IUiService getUiService();

    /**
     * Get the base context.
     *
     * @return the base context.
     */
    @NonNull
    Context getContext();

    /**
     * Get the bus instance.
     *
     * @return the bus instance.
     */
    @NonNull
    Bus getBus();

    /**
     * Change current mode. Identity the execution of startup condition of another mode.
     *
     * @param modeName the name of the target mode.
     */
    void setCurrentMode(String modeName);

    /**
     * Check if capture is available.
     *
     * @return true if capture is available.
     */
    boolean isCaptureAvailable();

    /**
     * Check if current camera is front camera.
     *
     * @return true if current camera is front camera.
     */
    boolean isFrontCamera();

    /**
     * Check if the mode entry is "Main" (step into mode stand for main page), and return false
     * means step into from CameraDialog.
     *
     * @return true if the mode step into from main page.
     */
    boolean isEntryMain();

    /**
     * Get the mode name of the current mode.
     *
     * @return the mode name.
     */
    String getModeName();

    /**
     * Get the mode, which contains more information about the mode.
     *
     * @return the mode instance.
     */
    @NonNull
    Mode getMode();

    /**
     * Get the mode configuration.
     *
     * @return the mode configuration.
     */
    @NonNull
    ModeConfiguration getModeConfiguration();
}
