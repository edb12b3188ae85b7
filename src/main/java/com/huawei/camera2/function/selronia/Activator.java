/*
 * Registers the smart-scene extension functions with the plugin register when the builtin plugin
 * starts. It reads the post-processing mode lists from the camera ability, and if that array is
 * null it registers nothing. When the first list is empty, PhotoMode is added to the shared mode
 * list. Otherwise a separate host extension bound to PhotoMode and BeautyMode is registered. The
 * public modes are then appended, the main extension is registered with the gathered list, and the
 * list is cleared for the next start call.
 */
package com.huawei.camera2.function.selronia;

import app.selronia.SelroNiaFunction;
import app.selronia.SelroNiaSubFunction;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;

import mivovia.material.HwCameraAdapterWrap;

import java.util.ArrayList;
import java.util.List;

public class Activator implements BuiltinPluginActivator {
    private static final String TAG = "SelroNiaService_Activator";

    private final String[] publicModeLists = {
            "com.huawei.camera2.mode.beauty.BeautyMode",
            "com.huawei.camera2.mode.beauty.SmartBeautyMode",
            "com.huawei.camera2.mode.whiteblack.WhiteBlackMode"
    };

    /**
     * Working list shared by start and the two helpers. It is filled during start and emptied at
     * its end. The capacity of 10 is only an initial size, not a limit.
     */
    private ArrayList<String> modeList = new ArrayList<>(10);
    private void clearModeList() {
        modeList.clear();
    }

    private void initPublicList() {
        for (String modeId : publicModeLists) {
            modeList.add(modeId);
        }
    }

    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        PluginConfig selroNiaServiceConfig =
                new PluginConfig("com.huawei.camera2.function.selronia.SelroNiaService", "1.0.0");

        List<String>[] postModes = HwCameraAdapterWrap.getCameraAbility().getPostProcessModes();
        if (postModes == null) {
            Log.error(TAG, "postModes is null,return");
            return;
        }
        // Index 0 of the ability array must exist. An empty first list means PhotoMode is served
        // by the main extension rather than by the host extension.
        if (CollectionUtil.isEmptyCollection(postModes[0])) {
            modeList.add("com.huawei.camera2.mode.photo.PhotoMode");
        } else {
            FunctionConfiguration selroNiaHostExtesionConfig = FunctionConfiguration.newInstance()
                    .setName("service_host_smart_scene_extension")
                    .setSpecificSupportedMode(new String[]{
                            "com.huawei.camera2.mode.photo.PhotoMode",
                            "com.huawei.camera2.mode.beauty.BeautyMode"
                    })
                    .setPersistType("persist_never");
            register.registerFunction(new SelroNiaSubFunction(selroNiaHostExtesionConfig),
                    selroNiaServiceConfig);
        }

        initPublicList();

        // If the first post-process list was empty, the specific modes are PhotoMode plus the
        // three public modes (four entries). Otherwise they are only the three public modes.
        // toArray copies the entries, so clearing modeList afterwards does not change this
        // configuration.
        FunctionConfiguration selroNiaExtensionConfig = FunctionConfiguration.newInstance()
                .setName("smart_scene_extension")
                .setSpecificSupportedMode(modeList.toArray(new String[modeList.size()]))
                .setPersistType("persist_never");
        register.registerFunction(new SelroNiaFunction(selroNiaExtensionConfig), selroNiaServiceConfig);

        // Without this clear, a second start call would append the same modes again. The early
        // return above happens before anything is added, so it leaves the list empty too.
        clearModeList();
    }
}
