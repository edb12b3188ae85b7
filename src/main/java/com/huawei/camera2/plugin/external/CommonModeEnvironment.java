/*
 * Adapts a FunctionEnvironment and a plugin Context to the ModeEnvironment interface. The context
 * is returned unchanged, the front-camera query is passed to the function environment, and UI
 * access goes through one CommonUiOperator built from that same environment.
 */
package com.huawei.camera2.plugin.external;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.pluginsdk.ModeEnvironment;
import com.huawei.camera.pluginsdk.UiOperator;
import com.huawei.camera2.plugin.external.operator.CommonUiOperator;
import com.huawei.camera2.plugin.function.FunctionEnvironment;

public class CommonModeEnvironment implements ModeEnvironment {
    private final FunctionEnvironment functionEnv;

    @NonNull
    private final Context pluginContext;

    @NonNull
    private final CommonUiOperator uiOperator;

    public CommonModeEnvironment(FunctionEnvironment functionEnvironment, Context context) {
        this.pluginContext = context;
        this.functionEnv = functionEnvironment;
        // The operator is created once per environment, so getUi always returns the same instance,
        // and reset forwards to it instead of replacing it.
        this.uiOperator = new CommonUiOperator(this.functionEnv);
    }

    @Override
    @NonNull
    public Context getContext() {
        return this.pluginContext;
    }

    @Override
    @NonNull
    public UiOperator getUi() {
        return this.uiOperator;
    }

    @Override
    public boolean isFrontCamera() {
        return this.functionEnv.isFrontCamera();
    }

    public void reset() {
        this.uiOperator.reset();
    }
}
