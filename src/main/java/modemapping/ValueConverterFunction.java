package modemapping;

import com.huawei.camera2.utils.Log;

import java.util.function.Function;

/**
 * Function picked by kind: 1 gives a value as a string.
 */
public final class ValueConverterFunction implements Function {
    private static final String TAG = "ValueConverterFunction";

    /**
     * The kind of function.
     */
    public final int kind;

    /**
     * Creates the function.
     *
     * @param kind the kind of function
     */
    public ValueConverterFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (kind) {
            case 1:
                // Same as kind 1 of ModeGroupFunction: a null value becomes the text "null".
                return String.valueOf(value);
            default:
                Log.warn(TAG, "unknown function kind " + kind);
                // Other kinds log and give null.
                return null;
        }
    }
}
