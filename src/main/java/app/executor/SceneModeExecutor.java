/*
 * Sets the camera session's scene mode to match the active camera mode. apply writes it to the
 * preview and capture flows and resends the preview request. This happens only when the session
 * key is available and the mode is not slow motion. Availability depends solely on
 * Util.isSessionConfigurationSupported. apply reads characteristics saved by onCameraOpened, so
 * that call must come first.
 */
package app.executor;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.ui.CaptureMetadataKeys;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.simpleparameter.FunctionExecutor;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.Util;

public final class SceneModeExecutor implements FunctionExecutor {
    /**
     * Stored by onCameraOpened and read in apply to check for the session key.
     */
    private SilentCameraCharacteristics characteristics;
    /**
     * Kept across apply calls, so burst mode reuses the last value mapped; it is 0 if burst is the
     * first mode applied.
     */
    private int sceneMode = 0;

    @Override
    public final void init(Context context, PluginContext prototype, SharedPreferences shared,
            OptionConfigurationBuilder builder) {
    }

    @Override
    public final OptionConfiguration getOptionConfiguration() {
        return null;
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        return Util.isSessionConfigurationSupported();
    }

    @Override
    public final void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    @Override
    public final void attach(FunctionExecutor executor, Mode mode, OptionConfiguration configuration,
            PlatformService platform) {
    }

    @Override
    public final void prepareExecutorUi() {
    }

    @Override
    public final void apply(@NonNull Mode mode) {
        // When the key is unavailable, or the mode is slow motion, nothing is written and no
        // capture is sent.
        if (CameraUtilHelper.isSessionKeyAvailable(this.characteristics,
                CaptureMetadataKeys.cameraSessionSceneMode)
                && !"com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(mode.getModeName())) {
            // Burst mode keeps the previously applied scene mode.
            if (!"com.huawei.camera2.mode.burst.BurstMode".equals(mode.getModeName())) {
                // The enum is derived from the mode's class name by CameraSceneModeUtil.
                this.sceneMode = CameraSceneModeUtil.getSceneModeEnum(mode.getModeName());
            }
            mode.getPreviewFlow()
                    .setParameter(CaptureMetadataKeys.cameraSessionSceneMode, this.sceneMode);
            mode.getCaptureFlow()
                    .setParameter(CaptureMetadataKeys.cameraSessionSceneMode, this.sceneMode);
            // Resending the preview request makes the new scene mode take effect in the preview.
            mode.getPreviewFlow().capture(null);
        }
    }

    @Override
    public final void detach() {
    }
}
