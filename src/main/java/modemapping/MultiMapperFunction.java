package modemapping;

import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.Log;

import java.util.function.Function;

/**
 * Function picked by kind: 2 gives the feature id of a FunctionInterface, 3 the feature id of a RendererItemInfo.
 */
public final class MultiMapperFunction implements Function {
    private static final String TAG = "MultiMapperFunction";

    /**
     * The kind of function.
     */
    public final int kind;

    /**
     * Creates the function.
     *
     * @param kind the kind of function
     */
    public MultiMapperFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        // Kind 1 has no case and logs like any unknown kind.
        switch (kind) {
            case 2:
                // The value must be a FunctionInterface. Null throws NullPointerException and any
                // other type throws ClassCastException; kind 3 has the same rule for
                // RendererItemInfo.
                return ((FunctionInterface) value).getFeatureId();
            case 3:
                return ((RendererItemInfo) value).getFeatureId();
            default:
                Log.warn(TAG, "unknown function kind " + kind);
                // An unknown kind gives null instead of throwing.
                return null;
        }
    }
}
