/*
 * On/off camera function for the touch-capture feature. Its value is stored under the
 * touch_capture_extension key. set saves it when asked and, for on, registers this function's one
 * RalleRexFocusCallback with the platform focus service; any other value unregisters it. detach
 * also unregisters that same instance, so touch feedback stops once the function is detached. get
 * resolves the current value from disabled state, restore-default, the stored value and a
 * configuration default, in that order.
 */
package app.rallerex;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import unnamed.UiElementsHelper;

/**
 * The function RalleRex implementation.
 * A function involves a UI.
 */
public final class RalleRexFunction extends FunctionBase {
    private FocusService.FocusStateCallback focusCallback;

    public RalleRexFunction() {
        this.focusCallback = new RalleRexFocusCallback(this);
    }

    @Override
    public final void detach(boolean isActive) {
        super.detach(isActive);
        FocusService focusService = this.env.getPlatformService().getService(FocusService.class);
        if (focusService != null) {
            focusService.removeStateCallback(this.focusCallback);
        }
    }

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface cpi) {
        String storedValue = null;
        String value = "off";
        // A disabled function always reads as off, before any stored value is consulted.
        if (cpi.isDisabled()) {
            return value;
        }
        // Restore-default makes storedValue the non-null off, so it returns at the next check
        // without reaching the configuration default.
        if (cpi.isRestoreDefault()) {
            storedValue = value;
        } else {
            storedValue = this.read("persist_forever", "touch_capture_extension", false, false, null);
        }
        // The configuration default is used only when nothing is stored; only the exact string on
        // yields on, anything else or null yields off.
        if (storedValue != null) {
            return storedValue;
        }
        if ("on".equals(CustomConfigurationUtilHelper.getFrontTouchSnapshotEnabledDefault())) {
            return "on";
        }
        return value;
    }

    @Override
    @Nullable
    public final Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        // On maps to an empty conflict map; every other value yields null.
        if ("on".equals(value)) {
            return new HashMap<>(0);
        }
        return null;
    }

    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.TOUCH_CAPTURE;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList(new String[]{"on", "off"}));
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // UI offers on then off, sharing one icon, title and view id.
        String value = "on";
        return UiElementsHelper.addValue(value, new FixedUiElements()).add(new UiElement().setValue("off")).setIconId(2131231620).setTitleId(2131888101).setViewId(2131362421);
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // true ^ x equals !x: available only when the configuration does not ask for reduced modes
        // and settings; device support uses the same test.
        return true ^ CustomConfigurationUtil.needReduceModeAndsetting();
    }

    @Override
    public final boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface env) {
        return isAvailable(env);
    }

    @Override
    public final boolean set(@NonNull String value, boolean persist, boolean force, boolean ignoreDisabled) {
        // Persisting comes first, so the value is saved even in persist-only state.
        if (persist) {
            persist("persist_forever", "touch_capture_extension", false, false, value);
        }
        // In persist-only state the focus callback registration is left unchanged.
        if (this.isOnlyPersistStatus) {
            return true;
        }
        // Any value other than the exact string on, including unknown strings, unregisters the
        // callback.
        if ("on".equals(value)) {
            FocusService focusService = this.env.getPlatformService().getService(FocusService.class);
            if (focusService != null) {
                focusService.addStateCallback(this.focusCallback);
            }
        } else {
            FocusService focusService2 = this.env.getPlatformService().getService(FocusService.class);
            if (focusService2 != null) {
                focusService2.removeStateCallback(this.focusCallback);
            }
        }
        return true;
    }
}
