/*
 * Runnable that reports a take-picture failure to the surface view's listener, if one is set when
 * it runs; otherwise nothing happens.
 */
package com.huawei.rapidcapture;

public final class TakePictureFailureNotifier implements Runnable {
    public final AbstractCameraSurfaceView view;

    public TakePictureFailureNotifier(AbstractCameraSurfaceView singleCameraSurfaceView) {
        this.view = singleCameraSurfaceView;
    }

    @Override
    public final void run() {
        AbstractCameraSurfaceView.Listener listener = this.view.listener;
        if (listener != null) {
            listener.onTakePictureFailure();
        }
    }
}
