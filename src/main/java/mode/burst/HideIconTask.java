/*
 * Hides the burst icon view; BurstPhotoMode posts this to the UI thread during active.
 */
package mode.burst;

import android.view.View;

final class HideIconTask implements Runnable {
    final BurstPhotoMode burstMode;

    HideIconTask(BurstPhotoMode bp) {
        this.burstMode = bp;
    }

    @Override
    public final void run() {
        this.burstMode.iconView.setVisibility(View.GONE);
    }
}
