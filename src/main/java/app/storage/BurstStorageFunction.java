/*
 * Saves each frame of a burst capture as a pending image whose title carries the burst tag and a
 * running number. A pre-capture handler checks free space against a threshold chosen in attach,
 * then starts a new burst by creating its tag, resetting the counter and setting JPEG orientation.
 * A post-capture handler then queues each frame through UriPrepareThreadFactory, or queues a
 * discard entry for frames past the burst cap or without an image. The two handlers share
 * photoNumber, maxBurstCount, burstPhotoTag and location through this instance, and GPS events
 * update location.
 */
package app.storage;

import android.hardware.camera2.CaptureRequest;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.BurstFlowImpl;
import com.huawei.camera2.api.internal.EmptyCameraService;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.storage.StorageFunctionBase;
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

import org.greenrobot.eventbus.Subscribe;

import app.ui.VendorKeys;

/**
 * This class is use for save image from capture data.
 *
 */

public final class BurstStorageFunction extends StorageFunctionBase
{
    /**
     * Frames saved in the current burst; handlePreCapture resets it to 0, saveBurstImage
     * increments it, and the post-capture handler compares it against maxBurstCount to decide on
     * discarding.
     */
    int photoNumber = 0;

    /**
     * Written by isAvailable and read by preAttach, so post-processing is opened only if an
     * earlier availability check found it supported.
     */
    private boolean postProcessSupported = false;

    /**
     * Most recent GPS location, null until the first event; copied into every pending and discard
     * thumbnail.
     */
    private Location location = null;

    /**
     * Upper bound on saved frames per burst; stays 100 unless handlePreCapture finds a
     * BurstFlowImpl capture flow to read it from.
     */
    int maxBurstCount = 100;

    /**
     * Fetched once here so that attach and detach add and remove the same callback instance.
     */
    private StorageService.CameraStoragePathChangedCallback pathChangedCallback;

    /**
     * Free-space threshold in bytes, set in attach and checked by hasEnoughStorage before each
     * burst.
     */
    private long requiredSpace;

    private TipsPlatformService tipsService2;

    /**
     * Prefix shared by all frames of one burst; replaced at each burst start and also passed with
     * discard entries.
     */
    private String burstPhotoTag;

    /**
     * Constructor
     *
     * @param functionConfiguration the configuration.
     */
    public BurstStorageFunction(FunctionConfiguration functionConfiguration) {
        super(functionConfiguration);
        pathChangedCallback = StorageQuickThumbnailManager.getInstance().getStoragePathChangedCallback();
    }

    @Override
    protected Mode.Request createRequest() {
        // The request registers both the pre- and post-capture handlers on the mode's capture
        // flow.
        return new BurstModeRequest(this);
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        if (postProcessSupported) {
            PostProcessUtil.openImagePostProcess(mode);
        }
        // Because onGpsLocationChanged is a sticky subscriber, registering delivers the last
        // posted location at once.
        bus.register(this);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);

        SilentCameraCharacteristics characteristics = cameraService.getCameraCharacteristics();
        // A missing characteristics object leaves maxCount at 0, which selects the larger
        // threshold. For example, a reported count of 100 gives 262144000 bytes, while a count of
        // 50 gives 157286400 bytes.
        int maxCount = 0;
        if (characteristics != null) {
            maxCount = characteristics.get(VendorKeys.CameraCapabilityKeys.burstCountSupported);
        }
        // 250 MB for the default burst count, 150 MB otherwise
        if (maxCount <= 0 || maxCount == 100) {
            requiredSpace = 262144000L;
        } else {
            requiredSpace = 157286400L;
        }
        if (storageService2 != null) {
            // Registers the callback taken in the constructor; detach removes it.
            storageService2.addCameraStoragePathChangedCallback(pathChangedCallback);
        }
    }

    @Override
    public void detach() {
        Log.debug("StorageBase", "burst mode post process detach");
        if (storageService2 != null) {
            // Removed before unregistering from the bus and before the base detach runs.
            storageService2.removeCameraStoragePathChangedCallback(pathChangedCallback);
        }
        // unregister for events
        bus.unregister(this);

        super.detach();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Drops all burst file records registered by handlePreCapture once the base teardown is
        // done.
        JpegFileDataManager.instance().clear();
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // The toast tip shown by hasEnoughStorage when space runs short.
        return getBaseTipConfigurationBuilder().tipShowType("tip_show_always").tipToast();
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        if (platformService != null) {
            // tipsService2 stays null without a platform service; hasEnoughStorage checks for that
            // before showing a tip.
            tipsService2 = platformService.getService(TipsPlatformService.class);
        }
    }

    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        // Rebuilt after the base UI setup so hasEnoughStorage uses this class's toast
        // configuration.
        this.tipConfiguration = this.initTipConfiguration();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // The same check both decides availability and records whether preAttach should open
        // post-processing.
        postProcessSupported = PostProcessUtil.isPostProcessSupported(characteristics);
        return postProcessSupported;
    }

    /**
     * Handle gps location data.
     *
     * @param event event for gps location.
     */
    @Subscribe(sticky = true)
    public void onGpsLocationChanged(@NonNull GlobalChangeEvent.GpsLocationChanged event) {
        location = event.getLocation();
    }

    /**
     * Returns false when the free space at the internal camera path is below requiredSpace. The
     * path becomes null without a context. For example, 200 MB free against a 250 MB threshold
     * returns false and shows a tip for 3000 ms. A negative value is also reported to the business
     * radar.
     */
    private boolean hasEnoughStorage() {
        String internalLimitedPath;
        long availableSpace;
        if (context != null) {
            internalLimitedPath = storageService2.getCameraInternalStoragePath();
        } else {
            internalLimitedPath = null;
        }
        availableSpace = storageService2.getAvailableSpace(internalLimitedPath);
        if (availableSpace < requiredSpace) {
            Log.info("StorageBase", "internalSpace is : " + availableSpace);
            if (null != tipsService2 && context != null) {
                tipsService2.show(tipConfiguration, context.getResources().getString(2131887419), 3000);
            }
            // If availableSpace < 0 means: available space is less than zero,there is something wrong!
            if (availableSpace < 0) {
                CameraBusinessRadar.saveInternalStorageErrRadar(availableSpace, "burst chk storage fail.");
            }

            return false;
        }
        return true;
    }

    private static void handlePreCapture(@NonNull BurstStorageFunction function, @NonNull CaptureParameter parameter, @NonNull Promise promise) {
        CaptureRequestBuilder requestBuilder = parameter.getRequestBuilder();
        // Without enough space the promise is cancelled, so the burst does not proceed and no
        // burst state is changed.
        if (function.hasEnoughStorage()) {
            Mode.CaptureFlow captureFlow = function.mode.getCaptureFlow();
            if (captureFlow instanceof BurstFlowImpl) {
                function.maxBurstCount = ((BurstFlowImpl)captureFlow).getMaxBurstingCount();
                Log.debug("StorageBase", "PreCaptureHandler, maxBurstingCount: " + function.maxBurstCount);
            }
            long currentTime = System.currentTimeMillis();
            // One timestamp serves as both the tag's title source and the time registered with
            // JpegFileDataManager.
            function.burstPhotoTag = StorageUtil.getPhotoTitle(currentTime);

            // register the jpeg file data of this burst
            JpegFileDataManager.instance().addJpegFileData(function.burstPhotoTag, currentTime);
            Log.debug("StorageBase", "bust capture, create jpeg prefix:" + function.burstPhotoTag);

            // Restarting at 0 numbers each burst from its first frame and reopens the
            // maxBurstCount limit.
            function.photoNumber = 0;
            // Rotation is set only when a real camera service is present, not the empty
            // placeholder.
            if (function.cameraService != null && function.cameraService != EmptyCameraService.getInstance()) {
                int rotation = CameraUtil.getJpegRotation(function.orientation, function.cameraService.getCameraCharacteristics());
                requestBuilder.set(CaptureRequest.JPEG_ORIENTATION, rotation);
            }
            function.setJpegFileName();
            // Resolved only after the tag, counter and orientation are ready, so later frames see
            // the new burst state.
            promise.done();
        } else {
            promise.cancel();
        }
    }

    /**
     * Builds a pending thumbnail for one frame and hands it to the URI preparation thread named by
     * the frame's quick-thumbnail file name.
     */
    private static void saveBurstImage(@NonNull BurstStorageFunction function, @NonNull CaptureData data) {
        int width = data.getImage().getWidth();
        int height = data.getImage().getHeight();
        // For example, a 4000x3000 image taken while not rotated is recorded as 3000x4000.
        if (!StorageFunctionBase.isRotated(function.orientation)) {
            // in case of portrait photo, swap width and height
            Log.debug("StorageBase", "burst mode image orientation is not landscape.");
            width = data.getImage().getHeight();
            height = data.getImage().getWidth();
        }
        long time = System.currentTimeMillis();
        // The image bytes are read only to derive the quick-thumbnail file name for this frame.
        byte[] byteArray = CameraUtil.getDataFromImage(data.getImage());
        String quickThumbnailFileName = FrameNumberUtil.getThumbnailFileName(byteArray);
        String quickThumbnailFileTitle = FrameNumberUtil.getQuickThumbnailFileTitle(quickThumbnailFileName);
        String title;
        // If the frame maps to a quick-thumbnail title, the title is based on that file name and
        // its JpegFileDataManager record is removed. Otherwise the title uses the burst tag. The
        // post-increment makes the first frame number 0 and leaves the counter at 1.
        if (!TextUtils.isEmpty(quickThumbnailFileTitle)) {
            Log.debug("StorageBase", "burst capture, quickThumbnailFileName is " + quickThumbnailFileName);
            title = StorageUtil.getBurstPhotoTitle(quickThumbnailFileName, function.photoNumber++);
            JpegFileDataManager.instance().removeJpegFileData(quickThumbnailFileTitle);
        } else {
            title = StorageUtil.getBurstPhotoTitle(function.burstPhotoTag, function.photoNumber++);
        }
        // Logs the counter after the increment, so it is one more than the number used in the
        // title.
        Log.debug("StorageBase", "burst mode image post process, mPhotoNumber: " + function.photoNumber);

        PendingProcessThumbnail pendingProcessThumbnail = new PendingProcessThumbnail()
                .setTitle(title)
                .setSavePath(function.context != null ? function.storageService2.getCameraInternalStoragePath() : null)
                .setDataTaken(time)
                .setWidth(width)
                .setHeight(height)
                .setIsBurst(true)
                .setBurstPhotoTag(function.burstPhotoTag)
                .setLocation(function.location)
                .setIsInDocRecog(null)
                .setModeName(function.mode.getModeName());
        // The factory instance is chosen by the same quick-thumbnail file name used for the title.
        UriPrepareThreadFactory.instance(quickThumbnailFileName)
                .prepareUri(function.context.getApplicationContext().getContentResolver(), 0,
                        pendingProcessThumbnail);
        Log.debug("StorageBase", "burst mode image post process, title: " + title);
    }

    /**
     * Queues a placeholder entry so the background store can drop the URI queue element reserved
     * for this frame.
     */
    private static void discardBurstThumbnail(@NonNull BurstStorageFunction function, @NonNull CaptureData data) {
        byte[] byteArray = CameraUtil.getDataFromImage(data.getImage());
        String quickThumbnailFileName = FrameNumberUtil.getThumbnailFileName(byteArray);
        Log.info("StorageBase", "quickThumbnailFileName is " + quickThumbnailFileName);
        // Without a quick-thumbnail file name there is no queue to address, so nothing is queued.
        if (!TextUtils.isEmpty(quickThumbnailFileName)) {
            Log.debug("StorageBase",
                    "[burstshot] set invalid picture size for discarding corresponding burst photo's uri queue element in background store");
            PendingProcessThumbnail threadThumbnail = new PendingProcessThumbnail()
                    .setTitle(null)
                    .setSavePath(function.context != null ? function.storageService2.getCameraInternalStoragePath() : null) // note that this path is allowed to be null.
                    .setDataTaken(0L)
                    .setWidth(-1) // let width and height note that this picture is discard type
                    .setHeight(-1)
                    .setIsBurst(true)
                    .setBurstPhotoTag(function.burstPhotoTag)
                    .setLocation(function.location)
                    .setIsInDocRecog(null)
                    .setModeName(function.mode.getModeName());
            UriPrepareThreadFactory.instance(quickThumbnailFileName)
                    .prepareUri(function.context.getApplicationContext().getContentResolver(), 0,
                            threadThumbnail);
        }
    }

    /**
     * Runs storage checks and burst setup before each burst capture.
     */
    private static final class BurstPreCaptureHandler extends Mode.CaptureFlow.PreCaptureHandler
    {
        /**
         * The mode request.
         */
        final BurstModeRequest modeRequest;

        /**
         * Constructor
         *
         * @param modeRequest the mode request.
         */
        BurstPreCaptureHandler(BurstModeRequest modeRequest) {
            this.modeRequest = modeRequest;
        }

        @Override
        public int getRank() {
            // Rank 0 for this pre-capture step.
            return 0;
        }

        @Override
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            // All burst state lives on the function reached through the request.
            BurstStorageFunction.handlePreCapture(modeRequest.function, captureParameter, promise);
        }
    }

    /**
     * Decides per captured frame between saving and discarding; in both cases the promise is
     * resolved with done.
     */
    private static final class BurstPostCaptureHandler implements Mode.CaptureFlow.PostCaptureHandler
    {
        /**
         * The mode request.
         */
        final BurstModeRequest modeRequest;

        /**
         * Constructor
         *
         * @param modeRequest the mode request.
         */
        BurstPostCaptureHandler(BurstModeRequest modeRequest) {
            this.modeRequest = modeRequest;
        }

        @Override
        public int getRank() {
            // Rank 37 for this post-capture step.
            return 37;
        }

        @Override
        public void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
            // Discard when the cap is reached, when the duration is -2, or when there is no image.
            // For example, with maxBurstCount 100, the frame arriving at photoNumber 100 is
            // discarded.
            boolean needDiscard = modeRequest.function.photoNumber >= modeRequest.function.maxBurstCount || captureData.getDuration() == -2L || captureData.getImage() == null;
            if (!needDiscard) {
                Log log = Log.begin("StorageBase", "postProcessSaveBurstImage");
                BurstStorageFunction.saveBurstImage(modeRequest.function, captureData);
                promise.done();
                log.end();
                return;
            }
            Log.debug("StorageBase", "post process, don't handle");
            BurstStorageFunction.discardBurstThumbnail(modeRequest.function, captureData);
            // Resolved as done even when discarding, so the capture flow continues.
            promise.done();
        }
    }

    /**
     * This class is used for Request.
     *
     */
    private static final class BurstModeRequest implements Mode.Request
    {
        /**
         * The function class.
         */
        final BurstStorageFunction function;

        /**
         * Constructor
         *
         * @param function the function class.
         */
        BurstModeRequest(BurstStorageFunction function) {
            this.function = function;
        }

        @Override
        public void apply(@NonNull Mode mode) {
            // Both handlers keep this request and therefore share one function instance and its
            // burst state.
            mode.getCaptureFlow().addPreCaptureHandler(new BurstPreCaptureHandler(this));
            mode.getCaptureFlow().addPostCaptureHandler(new BurstPostCaptureHandler(this));
        }
    }

}
