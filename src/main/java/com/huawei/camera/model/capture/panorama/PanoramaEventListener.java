package com.huawei.camera.model.capture.panorama;

/**
 * 
 * Describer contain some callback methods during stitch algorithm.
 */
public interface PanoramaEventListener {
    /**
     * Called when the stitch algorithm have created the actual panorama image.
     */
    public abstract void onPanoramaFinished();

    /**
     * Called when the stitch algorithm have created the extending panorama image.
     */
    public abstract void onPanoramaStopped();

    /**
     * Called when the stitch algorithm was canceled.
     */
    public abstract void onPanoramaCanceled();

    /**
     * Called when the stitch algorithm is ready to take a still image.
     */
    public abstract void onCaptureAvailable();

}
