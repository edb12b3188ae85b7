/*
 * Predicate that is true when the held function's feature id equals the tested FeatureId;
 * Objects.equals makes two null ids match, and an argument that is not a FeatureId fails the cast
 * with ClassCastException.
 */
package app.camera.plugins;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionInterface;

import java.util.Objects;
import java.util.function.Predicate;

public final class FeatureIdMatcher implements Predicate
{
    public final FunctionInterface function;

    @Override
    public final boolean test(Object featureId)
    {
        return Objects.equals(this.function.getFeatureId(), (FeatureId) featureId);
    }

    public FeatureIdMatcher(FunctionInterface function)
    {
        this.function = function;
    }
}
