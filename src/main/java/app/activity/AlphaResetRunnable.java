/*
 * Sets the held view fully opaque, alpha 1.0, each time it is run.
 */
package app.activity;

import android.view.View;

public final class AlphaResetRunnable implements Runnable {
    public final View view;

    public AlphaResetRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.setAlpha(1.0f);
    }
}
