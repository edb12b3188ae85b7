package modemapping;

import com.huawei.camera2.utils.Log;

import java.util.HashSet;
import java.util.function.Function;

/**
 * Function picked by kind, used with Map.computeIfAbsent: 1 makes a new empty set for a missing key.
 */
public final class MacroSetFunction implements Function {
    private static final String TAG = "MacroSetFunction";

    /**
     * The kind of function.
     */
    public final int kind;

    /**
     * Creates the function.
     *
     * @param kind the kind of function
     */
    public MacroSetFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object key) {
        switch (kind) {
            case 1:
                // A fresh set is made for each key; sharing one set would tie the contents of all
                // keys together.
                return new HashSet<>();
            default:
                Log.warn(TAG, "unknown function kind " + kind);
                // computeIfAbsent stores nothing when the function returns null, and it returns
                // null to its caller.
                return null;
        }
    }
}
