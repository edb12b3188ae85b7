/*
 * Builds the slow-motion speed option, shown as a toggle on the effect bar, and switches between
 * the slow motion and super slow motion modes when the user picks another speed. The choices and
 * the default depend on the back camera's highest platform frame rate, read once in init, and on
 * the setSuperSlowMotion flag, which must be set before init for the default to match. While
 * attached, it listens on the event bus for preview size changes and, in plain slow motion at
 * rates other than 120, selects 4x for 1080p and 8x for 720p.
 */
package com.huawei.camera2.mode.slowmotion;

import android.util.Size;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.squareup.otto.Subscribe;

import android.content.Context;

/**
 * SlowMotion, SuperSlowMotion Menu配置
 *
 */
public class SlowMotionFrameRateExtension extends FunctionBase {
    private static final String TAG = SlowMotionFrameRateExtension.class.getSimpleName();
    private static final Size SIZE_1080P = new Size(1920, 1080);
    private static final Size SIZE_720P = new Size(1280, 720);
    private ModeSwitchService modeSwitchService;
    private boolean mIsSuperSlowMotion;
    /**
     * Only 120 and 240 add speed choices. For other rates no speeds are added here, and super slow
     * motion gets no default.
     */
    private int mHighestVideoFps;

    /**
     * Set whether this extension serves the super slow motion mode.
     * @param isSuperSlowMotion true for super slow motion
     * @return this extension
     */
    public SlowMotionFrameRateExtension setSuperSlowMotion(boolean isSuperSlowMotion) {
        // Returns this so the call can be chained after construction.
        mIsSuperSlowMotion = isSuperSlowMotion;
        return this;
    }

    @Override
    public Configuration getConfiguration() {
        return super.getConfiguration();
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        Log.d(TAG, "initOptionConfiguration, optionConfiguration=" + optionConfiguration);
        // The option is built only once; a configuration that already exists is returned
        // unchanged.
        if (optionConfiguration != null) {
            return optionConfiguration;
        }
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder();
        // The rate is stored because the change listener and onPreviewSizeChanged read it later.
        mHighestVideoFps = CameraUtil.getPlatformHighestFps(CameraUtil.getBackCameraCharacteristics());
        if (120 == mHighestVideoFps) {
            builder.option("4x", "4x",
                    context.getDrawable(R.drawable.ic_camera_slowmotion_4x))
                    .option("16x", "16x",
                    context.getDrawable(R.drawable.ic_camera_slowmotion_16x));
        } else if (240 == mHighestVideoFps) {
            builder.option("4x", "4x",
                    context.getDrawable(R.drawable.ic_camera_slowmotion_4x))
                    .option("8x", "8x",
                    context.getDrawable(R.drawable.ic_camera_slowmotion_8x))
                    .option("32x", "32x",
                    context.getDrawable(R.drawable.ic_camera_slowmotion_32x));
        }
        builder.rank(28)
                .name("slow_motion")
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String newValue, boolean fromUser) {
                        // At 240 fps, choosing 8x only reports the change and stays in the current
                        // mode; 4x reports and switches only when leaving super slow motion.
                        if (240 == mHighestVideoFps) {
                            // The menu service is cast to its listener type to report the chosen
                            // value with code 3 and this function's name.
                            if (newValue.equals("8x")) {
                                ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                                        .onConfigurationChanged(3,
                                        functionConfiguration.getName(), "8x");
                                return;
                            } else if (newValue.equals("4x")) {
                                ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                                        .onConfigurationChanged(3,
                                        functionConfiguration.getName(), "4x");
                                if (!mIsSuperSlowMotion) {
                                    return;
                                }
                            }
                        }

                        // Any choice that reaches here toggles between the two modes. Example at
                        // 120 fps in slow motion: picking 16x skips the 240 block and switches to
                        // SuperSlowMotionMode.
                        String newModeName = null;
                        if (mIsSuperSlowMotion) {
                            newModeName = "com.huawei.camera2.mode.slowmotion.SlowMotionMode";
                        } else {
                            newModeName = "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode";
                        }
                        Log.d(TAG, "onValueChanged, newModeName=" + newModeName);
                        // Without the mode switch service, nothing is persisted and no switch
                        // happens. Otherwise the new mode's group state is stored before the
                        // switch.
                        if (modeSwitchService != null) {
                            PreferencesUtil.persistModeGroupState(newModeName, context, false);
                            modeSwitchService.setCurrentMode(newModeName);
                        }
                    }
        });
        // Super slow motion starts on its highest speed, 16x at 120 fps or 32x at 240 fps, and
        // plain slow motion starts on 4x.
        if (mIsSuperSlowMotion) {
            if (120 == mHighestVideoFps) {
                builder.defaultValue("16x");
            }
            if (240 == mHighestVideoFps) {
                builder.defaultValue("32x");
            }
        } else {
            builder.defaultValue("4x");
        }
        return builder.toggleButton(Location.EFFECT_BAR);
    }

    public SlowMotionFrameRateExtension(Context context, FunctionConfiguration functionConfiguration) {
        super(context, functionConfiguration);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        // Registering on attach and unregistering on detach limits bus events to the time a mode
        // holds this function.
        bus.register(this);
    }

    @Override
    public void detach() {
        super.detach();
        bus.unregister(this);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        Log.d(TAG, "init");
        // Building the option here sets mHighestVideoFps. The mode switch service is fetched
        // afterwards, and the listener checks it for null.
        optionConfiguration = initOptionConfiguration();
        modeSwitchService = platformService.getService(ModeSwitchService.class);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        // Availability depends only on super slow motion support, whichever mode this extension
        // serves.
        return CameraUtil.isSuperSlowMotionSupported(cameraCharacteristics);
    }

    @Subscribe
    public void onPreviewSizeChanged(CameraEvent.PreviewSizeChanged event) {
        // Ignored in super slow motion and at 120 fps, whose list has no 8x. Example at 240 fps in
        // slow motion: a 1280x720 preview selects 8x.
        if (event == null || mIsSuperSlowMotion || 120 == mHighestVideoFps) {
            return;
        }
        String size = null;
        if (SIZE_1080P.equals(event.getSize())) {
            size = "4x";
        }
        if (SIZE_720P.equals(event.getSize())) {
            size = "8x";
        }

        // Preview sizes other than these two leave the selection as it is.
        if (size != null) {
            optionConfiguration.setValue(size, true);
            optionConfiguration.updateSelection(true);
        }
    }
}
