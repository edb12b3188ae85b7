package mapper;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.camera2.utils.Log;

import java.util.function.Function;

/**
 * Function picked by kind: 2 gives a layout manager as a LinearLayoutManager.
 */
public final class LayoutManagerMapper implements Function {
    private static final String TAG = "LayoutManagerMapper";

    /**
     * The kind of function.
     */
    public final int kind;

    /**
     * Creates the function.
     *
     * @param kind the kind of function
     */
    public LayoutManagerMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        if (kind == 2) {
            // The cast throws ClassCastException for anything but a LinearLayoutManager; null
            // passes through.
            return (LinearLayoutManager) value;
        }
        // Every other kind logs a warning and yields null instead of throwing.
        Log.warn(TAG, "unknown function kind " + kind);
        return null;
    }
}
