/*
 * Plugs the time-lapse video mode into the capture-mode framework. init builds the shutter
 * drawable, the TimeLapseModeImpl that does the recording, and the begin/end handler that shares
 * that drawable, then fills the mode attributes. active activates the impl, attaches the handler
 * to its capture flow and subscribes to device-policy changes; deactive unsubscribes and
 * deactivates in reverse order. Back press and a policy that disables video both stop recording
 * through stopTimeLapse. init must run before active, deactive, capture or onBackPressed, since
 * they dereference the fields it sets.
 */
package com.huawei.camera2.mode.timelapse;

import android.view.View;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MdmPolicyService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.mode.timelapse.mode.TimeLapseFlowImpl;
import com.huawei.camera2.mode.timelapse.mode.TimeLapseModeImpl;
import com.huawei.camera2.modebase.CaptureMode;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.ui.element.drawable.mode.TimeLapseVideoDrawable;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class TimeLapseMode extends CaptureMode {
    private static final String TAG = "OSGI_NCAM_" + TimeLapseMode.class.getSimpleName();
    /**
     * When policy disables video, a running recording is stopped through the same path as back
     * press; re-enabling video does nothing here.
     */
    private MdmPolicyService.MdmPolicyCallback mdmPolicyCallback = new MdmPolicyService.MdmPolicyCallback() {
        @Override
        public void onVideoPolicyChanged(boolean disabledByMdmPolicy) {
            if (disabledByMdmPolicy) {
                Log.d(TAG, "video disabled by mdm policy, stop time lapse recording");
                TimeLapseMode.this.stopTimeLapse();
            }
        }
    };

    /**
     * Same object as attributes.shutterButtonDrawable, kept under its concrete type so the handler
     * can drive its loading states.
     */
    private TimeLapseVideoDrawable mTimeLapseDrawable = null;
    private TimeLapseModeImpl mode;
    private Mode.CaptureFlow.CaptureProcessCallback onTimeLapseBeginEndHandler;
    private MdmPolicyService mdmPolicyService;
    private View mIntroduceView;
    /**
     * Only onDestroy acts, destroying the impl if init has created it; the other lifecycle events
     * are ignored.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onDestroy() {
            if (TimeLapseMode.this.mode != null) {
                TimeLapseMode.this.mode.destroy();
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
        }

    };

    public TimeLapseMode(Context bundleContext){
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        super.init(cameraEnvironment, pluginManagerController);
        // The cast on the next line needs createAnimateDrawable to return a TimeLapseVideoDrawable
        // for this mode type; any other type makes init throw ClassCastException.
        this.attributes.shutterButtonDrawable = DrawableManager.createAnimateDrawable(this.context, DrawableModeType.MODE_TIMELAPSE_VIDEO);
        this.mTimeLapseDrawable = (TimeLapseVideoDrawable) this.attributes.shutterButtonDrawable;

        this.mode = new TimeLapseModeImpl(this.cameraService, this.bus, this.platformService.getService(StorageService.class), this.uiController,
                this.startPreviewInterface);
        // The handler receives the same uiController and drawable as the mode, so it updates the
        // shutter button this mode shows.
        this.onTimeLapseBeginEndHandler = new OnTimeLapseBeginEndHandler(this.context, this.platformService.getService(FocusService.class), this.platformService.getService(TipsPlatformService.class), this.uiController, this.bus, this.mTimeLapseDrawable);
        ActivityLifeCycleService lifeCycleService = this.platformService.getService(ActivityLifeCycleService.class);
        // If the lifecycle service is absent, onDestroy never reaches the impl.
        if (lifeCycleService != null) {
            lifeCycleService.addCallback(this.lifeCycleCallback);
        }
        // Kept for active and deactive, which add and remove the policy callback.
        this.mdmPolicyService = this.platformService.getService(MdmPolicyService.class);

        // The same class-name string that Activator uses for the plugin config.
        this.attributes.modeName = "com.huawei.camera2.mode.timelapse.TimeLapseMode";
        this.attributes.modeType = ModeType.VIDEO_CAPTURE;
        this.attributes.supportedEntryType = 48;
        this.attributes.supportedCamera = 3;
        this.attributes.modeTitle = this.pluginContext.getString(2131427721);
        this.attributes.modeDesc = this.pluginContext.getString(2131428025);
        this.attributes.shutterButtonPreviewDescription = this.pluginContext.getString(2131427496);
        this.attributes.shutterButtonCapturingDescription = this.pluginContext.getString(2131427509);
        this.attributes.modeIcon = this.pluginContext.getDrawable(2130838419);
        this.attributes.frontRank = AppUtil.getInteger(2131755129);
        this.attributes.backRank = AppUtil.getInteger(2131755075);

        this.attributes.backToModeName = getBackToModeName();
        // These raw ids are the same ones used above to load the title string and icon drawable.
        this.attributes.modeTitleId = 2131427721;
        this.attributes.modeIconId = 2130838419;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface env) {
        // A fixed list of thirteen feature ids, built without reading the environment argument;
        // Arrays.asList makes it fixed-size.
        return Arrays.asList(new FeatureId[] {FeatureId.EXTERNAL_CONFLICT, FeatureId.OIS, FeatureId.ZOOM, FeatureId.COLOR_MODE, FeatureId.MUTE, FeatureId.SETTING_ENTRY, FeatureId.VOLUME_KEY, FeatureId.VIDEO_RESOLUTION, FeatureId.VIDEO_ENCODE, FeatureId.RAPID_CAPTURE, FeatureId.LOCATION, FeatureId.ABNORMAL_SDCARD, FeatureId.PREFER_STORAGE});
    }

    @Override
    public void active() {
        super.active();
        // The introduce view and tip configuration are built on the first activation only, and the
        // view must exist before initTipConfiguration reads it.
        if (this.mIntroduceView == null) {
            this.mIntroduceView = UIUtil.getCommonIntroduceView(this.context, new int[] {2131099657}, new String[] {this.context.getString(2131427720)}, UIUtil.ModeIntroduceType.SINGLE, this.bus);
            this.tipConfiguration = initTipConfiguration();
        }

        this.mode.active();
        // The handler is attached after mode.active(), to the capture flow the impl exposes at
        // that point.
        this.mode.getCaptureFlow().addCaptureProcessCallback(this.onTimeLapseBeginEndHandler);
        this.mdmPolicyService.addMdmPolicyCallback(this.mdmPolicyCallback);

        // getConfiguration also appends the attributes and tip configuration to the base
        // configuration before the mode name is read.
        setModeNameFlag(this.mode, getConfiguration().getModeConfiguration().getName());
    }

    @Override
    public void deactive() {
        // Teardown runs in reverse of active: policy callback first, then the impl, then the base
        // class.
        this.mdmPolicyService.removeMdmPolicyCallback(this.mdmPolicyCallback);
        this.mode.deactive();
        super.deactive();
    }

    @Override
    public boolean onBackPressed() {
        // A running time-lapse consumes the back press by stopping; otherwise the base class
        // handles it.
        if (stopTimeLapse()) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    private boolean stopTimeLapse() {
        // Returns false without stopping anything when the current flow is not a
        // TimeLapseFlowImpl; otherwise the result of stop() decides whether the back press is
        // consumed.
        return (this.mode.getCaptureFlow() instanceof TimeLapseFlowImpl) && ((TimeLapseFlowImpl) this.mode.getCaptureFlow()).stop();
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        // The lite-configuration check takes priority, so the support flag is read only when it is
        // false.
        if (CustomConfigurationUtil.isQcomEmuiLite()) {
            return false;
        } else {
            return CustomConfigurationUtil.isSupportedTimeLapse();
        }
    }

    @Override
    public Mode getMode() {
        return this.mode;
    }

    @Override
    public boolean capture(CaptureParameter parameter) {
        // Always reports the capture as accepted; nothing from the impl's capture call is passed
        // back.
        this.mode.capture(parameter);
        return true;
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // tipConfiguration stays null until the first active() sets it, so a call before then
        // passes null here.
        configuration.add(this.attributes);
        configuration.add(this.tipConfiguration);
        return configuration;
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // Reads mIntroduceView, which is why active() calls this only after building that view.
        return getBaseTipConfigurationBuilder().tipHint(this.mIntroduceView, true);
    }
}
