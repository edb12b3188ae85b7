/*
 * Contract for a panorama engine that takes frames from an image listener or as byte arrays, and
 * handles capture, interruption, orientation and teardown.
 */
package com.huawei.camera2.mode.panorama;

import android.media.ImageReader;

public interface IPanoramaInterface {
    public void deactive();
    public boolean onCapture();
    public void onInterrupt();
    public void onOrientationChanged(int orientation);
    public ImageReader.OnImageAvailableListener getImageAvailableListener();
    public void closeAlgo();
    public void destroy();
    public void captureFrameHandle(byte[] data);
}
