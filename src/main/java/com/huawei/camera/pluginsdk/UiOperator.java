/*
 * Lets a mode drive the camera screen: it places and removes views in named areas, shows toasts
 * and tip text, shows a tagged full-screen view and hides it, and toggles a black screen.
 */
package com.huawei.camera.pluginsdk;

import android.view.View;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface UiOperator {
    void addViewIn(@Nonnull View view, @Nonnull String area);

    void removeViewIn(@Nonnull View view, @Nonnull String area);

    void showToast(@Nullable String text);

    void showTipText(@Nullable String text);

    void showFullscreenView(@Nonnull View view, @Nonnull String tag);

    void hideFullScreenView();

    void enableBlackScreen();

    void disableBlackScreen();
}
