/*
 * Forwards touch-exploration state changes to the announcer's screenReadMode. That mode gates its
 * debug logging.
 */
package app.animation;

import android.view.accessibility.AccessibilityManager;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final FaceAccessibilityAnnouncer owner;

    public TouchExplorationListener(FaceAccessibilityAnnouncer owner2) {
        this.owner = owner2;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        // Goes through the static setter because screenReadMode is private to the announcer.
        FaceAccessibilityAnnouncer.setScreenReadMode(this.owner, enabled);
    }
}
