/*
 * Tracks each capture from shutter to saved JPEG and matches it with its quick thumbnail. The
 * pre-capture handler stamps a capture time, queues it, maps it to a photo title and records the
 * title with JpegFileDataManager. The post-capture handler later polls that queue in FIFO order in
 * saveJpegImage to recover the title and compares it with the title embedded in the JPEG data.
 * When the thumbnail frame has not been processed, it prepares a URI and stores a 540x540 quick
 * thumbnail. A failed capture removes its time from the queue and map, and a pause with pending
 * captures clears both and sets a paused flag that lets mismatching titles through.
 */
package com.huawei.camera2.function.storage;

import android.hardware.camera2.TotalCaptureResult;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;

import app.shortcut.CaptureTimingTracker;
import app.belmetra.CameraLogHelper;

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
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.JpegFileNameUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostProcessUtil;
import com.huawei.camera2.utils.QuickThumbnailUtil;

import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.Subscribe;

/**
 * Handlers and callbacks are registered in attach for every mode except live photo mode with that
 * particular feature combination.
 */
public class JpegStorageBase extends StorageFunctionBase {
    public static final int DEFAULT_VALUE = 0;
    private String captureTitle;
    /**
     * FIFO of capture times in milliseconds, one per started capture; saveJpegImage and
     * cleanupQuickThumbnail each poll one entry, and a pause with pending entries empties it.
     */
    protected LinkedBlockingQueue<Long> captureTimeQueue = new LinkedBlockingQueue<>();
    /**
     * Time of the latest startCaptureProcess call; onCaptureProcessFailed removes only this entry,
     * so an older pending capture stays queued.
     */
    private long captureTimeMillis;
    /**
     * Raw map from capture time (Long) to photo title (String), kept in insertion order; an entry
     * is removed when it is consumed or when its capture fails.
     */
    protected LinkedHashMap captureTitleMap = new LinkedHashMap();
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public final void onPause() {
            int size = JpegStorageBase.this.captureTimeQueue.size();
            IntLog.debugInt("onPause: captureTimeQueue size = ", size, "j");
            // Only a pause with pending captures sets paused, so saveJpegImage afterwards accepts
            // JPEGs whose embedded title matches no queued one.
            if (size > 0) {
                JpegStorageBase.this.paused = true;
                JpegStorageBase.this.captureTimeQueue.clear();
                JpegStorageBase.this.captureTitleMap.clear();
            }
        }

        @Override
        public final void onResume() {
            JpegStorageBase.this.paused = false;
        }
    };
    protected Location location;
    private ActivityLifeCycleService lifeCycleService;
    /**
     * Handler on the shared HandlerThreadUtil looper; in photo mode, thumbnail saving is posted
     * here instead of running on the caller's thread.
     */
    private Handler mHandler = new Handler(HandlerThreadUtil.getLooper());
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessFailed(CaptureFailure captureFailure) {
            int size = JpegStorageBase.this.captureTimeQueue.size();
            IntLog.debugInt("onCaptureProcessFailed: captureTimeQueue size = ", size, "j");
            if (size > 0) {
                boolean queueRemoved = JpegStorageBase.this.captureTimeQueue.remove(Long.valueOf(JpegStorageBase.this.captureTimeMillis));
                // The non-short-circuit | makes both removals run; the logged flag is true if
                // either the map or the queue held the entry.
                CameraLogHelper.logDebugWithFlag("onCaptureProcessFailed: captureTimeQueue removeSuccess = ", JpegStorageBase.this.captureTitleMap.remove(Long.valueOf(JpegStorageBase.this.captureTimeMillis)) != null | queueRemoved, "j");
            }
        }

        @Override
        public final void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            // captureTitle holds the title set by the latest startCaptureProcess.
            CaptureTimingTracker.getInstance().markRecordShutter(JpegStorageBase.this.captureTitle);
        }

        @Override
        public final void onCaptureProcessPrepare() {
            // This time is passed on to CaptureTimingTracker in startCaptureProcess.
            JpegStorageBase.this.prepareTimeMillis = System.currentTimeMillis();
        }

        @Override
        public final void onCapturePostProcessCanceled() {
        }

        @Override
        public final void onCapturePostProcessCompleted() {
        }

        @Override
        public final void onCaptureProcessCanceled() {
        }

        @Override
        public final void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
        }

        @Override
        public final void onCaptureProcessPrepareFailed() {
        }
    };
    private StorageService.CameraStoragePathChangedCallback storagePathChangedCallback;
    private boolean paused = false;
    protected String savePath;
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public final int getRank() {
            // Rank 110 for the handler that stamps the capture time and title before shooting.
            return 110;
        }

        @Override
        public final void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            JpegStorageBase.this.startCaptureProcess(captureParameter, promise);
        }
    };
    private boolean postProcessSupported = false;
    private long prepareTimeMillis;

    JpegStorageBase(FunctionConfiguration configuration) {
        super(configuration);
        // Shared callback from the quick-thumbnail manager singleton; it is added in attach and
        // removed in detach.
        this.storagePathChangedCallback = StorageQuickThumbnailManager.getInstance().getStoragePathChangedCallback();
    }

    @Override
    public void attach(@NonNull Mode newMode) {
        super.attach(newMode);
        // Live photo with best moment but without enhancement is not handled here
        if (!("com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(newMode.getModeName())
                && CameraUtil.isLivePhotoGarbeRixSupported() && !CameraUtil.isLivePhotoEnhanceSupport())) {
            StorageService storageService = this.storageService2;
            if (storageService != null) {
                storageService.addCameraStoragePathChangedCallback(this.storagePathChangedCallback);
            }
            newMode.getCaptureFlow().addCaptureProcessCallback(this.captureProcessCallback);
            newMode.getCaptureFlow().addPreCaptureHandler(this.preCaptureHandler);
        }
    }

    @Override
    protected Mode.Request createRequest() {
        return new Mode.Request() {
            @Override
            public final void apply(@NonNull Mode currentMode) {
                currentMode.getCaptureFlow().addPostCaptureHandler(new Mode.CaptureFlow.PostCaptureHandler() {
                    @Override
                    public final int getRank() {
                        // Rank 40; JpegSaveFunction replaces this request with one whose handler
                        // is ranked 32.
                        return 40;
                    }

                    @Override
                    public final void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
                        Log begin = Log.begin("j", "postProcessSaveImage");
                        JpegStorageBase.this.saveJpegImage(captureData);
                        promise.done();
                        begin.end();
                    }
                });
            }
        };
    }

    @Override
    public final void destroy() {
        ActivityLifeCycleService activityLifeCycleService = this.lifeCycleService;
        if (activityLifeCycleService != null) {
            activityLifeCycleService.removeCallback(this.lifeCycleCallback);
        }
        // Undoes the event-bus registration made in init and clears the shared JpegFileData store.
        this.bus.unregister(this);
        JpegFileDataManager.instance().clear();
        super.destroy();
    }

    @Override
    public final void detach() {
        StorageService storageService = this.storageService2;
        if (storageService != null) {
            storageService.removeCameraStoragePathChangedCallback(this.storagePathChangedCallback);
        }
        // Cleared on detach; saveJpegImage reloads the path from the storage service on every
        // save.
        this.savePath = null;
        super.detach();
    }

    @Override
    public final void preAttach(@NonNull Mode newMode) {
        super.preAttach(newMode);
        if (!("com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(newMode.getModeName())
                && CameraUtil.isLivePhotoGarbeRixSupported() && !CameraUtil.isLivePhotoEnhanceSupport())) {
            // postProcessSupported is set only by isAvailable, so post-process is opened only
            // after isAvailable has reported support.
            if (this.postProcessSupported) {
                PostProcessUtil.openImagePostProcess(newMode);
            }
        }
    }

    @Override
    public final void init(@NonNull CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        // Registering here triggers delivery of the sticky GPS location event to
        // onGpsLocationChanged.
        this.bus.register(this);
        PlatformService platformService = this.platformService;
        if (platformService != null) {
            this.lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            ActivityLifeCycleService activityLifeCycleService = this.lifeCycleService;
            if (activityLifeCycleService != null) {
                activityLifeCycleService.addCallback(this.lifeCycleCallback);
            }
        }
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // The result is cached for preAttach.
        this.postProcessSupported = PostProcessUtil.isPostProcessSupported(silentCameraCharacteristics);
        return this.postProcessSupported;
    }

    protected void saveJpegImage(@NonNull CaptureData captureData) {
        if (captureData != null) {
            int width = captureData.getWidth();
            int height = captureData.getHeight();
            // Orientation 90 or 270 swaps the dimensions: a 4000x3000 capture at 270 gives 270 %
            // 180 = 90, so width becomes 3000 and height becomes 4000.
            if (captureData.getJpegOrientation() % 180 == 90) {
                width = captureData.getHeight();
                height = captureData.getWidth();
            }
            IntLog.debugInt("captureTimeQueue size = ", this.captureTimeQueue.size(), "j");
            // Takes the oldest pending capture time; null when nothing is queued, for example
            // after a pause cleared the queue.
            Long captureTime = this.captureTimeQueue.poll();
            String photoTitle = captureTime == null ? (String) null : (String) this.captureTitleMap.get(captureTime);
            // With no queued time, the current clock supplies both the time and the title; with a
            // time but no mapped title, the title is rebuilt from that time; with both, the map
            // entry is consumed.
            if (photoTitle == null) {
                if (captureTime == null) {
                    Log.debug("j", "get title()== null");
                    captureTime = Long.valueOf(System.currentTimeMillis());
                    photoTitle = StorageUtil.getPhotoTitle(captureTime.longValue());
                } else {
                    Log.debug("j", "get title(),title == null");
                    photoTitle = StorageUtil.getPhotoTitle(captureTime.longValue());
                }
            } else if (captureTime != null) {
                this.captureTitleMap.remove(captureTime);
            }
            this.savePath = this.storageService2.getCameraPreferStoragePath();
            // captureTime is non-null here; milliseconds become seconds by integer division, so
            // 12345 gives 12.
            captureData.setDateModified(captureTime.longValue() / 1000);
            // The file path is savePath joined directly to the title plus .jpg, with no separator
            // added in between.
            captureData.setFileStoragePath(this.savePath + photoTitle + ".jpg");
            String currentTitle = photoTitle;
            long dateTaken = captureTime.longValue();
            byte[] data = captureData.getData();
            String thumbnailFileName = FrameNumberUtil.getThumbnailFileName(data);
            Mode mode = this.mode;
            // In sticker mode, the sticker orientation is recorded under the thumbnail file name
            // read from the JPEG bytes.
            if (mode != null && "com.huawei.camera2.mode.sticker.StickerMode".equals(mode.getModeName())) {
                JpegFileNameUtil.addJpegFileOrientation(thumbnailFileName, captureData.getStickerOrientation());
            }
            StringBuilder nameLog = new StringBuilder();
            nameLog.append("image post process, quickThumbnailFileName is ");
            nameLog.append(thumbnailFileName);
            Log.debug("j", nameLog.toString());
            String quickThumbnailFileTitle = FrameNumberUtil.getQuickThumbnailFileTitle(thumbnailFileName);
            // A mismatching quick thumbnail is only kept when the queue was cleared by a pause
            if (!currentTitle.equals(quickThumbnailFileTitle) && !this.paused) {
                // Data whose embedded title differs from the queued title while not paused is
                // dropped: the bitmap is cleared and nothing is saved.
                captureData.setThumbnailBitmap(null);
                Log.info("j", "error data, no need to save quick thumbnail data");
                return;
            } else if (!TextUtils.isEmpty(quickThumbnailFileTitle)) {
                JpegFileData findJpegFileData = JpegFileDataManager.instance().findJpegFileData(quickThumbnailFileTitle);
                if (findJpegFileData != null) {
                    dateTaken = findJpegFileData.getDateTaken();
                    StringBuilder dateLog = new StringBuilder();
                    dateLog.append("image post process,currentDataTaken is ");
                    dateLog.append(dateTaken);
                    Log.info("j", dateLog.toString());
                    JpegFileDataManager.instance().removeJpegFileData(quickThumbnailFileTitle);
                }
                currentTitle = quickThumbnailFileTitle;
            }
            // When processThumbnailFrameNum returns false for this data and title, a pending
            // thumbnail record is handed to URI preparation and a quick thumbnail is saved from
            // this JPEG.
            if (!FrameNumberUtil.processThumbnailFrameNum(data, currentTitle)) {
                StringBuilder pendingLog = new StringBuilder();
                pendingLog.append("quick thumbnail arrived earlier than jpeg, currentTitle: ");
                pendingLog.append(currentTitle);
                pendingLog.append(" storagePath: ");
                pendingLog.append(this.savePath);
                Log.debug("j", pendingLog.toString());
                PendingProcessThumbnail thumbnailProcessed = new PendingProcessThumbnail().setTitle(currentTitle).setSavePath(this.savePath).setTitle(currentTitle).setDataTaken(dateTaken).setWidth(width).setHeight(height).setIsBurst(false).setBurstPhotoTag(null).setLocation(this.location).setIsInDocRecog(captureData.getInDocmentRecog()).setModeName(this.mode.getModeName());
                UriPrepareThreadFactory.instance(thumbnailFileName).prepareUri(this.context.getApplicationContext().getContentResolver(), 0, thumbnailProcessed);
                Mode mode2 = this.mode;
                if (mode2 != null && "com.huawei.camera2.mode.photo.PhotoMode".equals(mode2.getModeName())) {
                    Log.info("j", "save thumbnail on handlerThreadUtil thread");
                    // Copied into an effectively final local for the lambda, because currentTitle
                    // is reassigned above.
                    String thumbnailTitle = currentTitle;
                    this.mHandler.post(() -> saveQuickThumbnail(captureData, thumbnailTitle));
                } else {
                    saveQuickThumbnail(captureData, currentTitle);
                }
            }
            // Releases the thumbnail bitmap on every path that reaches this point.
            captureData.setThumbnailBitmap(null);
            StringBuilder titleLog = new StringBuilder();
            titleLog.append("Image post process, currentTitle=");
            titleLog.append(currentTitle);
            Log.info("j", titleLog.toString());
        }
    }

    /**
     * The capture time, queue entry, title map entry and JpegFileData record all share the same
     * millisecond value as their key.
     */
    protected final void startCaptureProcess(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
        try {
            this.captureTimeMillis = System.currentTimeMillis();
            // put on this unbounded LinkedBlockingQueue does not wait for space;
            // InterruptedException comes from put's declaration.
            this.captureTimeQueue.put(Long.valueOf(this.captureTimeMillis));
            String photoTitle = StorageUtil.getPhotoTitle(this.captureTimeMillis);
            this.captureTitleMap.put(Long.valueOf(this.captureTimeMillis), photoTitle);
            JpegFileDataManager.instance().addJpegFileData(photoTitle, this.captureTimeMillis);
            StorageMessageContainer.getCurrentMessage().setName(photoTitle);
            Log.info("j", "create jpeg Name: " + photoTitle);
            setJpegFileName();
            this.captureTitle = photoTitle;
            CaptureTimingTracker.getInstance().addCaptureRecord(this.context, captureParameter.getRequestBuilder(), this.prepareTimeMillis, photoTitle);
        } catch (InterruptedException e) {
            Log.error("j", "capture process start exception." + e.getMessage());
            promise.cancel();
        }
        promise.done();
    }

    private void saveQuickThumbnail(CaptureData captureData, String title) {
        QuickThumbnailUtil.ThumbnailBitmapInfo thumbnailBitmapInfo = new QuickThumbnailUtil.ThumbnailBitmapInfo();
        // Quick thumbnails are bounded to 540 by 540.
        thumbnailBitmapInfo.setWidth(540);
        thumbnailBitmapInfo.setHeight(540);
        StorageQuickThumbnailManager.getInstance().checkInternalPathAndUpdate(this.storageService2);
        if (captureData != null) {
            // Rotated or mirrored captures are decoded into a transformed bitmap; otherwise the
            // raw JPEG bytes are handed to the manager directly.
            boolean needsTransform = captureData.getJpegOrientation() != 0 || captureData.isShouldMirror();
            if (needsTransform) {
                StorageQuickThumbnailManager.getInstance().set(QuickThumbnailUtil.getThumbnailBitmap(captureData, captureData.getJpegOrientation(), captureData.isShouldMirror(), thumbnailBitmapInfo, false), title, this.context.getApplicationContext().getContentResolver(), QuickThumbnailUtil.getThumbnailColorSpace(captureData));
                return;
            }
        }
        StorageQuickThumbnailManager.getInstance().setByByteBuffer(captureData.getData(), title, this.context.getApplicationContext().getContentResolver(), QuickThumbnailUtil.getThumbnailColorSpace(captureData));
    }

    protected final void cleanupQuickThumbnail(CaptureData captureData) {
        // Consumes one queued capture time per saved image, along with its title, so later polls
        // stay aligned with later captures.
        Long captureTime = this.captureTimeQueue.poll();
        if (!(captureTime == null || this.captureTitleMap.get(captureTime) == null)) {
            this.captureTitleMap.remove(captureTime);
        }
        if (captureData != null) {
            String quickThumbnailFileTitle = FrameNumberUtil.getQuickThumbnailFileTitle(FrameNumberUtil.getThumbnailFileName(captureData.getData()));
            // Drops the JpegFileData record for the title embedded in the JPEG, if there is one,
            // because this path never reads it.
            if (!TextUtils.isEmpty(quickThumbnailFileTitle) && JpegFileDataManager.instance().findJpegFileData(quickThumbnailFileTitle) != null) {
                JpegFileDataManager.instance().removeJpegFileData(quickThumbnailFileTitle);
            }
        }
    }

    @Subscribe(sticky = true)
    public void onGpsLocationChanged(@NonNull GlobalChangeEvent.GpsLocationChanged gpsLocationChanged) {
        this.location = gpsLocationChanged.getLocation();
    }
}
