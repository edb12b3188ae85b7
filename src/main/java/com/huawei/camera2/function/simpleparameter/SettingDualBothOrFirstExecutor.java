/*
 * Sets the dual-sensor mode to either 3 or 0 on a mode's preview and capture flows. The choice
 * depends on whether the opened camera supports a dual stream, on an optional low-temperature
 * check and on an AI-related rule. init supplies the context and onCameraOpened supplies the
 * characteristics, and apply reads both, so those two must run first. It is available only on
 * cameras that support dual cameras.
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
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2ex.CaptureRequestEx;

public class SettingDualBothOrFirstExecutor implements FunctionExecutor {
    private static final String TAG = SettingDualBothOrFirstExecutor.class.getSimpleName();
    /**
     * Set on each camera open from whether that camera supports a dual stream.
     */
    private boolean isSetBoth;
    /**
     * Fixed at construction; when false, the low-temperature state is never checked.
     */
    private boolean isCheckLowTemp;
    private Context contxt;
    private SilentCameraCharacteristics silentCameraCharacteristics;

    SettingDualBothOrFirstExecutor(boolean isCheckLowTemp) {
        this.isCheckLowTemp = isCheckLowTemp;
    }

    @Override
    public void apply(@NonNull Mode mode) {
        boolean isNeedFixDualFlow = false;
        if (isCheckLowTemp) {
            // When the helper reports a low-temperature switch to single, the dual-stream path is
            // blocked, but the AI rule can still select 3.
            isNeedFixDualFlow = CameraUtilHelper.isLowTempDual2Single();
        }
        boolean bSetDualFlowInAI = CameraUtilHelper.shouldSetDualFlowInAi(silentCameraCharacteristics, contxt);
        // Example: with dual stream supported and low temperature reported, the first part is
        // false, so 3 is set only if the AI rule holds and 0 otherwise; with dual stream supported
        // and no low temperature, 3 is set whatever the AI rule says.
        if ((isSetBoth && !isNeedFixDualFlow) || bSetDualFlowInAI) {
            Log.debug(TAG, "apply: bSetDualFlowInAI = " + bSetDualFlowInAI);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte)3);
            // The preview capture is issued between the two writes, so it runs with only the
            // preview flow updated.
            mode.getPreviewFlow().capture(null);
            Log.debug(TAG, "SetParameter key=" + CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE + " value=" + 3);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte)3);
        } else {
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte)0);
            mode.getPreviewFlow().capture(null);
            Log.debug(TAG, "SetParameter key=" + CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE + " value=" + 0);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte)0);

        }
    }

    @Override
    public void init(Context context, PluginContext mUiService, SharedPreferences prefs, OptionConfigurationBuilder optionConfigurationBuilder) {
        // Only the context is kept; apply later passes it to the AI rule.
        contxt = context;
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        return CameraUtil.isDualCameraSupported(characteristics);
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristic) {
        isSetBoth = CameraUtil.isDualCameraSupportDualStream(characteristic);
        silentCameraCharacteristics = characteristic;
        Log.debug(TAG, "onCameraOpened: isSetBoth = " + isSetBoth);
    }

    @Override
    public void attach(FunctionExecutor currentExecutors, Mode mode, OptionConfiguration configuration, PlatformService platformService) {

    }

    @Override
    public void detach() {

    }

    @Override
    public void prepareExecutorUi() {

    }

    @Override
    public OptionConfiguration getOptionConfiguration() {
        return null;
    }
}
