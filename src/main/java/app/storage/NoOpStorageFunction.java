/*
 * A storage function whose request changes nothing, so applying it to a mode registers no capture
 * handlers; construction only passes the configuration up.
 */
package app.storage;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.storage.StorageFunctionBase;

public final class NoOpStorageFunction extends StorageFunctionBase {

    public NoOpStorageFunction(FunctionConfiguration config) {
        super(config);
    }

    /** {@inheritDoc} */
    @Override
    protected final Mode.Request createRequest() {
        return new NoOpRequest();
    }
}
