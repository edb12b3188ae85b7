/*
 * Saves each captured JPEG through a post-capture handler that the mode's capture flow runs after
 * a shot. attach fetches the platform's JPEG processing service and keeps it only when it also
 * implements the processing callback. For capture data that is not a quick thumbnail, saveImage
 * runs the bytes through that callback and writes the result to the preferred or internal storage
 * path, and cleanupQuickThumbnail then drops the queued capture time and pending file record.
 * Quick-thumbnail data goes to the inherited saveJpegImage path instead. GPS location events
 * update the location stamped on saved images.
 */
package com.huawei.camera2.function.storage;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.service.JpegProcessService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.QuickThumbnailUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.greenrobot.eventbus.Subscribe;

/**
 * isAvailable always returns true here, unlike the base class, which ties availability to image
 * post-process support.
 */
public final class JpegSaveFunction extends JpegStorageBase {
    public static final int DEFAULT_VALUE2 = 0;
    /**
     * Stays null when the service object does not implement the callback interface.
     */
    private JpegProcessService.JpegProcessCallback jpegProcessCallback;

    public JpegSaveFunction(FunctionConfiguration configuration) {
        super(configuration);
    }

    @Override
    public final void attach(@NonNull Mode newMode) {
        super.attach(newMode);
        Object service = this.platformService.getService(JpegProcessService.class);
        if (service instanceof JpegProcessService.JpegProcessCallback) {
            this.jpegProcessCallback = (JpegProcessService.JpegProcessCallback) service;
        }
    }

    /**
     * Request applied to a mode; each apply call adds one new SaveImageHandler to that mode's
     * capture flow.
     */
    private final class PostCaptureRequest implements Mode.Request {
        final JpegSaveFunction saveFunction;

        PostCaptureRequest(JpegSaveFunction jpegSave) {
            this.saveFunction = jpegSave;
        }

        @Override
        public final void apply(@NonNull Mode currentMode) {
            Log.debug("i", "apply in.");
            currentMode.getCaptureFlow().addPostCaptureHandler(new SaveImageHandler(this));
        }

        private final class SaveImageHandler implements Mode.CaptureFlow.PostCaptureHandler {
            final PostCaptureRequest owner;

            SaveImageHandler(PostCaptureRequest postCaptureRequest) {
                this.owner = postCaptureRequest;
            }

            @Override
            public final int getRank() {
                // Rank 32; because createRequest is overridden, this handler is installed in place
                // of the base class handler ranked 40.
                return 32;
            }

            @Override
            public final void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
                Log begin = Log.begin("i", "saveImage");
                try {
                    // Full JPEG data is processed and saved, then one queued capture time is
                    // consumed so the queue stays in step with captures; quick-thumbnail data
                    // follows the base thumbnail path instead.
                    if (!QuickThumbnailUtil.isQuickThumbnail(captureData.getData())) {
                        this.owner.saveFunction.saveImage(captureData);
                        this.owner.saveFunction.cleanupQuickThumbnail(captureData);
                    } else {
                        this.owner.saveFunction.saveJpegImage(captureData);
                    }
                } catch (IllegalStateException e) {
                    Log.error("i", "handle: IllegalStateException " + CameraUtil.getExceptionMessage(e));
                }
                promise.done();
                begin.end();
            }
        }
    }

    @Override
    protected final Mode.Request createRequest() {
        return new PostCaptureRequest(this);
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        return true;
    }

    @SuppressFBWarnings({"NP_NULL_PARAM_DEREF"})
    protected final void saveImage(CaptureData captureData) {
        if (captureData != null) {
            byte[] data = captureData.getData();
            // The sticker orientation is passed with a null second argument; the processed bytes,
            // which may be null, become the saved JPEG.
            byte[] processData = this.jpegProcessCallback.onJpegProcessed(data, null, captureData.getStickerOrientation());
            int width = captureData.getImage().getWidth();
            int height = captureData.getImage().getHeight();
            // Dimensions come from the image and are swapped when isRotated reports false for the
            // current orientation; for example, a 4000x3000 image is then recorded as 3000 wide
            // and 4000 high.
            if (!StorageFunctionBase.isRotated(this.orientation)) {
                width = captureData.getImage().getHeight();
                height = captureData.getImage().getWidth();
            }
            // Falls back to the internal storage path when there is no preferred path; with
            // neither path, nothing is saved.
            String preferStoragePath = this.storageService2.getCameraPreferStoragePath();
            if (preferStoragePath == null) {
                Log.debug("i", "save image,storage prefer path is null");
                preferStoragePath = this.storageService2.getCameraInternalStoragePath();
                if (preferStoragePath == null) {
                    Log.debug("i", "save image,internal storage path is unvaliable");
                    return;
                }
            }
            Log.verbose("i", "save image,storage prefer path is " + preferStoragePath);
            // Saves with fixed defaults: empty title, date 0, orientation 0, not added to the
            // media store and no callback; the JPEG length is 0 when processing returned null.
            StorageUtil.saveImage(this.context, new SaveRequest.ImageSaveRequest(-1).setThumbnailMatchJpeg(false).setTitle("").setSavePath(preferStoragePath).setDate(0).setLocation(this.location).setOrientation(0).setJpeg(processData).setWidth(width).setHeight(height).setAddToMediaStore(false).setPictureSavedCallback(null).setSpecialFileType(-1).setJpegLength(processData == null ? 0 : processData.length).setCaptureModeType(null).setIsInDocRecog(null), captureData);
        }
    }

    /**
     * A sticky subscription, so the last posted location is delivered when the object registers in
     * init, and again on each change.
     */
    @Override
    @Subscribe(sticky = true)
    public void onGpsLocationChanged(@NonNull GlobalChangeEvent.GpsLocationChanged gpsLocationChanged) {
        this.location = gpsLocationChanged.getLocation();
    }
}
