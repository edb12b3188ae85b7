/*
 * Keeps the camera's thumbnail view current by turning capture results, finished media saves,
 * rapid-start broadcasts and split-screen media-store changes into thumbnail bitmaps for the UI
 * service. init must run before attach, because attach binds the ThumbnailService executor through
 * the platformService that init fetches. attach registers two post-capture handlers, a menu
 * listener, a local broadcast receiver and, when the split-screen flag is set, two content
 * observers on their own handler thread; detach removes these and leaves a refresh pending.
 * Picture captures are scaled from the capture data, and video captures take a frame from the file
 * descriptor or the temporary file. Both kinds are posted through postThumbnailUpdate, which
 * throttles UI updates with a delayed main-handler message, while updateLatestThumbnail queues
 * reloads on HandlerThreadUtil's single-thread executor.
 */
package com.huawei.camera2.function.thumbnail;

import app.shortcut.AltProductUtil;
import app.shortcut.CaptureTimingTracker;
import app.thumbnail.GalleryThumbnailHelper;
import app.ui.CaptureMetadataKeys;

import mivovia.material.StickerOrientationController;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.CallById;
import androidx.core.content.res.ArgTaskById;

import com.huawei.camera.controller.UiDispatchTask;
import com.huawei.camera.controller.ViewDispatchRunnable;
import com.huawei.camera.controller.DispatchRunnable3;
import com.huawei.camera2.api.internal.BurstFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uiservice.ThumbnailControllerInterface;
import com.huawei.camera2.commonui.CallbackAdapter;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.widget.thumbnail.SnapShotAnimation;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.GalleryInteractUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.QuickThumbnailUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.secure.android.common.intent.SafeIntent;

import modeadapter.ModeRequestAdapter;

import mode.burst.BurstModeFlow;

import boottime.HardBootTracker;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import unnamed.DispatchRunnable;

import java.io.FileDescriptor;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.greenrobot.eventbus.Subscribe;

/**
 * Updates the thumbnail after captures, recordings and media changes.
 */
public class ThumbnailViewExtension extends FunctionBase {
    /**
     * Class names compared with mode.getModeName() in updatePicThumbnail; captures in these modes
     * get no quick thumbnail from their capture data.
     */
    private static final List<String> excludedModeNames =
            Arrays.asList("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode",
                    "com.huawei.camera2.mode.voicephoto.VoicePhotoMode",
                    "com.huawei.camera2.mode.objectrecognition.ObjectRecognitionMode");
    private static final String REQUEST_FROM_KEY = "startFrom";
    private static final String VALUE_RAPID = "rapid";
    /**
     * Debounce window in milliseconds for split-screen media changes: a change within this gap of
     * the previous one reschedules the delayed refresh instead of refreshing at once.
     */
    private static final int INTERVAL_SPLIT_SCREEN_OBSERVER = 1000;

    private final MediaSaveFinishedHandler mediaSaveListener = new MediaSaveFinishedHandler();
    private final MenuConfigurationService.MenuConfigurationListener menuConfigurationListener =
            new MenuConfigurationService.MenuConfigurationListener() {
                @Override
                public void onConfigurationChanged(int mode, @NonNull String key, @NonNull String value) {
                    // Only this one key matters; any value other than "on" turns
                    // isHighQualityModeCapture off.
                    if ("high_quality_mdoe_capture_extension".equals(key)) {
                        boolean isOnMode = "on".equals(value);
                        isHighQualityModeCapture = isOnMode;
                        Log.debug("ThumbnailViewExtension",
                                "onConfigurationChanged: isHighQualityModeCapture = " + isHighQualityModeCapture);
                    }
                }

                @Override
                public void onStoredConfigurationChanged(int mode, @NonNull String key, @NonNull String value) {
                }
            };

    /**
     * Main-thread handler that runs the UI updates and also acts as a throttle: message 1, sent
     * delayed by postThumbnailUpdate, marks that a thumbnail was shown within the last delay
     * window.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Time in milliseconds of the last split-screen change seen, with 0 meaning none yet; both
     * split-screen observers read and write this one field.
     */
    private long lastUpdateTime = 0;
    private UpdateLastThumbnailTask lastThumbnailTask;
    private boolean isHighQualityModeCapture = false;
    private ThumbnailExecutor2 thumbnailService = new ThumbnailExecutor2();
    /**
     * Set by detach and when the latest thumbnail loads as null; while it is set, attach and the
     * rapid broadcast trigger a reload.
     */
    private boolean pendingRefresh = false;
    /**
     * Reposts that postThumbnailUpdate may still spend while the throttle message is pending;
     * attach and changeMode reset it to 0, each repost raises it and each shown update lowers it.
     */
    private int retryCount = 0;
    /**
     * Frame taken by videoPostCaptureHandler from the recording's file descriptor;
     * postCaptureThumbnailHandler stashes it under the temporary video path and then clears it.
     */
    private Bitmap videoThumbnailBitmap;

    private CallById thumbnailUpdatedCallback = new CallById(this, 8);
    /**
     * Handed to the UI service by setEnterGalleryCallback; entering the gallery sends a single
     * preview request with the enterGallery key set to 1.
     */
    private Runnable enterGalleryCallback = new Runnable() {
        @Override
        public void run() {
            applyPreviewRequest(CaptureMetadataKeys.enterGallery, (byte) 1);
        }
    };
    private BroadcastReceiver rapidEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            if ("updateFromRapid".equals(intent.getAction())) {
                Log.debug("ThumbnailViewExtension", "get rapid event");
                // The broadcast is ignored unless a refresh is pending, that is, after a detach or
                // after the latest thumbnail loaded as null.
                if (pendingRefresh) {
                    handleRapidStart();
                    updateLatestThumbnail();
                }
            }
        }
    };
    private PlatformService platformService;

    /**
     * Observer for media source of the split screen changed.
     */
    private HandlerThread splitScreenThread;
    private Handler splitScreenHandler;
    private SplitScreenObserver splitScreenImageObserver;
    private SplitScreenObserver splitScreenVideoObserver;

    /**
     * Post-capture handler at rank 38 that shows the capture's thumbnail: non-empty capture data
     * is treated as a picture, empty data as a video.
     */
    private final Mode.CaptureFlow.PostCaptureHandler postCaptureThumbnailHandler =
            new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return 38;
        }

        @Override
        public void handle(@NonNull CaptureData param, @NonNull final Promise promise) {
            DynamicModeGroup group = mode.getDynamicModeGroup();
            String modeGroup = group != null ? group.getName() : null;
            // Dynamic story captures are skipped here and in videoPostCaptureHandler, and the
            // promise is still completed.
            if ("DynamicStoryModeGroup".equals(modeGroup)) {
                promise.done();
                return;
            }

            if (param.getData().length != 0) {
                Log log = Log.begin("ThumbnailViewExtension", "updatePicThumbnail");
                updatePicThumbnail(param);
                log.end();
            } else {
                String captureFilePath = MediaSaveManager.instance().getTempVideoFilePath();
                // The stash path needs both the frame from videoPostCaptureHandler and the
                // temporary file path; if either is missing, the delayed path reads the frame back
                // from the stash, the file or the gallery. The stash key is the file's
                // modification time rounded by FileUtil.modifiedRound2Second, the same key
                // updateDelayedVideoThumbnail unstashes with.
                if (null == videoThumbnailBitmap || null == captureFilePath) {
                    Log log = Log.begin("ThumbnailViewExtension", "delayed updateVideoThumbnail");
                    updateDelayedVideoThumbnail(param, captureFilePath);
                    log.end();
                } else {
                    CaptureTimingTracker.getInstance()
                            .setLastThumbnailName(Util.getReporterThumbnailName(captureFilePath));
                    GalleryThumbnailHelper
                            .stashBitmap(FileUtil.modifiedRound2Second(captureFilePath), videoThumbnailBitmap,
                                    captureFilePath);
                    // Cleared so that a later capture reaching this check does not find this
                    // recording's frame.
                    videoThumbnailBitmap = null;
                }
            }
            promise.done();
        }
    };

    /**
     * Post-capture handler at rank 24 for video: it completes the promise before any work, then,
     * for empty capture data, clears the previous frame and extracts a new one.
     */
    private final Mode.CaptureFlow.PostCaptureHandler videoPostCaptureHandler =
            new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return 24;
        }

        @Override
        public void handle(@NonNull CaptureData param, @NonNull Promise promise) {
            DynamicModeGroup group = mode.getDynamicModeGroup();
            boolean isVideoHdrStoryMode = "DynamicStoryModeGroup".equals(group != null ? group.getName() : null);
            promise.done();

            if (isVideoHdrStoryMode) {
                return;
            }

            if (param.getData().length == 0) {
                Log log = Log.begin("ThumbnailViewExtension", "update Video Thumbnail");
                // Cleared first so that a failed extraction leaves null rather than an older
                // recording's frame, which sends postCaptureThumbnailHandler down its delayed
                // path.
                videoThumbnailBitmap = null;
                updateVideoThumbnail(param);
                log.end();
            }
        }
    };

    public ThumbnailViewExtension(FunctionConfiguration configuration) {
        // Passes a null context to FunctionBase; updateLatestThumbnail returns at once while
        // context is null.
        super(null, configuration);
    }

    /**
     * Whether a capture's own data updates the thumbnail; extensions that update it another way
     * clear it.
     */
    protected boolean mUpdateThumbnailFromCapturedata = true;

    /**
     * Last orientation reported by OrientationChanged, in degrees.
     */
    protected int mOrientation = 0;

    /**
     * The request that hooks the thumbnail into a mode; prepareThumbnailRequest builds it.
     */
    protected Mode.Request mThumbnailRequest;

    /**
     * Constructor for a caller that hands over the bundle context.
     *
     * @param context the bundle context
     * @param configuration the function configuration
     */
    public ThumbnailViewExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * Builds the request that adds this extension's post-capture thumbnail handlers to a mode.
     */
    protected void prepareThumbnailRequest() {
        mThumbnailRequest = new ModeRequestAdapter(this);
    }

    /**
     * Keeps the orientation that a capture's thumbnail is rotated by.
     *
     * @param event the orientation event
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        mOrientation = event.getOrientationChanged();
    }

    /**
     * Shows a capture thumbnail made by the caller.
     *
     * @param bitmap the thumbnail
     */
    protected void updateThumbnialBitmap(Bitmap bitmap) {
        // A null bitmap is dropped by postThumbnailUpdate.
        postThumbnailUpdate(bitmap, ThumbnailControllerInterface.ThumbnailType.CAPTURE, null);
    }

    @Override
    public void attach(@NonNull Mode newMode) {
        // Cleared before the menu listener check below so that the !isDetach condition lets the
        // listener be added.
        isDetach = false;
        super.attach(newMode);
        bus.register(this);
        // Each mode starts with a fresh repost budget for postThumbnailUpdate, and the bound
        // ThumbnailService reports the default thumbnail as replaced until detach.
        retryCount = 0;
        thumbnailService.setDefaultThumbnailReplaced(true);
        SnapShotAnimation.resetBurst();
        new ModeRequestAdapter(this).apply(mode);
        // A refresh left pending by detach or by a null thumbnail is done here, but the direct
        // reload waits until HardBootTracker reports ready or a hard start; handleRapidStart may
        // already have reloaded.
        if (pendingRefresh) {
            handleRapidStart();
            if (HardBootTracker.isReady() || HardBootTracker.isHardStart()) {
                updateLatestThumbnail();
            }
        }
        // Depends on platformService, which init fetches; if attach ran before init, this call
        // would throw a NullPointerException.
        platformService.bindExecutor(ThumbnailService.class, thumbnailService);
        MediaSaveManager.instance().addMediaSaveFinishedListener(mediaSaveListener);

        isHighQualityModeCapture = false;
        if (menuConfigurationService != null && !isDetach) {
            String[] keys = new String[] {"high_quality_mdoe_capture_extension"};
            menuConfigurationService.addMenuConfigurationListener(menuConfigurationListener, keys);
        }
        // Posts a UI dispatch task to the main handler only for auto-popup cameras.
        if (AppUtil.isAutoPopupCamera()) {
            mainHandler.post(new UiDispatchTask(this, 5));
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("updateFromRapid");
        LocalBroadcastManager.getInstance(context).registerReceiver(rapidEventReceiver, filter);
        Context appContext = context.getApplicationContext();
        // The thumbnail-updated callback is registered only when the application object implements
        // ThumbnailUpdatedNotifier; detach removes it under the same check.
        if (appContext instanceof ThumbnailUpdatedNotifier) {
            ((ThumbnailUpdatedNotifier) appContext).setOnThumbnailUpdatedCallback(thumbnailUpdatedCallback);
        }
        // With the split-screen flag set, image and video media-store changes are watched on a
        // dedicated handler thread, and each observer debounces its refreshes in onChange. The
        // true argument also reports changes to descendant URIs.
        if (AltProductUtil.isSplitScreenFlag() && context != null) {
            splitScreenThread = new HandlerThread("inSplitScreen");
            splitScreenThread.start();
            splitScreenHandler = new Handler(splitScreenThread.getLooper());
            Log.info("ThumbnailViewExtension", "inSplitScreenHandler inSplitScreenThread start ");
            if (splitScreenImageObserver == null) {
                splitScreenImageObserver = new SplitScreenObserver(splitScreenHandler);
            }
            if (splitScreenVideoObserver == null) {
                splitScreenVideoObserver = new SplitScreenObserver(splitScreenHandler);
            }
            context.getContentResolver()
                    .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, splitScreenImageObserver);
            context.getContentResolver()
                    .registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, splitScreenVideoObserver);
        }
    }

    @Override
    public void changeMode(@NonNull Mode newMode) {
        super.changeMode(newMode);
        // Same per-mode reset as attach, without registering listeners again.
        retryCount = 0;
        thumbnailService.setDefaultThumbnailReplaced(true);
        SnapShotAnimation.resetBurst();
        new ModeRequestAdapter(this).apply(mode);
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // Starts a latest-thumbnail reload as soon as the environment is set; it does nothing if
        // context is still null.
        updateLatestThumbnail();
        platformService = environment.get(PlatformService.class);
    }

    @Override
    public void detach() {
        // The split-screen thread quits once its already-queued messages are handled; clearing the
        // handler reference makes onChange stop posting refresh tasks.
        if (splitScreenThread != null) {
            splitScreenThread.quitSafely();
            splitScreenHandler = null;
            splitScreenThread = null;
            Log.info("ThumbnailViewExtension", "inSplitScreenHandler inSplitScreenThread quitSafely ");
        }
        Context appContext = context.getApplicationContext();
        if (appContext instanceof ThumbnailUpdatedNotifier) {
            ((ThumbnailUpdatedNotifier) appContext).removeOnThumbnailUpdatedCallback(thumbnailUpdatedCallback);
        }
        // Marks the extension as detached and leaves a refresh pending, so the next attach reloads
        // the thumbnail when HardBootTracker allows it.
        isDetach = true;
        pendingRefresh = true;
        thumbnailService.setDefaultThumbnailReplaced(false);
        platformService.unbindExecutor(ThumbnailService.class);
        bus.unregister(this);
        mode.getCaptureFlow().removePostCaptureHandler(postCaptureThumbnailHandler);
        mode.getCaptureFlow().removePostCaptureHandler(videoPostCaptureHandler);
        // Drops queued thumbnail updates, reposts and throttle message 1, so the next attach
        // starts with no throttle window open.
        mainHandler.removeCallbacksAndMessages(null);
        MediaSaveManager.instance().removeMediaSaveFinishedListener(mediaSaveListener);
        if (menuConfigurationService != null) {
            String[] keys = new String[] {"high_quality_mdoe_capture_extension"};
            menuConfigurationService.removeMenuConfigurationListener(menuConfigurationListener, keys);
        }
        // Cleared so that a later capture does not find this path in postCaptureThumbnailHandler
        // or updateDelayedVideoThumbnail.
        MediaSaveManager.instance().setTempVideoFilePath(null);
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(rapidEventReceiver);

        if (splitScreenImageObserver != null && context != null) {
            context.getContentResolver().unregisterContentObserver(splitScreenImageObserver);
            splitScreenImageObserver = null;
        }
        if (splitScreenVideoObserver != null && context != null) {
            context.getContentResolver().unregisterContentObserver(splitScreenVideoObserver);
            splitScreenVideoObserver = null;
        }
        super.detach();
    }

    @Override
    public void destroy() {
        super.destroy();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged event) {
    }

    /**
     * Must be called before startLatestThumbnailTask, which dereferences this task.
     */
    public void setLastThumbnailTask(UpdateLastThumbnailTask task) {
        lastThumbnailTask = task;
    }

    private void updateDelayedVideoThumbnail(CaptureData param, String tempFilePath) {
        // Fallback for when no frame is ready: a null temporary path loads the latest gallery
        // thumbnail, otherwise the frame is unstashed by path and rounded modification time.
        // Failing that, a frame is read from the file, retried once with MediaSaveManager's
        // current temporary path, and any result is stashed. A negative duration skips all of
        // this.
        if (param.getDuration() >= 0) {
            Bitmap bitmap =
                    (tempFilePath == null) ? GalleryThumbnailHelper
                            .getLatestThumbnail(context.getContentResolver(), context, extraInfoCarrierBundle) :
                            GalleryThumbnailHelper.unStashBitmap(tempFilePath, Bitmap.Config.RGB_565,
                                    FileUtil.modifiedRound2Second(tempFilePath));
            if (bitmap == null && tempFilePath != null) {
                Log.info("ThumbnailViewExtension", "getVideoFrame " + tempFilePath);
                CaptureTimingTracker.getInstance().setLastThumbnailName(Util.getReporterThumbnailName(tempFilePath));
                bitmap = BitmapUtil.getVideoFrame(tempFilePath, null);
                if (null == bitmap) {
                    String tempFile = MediaSaveManager.instance().getTempVideoFilePath();
                    Log.debug("ThumbnailViewExtension", "bitmap get null, retry");
                    bitmap = BitmapUtil.getVideoFrame(tempFile, null);
                }
                if (bitmap != null) {
                    GalleryThumbnailHelper.stashBitmap(FileUtil.modifiedRound2Second(tempFilePath), bitmap, tempFilePath);
                }
            }
            // The result may be null: it is still handed to a task on the single-thread executor,
            // and postThumbnailUpdate drops a null bitmap.
            final Bitmap updateBitmap = bitmap;
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new ArgTaskById(5, this, updateBitmap));
            postThumbnailUpdate(bitmap, ThumbnailControllerInterface.ThumbnailType.VIDEO, param);
        }
    }

    private void updateVideoThumbnail(CaptureData param) {
        if (param.getDuration() >= 0) {
            Log log = Log.begin("ThumbnailViewExtension", "updateVideoThumbnail");
            // Without a descriptor, videoThumbnailBitmap stays null from the caller's reset, so
            // only the warning below is logged and the delayed path in postCaptureThumbnailHandler
            // takes over.
            FileDescriptor videoFd = param.getFd();
            if (videoFd != null) {
                Log log1 = Log.begin("ThumbnailViewExtension", "getVideoFrame");
                videoThumbnailBitmap = BitmapUtil.getVideoFrame(null, videoFd);
                log1.end();
            }
            if (videoThumbnailBitmap == null) {
                Log.warn("ThumbnailViewExtension", "retrieve video bitmap failed");
                return;
            }
            final Log logVideoUpdate = log;
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new DispatchRunnable3(3, this, logVideoUpdate));
            postThumbnailUpdate(videoThumbnailBitmap, ThumbnailControllerInterface.ThumbnailType.VIDEO, param);
            log.end();
        }
    }

    /**
     * Passes the video bitmap to the gallery together with the current sticker orientation.
     */
    public static void updateGalleryForVideo(ThumbnailViewExtension extension, Bitmap bitmap) {
        int sticker = StickerOrientationController.getStickerOrientation();
        GalleryInteractUtil.updateGalleryBitmapForVideo(extension.context, bitmap, sticker);
    }

    /**
     * Marks in CaptureTimingTracker that a photo grade is needed, then updates the UI service
     * directly, outside the throttle in postThumbnailUpdate.
     */
    public static void refreshThumbnail(ThumbnailViewExtension extension, Bitmap bitmap) {
        Log.debug("ThumbnailViewExtension", "post refresh thumbnail");
        CaptureTimingTracker.getInstance().markPhotoGradeNeeded();
        extension.uiService.updateThumbnail(bitmap);
    }

    public static void requestLatestThumbnail(ThumbnailViewExtension extension) {
        extension.updateLatestThumbnail();
    }

    public static void setEnterGalleryCallback(ThumbnailViewExtension extension) {
        extension.uiService.setOnEnterGalleryCallback(extension.enterGalleryCallback);
    }

    /**
     * A null bitmap leaves a refresh pending for the next attach or rapid broadcast, but it is
     * still passed on to the main-thread task.
     */
    public static void onLatestThumbnailLoaded(ThumbnailViewExtension extension, Bitmap bitmap) {
        if (bitmap == null) {
            Log.debug("ThumbnailViewExtension", "thumbnail is null");
            extension.pendingRefresh = true;
        }
        HandlerThreadUtil.runOnMainThread(new ViewDispatchRunnable(2, extension, bitmap));
    }

    /**
     * Reads videoThumbnailBitmap at call time, sends it to the gallery with the current sticker
     * orientation, then ends the given log.
     */
    public static void updateGalleryWithVideoThumbnail(ThumbnailViewExtension extension, Log log) {
        GalleryInteractUtil.updateGalleryBitmapForVideo(extension.context, extension.videoThumbnailBitmap,
                StickerOrientationController.getStickerOrientation());
        log.end();
    }

    public static void startLatestThumbnailTask(ThumbnailViewExtension extension) {
        // The result comes back through a CallbackAdapter bound to this extension.
        extension.lastThumbnailTask.requestThumbnail(extension.context, new CallbackAdapter(extension, 3));
    }

    /**
     * Adds both post-capture handlers; detach removes the same two instances.
     */
    public static void addPostCaptureHandlers(ThumbnailViewExtension extension, Mode mode) {
        mode.getCaptureFlow().addPostCaptureHandler(extension.postCaptureThumbnailHandler);
        mode.getCaptureFlow().addPostCaptureHandler(extension.videoPostCaptureHandler);
    }

    /**
     * Sets one preview parameter and sends a single preview capture with no callback; does nothing
     * when no mode or preview flow is attached.
     */
    private void applyPreviewRequest(CaptureRequest.Key<Byte> key, Byte value) {
        Mode currentMode = mode;
        if (currentMode != null && currentMode.getPreviewFlow() != null) {
            Log.debug("ThumbnailViewExtension", "applyRequest start key = " + key + ", value = " + value);
            currentMode.getPreviewFlow().setParameter(key, value);
            currentMode.getPreviewFlow().capture(null);
            Log.debug("ThumbnailViewExtension", "applyRequest end key = " + key + ", value = " + value);
        }
    }

    private void updatePicThumbnail(CaptureData param) {
        Log log = Log.begin("ThumbnailViewExtension", "getQuickThumnailBitmap");
        int frameNum = param.getFrameNum();
        Log.debug("ThumbnailViewExtension", "frameNum = " + frameNum + ", width = " + param.getWidth()
                + " height = " + param.getHeight());
        String modeName = mode.getModeName();
        // Excluded modes and frames rejected by shouldUpdateForFrame get no quick thumbnail; for
        // rejected frames, MediaSaveFinishedHandler reloads the latest thumbnail from storage
        // after the save.
        if (!excludedModeNames.contains(modeName) && shouldUpdateForFrame(frameNum)) {
            // The default target is a 540 by 540 box; a capture marked for post-view thumbnails
            // uses its own width and height instead.
            int size = 540;
            QuickThumbnailUtil.ThumbnailBitmapInfo thumbnailBitmapInfo =
                    new QuickThumbnailUtil.ThumbnailBitmapInfo();
            thumbnailBitmapInfo.setWidth(size);
            thumbnailBitmapInfo.setHeight(size);
            if (param.isInPostViewThumbnail()) {
                thumbnailBitmapInfo.setWidth(param.getWidth());
                thumbnailBitmapInfo.setHeight(param.getHeight());
                thumbnailBitmapInfo.setInPostViewThumbnail(param.isInPostViewThumbnail());
            }
            int captureOri = param.getJpegOrientation();
            boolean isBurst = mode != null && mode.getCaptureFlow() instanceof BurstFlowImpl;
            Bitmap data = QuickThumbnailUtil
                    .getThumbnailBitmap(param, captureOri, param.isShouldMirror(), thumbnailBitmapInfo, isBurst);
            postThumbnailUpdate(data, ThumbnailControllerInterface.ThumbnailType.CAPTURE, param);
            log.end();
        }
    }

    /**
     * Frame number -1000 always passes. Otherwise a frame is rejected only when high-quality
     * capture is on and FrameNumberUtil lists it; for example, frame 7 passes with the flag off,
     * and fails with it on if 7 is listed.
     */
    private boolean shouldUpdateForFrame(int frameNum) {
        if (frameNum == -1000) {
            return true;
        }
        return !(isHighQualityModeCapture && FrameNumberUtil.hasFrameNumInList(frameNum));
    }

    /**
     * Reloads the latest thumbnail after a save only for frames that shouldUpdateForFrame rejects;
     * frame -1 and frames that pass are ignored.
     */
    final class MediaSaveFinishedHandler implements MediaSaveManager.MediaSaveFinishedListener {
        @Override
        public void onMediaSaveFinished(Uri uri, int frameNum) {
            if (frameNum == -1) {
                return;
            }
            if (ThumbnailViewExtension.this.shouldUpdateForFrame(frameNum)) {
                return;
            }
            Log.debug("ThumbnailViewExtension",
                    "onMediaSaveFinished, but has not thumnail show, just updateLatestThumbnail.");
            updateLatestThumbnail();
        }
    }

    /**
     * ThumbnailService bound to the platform in attach and unbound in detach; it routes bitmaps
     * from other components into the throttled capture update and ignores null.
     */
    final class ThumbnailExecutor2 implements ThumbnailService {
        /**
         * True from attach or changeMode until detach.
         */
        private boolean defaultThumbnailReplaced = false;

        @Override
        public boolean isDefaultThumbnailReplaced() {
            return defaultThumbnailReplaced;
        }

        @Override
        public void updateThumbnail(Bitmap bitmap) {
            Log log = Log.begin("ThumbnailViewExtension", "ThumbnailExecutor updateThumbnail");
            if (null == bitmap) {
                Log.debug("ThumbnailViewExtension", "bitmap is null!");
                return;
            }
            postThumbnailUpdate(bitmap, ThumbnailControllerInterface.ThumbnailType.CAPTURE, null);
            log.end();
        }

        public void setDefaultThumbnailReplaced(boolean isReplaced) {
            defaultThumbnailReplaced = isReplaced;
        }
    }

    /**
     * Posts a bitmap to the UI service on the main thread, with throttling, and drops a null
     * bitmap. Each shown update sends message 1 delayed by getThumbnailDelay; an update that runs
     * while that message is pending reposts itself after the same delay, within the retryCount
     * budget. Burst example: with an 80 ms delay, an update 30 ms after the previous one finds
     * message 1 pending, retries at 110 ms, and is shown then because the message was delivered at
     * 80 ms.
     */
    private void postThumbnailUpdate(final Bitmap bitmap,
            final ThumbnailControllerInterface.ThumbnailType type, @Nullable final CaptureData captureData) {
        if (bitmap == null) {
            return;
        }

        // On the lite configuration, in a BurstModeFlow mode whose BurstFlowImpl reports burst
        // state false, the bitmap is dropped; the log message ties this to capture having stopped.
        if (CustomConfigurationUtil.isEmuiLite() && mode instanceof BurstModeFlow) {
            boolean isBurstMode = ((mode.getCaptureFlow() instanceof BurstFlowImpl)
                    && !((BurstFlowImpl) mode.getCaptureFlow()).getBurstState());
            if (isBurstMode) {
                Log.debug("ThumbnailViewExtension",
                        "this is lite phone, current in burst mode, no need to update "
                                + "thumbnail after stop capture.");
                return;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mainHandler.hasMessages(1)) {
                    // Once the budget is spent, the update is dropped while message 1 is still
                    // pending.
                    if (retryCount < 5) {
                        retryCount++;
                        Log.info("ThumbnailViewExtension", "handler post");
                        mainHandler.postDelayed(this, getThumbnailDelay());
                    }
                } else {
                    // The handler has no handleMessage of its own, so message 1 only marks the
                    // throttle window until it is delivered or detach removes it.
                    mainHandler.sendEmptyMessageDelayed(1, getThumbnailDelay());
                    Log log = Log.begin("ThumbnailViewExtension", "ThumbnailViewUpdate");
                    // Burst flows always show the bitmap as BURST, whatever type the caller
                    // passed.
                    if (isBurstMode()) {
                        uiService.updateThumbnail(bitmap, ThumbnailControllerInterface.ThumbnailType.BURST);
                    } else {
                        uiService.updateThumbnail(bitmap, type);
                    }
                    // Only UiServiceImpl also receives the capture data along with the bitmap, and
                    // calls without capture data skip this step.
                    if (captureData != null && uiService instanceof UiServiceImpl) {
                        ((UiServiceImpl) uiService).updateCaptureThumbnail(captureData, bitmap);
                    }
                    log.end();
                    // Each shown update gives one repost back to the budget.
                    retryCount--;
                }
            }
        });
    }

    /**
     * Throttle window in milliseconds: 80 for burst flows, 50 on the lite configuration, and 200
     * otherwise, including when no mode is attached; the burst value wins when both apply.
     */
    private int getThumbnailDelay() {
        if (mode != null) {
            if (mode.getCaptureFlow() instanceof BurstFlowImpl) {
                return 80;
            } else if (CustomConfigurationUtil.isEmuiLite()) {
                return 50;
            }
        }
        return 200; // delay 200ms
    }

    private boolean isBurstMode() {
        return mode != null && mode.getCaptureFlow() instanceof BurstFlowImpl;
    }

    /**
     * Queues the reload on the single-thread executor and does nothing without a context; a
     * rejected submission is only logged, so that reload is lost.
     */
    final void updateLatestThumbnail() {
        if (context == null) {
            return;
        }
        Log log = Log.begin("ThumbnailViewExtension", "updateLatestThumbnail");
        try {
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new DispatchRunnable(this, 7));
        } catch (RejectedExecutionException e) {
            Log.debug("ThumbnailViewExtension", "updateLatestThumbnail catch RejectedExecutionException!");
        }
        log.end();
    }

    /**
     * Only for an Activity context: entry type 32 together with the isStartingFromRapid extra
     * updates the database through DataBaseUtil.updateFromRapid, and a startFrom extra equal to
     * "rapid" reloads the latest thumbnail.
     */
    private void handleRapidStart() {
        if (context instanceof Activity) {
            SafeIntent safeIntent = new SafeIntent(((Activity) context).getIntent());
            if (ActivityUtil.getCameraEntryType((Activity) context) == 32
                    && safeIntent.getBooleanExtra("isStartingFromRapid", false)) {
                DataBaseUtil.updateFromRapid(context);
            }

            if (VALUE_RAPID.equals(safeIntent.getStringExtra(REQUEST_FROM_KEY))) {
                updateLatestThumbnail();
            }
        }
    }

    /**
     * Content observer whose callbacks run on splitScreenHandler; each instance owns its own
     * RefreshRunnable, so removeCallbacks cancels only this observer's pending refresh.
     */
    final class SplitScreenObserver extends ContentObserver {
        private RefreshRunnable refreshTask;

        public SplitScreenObserver(Handler handler) {
            super(handler);
            refreshTask = new RefreshRunnable(this);
        }

        /**
         * Outer extension, used by the delayed refresh task.
         */
        ThumbnailViewExtension getExtension() {
            return ThumbnailViewExtension.this;
        }

        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            super.onChange(selfChange, uri);
            Log.info("ThumbnailViewExtension", "selfChange {},uri {}", selfChange, uri);
            // Does nothing when the split-screen flag is off or once detach has cleared
            // splitScreenHandler.
            if (AltProductUtil.isSplitScreenFlag() && (null != splitScreenHandler)) {
                // The first change seeds lastUpdateTime with the current time, so its gap is 0 and
                // it takes the delayed branch.
                if (0 == lastUpdateTime) {
                    lastUpdateTime = System.currentTimeMillis();
                }
                long currentTime = System.currentTimeMillis();
                // A delayed refresh is posted first; both branches then remove it, and only the
                // short-gap branch posts it again.
                splitScreenHandler.postDelayed(refreshTask, INTERVAL_SPLIT_SCREEN_OBSERVER);
                // Example with changes at 0, 400 and 2000 ms: at 0 the gap is 0, so a refresh is
                // due at 1000; at 400 the gap is 400, so the refresh moves to 1400; at 2000 the
                // gap from 400 is 1600, so the new delayed task is removed and the thumbnail
                // reloads at once.
                if ((currentTime - lastUpdateTime) < INTERVAL_SPLIT_SCREEN_OBSERVER) {
                    splitScreenHandler.removeCallbacks(refreshTask);
                    lastUpdateTime = currentTime;
                    Log.info("ThumbnailViewExtension",
                            "media source has been changed," + "and time gap < {} ms,set postDelayed",
                            INTERVAL_SPLIT_SCREEN_OBSERVER);
                    splitScreenHandler.postDelayed(refreshTask, INTERVAL_SPLIT_SCREEN_OBSERVER);
                } else {
                    lastUpdateTime = currentTime;
                    splitScreenHandler.removeCallbacks(refreshTask);
                    updateLatestThumbnail();
                    Log.info("ThumbnailViewExtension", "normal onchange and update latest thumbnail");
                }
            }
        }
    }
}
