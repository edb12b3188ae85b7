/*
 * Offers auto, off, on and torch flash in beauty modes and greys out the flash option when a
 * conflicting effect is active. A mode-switch callback registered in init either refreshes the
 * disabled state at once, or, before the UI is prepared, stores the target mode for
 * prepareFunctionUi to apply. While attached, a menu listener on one key ("video_bokeh_shape" when
 * mIsBokeh is set, else "artistic_effect") re-enables the options only when the effect is off and
 * the low battery/temperature executor allows flash. Otherwise it disables them. detach removes
 * the listener for the same key.
 */
package com.huawei.camera2.function.flash;

import android.app.Activity;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class BeautyFlashExtension extends FlashExtension {
    private static final String TAG = "OSGI_NCAM_" + BeautyFlashExtension.class.getSimpleName();

    /**
     * Stays false until prepareFunctionUi runs; mode switches before then are deferred through
     * targetMode.
     */
    private boolean isUiPrepared = false;
    /**
     * Null until the first mode switch; refreshDisabledOption(null) matches no mode name and
     * changes nothing.
     */
    private String targetMode;
    /**
     * Chooses the listened key; it must not change between attach and detach, or removal would
     * target the other key.
     */
    private boolean mIsBokeh = false;
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeEnd() {
        }

        @Override
        public void onSwitchModeBegin(String cur, String curGroup, String target, String targetGroup) {
            if (isUiPrepared) {
                refreshDisabledOption(target);
            } else {
                targetMode = target;
            }
        }
    };

    private final MenuConfigurationService.MenuConfigurationListener menuConfigurationListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int typeChanged, String key, String value) {
            if (mIsBokeh) {
                if ("video_bokeh_shape".equals(key)
                    && 3 == typeChanged) {
                    // Value "0" with flash allowed calls updateOptions, while "2" calls
                    // updateDisabledOption; a non-numeric value makes Integer.parseInt throw
                    // NumberFormatException.
                    refreshOption(0 == Integer.parseInt(value) && !lowBatteryLowTempExecutor.isFlashDisabled());
                }
            } else {
                if ("artistic_effect".equals(key)
                    && 1 == typeChanged) {
                    // Only the exact string "off" can re-enable; any other value, null included,
                    // disables the option.
                    refreshOption("off".equals(value) && !lowBatteryLowTempExecutor.isFlashDisabled());
                }
            }
        }

        @Override
        public void onStoredConfigurationChanged(int typeChanged, String key, String value) {
        }
    };

    public BeautyFlashExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration, false);
    }

    @Override
    protected List<FlashMode> getSupportedFlashModes() {
        return Arrays.asList(FlashMode.auto, FlashMode.off, FlashMode.on, FlashMode.torch);
    }

    private boolean isArtisticEffectEnabled() {
        // The cast throws ClassCastException if the context is not an Activity.
        int entryType = ActivityUtil.getCameraEntryType((Activity) context);

        String artisticEffect = PreferencesUtil.readString(
            "persist_forever",
            "artistic_effect",
            2,
            entryType,
            "on");

        // Only the exact stored value "on" counts as enabled.
        return "on".equals(artisticEffect);
    }

    /**
     * Fluent setter used in Activator's registration chain, so it runs before any attach.
     */
    public BeautyFlashExtension isBokeh(boolean isBokeh) {
        mIsBokeh = isBokeh;
        return this;
    }

    @Override
    public void init(CameraEnvironment env) {
        super.init(env);
        ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (null != modeSwitchService) {
            // detach does not remove this callback, so it keeps firing across attach and detach
            // cycles.
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
    }

    @Override
    public void attach(Mode mode) {
        // isDetach is cleared before super.attach and checked after it, so if detach runs
        // meanwhile, no listener is added.
        isDetach = false;
        super.attach(mode);

        if ((menuConfigurationService != null) && (!isDetach)) {
            if (mIsBokeh) {
                menuConfigurationService.addMenuConfigurationListener(
                    menuConfigurationListener,
                    "video_bokeh_shape");
            } else {
                menuConfigurationService.addMenuConfigurationListener(
                    menuConfigurationListener,
                    "artistic_effect");
            }
        }
    }

    @Override
    public void detach() {
        isDetach = true;
        super.detach();

        if (menuConfigurationService != null) {
            if (mIsBokeh) {
                menuConfigurationService.removeMenuConfigurationListener(
                    menuConfigurationListener,
                    "video_bokeh_shape");
            } else {
                menuConfigurationService.removeMenuConfigurationListener(
                    menuConfigurationListener,
                    "artistic_effect");
            }
        }
    }

    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        // Applies the mode stored while the UI was not ready before marking it prepared, so later
        // switches refresh directly.
        refreshDisabledOption(targetMode);
        isUiPrepared = true;
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        super.orientationChanged(event);
    }

    private void refreshDisabledOption(String mode) {
        // On the front camera, the options are left as they are.
        if (CameraUtil.getCameraID(cameraService.getCameraCharacteristics()) == ConstantValue.CAMERA_FRONT_ID) {
            return;
        }

        // PortraitMovieMode is not in this list, so switching to it never disables flash here.
        // This path only disables, for example BeautyMode on a portrait-capable camera with "on"
        // stored; re-enabling happens only through the menu listener.
        if (("com.huawei.camera2.mode.beauty.BeautyMode".equals(mode)
            || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(mode)
            || "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode".equals(mode))
            && CameraUtil.isCameraPortraitModeSupported(cameraService.getCameraCharacteristics())) {
            if (isArtisticEffectEnabled()) {
                updateDisabledOption();
            }
        }
    }

    private void refreshOption(boolean isNeedEnable) {
        if (isNeedEnable) {
            updateOptions();
        } else {
            updateDisabledOption();
        }
    }
}
