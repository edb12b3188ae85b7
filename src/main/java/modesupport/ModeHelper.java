package modesupport;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.pluginsdk.ModeEnvironment;
import com.huawei.camera.pluginsdk.UiOperator;
import com.huawei.camera2.plugin.external.operator.CommonUiOperator;

/**
 * The environment a plugin mode sees: the plugin's context, the camera facing and the UI
 * operations of the host mode environment.
 */
public final class ModeHelper implements ModeEnvironment {
    private static final String TAG = "ModeHelper";

    /**
     * Fully qualified because this class implements the plugin SDK's ModeEnvironment, which has
     * the same simple name.
     */
    private final app.mode2.ModeEnvironment modeEnvironment;

    @NonNull
    private final Context pluginContext;

    @NonNull
    private final CommonUiOperator uiOperator;

    /**
     * Builds the environment over the host mode environment; the UI operator lives as long as it.
     *
     * @param modeEnvironment the host mode environment
     * @param pluginContext the plugin's context
     */
    public ModeHelper(app.mode2.ModeEnvironment modeEnvironment, @NonNull Context pluginContext) {
        this.modeEnvironment = modeEnvironment;
        this.pluginContext = pluginContext;
        // One operator per helper, built once. release resets it but keeps the same instance, so
        // getUi still returns it afterwards.
        this.uiOperator = new CommonUiOperator(modeEnvironment);
    }

    @Override
    @NonNull
    public Context getContext() {
        // Returns the plugin's context given at construction, not a context from the host
        // environment.
        return this.pluginContext;
    }

    @Override
    public boolean isFrontCamera() {
        // Read from the host environment at each call, so a change of facing shows without
        // rebuilding the helper.
        return this.modeEnvironment.isFrontCamera();
    }

    @Override
    @NonNull
    public UiOperator getUi() {
        return this.uiOperator;
    }

    /**
     * Clears what the plugin left in the UI operator (its tip text).
     */
    public void release() {
        this.uiOperator.reset();
    }
}
