/*
 * Storage function whose storage request installs no handlers of its own. Only the base class's
 * pre-capture space check, raw-mode tracking and event forwarding apply.
 */
package com.huawei.camera2.function.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;

public class StorageBaseArExtension extends StorageBase {
    public StorageBaseArExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    protected Mode.Request prepareStorageRequest() {
        return new Mode.Request() {
            @Override
            public void apply(@NonNull Mode mode) {
            }
        };
    }
}
