/*
 * Saves refocus captures, where several images arrive per shutter press, by handling only the
 * first image of each group. For that image it queues a media URI but builds no quick thumbnail.
 * Titles and capture times come from the parent's pre-capture queue. A rank-0 pre-capture storage
 * check resets the image counter for every new shot, and the storage path switches to internal
 * storage while raw capture is open.
 */
package com.huawei.camera2.function.storage;

import common.util.log.helper.LogHelper;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.storageservice.JpegFileData;
import com.huawei.camera2.storageservice.JpegFileDataManager;
import com.huawei.camera2.storageservice.PendingProcessThumbnail;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.storageservice.UriPrepareThreadFactory;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.Log;

public class StorageRefocusExtension extends StoragePostProcessPhotoExtension {
    private static final String TAG = StorageRefocusExtension.class.getSimpleName();

    /**
     * Group size: the counter wraps back to 0 when it reaches 8.
     */
    private static final int SAVING_IMAGE_COUNT_LIMIT = 8;

    /**
     * Images seen since the last reset; only the image that brings it to 1 is handled.
     */
    private int savingPictureCount = 0;

    public StorageRefocusExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    protected void handleImage(@NonNull CaptureData captureData) {
        int width = captureData.getImage().getWidth();
        int height = captureData.getImage().getHeight();
        // Swaps unless the orientation field counts as landscape, so a 4000x3000 image is stored
        // as 3000x4000 in portrait.
        if (!isOrientationLandscape(orientation)) {
            width = captureData.getImage().getHeight();
            height = captureData.getImage().getWidth();
        }

        LogHelper.logWithCount("captureTimeQueue size = ", captureTimeQueue.size(), TAG);
        Long dataTaken = captureTimeQueue.poll();

        String currentTitle;
        if (dataTaken == null) {
            Log.debug(TAG, "get title()== null");
            dataTaken = System.currentTimeMillis();
            currentTitle = StorageUtil.getPhotoTitle(dataTaken);
        } else {
            // Same rule as the parent's title lookup: the entry is removed once claimed and
            // rebuilt from the time if it is missing.
            currentTitle = captureTimeAndTitleMap.get(dataTaken);
            if (currentTitle == null) {
                Log.debug(TAG, "get title(),title == null");
                currentTitle = StorageUtil.getPhotoTitle(dataTaken);
            } else {
                captureTimeAndTitleMap.remove(dataTaken);
            }
        }


        // Internal storage while raw capture is open, otherwise the preferred path.
        storagePath = isRawOpened ? storageService.getCameraInternalStoragePath() : storageService.getCameraPreferStoragePath();
        byte[] data = captureData.getData();
        String quickThumbnailFileName = FrameNumberUtil.getThumbnailFileName(data);
        Log.info(TAG, "quickThumbnailFileName is " + quickThumbnailFileName);
        String quickThumbnailTitle = FrameNumberUtil.getQuickThumbnailFileTitle(quickThumbnailFileName);

        // Unlike the parent, the image's own title is always used when non-empty, without
        // comparing it to the queued title.
        if (!TextUtils.isEmpty(quickThumbnailTitle)) {
            JpegFileData findFileData = JpegFileDataManager.instance().findJpegFileData(quickThumbnailTitle);
            if (findFileData != null) {
                dataTaken = findFileData.getDateTaken();
                Log.info(TAG, "image post process,dateTaken is " + dataTaken);
                JpegFileDataManager.instance().removeJpegFileData(quickThumbnailTitle);
            }

            currentTitle = quickThumbnailTitle;
        }

        LogHelper.logWithValue("post process image, photoTitle is ", currentTitle, TAG);
        prepareUri(currentTitle, dataTaken, width, height, quickThumbnailFileName);
    }
    @Override
    protected Mode.Request prepareStorageRequest() {
        return new Mode.Request() {
            @Override
            public void apply(@NonNull Mode target) {
                target.getCaptureFlow().addPostCaptureHandler(new Mode.CaptureFlow.PostCaptureHandler() {
                    @Override
                    public void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
                        savingPictureCount++;
                        // Trace: a count of 1 is handled, and 2 to 7 are skipped. At 8 the image
                        // is skipped and the count resets to 0, so the ninth image is handled
                        // again. The promise is completed in every case.
                        if (savingPictureCount != 1) {
                            if (savingPictureCount == SAVING_IMAGE_COUNT_LIMIT) {
                                savingPictureCount = 0;
                            }
                            promise.done();
                            return;
                        }
                        Log log = Log.begin(TAG, "saveThumbnail");
                        handleImage(captureData);
                        promise.done();
                        log.end();
                    }

                    @Override
                    public int getRank() {
                        return 40;
                    }
                });
            }
        };
    }

    /**
     * Queues URI preparation only; document recognition is passed as null and burst is off.
     */
    private void prepareUri(String currentTitle, Long dataTaken, int width, int height, String quickThumbnailFileName) {
        PendingProcessThumbnail pendingProcessThumbnail = new PendingProcessThumbnail()
                .setTitle(currentTitle).setSavePath(storagePath)
                .setDataTaken(dataTaken).setWidth(width).setHeight(height)
                .setIsBurst(false).setBurstPhotoTag(null).setLocation(currentLocation)
                .setIsInDocRecog(null).setModeName(mode.getModeName());
        UriPrepareThreadFactory.instance(quickThumbnailFileName).prepareUri(context.getApplicationContext().getContentResolver(), 0, pendingProcessThumbnail);
    }
    @Override
    protected void addCheckingRemainingStorageSpaceHandler() {
        // Assigned before delegating to the parent method.
        preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {

            @Override
            public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                Log.debug(TAG, "check storage space before capture.");
                // Each new shot restarts the count, so even when a shot delivered fewer than 8
                // images, the first image of the next shot is still handled.
                savingPictureCount = 0;
                handlePromise(promise);
            }

            @Override
            public int getRank() {
                return 0;
            }
        };

        super.addCheckingRemainingStorageSpaceHandler();
    }
}
