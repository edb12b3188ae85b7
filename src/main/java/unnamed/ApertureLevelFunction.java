/*
 * Offers a list of aperture values for a camera mode and turns the chosen one into capture request
 * parameters. attach may replace the shared static value list with the list the device reports.
 * get returns the stored choice or a default, and records the disabled flag that the next set
 * reads. set stores the choice after a picture, writes the aperture mode and type keys, maps the
 * value by position to the device list, and then triggers a preview capture.
 */
package unnamed;

import com.huawei.camera.R;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.uiservice.renderer.RulerTabState;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import app.ui.CaptureMetadataKeys;
import app.ui.CameraCapabilityKeys;
import app.beauty.ModeRequestHelper;

/**
 * Aperture level function.
 */
public final class ApertureLevelFunction extends FunctionBase {
    /**
     * Static, so every instance shares it; this is what getSupportedValueSet offers, and attach
     * can replace it with the device-reported list.
     */
    private static List<String> apertureValues = Arrays.asList("0.95", "1.2", "1.4", "2.0", "2.4", "2.8",
            "3.2", "3.5", "4.0", "4.5", "5.6", "6.3", "7.1", "8.0", "11", "13", "16");
    /**
     * Device-reported values from attach, or null when the device reports none; set maps a chosen
     * value to the entry at the same index here.
     */
    private List<String> parsedApertureValues;
    /**
     * Written by get and read by set, so set relies on get having run for the current conflict
     * state.
     */
    private boolean disabled = false;
    @Nullable
    private String getDefaultAperture() {
        Float defaultApertureValue = env.getCharacteristics().get(CameraCapabilityKeys.defaultApertureValue);
        // Matching uses Float.toString text, so a reported 2.8f is returned only because "2.8"
        // appears in the list as that exact string.
        if (defaultApertureValue != null && apertureValues.contains(defaultApertureValue.toString())) {
            return defaultApertureValue.toString();
        }
        // Fall back to the middle of the supported values
        int defaultIndex = (int) (apertureValues.size() * 0.5f + 0.5f) - 1;
        if (defaultIndex >= 0 && defaultIndex < apertureValues.size()) {
            return String.valueOf(apertureValues.get(defaultIndex));
        }
        return null;
    }

    @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    @Override
    public final void attach(@NonNull final FunctionEnvironmentInterface intf) {
        super.attach(intf);

        // The capability arrives as bytes holding comma-separated values as UTF-8 text.
        byte[] apertureValuesBytes = intf.getCharacteristics().get(CameraCapabilityKeys.apertureValueSupported);
        if (apertureValuesBytes != null) {
            // Drop the trailing NUL terminator
            if (apertureValuesBytes[apertureValuesBytes.length - 1] == 0) {
                byte[] temp = new byte[apertureValuesBytes.length - 1];
                System.arraycopy(apertureValuesBytes, 0, temp, 0, temp.length);
                apertureValuesBytes = temp;
            }

            try {
                String apertureValuesStr = new String(apertureValuesBytes, "UTF-8");
                parsedApertureValues = StringUtil.split(apertureValuesStr, ",");
                // The device list replaces the displayed list only when its length differs; with
                // equal lengths the built-in values stay on screen and set translates them by
                // position into parsedApertureValues.
                if (parsedApertureValues.size() != apertureValues.size()) {
                    apertureValues = parsedApertureValues;
                }
            } catch (UnsupportedEncodingException exp) {
                // A failed decode leaves both lists as they were, so set skips the apertureValue
                // step while parsedApertureValues is still null.
                Log.error("e0$c", "parse " + Arrays.toString(apertureValuesBytes) + " failed. " + exp.getMessage());
            }
        }
        Util.broadcastRecommendEngine(intf.getContext(), "Used");
    }

    @Nullable
    @Override
    public final String get(@NonNull final ConflictParamInterface param) {
        String modeName = env.getModeName();
        // In the ApertureWhiteBlackMode mode the conflict flags are ignored, so the function is
        // never disabled there and the stored value is used.
        if ("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(modeName)) {
            this.disabled = false;
        } else {
            this.disabled = param.isDisabled();
            // Outside that mode, a disabled or restore-default request returns the default without
            // reading the stored value.
            if (param.isDisabled() || param.isRestoreDefault()) {
                return getDefaultAperture();
            }
        }
        String xml = this.read("persist_on_awhile", "adjust_aperture", null);
        if (xml == null) {
            return getDefaultAperture();
        }
        return xml;
    }

    @NonNull
    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.APERTURE_LEVEL;
    }

    @Nullable
    @Override
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(apertureValues);
    }

    @Override
    public final UiElementInterface getUiElements(@NonNull final Context context) {
        return new UnfixedUiElements()
                .setTitleId(R.string.aperture_level_title)
                .setDescId(R.string.aperture_level_title)
                .setIconId(R.drawable.btn_indicator_aperture)
                .setViewId(2131362247);
    }

    @Override
    public final boolean isAvailable(@NonNull final FunctionEnvironmentInterface intf) {
        return CameraUtil.isAperturePhotoSupported(intf.getCharacteristics());
    }

    @Override
    public final boolean set(@NonNull final String value, final boolean pictureTaken,
                             final boolean videoTaken, final boolean workingModeChanged) {
        // The value is stored only after a picture has been taken, so get keeps returning the
        // earlier choice until then.
        if (pictureTaken) {
            this.persist("persist_on_awhile", "adjust_aperture", value);
        }
        Optional<RulerTabState> currentState = RulerTabState.findByFeature(FeatureId.APERTURE_LEVEL);
        // When the ruler tab that holds this feature is showing a different feature, nothing is
        // sent to the camera.
        if (currentState.isPresent() && currentState.get().getCurrentFeatureId() != FeatureId.APERTURE_LEVEL) {
            return true;
        }
        String modeName = env.getModeName();
        if (!"com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(modeName)) {
            // apertureMode is 0 while get reported the function disabled and 1 otherwise; this
            // whole block is skipped in the ApertureWhiteBlackMode mode.
            if (this.disabled) {
                this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.apertureMode, (byte) 0);
                this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.apertureMode, (byte) 0);
            } else {
                this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.apertureMode, (byte) 1);
                this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.apertureMode, (byte) 1);
            }
            // The manual F-number and aperture type are reset to 0 on both flows, the opposite of
            // what the physical aperture function sends.
            this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.vaManualFNum, 0.0f);
            this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.vaManualFNum, 0.0f);
            this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.apertureType, 0);
            this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.apertureType, 0);
        }

        if (this.parsedApertureValues != null) {
            try {
                // Map the displayed value to the device-reported value at the same position
                int index = MathUtil.indexOf(apertureValues, Float.valueOf(value));
                // A value missing from the displayed list, or an index past the end of the device
                // list, ends the call without changing apertureValue.
                if (index < 0 || index >= this.parsedApertureValues.size()) {
                    return true;
                }
                String newValue = this.parsedApertureValues.get(index);
                // The device value is rounded to an int before sending, so "2.8" becomes 3 and
                // "0.95" becomes 1.
                int intValue = Math.round(Float.parseFloat(newValue));

                this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.apertureValue, intValue);
                this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.apertureValue, intValue);
                // The preview capture pushes the new value into the running preview.
                this.env.getMode().getPreviewFlow().capture(null);
            } catch (NumberFormatException e) {
                StringBuilder sb = new StringBuilder();
                sb.append(" float parse exception ");
                ModeRequestHelper.appendNumberError(e, sb, "e0$c");
            }
        }
        return true;
    }
}
