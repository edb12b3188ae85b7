package com.huawei.camera2.api.plugin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uicontroller.UiElement;

import java.util.List;
import java.util.Map;

/**
 * Mode Plugin, each plugin is responsible for a mode
 */
public interface ModePlugin {
    /**
     * must be call if the plugin will be used by application
     *
     * @param environment environment
     * @param controller  control panel
     */
    void init(@NonNull CameraEnvironment environment, @NonNull PluginManagerController controller);

    /**
     * must be called before the mode will be launched,
     * if mode plugin is available,
     * must prepare some initialization works here for the mode.
     */
    void active();

    /**
     * get configuration from the mode
     *
     * @return configuration
     */
    Configuration getConfiguration();

    /**
     * called when the camera is opened
     *
     * @param characteristics camera characteristics
     */
    void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics);

    /**
     * get plugin UI elements list
     *
     * @return UI elements list
     */
    List<UiElement> getUiElements();

    /**
     * active a mode plugin only when it is allowed
     *
     * @param characteristics camera characteristics
     * @return true if mode is available, otherwise false
     */
    boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics);

    /**
     * if the mode plugin will be attached to UI module,
     * then capture request may be delegated to delegator of application.
     *
     * @param delegator delegator from Application
     */
    void setDelegator(ModeDelegator delegator);

    /**
     * universal entry point for capture
     *
     * @return true if successfully called capture, false otherwise.
     */
    boolean capture(@NonNull CaptureParameter parameter);

    /**
     * must be called before switch to other mode plugin.
     */
    void deactive();

    /**
     * @return the mode should handle back event.
     */
    boolean onBackPressed();

    /**
     * destroy mode plugin, release all resources
     */
    void destroy();

    /**
     * Returns the mode this plugin is responsible for.
     */
    Mode getMode();

    /**
     * plugin needs to describe which features it supports.
     *
     * @param functionEnvironment contains current context and current feature state
     * @return a list of  features it supports
     */
    @NonNull
    List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface functionEnvironment);

    /**
     * get the conflicts of features which have been included in CameraCapabilities/Configuration or current mode.
     *
     * @param functionEnvironment contains current feature state
     * @return a map of the conflicts while the plugin and feature selected.
     */
    @Nullable
    Map<FeatureId, ConflictParamInterface> getFeatureConflicts(
            @NonNull FunctionEnvironmentInterface functionEnvironment);

    /**
     * getCameraMode
     *
     * @return Camera Mode Type
     */
    int getCameraMode();
}
