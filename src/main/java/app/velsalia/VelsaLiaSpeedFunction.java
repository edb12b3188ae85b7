/*
 * Speed control for the VelsaLia video feature, offering 0.25, 0.5, 1.0, 2 and 4. set persists the
 * chosen value, may briefly blur the preview, and then reconfigures. 2 and 4 switch to time-lapse;
 * 0.5 and 0.25 switch to slow motion at 60 or 120 fps with a matching resolution; 1.0 moves to a
 * vlog or VelsaLia mode where supported. currentSpeed holds the last applied value: it is compared
 * against each incoming value and attached to every capture by the pre-capture handler registered
 * in attach. Persisted mode and camera id are kept in preferences keyed by the activity's entry
 * type.
 */
package app.velsalia;

import com.huawei.camera.R;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.CommandById;

import app.belmetra.CameraLogHelper;
import util.DebugLogger;
import app.shortcut.MivoViaModeConfig;
import app.shortcut.LogicCameraIdMapper;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.HighSpeedVideoModeImpl;
import com.huawei.camera2.api.internal.HighSpeedVideoPreviewFlowImpl;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.function.resolution.uiservice.CameraResolutionUtil;
import com.huawei.camera2.function.resolution.uiservice.SlowMotionResolutionRequest;
import com.huawei.camera2.ui.element.drawable.mode.MivoViaDrawable;
import com.huawei.camera2.ui.page.blur.BlurStatusManager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class VelsaLiaSpeedFunction extends FunctionBase {
    /**
     * Starts empty, so the first slow-motion set always differs from it and always switches mode.
     */
    private String currentSpeed = "";
    /**
     * Main-thread handler for the delayed step after a blur; detach clears everything still
     * pending on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public final int getRank() {
            return 126;
        }

        @Override
        public final void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            DebugLogger.logDebug(new StringBuilder("current speed is "), VelsaLiaSpeedFunction.this.currentSpeed, "VelsaLiaVideoSpeedFunction");
            // Called for every capture and completes at once, so the capture is never held waiting
            // here.
            captureParameter.addParameter("velsaLiaSpeed", VelsaLiaSpeedFunction.this.currentSpeed);
            promise.done();
        }
    };
    /**
     * Created lazily on the first slow-motion switch and reused after that.
     */
    private SlowMotionResolutionRequest slowMotionRequest;

    /**
     * Reached through DispatchRunnable code 0 on the mode-switch thread. It records the speed and
     * changes mode in one step.
     */
    public static void switchToTimeLapse(VelsaLiaSpeedFunction velsaLiaSpeedFunction, String speed) {
        velsaLiaSpeedFunction.setCurrentMode("com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse", speed);
    }

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // Must stay paired with the removal in detach, or the handler would keep adding the speed
        // to captures after detach.
        this.env.getMode().getCaptureFlow().addPreCaptureHandler(this.preCaptureHandler);
    }

    @Override
    public final void detach(boolean isForDestroy) {
        super.detach(isForDestroy);
        this.handler.removeCallbacksAndMessages(null);
        this.env.getMode().getCaptureFlow().removePreCaptureHandler(this.preCaptureHandler);
    }

    @Override
    @NonNull
    public final FeatureId getFeatureId() {
        return FeatureId.FREEDOM_CREATION_VIDEO_SPEED;
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // Lists the same five speed values, in the same order, as getSupportedValueSet.
        return new FixedUiElements().add(new UiElement().setValue("0.25").setTitleId(R.string.bluevisual_speed_scale_1_4)).add(new UiElement().setValue("0.5").setTitleId(R.string.bluevisual_speed_scale_1_2)).add(new UiElement().setValue("1.0").setTitleId(R.string.bluevisual_speed_scale_1)).add(new UiElement().setValue("2").setTitleId(R.string.bluevisual_speed_scale_2)).add(new UiElement().setValue("4").setTitleId(R.string.bluevisual_speed_scale_4)).setIconId(R.drawable.ai_video_mode_speed).setViewId(R.id.mode_speed_board);
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        return MivoViaModeConfig.isModeEnabled("com.huawei.camera2.mode.velsalia.VelsaLiaMode") || CustUtil.isVlogModeSupported();
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        ArrayList<String> values = new ArrayList<>();
        values.add("0.25");
        values.add("0.5");
        values.add("1.0");
        values.add("2");
        values.add("4");
        return new ValueSet().setValues(values);
    }

    @Override
    @Nullable
    public final Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String mode) {
        // The mode argument is compared with speed values. Example: "0.25" with vlog tool and
        // dual-video support limits resolution to 1920x864; with the vlog tool but no dual video,
        // to 1280x720; with vlog mode only, to 1920x880. An unknown value yields an empty map.
        Map<FeatureId, ConflictParamInterface> conflictParams = new HashMap<>();
        switch (mode) {
            case "2":
            case "4":
            case "0.5":
            case "1.0":
                if (CustUtil.isVlogModeSupported()) {
                    conflictParams.put(FeatureId.VIDEO_RESOLUTION, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Collections.singletonList(CameraResolutionUtil.getFullScreen1080pVideoResolution(this.env.getContext())))));
                }
                break;
            case "0.25":
                if (CustUtil.isVlogToolSupported()) {
                    String format;
                    if (CustUtil.isSupportDualVideo()) {
                        format = "1920x864";
                    } else {
                        format = "1280x720";
                    }
                    conflictParams.put(FeatureId.VIDEO_RESOLUTION, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Collections.singletonList(format))));
                } else if (CustUtil.isVlogModeSupported()) {
                    conflictParams.put(FeatureId.VIDEO_RESOLUTION, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Collections.singletonList("1920x880"))));
                }
                break;
            default:
                break;
        }
        return conflictParams;
    }

    private void setCurrentMode(String keyId, String value) {
        // Logs the old speed before overwriting it, then asks the environment to switch to keyId.
        DebugLogger.logDebug(new StringBuilder("setCurrentMode mode = ").append(keyId).append(" value = ").append(value).append(" lastSpeed = "), this.currentSpeed, "VelsaLiaVideoSpeedFunction");
        this.currentSpeed = value;
        this.env.setCurrentMode(keyId);
    }

    @Override
    public final boolean set(@NonNull String value, boolean isPersist, boolean sync, boolean resume) {
        Log.debug("VelsaLiaVideoSpeedFunction", "set: speed" + value + ",isPersist:" + isPersist + ",isFromUser:" + sync + ",isFromAttach:" + resume);
        try {
            ModeConfiguration.ShutterButtonAnimatable drawable = this.env.getModeConfiguration().getShutterButtonDrawable();
            // The value is parsed only for a MivoViaDrawable shutter, so a non-numeric value
            // returns false here only in that case, before anything is persisted.
            if (drawable instanceof MivoViaDrawable) {
                ((MivoViaDrawable) drawable).setAnimateSpeed(Float.valueOf(value));
            }
        } catch (NumberFormatException e) {
            CameraLogHelper.logException(e, new StringBuilder(" float parse exception "), "VelsaLiaVideoSpeedFunction");
            return false;
        }
        // A persist happens when either flag is set, so a value from sync is stored even when
        // isPersist is false.
        if (isPersist || sync) {
            ValueUtil.debugLog("persist: ", value, "VelsaLiaVideoSpeedFunction");
            persist("persist_on_awhile", "freedom_creation_speed", value);
        }
        if (sync) {
            // Blur the preview when switching between 0.25 and 0.5 or between 2 and 4
            if ("0.25".equals(value) && "0.5".equals(this.currentSpeed) || "0.25".equals(this.currentSpeed) && "0.5".equals(value) || "4".equals(value) && "2".equals(this.currentSpeed) || "4".equals(this.currentSpeed) && "2".equals(value)) {
                // The blur lasts 150 ms. A CommandById is posted 300 ms later on the main-thread
                // handler, and detach drops it if it is still pending.
                this.env.getPlatformService().getService(BlurStatusManager.class).blurPreview(null, 150L);
                this.handler.postDelayed(new CommandById(this, 10), 300L);
            }
        }
        Log.debug("VelsaLiaVideoSpeedFunction", "handleSwitch: " + value);
        String persistMode;
        Mode.CaptureFlow previewFlow;
        switch (value) {
            case "2":
            case "4":
                // Camera id and mode group are written first, then the actual mode switch is
                // queued on the mode-switch thread. Nothing happens if time-lapse is already the
                // persisted mode.
                if (!"com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse".equals(readPersistedMode())) {
                    persistCameraId("com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse");
                    PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse", this.env.getContext(), true);
                    HandlerThreadUtil.runOnModeSwitchThread(new DispatchRunnable(0, this, value));
                }
                break;
            case "0.5":
                // The fps is set before applySlowMotionResolution resets and restarts the preview
                // flow, so the restart uses 60 fps.
                this.env.getMode().getCaptureFlow().setVideoFps(60);
                applySlowMotionResolution(value);
                ActivityUtil.getCameraEnvironment(this.env.getContext()).get(CameraService.class).setHwHighSpeedVideoFps(true);
                previewFlow = this.env.getMode().getPreviewFlow();
                if (previewFlow instanceof HighSpeedVideoPreviewFlowImpl) {
                    ((HighSpeedVideoPreviewFlowImpl) previewFlow).setHwFpsVideoPreview(true);
                }
                break;
            case "1.0":
                if (CustUtil.isVlogModeSpeedSupported()) {
                    if (CustUtil.isSupportDualVideo()) {
                        persistMode = "com.huawei.camera2.mode.vlog.VlogSingleVideoMode";
                    } else {
                        persistMode = "com.huawei.camera2.mode.video.VlogToolVideo";
                    }
                    persistCameraId(persistMode);
                    PreferencesUtil.persistModeGroupState(persistMode, this.env.getContext(), true);
                    // Example: with dual video, moving from another mode switches to
                    // VlogSingleVideoMode. If that mode is already persisted, the VelsaLia mode
                    // group is marked instead, and a switch to VelsaLia happens unless it is
                    // already persisted.
                    if (!persistMode.equals(readPersistedMode())) {
                        setCurrentMode(persistMode, value);
                    } else {
                        PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.velsalia.VelsaLiaMode", this.env.getContext(), true);
                        if (!"com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(readPersistedMode())) {
                            setCurrentMode("com.huawei.camera2.mode.velsalia.VelsaLiaMode", value);
                        }
                    }
                }
                break;
            case "0.25":
                // Mirrors the 0.5 case with 120 fps and the high-speed fps flags turned off.
                this.env.getMode().getCaptureFlow().setVideoFps(120);
                applySlowMotionResolution(value);
                ActivityUtil.getCameraEnvironment(this.env.getContext()).get(CameraService.class).setHwHighSpeedVideoFps(false);
                previewFlow = this.env.getMode().getPreviewFlow();
                if (previewFlow instanceof HighSpeedVideoPreviewFlowImpl) {
                    ((HighSpeedVideoPreviewFlowImpl) previewFlow).setHwFpsVideoPreview(false);
                }
                break;
            default:
                break;
        }
        // Updated last, so the blur check and applySlowMotionResolution above compare against the
        // previous speed.
        this.currentSpeed = value;
        return true;
    }

    private void applySlowMotionResolution(String value) {
        String resolution;
        Mode.CaptureFlow captureFlow = this.env.getMode().getPreviewFlow();
        // Repeating requests stay blocked and the flow stays reset until restart at the end, so
        // the resolution change is applied in one reconfiguration.
        captureFlow.blockSetRepeatingRequest(true);
        captureFlow.reset();
        // Example: going from 0.5 to 0.25 while already in slow motion still calls setCurrentMode,
        // because the speeds differ.
        if (!"com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion".equals(readPersistedMode()) || !Objects.equals(this.currentSpeed, value)) {
            persistCameraId("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion");
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion", this.env.getContext(), true);
            setCurrentMode("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion", value);
        }
        if (this.slowMotionRequest == null) {
            this.slowMotionRequest = new SlowMotionResolutionRequest();
        }
        if (CustUtil.isVlogModeSupported()) {
            // Uses the same strings getConflictParams offers under vlog support; without vlog mode
            // support every slow-motion speed uses 1920x1080.
            if ("0.25".equals(value)) {
                if (CustUtil.isVlogToolSupported()) {
                    if (CustUtil.isSupportDualVideo()) {
                        resolution = "1920x864";
                    } else {
                        resolution = "1280x720";
                    }
                } else {
                    resolution = "1920x880";
                }
            } else {
                resolution = CameraResolutionUtil.getFullScreen1080pVideoResolution(this.env.getContext());
            }
        } else {
            resolution = "1920x1080";
        }
        this.slowMotionRequest.set(this.env, resolution, false, false, false);
        captureFlow.restart();
    }

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface conflictParam) {
        // Ignores the conflict parameter and returns the persisted speed, or "1.0" when none is
        // stored.
        String value = read("persist_on_awhile", "freedom_creation_speed", "1.0");
        ValueUtil.debugLog("get: ", value, "VelsaLiaVideoSpeedFunction");
        return value;
    }

    private String readPersistedMode() {
        // Falls back to entry type 0 when the context is not an Activity.
        int cameraType = 0;
        Context context = this.env.getContext();
        if (context instanceof Activity) {
            cameraType = ActivityUtil.getCameraEntryType((Activity) context);
        }
        return PreferencesUtil.readPersistMode(cameraType, null);
    }

    private void persistCameraId(String mode) {
        Context context = this.env.getContext();
        // The front camera maps with 1 and any other camera with 2. The write is skipped when the
        // mapper returns -100 or the context is not an Activity.
        int cameraId = LogicCameraIdMapper.getCameraIdForMode(this.env.isFrontCamera() ? 1 : 2, mode);
        if ((context instanceof Activity) && cameraId != -100) {
            PreferencesUtil.writePersistCameraId(ActivityUtil.getCameraEntryType((Activity) context), String.valueOf(cameraId), true);
        }
    }

    /**
     * Static so other code can lift the blur started in set, with the same 150 ms duration used
     * there.
     */
    public static void unBlurPreview(VelsaLiaSpeedFunction function) {
        Log.debug("VelsaLiaVideoSpeedFunction", "unBlurPreview: ");
        function.env.getPlatformService().getService(BlurStatusManager.class).unBlurPreview(0, 150L);
    }
}
