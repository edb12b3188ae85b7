/*
 * Saves the frames of a burst capture as numbered JPEG files that share one name prefix.
 * isAvailable reads the device's maximum burst count and caches it. The pre-capture handler checks
 * storage space, sets the JPEG orientation, builds a new prefix from the current time and resets
 * the frame counter to zero. Each post-capture frame then goes to handleStorageRequest, which
 * saves it under that prefix with the current counter and increments the counter. Because the
 * prefix and counter are shared between the two handlers, the pre-capture handler has to run
 * before a burst's frames arrive, and frames past the cached maximum are dropped.
 */
package com.huawei.camera2.function.storage;

import support.shared.log.util.LogHelper;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.EmptyCameraService;
import com.huawei.camera2.api.platform.StorageExecutor;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.PostProcessUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

/**
 * Storage extension for burst capture.
 */
public class StorageBurstExtension extends StorageBase {
    // number indicates index of burst mode's photo, starts from 0
    private int number = 0;
    // burst image name pattern
    private String burstSavePrefix;
    /**
     * Set by isAvailable. While it is zero, handleStorageRequest drops every frame, because number
     * >= 0 is always true.
     */
    private int maxBurstCountSupported = 0;

    public StorageBurstExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // When the characteristic is absent, the extension reports itself unavailable and the
        // cached maximum keeps its earlier value. A maximum of zero also reports unavailable.
        Integer maxBurstCountSupported = silentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_BURST_COUNT_SUPPORTED);
        if (maxBurstCountSupported == null) {
            return false;
        }
        this.maxBurstCountSupported = maxBurstCountSupported;
        return this.maxBurstCountSupported != 0;
    }

    @Override
    public void attach(@NonNull Mode filterResult) {
        super.attach(filterResult);
    }

    @Override
    public void preAttach(@NonNull Mode filterResult) {
        super.preAttach(filterResult);
        // Image post-processing is closed on the filtered mode only when the camera
        // characteristics report support for it.
        if (PostProcessUtil.isPostProcessSupported(cameraService.getCameraCharacteristics())) {
            PostProcessUtil.closeImagePostProcess(filterResult);
        }
        // Registration here is paired with the unregister call in detach.
        bus.register(this);
    }

    @Override
    public void detach() {
        bus.unregister(this);
        super.detach();
    }

    @Override
    protected Mode.Request prepareStorageRequest() {
        return new Mode.Request() {
            @Override
            public void apply(@NonNull Mode mode) {
                mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
                    @Override
                    public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
                        // With too little space the capture is cancelled before anything else
                        // runs, so the prefix and counter keep the previous burst's values.
                        if (!storageService.hasEnoughStorageSpace()) {
                            promise.cancel();
                            return;
                        }
                        // The orientation is set only with a real camera service (not the empty
                        // placeholder) and a non-null parameter. Otherwise the request keeps
                        // whatever orientation it already had.
                        if (cameraService != null && cameraService != EmptyCameraService.getInstance()
                                && parameter != null) {
                            CaptureRequestBuilder requestBuilder = parameter.getRequestBuilder();
                            requestBuilder.set(CaptureRequest.JPEG_ORIENTATION, CameraUtil
                                    .getJpegRotation(orientation, cameraService.getCameraCharacteristics()));
                        }
                        // One prefix is made per burst from the capture start time, and resetting
                        // number gives the first frame index 0.
                        burstSavePrefix = MediaNameUtil.createJpegName(System.currentTimeMillis());
                        number = 0;
                        promise.done();
                    }

                    @Override
                    public int getRank() {
                        return 0;
                    }
                });

                mode.getCaptureFlow().addPostCaptureHandler(new Mode.CaptureFlow.PostCaptureHandler() {
                    @Override
                    public void handle(@NonNull CaptureData data, @NonNull Promise promise) {
                        handleStorageRequest(data, promise);
                    }

                    @Override
                    public int getRank() {
                        return 32;
                    }
                });
            }
        };
    }

    private void handleStorageRequest(@NonNull CaptureData data, @NonNull Promise promise) {
        // Completing without saving lets the flow go on. For example, with a maximum of 5, the
        // sixth frame arrives with number already 5 and is ignored.
        if (number >= maxBurstCountSupported || isInvalidImage(data)) {
            Log.info("StorageBase", "Invalid burst data ignored");
            promise.done();
            return;
        }
        Log log = Log.begin("StorageBase", "saveBurstImage");
        byte[] jpegData = data.getData();
        int jpegWidth = data.getWidth();
        int jpegHeight = data.getHeight();
        // In portrait the dimensions are swapped, so 4000x3000 data is recorded as 3000x4000.
        if (!isOrientationLandscape(orientation)) {
            jpegWidth = data.getHeight();
            jpegHeight = data.getWidth();
        }
        // Without a storage service the path stays null and is still passed to saveBurstImage.
        String storagePath = null;
        if (this.storageService != null) {
            storagePath = this.storageService.getCameraInternalStoragePath();
        }
        // A null JPEG is passed on with a length of 0.
        int jpegLength = jpegData == null ? 0 : jpegData.length;
        StorageUtil.saveBurstImage(
                context,
                new StorageUtil.CaptureDataWrap(jpegData, jpegWidth, jpegHeight, jpegLength),
                burstSavePrefix,
                storagePath,
                number);

        // The counter is incremented after the save, so the log reports one more than the saved
        // frame's index. For example, frame 0 logs number 1.
        ++number;
        LogHelper.appendAndLog(new StringBuilder().append("save burst image ,path is ").append(storagePath)
                .append(" , jpegLength is ").append(jpegLength).append(", number is "), number, "StorageBase");

        // Complete the request while enough storage space remains; otherwise cancel it.
        if (this.storageService != null && this.storageService.hasEnoughStorageSpace()) {
            promise.done();
        } else {
            // A missing storage service also cancels the request here, even though the frame was
            // already handed to saveBurstImage.
            promise.cancel();
        }
        log.end();
    }

    private boolean isInvalidImage(CaptureData data) {
        // A frame counts as invalid only when its duration is exactly -2 or it has no Image. The
        // JPEG bytes themselves are not checked.
        return data.getDuration() == -2L || data.getImage() == null;

    }
}
