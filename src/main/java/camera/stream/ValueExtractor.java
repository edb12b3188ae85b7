package camera.stream;

import android.widget.ImageView;

import com.huawei.camera2.utils.Log;

import java.util.function.Function;

/**
 * Function picked by kind: 1 gives the drawable of an ImageView.
 */
public final class ValueExtractor implements Function {
    private static final String TAG = "ValueExtractor";

    /**
     * The kind of function.
     */
    public final int kind;

    /**
     * Creates the function.
     *
     * @param kind the kind of function
     */
    public ValueExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (kind) {
            case 1:
                // A value that is not an ImageView throws ClassCastException; a null value throws
                // NullPointerException.
                return ((ImageView) value).getDrawable();
            default:
                // An unknown kind logs and gives null instead of throwing.
                Log.warn(TAG, "unknown function kind " + kind);
                return null;
        }
    }
}
