/*
 * Runs a deferred task chosen by type. Type 0 prepares the registered modes, but only on noh or
 * nop products. Any other type records that the supermacro entry tips were shown.
 */
package com.huawei.camera.controller;

import app.plugin.cache.ModeRegistry;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

public final class TipsTaskRunnable implements Runnable
{
    public final int type;

    public TipsTaskRunnable(int id) {
        type = id;
    }

    public void run() {
        switch(type) {
            case 0:
                // On other products type 0 does nothing.
                if ((CustomConfigurationUtil.isNohProduct()) || (CustomConfigurationUtil.isNopProduct())) {
                    ModeRegistry.prepareModes();
                }
                return;

            default:
                Log.info("c", "show tips");
                // Stored under the persist_never_restore group, the same group used elsewhere for
                // one-time flags.
                PreferencesUtil.writeString(
                        "persist_never_restore",
                        "supermacro_entry_tips",
                        "has_shown");
        }
    }

}
