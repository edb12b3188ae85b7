/*
 * Exposes the aperture photo mode as an on/off function. get derives its value from the
 * environment's current mode name, and set turns a value back into a mode switch. The function is
 * offered only when the camera characteristics support aperture photo, and its two UI elements
 * share one description with different icons. Nothing is stored here: the environment's current
 * mode is the only state it reads.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Arrays;

/**
 * Entry to the bokeh (aperture) mode: "on" while the aperture photo mode runs; turning it on
 * switches to that mode and turning it off goes back to photo mode.
 */
public class BokehEntryFunction extends FunctionBase {
    private static final String TAG = "BokehEntryFunction";
    /**
     * Any current mode other than this one makes get report off, including modes other than photo
     * mode.
     */
    private static final String APERTURE_MODE = "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode";
    /**
     * In set, every value other than on maps to this mode, not only off.
     */
    private static final String PHOTO_MODE = "com.huawei.camera2.mode.photo.PhotoMode";

    @Nullable
    @Override
    public final String get(@NonNull ConflictParamInterface conflictParam) {
        return APERTURE_MODE.equals(env.getModeName()) ? "on" : "off";
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.BOKEH_ENTRY;
    }

    @Nullable
    @Override
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off", "on"));
    }

    @Nullable
    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        return new FixedUiElements()
                .add(new UiElement()
                        .setValue("off")
                        .setIconId(R.drawable.ic_camera_modes_wide_aperture_dr_state_off)
                        .setDescId(R.string.capture_mode_aperture))
                .add(new UiElement()
                        .setValue("on")
                        .setIconId(R.drawable.ic_camera_modes_wide_aperture_dr_state_on)
                        .setDescId(R.string.capture_mode_aperture));
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        return CameraUtil.isAperturePhotoSupported(environment.getCharacteristics());
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean needApply, boolean force) {
        // When the change is not to be applied, nothing is persisted or switched, and the call
        // still reports success.
        if (!needApply) {
            return true;
        }
        // For example, on gives the aperture mode, while off or an unknown value gives photo mode.
        String modeName = "on".equals(value) ? APERTURE_MODE : PHOTO_MODE;
        // If the target mode is already current, there is no persist and no switch, so a repeated
        // set does nothing more.
        if (modeName.equals(env.getModeName())) {
            return true;
        }
        Log.info(TAG, "switch to " + modeName);
        // The mode group state is persisted for the target mode before the environment is told to
        // switch.
        PreferencesUtil.persistModeGroupState(modeName, env.getContext(), true);
        env.setCurrentMode(modeName);
        // This path and both early returns give true; the box subclass overrides set to give
        // false.
        return true;
    }
}
