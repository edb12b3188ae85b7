/*
 * Manages the video frame rate choice of "auto", "30" or "60". get picks a default for the current
 * mode and camera facing, falls back to the custom configuration, and returns the stored
 * preference. set stores the value, blurs the preview on user changes in video mode, tells the FPS
 * services, turns the value into a number, and setEnv writes it into the capture and preview flows
 * along with vendor keys. On user changes the preview is reset and a callback is registered that
 * unblurs it when the first restarted preview frame arrives. getConflictParams disables cuva HDR
 * at 60 or 30 fps when the characteristics report no support.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.huawei.camera.R;
import app.belmetra.CameraCallbacks;

import app.mode22.UiFunctionUtil;

import app.resolution.ResolutionDescriptionHelper;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.platform.service.FpsService;
import com.huawei.camera2.api.platform.service.FpsSizeShowService;
import com.huawei.camera2.api.plugin.core.Mode;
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
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * fps settings
 */
public class VideoFpsFunction extends FunctionBase {

    public static final String VALUE_AUTO = "auto";

    public static final String VALUE_60_FPS = "60";

    public static final int VALUE_60 = 60;

    public static final int VALUE_30 = 30;

    public static final int VALUE_24 = 24;

    public static final String VALUE_30_FPS = "30";

    private static final String TAG = "VideoFpsFunction";

    private static final int VALUE_4 = 4;

    private static final int DYNAMIC_FPS_CLOSE = 0;

    private static final int DYNAMIC_FPS_OPEN = 1;

    private static final int NUMBER_FORMAT_EXCEPTION = -1;

    /**
     * Obtained in attach; set notifies it only if it also implements OnFpsShownListener.
     */
    private FpsSizeShowService fpsaddService;

    /**
     * Gets onPreChangeFps before a change and onRestartFirstPreviewArrived after the preview
     * restarts, but only when it implements FpsChangeCallback.
     */
    private FpsService fpsService;

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface fei) {
        super.attach(fei);
        fpsaddService = fei.getPlatformService().getService(FpsSizeShowService.class);
        fpsService = fei.getPlatformService().getService(FpsService.class);
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.VIDEO_FPS;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        List<String> list = Arrays.asList(VALUE_AUTO, VALUE_30_FPS, VALUE_60_FPS);
        return new ValueSet().setValues(list);
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String zoom) {
        // The zoom parameter holds the fps value string; for "auto" neither branch runs and an
        // empty map is returned.
        HashMap<FeatureId, ConflictParamInterface> conflict = new HashMap<>(30);

        // At 60 fps cuva HDR is only ever disabled; at 30 fps an entry is always put, either
        // disabled or a plain ConflictParam.
        if (VALUE_60_FPS.equals(zoom) && VideoCuvaHdrUtils
                .isNotSupportedCuvaHdr(env.getCharacteristics(), VALUE_4)) {
            Log.debug(TAG, "Video cuva hdr disable : VIDEO_CUVA_HDR_60FPS");
            FeatureConflictUtil.disableConflictParam(conflict, FeatureId.VIDEO_CUVA_HDR);
        }

        if (VALUE_30_FPS.equals(zoom)) {
            boolean isDisableCuvaHdr = VideoCuvaHdrUtils.isNotSupportedCuvaHdr(env.getCharacteristics(), 3);
            if (isDisableCuvaHdr) {
                Log.debug(TAG, "Video cuva hdr disable : VIDEO_CUVA_HDR_30FPS");
                conflict.put(FeatureId.VIDEO_CUVA_HDR, new ConflictParam().disable());
            } else {
                Log.debug(TAG, "Video cuva hdr able : VIDEO_CUVA_HDR_30FPS");
                conflict.put(FeatureId.VIDEO_CUVA_HDR, new ConflictParam());
            }
        }
        return conflict;
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // The 30-fps entry keeps the stored value "30" but its title shows 24 when the wide
        // aperture video mode supports 24 fps.
        return new FixedUiElements()
                .add(new UiElement().setValue(VALUE_AUTO).setTitleId(2131887025).setViewId(R.id.fps_auto))
                .add(new UiElement().setValue(VALUE_30_FPS).setTitleString(LocalizeUtil.
                        getLocalizeString(context, 2131887623,
                        isWideApertureVideoModeAndSupport24fps() ? VALUE_24 : VALUE_30)).setViewId(R.id.fps_30))
                .add(new UiElement().setValue(VALUE_60_FPS).setTitleString(LocalizeUtil
                        .getLocalizeString(context, 2131887623, VALUE_60))
                        .setViewId(R.id.fps_60))
                .setTitleId(2131887637).setCategoryId(2131887637)
                .setViewId(R.id.ui_fps_extension).setIconId(2131231677);
    }

    @Override
    public boolean set(@NonNull String zoom, boolean isPersist, boolean isFromUser, boolean isFromAttach) {
        // Blur runs only in plain video mode, and startBlurPreview itself stops early for non-user
        // calls.
        if ("com.huawei.camera2.mode.video.VideoMode".equals(env.getModeName())) {
            startBlurPreview(zoom, isFromUser);
        }
        setSaveRestoreInvalid(isFromUser);
        if (isPersist) {
            // Uses a fixed slot (3, 48), the same one get reads.
            PreferencesUtil.writeString("persist_forever", "video_fps_extension", 3,
                    48, zoom);
            CameraScene.reportCurrentInfo(null, "", zoom, "");
        }
        // Returns before any service is told or any camera parameter changes.
        if (isOnlyPersistStatus) {
            return true;
        }
        if (fpsaddService instanceof FpsSizeShowService.OnFpsShownListener) {
            ((FpsSizeShowService.OnFpsShownListener) fpsaddService).onShownFps(true, zoom);
        }
        if (fpsService != null && fpsService instanceof FpsService.FpsChangeCallback) {
            ((FpsService.FpsChangeCallback) fpsService).onPreChangeFps(zoom, isFromUser);
        }
        // For example "auto" gives 30, "60" gives 60, any value in aperture video mode gives 24,
        // and a non-number gives -1, making set return false after the services were already
        // notified.
        int fps = getVideoFps(zoom);
        if (fps == NUMBER_FORMAT_EXCEPTION) {
            return false;
        }
        // A user change registers the unblur callback; any other change removes it.
        addPreviewStateCallback(isFromUser);
        setEnv(zoom, fps, isFromUser, isFromAttach);
        notifyConfigurationChanged(isFromAttach, isFromUser, "video_fps_extension", zoom);
        return true;
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        String modeName;
        boolean isFrontCamera;
        // In persist-only state the default is computed for the rear camera in video mode rather
        // than from the environment.
        if (isOnlyPersistStatus) {
            modeName = "com.huawei.camera2.mode.video.VideoMode";
            isFrontCamera = false;
        } else {
            modeName = env.getModeName();
            isFrontCamera = env.isFrontCamera();
        }
        String defaultFps = CameraResolutionUtil.getDefaultFpsValue(modeName, isFrontCamera);
        if (defaultFps == null) {
            defaultFps = CustomConfigurationUtil.getVideoFpsDefaultValue(env.getContext());
        }
        String fpsValue = PreferencesUtil.readString("persist_forever",
                "video_fps_extension", 3, 48,
                defaultFps);

        // Restore-default only replaces a stored "60"; for example stored "60" with default "30"
        // returns "30", while stored "auto" is kept.
        if (param.isRestoreDefault() && VALUE_60_FPS.equals(fpsValue)) {
            fpsValue = defaultFps;
        }
        // Each call records the returned value as the initial video fps.
        CameraScene.setInitialVideoFps(fpsValue);
        return fpsValue;
    }

    private int getVideoFps(String zoom) {
        int fps;
        try {
            boolean valueIsAuto = VALUE_AUTO.equals(zoom);
            // parseInt throws for any value other than "auto" or an integer string, which the
            // catch turns into -1.
            fps = valueIsAuto ? VALUE_30 : Integer.parseInt(zoom);
            if (UiFunctionUtil.isApertureVideoMode(env)) {
                fps = VALUE_24;
            }
        } catch (NumberFormatException e) {
            CameraCallbacks.logNumberError(e, new StringBuilder("int parse exception "), TAG);
            fps = NUMBER_FORMAT_EXCEPTION;
        }
        return fps;
    }

    private boolean isWideApertureVideoModeAndSupport24fps() {
        if (!"com.huawei.camera2.mode.aperturevideo.ApertureVideoMode"
                .equals(env.getMode().getModeName())) {
            return false;
        }
        // An absent key gives null and returns false; only the value 1 counts as supported.
        Integer val = env.getCharacteristics().get(CameraCapabilityKeys.apertureVideo24fpsSupported);
        if (val == null) {
            return false;
        }
        return val == 1 ? true : false;
    }

    private void addPreviewStateCallback(boolean isFromUser) {
        if (isFromUser) {
            env.getMode().getPreviewFlow().addPreviewStateCallback(previewStateCallback);
        } else {
            env.getMode().getPreviewFlow().removePreviewStateCallback(previewStateCallback);
        }
    }

    /**
     * The slow trace starts on every call but ends only after a blur has actually been requested.
     */
    private void startBlurPreview(@NonNull String zoom, boolean isFromUser) {
        Log slowTrace = Log.createSlowTrace(TAG);
        slowTrace.setMessage("video fps value change go blur: " + zoom);
        if (!isFromUser) {
            return;
        }
        Context context = env.getContext();
        if (context instanceof Activity) {
            View rootView = ((Activity) context).findViewById(R.id.page_root_view);
            if (rootView instanceof MainViewPage) {
                CapturePreviewUtil.obtainCurrentFrameForBlur(context);
                ((MainViewPage) rootView).blurPreview(null, 150L);
                slowTrace.end();
            }
        }
    }

    /**
     * Registered by addPreviewStateCallback on user changes; it acts only when fpsService
     * implements FpsChangeCallback.
     */
    private Mode.CaptureFlow.PreviewStateCallback previewStateCallback = new Mode.CaptureFlow.PreviewStateCallback() {

        @Override
        public void onRestartFirstPreviewArrived() {
            if (fpsService instanceof FpsService.FpsChangeCallback) {
                Log.debug(TAG, "videoFps restartFirstPreviewArrived");
                ((FpsService.FpsChangeCallback) fpsService).onRestartFirstPreviewArrived(true);
                Context context = env.getContext();
                if (context instanceof Activity) {
                    View rootView = ((Activity) context).findViewById(R.id.page_root_view);
                    if (rootView instanceof MainViewPage) {
                        Log.debug(TAG, "restartFirstPreviewArrived unBlurPreview");
                        ((MainViewPage)rootView).unBlurPreview(
                                0,
                                150L);
                    }
                }
            }
        }
    };

    private void setEnv(String zoom, int fps, boolean isNotify, boolean isFromAttach) {
        // The numeric fps always reaches the capture flow, including 30 for "auto".
        env.getMode().getCaptureFlow().setVideoFps(fps);
        if (isNotify) {
            // block repeating requests and reset the preview while the fps changes
            env.getMode().getPreviewFlow().blockSetRepeatingRequest(true);
            env.getMode().getPreviewFlow().reset();
            Log.debug(TAG, "add function VIDEO_FPS....");
            env.getUiService().addFunction(FeatureId.VIDEO_FPS);
        }
        if (VALUE_AUTO.equals(zoom)) {
            // For "auto", hwVideoFps is sent as 0 to both flows instead of the numeric fps.
            env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.hwVideoFps, 0);
            env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.hwVideoFps, 0);
            if (ResolutionDescriptionHelper.isDynamicFpsVideoMode(env)) {
                // open dynamic fps while the video fps is auto
                env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.hwVideoDynamicFpsMode, DYNAMIC_FPS_OPEN);
            }
        } else {
            // With algo arch 2, setIpsHfpsMode handles the value; otherwise updateDynamicFps runs
            // only when neither isMtkPlatform nor isQualcommPlatform holds and is9000sProduct
            // does.
            if (Util.isAlgoArch2()) {
                setIpsHfpsMode(zoom, isFromAttach);
            } else if (!Util.isMtkPlatform() && !CustomConfigurationUtil.isQualcommPlatform() &&
                    CustomConfigurationUtil.is9000sProduct()) {
                updateDynamicFps(zoom);
            }
            if (ResolutionDescriptionHelper.isDynamicFpsVideoMode(env)) {
                // close dynamic fps for a fixed video fps
                env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.hwVideoDynamicFpsMode, DYNAMIC_FPS_CLOSE);
            }
            env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.hwVideoFps, fps);
            env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.hwVideoFps, fps);
        }
    }

    /**
     * hfpsMode is 1 for "60" and 0 otherwise, written to both flows. The restart tag is set only
     * when not called from attach. Time-lapse modes return after that without an AE range, the
     * 24-fps aperture case fixes the range at 24 to 24, and every other case goes through
     * updateDynamicFps.
     */
    private void setIpsHfpsMode(String fps, boolean isFromAttach) {
        Mode.CaptureFlow previewFlow = env.getMode().getPreviewFlow();
        if (!isFromAttach) {
            CameraMtkUtil.setMtkRestartTag(previewFlow, env.getModeName());
        }
        CaptureRequest.Key<Integer> key = CaptureMetadataKeys.hfpsMode;
        int mode = VALUE_60_FPS.equals(fps) ? 1 : 0;
        previewFlow.setParameter(key, mode);
        env.getMode().getCaptureFlow().setParameter(key, mode);
        if (isQualCommPlatformTimeLapseMode()) {
            return;
        }
        if (isWideApertureVideoModeAndSupport24fps()) {
            env.getMode().getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(VALUE_24, VALUE_24));
            previewFlow.setParameter(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(VALUE_24, VALUE_24));
        } else {
            updateDynamicFps(fps);
        }
    }

    private boolean isQualCommPlatformTimeLapseMode() {
        // True only when isMtkPlatform is false and the mode is one of the two time-lapse modes.
        return !Util.isMtkPlatform() && ("com.huawei.camera2.mode.timelapse.TimeLapseMode"
                .equals(env.getModeName()) || "com.huawei.camera2.mode.timelapse.TimeLapseProMode"
                .equals(env.getModeName()));
    }

    private void updateDynamicFps(String fps) {
        Mode.CaptureFlow previewFlow = env.getMode().getPreviewFlow();
        // Dynamic fps counts as open only in plain video mode with dynamic fps support.
        int dynamicFps = "com.huawei.camera2.mode.video.VideoMode".equals(env.getModeName()) &&
                CameraUtil.isDynamicFpsSupported(env.getCharacteristics()) ? DYNAMIC_FPS_OPEN : DYNAMIC_FPS_CLOSE;
        // For example "60" gives the range 60 to 60; otherwise an open dynamic fps gives 24 to 30
        // and a closed one gives 30 to 30. The same range goes to both flows.
        env.getMode().getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                VALUE_60_FPS.equals(fps) ? new Range<>(VALUE_60, VALUE_60) :
                        new Range<>(dynamicFps != DYNAMIC_FPS_CLOSE ? VALUE_24 : VALUE_30, VALUE_30));
        previewFlow.setParameter(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                VALUE_60_FPS.equals(fps) ? new Range<>(VALUE_60, VALUE_60) :
                        new Range<>(dynamicFps != DYNAMIC_FPS_CLOSE ? VALUE_24 : VALUE_30, VALUE_30));
    }
}
