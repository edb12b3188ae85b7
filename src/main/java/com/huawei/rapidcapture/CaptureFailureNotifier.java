/*
 * Runnable that reports a picture failure to the surface view's listener, if one is set when it
 * runs; otherwise it does nothing.
 */
package com.huawei.rapidcapture;

public final class CaptureFailureNotifier implements Runnable {
    public final AbstractCameraSurfaceView view;

    public CaptureFailureNotifier(AbstractCameraSurfaceView singleCameraSurfaceView) {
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
