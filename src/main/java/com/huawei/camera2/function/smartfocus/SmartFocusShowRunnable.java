package com.huawei.camera2.function.smartfocus;

import android.view.View;

/**Shows the smart focus tip.
*
*/
final class SmartFocusShowRunnable implements Runnable {

    /**
    * Creates the runnable.
    *
    * @param extension extension
    */
    SmartFocusShowRunnable(SmartFocusExtension extension) {
       this.outer = extension;
    }

    @Override
    public final void run() {
        // Changes view visibility, so this runnable is meant to be posted to the UI thread.
        outer.smartFocusTip.setVisibility(View.VISIBLE);
    }

    final SmartFocusExtension outer;
}
