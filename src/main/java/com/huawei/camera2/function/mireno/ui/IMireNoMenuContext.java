package com.huawei.camera2.function.mireno.ui;

import android.content.Context;

/**
 * MireNoMenuContext
 *
 */

public interface IMireNoMenuContext {

    /**
     * Get context
     *
     * @return Result
     */
    Context getContext();

    /**
     * Get current mode name
     *
     * @return current mode name
     */
    String getModeName();
}
