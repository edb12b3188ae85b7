/*
 * Stand-in for unnamed.HealthCallbacks of the maker's health SDK: the holder of the SDK's callback types.
 */
package unnamed;

import com.huawei.hihealth.motion.IExecuteResult;

/**
 * Holds the callback types that the health SDK's client is given.
 */
public final class HealthCallbacks {
    private HealthCallbacks() {
    }

    /**
     * Told the outcome of a request to the health SDK: success, failure or a service exception.
     */
    public interface ExecuteCallback extends IExecuteResult {
    }
}
