/*
 * Lets the volume keys and the media record key act as shutter, zoom or focus control, with the
 * choice stored separately for single-capture and other mode types. attach registers a key-event
 * callback and a mode-switch callback. Key events go to a VolumeKeyController, which exists only
 * after set has run. getSupportedValueSet narrows the shutter/zoom/focus list by mode name and
 * camera capabilities, get reads the stored choice, and getUiElements describes the settings
 * entry. The mode-switch callback records the incoming mode so that detach can keep the controller
 * when the switch is into burst mode.
 */
package com.huawei.camera2.function.keyevent;

import android.content.Context;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.function.zoom.capbility.ZoomCapabilityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Volume Key Function
 */
public class VolumeKeyFunction extends FunctionBase {

    /**
     * Created by the first call to set and reused afterwards; while it is null, key events are
     * dropped and detach has nothing to release.
     */
    private VolumeKeyController volumeKeyController;
    /**
     * Starts empty rather than null, so the equals call in detach works even if no mode switch has
     * happened.
     */
    private String mTargetMode = "";

    private ModeSwitchService.ModeSwitchCallback mModeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String oldMode, @Nullable String oldSubMode, @NonNull String newMode, @Nullable String newSubMode) {
            // Only the new mode name is kept; detach reads it to decide whether to release the
            // controller.
            mTargetMode = newMode;
        }

        @Override
        public void onSwitchModeEnd() {
            /* DO NOTHING */
        }
    };

    private UserActionService.KeyEventCallback processVolumeKeyCallback = new UserActionService.KeyEventCallback() {
        @Override
        public void onKeyEvent(@NonNull KeyEvent event, UserActionService.KeyEventFrom from) {
            if (volumeKeyController == null) {
                // Not initialized, nothing to do.
                return;
            }
            UserActionService userActionService = env.getPlatformService().getService(UserActionService.class);
            // The barriers are checked only when the keys are not set to shutter; in shutter mode
            // these two barrier types are not consulted, so the keys are still forwarded.
            if (!volumeKeyController.isVolumeKeyShutter() && (userActionService.hasBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER) || userActionService
                    .hasBarrier(UserActionBarrier.Type.KEY_EVENT_EXCEPT_SHUTTER))) {
                return;
            }
            int keyCode = event.getKeyCode();
            int action = event.getAction();
            // Any other key is left untouched here, so other key-event callbacks can handle it.
            if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_MEDIA_RECORD) {
                return;
            }

            if (action == KeyEvent.ACTION_DOWN) {
                // Volume down and media record both give false, so the controller handles them the
                // same way on key down.
                boolean isVolumeUp = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
                volumeKeyController.onKeyDown(isVolumeUp, event);
            } else if (action == KeyEvent.ACTION_UP) {
                volumeKeyController.onKeyUp(event);
            } else {
                Log.debug("OSGI_NCAM_", "Ignore this case.");
            }
        }
    };

    /**
     * A new mutable list is built on each call, so removals made for one mode never carry over to
     * later calls.
     */
    private List<String> initSupportedList() {
        List<String> list = new ArrayList<>(10);
        list.add("shutter");
        list.add("zoom");
        list.add("focus");
        return list;
    }

    /**
     * A back camera with optical zoom and portrait aperture levels loses zoom. A front camera with
     * dual-camera support loses focus. In any other case the list is unchanged, although focus can
     * still be removed afterwards by the manual-focus check.
     */
    private void modeBeauty(List<String> list) {
        if (!env.isFrontCamera() && ZoomCapabilityUtil.isCameraOpticalZoomSupported(
                CameraUtil.getBackCameraCharacteristics()) && CameraUtil.isCameraPortraitApertureLevelSupported(
                CameraUtil.getBackCameraCharacteristics())) {
            list.remove("zoom");
        } else if (env.isFrontCamera() && CameraUtil.isDualCameraSupported(
                env.getCharacteristics())) {
            list.remove("focus");
        } else {
            Log.debug("OSGI_NCAM_", "Ignore this case.");
        }
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        // super.attach runs first so that env is set before the service lookups below.
        super.attach(env);
        UserActionService userActionService = env.getPlatformService().getService(UserActionService.class);
        userActionService.addKeyEventCallback(this.processVolumeKeyCallback);
        ModeSwitchService modeSwitchService = env.getPlatformService().getService(ModeSwitchService.class);
        modeSwitchService.addModeSwitchCallback(this.mModeSwitchCallback);
    }

    @Override
    public void detach(boolean triggeredByControllerDetach) {
        super.detach(triggeredByControllerDetach);
        // The controller is not released when the pending mode is burst mode, so it stays in place
        // across that switch.
        if (volumeKeyController != null && !mTargetMode.equals("com.huawei.camera2.mode.burst.BurstMode")) {
            volumeKeyController.release();
        }
        // Both callbacks are removed, so a detached function no longer receives key events or mode
        // switches.
        this.env.getPlatformService().getService(UserActionService.class).removeKeyEventCallback(this.processVolumeKeyCallback);
        ModeSwitchService modeSwitchService = this.env.getPlatformService().getService(ModeSwitchService.class);
        modeSwitchService.removeModeSwitchCallback(this.mModeSwitchCallback);
    }

    /**
     * To initialize the default value of the current function.
     */
    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // With the reduced-settings configuration, the value is fixed at shutter and nothing
        // stored is read; getUiElements returns null in the same case.
        if (CustomConfigurationUtil.needReduceModeAndsetting()) {
            return "shutter";
        }
        String bundleKey;
        // Single-capture modes and all other mode types use separate keys, so photo and video can
        // hold different choices; set chooses its key the same way.
        if (this.env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE) {
            bundleKey = "photo_volume_key_extension";
        } else {
            bundleKey = "video_volume_key_extension";
        }
        // If nothing has been stored under the key, the value falls back to "shutter".
        return read("persist_forever", bundleKey, false, true, "shutter");
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.VOLUME_KEY;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        List<String> list = initSupportedList();

        // Modes are matched by their full class name. An unlisted mode keeps all three values,
        // apart from the manual-focus check below.
        switch (this.env.getModeName()) {
            case "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode":
            case "com.huawei.camera2.mode.ar.AR3DObjectVideoMode":
            case "com.huawei.camera2.mode.ar.ARCartoonPhotoMode":
            case "com.huawei.camera2.mode.ar.ARCartoonVideoMode":
            case "com.huawei.camera2.mode.artistfliter.ArtistFliterMode":
                list.remove("zoom");
                break;

            case "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode":
            case "com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode":
            case "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode":
                list.remove("focus");
                // Aperture photo modes never offer focus, and they keep zoom only when
                // big-aperture zoom is supported.
                if (!ZoomCapabilityUtil.isBigApertureZoomSupported(this.env.getCharacteristics())) {
                    list.remove("zoom");
                }
                break;
            case "com.huawei.camera2.mode.beauty.BeautyMode":
            case "com.huawei.camera2.mode.beauty.SmartBeautyMode":
                modeBeauty(list);
                break;
            case "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode":
            case "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode":
            case "com.huawei.camera2.mode.panorama.back.BackPanoramaMode":
            case "com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode":
            case "com.huawei.camera2.mode.animoji.AnimojiVideoMode":
            case "com.huawei.camera2.mode.animoji.AnimojiGIFMode":
            case "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode":
            case "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode":
                list.remove("focus");
                list.remove("zoom");
                break;
            case "com.huawei.camera2.mode.slowmotion.SlowMotionMode":
                // Slow motion drops zoom only when the characteristics report the no-zoom
                // capability.
                if (this.env.getCharacteristics().isCapabilitySupported(CameraCharacteristicsEx.HUAWEI_SLOWMOTION_NO_ZOOM)) {
                    list.remove("zoom");
                }
                break;
            default:
                break;
        }
        // This runs after the per-mode cases, so focus is removed in every mode on a camera
        // without manual focus. Example: AR cartoon photo mode drops zoom in the switch and focus
        // here, which leaves only shutter.
        if (!CameraUtilHelper.isManualFocusSupported(this.env.getCharacteristics())) {
            list.remove("focus");
        }
        return new ValueSet().setValues(list);
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Returning null means no settings entry is built under the reduced configuration.
        if (CustomConfigurationUtil.needReduceModeAndsetting()) {
            return null;
        }
        // All three values are listed here; which of them can be chosen is decided by
        // getSupportedValueSet.
        return new FixedUiElements().add(new UiElement().setValue("shutter").setTitleId(R.string.volume_key_type_shutter))
                .add(new UiElement().setValue("zoom").setTitleId(R.string.volume_key_type_zoom))
                .add(new UiElement().setValue("focus").setTitleId(R.string.volume_key_type_focus))
                .setIconId(R.drawable.ic_camera_setting_volume)
                .setTitleId(R.string.volume_key_title).setViewId(R.id.feature_volume_key);
    }

    /**
     * Persist the value if requested and apply it to the volume key controller.
     */
    @Override
    public boolean set(@NonNull String value, boolean needSave, boolean needLayout, boolean needApply) {
        /* Store the value under the key of the current mode type. */
        if (needSave) {
            // The key is chosen exactly as in get, so the value written here is the one get later
            // reads.
            String bundleKey;
            if (this.env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE) {
                bundleKey = "photo_volume_key_extension";
            } else {
                bundleKey = "video_volume_key_extension";
            }
            persist("persist_forever", bundleKey, false, true, value);
        }

        // The controller is built on the event bus the first time set runs; only after this does
        // the key callback forward events.
        if (this.volumeKeyController == null) {
            this.volumeKeyController = new VolumeKeyController(this.env.getBus());
        }
        // The value is passed to the controller on every call, whether or not needSave was true,
        // and the method always returns true.
        this.volumeKeyController.updateVolumeKeyFunction(value);
        return true;
    }

}
