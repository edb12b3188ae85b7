/*
 * Adapts a FunctionExecutor to the FunctionBase lifecycle so that a simple parameter can be
 * plugged in as a function. init hands the base class's context, plugin context, preferences and
 * option builder to the executor and takes its option configuration. preAttach attaches the
 * executor and applies its parameters to the mode. attach only records the mode, and detach lets
 * the executor clean up before the base class does.
 */
package com.huawei.camera2.function.simpleparameter;

import common.shared.util.helper.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.ConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;

public class SimpleParameterExtension extends FunctionBase {
    private static final String TAG = "SimpleParameterExtension";
    /**
     * Set once in the constructor; every lifecycle call below is forwarded to it.
     */
    private FunctionExecutor functionExecutor;

    public SimpleParameterExtension(Context context, FunctionExecutor functionExecutor, FunctionConfiguration functionConfiguration) {
        super(context, functionConfiguration);
        this.functionExecutor = functionExecutor;
    }

    @Override // com.huawei.camera2.functionbase.FunctionBase
    public void init(@NonNull CameraEnvironment cameraEnvironment) {
        // The base init runs first because the executor call below reads context, pluginContext
        // and preferences from this object.
        super.init(cameraEnvironment);
        this.functionExecutor.init(this.context, this.pluginContext, this.preferences, getBaseOptionConfigurationBuilder());
        // May be null, as SettingExecutor returns; getConfiguration and attach then pass that null
        // on.
        this.optionConfiguration = this.functionExecutor.getOptionConfiguration();
    }

    @Override // com.huawei.camera2.functionbase.FunctionBase
    public Configuration getConfiguration() {
        // Combines the executor's option configuration with the function configuration given to
        // the constructor.
        return ConfigurationBuilder.of(this.optionConfiguration, this.functionConfiguration);
    }

    @Override // com.huawei.camera2.functionbase.FunctionBase
    public boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        return this.functionExecutor.isAvailable(silentCameraCharacteristics);
    }

    @Override // com.huawei.camera2.functionbase.FunctionBase
    public void onCameraOpened(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        this.functionExecutor.onCameraOpened(silentCameraCharacteristics);
    }

    @Override // com.huawei.camera2.functionbase.FunctionBase
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        String tag = TAG;
        StringBuilder message = LogHelper.newBuilder("executor ");
        message.append(this.functionConfiguration.getName());
        message.append(" preAttach.");
        Log.debug(tag, message.toString());
        // The executor is passed itself as the first argument, then apply sets its request
        // parameters, so values are in the flows before attach runs.
        this.functionExecutor.attach(this.functionExecutor, mode, this.optionConfiguration, this.platformService);
        this.functionExecutor.apply(mode);
    }

    @Override // com.huawei.camera2.functionbase.FunctionBase
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        String tag = TAG;
        StringBuilder message = LogHelper.newBuilder("executor ");
        message.append(this.functionConfiguration.getName());
        message.append(" attach.");
        Log.debug(tag, message.toString());
        // Only the mode is recorded here; the parameters were already applied in preAttach.
        this.mode = mode;
    }

    @Override // com.huawei.camera2.functionbase.FunctionBase
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        this.functionExecutor.prepareExecutorUi();
    }

    @Override // com.huawei.camera2.functionbase.FunctionBase
    public void detach() {
        // Teardown runs in reverse order: the executor detaches before the base class, mirroring
        // init and preAttach.
        this.functionExecutor.detach();
        super.detach();
    }
}
