package modemapping;

import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.utils.Log;

import java.util.function.Function;

/**
 * Function picked by kind: 1 gives a value as a string, 2 gives the group name of a ModeInfo.
 */
public final class ModeGroupFunction implements Function {
    private static final String TAG = "ModeGroupFunction";

    /**
     * The kind of function.
     */
    public final int kind;

    /**
     * Creates the function.
     *
     * @param kind the kind of function
     */
    public ModeGroupFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (kind) {
            case 1:
                // String.valueOf turns a null value into the text "null", not into null.
                return String.valueOf(value);
            case 2:
                // A null value throws NullPointerException here, and a value that is not a
                // ModeInfo throws ClassCastException.
                return ((ModeInfo) value).getModeGroupName();
            default:
                Log.warn(TAG, "unknown function kind " + kind);
                return null;
        }
    }
}
