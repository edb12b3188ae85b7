/*
 * Gives an active mode its Context, which way the camera faces, and the UI operator.
 */
package com.huawei.camera.pluginsdk;

import android.content.Context;

import javax.annotation.Nonnull;

public interface ModeEnvironment {
    @Nonnull
    Context getContext();

    boolean isFrontCamera();

    @Nonnull
    UiOperator getUi();
}
