/*
 * Hands every touch on the attached view to EffectBarLayout.handleTouchEvent for the stored
 * layout, whose result decides whether the event is consumed.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import android.view.MotionEvent;
import android.view.View;

public final class EffectBarTouchListener implements View.OnTouchListener {
    public final EffectBarLayout layout;

    public EffectBarTouchListener(EffectBarLayout layout1) {
        layout = layout1;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return EffectBarLayout.handleTouchEvent(layout, event);
    }
}
