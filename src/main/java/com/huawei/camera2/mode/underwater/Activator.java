/*
 * Registers the underwater photo and recording modes and a burst-mode extension, but only when the
 * device reports underwater support. One ThumbnailDataKeeper is shared by all three registrations,
 * so photo, video and burst thumbnails collect in one list. One BurstCounter is shared by the
 * photo mode and the burst extension, so counts the extension reports reach whatever listener is
 * set on that counter.
 */
package com.huawei.camera2.mode.underwater;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;

/**
 * Register mode plugin.
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        // Returning here leaves both modes and the burst extension unregistered.
        if (!CustomConfigurationUtilHelper.isUnderWaterSupported()) { return; }

        ThumbnailDataKeeper thumbnailDataKeeper = new ThumbnailDataKeeper();
        BurstCounter burstCounter = new BurstCounter();

        PluginConfig config = new PluginConfig("com.huawei.camera2.mode.underwater.UnderWaterMode", "1.0.0");
        register.registerMode(new UnderWaterMode(null).thumbnailDataKeeper(thumbnailDataKeeper).burstCounter(burstCounter), config);

        config = new PluginConfig("com.huawei.camera2.mode.underwater.UnderWaterRecordingMode", "1.0.0");
        register.registerMode(new UnderWaterRecordingMode(null).thumbnailDataKeeper(thumbnailDataKeeper), config);

        // Limits the extension to burst mode, so its capture handler is added only while bursting.
        FunctionConfiguration functionConfig = FunctionConfiguration.newInstance()
                .name("under_water_burst_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.burst.BurstMode"})
                .supportedEntryType(48)
                .supportedCamera(2);
        register.registerFunction(new BurstThumbnailExtension(null, functionConfig)
                .thumbnailDataKeeper(thumbnailDataKeeper)
                .burstCounter(burstCounter),
                config);
    }
}
