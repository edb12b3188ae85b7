/*
 * Registers the smart capture scene functions with the plugin register when the plugin starts. One
 * SmartStatusPersister and one PluginConfig are passed to every function registered here. The
 * main-camera extension is registered before anything else. The aux-camera registrations all come
 * after a null check on the camera's post-process modes, and none of them happen if that check
 * fails. The last two aux registrations share a single NorraToTipHolder.
 */
package com.huawei.camera2.function.smartcapturescene;

import mivovia.material.HwCameraAdapterWrap;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SmartStatusPersister;

import norrato.ServiceHostNorraToFunction;
import norrato.NorraToScene2Extension;
import norrato.NorraToSceneExtension;
import norrato.NorraToTipHolder;
import norrato.SmartEnterModeAssistantExtension;

import java.util.List;

public class Activator implements BuiltinPluginActivator
{
    private static final String TAG = "NorraToSceneService_Activator";

    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // A single persister instance goes to every extension below, so they all read and write
        // through the same object.
        SmartStatusPersister smartStatusPersister = new SmartStatusPersister();
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.smartcapturescene", "1.0.0");

        // mainCam --NorraToSceneExtension
        FunctionConfiguration mainCameraFunctionConfiguration = FunctionConfiguration.newInstance()
                .setName("smart_capture_scene")
                .setPersistType("persist_forever")
                .setSpecificSupportedMode(new String[] { "com.huawei.camera2.mode.photo.PhotoMode",
                        "com.huawei.camera2.mode.beauty.BeautyMode" })
                .setSupportedCamera(1);
        register.registerFunction(new NorraToSceneExtension(mainCameraFunctionConfiguration, smartStatusPersister),
                config);

        // aux camera register function
        List<String>[] postModes = HwCameraAdapterWrap.getCameraAbility().getPostProcessModes();
        // Returning here skips every aux registration below, including the two that share the tip
        // holder. Only the main-camera function registered above remains.
        if (postModes == null) {
            Log.error(TAG, "postModes is null,return");
            return;
        }
        // Only postModes[0] decides the aux variant: empty registers NorraToSceneExtension
        // under "smart_capture_scene", otherwise ServiceHostNorraToFunction under
        // "service_host_smart_capture_scene". A zero-length array would throw here.
        if (CollectionUtil.isEmptyCollection(postModes[0])) {
            FunctionConfiguration auxCameraFunctionConfiguration = FunctionConfiguration.newInstance()
                    .setName("smart_capture_scene")
                    .setPersistType("persist_forever")
                    .setSpecificSupportedMode(new String[] { "com.huawei.camera2.mode.photo.PhotoMode"})
                    .setSupportedCamera(2);
            register.registerFunction(
                    new NorraToSceneExtension(auxCameraFunctionConfiguration, smartStatusPersister), config);
        } else {
            // The non-empty branch uses a different function name and extension class, so the aux
            // camera then gets a service-host function instead of a second NorraToSceneExtension.
            FunctionConfiguration auxCameraFunctionConfiguration = FunctionConfiguration.newInstance()
                    .setName("service_host_smart_capture_scene")
                    .setPersistType("persist_forever")
                    .setSpecificSupportedMode(new String[] { "com.huawei.camera2.mode.photo.PhotoMode" })
                    .setSupportedCamera(2);
            register.registerFunction(new ServiceHostNorraToFunction(auxCameraFunctionConfiguration, smartStatusPersister),
                    config);
        }
        // NorraToTipHolder data for photo mode and zalnoria mode data interaction
        NorraToTipHolder norraToTipHolder = new NorraToTipHolder();
        FunctionConfiguration auxPhotoModeCameraFunctionConfiguration = FunctionConfiguration.newInstance()
                .setName("smart_capture_scene")
                .setPersistType("persist_forever")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.photo.PhotoMode"})
                .setSupportedCamera(2);
        // NorraToScene2Extension and SmartEnterModeAssistantExtension receive the same holder
        // instance, which is how data passes between photo mode and the zalnoria mode.
        register.registerFunction(
                new NorraToScene2Extension(auxPhotoModeCameraFunctionConfiguration, smartStatusPersister,
                        norraToTipHolder), config);
        // Unlike the other configurations in this method, this one sets no persist type, and it
        // adds an entry-type restriction.
        FunctionConfiguration auxZalnoRiaCameraFunctionConfiguration = FunctionConfiguration.newInstance()
                .setName("smart_capture_scene")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode"})
                .setSupportedEntryType(48)
                .setSupportedCamera(2);
        register.registerFunction(
                new SmartEnterModeAssistantExtension(auxZalnoRiaCameraFunctionConfiguration, smartStatusPersister,
                        norraToTipHolder), config);
    }
}
