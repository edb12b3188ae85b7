/*
 * Runnable that asks the surface view to play its shutter sound, through the static
 * playShutterSound, when run.
 */
package com.huawei.rapidcapture;

public final class SurfaceReleaseTask implements Runnable {
    public final AbstractCameraSurfaceView view;

    public SurfaceReleaseTask(AbstractCameraSurfaceView singleCameraSurfaceView) {
        this.view = singleCameraSurfaceView;
    }

    @Override
    public final void run() {
        AbstractCameraSurfaceView.playShutterSound(this.view);
    }
}
