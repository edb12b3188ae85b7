/*
 * Holds its announcer and, on each touch-exploration toggle, calls the announcer's static
 * setScreenReadMode with that instance and the new flag, so screen-reader state is kept per
 * announcer.
 */
package app.syvetor;

import android.view.accessibility.AccessibilityManager;

/**
 * Forwards touch exploration state changes to the eye location announcer.
 *
 */
public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final EyeLocationAnnouncer owner;

    public TouchExplorationListener(EyeLocationAnnouncer eyeLocationAnnouncer) {
        owner = eyeLocationAnnouncer;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean isMode) {
        EyeLocationAnnouncer.setScreenReadMode(owner, isMode);
    }
}
