/*
 * Registers the pro-mode function extensions with the built-in plugin register. It adds one
 * ProFunctionExtension each for the pro photo, pro time-lapse and pro video modes. When
 * CustomConfigurationUtil.isDmSupported() is true, it also adds two for the DM photo and video
 * modes and an ApertureFunction for the single- and video-capture mode types. Each registration
 * gets a FunctionConfiguration, an int array of menu resource indexes and a boolean, and all of
 * them share one PluginConfig. ProOptionConfigurationFactory.anyCameraSupportsPro is read when
 * start runs, and that value decides whether index 2 is in the photo and video menus.
 */
package com.huawei.camera2.function.pro;

import androidx.annotation.NonNull;

import app.feature.aperture.ApertureFunction;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Activator for pro mode.
 */

public class Activator implements BuiltinPluginActivator {
    /** Position in the menu resource list where the aperture item is inserted */
    private static final int APERTURE_POSITION = 2;

    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // Index 2 is left out here so that it can be inserted in its ordered place only when
        // aperture is supported.
        ArrayList<Integer> resourceList = new ArrayList<>();
        resourceList.add(0);
        resourceList.add(1);
        resourceList.add(3);
        resourceList.add(4);
        resourceList.add(5);
        resourceList.add(6);
        if (ProOptionConfigurationFactory.anyCameraSupportsPro) {
            // Inserting at position 2 instead of appending keeps the list ascending: {0,1,3,4,5,6}
            // becomes {0,1,2,3,4,5,6}.
            resourceList.add(APERTURE_POSITION, 2);
        }
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.prophoto", "1.0.0");
        FunctionConfiguration functionConfig = FunctionConfiguration.newInstance().setName("pro_photo_extension")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.prophoto.ProPhotoMode"})
                .setSupportedEntryType(48).setSupportedCamera(2);
        // The list is unboxed into a plain int array as it stands after the optional insert.
        int[] menuResources = resourceList.stream().mapToInt(Integer::intValue).toArray();
        register.registerFunction(new ProFunctionExtension(functionConfig,
                menuResources,
                false),
                pluginConfig);

        functionConfig = FunctionConfiguration.newInstance().setName("pro_time_lapse_extension")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.timelapse.TimeLapseProMode"})
                .setSupportedEntryType(48).setSupportedCamera(2);
        // Time-lapse always gets the list without index 2, whatever the aperture support.
        menuResources = new int[]{0, 1, 3, 4, 5, 6};
        register.registerFunction(new ProFunctionExtension(functionConfig,
                        menuResources,
                        false),
                pluginConfig);

        functionConfig = FunctionConfiguration.newInstance().setName("pro_video_extension")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.provideo.ProVideoMode"})
                .setSupportedEntryType(48).setSupportedCamera(2);
        // A new array is built from the same list, so the photo and video extensions each hold
        // their own array with equal contents.
        menuResources = resourceList.stream().mapToInt(Integer::intValue).toArray();
        register.registerFunction(new ProFunctionExtension(functionConfig,
                        menuResources,
                        false),
                pluginConfig);
        // The DM registrations come last, after the three pro registrations.
        dmSupportCase(register, pluginConfig);
    }

    private void dmSupportCase(BuiltinPluginRegister register, PluginConfig pluginConfig){
        // Without DM support, none of the three registrations below take place.
        if (CustomConfigurationUtil.isDmSupported()){
            FunctionConfiguration functionConfig = FunctionConfiguration.newInstance()
                    .setName("pro_whiteblack_photo_extension").setSpecificSupportedMode(new
                            String[]{"com" +
                            ".huawei.camera2.mode.dalledex.DalleDexPhotoMode"})
                    .setSupportedEntryType(48).setSupportedCamera(2);
            // DM menus stop at index 5 and never include index 2, regardless of aperture support.
            int[] menuResources = new int[]{0,1,3,4,5};
            // Only this DM photo extension passes true as the third constructor argument; the
            // other four extensions pass false.
            register.registerFunction(new ProFunctionExtension(functionConfig,
                            menuResources,
                            true),
                    pluginConfig);
            functionConfig = FunctionConfiguration.newInstance()
                    .setName("pro_whiteblack_video_extension").setSpecificSupportedMode(new
                            String[]{"com" +
                            ".huawei.camera2.mode.dalledex.DalleDexVideoMode"})
                    .setSupportedEntryType(48).setSupportedCamera(2);
            menuResources = new int[]{0,1,3,4,5};
            register.registerFunction(new ProFunctionExtension(functionConfig,
                            menuResources,
                            false),
                    pluginConfig);
            // This one is bound by mode types rather than one mode class, so it applies to every
            // single-capture or video-capture mode.
            functionConfig = FunctionConfiguration.newInstance()
                    .setName("reset_dm_param_extension").setSupportedModeTypes(EnumSet.of(ModeType
                            .SINGLE_CAPTURE,ModeType.VIDEO_CAPTURE)
                            )
                    .setSupportedEntryType(48).setSupportedCamera(2);
            register.registerFunction(new ApertureFunction(functionConfig),
                    pluginConfig);
        }
    }
}
