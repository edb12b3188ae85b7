/*
 * Finishes each captured photo for the storage service by pairing the image with a capture time
 * and title, recording the preferred save path and handing a quick thumbnail to the storage layer.
 * handleImage takes the oldest queued capture time and its title from collections kept by the
 * parent class. It writes the storagePath field and then calls processThumbnail, which reads that
 * field together with currentLocation and mode. A sticky GPS subscription keeps currentLocation
 * current, and setJpegFileName pushes the full JPEG path into the capture request as UTF-8 bytes.
 */
package com.huawei.camera2.function.storage;

import app.support.text.util.LogHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.storageservice.JpegFileData;
import com.huawei.camera2.storageservice.JpegFileDataManager;
import com.huawei.camera2.storageservice.PendingProcessThumbnail;
import com.huawei.camera2.storageservice.StorageQuickThumbnailManager;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.storageservice.UriPrepareThreadFactory;
import com.huawei.camera2.storageservice.UriPrepareThread;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PathMatchUtil;
import com.huawei.camera2.utils.QuickThumbnailUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import java.nio.charset.Charset;

import org.greenrobot.eventbus.Subscribe;

/**
 * Extension to handle photo shoot for storage service
 */
public class StorageServiceHostPhotoExtension extends StoragePostProcessPhotoExtension {
    private static final String TAG = LogHelper.buildWithClassName(StorageServiceHostPhotoExtension.class, LogHelper.newBuilder("OSGI_NCAM_"));

    /**
     * Instantiates a new Storage service host photo extension
     *
     * @param context the context
     * @param functionConfiguration the function configuration
     */
    public StorageServiceHostPhotoExtension(Context context, FunctionConfiguration functionConfiguration) {
        super(context, functionConfiguration);
    }

    @Override
    protected void handleImage(@NonNull CaptureData data) {
        int imageWidth = data.getWidth();
        int imageHeight = data.getHeight();
        // Width and height are swapped when the JPEG is rotated a quarter turn, so the recorded
        // size matches the upright image: orientation 90 or 270 leaves a remainder of 90 and turns
        // 4000x3000 into 3000x4000, while 0 and 180 keep it.
        if (data.getJpegOrientation()%180 == 90){
            imageWidth = data.getHeight();
            imageHeight = data.getWidth();
        }
        LogHelper.logCount("captureTimeQueue size = ", captureTimeQueue.size(), TAG);
        // Capture times are consumed oldest first, one per image; when none is queued the result
        // is null, and the current time with a freshly generated title is used instead.
        Long dateTaken = captureTimeQueue.poll();
        String title;

        if (dateTaken == null) {
            Log.debug(TAG, "get title()== null");
            dateTaken = System.currentTimeMillis();
            title = StorageUtil.getPhotoTitle(dateTaken);
        } else {
            title = captureTimeAndTitleMap.get(dateTaken);
            if (title == null) {
                Log.debug(TAG, "get title(),title == null");
                title = StorageUtil.getPhotoTitle(dateTaken);
            } else {
                // The title entry is dropped once used, so the map holds only captures still
                // waiting for their image.
                captureTimeAndTitleMap.remove(dateTaken);
            }
        }

        String realStoragePath = storageService.getCameraPreferStoragePath();
        // The storagePath field must be set here, before processThumbnail runs, because it becomes
        // the save path of the pending thumbnail.
        storagePath = realStoragePath;

        // Process the quick thumbnail.
        processThumbnail(data, title, dateTaken, imageWidth, imageHeight);
    }

    private void processThumbnail(CaptureData data, String title,Long dateTaken, int imageWidth,int imageHeight) {
        String imagePath = data.getPath();
        String quickThumbnailFileTitle = PathMatchUtil.getQuickThumbnailFileTitle(imagePath);
        Log.debug(TAG, "image post process, quickThumbnailFileTitle is " + quickThumbnailFileTitle
                + ", imagePath = " + imagePath);
        // When the image path carries a quick thumbnail name, that name replaces the title. Any
        // JPEG record stored under it supplies the capture time and is then removed, so it is used
        // only once.
        if (!TextUtils.isEmpty(quickThumbnailFileTitle)) {
            JpegFileData oldDataJpegFileData = JpegFileDataManager.instance().findJpegFileData(quickThumbnailFileTitle);
            if (oldDataJpegFileData != null) {
                dateTaken = oldDataJpegFileData.getDateTaken();
                Log.info(TAG, "image post process,currentDataTaken is " + dateTaken);
                JpegFileDataManager.instance().removeJpegFileData(quickThumbnailFileTitle);
            }
            title = quickThumbnailFileTitle;
        }

        // Thumbnail work runs only when processThumbnailPath rejects the path; in either case the
        // capture data's bitmap is cleared at the end.
        if (!PathMatchUtil.processThumbnailPath(imagePath)) {
            PendingProcessThumbnail pendingProcessThumbnail = new PendingProcessThumbnail()
                    .setTitle(title)
                    .setSavePath(storagePath)
                    .setDataTaken(dateTaken)
                    .setWidth(imageWidth)
                    .setHeight(imageHeight)
                    .setIsBurst(false)
                    .setBurstPhotoTag(null)
                    .setLocation(currentLocation)
                    .setIsInDocRecog(null)
                    .setModeName(mode.getModeName());

            // The URI-preparing thread is looked up by the quick thumbnail name, which is empty or
            // null when the path carried none.
            UriPrepareThread instance = UriPrepareThreadFactory.instance(quickThumbnailFileTitle);
            instance.prepareUri(context.getApplicationContext().getContentResolver(),
                    0, pendingProcessThumbnail);

            QuickThumbnailUtil.ThumbnailBitmapInfo bitmapInfo = new QuickThumbnailUtil.ThumbnailBitmapInfo();
            // The thumbnail bitmap is requested at 540 by 540 and built from the capture data with
            // its JPEG orientation and mirroring applied.
            bitmapInfo.setWidth(540);
            bitmapInfo.setHeight(540);
            Bitmap bitmap = QuickThumbnailUtil.getThumbnailBitmap(data, data.getJpegOrientation(),
                    data.isShouldMirror(), bitmapInfo, false);
            StorageQuickThumbnailManager.getInstance().set(bitmap, title,
                    context.getApplicationContext().getContentResolver(), QuickThumbnailUtil.getThumbnailColorSpace(data));
        }
        data.setThumbnailBitmap(null);
        LogHelper.logConcat("Image post process, title=", title, TAG);
    }

    @Override
    @Subscribe(sticky = true)
    public void onGpsLocationChanged(@NonNull GlobalChangeEvent.GpsLocationChanged event) {
        // A sticky subscription also delivers the last posted location at registration, so
        // currentLocation is filled even when the fix arrived earlier.
        currentLocation = event.getLocation();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // Reports the extension as usable for every camera, whatever its characteristics.
        return true;
    }

    @Override
    protected void setJpegFileName() {
        Log.info(TAG, "setJpegFileName");
        JpegFileData info = JpegFileDataManager.instance().getCurrentJpegFileData();
        if (info != null) {
            String photoTitle = info.getPhotoTitle();
            // This local shadows the storagePath field and stays null when no storage service is
            // attached.
            String storagePath = null;
            LogHelper.logAppended("photoTitle is ", photoTitle, TAG);
            if (storageService != null) {
                storagePath = storageService.getCameraPreferStoragePath();
            }
            // file name is the storage path, the photo title and ".jpg"
            String fileName = LogHelper.concatThree(storagePath, photoTitle, ".jpg");
            //set jpeg filename
            if (!TextUtils.isEmpty(photoTitle)) {
                // Copying the mode field to a local lets one null check cover its use; with no
                // mode, nothing is set.
                Mode fragMode = mode;
                if (fragMode != null) {
                    // The path is encoded as UTF-8 bytes and stored under the JPEG file name key
                    // of the capture flow.
                    fragMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_JPEG_FILE_NAME, fileName.getBytes(Charset.forName("UTF-8")));
                }
            }
        } else {
            // Without a current JPEG record, no file name is set here.
            Log.error(TAG, "current jpeg filename is null");
        }
    }
}
