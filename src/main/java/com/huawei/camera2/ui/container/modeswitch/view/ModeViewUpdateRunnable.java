/*
 * A Runnable that does a layout change later on the UI thread: type 0 reorders a ModeIndicator's
 * children, and any other type updates a VideoFpsResShowTextView. The view and flag are kept until
 * run.
 */
package com.huawei.camera2.ui.container.modeswitch.view;

import android.widget.LinearLayout;

import com.huawei.camera2.ui.element.VideoFpsResShowTextView;

public final class ModeViewUpdateRunnable implements Runnable {
    public final int dispatchType;
    public final LinearLayout targetView;
    public final boolean enabled;

   /**
    * create new runnable
    *
    * @param targetView View
    * @param enabled boolean
    * @param dispatchType 0 for ModeIndicator, otherwise VideoFpsResShowTextView
    */
    public ModeViewUpdateRunnable(LinearLayout targetView, boolean enabled,int dispatchType) {
        this.dispatchType=dispatchType;
        this.targetView = targetView;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        // targetView is cast according to the type, so its real class must match the dispatch type
        // or run throws ClassCastException.
        switch (dispatchType){
            case 0:
                ModeIndicator.runChildIndexUpdate((ModeIndicator)this.targetView, this.enabled);
                break;
            default:
                // Any type other than 0 goes here, including values no caller uses.
                VideoFpsResShowTextView.updateFpsTextClickable((VideoFpsResShowTextView)this.targetView, this.enabled);
        }
    }

}
