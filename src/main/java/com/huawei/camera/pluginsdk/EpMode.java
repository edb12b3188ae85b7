/*
 * Contract for a camera mode plugin: it describes itself as Data, is activated and deactivated
 * inside a ModeEnvironment, processes Data and answers through an OnDataCallback, and starts and
 * stops recording.
 */
package com.huawei.camera.pluginsdk;

import android.content.Context;

import com.huawei.pluginmanager.IPlugin;

import javax.annotation.Nonnull;

public interface EpMode extends IPlugin {
    @Nonnull
    Data getAttrs(@Nonnull Context context);

    Data active(@Nonnull ModeEnvironment modeEnvironment);

    boolean deactive(@Nonnull ModeEnvironment modeEnvironment);

    boolean process(@Nonnull Data data, @Nonnull OnDataCallback onDataCallback);

    boolean startRecord(@Nonnull Data data);

    boolean stopRecord(@Nonnull Data data);
}
