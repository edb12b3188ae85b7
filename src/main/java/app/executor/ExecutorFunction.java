/*
 * Wraps a FunctionExecutor so it can run inside the FunctionBase lifecycle. init passes the base's
 * context, plugin context, preferences and option builder to the executor and adopts the option
 * configuration it returns. Availability and camera-open events go straight to the executor.
 * preAttach binds the executor to the mode and applies its parameters, attach only records the
 * mode, and detach tears down the executor before the base.
 */
package app.executor;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.ConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.simpleparameter.FunctionExecutor;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;

public final class ExecutorFunction extends FunctionBase {
    private FunctionExecutor executor;

    public ExecutorFunction(FunctionExecutor executor, FunctionConfiguration configuration) {
        super(null, configuration);
        this.executor = executor;
    }

    @Override
    public final void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        this.executor.init(this.context, this.pluginContext, this.preferences,
                getBaseOptionConfigurationBuilder());
        // getConfiguration combines this value with the function configuration, so init must run
        // before getConfiguration is called.
        this.optionConfiguration = this.executor.getOptionConfiguration();
    }

    @Override
    public final Configuration getConfiguration() {
        return ConfigurationBuilder.of(this.optionConfiguration, this.functionConfiguration);
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        return this.executor.isAvailable(characteristics);
    }

    @Override
    public final void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        this.executor.onCameraOpened(characteristics);
    }

    @Override
    public final void prepareFunctionUi() {
        super.prepareFunctionUi();
        this.executor.prepareExecutorUi();
    }

    @Override
    public final void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        Log.debug("f", "executor " + this.functionConfiguration.getName() + " preAttach.");
        // The executor is passed as its own first argument. Parameters are applied here in
        // preAttach, so they are already set on the flows before attach runs.
        this.executor.attach(this.executor, mode, this.optionConfiguration, this.platformService);
        this.executor.apply(mode);
    }

    @Override
    public final void attach(@NonNull Mode mode) {
        super.attach(mode);
        Log.debug("f", "executor " + this.functionConfiguration.getName() + " attach.");
        this.mode = mode;
    }

    @Override
    public final void detach() {
        // The executor is detached while the base state is still intact, and the base is detached
        // afterwards.
        this.executor.detach();
        super.detach();
    }
}
