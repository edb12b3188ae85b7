/*
 * Contract for the object that hands out the plugin manager and shared camera services
 * (environments, preferences, platform service, UI service, bus). It also takes lifecycle calls
 * from create through pause, resume and destroy.
 */
package com.huawei.camera.controller.pluginmanager;

import android.content.SharedPreferences;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.uiservice.UiServiceImpl;

import app.environment.CameraEnvironmentImpl;

import app.mode2.ModeEnvironment;

public interface PluginFactoryInterface {
    PluginManagerInterface getManager();

    void setPluginLoaderStatusListener(PluginLoaderStatusListener pluginLoaderStatusListener);

    CameraEnvironmentImpl getCameraEnvironment();

    ModeEnvironment getFunctionEnvironment();

    SharedPreferences getPreferences();

    PlatformService getPlatformService();

    UiServiceImpl getUiService();

    Bus getBus();

    void onDestroy();

    /**
     * There are two separate create hooks, one after the user guide and one during it, and each
     * takes a boolean flag.
     */
    void onCreateAfterUserGuide(boolean flag);

    void onCreateInUserGuide(boolean flag);

    void onUiCreated();

    void onPause();

    void onResume();
}
