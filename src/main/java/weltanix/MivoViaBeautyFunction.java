/*
 * Beauty-level function for the AI video beauty feature, offered as a 0 to 10 range with step 1.
 * attach caches the camera facing id and the mode, and set relies on both, so attach must run
 * before set. set stores the raw level string under the "persist_on_awhile" and "mivovia_level"
 * keys when asked to persist, and reports the level as an integer. get ignores its argument and
 * reads the stored value, falling back to "0".
 */
package weltanix;

import app.beauty.ModeRequestHelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.RangeUiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.Map;

public final class MivoViaBeautyFunction extends FunctionBase {
    private int facingId;
    private Mode mode;

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // Resolved once at attach; a facing change needs another attach to update the reported
        // facing id.
        this.facingId = CameraUtil.isFrontCamera(environment.getCharacteristics()) ? ConstantValue.CAMERA_FRONT_ID : ConstantValue.CAMERA_BACK_ID;
        this.mode = environment.getMode();
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface param) {
        // The conflict parameter is ignored, so every caller gets the same stored level.
        return read("persist_on_awhile", "mivovia_level", "0");
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String modeName) {
        // Returns null for every mode name.
        return null;
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.AI_VIDEO_BEAUTY;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setMinValue(0.0f).setMaxValue(10.0f);
    }

    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new RangeUiElement().setStep(1.0f).setTitleId(2131887502).setIconId(2131230899).setActiveIconId(2131230899).setViewId(2131362261);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        return true;
    }

    @Override
    public boolean set(@NonNull String level, boolean isPersist, boolean needUpdateUi, boolean isModeSwitchSet) {
        try {
            // Truncates toward zero: "3.7" becomes 3 and is reported as "3", while the persisted
            // string stays "3.7".
            int mivoViaLevel = Float.valueOf(level).intValue();
            if (isPersist) {
                persist("persist_on_awhile", "mivovia_level", level);
            }
            ReporterWrap.atBeautyLevelChanged(this.mode.getModeName(), "smooth", String.valueOf(mivoViaLevel), this.facingId);
            return true;
        } catch (NumberFormatException e) {
            ModeRequestHelper.appendNumberError(e, new StringBuilder(" float parse exception "), "MivoViaBeautyFunction");
            return false;
        }
    }
}
