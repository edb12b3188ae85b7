package camera.filter;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionInterface;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * Matches a feature id against the id of one fixed function; kind 1 is that match.
 */
public final class FunctionFilter implements Predicate<Object> {
    private final FunctionInterface function;
    private final int kind;

    /**
     * Creates the filter for the function.
     *
     * @param function the function whose feature id is matched
     * @param kind 1 matches feature ids
     */
    public FunctionFilter(FunctionInterface function, int kind) {
        this.function = function;
        this.kind = kind;
    }

    /**
     * Tells whether the feature id equals the function's; two null ids match.
     *
     * @param featureId a feature id
     * @return true when they are equal
     */
    @Override
    public boolean test(Object featureId) {
        // The cast throws ClassCastException for anything but a FeatureId; a null argument passes
        // the cast and matches only a function whose feature id is null.
        return Objects.equals(function.getFeatureId(), (FeatureId) featureId);
    }
}
