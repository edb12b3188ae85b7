/*
 * Names photos taken through the capture flow and finishes each saved JPEG by giving it a title, a
 * taken date and a quick thumbnail. setJpegFileName sends the target file path of the current
 * JpegFileData to the capture pipeline. saveJpegImage takes titles and times queued by the
 * JpegStorageBase parent, then registers a PendingProcessThumbnail for URI preparation and shows a
 * 540x540 quick thumbnail. The location cached from sticky GPS events goes into that pending
 * thumbnail.
 */
package com.huawei.camera2.function.storage;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.LogHelper;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.storageservice.JpegFileData;
import com.huawei.camera2.storageservice.JpegFileDataManager;
import com.huawei.camera2.storageservice.PendingProcessThumbnail;
import com.huawei.camera2.storageservice.StorageQuickThumbnailManager;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.storageservice.UriPrepareThreadFactory;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PathMatchUtil;
import com.huawei.camera2.utils.QuickThumbnailUtil;

import app.ui.CaptureMetadataKeys;

import java.nio.charset.Charset;

import org.greenrobot.eventbus.Subscribe;

/**
 * Jpeg post processor.
 * <br>
 */
public final class JpegPostProcessor extends JpegStorageBase {
    private static final String TAG = "k";

    public JpegPostProcessor(FunctionConfiguration stateCallback) {
        super(stateCallback);
    }

    /**
     * Builds the file path from the preferred storage path, the current photo title and ".jpg".
     * With no current JpegFileData it only logs an error, and the capture flow keeps whatever
     * filename parameter it had.
     */
    @Override
    protected void setJpegFileName() {
        Log.info(TAG, "setJpegFileName");
        JpegFileData fileData = JpegFileDataManager.instance().getCurrentJpegFileData();
        if (fileData != null) {
            String title = fileData.getPhotoTitle();
            LogHelper.debugLog("photoTitle is ", title, TAG);
            String cameraDefaultPath = storageService2 != null ? storageService2.getCameraPreferStoragePath() : null;
            String path = cameraDefaultPath + title + ".jpg";
            // The path is passed as UTF-8 bytes only when a title exists and a mode is attached;
            // an empty title would give a path of just the directory plus ".jpg".
            if (!TextUtils.isEmpty(title) && mode != null) {
                mode.getCaptureFlow().setParameter(
                        CaptureMetadataKeys.hwJpegFilename, path.getBytes(Charset.forName("UTF-8")));
            }
        } else {
            Log.error(TAG,"current jpeg filename is null");
        }
    }

    /**
     * Reports this function as available on every camera, whatever the characteristics say.
     */
    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics squery) {
        return true;
    }

    /**
     * Swaps the size for rotated images, picks a title and date, then publishes the thumbnail work
     * for the saved image.
     */
    @Override
    protected void saveJpegImage(@NonNull CaptureData captureData) {
        int width = captureData.getWidth();
        int height = captureData.getHeight();
        // Width and height are swapped for portrait orientations: 4000x3000 at 90 or 270 degrees
        // becomes 3000x4000, while 0 and 180 keep the sensor order.
        if (captureData.getJpegOrientation() % 180 == 90) {
            width = captureData.getHeight();
            height = captureData.getWidth();
        }
        Log.debug(TAG, "captureTimeQueue size = "
            + captureTimeQueue.size());
        // Each capture time is consumed once, and its title is removed from captureTitleMap after
        // use so the map does not keep old entries; a missing time or title falls back to a title
        // made from the time.
        Long captureTime = captureTimeQueue.poll();
        String title;
        long dateModified;
        if (captureTime == null) {
            Log.debug(TAG, "get title()== null");
            captureTime = System.currentTimeMillis();
            title = StorageUtil.getPhotoTitle(captureTime);
        } else {
            title = (String) captureTitleMap.get(captureTime);
            if (title != null) {
                captureTitleMap.remove(captureTime);
            } else {
                Log.debug(TAG, "get title(),title == null");
                title = StorageUtil.getPhotoTitle(captureTime);
            }
        }
        savePath = storageService2.getCameraPreferStoragePath();
        String imagePath = captureData.getPath();
        String quickThumbnailFileTitle = PathMatchUtil.getQuickThumbnailFileTitle(imagePath);
        Log.debug(TAG, "image post process, quickThumbnailFileTitle is "
                + quickThumbnailFileTitle + ", imagePath = " + imagePath);
        // When the image path carries a quick thumbnail title, that title replaces the queued one.
        // The taken date comes from the matching JpegFileData, which is removed here so it is used
        // once, or from the capture time if none matches.
        if (!TextUtils.isEmpty(quickThumbnailFileTitle)) {
            JpegFileData jpegFileData = JpegFileDataManager.instance().findJpegFileData(quickThumbnailFileTitle);
            if (jpegFileData != null) {
                dateModified = jpegFileData.getDateTaken();
                Log.info(TAG, "image post process,currentDataTaken is " + dateModified);
                JpegFileDataManager.instance().removeJpegFileData(quickThumbnailFileTitle);
            } else {
                dateModified = captureTime;
            }
            title = quickThumbnailFileTitle;
        } else {
            dateModified = captureTime;
        }

        StorageQuickThumbnailManager.getInstance().checkInternalPathAndUpdate(storageService2);
        // The pending thumbnail and quick thumbnail are produced only when processThumbnailPath
        // returns false for this path.
        if (!PathMatchUtil.processThumbnailPath(imagePath)) {
            PendingProcessThumbnail pendingThumbnail = new PendingProcessThumbnail()
                .setTitle(title).setSavePath(savePath).setDataTaken(dateModified)
                .setWidth(width).setHeight(height).setIsBurst(false)
                .setBurstPhotoTag(null)
                .setLocation(location).setIsInDocRecog(null)
                .setModeName(mode.getModeName());
            UriPrepareThreadFactory.instance(quickThumbnailFileTitle).prepareUri(
                context.getApplicationContext().getContentResolver(), 0, pendingThumbnail);

            QuickThumbnailUtil.ThumbnailBitmapInfo bitmapInfo = new QuickThumbnailUtil.ThumbnailBitmapInfo();
            // Bounds the quick thumbnail bitmap to 540 by 540, built with the capture's
            // orientation and mirror flag.
            bitmapInfo.setWidth(540);
            bitmapInfo.setHeight(540);
            StorageQuickThumbnailManager.getInstance().set(
                    QuickThumbnailUtil.getThumbnailBitmap(captureData, captureData.getJpegOrientation()
                                    , captureData.isShouldMirror(), bitmapInfo, false),
                    title, context.getApplicationContext().getContentResolver(),
                    QuickThumbnailUtil.getThumbnailColorSpace(captureData));
        }
        // Drops the capture's thumbnail bitmap reference on every path, whether or not a quick
        // thumbnail was made.
        captureData.setThumbnailBitmap(null);
        Log.info(TAG, "Image post process, title=" + title);
    }

    /**
     * Because the subscription is sticky, the last posted location is delivered as soon as this
     * object registers, so captures made before the next GPS change still get a location.
     */
    @Override
    @Subscribe(sticky = true)
    public void onGpsLocationChanged(@NonNull GlobalChangeEvent.GpsLocationChanged event) {
        location = event.getLocation();
    }

}
