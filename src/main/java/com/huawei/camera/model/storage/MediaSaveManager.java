package com.huawei.camera.model.storage;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;

import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.utils.Log;

/**
 * The camera1 pages' way into the media save service: takes the save details one by one and
 * hands them to {@link com.huawei.camera2.storageservice.MediaSaveManager} as save requests.
 */
public final class MediaSaveManager {
    private static final String TAG = "MediaSaveManager";

    private static MediaSaveManager sInstance;

    private MediaSaveManager() {
    }

    /**
     * Returns the single instance.
     *
     * @return the manager
     */
    public static synchronized MediaSaveManager instance() {
        // instance() is synchronized, so concurrent first calls still create only one manager.
        if (sInstance == null) {
            sInstance = new MediaSaveManager();
        }
        return sInstance;
    }

    /**
     * This class holds no service state; every call goes to the camera2 manager's single instance.
     */
    private static com.huawei.camera2.storageservice.MediaSaveManager service() {
        return com.huawei.camera2.storageservice.MediaSaveManager.instance();
    }

    /**
     * Binds the media save service for this context.
     *
     * @param context the application context
     */
    public void bindMediaSaveService(Context context) {
        service().bindMediaSaveService(context);
    }

    /**
     * Unbinds the media save service.
     */
    public void unbindMediaSaveService() {
        service().unbindMediaSaveService();
    }

    /**
     * Stores a JPEG in the background. HDR pictures are saved as HDR captures and pictures with
     * depth data as refocus captures; the callback is told the saved file's path.
     *
     * @param jpeg the JPEG bytes
     * @param date when it was taken, 0 for now
     * @param title file title, or null for one made from the date
     * @param savePath folder to save in
     * @param width picture width
     * @param height picture height
     * @param isHdr whether it was taken in HDR
     * @param hasDepthInfo whether the JPEG carries depth data
     * @param location where it was taken, or null
     * @param orientation orientation in degrees
     * @param isAddToMediaStore whether to add it to the media store
     * @param callback told the saved file's path, or null
     */
    public void storeImageAync(byte[] jpeg, long date, String title, String savePath, int width, int height,
            boolean isHdr, boolean hasDepthInfo, Location location, int orientation, boolean isAddToMediaStore,
            final StorageService.PictureSavedCallback callback) {
        CaptureModeType modeType = CaptureModeType.TYPE_NORMAL;
        // Depth data wins over HDR: a picture with both is saved as a refocus capture.
        if (hasDepthInfo) {
            modeType = CaptureModeType.TYPE_REFOCUS;
        } else if (isHdr) {
            modeType = CaptureModeType.TYPE_NORMAL_HDR;
        }
        final SaveRequest.ImageSaveRequest request = new SaveRequest.ImageSaveRequest(-1);
        // The folder gets a trailing "/" because the callback below joins it directly with the
        // title.
        request.setTitle(title).setSavePath(Storage.toFolderPath(savePath)).setDate(date).setLocation(location)
                .setOrientation(orientation).setJpeg(jpeg).setWidth(width).setHeight(height)
                .setAddToMediaStore(isAddToMediaStore).setSpecialFileType(-1)
                .setJpegLength(jpeg == null ? 0 : jpeg.length).setCaptureModeType(modeType);
        if (callback != null) {
            request.setPictureSavedCallback(new com.huawei.camera2.storageservice.RealStorageService
                    .PictureSavedCallback() {
                @Override
                public void onPictureSaved(Uri uri) {
                    // The callback gets a path built from the request's folder and title plus
                    // ".jpg"; the uri is not passed on. The path is read when the save completes,
                    // not when it is queued.
                    callback.onPictureSaved(request.getSavePath() + request.getTitle() + ".jpg");
                }
            });
        }
        Log.debug(TAG, "storeImageAync title " + title + " path " + savePath);
        service().storeImageAync(request);
    }

    /**
     * Stores a recorded video in the background. Its duration is the time from the start of
     * recording to now, or to the pause time while paused, less the time spent paused.
     *
     * @param tempVideoFilename the file the recorder wrote
     * @param values media store values of the video
     * @param startRecordingTime when recording started, in elapsed-realtime milliseconds
     * @param pauseTime when recording was paused, 0 if not paused
     * @param pauseTotalDuration the total paused time in milliseconds
     */
    public void storeVideo(String tempVideoFilename, ContentValues values, long startRecordingTime, long pauseTime,
            long pauseTotalDuration) {
        // While paused, the time since the pause is not counted. For example, start 10000, pause
        // at 25000, 3000 paused gives 12000 ms.
        long endTime = pauseTime != 0 ? pauseTime : SystemClock.elapsedRealtime();
        // The duration is clamped at 0, so it is never negative.
        long duration = Math.max(0L, endTime - startRecordingTime - pauseTotalDuration);
        SaveRequest.VideoSaveRequest request = new SaveRequest.VideoSaveRequest()
                .setPath(tempVideoFilename).setValues(values == null ? new ContentValues() : values)
                .setDuration(duration);
        service().storeVideo(request);
    }
}
