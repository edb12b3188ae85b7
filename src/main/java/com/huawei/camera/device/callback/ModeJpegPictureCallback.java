package com.huawei.camera.device.callback;

import android.hardware.Camera;

/**
 * Define the interfaces to process the picture stored<BR>
 */
public interface ModeJpegPictureCallback {
    /**
     * Define store method to save pictures
     *
     * @param camera the camera instance now running
     * @param data the bytes of photo
     * @param exifOrientation the value of Exif Orientation
     * @param softParam = 1 express super resolution picture 2 is mProcessed 3 is
     *        smooth 4 is mProcessOnFinish
     * @param isHdr if it is HDR mode
     * @param hasDeptInfo if it has DeptInfo
     */
    public void store(Camera camera, byte[] data, int exifOrientation, int softParam, boolean isHdr,
            boolean hasDeptInfo);

    /**
     * Get the interrupt mode of callback<BR>
     *
     * @return the mode of interrupt<BR>
     */
    public int getInterruptMode();

    /**
     * Set interrupt mode of callback<BR>
     *
     * @param Interruptmode State of interrupt<BR>
     */
    public void setInterruptMode(int Interruptmode);

    /**
     * Is the process interrupted<BR>
     *
     * @return if the process is interrupted<BR>
     */
    public boolean isInterrupt();

    /**
     * Called when get smart scene report from camera driver<BR>
     *
     * @param sceneId the id of smart scene<BR>
     */
    public void onSelroNiaReport(byte sceneId);

    /**
     * The process of callback when will be paused<BR>
     *
     * @return true<BR>
     */
    public boolean finishOnPause();

    /**
     * The process when the capture process is finished<BR>
     *
     * @return VOID<BR>
     */
    public void onCaptureFinished();

    /**
     * Best photo index for QuickShot only<BR>
     *
     * @param bestIndex The best photo index<BR>
     */
    public void onBestPhotoIndex(int bestIndex);

    /**
     * Report fake data for fast shot
     */
    public void onFakeDataReport();

    /**
     * Called while captured data is all fake data<BR>
     *
     * @return true, while the last received is all fake data<BR>
     */
    public boolean isAllFakeDataReported();

    /**
     * Called while captured data is all post data<BR>
     *
     * @return true, while the last received is all post data<BR>
     */
    public boolean isAllPostDataReported();

    /**
     * Called by PostJpegPictureCallback when a frame is recognised as a quick thumbnail. The frame
     * goes no further, so it is never stored or counted as fake data. Implementations receive the
     * raw marked bytes rather than a decoded image.
     */
    public void doQuickThumbnail(byte[] data);
}
