/*
 * Forwards touch-exploration state changes from the accessibility manager, passing the holder
 * given at construction and the new enabled flag to the static
 * TreasureBoxSlidePanelHolder.applySliderClickable.
 */
package ui.treasurebox;

import android.view.accessibility.AccessibilityManager;

import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxSlidePanelHolder;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final TreasureBoxSlidePanelHolder panelHolder;

    public TouchExplorationListener(TreasureBoxSlidePanelHolder treasureBoxSlidePanelHolderHolder) {
        this.panelHolder = treasureBoxSlidePanelHolderHolder;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        TreasureBoxSlidePanelHolder.applySliderClickable(this.panelHolder, enabled);
    }
}
