/*
 * Subclass of NorraToSceneExtension that passes its configuration and persister straight to the
 * parent and changes nothing but the callback type.
 */
package norrato;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.SmartStatusPersister;

/**
 * The NorraTo function.
 */
public final class ServiceHostNorraToFunction extends NorraToSceneExtension {

    /**
     * Constructor.
     *
     * @param configuration feature configuration
     * @param persister     status persister
     */
    public ServiceHostNorraToFunction(FunctionConfiguration configuration, SmartStatusPersister persister) {
        // All behaviour comes from the parent class; this subclass only fixes the callback type.
        super(configuration, persister);
    }

    /**
     * Callback type 1 is what tells this function apart from other NorraToSceneExtension
     * subclasses.
     */
    @Override
    protected final int getCallbackType() {
        return 1;
    }
}
