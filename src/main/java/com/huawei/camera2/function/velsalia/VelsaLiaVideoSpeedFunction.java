/*
 * Provides a video speed setting with five values, from 0.25 to 4. set feeds the speed to the
 * shutter animation, persists it, may briefly blur the preview, and then switches mode. Speeds 2
 * and 4 go to time-lapse mode, 1.0 goes to the vlog or VelsaLia mode, and 0.5 and 0.25 go to
 * slow-motion mode at 60 or 120 fps with a fixed resolution. lastSpeed holds the previously
 * applied speed: it drives the blur check and slow-motion re-entry, and a pre-capture handler
 * writes it into every capture. attach registers that handler; detach removes it and drops pending
 * unblur callbacks.
 */
package com.huawei.camera2.function.velsalia;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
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
import com.huawei.camera2.api.plugin.function.FunctionInterface;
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
import com.huawei.util.IntegratedModeUtil;
import com.huawei.util.LogicCameraModePairUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class VelsaLiaVideoSpeedFunction extends FunctionBase {
    private static final String TAG = "VelsaLiaVideoSpeedFunction";
    private static final int DELAY_MILLIS = 300;
    /**
     * Updated at the end of each successful set. It is read by the blur check, by setSlowMode and
     * by the pre-capture handler.
     */
    private String lastSpeed = "";

    /**
     * Created on the first slow-motion switch and reused after that.
     */
    private FunctionInterface.RequestInterface request;
    /**
     * Main-looper handler that runs the delayed unblur; detach clears its queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Blurs only on a move between the two slow speeds (0.25 and 0.5) or between the two fast
     * speeds (2 and 4), and only when isFromUser is true. set passes its autoChanging flag as
     * isFromUser. Example: lastSpeed "0.5" and speed "0.25" blurs, but "1.0" to "2" does not. The
     * blur uses 150 ms and is undone 300 ms later.
     */
    private void addBlurWhenNoSwitchMode(@NonNull String speed, boolean isFromUser) {
        boolean isSwitch = false;
        boolean isPairSlowSpeedDifferent = ("0.25".equals(speed) && "0.5".equals(lastSpeed)) ||
            ("0.25".equals(lastSpeed) && "0.5".equals(speed));
        boolean isPairFastSpeedSame = ("4".equals(speed) && "2".equals(lastSpeed)) ||
            ("4".equals(lastSpeed) && "2".equals(speed));
        if (isPairSlowSpeedDifferent) {
            isSwitch = true;
        }
        if (isPairFastSpeedSame) {
            isSwitch = true;
        }
        if (isFromUser && isSwitch) {
            env.getPlatformService().getService(BlurStatusManager.class).blurPreview(null, 150L);
            handler.postDelayed(() -> {
                Log.debug(TAG, "unBlurPreview: ");
                env.getPlatformService().getService(BlurStatusManager.class).unBlurPreview(0, 150L);
            }, DELAY_MILLIS);
        }
    }

    /**
     * Reads the persisted mode for this entry type, which comes from the Activity or is 0 when the
     * context is not an Activity.
     */
    private String getPersistMode() {
        Context context = env.getContext();
        int type = 0;
        if (context instanceof Activity) {
            type = ActivityUtil.getCameraEntryType((Activity) context);
        }
        return PreferencesUtil.readPersistMode(type, null);
    }

    private void handleSwitch(@NonNull String speed) {
        Log.debug(TAG, "handleSwitch: " + speed);
        switch (speed) {
            case "4":
            case "2":
                // Fast speeds switch only when time-lapse is not already the persisted mode. The
                // camera id and group state are saved first, and the mode change itself runs on
                // the mode-switch thread.
                if (!"com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse".equals(getPersistMode())) {
                    persistCamera("com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse");
                    PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse", env.getContext(), true);
                    HandlerThreadUtil.runOnModeSwitchThread(() ->
                        env.setCurrentMode("com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse"));
                }
                break;
            case "1.0":
                setCurrentMode();
                break;
            // Sets 60 fps on the current capture flow before setSlowMode may switch mode, and
            // turns the high-speed fps flag on; 0.25 below uses 120 fps and turns it off.
            case "0.5": {
                env.getMode().getCaptureFlow().setVideoFps(60);
                setSlowMode(speed);
                CameraService cameraService = env.getPlatformService().getService(CameraService.class);
                cameraService.setHwHighSpeedVideoFps(true);
                Mode.CaptureFlow previewFlow = env.getMode().getPreviewFlow();
                // The preview fps flag can only be set on a HighSpeedVideoPreviewFlowImpl; other
                // preview flows are left alone.
                if (previewFlow instanceof HighSpeedVideoPreviewFlowImpl) {
                    ((HighSpeedVideoPreviewFlowImpl) previewFlow).setHwFpsVideoPreview(true);
                }
                break;
            }
            case "0.25": {
                env.getMode().getCaptureFlow().setVideoFps(120);
                setSlowMode(speed);
                CameraService cameraService = env.getPlatformService().getService(CameraService.class);
                cameraService.setHwHighSpeedVideoFps(false);
                Mode.CaptureFlow previewFlow = env.getMode().getPreviewFlow();
                if (previewFlow instanceof HighSpeedVideoPreviewFlowImpl) {
                    ((HighSpeedVideoPreviewFlowImpl) previewFlow).setHwFpsVideoPreview(false);
                }
                break;
            }
            default:
                break;
        }
    }

    private void persistCamera(String mode) {
        Context context = env.getContext();
        // Camera type is 1 for the front camera and 2 otherwise. A returned id of -100, or a
        // context that is not an Activity, skips the write.
        int cameraType = env.isFrontCamera() ? 1 : 2;
        int cameraId = LogicCameraModePairUtil.getCameraIdByMode(mode, cameraType);
        if (context instanceof Activity && cameraId != -100) {
            PreferencesUtil.writePersistCameraId(ActivityUtil.getCameraEntryType(((Activity) context)), String.valueOf(cameraId), true);
        }
    }

    /**
     * Picks the vlog single video mode when vlog speed is supported, and the VelsaLia mode
     * otherwise. The group state is always saved, but the mode is switched only if it differs from
     * the persisted one.
     */
    private void setCurrentMode() {
        if (CustUtil.isVlogModeSpeedSupported()) {
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.vlog.VlogSingleVideoMode", env.getContext(), true);
            if (!"com.huawei.camera2.mode.vlog.VlogSingleVideoMode".equals(getPersistMode())) {
                env.setCurrentMode("com.huawei.camera2.mode.vlog.VlogSingleVideoMode");
            }
        } else {
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.velsalia.VelsaLiaMode", env.getContext(), true);
            if (!"com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(getPersistMode())) {
                env.setCurrentMode("com.huawei.camera2.mode.velsalia.VelsaLiaMode");
            }
        }
    }

    private void setSlowMode(String speed) {
        Mode.CaptureFlow previewFlow = env.getMode().getPreviewFlow();
        // Repeating requests are blocked and the preview is reset before the mode and resolution
        // change; restart runs only after the resolution request.
        previewFlow.blockSetRepeatingRequest(true);
        previewFlow.reset();
        // Re-enters slow motion when it is not the persisted mode or the speed changed, so 0.5 to
        // 0.25 switches again even while already in slow motion.
        if (!"com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion".equals(getPersistMode()) || !Objects.equals(lastSpeed, speed)) {
            persistCamera("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion");
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion", env.getContext(), true);
            env.setCurrentMode("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion");
        }
        if (request == null) {
            request = new SlowMotionResolutionRequest();
        }
        // With vlog support, 0.25 uses 1920x880 and 0.5 uses the full-screen 1080p size; without
        // vlog support, both use 1920x1080.
        if (CustUtil.isVlogModeSupported()) {
            if ("0.25".equals(speed)) {
                request.set(env, "1920x880", false, false, false);
            } else {
                request.set(env, CameraResolutionUtil.getFullScreen1080pVideoResolution(env.getContext()), false, false, false);
            }
        } else {
            request.set(env, "1920x1080", false, false, false);
        }
        previewFlow.restart();
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        super.attach(functionEnvironment);
        // The handler is added to the capture flow of the mode present at attach, and detach
        // removes it from the mode present at detach.
        env.getMode().getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
    }

    @Override
    public void detach(boolean keep) {
        super.detach(keep);
        handler.removeCallbacksAndMessages(null);
        env.getMode().getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
    }

    @Override
    public @Nullable String get(@NonNull ConflictParamInterface conflictParam) {
        // Reads the persisted speed, falling back to "1.0".
        String speed = read("persist_on_awhile", "freedom_creation_speed", "1.0");
        Log.debug(TAG, "get: " + speed);
        return speed;
    }

    @Override
    public @Nullable Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String speed) {
        Map<FeatureId, ConflictParamInterface> conflictParamMap = new HashMap<>();
        // Limits video resolution only when vlog is supported, matching the sizes setSlowMode
        // requests; unknown speeds get an empty map.
        switch (speed) {
            case "0.25":
                if (CustUtil.isVlogModeSupported()) {
                    conflictParamMap.put(FeatureId.VIDEO_RESOLUTION, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(
                        Collections.singletonList("1920x880"))));
                }
                break;
            case "1.0":
            case "2":
            case "0.5":
            case "4":
                if (CustUtil.isVlogModeSupported()) {
                    conflictParamMap.put(FeatureId.VIDEO_RESOLUTION, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(
                        Collections.singletonList(CameraResolutionUtil.getFullScreen1080pVideoResolution(env.getContext())))));
                }
                break;
            default:
                break;
        }
        return conflictParamMap;
    }

    @Override
    public @NonNull FeatureId getFeatureId() {
        return FeatureId.FREEDOM_CREATION_VIDEO_SPEED;
    }

    @Override
    public @Nullable ValueSetInterface getSupportedValueSet() {
        // Same five values, in the same order, as the UI elements below.
        List<String> speedList = new ArrayList<>();
        speedList.add("0.25");
        speedList.add("0.5");
        speedList.add("1.0");
        speedList.add("2");
        speedList.add("4");
        return new ValueSet().setValues(speedList);
    }

    @Override
    public @Nullable UiElementInterface getUiElements(@NonNull Context context) {
        return new FixedUiElements()
            .add(new UiElement().setValue("0.25").setTitleId(R.string.mivovia_speed_super_slow))
            .add(new UiElement().setValue("0.5").setTitleId(R.string.mivovia_speed_slow))
            .add(new UiElement().setValue("1.0").setTitleId(R.string.mivovia_speed_normal))
            .add(new UiElement().setValue("2").setTitleId(R.string.mivovia_speed_fast))
            .add(new UiElement().setValue("4").setTitleId(R.string.mivovia_speed_super_fast))
            .setIconId(R.drawable.ic_camera_speed_adjustment).setViewId(R.id.feature_aivideospeed);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        return (IntegratedModeUtil.isIntegratedMode("com.huawei.camera2.mode.velsalia.VelsaLiaMode")
            || CustUtil.isVlogModeSupported());
    }

    @Override
    public boolean set(@NonNull String speed, boolean persist, boolean autoChanging, boolean isFirstSet) {
        Log.debug(TAG, "set: speed" + speed + ",isPersist:" + isFirstSet + ",isFromUser:" + autoChanging + ",isFromAttach:" + isFirstSet);
        try {
            // The speed is parsed only when the shutter drawable is a MivoViaDrawable. A
            // non-numeric value then returns false before anything is persisted or switched.
            ModeConfiguration.ShutterButtonAnimatable mShutterButtonDrawable = env.getModeConfiguration().getShutterButtonDrawable();
            if (mShutterButtonDrawable instanceof MivoViaDrawable) {
                ((MivoViaDrawable) mShutterButtonDrawable).setAnimateSpeed(Float.valueOf(speed));
            }
        } catch (NumberFormatException e) {
            Log.error(TAG, " float parse exception " + e.getMessage());
            return false;
        }
        // Saved when either persist or autoChanging is true.
        if (persist || autoChanging) {
            Log.debug(TAG, "persist: " + speed);
            persist("persist_on_awhile", "freedom_creation_speed", speed);
        }
        // Both steps compare against the old lastSpeed, so they must run before it is overwritten
        // on the next line.
        addBlurWhenNoSwitchMode(speed, autoChanging);
        handleSwitch(speed);
        this.lastSpeed = speed;
        return true;
    }

    /**
     * Adds lastSpeed under "velsaLiaSpeed" to each capture and completes the promise at once, so
     * capture is never held up.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            Log.debug(TAG, "current speed is " + lastSpeed);
            parameter.addParameter("velsaLiaSpeed", lastSpeed);
            promise.done();
        }

        @Override
        public int getRank() {
            return 126;
        }
    };
}
