/*
 * Provides the volume key setting, which lets the volume and record keys act as shutter, zoom or
 * focus. attach registers a key callback and a mode switch callback. The key callback forwards
 * presses to a VolumeKeyController, which set creates lazily and reconfigures with the chosen
 * value. get and set store the choice separately for single capture modes and for all other modes.
 * getSupportedValueSet trims the three choices by mode and camera capability, while getUiElements
 * always lists all three.
 */
package volumekey;

import android.content.Context;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionExecutor;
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
import com.huawei.camera2.function.keyevent.VolumeKeyController;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

import app.ui.CameraCapabilityKeys;
import zoom.ZoomCapabilityManager;

import java.util.ArrayList;

public final class VolumeKeyFunction extends FunctionBase {
    private VolumeKeyController volumeKeyController;
    /**
     * Name of the mode being switched to, updated when a switch begins; detach reads it to keep
     * the controller alive in burst mode.
     */
    private String currentModeName = "";
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public final void onSwitchModeBegin(@NonNull String previousMode, @Nullable String previousModeName,
                                            @NonNull String mode, @Nullable String modeName) {
            VolumeKeyFunction.this.currentModeName = mode;
        }

        @Override
        public final void onSwitchModeEnd() {
        }
    };
    private UserActionService.KeyEventCallback keyEventCallback = new UserActionService.KeyEventCallback() {
        @Override
        public final void onKeyEvent(@NonNull KeyEvent event, UserActionService.KeyEventFrom from) {
            VolumeKeyFunction function = VolumeKeyFunction.this;
            // Key events before the first set call are dropped, because the controller only exists
            // after set.
            if (function.volumeKeyController == null) {
                return;
            }
            UserActionExecutor service = function.env.getPlatformService().getService(UserActionService.class);
            // Unless the keys act as shutter, either barrier type blocks them; when they act as
            // shutter, the barriers are not checked.
            if (!function.volumeKeyController.isVolumeKeyShutter() && (service
                    .hasBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER)
                    || service.hasBarrier(UserActionBarrier.Type.KEY_EVENT_EXCEPT_SHUTTER))) {
                return;
            }
            int keyCode = event.getKeyCode();
            int action = event.getAction();
            // Only volume up, volume down and the media record key are handled; onKeyDown gets
            // true only for volume up, so volume down and record share the false path.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_MEDIA_RECORD) {
                if (action == KeyEvent.ACTION_DOWN) {
                    function.volumeKeyController.onKeyDown(keyCode == KeyEvent.KEYCODE_VOLUME_UP, event);
                } else if (action == KeyEvent.ACTION_UP) {
                    function.volumeKeyController.onKeyUp(event);
                } else {
                    Log.debug("c", "Ignore this case.");
                }
            }
        }
    };

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface environmentInterface) {
        super.attach(environmentInterface);
        // With no user action service, neither callback is registered, including the mode switch
        // one, so currentModeName stays empty.
        if (environmentInterface.getPlatformService().getService(UserActionService.class) == null) {
            Log.info("c", "Service is null");
            return;
        }
        environmentInterface.getPlatformService().getService(UserActionService.class)
                .addKeyEventCallback(this.keyEventCallback);
        environmentInterface.getPlatformService().getService(ModeSwitchService.class)
                .addModeSwitchCallback(this.modeSwitchCallback);
    }

    @Override
    public final void detach(boolean isModeExit) {
        super.detach(isModeExit);
        // In burst mode the controller is kept; every other mode, including an empty name,
        // releases it.
        if (this.volumeKeyController != null && !this.currentModeName.equals("com.huawei.camera2.mode.burst.BurstMode")) {
            this.volumeKeyController.release();
        }
        // Mirrors the early return in attach, which skips registration when this service is
        // missing.
        if (this.env.getPlatformService().getService(UserActionService.class) == null) {
            Log.info("c", "Service is null");
            return;
        }
        this.env.getPlatformService().getService(UserActionService.class).removeKeyEventCallback(this.keyEventCallback);
        this.env.getPlatformService().getService(ModeSwitchService.class)
                .removeModeSwitchCallback(this.modeSwitchCallback);
    }

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface conflictParamInterface) {
        // Reduced settings pin the value to shutter regardless of what was stored.
        if (CustomConfigurationUtil.needReduceModeAndsetting()) {
            return "shutter";
        }
        // The key depends on the current mode type: SINGLE_CAPTURE reads the photo entry and every
        // other type reads the video entry, both defaulting to shutter.
        return read("persist_forever", this.env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE
                ? "photo_volume_key_extension" : "video_volume_key_extension", false, true, "shutter");
    }

    @Override
    @NonNull
    public final FeatureId getFeatureId() {
        return FeatureId.VOLUME_KEY;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        ArrayList<String> arrayList = new ArrayList<>(10);
        arrayList.add("shutter");
        String zoomOrFocus = "zoom";
        arrayList.add(zoomOrFocus);
        arrayList.add("focus");
        String modeName = this.env.getModeName();
        switch (modeName) {
            case "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode":
            case "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode":
                arrayList.remove("focus");
                // Aperture photo modes never offer focus and keep zoom only when multi-camera zoom
                // is supported.
                if (!ZoomCapabilityManager.isMultiZoomSupported(this.env.getCharacteristics())) {
                    arrayList.remove("zoom");
                    break;
                }
                break;
            case "com.huawei.camera2.mode.beauty.BeautyMode":
            case "com.huawei.camera2.mode.beauty.SmartBeautyMode":
                // A back camera with optical zoom and portrait aperture has zoom removed; a front
                // camera with dual camera support has focus removed; any other combination logs
                // and keeps all three.
                if (this.env.isFrontCamera() || !ZoomCapabilityManager.isOpticalZoomSupported(
                        CameraUtil.getBackCameraCharacteristics()) || !CameraUtil.isCameraPortraitApertureLevelSupported(
                                CameraUtil.getBackCameraCharacteristics())) {
                    if (!this.env.isFrontCamera() || !CameraUtil
                            .isDualCameraSupported(this.env.getCharacteristics())) {
                        Log.debug("c", "Ignore this case.");
                        break;
                    } else {
                        zoomOrFocus = "focus";
                    }
                }
                arrayList.remove(zoomOrFocus);
                break;
            case "com.huawei.camera2.mode.panorama.back.BackPanoramaMode":
            case "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode":
            case "com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode":
            case "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode":
                // Panorama, magic sky and aperture video modes leave shutter as the only choice.
                arrayList.remove("focus");
                arrayList.remove("zoom");
                break;
            case "com.huawei.camera2.mode.slowmotion.SlowMotionMode":
                // Slow motion drops zoom only when the camera reports the slowmoNoZoom capability.
                if (this.env.getCharacteristics()
                        .isCapabilitySupported(CameraCapabilityKeys.slowmoNoZoom)) {
                    arrayList.remove("zoom");
                    break;
                }
                break;
            default:
                break;
        }
        // Applies to every mode after the switch; removing an entry that is already gone is a
        // no-op.
        if (!CameraUtilHelper.isManualFocusSupported(this.env.getCharacteristics())) {
            arrayList.remove("focus");
        }
        return new ValueSet().setValues(arrayList);
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // No settings UI is offered when reduced settings are on, matching the fixed shutter value
        // returned by get.
        if (CustomConfigurationUtil.needReduceModeAndsetting()) {
            return null;
        }
        // The menu always carries all three entries; filtering by mode happens in
        // getSupportedValueSet.
        return new FixedUiElements()
                .add(new UiElement().setValue("shutter").setTitleId(R.string.volume_key_shutter))
                .add(new UiElement().setValue("zoom").setTitleId(R.string.volume_key_zoom))
                .add(new UiElement().setValue("focus").setTitleId(R.string.volume_key_focus))
                .setIconId(R.drawable.ic_public_volume).setTitleId(R.string.setting_volume_key_title)
                .setViewId(R.id.volume_key_setting);
    }

    @Override
    public final boolean set(@NonNull String value, boolean needPersist, boolean z2, boolean z3) {
        // Uses the same photo or video key as get, so a value persisted in a photo mode does not
        // change video modes.
        if (needPersist) {
            persist("persist_forever", this.env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE
                    ? "photo_volume_key_extension" : "video_volume_key_extension", false, true, value);
        }
        if (this.volumeKeyController == null) {
            // Created on the first set and reused after that, built on the environment's bus.
            this.volumeKeyController = new VolumeKeyController(this.env.getBus());
        }
        this.volumeKeyController.updateVolumeKeyFunction(value);
        // Returns true for any value passed in.
        return true;
    }
}
