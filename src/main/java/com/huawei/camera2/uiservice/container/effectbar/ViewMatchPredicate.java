/*
 * Matches toggle entries by identity. An item passes only if its toggleView is this exact View
 * object, and every item must be a ToggleEntry.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import android.view.View;

import java.util.function.Predicate;

public final class ViewMatchPredicate implements Predicate {
    public final View view;

    public ViewMatchPredicate(View view1) {
        view = view1;
    }

    @Override
    public boolean test(Object item) {
        EffectBarToggleHolder.ToggleEntry toggle = (EffectBarToggleHolder.ToggleEntry) item;
        return toggle.toggleView == view;
    }
}
