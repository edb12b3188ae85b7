/*
 * Operations PanoramaMode forwards to its panorama backend: orientation changes, interrupts,
 * starting capture and closing the algorithm.
 */
package com.huawei.camera.model.capture.panorama;

public interface PanoramaInterface {
    public void onOrientationChanged(int orientation);

    public void onInterrupt();

    public boolean onCapture();

    public void closeAlgo();
}
