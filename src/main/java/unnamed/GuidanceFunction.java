package unnamed;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.function.guidance.ProPhotoGuidanceExtension;

/**
 * The long-press guidance of the pro modes, registered by the guidance activator with only its
 * configuration. It works as {@link ProPhotoGuidanceExtension}, which takes its context from the
 * function environment when it is attached.
 */
public class GuidanceFunction extends ProPhotoGuidanceExtension {
    /**
     * Creates the guidance function.
     *
     * @param configuration the function configuration
     */
    public GuidanceFunction(FunctionConfiguration configuration) {
        // There is no context yet. The superclass takes it from the function environment when it
        // is attached.
        super(null, configuration);
    }
}
