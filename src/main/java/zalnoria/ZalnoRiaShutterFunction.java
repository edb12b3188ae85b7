/*
 * Defines the super night shutter setting as a camera function, built the same way as the ISO one
 * but using the shutter value map and the super_night_shutter key. Choices come from the shutter
 * map's keys, and the selection is saved and read through the base class's persist and read.
 * Disabled or restore-default conflict parameters make get answer AUTO. In every other case get
 * reads the stored value with AUTO as its default. Availability needs super night support and a
 * false isQcomEmuiLite.
 */
package zalnoria;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FeatureValue;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Function of super night shutter.
 */
public final class ZalnoRiaShutterFunction extends FunctionBase {
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SUPER_NIGHT_SHUTTER;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // The keys are copied into a fresh list, so the offered shutter values follow the map's
        // iteration order.
        List<String> valueSet = new ArrayList<>(FeatureValue.getShutterValueMap().keySet());
        return new ValueSet().setValues(valueSet);
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        if (param.isDisabled() || param.isRestoreDefault()) {
            return "AUTO";
        }
        return read("persist_on_awhile", "super_night_shutter", true, true, "AUTO");
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean isBackground, boolean needWork) {
        // The value is only written when needPersist is set; either way the method reports true.
        if (needPersist) {
            persist("persist_on_awhile", "super_night_shutter", true, true, value);
        }
        return true;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // Checked before super night support, so a lite device is excluded even when super night
        // is supported.
        if (CustomConfigurationUtil.isQcomEmuiLite()) {
            return false;
        }
        // Not support super night shutter Emui lite.
        return CustomConfigurationUtil.isSupportedSupperNight();
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UnfixedUiElements().setIconId(2131231561)
                .setTitleId(2131887981)
                .setViewId(2131362409);
    }
}
