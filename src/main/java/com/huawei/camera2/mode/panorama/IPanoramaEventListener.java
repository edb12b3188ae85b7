/*
 * Callback contract that reports when panorama capture becomes available and how it ends.
 */
package com.huawei.camera2.mode.panorama;

public interface IPanoramaEventListener {
    public void onCaptureAvailable();

    public void onPanoramaFinished();

    public void onPanoramaCanceled();

    public void onPanoramaStopped();
}
