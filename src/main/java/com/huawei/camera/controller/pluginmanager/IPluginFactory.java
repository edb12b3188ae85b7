package com.huawei.camera.controller.pluginmanager;

import android.content.SharedPreferences;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.function.impl.FunctionEnvironment;
import app.environment.CameraEnvironmentImpl;
import com.huawei.camera2.uiservice.UiServiceImpl;

/**
 * Define processes which are related to plugin manager.
 */
public interface IPluginFactory {
    /**
     * Get plugin manager.
     * @return
     *      Plugin manager.
     */
    IPluginManager getManager();

    /**
     * Get preferences related to plugin manager.
     * @return
     *      Preferences related to plugin manager.
     */
    SharedPreferences getPreferences();

    /**
     * Get camera environment.
     * @return
     *      Camera environment effected by manager.
     */
    CameraEnvironmentImpl getCameraEnvironment();

    /**
     * Get bus to receive messages.
     * @return
     *      Bus.
     */
    Bus getBus();

    /**
     * Get platform service related to plugin.
     * @return
     *      Platform service.
     */
    PlatformService getPlatformService();

    /**
     * Get UI service related to plugin.
     * @return
     *      UI service.
     */
    UiServiceImpl getUiService();

    /**
     * Get function environment related to this plugin manager.
     * @return
     *      Function environment.
     */
    FunctionEnvironment getFunctionEnvironment();

    /**
     * When factory onResume, this function should be called to set plugins
     * status false to pause.
     */
    void onResume();

    /**
     * When factory onPause, this function should be called to set plugins
     * status true to pause.
     */
    void onPause();

    /**
     * When factory onDestroy, this function should be called to do some work
     * such as remove all messages inside handler.
     */
    void onDestroy();

    /**
     * Set the status listener of load plugins.
     * @param listener
     *      Notify this object when some status of loading plugins changed.
     */
    void setPluginLoaderStatusListener(PluginLoaderStatusListener listener);

    /**
     * This function can be called when platf-service's work has been done in ui create stage.
     */
    void onUICreated();

    /**
     * This function can be called when platf-service's work has been done in AREngine create stage.
     */
    void onAREngineCreated();

    /**
     * This function can be called before platf-service's work has been done in user guide page.
     * @param isCameraOpen
     *      {@code true} if camera is opened, or {@code false}.
     */
    void onCreateInUserGuide(boolean isCameraOpen);

    /**
     * This function can be called after platf-service's work has been done in user guide page.
     * @param isCameraOpen
     *      {@code true} if camera is opened, or {@code false}.
     */
    void onCreateAfterUserGuide(boolean isCameraOpen);
}
