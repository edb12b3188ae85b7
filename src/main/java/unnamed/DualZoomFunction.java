/*
 * Exposes the camera's zoom ratio as a plugin function. get returns the persisted ratio, or the
 * default ratio when a conflict disables the function or asks for a restore. set parses the value,
 * clamps it into the reported range, persists it when asked, writes it to both the preview and
 * capture flows, and then resubmits the preview request. The default is 1.0 clamped into the
 * range. isAvailable requires a range whose upper bound exceeds its lower bound.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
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
 * Zoom of the dual zoom line: the ratio spans the zoom ratio range the device reports across its
 * lenses and goes to the preview and capture requests as the zoom ratio.
 */
public final class DualZoomFunction extends FunctionBase {
    private static final String TAG = "DualZoomFunction";
    private static final String KEY_DUAL_ZOOM = "dual_zoom_value";
    private static final float DEFAULT_RATIO = 1.0f;

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // Disabled or restore-default conflicts skip the stored value, so the conflicting state
        // always reads the default ratio.
        if (conflictParam.isDisabled() || conflictParam.isRestoreDefault()) {
            return String.valueOf(getDefaultRatio());
        }
        return read("persist_on_awhile", KEY_DUAL_ZOOM, true, false, String.valueOf(getDefaultRatio()));
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.DUAL_ZOOM;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        Range<Float> range = env.getCharacteristics().get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
        // Without a reported range, min and max both collapse to 1.0, so only one ratio is
        // offered.
        if (range == null) {
            return new ValueSet().setMinValue(DEFAULT_RATIO).setMaxValue(DEFAULT_RATIO);
        }
        return new ValueSet().setMinValue(range.getLower()).setMaxValue(range.getUpper());
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new RangeUiElement()
                .setStep(0.1f)
                .setTitleId(R.string.accessibility_zoom_level)
                .setIconId(R.drawable.ic_zoomadd);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        Range<Float> range = environment.getCharacteristics().get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
        // A device reporting equal bounds, such as [1.0, 1.0], cannot zoom, so the function is
        // unavailable.
        return range != null && range.getUpper() > range.getLower();
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean needApply, boolean force) {
        // Unparseable text is rejected before anything is persisted or applied.
        Float ratio = MathUtil.toFloat(value);
        if (ratio == null) {
            Log.warn(TAG, "invalid zoom ratio " + value);
            return false;
        }
        Range<Float> range = env.getCharacteristics().get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
        if (range != null) {
            // With range [0.6, 10.0], the value "15" becomes 10.0 before it is persisted, so a
            // stored ratio stays inside any reported range.
            ratio = range.clamp(ratio);
        }
        if (needPersist) {
            persist("persist_on_awhile", KEY_DUAL_ZOOM, true, false, String.valueOf(ratio));
        }
        Log.debug(TAG, "set zoom ratio " + ratio);
        // Preview and capture both receive the ratio, so the taken picture uses the zoom shown on
        // screen.
        env.getMode().getPreviewFlow().setParameter(CaptureRequest.CONTROL_ZOOM_RATIO, ratio);
        env.getMode().getCaptureFlow().setParameter(CaptureRequest.CONTROL_ZOOM_RATIO, ratio);
        env.getMode().getPreviewFlow().capture(null);
        return true;
    }

    private float getDefaultRatio() {
        Range<Float> range = env.getCharacteristics().get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
        // With range [2.0, 8.0], 1.0 clamps to 2.0, so the default is the device's lowest ratio.
        return range == null ? DEFAULT_RATIO : range.clamp(DEFAULT_RATIO);
    }
}
