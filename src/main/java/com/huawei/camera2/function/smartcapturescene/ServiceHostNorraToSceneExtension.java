package com.huawei.camera2.function.smartcapturescene;

import android.content.Context;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.SmartStatusPersister;

public class ServiceHostNorraToSceneExtension extends NorraToSceneExtension {
    /**
     * constructor
     *
     * @param context       the context of NorraToExtension
     * @param configuration the configuration for current Function
     * @param smartStatusPersister cache the actionStatus
     */
    public ServiceHostNorraToSceneExtension(Context context, FunctionConfiguration configuration,
                                                 SmartStatusPersister smartStatusPersister) {
        super(context, configuration, smartStatusPersister);
    }

    @Override
    protected int getSourceType() {
        // The source type 1 sets this host variant apart from the base scene extension. It adds no
        // other behaviour.
        return 1;
    }
}
