/*
 * Answers the half-fold animation hook by always supplying a callback, so a UI type change without
 * animation is handled by UiTypeChangedListener, which refreshes this layout directly.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;

import java.util.Optional;

final class EffectBarNoAnimNotify implements IfHalfFoldAnimNotify {
    final EffectBarLayout layout;

    EffectBarNoAnimNotify(EffectBarLayout layout1) {
        layout = layout1;
    }

    @Override
    public Optional<OnUiTypeChangedCallback> withNoAnim(UiType oldUiType, UiType newUiView) {
        return Optional.of(new UiTypeChangedListener(this));
    }
}
