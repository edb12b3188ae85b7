package com.huawei.camera2.api.plugin;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.UiElement;

import java.util.List;

/**
 * Function Plugin
 */
public interface FunctionPlugin
{
    /**
     * plugin init function.
     *
     * @param environment app environment
     */
    void init(@NonNull CameraEnvironment environment);


    /**
     * get plugin configuration
     *
     * @return plugin configuration
     */
    Configuration getConfiguration();

    /**
     * the plugin is available for application or not.
     *
     * @param characteristics camera info
     * @return true if the plugin is available
     */
    boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics);

    /**
     * get UI elements based on current mode.
     *
     * @return UI elements.
     */
    List<UiElement> getUiElements();

    /**
     * preAttach function.
     * this function must be called before function is attached to mode
     *
     * @param mode the mode to attach to
     */
    void preAttach(@NonNull Mode mode);


    /**
     * attach function to mode.
     * preAttach must be called before attach is called.
     *
     * @param mode the mode to attach to
     */
    void attach(@NonNull Mode mode);

    /**
     * detach plugin from mode.
     * the function is not available anymore
     */
    void detach();

    /**
     * destroy plugin.
     * plugin need release all resources
     */
    void destroy();


    /**
     * called when the camera is opened
     *
     * @param characteristics characteristics
     */
    void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics);

    /**
     * on session is available or not
     *
     * @param available whether the session is available
     */
    void onSessionAvailable(boolean available);

    /**
     * notifies the function of a mode change.
     *
     * @param mode the new mode
     */
    void changeMode(@NonNull Mode mode);

    /**
     * function need do something about back.
     *
     * @return if function consume the event.
     */
    boolean onBackPressed();

    /**
     * function need update configuration values information
     */
    void refreshConfigurationValue();

    /**
     * prepare UI for plugin
     */
    void prepareUi();
}
