/*
 * Runnable that hides only the extension's tips view. The icon and tipsVisible are left as they
 * are, and sceneTips must be non-null when it runs.
 */
package app.intelligence;

import android.view.View;

final class HideTipsRunnable implements Runnable {
    final IntelligenceSceneExtension extension;

    HideTipsRunnable(IntelligenceSceneExtension extension) {
        this.extension = extension;
    }

    @Override
    public final void run() {
        extension.sceneTips.setVisibility(View.GONE);
    }
}
