/*
 * Manages the video resolution setting of a camera mode. It offers the supported values, reads
 * back the persisted choice, decides how other features must be limited for a given resolution,
 * and applies a chosen resolution to the preview, capture and recorder flows. attach prepares the
 * support object, resolution service, request object, stabiliser table and dynamic fps tables,
 * then registers a conflict provider and an fps listener. set runs the change through
 * resolution-service callbacks, stream parameters, request.set, configuration notification and
 * persistence. currentVideoSize, written by set, is the shared state read by the fps listener, the
 * stream parameters and the pre-capture handler that picks the recorder profile.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.huawei.camera.R;
import app.ui.CaptureMetadataKeys;
import app.ui.CameraCapabilityKeys;
import app.shortcut.AltProductUtil;
import app.shortcut.LogicCameraIdMapper;
import app.shortcut.ViewAnimUtil;
import app.resolution.ResolutionDescriptionHelper;
import mivovia.material.HwCameraAdapterWrap;
import surfaceinfo.FeatureSwitch;
import unnamed.PathJoiner;
import com.huawei.camera.controller.FeatureConflictUtil;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.media.CamcorderProfile;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.service.FpsSizeShowService;
import com.huawei.camera2.api.platform.service.ResolutionService;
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
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.ConflictProvider;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.storageservice.RecorderParams;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ResDef;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.VideoResolutionConflict;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoResolutionFunction extends FunctionBase {
    private static final int BASE_2 = 2;
    private static final int BASE_3 = 3;
    private static final String TAG = VideoResolutionFunction.class.getSimpleName();
    private static final String RESOLUTION_4K = "3840x2160";
    private static final String RESOLUTION_19_2TO9 = "2304x1080";
    private static final String RESOLUTION_21TO9_1080P = "2560x1080";
    private static final String RESOLUTION_21TO9_720P = "1680x720";
    /**
     * Offsets inside one STEP_RANG-long record of the dynamic fps table, as read by
     * isContain60FpsOfResolution: slot 0 holds the scene enum, slot WIDTH_INDEX the width, slot
     * HEIGH_INDEX the height and slot VIDEO_FPS_INDEX the fps.
     */
    private static final int HEIGH_INDEX = 2;
    private static final int WIDTH_INDEX = 1;
    /**
     * A record whose fps slot equals this value makes isContain60FpsOfResolution report 60 fps
     * support for that size.
     */
    private static final int FIXED_FPS = 60;
    /**
     * Key form used for 1080p at 60 fps: the size plus an "_60" suffix, the same shape the
     * conflict provider and the fps listener build.
     */
    private static final String RESOLUTION_60FPS = "1920x1080_60";
    // Length of one record in the dynamic fps array
    public static final int STEP_RANG = 14;
    public static final int VIDEO_FPS_INDEX = 3;
    private static final String RESOLUTION_18TO9 = "2160x1080";
    private static final String RESOLUTION_2512_1080 = "2512x1080";
    private static final int VIDEO_WIDTH_720P = 720;

    /**
     * Integer codes read from the videoModeResPersistType characteristic; getVideoResPersistType
     * maps each to a persist type string, and any unknown code falls back to persist_forever.
     */
    private static final int PERSIST_TILL_EXIT = 3;
    private static final int PERSIST_FOREVER = 1;
    private static final int PERSIST_NEVER_RESTORE = 0;
    private static final int PERSIST_ON_AWHILE = 2;
    private static final int PERSIST_NEVER = 4;

    /**
     * Created once in attach, and only when support is a VideoResolutionSupport; set uses it to
     * apply the stream size and the fps listener uses it to refresh the bit rate.
     */
    private VideoResolutionRequest request;
    private ResolutionService resolutionService;
    /**
     * Mode names in which a beauty-conflicting resolution disables beauty outright; in all other
     * modes addBeautyConflict restores beauty to its default instead.
     */
    private List<String> beautyConflictMode = new ArrayList<>(Arrays.asList(
            "com.huawei.camera2.mode.timelapse.TimeLapseMode",
            "com.huawei.camera2.mode.video.VlogToolVideo",
            "com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode"));
    /**
     * Size parsed from the last value handed to set, or the car-device override from
     * setCurrentVideoSize; null until set first runs, and the fps listener ignores events until
     * then.
     */
    private Size currentVideoSize;

    /**
     * Physical camera id last handled by handleSwitchCamera; updateVideoFps compares it with the
     * wide-angle id to choose the active fps table.
     */
    private String lastCameraId;
    /**
     * Dynamic fps table of the current camera, or of the back camera in persist-only mode.
     */
    private int[] mainVideoFps;
    /**
     * Dynamic fps table of the wide-angle camera.
     */
    private int[] wideVideoFps;
    /**
     * Active table consulted by isContain60FpsOfResolution; it points at either mainVideoFps or
     * wideVideoFps.
     */
    private int[] videoFpses;
    /**
     * Set by detach; set then returns right after persisting checks, before it touches the preview
     * flow.
     */
    private boolean isDetach = false;
    /**
     * Stored at the end of attach; handleSwitchCamera does nothing while it is null.
     */
    private FunctionEnvironmentInterface functionEnvironment;

    /**
     * Built in the constructor, added to the UI service in attach and removed in detach.
     */
    private ConflictProvider resolutionFpsUnionConflictProvider;

    /**
     * Fetched in attach; set tells it the raw requested value before any overrides are applied.
     */
    private FpsSizeShowService fpsaddService;

    /**
     * Registered only for visible-only changes. When the first preview after a restart arrives, it
     * passes that event to the resolution service if the service implements the callback
     * interface.
     */
    private Mode.CaptureFlow.PreviewStateCallback previewStateCallback =
            new Mode.CaptureFlow.PreviewStateCallback() {
                @Override
                public void onRestartFirstPreviewArrived() {
                    if (resolutionService instanceof ResolutionService.ResolutionCallback) {
                        ((ResolutionService.ResolutionCallback)resolutionService).onRestartFirstPreviewArrived(true);
                    }
                }
            };

    /**
     * Created lazily by initSupport and re-initialised on every initEnv and attach.
     */
    private FunctionInterface.SupportInterface support;

    /**
     * Entries of the form "WxH" or "WxH_fps" from the camera's stabiliser configurations; null
     * when that data is absent or malformed, and the union conflict provider then falls back to
     * fixed rules.
     */
    private List<String> videoStabilizeSupports;

    /**
     * Rebuilds the resolution key from currentVideoSize and the new fps value. For example, a size
     * of 1920x1080 with fps "60" gives "1920x1080_60", while any other fps leaves the plain size.
     */
    private UiServiceInterface.OnFeatureValueChangedListener fpsValueListener = (fpsValue, b) -> {
        if (currentVideoSize == null || fpsValue == null) {
            return;
        }
        String videoSize = SizeUtil.convertSizeToString(currentVideoSize);
        if ("60".equals(fpsValue)) {
            videoSize = videoSize + "_60";
        }
        // The resolution service gets back-to-back pre and post change callbacks, plus a
        // configuration notification, only when the second listener argument is true, the function
        // is not in persist-only mode and the mode has no auto fps.
        if (!isOnlyPersistStatus && b && !isAutoFpsSupported()) {
            ResolutionService resolutionService = env.getPlatformService().getService(ResolutionService.class);
            ResolutionService.ResolutionCallback resolutionCallback = null;
            if (resolutionService instanceof ResolutionService.ResolutionCallback) {
                resolutionCallback = (ResolutionService.ResolutionCallback) resolutionService;
            }
            if (resolutionCallback == null) {
                return;
            }
            resolutionCallback.onPreChangeResolution(videoSize, false);
            resolutionCallback.onPostChangeResolution(videoSize, false);
            notifyConfigurationChanged(false, false, "video_resolution_extension", videoSize);
        }
        // The bit rate is refreshed on every fps change when dynamic bit rate is supported, even
        // when the block above was skipped.
        if (null != request && CameraUtil.isSupportDynamicVideoBitRate()) {
            request.updateVideoBitRate(currentVideoSize, env, false);
        }
    };

    /**
     * Builds the conflict provider that listens to both resolution and fps and decides the
     * stabiliser state for their combination.
     */
    public VideoResolutionFunction() {
        this.resolutionFpsUnionConflictProvider = new ConflictProvider() {
            @Nullable
            @Override
            public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull Map<FeatureId, String> currentValues) {
                String videoResolution = currentValues.get(FeatureId.VIDEO_RESOLUTION);
                String videoFps = currentValues.get(FeatureId.VIDEO_FPS);
                // The provider needs both values; returning null reports no conflict at all.
                if (videoResolution == null || videoFps == null) {
                    return null;
                }
                // The recommend marker is stripped and "_60" appended for 60 fps, so the key has
                // the same form as the videoStabilizeSupports entries; resolution keeps the plain
                // size for the fallback checks.
                String resolution = SizeUtil.getResolutionWithoutRecommend(videoResolution);
                videoResolution = resolution;
                if ("60".equals(videoFps)) {
                    videoResolution = videoResolution + "_60";
                }
                HashMap<FeatureId, ConflictParamInterface> params = new HashMap<>(30);
                FeatureId id;
                ConflictParamInterface param;
                // When the camera lists stabiliser configurations, a listed combination restores
                // the stabiliser default and any other disables it. For example, "3840x2160_60" is
                // disabled unless the list contains it.
                if (videoStabilizeSupports != null) {
                    if (videoStabilizeSupports.contains(videoResolution)) {
                        id = FeatureId.VIDEO_STABILIZER;
                        param = new ConflictParam().restoreDefault();
                    } else {
                        id = FeatureId.VIDEO_STABILIZER;
                        param = new ConflictParam().disable();
                    }
                } else {
                    // The fallback compares the plain size, so 4K matches at any fps. On one
                    // algorithm architecture the stabiliser is limited to half_on or off;
                    // otherwise it is disabled.
                    if (RESOLUTION_4K.equals(resolution)) {
                        if(Util.isAlgoArch1()){
                            id = FeatureId.VIDEO_STABILIZER;
                            param = new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Arrays.asList("half_on", "off")));
                        }else{
                            id = FeatureId.VIDEO_STABILIZER;
                            param = new ConflictParam().disable();
                        }
                    } else if (RESOLUTION_60FPS.equals(videoResolution)) {
                        id = FeatureId.VIDEO_STABILIZER;
                        param = new ConflictParam().disable();
                    } else {
                        id = FeatureId.VIDEO_STABILIZER;
                        param = ConflictParamInterface.EMPTY_CONFLICT_PARAM;
                    }
                }
                // Every branch sets id to VIDEO_STABILIZER, so the returned map always holds
                // exactly that one entry.
                params.put(id, param);
                return params;
            }

            @Override
            public FeatureId getProviderFeatureId() {
                return getFeatureId();
            }

            @Override
            public List<FeatureId> getListenedFeatureIds() {
                return getConflictProviderFeatureIdsList();
            }
        };
    }

    /**
     * Feature ids whose changes make the union provider re-evaluate; protected so a subclass can
     * change the set.
     */
    @NonNull
    protected List<FeatureId> getConflictProviderFeatureIdsList() {
        return Arrays.asList(FeatureId.VIDEO_RESOLUTION, FeatureId.VIDEO_FPS);
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        isDetach = false;
        this.initSupport();
        this.initResolutionService();
        if (this.request == null && support instanceof VideoResolutionSupport) {
            this.request = new VideoResolutionRequest((VideoResolutionSupport) this.support);
        }
        // In persist-only mode there is no live camera for this mode, so the back camera's
        // characteristics are used here, as in the other persist-only paths.
        videoStabilizeSupports = getVideoStabilizeSupports(isOnlyPersistStatus ? CameraUtil.getBackCameraCharacteristics() : environment.getCharacteristics());
        environment.getUiService().getFeatureValue(FeatureId.VIDEO_FPS, fpsValueListener);
        setPreCaptureHandler();
        functionEnvironment = environment;
        updateVideoFps();

        environment.getUiService().addConflictProvider(resolutionFpsUnionConflictProvider);
        fpsaddService = environment.getPlatformService().getService(FpsSizeShowService.class);
    }

    /**
     * Reads a flat int array of width, height and fps triples. For example,
     * [1920,1080,30,1920,1080,60] gives ["1920x1080","1920x1080_60"]. An empty array, or one whose
     * length is not a multiple of 3, gives null.
     */
    private static List<String> getVideoStabilizeSupports(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return null;
        }
        int[] configurations = cameraCharacteristics.get(CameraCapabilityKeys.hwAvailableVideoStabilizationConfigurations);
        if (configurations == null || configurations.length <= 0 || (configurations.length % 3 != 0)) {
            return null;
        }
        List<String> supports = new ArrayList<>();
        for (int i = 0; i < configurations.length / 3; i++) {
            supports.add(convertSizeToString(configurations[i * 3], configurations[i * 3 + 1], configurations[i * 3 + 2]));
        }
        Log.debug(TAG, "videoStabilizeSupports=" + Arrays.toString(supports.toArray()));
        return supports;
    }

    /**
     * An fps of 30 is left off, so 30 fps entries match plain "WxH" keys.
     */
    private static String convertSizeToString(int width, int height, int fps) {
        StringBuilder builder = new StringBuilder();
        builder.append(width).append('x').append(height);
        if (fps != 30) {
            builder.append('_').append(fps);
        }
        return builder.toString();
    }

    @Override
    public void detach(boolean force) {
        super.detach(force);
        env.getUiService().removeConflictProvider(resolutionFpsUnionConflictProvider);
        isDetach = true;
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.VIDEO_RESOLUTION;
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UnfixedUiElements()
                .setIconId(R.drawable.ic_huawei_ia_topsetting_resolution)
                .setTitleId(R.string.pro_name_resolution)
                .setCategoryId(R.string.pro_name_resolution)
                .setViewId(R.id.menu_item_resolution);
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Null until initSupport has run; otherwise it wraps the current support values.
        return support != null ? new ValueSet().setValues(support.getSupportValues()) : null;
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // try get from the remoter persisted datum
        String current = read(getVideoResPersistType(), getPersistKey(env.getModeName()), false, true, null);
        // Restoring the default discards the stored value. The one exception is a stored 2560x1080
        // on a product matched by isTetonProduct in display mode 1, which becomes 2512x1080.
        if (conflictParam.isRestoreDefault()) {
            if (RESOLUTION_21TO9_1080P.equals(current)
                    && ProductTypeUtil.isTetonProduct() && AppUtil.getDisplayMode() == 1) {
                current = RESOLUTION_2512_1080;
            } else {
                current = null;
            }

        }
        // Outside split screen, on devices matched by the landscape-front-camera check in display
        // mode 1, a stored 2560x1080 is replaced by 2504x1080; a value already remapped above no
        // longer matches.
        if (RESOLUTION_21TO9_1080P.equals(current) && !AltProductUtil.isSplitScreenFlag()
                && ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                && AppUtil.getDisplayMode() == 1) {
            current = "2504x1080";
        }
        // try use the default value if the current is not exist in SP
        if (current == null && this.support != null) {
            String auto = this.support.getDefaultValue();
            // The support default is kept if the limited set allows it; otherwise
            // getSameRatioMaxResolution substitutes an allowed entry with the same aspect ratio.
            current = getSameRatioMaxResolution(conflictParam.getLimitedValueSet(true), auto);
        } else {
            // try use curValue, matched against the recommended resolutions
            if (this.support != null && support instanceof VideoResolutionSupport) {
                // A stored value such as "1920x1080_60" is reduced to its size before the
                // recommended-resolution marker is reapplied against the supported values.
                current = SizeUtil.getSizeStringWithoutFps(current);
                String defaultList = ((VideoResolutionSupport) support)
                        .getRecommendResolution(SizeUtil.convertValuesToResolutions(this.support.getSupportValues()));
                current = SizeUtil.getResolutionValueWithRecommend(current, defaultList,
                        support.getSupportValues());
            } else {
                Log.warn(TAG, "get fail, support is invaild");
                return null;
            }
        }
        // Runs for every result, including the default path.
        this.handleSwitchCamera(conflictParam.specialInfo(), current);
        return current;
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        // Builds all conflicts implied by one resolution value. For example, 640x480 has a smaller
        // side of 480, which is below 720, so the auto watermark is disabled, whereas 1280x720
        // keeps it. The fps conflict is added only when the value parses to a size.
        String resolution = SizeUtil.getResolutionWithoutRecommend(value);
        HashMap<FeatureId, ConflictParamInterface> params = new HashMap<>(30);
        Size videoSize = SizeUtil.convertSizeStringToSize(resolution);
        if (videoSize != null) {
            // Sizes below 720p disable the auto watermark.
            if (MathUtil.min(videoSize.getWidth(), videoSize.getHeight()) < VIDEO_WIDTH_720P) {
                FeatureConflictUtil.disableConflictParam(params, FeatureId.AUTO_WATERMARK);
            }
            addFpsConflict(params, resolution, videoSize);
        }
        // For 4K, CUVA HDR is disabled whenever VideoCuvaHdrUtils reports it unsupported for these
        // characteristics.
        if (RESOLUTION_4K.equals(resolution)) {
            if (VideoCuvaHdrUtils.isNotSupportedCuvaHdr(env.getCharacteristics(), 5)) {
                Log.debug(TAG, "Video cuva hdr disable : VIDEO_CUVA_HDR_4K");
                FeatureConflictUtil.disableConflictParam(params, FeatureId.VIDEO_CUVA_HDR);
            }
        }
        // Both helpers always write entries; a null entry is put when the resolution no longer
        // conflicts.
        addBeautyConflict(params, resolution);
        addEffectConflict(params, resolution);
        return params;
    }

    private void addFpsConflict(Map<FeatureId, ConflictParamInterface> params, String resolution, Size videoSize) {
        // There are three cases with auto fps. If the auto-not-supported flag is set, fps is
        // limited to 30, or to 30 and 60 when the active table has 60 fps for this size. If the
        // table has 60, no fps entry is added. Otherwise fps is restored to default and limited to
        // auto and 30.
        if (isAutoFpsSupported()) {
            if (CameraUtilHelper.isAutoFpsNotSupport()) {
                params.put(FeatureId.VIDEO_FPS, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(
                        isContain60FpsOfResolution(resolution) ? Arrays.asList("30", "60") : Arrays.asList("30"))));
                return;
            }
            if (isContain60FpsOfResolution(resolution)) {
                return;
            }
            params.put(FeatureId.VIDEO_FPS, new ConflictParam().restoreDefault()
                    .setLimitedValueSet(new ValueSet().setValues(Arrays.asList("auto", "30"))));
        } else {
            // Without auto fps, 60 is offered only when the support values contain a "_60" entry
            // of the same size.
            boolean fps60SupportCurrentSize = isCurrentResolutionSupportSixtyFps(videoSize);
            params.put(FeatureId.VIDEO_FPS, new ConflictParam().setLimitedValueSet(new ValueSet()
                    .setValues(fps60SupportCurrentSize ? Arrays.asList("30", "60") : Arrays.asList("30"))));
        }
    }

    private void addBeautyConflict(Map<FeatureId, ConflictParamInterface> params, String resolution) {
        // A beauty conflict param is fetched for the current environment; if it would forbid this
        // resolution, beauty is disabled or restored to default, persisted and marked one-time.
        ConflictParamInterface beautyConflict = VideoResolutionConflict.getWeltaNixConflict(env);
        if (isValueConflicts(beautyConflict, resolution)) {
            if (beautyConflictMode.contains(env.getModeName())) {
                params.put(FeatureId.BEAUTY_LEVEL, new ConflictParam().disable().persist().setOneTime());
                params.put(FeatureId.BEAUTY_PORTRAIT, new ConflictParam().disable().persist().setOneTime());
            } else {
                params.put(FeatureId.BEAUTY_LEVEL, new ConflictParam().restoreDefault().persist().setOneTime());
                params.put(FeatureId.BEAUTY_PORTRAIT, new ConflictParam().restoreDefault().persist().setOneTime());
            }
        } else {
            params.put(FeatureId.BEAUTY_LEVEL, null);
            params.put(FeatureId.BEAUTY_PORTRAIT, null);
        }
    }

    /**
     * A disabled set takes precedence over a limited set. If the disabled set exists but holds no
     * values, the result is false without consulting the limited set. For example, a limited set
     * ["1920x1080"] with value "3840x2160" gives true.
     */
    private static boolean isValueConflicts(ConflictParamInterface param, String value) {
        if (param != null) {
            ValueSetInterface disabledValueSet = param.getDisabledValueSet(true);
            ValueSetInterface limitedValueSet = param.getLimitedValueSet(true);
            if (disabledValueSet != null) {
                if (disabledValueSet.getValues() != null) {
                    return disabledValueSet.getValues().contains(value);
                }
            } else if (limitedValueSet != null) {
                if (limitedValueSet.getValues() != null) {
                    return !limitedValueSet.getValues().contains(value);
                }
            }
        }
        return false;
    }

    private void addEffectConflict(Map<FeatureId, ConflictParamInterface> params, String resolution) {
        // Each of the two filter effects whose own conflict excludes this resolution is collected,
        // and all of them are disabled together in one persisted entry.
        ConflictParamInterface normalConflict = VideoResolutionConflict.getFromEffectSlide(env,
                "filter_normal_effcet");
        ConflictParamInterface refreshConflict = VideoResolutionConflict.getFromEffectSlide(env, "filter_ai_color");
        ArrayList<String> effectList = new ArrayList<>();
        if (isValueConflicts(normalConflict, resolution)) {
            effectList.add("filter_normal_effcet");
        }
        if (isValueConflicts(refreshConflict, resolution)) {
            effectList.add("filter_ai_color");
        }
        if (!effectList.isEmpty()) {
            params.put(FeatureId.FILTER_EFFECT_TOGGLE,
                    new ConflictParam().setDisabledValueSet(new ValueSet().setValues(effectList)).persist());
        } else {
            params.put(FeatureId.FILTER_EFFECT_TOGGLE, null);
        }
    }

    @Override
    public void initEnv(@NonNull FunctionEnvironmentInterface environment) {
        // Initialising support here lets getSupportedValueSet and get return values before attach
        // runs.
        super.initEnv(environment);
        this.initSupport();
    }

    @Override
    public boolean set(@NonNull String value,
                       boolean isRestoreCall,
                       boolean isOnlyVisibleValue,
                       boolean isSamePlatformService) {
        // False is returned only when no resolution service with callbacks exists; every later
        // path returns true, even for an unparsable value.
        if (this.resolutionService == null || !(this.resolutionService instanceof ResolutionService.ResolutionCallback)) {
            return false;
        }
        setSaveRestoreInvalid(isOnlyVisibleValue);

        String videoValue = value;
        // In story mode the dynamic group's resolution overrides the requested value, and when
        // isBaliDisplayMode holds, 1920x1080 is forced.
        if (!TextUtils.isEmpty(getResolutionIfStoryMode())) {
            videoValue = getResolutionIfStoryMode();
        }
        if (ViewAnimUtil.isBaliDisplayMode()) {
            videoValue = "1920x1080";
        }
        // The fps display service receives the original value, not the overridden one.
        if (fpsaddService instanceof FpsSizeShowService.OnFpsShownListener) {
            ((FpsSizeShowService.OnFpsShownListener) fpsaddService).onShownVideoSize(true, value);
        }
        // currentVideoSize is updated before any early return below, so the fps listener and the
        // pre-capture handler see the new size even in persist-only or detached cases.
        setCurrentVideoSize(videoValue);
        ResDef videoMenuResDef = ResDef.from(videoValue);
        // An unparsable value returns true with nothing applied or persisted.
        if (videoMenuResDef == null) {
            return true;
        }
        String display = videoMenuResDef.toString(false);
        // Persist-only mode stores the display form and stops before touching any camera flow.
        if (isOnlyPersistStatus) {
            setPersist(isRestoreCall, display);
            return true;
        }

        if (isDetach) {
            return true;
        }
        // Repeating requests are blocked and the preview is reset before the stream size changes
        // below.
        setPreviewFlow(isOnlyVisibleValue);
        Log trace;
        // handle resolution
        String resolution = SizeUtil.getResolutionWithoutRecommend(videoValue);
        // The resolution key carries "_60" only when the mode has no auto fps, this size has a
        // "_60" support entry, and the persisted fps is "60". For example, 1920x1080 with a stored
        // "60" becomes "1920x1080_60".
        if (!isAutoFpsSupported() && isCurrentResolutionSupportSixtyFps(videoMenuResDef.getSize())
                && "60".equals(PreferencesUtil.readString("persist_forever", "video_fps_extension", 3, 48,
                null))) {
            resolution = resolution + "_60";
        }
        ((ResolutionService.ResolutionCallback) this.resolutionService).onPreChangeResolution(resolution, isOnlyVisibleValue);
        setRealVideoSize();
        // handle video stream size
        trace = PathJoiner.startTrace("request.set:", videoValue, TAG);
        request.set(env, videoValue, isRestoreCall, isOnlyVisibleValue, isSamePlatformService);
        trace.end();
        ((ResolutionService.ResolutionCallback) this.resolutionService).onPostChangeResolution(resolution, isOnlyVisibleValue);
        notifyConfigurationChanged(isSamePlatformService,
                isOnlyVisibleValue,
                "video_resolution_extension",
                resolution);
        // Must run before setPersist, because it reads the previously persisted value.
        notifyKeepRemosaci(videoValue);
        setPersist(isRestoreCall, display);
        return true;
    }

    /**
     * Blocks repeating requests, resets the preview, and adds or removes the restart callback
     * depending on whether the change is visible-only.
     */
    private void setPreviewFlow(boolean isOnlyVisibleValue) {
        env.getMode().getPreviewFlow().blockSetRepeatingRequest(true);
        env.getMode().getPreviewFlow().reset();
        addPreviewStateCallback(isOnlyVisibleValue);
    }

    /**
     * The display form is written and reported to CameraScene only when isRestoreCall is true;
     * other calls leave storage untouched.
     */
    private void setPersist(boolean isRestoreCall, String display) {
        if (isRestoreCall) {
            persist(getVideoResPersistType(), getPersistKey(env.getModeName()), false, true, display);
            CameraScene.reportCurrentInfo(null, display, "", "");
        }
    }

    /**
     * An empty string means no override; set treats it that way through TextUtils.isEmpty.
     */
    private String getResolutionIfStoryMode() {
        if ("com.huawei.camera2.mode.story.StoryMode".equals(env.getModeName())
                && env.getMode() != null
                && env.getMode().getDynamicModeGroup() != null) {
            return env.getMode().getDynamicModeGroup().getCurrent().getResolution();
        }
        return "";
    }

    /**
     * The same width and height array goes to both the capture flow and the preview flow, so both
     * use the stream size just taken from currentVideoSize.
     */
    private void setRealVideoSize() {
        env.getMode().getCaptureFlow().setParameter(
                CaptureMetadataKeys.videoStreamResolution,
                new int[]{currentVideoSize.getWidth(), currentVideoSize.getHeight()});

        env.getMode().getPreviewFlow().setParameter(
                CaptureMetadataKeys.videoStreamResolution,
                new int[]{currentVideoSize.getWidth(), currentVideoSize.getHeight()});
    }

    /**
     * Acts only in video mode on cameras with the keep-sensor-resolution capability. The flag is 1
     * when either the new value or the old persisted value contains 4K, so leaving 4K still keeps
     * the sensor resolution for that change.
     */
    private void notifyKeepRemosaci(String value) {
        if (!env.getCharacteristics().isCapabilitySupported(
                CameraCapabilityKeys.video4kBeautyKeepSensorResolutionSupported)
                || !("com.huawei.camera2.mode.video.VideoMode".equals(env.getModeName()))) {
            return;
        }
        String currResolution = read(getVideoResPersistType(),
                getPersistKey(env.getModeName()), true, true, null);
        if (null != value && value.contains(RESOLUTION_4K)
                || null != currResolution && currResolution.contains(RESOLUTION_4K)) {
            Log.debug(TAG, "4K resolution and resolution is conflicted " +
                    "from 4K to other should keep remosaci for beauty");
            env.getMode().getPreviewFlow().setParameter(
                    CaptureMetadataKeys.video4kBeautyKeepSensorResolution,
                    (byte) 1);
        } else {
            env.getMode().getPreviewFlow().setParameter(
                    CaptureMetadataKeys.video4kBeautyKeepSensorResolution,
                    (byte) 0);
        }
    }

    /**
     * Returns auto when no limits apply or auto is allowed. Otherwise it returns the first allowed
     * non-60 entry, in list order, with auto's aspect ratio. For example, auto "1920x1080" with
     * limits ["3840x2160","1280x720"] gives "3840x2160"; with no same-ratio entry, auto is
     * returned unchanged.
     */
    private String getSameRatioMaxResolution(ValueSetInterface values, String auto) {
        if (values == null || auto == null) {
            return auto;
        }
        List<String> resolutions = values.getValues();
        String skipRetio = "_60";
        if (resolutions == null || resolutions.size() == 0 || resolutions.contains(auto)) {
            return auto;
        }
        String currentValueWithOutFPS = SizeUtil.getResolutionWithoutRecommend(auto);
        for (String resolution : resolutions) {
            resolution = SizeUtil.getResolutionWithoutRecommend(resolution);
            if (resolution == null || resolution.contains(skipRetio)) {
                continue;
            }
            if (SizeUtil.isSameRatio(
                    SizeUtil.convertSizeStringToSize(resolution),
                    SizeUtil.convertSizeStringToSize(currentValueWithOutFPS))) {
                auto = resolution;
                Log.debug(TAG, "default value is not use, choice same ratio max resolution : " + auto);
                break;
            }
        }
        return auto;
    }

    @NonNull
    private String getPersistKey(String modeName) {
        if (isOnlyPersistStatus) {
            return "video_resolution_extension";
        } else {
            return "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode".endsWith(modeName)
                    ? "under_water_recording_resolution_extension" : "video_resolution_extension";
        }
    }

    /**
     * Acts only with auto fps, both fps tables present and different, and a physical id different
     * from the last one. It picks the wide table for the wide-angle id and the main table
     * otherwise, then pushes an fps limit under both the physical-id and resolution sources.
     */
    private void handleSwitchCamera(String physicalId, String value) {
        if (functionEnvironment == null || physicalId == null) {
            return;
        }
        if (!isAutoFpsSupported()) {
            return;
        }
        if (mainVideoFps != null && wideVideoFps != null && wideVideoFps.length != 0) {
            if (Arrays.equals(mainVideoFps, wideVideoFps)) {
                return;
            }
            if (physicalId.equals(lastCameraId)) {
                return;
            }
            boolean isChanged = true;
            if (physicalId.equals(HwCameraAdapterWrap.getCameraAbility().getWideAngleId())
                    && !Arrays.equals(videoFpses, wideVideoFps)) {
                videoFpses = wideVideoFps;
            } else if (!Arrays.equals(videoFpses, mainVideoFps)) {
                videoFpses = mainVideoFps;
            } else {
                isChanged = false;
                Log.debug(TAG, "handleSwitchCamera status is not chang.");
            }
            Log.debug(TAG, "handleSwitchCamera lastCameraId -> " + physicalId + " ; isChanged = " +isChanged);
            // lastCameraId is updated even when the table did not change, so repeated calls with
            // the same id return early.
            lastCameraId = physicalId;
            String videoResolutionValue = SizeUtil.getResolutionWithoutRecommend(value);
            if (isChanged) {
                ConflictParam param;
                // When the active table lacks 60 fps for this size, fps is restored to default and
                // limited to 30, or to auto and 30. Otherwise 60 is added to the allowed values.
                if (!isContain60FpsOfResolution(videoResolutionValue)) {
                    param = new ConflictParam().restoreDefault().setLimitedValueSet(new ValueSet().setValues(CameraUtilHelper.isAutoFpsNotSupport() ?
                            Arrays.asList("30") : Arrays.asList("auto", "30")));
                } else {
                    param = new ConflictParam().setLimitedValueSet(new ValueSet().setValues(CameraUtilHelper.isAutoFpsNotSupport() ?
                            Arrays.asList("30", "60") : Arrays.asList("auto", "30", "60")));
                }
                functionEnvironment.getUiService().setConflictParam(FeatureId.VIDEO_FPS, param, FeatureId.EXT_PHYSICAL_ID);
                functionEnvironment.getUiService().setConflictParam(FeatureId.VIDEO_FPS, param, FeatureId.VIDEO_RESOLUTION);
            }
        }
    }

    private String getVideoResPersistType() {
        // Missing characteristics or a missing key both give persist_forever.
        SilentCameraCharacteristics cameraCharacteristics = env.getCharacteristics();
        if (cameraCharacteristics == null) {
            return "persist_forever";
        }
        Integer persistType = cameraCharacteristics.get(CameraCapabilityKeys.videoModeResPersistType);
        if (persistType == null) {
            return "persist_forever";
        }
        String key;
        switch (persistType) {
            case PERSIST_NEVER:
                key = "persist_never";
                break;
            case PERSIST_ON_AWHILE:
                key = "persist_on_awhile";
                break;
            case PERSIST_TILL_EXIT:
                key = "persist_till_exit";
                break;
            case PERSIST_NEVER_RESTORE:
                key = "persist_never_restore";
                break;
            case PERSIST_FOREVER:
            default:
                key = "persist_forever";
        }
        return key;
    }

    private void initResolutionService() {
        // Gives the resolution service the normal front and back resolution lists and the current
        // lens facing. Vlog single-camera modes query the mode's front and back camera ids
        // directly; a missing facing is treated as back.
        this.resolutionService = env.getPlatformService()
                .getService(ResolutionService.class);
        if (this.support instanceof VideoResolutionSupport) {
            if (this.resolutionService != null) {
                List<String> normalFrontSupport;
                List<String> normalBackSupport;
                if (ModeUtil.isVlogSingleCameraMode(env.getModeName())) {
                    normalFrontSupport =
                            ((VideoResolutionSupport) this.support).getVideoResolution(
                                    GlobalCameraManager.getInstance().getCameraCharacteristics(String.valueOf(
                                        LogicCameraIdMapper.getCameraIdForMode(1, env.getModeName()))),
                                    env, true, false);
                    normalBackSupport =
                            ((VideoResolutionSupport) this.support).getVideoResolution(
                                    GlobalCameraManager.getInstance().getCameraCharacteristics(String.valueOf(
                                        LogicCameraIdMapper.getCameraIdForMode(2, env.getModeName()))),
                                    env, false, false);
                } else {
                    normalFrontSupport =
                            ((VideoResolutionSupport) this.support).getFrontNormalVideoResolution(false);
                    normalBackSupport =
                            ((VideoResolutionSupport) this.support).getBackNormalVideoResolution(false);
                }
                Integer lensFacing =
                        env.getCharacteristics().get(CameraCharacteristics.LENS_FACING);
                this.resolutionService.setCurCameraFacing(lensFacing != null ? lensFacing : CameraCharacteristics.LENS_FACING_BACK);
                this.resolutionService.setNormalVideoRes(normalFrontSupport, normalBackSupport);
            }
        }
    }


    /**
     * Synchronized because both initEnv and attach call it. The support object is created once,
     * then re-initialised on every call, using the persist-only variant when applicable.
     */
    private synchronized void initSupport() {
        if (this.support == null) {
            this.support = new VideoResolutionSupport();
        }

        if (isOnlyPersistStatus && this.support instanceof VideoResolutionSupport) {
            ((VideoResolutionSupport) this.support).initForOnlyPersistStatus(env);
        } else {
            this.support.init(env);
        }
    }

    /**
     * Persist-only mode checks the back camera's dynamic fps capability; otherwise the decision
     * depends on the current mode.
     */
    private boolean isAutoFpsSupported() {
        if (isOnlyPersistStatus) {
            return CameraUtil.isVideoDynamicFpsSupported(CameraUtil.getBackCameraCharacteristics());
        }
        return ResolutionDescriptionHelper.isDynamicFpsVideoMode(env);
    }

    private void updateVideoFps() {
        // In persist-only mode the active table is always the main one. Otherwise the wide table
        // is used only when lastCameraId is the wide-angle id and that table is non-empty; if it
        // is empty, the previous active table is kept.
        mainVideoFps = CameraUtil.getDynamicFpsSupports(isOnlyPersistStatus ? CameraUtil.getBackCameraCharacteristics() : env.getCharacteristics());
        wideVideoFps = CameraUtil.getDynamicFpsSupports(HwCameraAdapterWrap.getCameraAbility()
                .getCameraCharacteristics(HwCameraAdapterWrap.getCameraAbility().getWideAngleId()));
        boolean isWideCamera = lastCameraId != null && lastCameraId.equals(HwCameraAdapterWrap.getCameraAbility().getWideAngleId());
        if (isOnlyPersistStatus) {
            videoFpses = mainVideoFps;
        } else {
            if (isWideCamera) {
                if (wideVideoFps != null && wideVideoFps.length > 0) {
                    videoFpses = wideVideoFps;
                }
            } else {
                videoFpses = mainVideoFps;
            }
        }
    }

    /**
     * Walks records of STEP_RANG ints, and the first record matching the scene and size decides
     * the result. For example, a record starting scene, 1920, 1080, 60 makes "1920x1080" report
     * true. A table shorter than one record gives false.
     */
    private boolean isContain60FpsOfResolution(String videoResolutionValue) {
        Size size = SizeUtil.convertSizeStringToSize(videoResolutionValue);
        if (videoFpses == null || videoFpses.length < STEP_RANG || size == null) {
            return false;
        }

        // Persist-only mode looks up the scene of the plain video mode.
        int scene = CameraSceneModeUtil.getSceneModeEnum(isOnlyPersistStatus ?
                "com.huawei.camera2.mode.video.VideoMode" : env.getModeName());

        int step = STEP_RANG;
        for (int i = 0; i < videoFpses.length; i += step) {
            if (scene == videoFpses[i]) {
                if (size.getWidth() == videoFpses[i + WIDTH_INDEX]
                        && size.getHeight() == videoFpses[i + HEIGH_INDEX]) {
                    return videoFpses[i + VIDEO_FPS_INDEX] == FIXED_FPS;
                }
            }
        }
        return false;
    }

    /**
     * True when any support value parses to a "_60" entry of exactly this size.
     */
    private boolean isCurrentResolutionSupportSixtyFps(Size size) {
        if (support == null) {
            Log.error(TAG, "isCurrentResolutionSupportSixtyFps, support is null");
            return false;
        }
        for (String videoMenuValue : support.getSupportValues()) {
            ResDef resDef = ResDef.from(videoMenuValue);
            if (resDef != null && resDef.toString().endsWith("_60") && size.getWidth() == resDef.getSize().getWidth()
                    && size.getHeight() == resDef.getSize().getHeight()) {
                return true;
            }
        }
        return false;
    }

    private void setCurrentVideoSize(String value) {
        currentVideoSize = SizeUtil.convertSizeStringToSize(value);
        // On car devices, 1920x824 replaces the requested size whenever the camera's capture sizes
        // include it.
        if (FeatureSwitch.isCarDevice()) {
            List<Size> sizes = CameraUtil.getCaptureSupportsList(env.getCharacteristics());
            Size size = SizeUtil.convertSizeStringToSize("1920x824");
            currentVideoSize = sizes.contains(size) ? size : currentVideoSize;
        }
        // The chosen size is reported to CameraScene as the initial video resolution.
        CameraScene.setInitialVideoResolution(SizeUtil.convertSizeToString(currentVideoSize));
    }

    private void addPreviewStateCallback(boolean isOnlyVisibleValue) {
        if (isOnlyVisibleValue) {
            env.getMode().getPreviewFlow().addPreviewStateCallback(previewStateCallback);
        } else {
            env.getMode().getPreviewFlow().removePreviewStateCallback(previewStateCallback);
        }
    }

    protected void setPreCaptureHandler() {
        // Persist-only mode registers no handler. Otherwise, before each capture whose extra
        // object is RecorderParams, the handler sets the CamcorderProfile that matches
        // currentVideoSize.
        if (!isOnlyPersistStatus) {
            env.getMode().getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
                @Override
                public int getRank() {
                    return 25;
                }

                @Override
                public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
                    Object extraObject = parameter.getExtraObject();
                    if (extraObject instanceof RecorderParams) {
                        if (support instanceof VideoResolutionSupport) {
                                CamcorderProfile profile = ((VideoResolutionSupport) support).
                                        getProfile(currentVideoSize);
                                ((RecorderParams) extraObject).setProfile(profile);
                        }
                    }
                    // Runs on every path, so the capture chain continues even when no profile was
                    // set.
                    promise.done();
                }
            });
        }
    }
}
