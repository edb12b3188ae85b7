package modemapping;

import com.huawei.camera2.utils.Log;

import java.util.function.Function;

/**
 * Maps a value read from the camera to a Boolean, by the kind given at construction: 0 reads a vendor flag (a
 * number), where 1 means true.
 */
public final class BooleanMapper implements Function {
    private static final String TAG = "BooleanMapper";

    /**
     * The kind of mapping.
     */
    public final int kind;

    /**
     * Creates the mapper.
     *
     * @param kind the kind of mapping
     */
    public BooleanMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (kind) {
            case 0:
                // Null, any non-number and any number other than 1 map to false. intValue
                // truncates, so 1.5 also maps to true.
                return value instanceof Number && ((Number) value).intValue() == 1;
            default:
                // An unknown kind gives false rather than null, so callers can unbox the result.
                Log.warn(TAG, "unknown mapping kind " + kind);
                return Boolean.FALSE;
        }
    }
}
