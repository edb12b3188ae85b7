/*
 * Writes a session scene-mode value onto a mode's preview and capture flows, choosing the value
 * from the mode's class name. It is available when session configuration is supported. apply needs
 * onCameraOpened to have stored the characteristics first, because the session key check reads
 * them. The last scene mode that was set stays in the instance so burst mode can reuse it.
 */
package com.huawei.camera2.function.simpleparameter;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CaptureRequestEx;

public class SessionParameterForCaptureExecutor implements FunctionExecutor{
    /**
     * Starts at 0 and is updated by each apply for a mode other than burst; burst reuses whatever
     * value is held here.
     */
    private int sceneMode;
    private SilentCameraCharacteristics mCharacteristics;

    public SessionParameterForCaptureExecutor() {
        sceneMode = 0;
    }

    @Override
    public void apply(@NonNull Mode mode) {
        // Nothing is set when this camera does not offer the session key or when the mode is slow
        // motion.
        if (CameraUtilHelper.isSessionKeyAvailable(mCharacteristics, CaptureRequestEx.HAUWEI_CAMERA_SESSION_SCENE_MODE) && !mode.getModeName().equals("com.huawei.camera2.mode.slowmotion.SlowMotionMode")) {
            //Burst keeps the scene mode that was set last time.
            if (mode.getModeName().equals("com.huawei.camera2.mode.burst.BurstMode")) {
                // Example: after apply for another mode stores its scene enum, a following burst
                // apply writes that same value to both flows instead of looking a new one up.
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HAUWEI_CAMERA_SESSION_SCENE_MODE,
                        sceneMode);
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HAUWEI_CAMERA_SESSION_SCENE_MODE,
                        sceneMode);
                mode.getPreviewFlow().capture(null);
                return;
            }
            // Other modes map their class name to a scene enum, which is stored for later burst
            // use and then written to both flows.
            sceneMode = CameraSceneModeUtil.getSceneModeEnum(mode.getModeName());
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HAUWEI_CAMERA_SESSION_SCENE_MODE,
                    sceneMode);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HAUWEI_CAMERA_SESSION_SCENE_MODE,
                    sceneMode);
            mode.getPreviewFlow().capture(null);
        }
    }

    @Override
    public void attach(FunctionExecutor currentExecutors, Mode mode, OptionConfiguration configuration, PlatformService platformService) {

    }

    @Override
    public void detach() {

    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // Availability rests on a global check, not on the given characteristics.
        return Util.isSessionConfigurationSupported();
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristic) {
        // Stored for apply's session key check.
        mCharacteristics = characteristic;
    }

    @Override
    public void prepareExecutorUi() {

    }

    @Override
    public OptionConfiguration getOptionConfiguration() {
        return null;
    }

    @Override
    public void init(Context context, PluginContext mUiService, SharedPreferences prefs, OptionConfigurationBuilder optionConfigurationBuilder) {

    }
}
