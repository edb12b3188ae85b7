/*
 * Base for a camera capture mode plugin. init reads the activity, camera, UI, preview, bus,
 * preferences and platform services from a CameraEnvironment and creates a fresh
 * ModeConfiguration, so init must run before any method that reads attributes. active resets and
 * tracks the isCapturing flag through a capture-process callback and tells the camera service the
 * mode is active; deactive sends the matching notice and drops the delegator. capture is forwarded
 * to the ModeDelegator given through setDelegator. onBackPressed reads isCapturing and a back-to
 * mode worked out from the mode indicator, the configuration and the dynamic mode group.
 */
package com.huawei.camera2.modebase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import app.shortcut.MivoViaModeConfig;
import ui.VendorKeys;

import camera.service.ModeIndicatorImpl;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.ConfigurationBuilder;
import com.huawei.camera2.api.internal.EmptyCameraService;
import com.huawei.camera2.api.internal.EmptyUIController;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ModeIndicatorService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.ModeDelegator;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.ui.container.modeswitch.model.ModeRankConstant;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.Util;

import java.util.List;
import java.util.Map;

/**
 * <br> The basic implementation class of the capturing mode.
 * <br> Including some high-frequency APIs which can be override:
 * <p><i> {@link #updateModeConfigurationDependOnCameraAbility()}<br>
 * {@link #onBackPressed()}<br></i>
 *
 */
public abstract class CaptureMode implements ModePlugin {
    private static final String TAG = CaptureMode.class.getSimpleName();
    /**
     * getBaseTipConfigurationBuilder appends the runtime simple class name to this prefix, so a
     * subclass named XMode gets "tips_XMode".
     */
    private static final String TIPS_CONFIGURATION_NAME_PREFIX = "tips_";
    protected Context bundleContext;
    protected ModeConfiguration attributes;
    protected Activity context;
    protected PluginContext pluginContext;
    protected Resources resources;
    protected CameraEnvironment cameraEnvironment;
    /**
     * Starts as the EmptyCameraService singleton, so calls made before init, or after destroy
     * restores it, reach a non-null object.
     */
    protected CameraService cameraService = EmptyCameraService.getInstance();
    protected StartPreviewInterface startPreviewInterface;
    /**
     * Like cameraService: EmptyUIController before init and again after destroy.
     */
    protected UiController uiController = EmptyUIController.getInstance();
    protected PlatformService platformService;
    protected UiServiceInterface uiService = null;
    protected Bus bus;
    protected SharedPreferences preferences;
    protected PluginManagerController pluginManagerController;
    protected SilentCameraCharacteristics cameraCharacteristics;
    protected ModeDelegator modeDelegator;
    /**
     * True from onCaptureProcessPrepare until a cancel, completion or failure callback;
     * onBackPressed reads it so back does not switch modes mid-capture.
     */
    protected boolean isCapturing = false;
    /**
     * Set in init only when the platform's UserActionService also implements ActionCallback; while
     * null, onBackPressed skips the exit-mode report.
     */
    private UserActionService.ActionCallback userActionSender;
    /**
     * Registered in active to keep isCapturing in step with the capture flow; the post-process and
     * started events only log, so post-processing after completion does not count as capturing.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureStatusCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCapturePostProcessCanceled() {
            Log.debug(TAG, "onCapturePostProcessCanceled");
        }

        @Override
        public void onCapturePostProcessCompleted() {
            Log.debug(TAG, "onCapturePostProcessCompleted");
        }

        @Override
        public void onCaptureProcessCanceled() {
            Log.debug(TAG, "onCaptureProcessCanceled");
            isCapturing = false;
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
            Log.debug(TAG, "onCaptureProcessCompleted");
            isCapturing = false;
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            Log.debug(TAG, "onCaptureProcessFailed");
            isCapturing = false;
        }

        @Override
        public void onCaptureProcessPrepare() {
            Log.debug(TAG, "onCaptureProcessPrepare");
            // Only the prepare step raises the flag; the cancel, completion and failure callbacks
            // each lower it.
            isCapturing = true;
        }

        @Override
        public void onCaptureProcessPrepareFailed() {
            Log.debug(TAG, "onCaptureProcessPrepareFailed");
            isCapturing = false;
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType type) {
            Log.debug(TAG, "onCaptureProcessStarted");
        }
    };
    protected TipConfiguration tipConfiguration;

    /**
     * Keeps only the bundle context; every other field keeps its default until init, so attributes
     * is null before then.
     */
    public CaptureMode(Context context) {
        this.bundleContext = context;
    }

    /**
     * <br> Returns the mode to switch to when back is pressed in the current mode.
     *
     * @return The back-to mode, or {@code null}.
     */
    private String getBackToMode() {
        String backToMode = null;
        // An exit mode name from a ModeIndicatorImpl takes precedence over the configured back-to
        // name, and is cleared so it is used only once.
        if (platformService != null) {
            ModeIndicatorService modeIndicatorService = platformService.getService(ModeIndicatorService.class);
            if (modeIndicatorService instanceof ModeIndicatorImpl) {
                backToMode = ((ModeIndicatorImpl) modeIndicatorService).getExitModeName();
                modeIndicatorService.setExitModeName(null);
            }
        }
        if (null == backToMode) {
            backToMode = attributes.getBackToModeName();
        }

        // Outside the fixed cases below this stays null, so the name read above only matters for
        // the video pairing check.
        String noCheckModeName = null;
        // A static mode group name, when set, replaces the mode's own name, so all members of one
        // group get the same answer.
        String modeName = null == attributes.getStaticModeGroupName()
                ? attributes.getName() : attributes.getStaticModeGroupName();
        // Mode-switcher modes return null, which makes onBackPressed return false unless a dynamic
        // mode group supplies a target.
        if (ModeRankConstant.isModeSwitcherMode(modeName)) {
            return null;
        }
        if ("com.huawei.camera2.mode.underwater.UnderWaterMode".equals(modeName)) {
            return "com.huawei.camera2.mode.photo.PhotoMode";
        }
        // StoryMode goes back to PhotoMode only when MivoViaModeConfig reports it disabled; when
        // enabled it falls through and yields null.
        if (!MivoViaModeConfig.isModeEnabled(modeName) && "com.huawei.camera2.mode.story.StoryMode".equals(modeName)) {
            return "com.huawei.camera2.mode.photo.PhotoMode";
        }

        // Only this pairing returns the earlier back-to name: a back-to name of VideoMode while in
        // WBIxdeZoMode returns VideoMode.
        if ("com.huawei.camera2.mode.video.VideoMode".equals(backToMode)
                && "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(modeName)) {
            noCheckModeName = backToMode;
        }
        return noCheckModeName;
    }

    @Override
    public void active() {
        Log.debug(TAG, getClass().getSimpleName() + " active.");
        // Cleared so a value left over from an earlier activation cannot block onBackPressed.
        isCapturing = false;
        getMode().getCaptureFlow().addCaptureProcessCallback(captureStatusCallback);
        cameraService.onModeActive(attributes.getName());
    }

    @Override
    public boolean capture(@NonNull CaptureParameter captureParameter) {
        // Without a delegator, before setDelegator or after deactive clears it, the capture is
        // refused with false.
        if (null != modeDelegator) {
            return modeDelegator.capture(captureParameter);
        }
        return false;
    }

    @Override
    public void deactive() {
        Log.debug(TAG, getClass().getSimpleName() + " deactive.");
        cameraService.onModeDeActive(attributes.getName());
        // capture now returns false until setDelegator is called again.
        modeDelegator = null;
    }

    @Override
    public void destroy() {
        context = null;
        // Restored to the same empty singletons as the field defaults, so later calls no longer
        // reach the environment's services.
        cameraService = EmptyCameraService.getInstance();
        uiController = EmptyUIController.getInstance();
    }

    protected String getBackToModeName() {
        return "com.huawei.camera2.mode.photo.PhotoMode";
    }

    /**
     * Names the tip configuration from the prefix and the class name and attaches the preferences
     * read in init; the preferences are null if init has not run.
     */
    protected final TipConfigurationBuilder getBaseTipConfigurationBuilder() {
        return TipConfigurationBuilder.builder()
                .name(TIPS_CONFIGURATION_NAME_PREFIX + getClass().getSimpleName())
                .preferences(preferences);
    }

    @Override
    public int getCameraMode() {
        // Depends on both the configured mode name and the activity, so init must have run.
        return CameraUtilHelper.getDeviceMode(attributes.getName(), context);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Null here means no feature conflicts by default.
        return null;
    }

    @Override
    public Configuration getConfiguration() {
        // An empty configuration unless a subclass overrides it.
        return ConfigurationBuilder.of();
    }

    @Override
    public List<UiElement> getUiElements() {
        return null;
    }

    @Override
    public void init(@NonNull CameraEnvironment camera,
                     @NonNull PluginManagerController managerController) {
        // The context is taken only when the environment's Context is an Activity; otherwise the
        // field keeps its earlier value.
        if (camera.get(Context.class) instanceof Activity) {
            context = (Activity) camera.get(Context.class);
        }
        cameraEnvironment = camera;
        resources = null;
        // The plugin context reuses the activity's own assets and resources.
        pluginContext = new PluginContext(context, context.getAssets(), context.getResources(), null);
        cameraService = camera.get(CameraService.class);
        startPreviewInterface = camera.get(StartPreviewManager.class);
        uiController = camera.get(UiController.class);
        bus = camera.get(Bus.class);
        preferences = camera.get(SharedPreferences.class);
        platformService = camera.get(PlatformService.class);
        uiService = camera.get(UiServiceInterface.class);
        if (platformService != null) {
            Object userActionService = platformService.getService(UserActionService.class);
            // Kept only when the returned service also implements ActionCallback.
            if (userActionService instanceof UserActionService.ActionCallback) {
                userActionSender = (UserActionService.ActionCallback) userActionService;
            }
        }
        pluginManagerController = managerController;
        // Each init replaces attributes with a new ModeConfiguration, so values set on the
        // previous one do not carry over.
        attributes = new ModeConfiguration();
    }

    /**
     * <br> Creates the tip configuration of the mode.
     * Returns null by default, i.e. no tips for the mode.
     *
     * @return the new tip configuration.
     */
    protected TipConfiguration initTipConfiguration(){
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Before init there is no controller, so back is left to the caller.
        if (null == pluginManagerController) {
            return false;
        }
        // In this state back is consumed with true and no mode switch.
        if (AppUtil.isInBackForFrontCaptureState()) {
            return true;
        }
        // getBackToMode runs first, so a pending exit mode name is cleared even when a dynamic
        // mode group then replaces the result, null included.
        String backToMode = getBackToMode();
        DynamicModeGroup service = getMode().getDynamicModeGroup();
        if (null != service) {
            backToMode = service.getBackToMode();
        }

        // With no target, false leaves back handling to the caller.
        if (null == backToMode) {
            return false;
        }
        // While capturing, back is still consumed with true but no switch happens, so the capture
        // is not interrupted.
        if (!isCapturing) {
            if (userActionSender != null) {
                userActionSender.onAction(UserActionService.UserAction.ACTION_EXIT_MODE_IN_MORE_MENU, "OnBackPressed");
            }
            startPreviewInterface.setCurrentModeGroup(null, backToMode, false);
        }
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("onBackPressed, isCapturing = "), isCapturing, TAG);
        return true;
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        // Kept in the protected field for use after the camera opens.
        this.cameraCharacteristics = cameraCharacteristics;
    }

    @Override
    public void setDelegator(ModeDelegator delegator) {
        modeDelegator = delegator;
    }

    /**
     * Resets the feature mode tag on the preview and capture flows when the algorithm architecture 2 is used.
     */
    protected void setFeatureModeTag() {
        // Only on algorithm architecture 2; both flows get 0 so preview and capture carry the same
        // value.
        if (Util.isAlgoArch2()) {
            getMode().getPreviewFlow().setParameter(VendorKeys.multiCamFeatureMode, 0);
            getMode().getCaptureFlow().setParameter(VendorKeys.multiCamFeatureMode, 0);
        }
    }

    protected void setModeNameFlag(Mode mode, String modeName) {
        CameraSceneModeUtil.writeModeName(mode, modeName);
    }

    /**
     * <br> Updates the mode configuration according to the camera abilities. Does nothing by default.
     */
    public void updateModeConfigurationDependOnCameraAbility() {
    }
}
