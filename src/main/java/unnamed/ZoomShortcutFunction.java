/*
 * Stores and applies whether the zoom bar is shown, taking the values "off" and "on". get reads
 * the stored choice, and set stores a new one and then shows or hides the bar through the
 * platform's ZoomService. The function is offered only while that service exists, and the UI lists
 * one icon and description for each of the two values.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.service.ZoomService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.Log;

import java.util.Arrays;

/**
 * Shortcut button that shows ("on") or hides ("off") the zoom bar; the state is kept per camera and
 * entry.
 */
public class ZoomShortcutFunction extends FunctionBase {
    private static final String TAG = "ZoomShortcutFunction";
    private static final String KEY_ZOOM_SHORTCUT = "zoom_shortcut";

    @Nullable
    @Override
    public final String get(@NonNull ConflictParamInterface conflictParam) {
        // Falls back to "on" when nothing is stored; the scope, key and flags must match the
        // persist call in set, or a saved choice would never be read back.
        return read("persist_on_awhile", KEY_ZOOM_SHORTCUT, true, true, "on");
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.ZOOM_SHORTCUT;
    }

    @Nullable
    @Override
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Each element's value must be one of the supported values, "off" or "on".
        return new FixedUiElements()
                .add(new UiElement()
                        .setValue("off")
                        .setIconId(R.drawable.ic_zoombar_hidden)
                        .setDescId(R.string.camera_zoombar_hidden))
                .add(new UiElement()
                        .setValue("on")
                        .setIconId(R.drawable.ic_zoombar_show)
                        .setDescId(R.string.camera_zoombar_show));
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        return environment.getPlatformService().getService(ZoomService.class) != null;
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean needApply, boolean force) {
        // Persisting comes first, so the choice is stored even when applying it later fails for
        // lack of a zoom service.
        if (needPersist) {
            persist("persist_on_awhile", KEY_ZOOM_SHORTCUT, true, true, value);
        }
        // With needApply false the call succeeds after at most storing the value; the bar is left
        // as it is.
        if (!needApply) {
            return true;
        }
        ZoomService zoomService = env.getPlatformService().getService(ZoomService.class);
        if (zoomService == null) {
            Log.warn(TAG, "no zoom service");
            return false;
        }
        // Any value other than "on" hides the bar.
        if ("on".equals(value)) {
            zoomService.show();
        } else {
            zoomService.hide();
        }
        return true;
    }
}
