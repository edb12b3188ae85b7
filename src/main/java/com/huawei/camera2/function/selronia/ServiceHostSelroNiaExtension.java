/*
 * Runs the same capture gating and tip logic as SelroNiaExtension, changing only the source type
 * given to its preview capture callback.
 */
package com.huawei.camera2.function.selronia;

import android.content.Context;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

public class ServiceHostSelroNiaExtension extends SelroNiaExtension {

    public ServiceHostSelroNiaExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    protected int getSourceType() {
        return 1;
    }

}
