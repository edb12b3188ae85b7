/*
 * Exposure compensation as a camera function. get returns the stored value, or 0 when a conflict
 * disables the setting or restores its default. getSupportedValueSet and getUiElements take the EV
 * range and step from the camera characteristics. set parses the value, stores it and sends it to
 * the preview and capture flows. isAvailable uses the same compensation range to decide whether
 * the function is offered at all.
 */
package exposure;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;
import android.util.Rational;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.CaptureMetadataKeys;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.RangeUiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;

/**
 * Exposure compensation (EV): the value is in EV stops within the range the device reports, is
 * kept for the current camera and goes to both the preview and the capture requests.
 */
public final class ExposureFunction extends FunctionBase {
    private static final String TAG = "ExposureFunction";
    private static final String KEY_EXPOSURE = "exposure_compensation";
    private static final String DEFAULT_VALUE = "0";

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        if (conflictParam.isDisabled() || conflictParam.isRestoreDefault()) {
            return DEFAULT_VALUE;
        }
        return read("persist_on_awhile", KEY_EXPOSURE, true, false, DEFAULT_VALUE);
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.EXPOSURE;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        SilentCameraCharacteristics characteristics = env.getCharacteristics();
        float step = getStep(characteristics);
        Range<Integer> range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        if (range == null) {
            // Without a reported range, the supported set shrinks to 0 to 0.
            return new ValueSet().setMinValue(0f).setMaxValue(0f);
        }
        // The range counts steps, so each end is multiplied by the step: a range of [-12, 12] with
        // a step of 1/6 gives -2.0 to 2.0 EV.
        return new ValueSet().setMinValue(range.getLower() * step).setMaxValue(range.getUpper() * step);
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new RangeUiElement()
                .setStep(getStep(env.getCharacteristics()))
                .setTitleId(R.string.pro_exposure_value_title)
                .setIconId(R.drawable.ev_positive);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        Range<Integer> range = environment.getCharacteristics().get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        // The range must hold more than one value; a missing range or one such as [0, 0] makes the
        // function unavailable.
        return range != null && range.getUpper() > range.getLower();
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean needApply, boolean force) {
        Float exposure = MathUtil.toFloat(value);
        // An unparsable value is rejected before anything is stored or applied.
        if (exposure == null) {
            Log.warn(TAG, "invalid exposure value " + value);
            return false;
        }
        if (needPersist) {
            // The original string is stored, not the parsed float, so get later returns it as it
            // was given.
            persist("persist_on_awhile", KEY_EXPOSURE, true, false, value);
        }
        // The same float goes to both flows before the preview capture below, so that capture
        // already carries the new value.
        env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.exposureCompValue, exposure);
        env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.exposureCompValue, exposure);
        env.getMode().getPreviewFlow().capture(null);
        return true;
    }

    private static float getStep(SilentCameraCharacteristics characteristics) {
        Rational step = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        // A missing step gives 0, which makes both ends of the supported set 0 and sets the UI
        // step to 0.
        return step == null ? 0f : step.floatValue();
    }
}
