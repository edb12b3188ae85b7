/*
 * Builds and wires the shared camera services once, in the constructor, then exposes them through
 * getters and forwards lifecycle calls to the plugin manager. The constructor creates the platform
 * service manager, preferences and UI service, binds them by class key into a
 * CameraEnvironmentImpl, then builds a ModeEnvironment and a ModePluginManager from those same
 * instances. The order matters: the UI service needs the platform service, and the manager needs
 * both environments already filled. After construction, every getter returns the same objects the
 * plugins were given.
 */
package camera.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.camera2.controller.ArEngine;
import app.camera.plugins.ModePluginManager;
import app.mode2.ModeEnvironment;
import app.platform.PlatformServiceManager;
import app.ui.layout.FunctionalStartupUpdater;
import com.huawei.camera.controller.pluginmanager.PluginFactoryInterface;
import com.huawei.camera.controller.pluginmanager.PluginLoaderStatusListener;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.CoordinateCalculator;
import com.huawei.camera2.utils.Log;

import app.environment.CameraEnvironmentImpl;

public final class CameraPluginFactory implements PluginFactoryInterface {
    /**
     * All fields are set once in the constructor; the getters hand out these exact instances
     * rather than new ones.
     */
    private Bus bus;
    private CameraEnvironmentImpl cameraEnvironment;
    private ArEngine featureConfig;
    private ModeEnvironment functionEnvironment;
    private ModePluginManager manager;
    private PlatformServiceManager platformService;
    private SharedPreferences preferences;
    private final UiServiceImpl uiService;

    public CameraPluginFactory(Activity activity, Bus bus, int type, boolean isPortraitCapture, ArEngine featureConfig) {
        super();
        this.bus = bus;
        this.platformService = new PlatformServiceManager();
        this.featureConfig = featureConfig;
        // This single file is shared by every consumer of this factory.
        this.preferences = AppUtil.getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Built after platformService so the UI service receives the same platform instance that
        // the environments later bind.
        this.uiService = new UiServiceImpl(activity, bus, this.platformService);
        // Marks the start of a named log section; the matching log.end() follows the last
        // environment binding.
        Log log = Log.begin("PluginFactory", "initCameraEnvironment");
        this.cameraEnvironment = new CameraEnvironmentImpl();
        // Each shared instance is bound under a class key; ModeEnvironment is added to this same
        // environment further down, once it exists.
        this.cameraEnvironment.bind(Bus.class, this.bus);
        this.cameraEnvironment.bind(Context.class, activity);
        this.cameraEnvironment.bind(SharedPreferences.class, this.preferences);
        this.cameraEnvironment.bind(PlatformService.class, this.platformService);
        // The coordinate calculator is created with the display rotation read at construction time
        // and the shared bus.
        this.cameraEnvironment.bind(Coordinate.class, new CoordinateCalculator(this.bus, ActivityUtil.getDisplayRotation(null)));
        this.cameraEnvironment.bind(ArEngine.class, this.featureConfig);
        this.cameraEnvironment.bind(UiServiceInterface.class, uiService);
        log.end();

        // The mode environment gets the same bus, platform service, activity and UI service as the
        // camera environment, so both views share state.
        this.functionEnvironment = new ModeEnvironment();
        this.functionEnvironment.setBus(this.bus);
        this.functionEnvironment.setPlatformService(this.platformService);
        this.functionEnvironment.setActivity(activity);
        this.functionEnvironment.setUiService(this.uiService);
        if (this.cameraEnvironment != null) {
            this.cameraEnvironment.bind(ModeEnvironment.class, this.functionEnvironment);
        }
        // The UI service is told the current mode before the manager exists, so the manager never
        // sees a UI service without a mode.
        this.uiService.setCurrentMode(this.functionEnvironment);
        // The manager receives the shared preferences and both environments, tying plugin state to
        // the instances the getters return.
        this.manager = new ModePluginManager(this.platformService, this.preferences, this.cameraEnvironment, isPortraitCapture, this.functionEnvironment);
        // Entry type, bus and UI service are set right after creation, before any lifecycle method
        // can reach the manager.
        this.manager.setCameraEntryType(type);
        this.manager.setEventBus(this.bus);
        this.manager.setUiService(this.uiService, this.uiService.getFeatureManager());
    }

    @Override
    public final Bus getBus() {
        return this.bus;
    }

    @Override
    public final CameraEnvironmentImpl getCameraEnvironment() {
        return this.cameraEnvironment;
    }

    @Override
    public final ModeEnvironment getFunctionEnvironment() {
        return this.functionEnvironment;
    }

    @Override
    public final PluginManagerInterface getManager() {
        return this.manager;
    }

    @Override
    public final PlatformService getPlatformService() {
        return this.platformService;
    }

    @Override
    public final SharedPreferences getPreferences() {
        return this.preferences;
    }

    @Override
    public final UiServiceImpl getUiService() {
        return this.uiService;
    }

    @Override
    public final void onCreateAfterUserGuide(boolean canFetchFromNetwork) {
        // After the user guide, the remaining plugins are loaded; the flag says whether they may
        // be fetched from the network.
        this.manager.loadOtherPlugins(canFetchFromNetwork);
    }

    @Override
    public final void onCreateInUserGuide(boolean canFetchFromNetwork) {
        // Inside the user guide the order is: update the loader mode, pass the flag to the startup
        // UI, then update plugin loading.
        this.manager.updatePluginLoaderMode();
        FunctionalStartupUpdater functionalStartupUpdater = this.manager.getFunctionalStartupUiManager();
        // The startup UI manager may be absent, in which case only the loader calls run.
        if (functionalStartupUpdater != null) {
            functionalStartupUpdater.setInUserGuide(canFetchFromNetwork);
        }

        this.manager.updatePluginLoading(canFetchFromNetwork);
    }

    @Override
    public final void onDestroy() {
        // Each lifecycle call is forwarded to the manager with no work of its own here.
        this.manager.onDestroy();
    }

    @Override
    public final void onPause() {
        this.manager.onPause();
    }

    @Override
    public final void onResume() {
        this.manager.onResume();
    }

    @Override
    public final void onUiCreated() {
        this.manager.onUiCreated();
    }

    @Override
    public final void setPluginLoaderStatusListener(PluginLoaderStatusListener listener) {
        this.manager.setPluginLoaderStatusListener(listener);
    }
}
