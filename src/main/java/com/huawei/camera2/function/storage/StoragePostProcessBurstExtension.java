/*
 * Saves each frame of a burst capture as a photo through image post-processing. A pre-capture
 * handler checks internal storage space, starts a new burst with a time-based title prefix, resets
 * the photo counter and sets JPEG orientation. A post-capture handler then queues each frame's URI
 * with a title, size and location, or queues a placeholder with size -1 to drop frames past the
 * burst limit or invalid ones. The lifecycle runs in a set order: isAvailable records post-process
 * support, preAttach opens post-processing and registers for location events, attach picks the
 * storage threshold and registers the path callback, and detach undoes both registrations.
 */
package com.huawei.camera2.function.storage;

import common.helper.log.text.LogHelper;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.BurstFlowImpl;
import com.huawei.camera2.api.internal.EmptyCameraService;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.storageservice.JpegFileDataManager;
import com.huawei.camera2.storageservice.PendingProcessThumbnail;
import com.huawei.camera2.storageservice.StorageQuickThumbnailManager;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.storageservice.UriPrepareThreadFactory;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostProcessUtil;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import org.greenrobot.eventbus.Subscribe;

/**
 * Storage extension that saves burst capture images through image post-processing.
 */
public class StoragePostProcessBurstExtension extends StorageBase {
    /**
     * Path-change callback from the quick-thumbnail manager; it is added in attach and removed in
     * detach, so both calls use this same instance.
     */
    private StorageService.CameraStoragePathChangedCallback callback;
    /**
     * Last GPS location from the sticky bus event; it stays null until an event arrives and is
     * attached to every queued photo.
     */
    private Location currentLocation;
    /**
     * Minimum free internal space needed to start a burst; it is 0 until attach sets it, so a
     * check before attach passes for any non-negative space.
     */
    private long lowStorageBurstThrashold;
    private int maxBurstingCount;

    /**
     * Title prefix of the current burst, created from the capture start time and reused as the
     * burst tag for each of its frames.
     */
    private String burstSavePrefix;
    /**
     * Count of frames saved in the current burst; it is reset to 0 when a burst starts and
     * compared with maxBurstingCount to stop saving.
     */
    private int photoNumber;
    private TipsPlatformService tipService;
    private boolean isSupportPostProcess;
    private int maxBurstCountSupported;

    /**
     * Starts with a limit of 100 frames, which holds until a BurstFlowImpl capture flow supplies
     * its own limit.
     */
    public StoragePostProcessBurstExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
        this.photoNumber = 0;
        this.isSupportPostProcess = false;
        this.maxBurstingCount = 100;
        this.callback = StorageQuickThumbnailManager.getInstance().getStoragePathChangedCallback();
    }

    /**
     * Queues a placeholder for a frame that will not be saved: null title, date 0 and size -1 x
     * -1, so the background store can drop the matching URI queue element. Nothing is queued when
     * no thumbnail file name can be read from the image.
     */
    private void discardUriQueueElementInitiative(CaptureData data) {
        String quickThumbnailFileName = FrameNumberUtil.getThumbnailFileName(CameraUtil.getDataFromImage(data.getImage()));
        Log.info("StorageBase", "quickThumbnailFileName is " + quickThumbnailFileName);
        if (!TextUtils.isEmpty(quickThumbnailFileName)) {
            Log.debug("StorageBase", "[burstshot] set invalid picture size for discarding corresponding burst photo's uri queue element in background store");
            UriPrepareThreadFactory.instance(quickThumbnailFileName).prepareUri(this.context.getApplicationContext()
                    .getContentResolver(), 0, new PendingProcessThumbnail()
                    .setTitle(null)
                    .setSavePath(getBurstStoragePath(this.context))
                    .setDataTaken(0)
                    .setWidth(-1)
                    .setHeight(-1)
                    .setIsBurst(true)
                    .setBurstPhotoTag(this.burstSavePrefix)
                    .setLocation(this.currentLocation)
                    .setIsInDocRecog(null)
                    .setModeName(this.mode.getModeName()));
        }
    }

    /**
     * Ignores the context apart from a null check: a null context gives null, and any other
     * context gives the camera's internal storage path.
     */
    private String getBurstStoragePath(Context context) {
        return context != null ? this.storageService.getCameraInternalStoragePath() : null;
    }

    /**
     * In landscape the image width becomes the stored width; otherwise the two are swapped. For a
     * 4000x3000 image, landscape stores 4000x3000 and other orientations store 3000x4000.
     */
    private void handleImage(CaptureData data) {
        int imageHeight = data.getImage().getWidth();
        int imageWidth = data.getImage().getHeight();
        if (!isOrientationLandscape(super.orientation)) {
            Log.debug("StorageBase", "burst mode image orientation is not landscape.");
            imageHeight = data.getImage().getHeight();
            imageWidth = data.getImage().getWidth();
        }
        long dateTaken = System.currentTimeMillis();
        String quickThumbnailFileName = FrameNumberUtil.getThumbnailFileName(CameraUtil.getDataFromImage(data.getImage()));
        String fileNameTitle = FrameNumberUtil.getQuickThumbnailFileTitle(quickThumbnailFileName);
        String title;
        // Without a title from the thumbnail name, the title is built from the burst prefix.
        // Otherwise it is built from the thumbnail name, and that title's entry is removed from
        // the JPEG data manager. Both paths use the counter before it is incremented, so the first
        // frame gets number 0.
        if (TextUtils.isEmpty(fileNameTitle)) {
            title = StorageUtil.getBurstPhotoTitle(burstSavePrefix, this.photoNumber);
            this.photoNumber++;
        } else {
            LogHelper.logJoined("burst capture, quickThumbnailFileName is ", quickThumbnailFileName, "StorageBase");
            title = StorageUtil.getBurstPhotoTitle(quickThumbnailFileName, this.photoNumber);
            this.photoNumber++;
            JpegFileDataManager.instance().removeJpegFileData(fileNameTitle);
        }
        // The counter has already been incremented here, so this logs the number of frames saved
        // so far.
        Log.debug("StorageBase", LogHelper.startBuilder("burst mode image post process, mPhotoNumber: ").append(this.photoNumber).toString());
        UriPrepareThreadFactory.instance(quickThumbnailFileName).prepareUri(this.context.getApplicationContext()
                .getContentResolver(), 0, new PendingProcessThumbnail()
                .setTitle(title)
                .setSavePath(getBurstStoragePath(this.context))
                .setDataTaken(dateTaken)
                .setWidth(imageHeight)
                .setHeight(imageWidth)
                .setIsBurst(true)
                .setBurstPhotoTag(this.burstSavePrefix)
                .setLocation(this.currentLocation)
                .setIsInDocRecog(null)
                .setModeName(this.mode.getModeName()));
        LogHelper.appendAndLog(new StringBuilder().append("burst mode image post process, title: "), title, "StorageBase");
    }

    /**
     * Runs before each burst. If space is short the promise is cancelled and no other state
     * changes. Otherwise the burst limit, prefix and counter are reset before promise.done lets
     * the capture go on.
     */
    private void handleStorageRequest(@NonNull CaptureParameter capturePara, @NonNull Promise promise) {
        CaptureRequestBuilder requestBuilder = capturePara.getRequestBuilder();
        if (isInternalBurstStorageEnough()) {
            Mode.CaptureFlow captureFlow = this.mode.getCaptureFlow();
            if (captureFlow instanceof BurstFlowImpl) {
                // Only a BurstFlowImpl flow supplies a limit; with any other flow the previous
                // value, at first 100, stays in force.
                this.maxBurstingCount = ((BurstFlowImpl) captureFlow).getMaxBurstingCount();
                LogHelper.appendIntAndLog(LogHelper.startBuilder("PreCaptureHandler, maxBurstingCount: "), this.maxBurstingCount, "StorageBase");
            }
            long dateTaken = System.currentTimeMillis();
            this.burstSavePrefix = StorageUtil.getPhotoTitle(dateTaken);
            JpegFileDataManager.instance().addJpegFileData(this.burstSavePrefix, dateTaken);
            LogHelper.appendAndLogLine(new StringBuilder().append("bust capture, create jpeg prefix:"), this.burstSavePrefix, "StorageBase");
            this.photoNumber = 0;
            CameraService cameraService = this.cameraService;
            // JPEG orientation is set only when a real camera service exists, because the rotation
            // needs its characteristics.
            if (!(cameraService == null || cameraService == EmptyCameraService.getInstance())) {
                requestBuilder.set(CaptureRequest.JPEG_ORIENTATION, Integer.valueOf(CameraUtil.getJpegRotation(super.orientation, this.cameraService.getCameraCharacteristics())));
            }
            setJpegFileName();
            promise.done();
            return;
        }
        promise.cancel();
    }

    /**
     * Shows the not-enough-space tip whenever the check fails, if a tip service exists. A negative
     * space value is also reported as a storage-check error.
     */
    private boolean isInternalBurstStorageEnough() {
        long internalSpace = this.storageService.getAvailableSpace(getBurstStoragePath(this.context));
        if (internalSpace >= this.lowStorageBurstThrashold) {
            return true;
        }
        Log.info("StorageBase", "internalSpace is : " + internalSpace);
        if (this.tipService != null) {
            this.tipService.show(this.tipConfiguration, this.context.getResources().getString(R.string.phone_burst_not_enough_space), 3000);
        }
        if (internalSpace < 0) {
            CameraBusinessRadar.saveInternalStorageErrRadar(internalSpace, "burst chk storage fail.");
        }
        return false;
    }

    /**
     * A duration of -2 or a missing image marks a frame that must not be saved.
     */
    private boolean isInvalidImage(CaptureData data) {
        return data.getDuration() == -2 || data.getImage() == null;
    }

    /**
     * The threshold depends on the supported burst count: a count of 0 or less, or exactly 100,
     * gives 262144000, and any other count, for example 50, gives 157286400.
     */
    @Override
    public void attach(@NonNull Mode mode) {
        int burstSupportCount;
        super.attach(mode);
        SilentCameraCharacteristics characteristics = this.cameraService.getCameraCharacteristics();
        if (characteristics != null) {
            burstSupportCount = characteristics.get(CameraCharacteristicsEx.HUAWEI_BURST_COUNT_SUPPORTED).intValue();
        } else {
            burstSupportCount = 0;
        }
        this.maxBurstCountSupported = burstSupportCount;
        if (this.maxBurstCountSupported <= 0) {
            this.lowStorageBurstThrashold = 262144000;
        } else {
            this.lowStorageBurstThrashold = this.maxBurstCountSupported == 100 ? 262144000 : 157286400;
        }
        if (this.storageService != null) {
            this.storageService.addCameraStoragePathChangedCallback(this.callback);
        }
    }

    /**
     * Also clears every pending JPEG file entry held by the shared data manager.
     */
    @Override
    public void destroy() {
        super.destroy();
        JpegFileDataManager.instance().clear();
    }

    /**
     * Unregisters from the event bus before the base detach, matching the registration made in
     * preAttach.
     */
    @Override
    public void detach() {
        Log.debug("StorageBase", "burst mode post process detach");
        if (this.storageService != null) {
            this.storageService.removeCameraStoragePathChangedCallback(this.callback);
        }
        super.bus.unregister(this);
        super.detach();
    }

    /**
     * The tip service can stay null if no platform service exists; the storage check allows for
     * this.
     */
    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        if (this.platformService != null) {
            this.tipService = this.platformService.getService(TipsPlatformService.class);
        }
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        return getBaseTipConfigurationBuilder()
                .tipShowType("tip_show_always")
                .tipToast();
    }

    /**
     * Stores post-process support so preAttach can decide whether to open image post-processing
     * for the mode.
     */
    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        this.isSupportPostProcess = PostProcessUtil.isPostProcessSupported(characteristics);
        return this.isSupportPostProcess;
    }

    /**
     * Sticky, so the last known location is delivered as soon as preAttach registers this object.
     */
    @Subscribe(sticky = true)
    public void onGpsLocationChanged(@NonNull GlobalChangeEvent.GpsLocationChanged event) {
        this.currentLocation = event.getLocation();
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        if (this.isSupportPostProcess) {
            PostProcessUtil.openImagePostProcess(mode);
        }
        super.bus.register(this);
    }

    /**
     * Builds the tip configuration that the storage check shows when space is low.
     */
    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        this.tipConfiguration = initTipConfiguration();
    }

    /**
     * Adds one handler before capture, which starts the burst, and one after capture, which saves
     * or discards each frame.
     */
    @Override
    protected Mode.Request prepareStorageRequest() {
        return new Mode.Request() {
            @Override
            public void apply(@NonNull Mode mode) {
                mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
                    @Override
                    public void handle(@NonNull CaptureParameter capturePara, @NonNull Promise promise) {
                        StoragePostProcessBurstExtension.this.handleStorageRequest(capturePara, promise);
                    }

                    @Override
                    public int getRank() {
                        return 0;
                    }
                });
                mode.getCaptureFlow().addPostCaptureHandler(new Mode.CaptureFlow.PostCaptureHandler() {
                    @Override
                    public void handle(@NonNull CaptureData data, @NonNull Promise promise) {
                        // Frames stop being saved once the counter reaches the limit. With a limit
                        // of 100, frames 0 to 99 are saved and any later frame gets a discard
                        // placeholder. Both branches complete the promise, so the flow goes on
                        // either way.
                        if (StoragePostProcessBurstExtension.this.photoNumber >= StoragePostProcessBurstExtension.this.maxBurstingCount || StoragePostProcessBurstExtension.this.isInvalidImage(data)) {
                            Log.debug("StorageBase", "post process, don't handle");
                            StoragePostProcessBurstExtension.this.discardUriQueueElementInitiative(data);
                            promise.done();
                        } else {
                            Log log = Log.begin("StorageBase", "postProcessSaveBurstImage");
                            StoragePostProcessBurstExtension.this.handleImage(data);
                            promise.done();
                            log.end();
                        }
                    }

                    @Override
                    public int getRank() {
                        return 37;
                    }
                });
            }
        };
    }
}
