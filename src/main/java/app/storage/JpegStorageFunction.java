/*
 * Saves a single captured JPEG from capture data. preAttach closes image post-processing when the
 * camera supports it and registers for GPS events, and attach picks up the JPEG processing
 * callback from the platform service. For each capture, the post-capture handler either skips
 * saving for live-photo or lightning cases or calls saveImage. saveImage runs the raw data through
 * the callback, chooses the preferred storage path or else the internal one, and passes an
 * ImageSaveRequest to StorageUtil.
 */
package app.storage;

import android.location.Location;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.JpegProcessService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.storage.StorageFunctionBase;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PostProcessUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.greenrobot.eventbus.Subscribe;

/**
 * This class is use for save image from capture data.
 *
 */

public final class JpegStorageFunction extends StorageFunctionBase
{
    /**
     * Set only in attach, and only when the platform JPEG service also implements the callback;
     * while null, saveImage logs an error and cancels the promise.
     */
    private JpegProcessService.JpegProcessCallback jpegCallback;

    /**
     * Last location from the sticky GPS event, null until one arrives; passed into every save
     * request.
     */
    private Location location = null;

    /**
     * Constructor
     *
     * @param functionConfiguration function configuration.
     */
    public JpegStorageFunction(FunctionConfiguration functionConfiguration) {
        super(functionConfiguration);
    }

    @Override
    protected Mode.Request createRequest() {
        // The request adds a single post-capture handler that saves images.
        return new ModeRequest(this);
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        // close mode post-processing
        if (PostProcessUtil.isPostProcessSupported(cameraService.getCameraCharacteristics())) {
            // Post-processing is closed only when the characteristics report it as supported.
            PostProcessUtil.closeImagePostProcess(mode);
        }
        // register for events
        bus.register(this);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        JpegProcessService service = platformService.getService(JpegProcessService.class);
        if (service instanceof JpegProcessService.JpegProcessCallback) {
            jpegCallback = (JpegProcessService.JpegProcessCallback) service;
        }
    }

    @Override
    public void detach() {
        // unregister for events
        bus.unregister(this);
        // The event subscription ends before the base class detaches.
        super.detach();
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
     * Resolves the promise with done after a save, or with cancel when no storage path exists
     * or when jpegCallback is null.
     */
    private static void saveImage(@NonNull JpegStorageFunction function, @NonNull CaptureData data, @NonNull Promise promise) {
        // Timing log for the save; it is ended on the success path and when the callback is
        // missing.
        Log log = Log.begin("StorageBase", "saveImage");
        byte[] jpegData = null;
        if (function.jpegCallback == null) {
            Log.error("StorageBase", "handleStorageRequest: Error!");
            promise.cancel();
            log.end();
        } else {
            byte[] rawData = data.getData();
            // The callback receives the raw bytes, a null second argument and the sticker
            // orientation, and its result is what gets saved.
            jpegData = function.jpegCallback.onJpegProcessed(rawData, null, data.getStickerOrientation());
            int width = data.getImage().getWidth();
            int height = data.getImage().getHeight();
            // When not rotated, the image dimensions are swapped, so a 4000x3000 image is recorded
            // as 3000x4000.
            if (!StorageFunctionBase.isRotated(function.orientation)) {
                // in case of portrait photo, swap width and height
                width = data.getImage().getHeight();
                height = data.getImage().getWidth();
            }
            // Falls back from the preferred path to the internal path, and cancels only when both
            // are null.
            String path = function.storageService2.getCameraPreferStoragePath();
            if (path == null) {
                Log.debug("StorageBase", "save image,storage prefer path is null");
                path = function.storageService2.getCameraInternalStoragePath();
                if (path == null) {
                    Log.debug("StorageBase", "save image,internal storage path is unvaliable");
                    promise.cancel();
                    return;
                }
            }
            Log.verbose("StorageBase", "save image,storage prefer path is " + path);
            // A null result from the callback gives a length of 0 instead of failing on
            // jpegData.length.
            int jpegLength = 0;
            if (jpegData != null) {
                jpegLength = jpegData.length;
            }
            // Uses -1 for id, date, orientation and file type, an empty title and no callback; the
            // image is not added to the media store here, and the capture data's media store
            // values are passed along.
            SaveRequest.ImageSaveRequest request = new SaveRequest.ImageSaveRequest(-1).setCr(null)
                    .setThumbnailMatchJpeg(false).setTitle("").setDate(-1).setSavePath(path).setLocation(function.location)
                    .setOrientation(-1).setJpeg(jpegData).setWidth(width).setHeight(height).setAddToMediaStore(false)
                    .setPictureSavedCallback(null).setSpecialFileType(-1).setJpegLength(jpegLength).setCaptureModeType(null)
                    .setIsInDocRecog(null).setMediaStoreValues(data.getMediaStoreValues());
            StorageUtil.saveImage(function.context, request, data);
            promise.done();
            log.end();
        }
    }

    /**
     * This class is used for Post Capture Handler.
     *
     */
    private static final class SaveImagePostCaptureHandler implements Mode.CaptureFlow.PostCaptureHandler
    {
        /**
         * The mode request.
         */
        final ModeRequest modeRequest;

        /**
         * The mode.
         */
        final Mode mode;

        /**
         * Constructor
         *
         * @param modeRequest the mode request.
         * @param mode        the mode.
         */
        SaveImagePostCaptureHandler(ModeRequest modeRequest, Mode mode) {
            this.modeRequest = modeRequest;
            this.mode = mode;
        }

        @Override
        public int getRank() {
            // Rank 32 for this post-capture step.
            return 32;
        }

        @SuppressFBWarnings("NP_NULL_PARAM_DEREF")
        @Override
        public void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
            // Because && binds tighter than ||, the test reads as (live-photo mode and CameraUtil
            // support) or lightning mode. For example, lightning mode skips saving in any mode.
            if ("com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(mode.getModeName())
                    && CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport() || ModeUtil.isLightning(modeRequest.function.context)) {
                // Resolved as done without saving, so the flow continues with nothing written
                // here.
                promise.done();
                return;
            }
            JpegStorageFunction.saveImage(modeRequest.function, captureData, promise);
        }
    }

    /**
     * This class is used for Request.
     *
     */
    private static final class ModeRequest implements Mode.Request
    {
        /**
         * The function class.
         */
        final JpegStorageFunction function;

        /**
         * Constructor
         *
         * @param function the function class.
         */
        ModeRequest(JpegStorageFunction function) {
            this.function = function;
        }

        @Override
        public void apply(@NonNull Mode mode) {
            // The handler keeps the mode so it can read the mode name at capture time.
            mode.getCaptureFlow().addPostCaptureHandler(new SaveImagePostCaptureHandler(this, mode));
        }
    }
}
