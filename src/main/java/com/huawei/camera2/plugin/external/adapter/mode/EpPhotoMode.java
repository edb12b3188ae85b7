/*
 * Runs a photo mode whose lifecycle and capture parameters are passed to an EpModeAdapter, while
 * this class sets its own attributes, feature list and feature conflicts from the mode name it is
 * given. init fills the attributes: name, type, group, supported cameras, shutter drawable and
 * paired video mode. active then gives the adapter the mode, the name and that shutter drawable,
 * and registers a pre-capture handler that forwards each CaptureParameter to the adapter; deactive
 * stops the adapter. Three AR mode names get their own feature lists and flash and mirror
 * conflicts, and any other name gets a generic photo feature set with no conflicts.
 */
package com.huawei.camera2.plugin.external.adapter.mode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.ConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.plugin.external.adapter.EpModeAdapter;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.util.IntegratedModeUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Photo mode whose behaviour is delegated to an external plugin adapter.
 */
public class EpPhotoMode extends AbstractPhotoMode {
    /**
     * Receives active/deactive calls and capture parameters, and supplies the mode group name and
     * camera support that init stores.
     */
    private final EpModeAdapter epModeAdapter;

    /**
     * Full class-name string that the feature, conflict and init methods compare against fixed
     * literals; any other value takes the default branches.
     */
    private final String modeName;

    /**
     * modeName must be non-null, because init switches on it and a switch on a null String throws
     * NullPointerException.
     */
    public EpPhotoMode(EpModeAdapter epModeAdapter, String modeName) {
        super(null);
        this.epModeAdapter = epModeAdapter;
        this.modeName = modeName;
    }

    @Override
    public void active() {
        super.active();
        // The optimisation is turned off only when the flow is the concrete CaptureFlowImpl; other
        // flow types are left as they are.
        if (mode.getCaptureFlow() instanceof CaptureFlowImpl) {
            ((CaptureFlowImpl) mode.getCaptureFlow()).disableShot2ShotOptimize();
        }
        // The drawable passed here is the animated one init set for the three AR names; for other
        // names it is whatever the attributes already held, so init must run before active.
        epModeAdapter.active(mode, modeName, attributes.getShutterButtonDrawable());
        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                // The promise is completed before the parameter is forwarded, so capture does not
                // wait on the adapter, and an exception from the adapter comes after the promise
                // is already done.
                promise.done();
                epModeAdapter.addCaptureParameter(captureParameter);
            }

            @Override
            public int getRank() {
                return 0;
            }
        });
    }

    @Override
    public void deactive() {
        super.deactive();
        // The base mode is deactivated first, and the adapter is stopped after it.
        epModeAdapter.deactive();
    }

    @Override
    public Configuration getConfiguration() {
        // Built from the attributes filled in init, so it reflects that method's choices.
        return ConfigurationBuilder.of(attributes);
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(@NonNull FunctionEnvironmentInterface environment) {
        // Only the three AR modes declare conflicts; every other name returns null.
        if ("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode".equals(modeName)) {
            return getArModeConflicts(environment);
        }
        return null;
    }

    @Override
    @NonNull
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface environment) {
        // Cosplay and background share three lists, checked in order. If cosplay mode is enabled,
        // the list includes GIF_ENTRY. Otherwise, if integrated mode is supported,
        // COSPLAY_TEMPLATE takes the place of GIF_ENTRY. If neither holds, the list has neither
        // entry. For example, with cosplay disabled and integration supported, the list has 21
        // entries ending in COSPLAY_TEMPLATE.
        if ("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode".equals(modeName)) {
            if (ArUtil.isCosplayModeEnabled()) {
                return Arrays.asList(FeatureId.EXTERNAL_CONFLICT,
                        FeatureId.OIS,
                        FeatureId.VOLUME_KEY, FeatureId.PHOTO_RESOLUTION, FeatureId.BEAUTY_LEVEL, FeatureId.ZOOM,
                        FeatureId.FLASH, FeatureId.FLASH_FRONT_SOFT, FeatureId.FLASH_FRONT_SOFT_LEVEL,
                        FeatureId.FILTER_EFFECT_TOGGLE, FeatureId.RAPID_CAPTURE, FeatureId.MUTE,
                        FeatureId.WATER_DROP_TIMER_CAPTURE,
                        FeatureId.LOCATION, FeatureId.TOUCH_CAPTURE, FeatureId.MIRROR, FeatureId.ABNORMAL_SDCARD,
                        FeatureId.PREFER_STORAGE,
                        FeatureId.GIF_ENTRY,
                        FeatureId.AR_MUSIC,
                        FeatureId.MOVE_CAPTURE_BUTTON);
            }
            if (IntegratedModeUtil.isSupportedIntegrated()) {
                return Arrays.asList(FeatureId.EXTERNAL_CONFLICT,
                        FeatureId.OIS,
                        FeatureId.VOLUME_KEY, FeatureId.PHOTO_RESOLUTION, FeatureId.BEAUTY_LEVEL, FeatureId.ZOOM,
                        FeatureId.FLASH, FeatureId.FLASH_FRONT_SOFT, FeatureId.FLASH_FRONT_SOFT_LEVEL,
                        FeatureId.FILTER_EFFECT_TOGGLE, FeatureId.RAPID_CAPTURE, FeatureId.MUTE,
                        FeatureId.WATER_DROP_TIMER_CAPTURE,
                        FeatureId.LOCATION, FeatureId.TOUCH_CAPTURE, FeatureId.MIRROR, FeatureId.ABNORMAL_SDCARD,
                        FeatureId.PREFER_STORAGE,
                        FeatureId.AR_MUSIC,
                        FeatureId.MOVE_CAPTURE_BUTTON,
                        FeatureId.COSPLAY_TEMPLATE);
            }
            return Arrays.asList(FeatureId.EXTERNAL_CONFLICT,
                    FeatureId.OIS,
                    FeatureId.VOLUME_KEY, FeatureId.PHOTO_RESOLUTION, FeatureId.BEAUTY_LEVEL, FeatureId.ZOOM,
                    FeatureId.FLASH, FeatureId.FLASH_FRONT_SOFT, FeatureId.FLASH_FRONT_SOFT_LEVEL,
                    FeatureId.FILTER_EFFECT_TOGGLE, FeatureId.RAPID_CAPTURE, FeatureId.MUTE,
                    FeatureId.WATER_DROP_TIMER_CAPTURE,
                    FeatureId.LOCATION, FeatureId.TOUCH_CAPTURE, FeatureId.MIRROR, FeatureId.ABNORMAL_SDCARD,
                    FeatureId.PREFER_STORAGE,
                    FeatureId.AR_MUSIC,
                    FeatureId.MOVE_CAPTURE_BUTTON);
        }

        // The animoji list leaves out ZOOM, BEAUTY_LEVEL and AR_MUSIC, and adds
        // ANIMOJI_TRACKING_HEAD.
        if ("com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode".equals(modeName)) {
            return Arrays.asList(FeatureId.EXTERNAL_CONFLICT,
                    FeatureId.FLASH, FeatureId.FLASH_FRONT_SOFT, FeatureId.FLASH_FRONT_SOFT_LEVEL,
                    FeatureId.OIS, FeatureId.VOLUME_KEY, FeatureId.PHOTO_RESOLUTION, FeatureId.LOCATION,
                    FeatureId.TOUCH_CAPTURE, FeatureId.FILTER_EFFECT_TOGGLE,
                    FeatureId.RAPID_CAPTURE, FeatureId.MIRROR, FeatureId.MUTE, FeatureId.ABNORMAL_SDCARD,
                    FeatureId.PREFER_STORAGE, FeatureId.GIF_ENTRY,
                    FeatureId.WATER_DROP_TIMER_CAPTURE,
                    FeatureId.ANIMOJI_TRACKING_HEAD,
                    FeatureId.MOVE_CAPTURE_BUTTON);
        }

        // The generic list for every other name adds settings entry, watermark, assistant line,
        // smile, voice capture and image adjust. It leaves out beauty, filter and front soft
        // flash.
        return Arrays.asList(FeatureId.OIS, FeatureId.FLASH, FeatureId.PHOTO_RESOLUTION, FeatureId.ZOOM,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.SETTING_ENTRY, FeatureId.VOLUME_KEY, FeatureId.AUTO_WATERMARK,
                FeatureId.RAPID_CAPTURE, FeatureId.MUTE,
                FeatureId.ASSISTANT_LINE, FeatureId.WATER_DROP_TIMER_CAPTURE, FeatureId.LOCATION,
                FeatureId.TOUCH_CAPTURE, FeatureId.ABNORMAL_SDCARD,
                FeatureId.SMILE_CAPTURE, FeatureId.MIRROR, FeatureId.PREFER_STORAGE,
                FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.IMAGE_ADJUST,
                FeatureId.MOVE_CAPTURE_BUTTON);
    }

    @NonNull
    private Map<FeatureId, ConflictParamInterface> getArModeConflicts(@NonNull FunctionEnvironmentInterface environment) {
        // A new map is built on each call, so callers never share the conflict state.
        Map<FeatureId, ConflictParamInterface> conflicts = new HashMap<>();

        // Flash and front soft flash each get their own list of the same two values. On out-fold
        // products only the flash list is first passed through
        // FlashUtil.getCurrentFlashSupportValues.
        List<String> supValues = Arrays.asList("off", "torch");
        List<String> frontSoftValues = Arrays.asList("off", "torch");
        // On out-fold products the entries are written by Util.updateConflictParamForFoldProduct,
        // with the last flag false for FLASH and true for FLASH_FRONT_SOFT.
        if (ProductTypeUtil.isOutFoldProduct()) {
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH, conflicts, FlashUtil.getCurrentFlashSupportValues(supValues), false);
            Util.updateConflictParamForFoldProduct(FeatureId.FLASH_FRONT_SOFT, conflicts, frontSoftValues, true);
        } else {
            // On other products both flash features are limited to off and torch.
            conflicts.put(FeatureId.FLASH, new ConflictParam()
                    .setLimitedValueSet(new ValueSet().setValues(supValues))
            );
            conflicts.put(FeatureId.FLASH_FRONT_SOFT, new ConflictParam()
                    .setLimitedValueSet(new ValueSet().setValues(frontSoftValues))
            );
        }

        // Mirror is either disabled with the front-mirror message id, or limited to the single
        // value on and also disabled, which holds it at on.
        boolean isNeedDisableMirrorFunction = CustomConfigurationUtil.isNeedDisableMirrorFunction(environment.isFrontCamera());
        if (isNeedDisableMirrorFunction) {
            conflicts.put(FeatureId.MIRROR, new ConflictParam().disable(CameraUtil.getFrontMirrorDisabledStringId()));
        } else {
            conflicts.put(FeatureId.MIRROR, new ConflictParam()
                    .setLimitedValueSet(new ValueSet().setValues(Collections.singletonList("on")))
                    .disable());
        }

        // The MIRROR entry is present in every case; the flash entries depend on the branch taken
        // above.
        return conflicts;
    }

    @Override
    public void init(@NonNull CameraEnvironment environment, @NonNull PluginManagerController controller) {
        // The base init runs first, and the steps below write into attributes and read context
        // after it.
        super.init(environment, controller);

        attributes.setModeName(modeName);
        attributes.setModeType(ModeType.SINGLE_CAPTURE);
        attributes.setSupportedEntryType(48);
        attributes.setShutterButtonPreviewDescription(context.getString(R.string.click_to_capture));

        // When cosplay is in story mode, the integrated group name is used instead of the
        // adapter's group.
        if (ArUtil.isHwCosplayInStoryMode(context)) {
            attributes.setStaticModeGroupName(IntegratedModeUtil.getModeGroupName());
        } else {
            attributes.setStaticModeGroupName(epModeAdapter.getModeGroupName());
        }

        // This is the adapter's camera support value; the background and animoji cases below
        // overwrite it with 1, so this call must stay before the switch.
        attributes.setSupportedCamera(epModeAdapter.getCameraSupports());

        // AR photo modes use the animated shutter and pair with their video counterpart
        DrawableModeType drawableModeType = null;
        String switchModeName = null;
        // Each AR photo mode gets the animated capture drawable and the name of its video
        // counterpart; other names leave both null.
        switch (modeName) {
            case "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode":
                drawableModeType = DrawableModeType.MODE_ARCAPTURE;
                switchModeName = "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode";
                break;
            case "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode":
                drawableModeType = DrawableModeType.MODE_ARCAPTURE;
                attributes.setSupportedCamera(1);
                switchModeName = "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode";
                break;
            case "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode":
                drawableModeType = DrawableModeType.MODE_ARCAPTURE;
                attributes.setSupportedCamera(1);
                switchModeName = "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode";
                break;
            default:
                break;
        }

        // The shutter drawable is replaced only for the AR names, and other modes keep the one
        // already in the attributes.
        if (drawableModeType != null) {
            attributes.setShutterButtonDrawable(DrawableManager.createAnimateDrawable(context, drawableModeType));
        }

        // This runs for every name, so modes outside the three AR cases store a null switch
        // target.
        attributes.setSwitchPhotoVideoMode(switchModeName);
    }
}
