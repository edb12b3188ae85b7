/*
 * Provides a mirror entry in the settings menu that the user cannot change, either locked on or
 * locked off. forceOpen has to be called before the UI is prepared and before attach.
 * initOptionConfiguration reads it to pick the default, the remark and the toggle kind, and attach
 * reads it to set the mirror capture parameter. Availability depends on the front camera's
 * characteristics; the camera passed in only has to be non-null.
 */
package com.huawei.camera2.function.mirror;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Objects;

import android.content.Context;

public class DisabledMirrorExtension extends FunctionBase {
    /**
     * Set only through forceOpen(); false by default, which means the entry is shown as off with a
     * remark.
     */
    private boolean forceOpen;
    public DisabledMirrorExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    public DisabledMirrorExtension forceOpen() {
        forceOpen = true;
        return this;
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        this.optionConfiguration = initOptionConfiguration();
        // The option is created here and then disabled, so the toggle is shown but cannot be
        // switched.
        optionConfiguration.setEnable(false, true);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        // Only the forced-on variant writes the parameter; the off variant leaves whatever value
        // the capture flow already has.
        if (forceOpen) {
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR, (byte)1);
        }
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        // The change listener is null, so changes to this option trigger nothing here.
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .preferences(preferences)
                .rank(UiRankConstant.SettingsMenu.MIRROR.ordinal())
                .icon(pluginContext.getDrawable(R.drawable.ic_camera_setting_mirror))
                .title(pluginContext.getString(R.string.menu_item_mirror))
                .remark(pluginContext.getString(R.string.menu_item_mirror_disabled))
                .defaultValue(forceOpen?"on":"off")
                .optionChangeListener(null);
        // Forced-on uses a plain toggle with the remark cleared; the off case uses a described
        // toggle showing the disabled remark.
        if(forceOpen){
            builder.remark(null);
            return builder.toggle(Location.SETTINGS_MENU);
        } else {
            return builder.describedToggle(Location.SETTINGS_MENU);
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return false;
        }
        // The front camera's characteristics decide, whatever camera was passed; null front
        // characteristics mean unavailable.
        SilentCameraCharacteristics frontCameraCharacteristics = CameraUtil.getFrontCameraCharacteristics();
        if (frontCameraCharacteristics == null) {
            return false;
        }
        // Available only when the support flag is exactly byte 1; a missing key compares unequal
        // and gives false.
        return Objects.equals(frontCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_CAPTURE_MIRROR_SUPPORTED),
                (byte) 1);
    }
}
