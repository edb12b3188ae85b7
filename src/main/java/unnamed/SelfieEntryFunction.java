/*
 * Offers a selfie entry on the main entry while the back camera is in use. Its single value "on"
 * is reported alike by get, the supported value set and the UI element. A user set registers a
 * SwitchCameraOnContainerGot callback for the footer bar with the UI layout manager.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.backfront.SwitchCameraOnContainerGot;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.Log;

import java.util.Collections;

/**
 * Selfie entry shown with the back camera: a user tap switches to the front camera. Its only
 * value is "on", as it triggers an action rather than keeping a state.
 */
public final class SelfieEntryFunction extends FunctionBase {
    private static final String TAG = "SelfieEntryFunction";

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        return "on";
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SELFIE_ENTRY;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // The set holds only "on", the same value get returns and the UI element carries, so these
        // three stay consistent.
        return new ValueSet().setValues(Collections.singletonList("on"));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UiElement()
                .setValue("on")
                .setIconId(R.drawable.btn_camera_modeswitcher_videoselfie)
                .setDescId(R.string.mode_beauty_selfie);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // Both conditions must hold: the front camera on the main entry, or the back camera
        // outside it, both give false.
        return environment.isEntryMain() && !environment.isFrontCamera();
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean fromUser, boolean force) {
        // Only a user tap switches the camera.
        if (!fromUser) {
            // A set that does not come from the user returns false and registers nothing;
            // needPersist and force are not read.
            return false;
        }
        // The layout manager is reached only through UiServiceImpl, so any other UI service logs a
        // warning and returns false.
        if (!(env.getUiService() instanceof UiServiceImpl)) {
            Log.warn(TAG, "no ui layout manager, camera not switched");
            return false;
        }
        ((UiServiceImpl) env.getUiService()).getUiLayoutManager()
                .addContainerGotCallback(Location.FOOTER_BAR, new SwitchCameraOnContainerGot());
        // True reports only that the callback was registered with the layout manager.
        return true;
    }
}
