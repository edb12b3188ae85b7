package com.huawei.camera.device.callback;

import android.graphics.Bitmap;
import android.location.Location;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.storage.StorageService;

/**
 * Mode callback interface.
 * <P>
 * Define the taking picture related interfaces, only using internal module in
 * Camera.
 */

public interface ICaptureCallback {
    /**
     * Define the interface for post-processing<BR>
     */
    public interface AsynProcessor {
        /**
         * Process the capture data<BR>
         * [Function]:<BR>
         * Process the capture data<BR>
         * [Parameters]:<BR>
         * ImageSaveInformation imageSaveInfo: the ImageSaveInformation
         * [ReturnValue]:<BR>
         * byte[]: the data need to save<BR>
         */
        public byte[] onProcess(StorageService.ImageSaveInformation imageSaveInfo);
    }

    /**
     * Define the interface for pre-processing<BR>
     */
    public interface PreProcessor {
        /**
         * Process the input capture data<BR>
         * [Function]:<BR>
         * Process the input capture data<BR>
         * [Parameters]:<BR>
         * byte[] src: the input capture data<BR>
         * [ReturnValue]:<BR>
         * byte[]: the output capture data, if the output capture data is null,
         * move to next pre-processor <BR>
         */
        public byte[] onPreProcess(byte[] src);
    }

    /**
     * Define the interface for post-processing<BR>
     */
    public interface PostProcessor {
        /**
         * Post process the input capture data<BR>
         * [Function]:<BR>
         * Post process the input capture data<BR>
         * [Parameters]:<BR>
         * byte[] src: the input capture data<BR>
         * [ReturnValue]:<BR>
         * byte[]: the output capture data, if the output capture data is null,
         * move to next pre-processor <BR>
         */
        public byte[] onPostProcess(byte[] src);
    }

    /**
     * Get the CameraContext instance<BR>
     * [Function]:<BR>
     * Get the CameraContext instance<BR>
     * [Parameters]:<BR>
     * void<BR>
     * [ReturnValue]:<BR>
     * CameraContext: the CameraContext instance<BR>
     */
    public CameraContext getCameraContext();

    /**
     * Set interrupted status of the capture callback<BR> [Function]:<BR> Set
     * interrupted status of the capture callback<BR> [Parameters]:<BR> void<BR>
     * [ReturnValue]:<BR> void<BR>
     */
    public void setInterruptMode(int interMode);

    /**
     * Get interrupted mode of the capture callback<BR> [Function]:<BR> Get
     * interrupted mode of the capture callback<BR> [Parameters]:<BR> void<BR>
     * [ReturnValue]:<BR> interrupted mode<BR>
     */
    public int getInterruptMode();

    /**
     * Get interrupted status of the capture callback<BR> [Function]:<BR> Get
     * interrupted status of the capture callback<BR> [Parameters]:<BR> void<BR>
     * [ReturnValue]:<BR> the interrupted mode is wait mode and overtime<BR>
     */
    public boolean isInterrupt();

    /**
     * Get the location<BR> [Function]:<BR> Get the location<BR> [Parameters]:<BR>
     * void<BR> [ReturnValue]:<BR> the location<BR>
     */
    public Location getLocation();

    /**
     * Get the path to save the capture data<BR> [Function]:<BR> Get the path to
     * save the capture data<BR> [Parameters]:<BR> void<BR> [ReturnValue]:<BR>
     * the path to save the capture data<BR>
     */
    public String getSavePath();

    /**
     * If need to insert the captured data to MediaStore<BR> [Function]:<BR> If
     * then insert the captured data to MediaStore<BR> [Parameters]:<BR> void
     * <BR> [ReturnValue]:<BR> true: need to insert the captured data to
     * MediaStore<BR>
     */
    public boolean isAddToMediaStore();

    /**
     * Get the title of the captured data<BR> [Function]:<BR> Get the title of
     * the captured data<BR> [Parameters]:<BR> void<BR> [ReturnValue]:<BR> the
     * title of the captured data<BR>
     */
    public String getTitle(int id);

    /**
     * Add the title for captured data<BR> [Function]:<BR> Add the title for
     * captured data<BR> [Parameters]:<BR> String title: the title to be added
     * <BR> [ReturnValue]:<BR> void<BR>
     */
    public void addTitle(String title);

    /**
     * add a post processor for post processor chain<BR> [Function]:<BR> add a
     * post processor for post processor chain<BR> [Parameters]:<BR> PostProcessor
     * postProcessor: post processor to be added<BR> [ReturnValue]:<BR> void
     * <BR>
     */
    public void addPostProcessor(PostProcessor postProcessor);

    /**
     * Process the capture data<BR> [Function]:<BR> Process the capture data
     * which maybe totally different with the capture request<BR> [Parameters]:<BR>
     * ImageSaveInformation imageSaveInfo: the ImageSaveInformation<BR>
     * [ReturnValue]:<BR> true: processed successfully<BR>
     */
    public boolean onProcessCaptureData(StorageService.ImageSaveInformation imageSaveInfo);

    /**
     * Called for each pre-processor in pre-processor chain<BR> [Function]:<BR>
     * Called for each pre-processor in pre-processor chain, make the possible
     * pre-processing before processing the captured data<BR> [Parameters]:<BR>
     * byte[] src: the input capture data<BR> [ReturnValue]:<BR> the output
     * capture data, if the output capture data is null, move to next
     * pre-processor<BR>
     */
    public byte[] onPreprocessCaptureData(byte[] src);

    /**
     * return post processor for thumbnail<BR> [Function]:<BR> return post
     * processor for thumbnail<BR> [Parameters]:<BR> Bitmap src: the source
     * Bitmap for thumbnail<BR> [ReturnValue]:<BR> the disposed Bitmap<BR>
     */
    public Bitmap postProcessThumbnail(Bitmap src);

    /**
     * get the finish on pause state<BR> [Function]:<BR> get the finish on pause
     * state<BR> [Parameters]:<BR> void<BR> [ReturnValue]:<BR> the finish on
     * pause state<BR>
     */
    public boolean finishOnPause();

    /**
     * on Capture finished<BR> [Function]:<BR> on Capture finished<BR> [Parameters]:<BR>
     * void<BR> [ReturnValue]:<BR> void<BR>
     */
    public void onCaptureFinished();

    /**
     * the best photo index of QuickShot<BR> [Function]:<BR> the best photo index
     * of QuickShot<BR> [Parameters]:<BR> int bestPhotoIndex: the best photo
     * index<BR> [ReturnValue]:<BR> void<BR>
     */
    public void onBestPhotoIndex(int bestPhotoIndex);

    /**
     * the thumbnail of QuickShot and ContinuousShutter<BR> [Function]:<BR> the
     * thumbnail of QuickShot and ContinuousShutter<BR> [Parameters]:<BR> Bitmap
     * thumbnailBitmap: the thumbnail<BR> [ReturnValue]:<BR> void<BR>
     */
    public void onThumbnail(Bitmap thumbnailBitmap);

    /**
     * the count of captured data and post processed data of
     * QuickShot<BR> [Function]:<BR> the count of captured data and post processed
     * data of QuickShot<BR> [Parameters]:<BR> int capturedCount: the count of
     * captured data<BR> int postProcessedCount: the count of post processed
     * data of QuickShot<BR> [ReturnValue]:<BR> void<BR>
     */
    public void onFakeDataReport(int capturedCount, int postProcessedCount);
}
