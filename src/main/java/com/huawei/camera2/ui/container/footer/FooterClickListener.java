/*
 * Routes a click by the type set at construction: type 0 calls RecordingControlBar's switch-camera
 * click, and any other type toggles an EffectBarSlidePanelHolder for screen readers.
 */
package com.huawei.camera2.ui.container.footer;

import android.view.View;
import android.widget.LinearLayout;

import com.huawei.camera2.uiservice.container.effectbar.EffectBarSlidePanelHolder;

/**
 * Click listener for footer.
 */
public final class FooterClickListener implements View.OnClickListener {
    public final int type;
    public final LinearLayout view;

    public FooterClickListener(LinearLayout view, int type) {
        this.type = type;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // The held layout must be the class its type selects, or the cast throws
        // ClassCastException at click time.
        switch (this.type) {
            case 0:
                ((RecordingControlBar) this.view).onSwitchCameraClicked(view);
                return;
            default:
                EffectBarSlidePanelHolder.toggleForScreenReader((EffectBarSlidePanelHolder) this.view);
                return;
        }
    }
}
