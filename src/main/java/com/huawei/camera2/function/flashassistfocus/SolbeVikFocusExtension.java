/*
 * Drives a settings-menu toggle for the flash's auxiliary focus light and turns its on/off choice
 * into a vendor capture-request byte on both the capture and preview flows. init builds the option
 * and a main-looper handler. onCameraOpened reads whether the camera supports the feature and has
 * a flash, and attach subscribes to the battery and temperature services and posts a first update.
 * While either service reports low, the toggle is forced off and disabled, and the user's earlier
 * value is kept so it can be restored once conditions recover.
 */
package com.huawei.camera2.function.flashassistfocus;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.LowBatteryService;
import com.huawei.camera2.api.platform.service.LowTempService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import android.content.Context;

/**
 * Show backside-flash auxiliary focus setting menu on Professional mode.
 */
public class SolbeVikFocusExtension extends FunctionBase {
    /**
     * Set only by init(cc) from the camera characteristics, and returned by isAvailable. It stays
     * false until a camera reports the key.
     */
    private boolean solbeVikFocusSupported;

    private Handler handler;

    /**
     * Starts true, so preAttach keeps the option until a camera reports that it has no flash.
     */
    private boolean isSupportedFlash = true;

    /**
     * Tri-state value: -1 means the service has not yet reported, 0 means normal, and 1 means low.
     * lowTemp uses the same encoding.
     */
    private int lowBattery = -1;
    private int lowTemp = -1;
    private LowBatteryService lowBatteryService = null;
    private LowTempService lowTempService = null;
    /**
     * Holds the user's toggle value while it is forced off. It is non-null only between a low
     * event and the restore.
     */
    private String savedOptionValue = null;

    /**
     * Records the new battery state, then re-evaluates the toggle right away.
     */
    private LowBatteryService.LowBatteryCallback lowBatteryCallback = new LowBatteryService.LowBatteryCallback() {

        @Override
        public void onLowBatteryChanged(boolean isLowBatteryLevel) {
            if (isLowBatteryLevel) {
                lowBattery = 1;
            } else {
                lowBattery = 0;
            }
            Log.d("SolbeVikFocusExtension", "onLowBatteryChanged " + lowBattery);
            updateOptionConfiguration();
        }
    };

    private LowTempService.LowTempCallback lowTempCallback = new LowTempService.LowTempCallback() {

        @Override
        public void onLowTempChanged(boolean isLowTemperature) {
            if (isLowTemperature) {
                lowTemp = 1;
            } else {
                lowTemp = 0;
            }
            Log.d("SolbeVikFocusExtension", "onLowTempChanged " + lowTemp);
            updateOptionConfiguration();
        }
    };

    /**
     * SolbeVikFocusExtension
     *
     * @param bundleContext context
     * @param functionConfiguration functionconfiguration
     */
    public SolbeVikFocusExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        lowBatteryService = platformService.getService(LowBatteryService.class);
        lowTempService = platformService.getService(LowTempService.class);
        // The option is built before any camera is opened, so onCameraOpened can refresh it.
        optionConfiguration = initOptionConfiguration();
        // Only one handler is created, even if init runs more than once.
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
    }

    @Override
    public void attach(Mode newMode) {
        super.attach(newMode);
        if (lowBatteryService != null) {
            lowBatteryService.addCallback(lowBatteryCallback);
            // The current status is read right after registering, so the posted update uses real
            // values instead of -1.
            lowBattery = lowBatteryService.getLowBatteryStatus();
        }
        if (lowTempService != null) {
            lowTempService.addCallback(lowTempCallback);
            lowTemp = lowTempService.getLowTempStatus();
        }

        if (handler != null) {
            // The first update is posted rather than run here, so it runs on the main looper after
            // attach returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateOptionConfiguration();
                }
            });
        }
    }

    private void init(SilentCameraCharacteristics cc) {
        if (cc != null) {
            try {
                byte[] supported = cc.get(CameraCharacteristicsEx.HUAWEI_FLASH_ASSIST_FOCUS_SUPPORTED);
                // The feature counts as supported when the key is present with any value, even an
                // empty array.
                solbeVikFocusSupported = supported != null;
                isSupportedFlash = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            } catch (IllegalArgumentException e) {
                // If the vendor key is missing, the lookup throws. The flags then keep their
                // previous values, and isSupportedFlash is not read.
                Log.e("SolbeVikFocusExtension", "Exception ex:HUAWEI_FLASH_ASSIST_FOCUS_SUPPORTED:is not exist");
            }
        }
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics cc) {
        super.onCameraOpened(cc);
        init(cc);
        if (optionConfiguration != null) {
            // Refreshes the option after the support flags change.
            optionConfiguration.update();
        }
    }

    @Override
    public void detach() {
        if (null != lowBatteryService) {
            lowBatteryService.removeCallback(lowBatteryCallback);
        }

        if (null != lowTempService) {
            lowTempService.removeCallback(lowTempCallback);
        }

        if (handler != null) {
            // Passing null drops every pending post, so a queued update does not run after detach.
            handler.removeCallbacksAndMessages(null);
        }

        super.detach();
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cc) {
        // The characteristics argument is ignored; the answer comes from the last onCameraOpened.
        return solbeVikFocusSupported;
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .rank(UiRankConstant.SettingsMenu.FLASH_ASSIST_FOCUS.ordinal()).icon(pluginContext.getDrawable(R.drawable.ic_camera_setting_af_focus))
                .title(pluginContext.getString(R.string.af_auxiliary_light))
                .defaultValue("off").optionChangeListener(new MenuConfiguration.ValueChangedListener() {
            @Override
            public void onValueChanged(String value, boolean fromUser) {
                setSolbeVikFocus(value);
            }// onValueChanged
        });

        return builder.toggle(Location.SETTINGS_MENU);
    }

    /**
     * Returns early when preAttach has cleared the option because the device has no flash.
     */
    private void updateOptionConfiguration() {
        if (null == this.optionConfiguration) {
            return;
        }

        // Example: the user has "on" selected and the battery goes low. "on" is saved, the toggle
        // is set to "off" and disabled, and byte 3 is sent.
        if (1 == lowBattery || 1 == lowTemp) {
            // A second low event keeps the first saved value instead of overwriting it with the
            // forced "off".
            if (null == savedOptionValue) {
                savedOptionValue = optionConfiguration.getValue();
            }
            optionConfiguration.setValue("off", false);
            Log.d("SolbeVikFocusExtension", "disable flash assist");
            optionConfiguration.setEnable(false, true);
            setSolbeVikFocus("off");
        } else if (0 == lowBattery && !Util.isLowTemp()) {
            if (null != savedOptionValue) {
                optionConfiguration.setValue(savedOptionValue, false);
                Log.d("SolbeVikFocusExtension", "enable flash assist");
                optionConfiguration.setEnable(true, false);
                // Continuing the example, "on" is restored, the toggle is re-enabled, and byte 1
                // is sent.
                setSolbeVikFocus(savedOptionValue);
                savedOptionValue = null;
            } else {
                // With nothing saved, the current value is re-sent so the flows match the menu.
                setSolbeVikFocus(optionConfiguration.getValue());
            }
        }

        // Runs on every path past the null check, including the case where neither branch ran.
        optionConfiguration.updateSelection(true);
    }

    private void setSolbeVikFocus(String value) {
        final byte realValue;

        // Mapping: "on" becomes 1, "off" becomes 3, and anything else, including null, becomes 0.
        // equals is called on the literal, so a null value is handled.
        if ("on".equals(value)) {
            realValue = 1;
        } else if ("off".equals(value)) {
            realValue = 3;
        } else {
            realValue = 0;
        }

        // The field is copied to a local so all three null checks and the writes use the same
        // Mode.
        Mode tmpMode = mode;
        if (tmpMode == null || tmpMode.getCaptureFlow() == null || tmpMode.getPreviewFlow() == null) {
            return;
        }

        tmpMode.getCaptureFlow()
                .setParameter(CaptureRequestEx.HUAWEI_PROFESSIONAL_ASSIST_FLASH_MODE, realValue);
        tmpMode.getPreviewFlow()
                .setParameter(CaptureRequestEx.HUAWEI_PROFESSIONAL_ASSIST_FLASH_MODE, realValue);

        // Sends a preview request right away so the new value applies before the next regular
        // preview update.
        tmpMode.getPreviewFlow().capture(null);
    }

    @Override
    public void preAttach(Mode newMode) {
        super.preAttach(newMode);
        if (!isSupportedFlash) {
            Log.d("SolbeVikFocusExtension", "The device not have flash!");
            // With the option cleared, updateOptionConfiguration and onCameraOpened skip all
            // option work.
            this.optionConfiguration = null;
        }
    }
}
