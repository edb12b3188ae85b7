/*
 * A mode request whose apply leaves the given mode unchanged.
 */
package app.storage;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.Mode;

final class NoOpRequest implements Mode.Request {
    /** {@inheritDoc} */
    @Override
    public void apply(@NonNull Mode mode) {
    }
}
