/*
 * Saves post-processed photos by pairing each capture with a time-based title reserved before the
 * shot and matching it to the image that arrives afterwards. A pre-capture handler records the
 * capture time in a FIFO queue and a time-to-title map, and registers the title with
 * JpegFileDataManager. The post-capture handler polls that queue in the same order, reconciles the
 * title with the one carried by the image data, and queues URI preparation and possibly a quick
 * thumbnail. Lifecycle and capture-process callbacks prune the queue and map on pause or failure
 * so that later images do not take stale titles. None of this is registered when the mode is the
 * live-photo mode and the GarbeRix checks pass.
 */
package com.huawei.camera2.function.storage;

import common.util.log.helper.LogHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.camera2.TotalCaptureResult;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.storageservice.JpegFileData;
import com.huawei.camera2.storageservice.JpegFileDataManager;
import com.huawei.camera2.storageservice.PendingProcessThumbnail;
import com.huawei.camera2.storageservice.StorageMessageContainer;
import com.huawei.camera2.storageservice.StorageQuickThumbnailManager;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.storageservice.UriPrepareThreadFactory;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostProcessUtil;
import com.huawei.camera2.utils.QuickThumbnailUtil;
import com.huawei.util.CameraProcessReport;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.Subscribe;

public class StoragePostProcessPhotoExtension extends StorageBase {
    private static final String TAG = StoragePostProcessPhotoExtension.class.getSimpleName();

    /**
     * Capture times in pre-capture order. Each post-capture image polls one entry, so the nth
     * image gets the nth shutter press only as long as failures and pauses remove their entries.
     */
    protected LinkedBlockingQueue<Long> captureTimeQueue = new LinkedBlockingQueue<Long>();
    /**
     * Title for each capture time, removed once an image claims it; if an entry is missing, the
     * title is rebuilt from the time.
     */
    protected Map<Long, String> captureTimeAndTitleMap = new LinkedHashMap<Long, String>();
    /**
     * Time of the latest pre-capture, used to remove that capture's entries if the capture process
     * fails.
     */
    private long currentCaptureActionTime;
    /**
     * Refreshed from the storage service on every handled image and cleared on detach.
     */
    protected String storagePath;
    /**
     * Latest GPS location from the sticky event, attached to each pending thumbnail; it stays null
     * until an event is delivered.
     */
    protected Location currentLocation;

    /**
     * Title from the latest pre-capture, reported when the capture process starts.
     */
    private String jpegTitle;
    /**
     * Set when the capture process is prepared and passed to the process report together with the
     * new title.
     */
    private long clickCaptureTime;
    private ActivityLifeCycleService activityLifeCycleService;
    /**
     * Cached by isAvailable and read in preAttach, so preAttach opens post-processing only if
     * isAvailable ran first and returned true.
     */
    private boolean isSupportPostProcess = false;
    /**
     * Set on pause when captures were still pending, and cleared on resume. While set,
     * processThumbnail accepts images whose embedded title no longer matches a queued title.
     */
    private boolean isNeedInsertThumbnailWhenPause = false;

    StoragePostProcessPhotoExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    protected Mode.Request prepareStorageRequest() {
        return new Mode.Request() {
            @Override
            public void apply(@NonNull Mode target) {
                target.getCaptureFlow().addPostCaptureHandler(new Mode.CaptureFlow.PostCaptureHandler() {
                    @Override
                    public void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
                        // promise.done is called only after handleImage returns, so the URI
                        // request and any quick thumbnail have been issued by then.
                        Log log = Log.begin(TAG, "postProcessSaveImage");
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

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // In this live-photo case the base attach still runs, but neither callback nor the
        // pre-capture handler is added, so no titles are queued.
        if (isInGarbeRixMode(mode)) {
            return;
        }
        if (storageService != null) {
            storageService.addCameraStoragePathChangedCallback(callback);
        }
        mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        mode.getCaptureFlow().addPreCaptureHandler(prepareJpegFileNameInPreProcess);
    }

    /**
     * Shared callback from the StorageQuickThumbnailManager singleton; attach adds it to the
     * storage service and detach removes it.
     */
    private StorageService.CameraStoragePathChangedCallback callback = StorageQuickThumbnailManager.getInstance().getStoragePathChangedCallback();

    @Override
    public void destroy() {
        if (null != activityLifeCycleService) {
            activityLifeCycleService.removeCallback(lifeCycleCallback);
        }
        // Undoes the register done in init. Clearing JpegFileDataManager drops file entries
        // reserved by captures that never produced an image.
        bus.unregister(this);
        JpegFileDataManager.instance().clear();
        super.destroy();
    }

    @Override
    public void detach() {
        if (storageService != null) {
            storageService.removeCameraStoragePathChangedCallback(callback);
        }
        storagePath = null;
        super.detach();
    }

    protected void handleImage(@NonNull CaptureData captureData) {
        if (captureData == null) {
            return;
        }
        int width = captureData.getWidth();
        int height = captureData.getHeight();
        // Swaps for rotated images: a 4000x3000 image with orientation 90 or 270 gives 90 and is
        // stored as 3000x4000, while 0 and 180 give 0 and keep 4000x3000.
        if (captureData.getJpegOrientation() % 180 == 90) {
            width = captureData.getHeight();
            height = captureData.getWidth();
        }

        LogHelper.logWithCount("captureTimeQueue size = ", captureTimeQueue.size(), TAG);
        // Oldest queued capture time. This is null when the queue is empty, for example after
        // onPause or a failure cleared it; in that case a title is made from the current time.
        Long dataTaken = captureTimeQueue.poll();

        String currentTitle;
        if (dataTaken == null) {
            Log.debug(TAG, "get title()== null");
            dataTaken = System.currentTimeMillis();
            currentTitle = StorageUtil.getPhotoTitle(dataTaken);
        } else {
            currentTitle = getTitle(dataTaken);
        }
        storagePath = storageService.getCameraPreferStoragePath();
        processThumbnail(captureData, currentTitle, dataTaken, width, height);
    }

    private String getTitle(Long dataTaken) {
        // The entry is removed once read so each title is handed out once; if it is already gone,
        // the title is rebuilt from the same time.
        String title = captureTimeAndTitleMap.get(dataTaken);
        if (title == null) {
            Log.debug(TAG, "get title(),title == null");
            title = StorageUtil.getPhotoTitle(dataTaken);
        } else {
            captureTimeAndTitleMap.remove(dataTaken);
        }
        return title;
    }

    private boolean isInGarbeRixMode(Mode mode) {
        // True only for the live-photo mode name when GarbeRix is supported and live-photo enhance
        // is not.
        return "com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(mode.getModeName()) && CameraUtil.isLivePhotoGarbeRixSupported() && !CameraUtil.isLivePhotoEnhanceSupport();
    }

    private void processThumbnail(CaptureData captureData, String currentTitle, Long dataTaken, int width, int height) {
        byte[] data = captureData.getData();
        // The file name is derived from the image bytes, and its title ties the image to the
        // capture that produced it.
        String quickThumbnailFileName = FrameNumberUtil.getThumbnailFileName(data);
        Log.debug(TAG, "image post process, quickThumbnailFileName is " + quickThumbnailFileName);
        String quickThumbnailTitle = FrameNumberUtil.getQuickThumbnailFileTitle(quickThumbnailFileName);
        // Proceeds when the queued title matches the image's title, or after a pause cleared the
        // queue; a null image title never equals the queued one.
        if (currentTitle.equals(quickThumbnailTitle) || isNeedInsertThumbnailWhenPause) {
            if (!TextUtils.isEmpty(quickThumbnailTitle)) {
                JpegFileData findFileData = JpegFileDataManager.instance().findJpegFileData(quickThumbnailTitle);
                if (findFileData != null) {
                    // Prefers the capture time registered for the image's own title over the
                    // polled one, and removes it so it is used once.
                    Long currentDataTaken = findFileData.getDateTaken();
                    Log.info(TAG, "image post process,currentDataTaken is " + currentDataTaken);
                    JpegFileDataManager.instance().removeJpegFileData(quickThumbnailTitle);
                    dataTaken = currentDataTaken;
                }
                // The image's own title wins whenever it is non-empty, since after a pause the
                // queued title may belong to another capture.
                currentTitle = quickThumbnailTitle;
            }
            // When this returns false, the block below prepares the media URI and supplies a
            // 540x540 thumbnail itself; when it returns true, nothing more is done here.
            boolean generateThumbnail = FrameNumberUtil.processThumbnailFrameNum(data, currentTitle);
            if (!generateThumbnail) {
                Log.debug(TAG, LogHelper.concatMessage("quick thumbnail arrived earlier than jpeg, currentTitle: ", currentTitle, " storagePath: ").append(storagePath).toString());
                PendingProcessThumbnail pendingProcessThumbnail = new PendingProcessThumbnail()
                        .setTitle(currentTitle).setSavePath(storagePath)
                        .setTitle(currentTitle).setDataTaken(dataTaken).setWidth(width).setHeight(height)
                        .setIsBurst(false).setBurstPhotoTag(null).setLocation(currentLocation)
                        .setIsInDocRecog(captureData.getInDocmentRecog())
                        .setModeName(mode.getModeName());
                // The worker is keyed by the quick-thumbnail file name and prepares the content
                // URI for the pending entry.
                UriPrepareThreadFactory.instance(quickThumbnailFileName).prepareUri(context.getApplicationContext().getContentResolver(), 0, pendingProcessThumbnail);
                QuickThumbnailUtil.ThumbnailBitmapInfo bitmapInfo = new QuickThumbnailUtil.ThumbnailBitmapInfo();
                bitmapInfo.setWidth(540);
                bitmapInfo.setHeight(540);
                Bitmap thumbnail = QuickThumbnailUtil.getThumbnailBitmap(captureData, captureData.getJpegOrientation(),
                        captureData.isShouldMirror(), bitmapInfo, false);
                // Publishes the bitmap under the same title the URI was prepared for, so the two
                // can be matched.
                StorageQuickThumbnailManager.getInstance().set(thumbnail, currentTitle,
                        context.getApplicationContext().getContentResolver(),
                        QuickThumbnailUtil.getThumbnailColorSpace(captureData));
            }
            // The bitmap reference on the capture data is dropped in both branches.
            captureData.setThumbnailBitmap(null);
            LogHelper.logWithValue("Image post process, currentTitle=", currentTitle, TAG);
        } else {
            captureData.setThumbnailBitmap(null);
            Log.info(TAG, "error data, no need to save quick thumbnail data");
        }
    }

    /**
     * Discards the oldest queued capture and the registered file entry for the image's own title,
     * without saving anything. The queue entry is removed even when captureData is null.
     */
    protected void releaseResource(CaptureData captureData) {
        Long dataTaken = captureTimeQueue.poll();
        if (dataTaken != null && captureTimeAndTitleMap.get(dataTaken) != null) {
            captureTimeAndTitleMap.remove(dataTaken);
        }
        if (captureData == null) {
            return;
        }
        byte[] data = captureData.getData();
        String quickThumbnailFileName = FrameNumberUtil.getThumbnailFileName(data);
        String quickThumbnailFileTitle = FrameNumberUtil.getQuickThumbnailFileTitle(quickThumbnailFileName);
        if (!TextUtils.isEmpty(quickThumbnailFileTitle)) {
            JpegFileData findFileData = JpegFileDataManager.instance().findJpegFileData(quickThumbnailFileTitle);
            if (findFileData != null) {
                JpegFileDataManager.instance().removeJpegFileData(quickThumbnailFileTitle);
            }
        }
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        // Registering delivers the sticky GPS event at once, so currentLocation is already set
        // before the first capture if a location was posted earlier.
        bus.register(this);

        // register lifecycle callback
        if (null != platformService) {
            // Kept in a field so that destroy can remove the callback.
            activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            if (null != activityLifeCycleService) {
                activityLifeCycleService.addCallback(lifeCycleCallback);
            }
        }
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        isSupportPostProcess = PostProcessUtil.isPostProcessSupported(characteristics);
        return isSupportPostProcess;
    }

    @Subscribe(sticky = true)
    public void onGpsLocationChanged(@NonNull GlobalChangeEvent.GpsLocationChanged location) {
        currentLocation = location.getLocation();
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        if (isInGarbeRixMode(mode)) {
            return;
        }
        // The flag is still false unless isAvailable ran first and returned true, in which case
        // post-processing stays closed.
        if (isSupportPostProcess) {
            PostProcessUtil.openImagePostProcess(mode);
        }
    }

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onDestroy() {
        }

        @Override
        public void onResume() {
            // Images taken after resume are matched by title again.
            isNeedInsertThumbnailWhenPause = false;
        }

        @Override
        public void onPause() {
            int size = captureTimeQueue.size();
            LogHelper.logWithCount("onPause: captureTimeQueue size = ", size, TAG);
            // Captures still pending at pause lose their queued titles; the flag lets their images
            // still be handled using the titles they carry.
            if (size > 0) {
                isNeedInsertThumbnailWhenPause = true;
                captureTimeQueue.clear();
                captureTimeAndTitleMap.clear();
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
        }
    };

    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessPrepare() {
            clickCaptureTime = System.currentTimeMillis();
        }

        @Override
        public void onCaptureProcessPrepareFailed() {
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            int size = captureTimeQueue.size();
            LogHelper.logWithCount("onCaptureProcessFailed: captureTimeQueue size = ", size, TAG);
            if (size > 0) {
                // Removes only the most recent pre-capture's time. If that capture already yielded
                // its image, nothing is found and both removals report false.
                boolean removeSuccess = captureTimeQueue.remove(currentCaptureActionTime);
                removeSuccess |= (null != captureTimeAndTitleMap.remove(currentCaptureActionTime));
                LogHelper.logWithFlag("onCaptureProcessFailed: captureTimeQueue removeSuccess = ", removeSuccess, TAG);
            }
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
        }

        @Override
        public void onCaptureProcessCanceled() {
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            CameraProcessReport.getInstance().updatePreCaptureDoneTime(jpegTitle);
        }

        @Override
        public void onCapturePostProcessCompleted() {
        }

        @Override
        public void onCapturePostProcessCanceled() {
        }
    };

    /**
     * Reserves the time, title and file entry for the coming shot, and must run before the image
     * arrives so handleImage can poll the time. Two captures in the same millisecond share one map
     * key, so the first image removes it and the second rebuilds its title from the time.
     */
    protected void handlePreCapture(@NonNull Promise promise, @NonNull CaptureParameter captureParameter) {
        // prepare capture time and photo title
        try {
            currentCaptureActionTime = System.currentTimeMillis();
            // The queue is an unbounded LinkedBlockingQueue, so put does not wait for space.
            captureTimeQueue.put(currentCaptureActionTime);
            String photoTitle = StorageUtil.getPhotoTitle(currentCaptureActionTime);
            captureTimeAndTitleMap.put(currentCaptureActionTime, photoTitle);
            JpegFileDataManager.instance().addJpegFileData(photoTitle, currentCaptureActionTime);
            StorageMessageContainer.getCurrentMessage().setName(photoTitle);
            Log.info(TAG, "create jpeg Name: " + photoTitle);
            setJpegFileName();
            jpegTitle = photoTitle;
            CameraProcessReport.getInstance().updateJpegId(context, captureParameter.getRequestBuilder(), clickCaptureTime, photoTitle);
        } catch (InterruptedException e) {
            Log.error(TAG, LogHelper.newMessage("capture process start exception.").append(e.getMessage()).toString());
            promise.cancel();
        }

        promise.done();
    }

    private Mode.CaptureFlow.PreCaptureHandler prepareJpegFileNameInPreProcess = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            handlePreCapture(promise, captureParameter);
        }

        @Override
        public int getRank() {
            // Rank of the title-reserving handler in the pre-capture chain; the post-capture
            // handler above uses 40.
            return 110;
        }
    };
}
