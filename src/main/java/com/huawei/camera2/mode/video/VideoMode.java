/*
 * Adds the standard video recording mode to the camera framework, building on AbstractVideoMode.
 * init fills in the mode attributes, and getSupportedFeatures and getFeatureConflicts tell the
 * framework which features to offer and how to limit them, based on product type, camera facing
 * and camera characteristics. active and deactive work as a pair: active creates a MemoryMonitor,
 * sets up the video preview flow and registers a capture callback that samples memory in the
 * background when recording starts and ends, and deactive undoes each of these steps.
 * onCameraOpened picks the pro-video switch target from the lens facing.
 */
package com.huawei.camera2.mode.video;

import com.huawei.camera.R;
import logging.ImmersionLogger;

import mivovia.material.MemoryMonitor;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import app.plugin.cache.ModeRegistry;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.function.resolution.uiservice.VideoCuvaHdrUtils;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.modebase.AbstractVideoMode;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import surfaceinfo.FeatureSwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Video Mode.
 */
public class VideoMode extends AbstractVideoMode {
    private static final String TAG = "VideoMode";
    /**
     * Passed unchanged to attributes.setSupportedCamera in init.
     */
    private static final int SUPPORTED_CAMERA_ID = 3;
    /**
     * Registered on the capture flow in active and removed in deactive with this same instance, so
     * the pair must always refer to one object; it reads memoryMonitor each time it fires, not
     * when it was built.
     */
    private CameraCaptureProcessCallback captureStateCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult captureResult) {
            Log.debug(TAG, "video mode complete record");
            // The mode name is read on the callback thread, before the task is posted, so the
            // background report carries the name as it was when recording completed.
            String modeName = attributes.getName();
            // After video recording the memory usage is recorded in the background
            if (memoryMonitor != null) {
                // Copying the field into a local lets the lambda capture it, and the queued task
                // keeps this monitor even if deactive sets the field to null before the task runs.
                MemoryMonitor monitor = memoryMonitor;
                HandlerThreadUtil.CORE_SIZE_EXECUTOR.execute(() -> {
                    // Both calls run inside one task on the executor, so the end snapshot is
                    // always recorded before the report for that monitor is sent.
                    MemoryMonitor.recordEndMemInfo(monitor);
                    MemoryMonitor.reportRecordMem(monitor, modeName);
                });
            }
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            Log.debug(TAG, "video mode start record");
            // Before recording the memory usage is recorded in the background
            if (memoryMonitor != null) {
                // Same local-copy pattern as above, so deactive clearing the field cannot affect a
                // start sample that is already queued.
                MemoryMonitor monitor = memoryMonitor;
                HandlerThreadUtil.CORE_SIZE_EXECUTOR.execute(() -> MemoryMonitor.recordStartMemInfo(monitor));
            }
        }
    };

    /**
     * Created lazily in active and cleared in deactive; both callback methods check it for null,
     * so capture events outside an active period record nothing.
     */
    private MemoryMonitor memoryMonitor;

    public VideoMode(Context context) {
        super(context);
    }

    /**
     * Despite its name this returns nothing: it adds both dual-video entry features to the given
     * list when either of the two named dual modes is registered. The list must therefore be
     * mutable, and a null list is only logged.
     */
    private void isSupportDirectlyDual(List<FeatureId> features) {
        if (features == null) {
            Log.warn(TAG, "isSupportDirectlyDual supports is null.");
            return;
        }
        // One registered mode is enough. The list is not checked for duplicates, so calling this
        // twice on the same list adds the entries twice.
        if (ModeRegistry.isModeNameSupported("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode")
                || ModeRegistry.isModeNameSupported("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode")) {
            features.add(FeatureId.DUAL_VIDEO_ENTRY);
            features.add(FeatureId.DUAL_VIDEO_ENTRY_BOX);
        }
    }

    @Override
    public void active() {
        super.active();
        // Reuses an existing monitor if active is called again without an intervening deactive.
        if (memoryMonitor == null) {
            memoryMonitor = new MemoryMonitor(context, false);
        }

        int cameraEntryType = ActivityUtil.getCameraEntryType(context);
        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        // Pre-starting video is only considered when both flows are the video-specific
        // implementations.
        boolean supportPreStartScene = previewFlow instanceof VideoPreviewFlowImpl
                && captureFlow instanceof VideoFlow;
        // Pre-start is enabled only on algo arch 1 and only for entry types other than 1 and 4;
        // for entry type 4, for example, the preview flow stays without pre-start.
        if (Util.isAlgoArch1() && supportPreStartScene
                && cameraEntryType != 1
                && cameraEntryType != 4
                && previewFlow instanceof VideoPreviewFlowImpl) {
            ((VideoPreviewFlowImpl) previewFlow).setPreStartVideo(true);
        }
        // This does not depend on the pre-start condition, so any VideoPreviewFlowImpl is switched
        // into video mode; deactive switches it back.
        if (previewFlow instanceof VideoPreviewFlowImpl) {
            ((VideoPreviewFlowImpl) previewFlow).enableVideoOrProVideoMode(true);
        }
        // Hooks the memory-sampling callback into recording start and completion.
        captureFlow.addCaptureProcessCallback(captureStateCallback);
    }

    @Override
    public void deactive() {
        super.deactive();
        // Mirrors active: video mode on the preview flow is turned off before the callback is
        // removed and the monitor dropped.
        if (mode.getPreviewFlow() instanceof VideoPreviewFlowImpl) {
            ((VideoPreviewFlowImpl) mode.getPreviewFlow()).enableVideoOrProVideoMode(false);
        }
        mode.getCaptureFlow().removeCaptureProcessCallback(captureStateCallback);
        // Cleared after the callback is removed, so later events find no monitor, while already
        // queued tasks still hold their local copy.
        memoryMonitor = null;
    }

    @Override
    protected String getBackToModeName() {
        // The default of 48 is kept when there is no context and matches neither special case
        // below, so it falls through to the superclass result.
        int cameraEntryType = 48;
        if (context != null) {
            cameraEntryType = ActivityUtil.getCameraEntryType(context);
        }

        // Entry type 1 never returns to another mode. Entry type 4 returns nothing on the front
        // camera and the superclass result on the back camera.
        if (cameraEntryType == 1) {
            return null;
        }
        if (cameraEntryType == 4) {
            if (CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics())) {
                return null;
            }
            return super.getBackToModeName();
        }
        return super.getBackToModeName();
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configs = super.getConfiguration();
        // The superclass configuration is extended with this mode's own attributes.
        configs.add(this.attributes);
        return configs;
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface environment) {
        Map<FeatureId, ConflictParamInterface> map = new HashMap<>(30);
        // At most one of these two mirror rules applies: when mirroring is forced, the value is
        // reset to default and made unmodifiable; otherwise customization may disable it with the
        // front-mirror message.
        if (CameraUtil.isVideoNeedForceMirrorOn(environment)) {
            ConflictParam param = new ConflictParam().restoreDefault().disableModifiable(0);
            map.put(FeatureId.MIRROR, param);
        } else if (CustomConfigurationUtil.isNeedDisableMirrorFunction(environment.isFrontCamera())) {
            map.put(FeatureId.MIRROR, new ConflictParam().disable(CameraUtil.getFrontMirrorDisabledStringId()));
        } else {
            Log.pass();
        }
        // Runs after the mirror rules, so on car devices its MIRROR entry replaces any entry put
        // above, because HashMap.put overwrites.
        if (FeatureSwitch.isCarDevice()) {
            map.put(FeatureId.MIRROR, new ConflictParam().disable(CameraUtil.getFrontMirrorDisabledStringId()));
            map.put(FeatureId.SMILE_CAPTURE, new ConflictParam().disable(CameraUtil.getSmileCaptureDisabledStringId()));
            map.put(FeatureId.WATER_DROP_TIMER_CAPTURE, new ConflictParam().disable().hide());
        }
        // Flash in video is limited to off and torch, further filtered by what FlashUtil reports
        // as currently supported.
        List<String> supportedValue = Arrays.asList("off", "torch");
        // Fold products go through the fold helper for flash, front soft flash and watermark,
        // where front soft flash gets the unfiltered off/torch list and the true flag. Other
        // products only get the limited flash value set.
        if (ProductTypeUtil.isOutFoldProduct()) {
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH, map,
                    FlashUtil.getCurrentFlashSupportValues(supportedValue), false);
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH_FRONT_SOFT, map,
                    Arrays.asList("off", "torch"), true);
            Util.updateConflictParamForFoldProduct(FeatureId.AUTO_WATERMARK, map,
                    ConstantValue.AUTO_WATER_MARK_VALUES_DEFAULT, false);
        } else {
            map.put(FeatureId.FLASH,
                    new ConflictParam()
                            .setLimitedValueSet(new ValueSet()
                                    .setValues(FlashUtil.getCurrentFlashSupportValues(supportedValue))));
        }
        // While in the back-for-front capture state, the AI tracking entry is disabled, persisted
        // and hidden.
        if (AppUtil.isBackForFrontCaptureState()) {
            map.put(FeatureId.AI_TRACKING_MODE_ENTRY, new ConflictParam().disable().persist().hide());
        }
        return map;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface environment) {
        List<FeatureId> features;
        // The car and limited-mode branches return fixed lists directly, so they skip every
        // addition below, such as the facing-specific features, the macro entries and CUVA HDR.
        if (ProductTypeUtil.isCarProduct()) {
            return Arrays.asList(
                    FeatureId.VIDEO_RESOLUTION,
                    FeatureId.MIRROR, FeatureId.LOCATION,
                    FeatureId.PHOTO_PREVIEW, FeatureId.SETTING_ENTRY,
                    FeatureId.WATER_DROP_TIMER_CAPTURE,
                    FeatureId.MUTE);
        } else if (ExceptionFormatter.isLimitedMode()) {
            return Arrays.asList(
                    FeatureId.VIDEO_RESOLUTION,
                    FeatureId.PHOTO_PREVIEW, FeatureId.SETTING_ENTRY);
        } else {
            // Conditional entries become null instead of being left out, so the returned list can
            // hold null elements.
            features = Arrays.asList(
                    FeatureId.OIS,
                    ProductTypeUtil.isBaliSupportCollaboration() && !environment.isFrontCamera()
                            ? FeatureId.COLLABORATION_BUTTON_BOX : null,
                    FeatureId.FLASH,
                    FeatureId.FLASH_BOX,
                    FeatureId.FLASH_FRONT_SOFT,
                    FeatureId.FLASH_FRONT_SOFT_BOX,
                    FeatureId.FLASH_FRONT_SOFT_LEVEL,
                    FeatureId.FRONT_LCD,
                    FeatureId.FRONT_LCD_BOX,
                    FeatureId.EXTERNAL_CONFLICT,
                    FeatureId.BUTTON_BACK_AS_FRONT_ENTRY,
                    FeatureId.BUTTON_BACK_SELFIE_ENTRY,
                    LandscapeUtil.isMainViewRotate90Acw() ? FeatureId.BUTTON_BACK_SELFIE_ENTRY_BOX : null,
                    LandscapeUtil.isMainViewRotate90Acw() ? FeatureId.BUTTON_BACK_AS_FRONT_ENTRY_BOX : null,
                    FeatureId.ZOOM,
                    FeatureId.MUTE,
                    FeatureId.FILTER_EFFECT_TOGGLE,
                    FeatureId.FILTER_EFFECT_BOX,
                    FeatureId.FILTER_EFFECT_XMAGE_BOX,
                    FeatureId.SETTING_ENTRY,
                    FeatureId.SETTING_ENTRY_BOX,
                    FeatureId.VOLUME_KEY,
                    FeatureId.VIDEO_RESOLUTION,
                    FeatureId.VIDEO_ENCODE,
                    FeatureId.RAPID_CAPTURE,
                    FeatureId.LOCATION,
                    FeatureId.ABNORMAL_SDCARD,
                    FeatureId.PREFER_STORAGE,
                    FeatureId.SENSOR_HDR,
                    FeatureId.SENSOR_HDR_BOX,
                    FeatureId.BEAUTY_LEVEL,
                    FeatureId.AI_MOVIE,
                    FeatureId.VIDEO_STABILIZER,
                    FeatureId.VIDEO_VDR,
                    FeatureId.AUTO_WATERMARK,
                    FeatureId.VIDEO_FPS,
                    FeatureId.ASSISTANT_LINE,
                    FeatureId.HORIZONTAL_LEVEL,
                    FeatureId.SYSTEM_BACK,
                    FeatureId.WATER_DROP_TIMER_CAPTURE,
                    FeatureId.MIRROR,
                    FeatureId.MOVE_CAPTURE_BUTTON,
                    FeatureId.AI_TRACKING_MODE_ENTRY,
                    FeatureId.AI_TRACKING_MODE_ENTRY_BOX,
                    FeatureId.SUPER_STABILIZER_ENTRY,
                    FeatureId.SUPER_STABILIZER_ENTRY_BOX,
                    FeatureId.ACCESSIBILITY_HANDOFF,
                    FeatureId.VIDEO_FPS_BOX,
                    FeatureId.FPS_SIZE_SHOW,
                    FeatureId.VIDEO_RESOLUTION_BOX,
                    FeatureId.ASSISTANT_LINE_BOX,
                    FeatureId.SAVE_RESTORE,
                    FeatureId.DIRTY_LENS);
        }

        // Copied into an ArrayList because Arrays.asList is fixed-size and the steps below add
        // elements.
        List<FeatureId> result = new ArrayList<>(features);

        if (AppUtil.isIsDynamicGroupNameStory()) {
            List<FeatureId> conflictFeaturesList = Arrays.asList(
                    FeatureId.FLASH_BOX,
                    FeatureId.FLASH_FRONT_SOFT_BOX,
                    FeatureId.FRONT_LCD_BOX,
                    FeatureId.FILTER_EFFECT_BOX,
                    FeatureId.FILTER_EFFECT_XMAGE_BOX,
                    FeatureId.AI_TRACKING_MODE_ENTRY_BOX,
                    FeatureId.SUPER_STABILIZER_ENTRY_BOX,
                    FeatureId.VIDEO_FPS_BOX,
                    FeatureId.VIDEO_RESOLUTION_BOX
            );
            // In the dynamic story group, the box variants listed above are removed and result is
            // replaced by the list subtraction returns.
            result = CollectionUtil.subtraction(result, conflictFeaturesList);
        }

        // The front camera gets eye detection. The back camera gets beauty portrait, plus
        // picture-in-picture when the back camera characteristics support both pro macro and PIP
        // in macro, whichever characteristics the environment holds.
        if (environment.isFrontCamera()) {
            result.add(FeatureId.EYE_DETECTION);
        } else {
            result.add(FeatureId.BEAUTY_PORTRAIT);
            if (CameraUtil.isSupportProMacro(CameraUtil.getBackCameraCharacteristics())
                    && CameraUtil.isSupportPipInMacro(CameraUtil.getBackCameraCharacteristics())) {
                result.add(FeatureId.PICTURE_IN_PICTURE);
            }
        }
        // May append the two dual-video entries to the list built so far.
        isSupportDirectlyDual(result);
        // Unlike the PIP check, this uses the current environment's characteristics.
        if (CameraUtil.isSupportProMacro(environment.getCharacteristics())) {
            result.add(FeatureId.SUPER_MACRO_ENTRY);
        }
        // The null check keeps the CUVA HDR query from running without characteristics, in which
        // case the feature is simply not added.
        if (environment.getCharacteristics() != null) {
            boolean isCuvaHdrSupported = VideoCuvaHdrUtils.isSupportedCuvaHdr(environment.getCharacteristics());
            ImmersionLogger.logDebugWithFlag("Video cuva hdr isSupported : ", isCuvaHdrSupported, TAG);
            if (isCuvaHdrSupported) {
                result.add(FeatureId.VIDEO_CUVA_HDR);
            }
        }
        return result;
    }

    @Override
    public void init(@NonNull CameraEnvironment environment, @NonNull PluginManagerController pluginManagerController) {
        // The superclass is initialised before any attribute is set below.
        super.init(environment, pluginManagerController);

        // attributes
        attributes.setModeName("com.huawei.camera2.mode.video.VideoMode");
        attributes.setModeType(ModeType.VIDEO_CAPTURE);
        attributes.setSupportedEntryType(53);
        attributes.setSupportedCamera(SUPPORTED_CAMERA_ID);
        attributes.setStaticModeGroupName("com.huawei.camera2.mode.video.VideoMode");
        // Display texts and the icon are loaded through pluginContext, while the title and icon
        // resource ids are stored as well.
        attributes.setModeTitle(pluginContext.getString(R.string.mode_video));
        attributes.setModeDesc(pluginContext.getString(R.string.mode_desc_video));
        attributes.setShutterButtonPreviewDescription(pluginContext.getString(R.string.shutter_button_rec_description));
        attributes.setShutterButtonCapturingDescription(pluginContext.getString(R.string.shutter_button_rec_stop_description));
        attributes.setModeIcon(pluginContext.getDrawable(R.drawable.ic_mode_video_rec));
        attributes.setModeTitleId(R.string.mode_title_video);
        attributes.setModeIconId(R.drawable.ic_mode_video_rec);
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        super.onCameraOpened(silentCameraCharacteristics);
        // Only on DM-supported configurations does the pro switch target change: the front lens
        // gets null, and any other facing gets the pro video mode.
        if (CustomConfigurationUtil.isDmSupported()) {
            int facing = silentCameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            attributes.setProSwitchMode(facing == CameraCharacteristics.LENS_FACING_FRONT
                    ? null : "com.huawei.camera2.mode.provideo.ProVideoMode");
        }
    }
}
