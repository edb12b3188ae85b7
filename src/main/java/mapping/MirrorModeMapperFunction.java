package mapping;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.utils.Log;

import java.util.function.Function;

/**
 * Function picked by kind: 4 gives the item view of a view holder.
 */
public final class MirrorModeMapperFunction implements Function {
    private static final String TAG = "MirrorModeMapperFunction";

    /**
     * The kind of function.
     */
    public final int kind;

    /**
     * Creates the function.
     *
     * @param kind the kind of function
     */
    public MirrorModeMapperFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        if (kind == 4) {
            // A null value throws NullPointerException, and a value of another class throws
            // ClassCastException.
            return ((RecyclerView.ViewHolder) value).itemView;
        }
        // Every kind but 4 logs a warning and returns null.
        Log.warn(TAG, "unknown function kind " + kind);
        return null;
    }
}
