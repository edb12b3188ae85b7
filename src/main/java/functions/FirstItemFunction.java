package functions;

import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.function.Function;

/**
 * Function picked by kind: 1 gives the first item of a list, null for an empty list.
 */
public final class FirstItemFunction implements Function {
    private static final String TAG = "FirstItemFunction";

    /**
     * The kind of function.
     */
    public final int kind;

    /**
     * Creates the function.
     *
     * @param kind the kind of function
     */
    public FirstItemFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        // Kind 1 expects a List: other input throws ClassCastException, and null throws on
        // isEmpty.
        if (kind == 1) {
            List<?> list = (List<?>) value;
            return list.isEmpty() ? null : list.get(0);
        }
        // Unknown kinds log and return null, the same result as an empty list.
        Log.warn(TAG, "unknown function kind " + kind);
        return null;
    }
}
