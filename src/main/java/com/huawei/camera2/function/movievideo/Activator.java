/*
 * Registers two functions under one plugin configuration. The first is an extension that enables
 * the movie video feature in seven listed video-type modes, with persist type persist_forever. The
 * second is a companion function scoped to the single-capture and video-capture mode types. Both
 * use entry type 48.
 */
package com.huawei.camera2.function.movievideo;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;

import java.util.EnumSet;

import app.valtalio.AiMovieFunction;
import app.valtalio.AiMovieVideoExtension;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {

        PluginConfig pluginConfig =
                new PluginConfig("com.huawei.camera2.function.movievideo.MovieVideoService",
                "1.0.0");

        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                .setName("enable_movie_video_extension")
                .setPersistType("persist_forever")
                .setSpecificSupportedMode(new String[] {"com.huawei.camera2.mode.video.VideoMode",
                        "com.huawei.camera2.mode.provideo.ProVideoMode",
                        "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode",
                        "com.huawei.camera2.mode.dalledex.DalleDexVideoMode",
                        "com.huawei.camera2.mode.supermacro.SuperMacroVideoMode",
                        "com.huawei.camera2.mode.video.VlogToolVideo",
                        "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode"})
                .setSupportedEntryType(48);
        // Registration happens before the variable is reassigned, and the next newInstance call
        // starts a separate builder, so the first function keeps its own configuration.
        register.registerFunction(new AiMovieVideoExtension(functionConfiguration), pluginConfig);

        // The disabling function is scoped by mode type instead of by a list of mode names, and it
        // sets no persist type, unlike the enabling one.
        functionConfiguration = FunctionConfiguration.newInstance()
                .setName("disable_movie_video_extension")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.VIDEO_CAPTURE))
                .setSupportedEntryType(48);
        register.registerFunction(new AiMovieFunction(functionConfiguration), pluginConfig);
    }
}
