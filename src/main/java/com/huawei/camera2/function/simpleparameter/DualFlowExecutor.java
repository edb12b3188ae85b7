/*
 * Decides which dual-sensor mode value the preview and capture flows get each time apply runs.
 * init keeps the context and onCameraOpened keeps the camera characteristics and whether they
 * support a dual stream, so apply should follow onCameraOpened. apply writes one value, 0 or 3, to
 * both flows. The value depends on that flag, on an optional low-temperature check and on an AI
 * check. The other lifecycle hooks do nothing.
 */
package com.huawei.camera2.function.simpleparameter;

import app.ui.CaptureMetadataKeys;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;

public final class DualFlowExecutor implements FunctionExecutor {
    private Context context;
    private SilentCameraCharacteristics characteristics;
    /**
     * Fixed by the constructor; when false, apply never queries the low-temperature switch and
     * treats it as off.
     */
    private boolean checkLowTemp;
    /**
     * False until onCameraOpened runs; an earlier apply therefore takes the 0 branch unless the AI
     * check returns true.
     */
    private boolean dualStreamSupported;

    DualFlowExecutor(boolean isCheckLowTemp) {
        this.checkLowTemp = isCheckLowTemp;
    }

    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public void init(Context context, PluginContext pluginContext, SharedPreferences sharedPreferences, OptionConfigurationBuilder builder) {
        this.context = context;
    }

    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public OptionConfiguration getOptionConfiguration() {
        // Contributes no option configuration; this executor acts only through what apply writes
        // to the flows.
        return null;
    }

    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public void prepareExecutorUi() {
    }

    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public void detach() {
    }

    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public void attach(FunctionExecutor previous, Mode mode, OptionConfiguration optionConfiguration, PlatformService platformService) {
    }

    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public void apply(@NonNull Mode mode) {
        boolean shouldSetDual2SingleInLowTemp = false;
        if (this.checkLowTemp) {
            shouldSetDual2SingleInLowTemp = CameraUtilHelper.isLowTempDual2Single();
        }
        boolean shouldSetDualFlowInAi = CameraUtilHelper.shouldSetDualFlowInAi(this.characteristics, this.context);
        // Writes 0 when dual stream is unsupported or low temperature asks for a single sensor,
        // unless the AI check overrides; e.g. supported=true, lowTemp=true, ai=false gives 0,
        // while ai=true always gives 3.
        if ((!this.dualStreamSupported || shouldSetDual2SingleInLowTemp) && !shouldSetDualFlowInAi) {
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.dualSensorMode, (byte) 0);
            // The preview flow gets a capture(null) right after the parameter is set; the capture
            // flow only stores the parameter for its later requests.
            mode.getPreviewFlow().capture(null);
            Log.debug("a", "SetParameter key=" + CaptureMetadataKeys.dualSensorMode + " value=0");
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.dualSensorMode, (byte) 0);
            return;
        }
        Log.debug("a", "apply: bSetDualFlowInAI = " + shouldSetDualFlowInAi);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.dualSensorMode, (byte) 3);
        mode.getPreviewFlow().capture(null);
        Log.debug("a", "SetParameter key=" + CaptureMetadataKeys.dualSensorMode + " value=3");
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.dualSensorMode, (byte) 3);
    }

    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // Availability depends only on dual-camera support; dual-stream support is checked
        // separately once the camera opens.
        return CameraUtil.isDualCameraSupported(characteristics);
    }

    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        // Both fields are refreshed on every camera open so that apply uses the current camera's
        // characteristics.
        this.dualStreamSupported = CameraUtil.isDualCameraSupportDualStream(characteristics);
        this.characteristics = characteristics;
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("onCameraOpened: isSetBoth = "), this.dualStreamSupported, "a");
    }
}
