/*
 * Base implementation of a camera function plugin that the host drives through a fixed lifecycle:
 * init takes context and services from the camera environment, preAttach, attach and changeMode
 * bind a mode, and detach and destroy drop the mode and the services. Until init or attach
 * supplies real objects, and again after detach or destroy, mode, camera service and UI controller
 * hold empty singleton objects. Attach refreshes any option or range configuration, and
 * getConfiguration bundles those with the tip and function configuration. The builder helpers seed
 * new option, range and tip configurations from the function configuration, the entry type and the
 * preferences gathered in init.
 */
package com.huawei.camera2.functionbase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.ConfigurationBuilder;
import com.huawei.camera2.api.internal.EmptyCameraService;
import com.huawei.camera2.api.internal.EmptyMode;
import com.huawei.camera2.api.internal.EmptyUIController;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.internal.RangeConfigurationBuilder;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.FunctionPlugin;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;

import java.util.List;

/**
 * basic class of function
 */
public class FunctionBase implements FunctionPlugin {
    private static final String TAG = FunctionBase.class.getSimpleName();

    /**
     * the value is tips_+Function.getName()
     */
    private static final String TIPS_CONFIGURATION_NAME_PREFIX = "tips_";

    /**
     * Context given to the constructor; kept apart from context, which init replaces with the one
     * from the environment.
     */
    protected Context bundleContext;
    public Context context;
    protected FunctionConfiguration functionConfiguration;
    protected OptionConfiguration optionConfiguration;
    protected TipConfiguration tipConfiguration;
    protected RangeConfiguration rangeConfiguration;
    /**
     * Starts as the empty mode and returns to it on detach, so it holds a real mode only between
     * preAttach or attach and detach.
     */
    public Mode mode = EmptyMode.getInstance();
    public CameraService cameraService = EmptyCameraService.getInstance();
    public PlatformService platformService;
    protected UiController uiController = EmptyUIController.getInstance();
    protected Bus bus;
    protected AssetManager assetManager;
    protected Resources resources;

    protected PluginContext pluginContext;
    protected Bundle extraInfoCarrierBundle;
    /**
     * Read from the Activity in init and passed to the option and range builders; stays 0 if init
     * returns early because the context is not an Activity.
     */
    protected int currentEntryType;
    protected MenuConfigurationService menuConfigurationService;
    protected SharedPreferences preferences;

    /**
     * This variable is true if session is available.
     */
    protected boolean isSessionAvailable;

    /**
     * Cleared by attach and set by detach; stays false for a plugin that was never attached.
     */
    public boolean isDetach = false;

    public com.huawei.camera2.api.uiservice.UiServiceInterface uiService = null;

    /**
     * Guards prepareUi so prepareFunctionUi runs at most once; init clears it, so a re-initialised
     * plugin prepares its UI again.
     */
    private boolean isUiPrepared = false;

    /**
     * construction method for FunctionPlugin
     *
     * @param context bundle context.
     * @param functionConfiguration configuration for function
     */
    public FunctionBase(Context context, FunctionConfiguration functionConfiguration) {
        this.bundleContext = context;
        this.functionConfiguration = functionConfiguration;
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        com.huawei.camera2.utils.Log.debug(this.getClass().getSimpleName(),
                "preAttach(" + Integer.toHexString(this.hashCode()) + ")");
        // Only records the mode; configuration values are refreshed later, in attach.
        this.mode = mode;
    }

    @Override
    public void attach(@NonNull Mode mode) {
        com.huawei.camera2.utils.Log.debug(this.getClass().getSimpleName(),
                "attach(" + Integer.toHexString(this.hashCode()) + ")");
        this.mode = mode;
        // Refreshes option and range values on each attach, calling updateSelection only for those
        // whose refreshValue reports true.
        refreshConfigurationValue();
        isDetach = false;
    }

    @Override
    public void changeMode(@NonNull Mode mode) {
        com.huawei.camera2.utils.Log.debug(this.getClass().getSimpleName(),
                "changeMode(" + Integer.toHexString(this.hashCode()) + ")");
        this.mode = mode;
    }

    @Override
    public void detach() {
        com.huawei.camera2.utils.Log.debug(this.getClass().getSimpleName(),
                "detach(" + Integer.toHexString(this.hashCode()) + ")");
        // Restores the empty mode rather than null, so later calls on mode still have an object to
        // reach.
        this.mode = EmptyMode.getInstance();
        isDetach = true;
    }

    @Override
    public void destroy() {
        // Drops bus, configurations and menu service, and puts the empty UI controller and camera
        // service back; mode, context and preferences are left as they are.
        bus = null;
        this.uiController = EmptyUIController.getInstance();
        this.cameraService = EmptyCameraService.getInstance();

        optionConfiguration = null;
        tipConfiguration = null;
        rangeConfiguration = null;
        menuConfigurationService = null;
    }

    /**
     * init and set option configuration
     *
     * @return option configuration
     */
    protected OptionConfiguration initOptionConfiguration() {
        // Base version supplies no option configuration; the tip and range hooks below do the same
        // for theirs.
        return null;
    }

    /**
     * init and set tip Configuration
     *
     * @return tip configuration
     */
    protected TipConfiguration initTipConfiguration() {
        return null;
    }

    /**
     * init and set RangeConfiguration
     *
     * @return RangeConfiguration
     */
    protected RangeConfiguration initRangeConfiguration() {
        return null;
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        context = environment.get(Context.class);
        // Context is stored even when it is not an Activity, but then every service below stays
        // unset: bus, platform service, preferences and uiService remain null, and the empty
        // camera service and UI controller stay in place.
        if (!(context instanceof Activity)) {
            return;
        }
        currentEntryType = ActivityUtil.getCameraEntryType((Activity) context);
        // Clears the cache used by getResources, so the next call builds Resources again.
        resources = null;
        pluginContext = new PluginContext(context, context.getAssets(), context.getResources(), null);

        cameraService = environment.get(CameraService.class);
        uiController = environment.get(UiController.class);
        bus = environment.get(Bus.class);
        platformService = environment.get(PlatformService.class);
        preferences = environment.get(SharedPreferences.class);
        extraInfoCarrierBundle = environment.get(Bundle.class);
        uiService = environment.get(UiServiceInterface.class);
        // Needs the environment to supply a PlatformService, since getService is called on it
        // without a null check.
        menuConfigurationService = platformService.getService(MenuConfigurationService.class);

        isUiPrepared = false;
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        return true;
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
    }

    @Override
    public void onSessionAvailable(boolean available) {
        // Only stores the flag; subclasses read isSessionAvailable to know whether a session is
        // up.
        this.isSessionAvailable = available;
    }

    protected void prepareFunctionUi() {
        // do nothing
    }

    @Override
    public final void prepareUi() {
        if (!isUiPrepared) {
            prepareFunctionUi();
            isUiPrepared = true;
        }
    }

    @Override
    public List<UiElement> getUiElements() {
        return null;
    }

    @Override
    public Configuration getConfiguration() {
        // Any of the three optional configurations may be null here, for example when a subclass
        // never set one or after destroy has cleared them.
        return ConfigurationBuilder.of(optionConfiguration, tipConfiguration, rangeConfiguration, functionConfiguration);
    }

    /**
     * get the resources built from the asset manager, created once and cached
     *
     * @param context context supplying display metrics and configuration
     * @return Resources, or null if context is null
     */
    public Resources getResources(Context context) {
        // Returns the cached object, so the context given on later calls is ignored until init
        // clears the cache.
        if (resources != null) {
            return resources;
        }
        if (context == null) {
            Log.error(TAG, "getResources: resourcesContext is null!");
            return null;
        }
        Resources contextResources = context.getResources();
        // Combines the plugin's assetManager with the display metrics and configuration of the
        // given context.
        resources = new Resources(assetManager, contextResources.getDisplayMetrics(),
                contextResources.getConfiguration());
        return resources;
    }

    /**
     * get base OptionConfigurationBuilder
     *
     * @return OptionConfigurationBuilder
     */
    public OptionConfigurationBuilder getBaseOptionConfigurationBuilder() {
        // Unlike the range and tip builders, this one also receives the menu configuration
        // service, which is null if init returned early or after destroy.
        return OptionConfigurationBuilder.builder()
                .persistType(functionConfiguration.getPersistType())
                .name(functionConfiguration.getName())
                .supportedCamera(functionConfiguration.getSupportedCamera())
                .supportedEntryType(functionConfiguration.getSupportedEntryType())
                .distinguishMode(functionConfiguration.isDistinguishMode())
                .currentEntryType(currentEntryType)
                .menuConfigurationService(menuConfigurationService)
                .preferences(preferences);
    }

    /**
     * get base RangeConfigurationBuilder
     *
     * @return RangeConfigurationBuilder
     */
    public final RangeConfigurationBuilder getBaseRangeConfigurationBuilder() {
        // Carries the same base fields as the option builder, minus the menu configuration
        // service.
        return RangeConfigurationBuilder.builder().name(functionConfiguration.getName())
                .persistType(functionConfiguration.getPersistType())
                .supportedCamera(functionConfiguration.getSupportedCamera())
                .supportedEntryType(functionConfiguration.getSupportedEntryType())
                .distinguishMode(functionConfiguration.isDistinguishMode()).currentEntryType(currentEntryType)
                .preferences(preferences);
    }

    /**
     * get base TipConfigurationBuilder
     *
     * @return TipConfigurationBuilder
     */
    protected final TipConfigurationBuilder getBaseTipConfigurationBuilder() {
        // Name is the prefix plus the function name, so a function named flash gives tips_flash,
        // keeping it apart from the option or range configuration of the same function; persist
        // type, distinguish mode and entry type are not set here.
        return TipConfigurationBuilder.builder()
                .name(TIPS_CONFIGURATION_NAME_PREFIX + functionConfiguration.getName())
                .supportedCamera(functionConfiguration.getSupportedCamera())
                .supportedEntryType(functionConfiguration.getSupportedEntryType())
                .preferences(preferences);
    }

    @Override
    public boolean onBackPressed() {
        // default not handle
        return false;
    }

    @Override
    public void refreshConfigurationValue() {
        // refreshValue is called first and updateSelection(true) runs only when it returns true; a
        // null configuration is skipped.
        if (optionConfiguration != null && optionConfiguration.refreshValue()) {
            com.huawei.camera2.utils.Log.debug(TAG, "optionConfiguration updateSelection ...");
            optionConfiguration.updateSelection(true);
        }
        if (rangeConfiguration != null && rangeConfiguration.refreshValue()) {
            com.huawei.camera2.utils.Log.debug(TAG, "rangeConfiguration updateSelection ...");
            rangeConfiguration.updateSelection(true);
        }
    }
}
