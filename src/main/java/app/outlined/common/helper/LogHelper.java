package app.outlined.common.helper;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.utils.ActivityUtil;

import java.util.Map;

/**
 * Static helpers outlined from several call sites: they send the flows' parameters to the camera, add conflicts and
 * look up components of the camera environment.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void applySettings(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // Goes through the current mode's preview flow; the mode and its flow are used without
        // null checks.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Puts a disabling conflict for the feature into the map.
     */
    public static void addConflictFeature(Map<FeatureId, ConflictParamInterface> conflictParams, FeatureId featureId) {
        // A map keeps one value per key, so this replaces any conflict already put for the
        // feature.
        conflictParams.put(featureId, new ConflictParam().disable());
    }

    /**
     * Returns the component of the given class bound in the camera environment of the function's context.
     */
    public static Object findComponent(FunctionEnvironmentInterface env, Class<?> componentClass) {
        // The lookup is by class object, so the class passed must be the one the component was
        // bound under.
        return ActivityUtil.getCameraEnvironment(env.getContext()).get(componentClass);
    }
}
