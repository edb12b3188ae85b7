/*
 * Storage function for burst shots. Its burst request installs two handlers: before capture, one
 * resets burstFileName and burstCount; after capture, the other calls saveBurstImage for each
 * frame, which writes the frame under the shared name with its running index. isAvailable must run
 * first to set burstTotal from the camera's supported burst count, because frames beyond that
 * count are dropped. preAttach and detach pair this object's own event bus registration with the
 * one the base class makes.
 */
package com.huawei.camera2.function.storage;

import app.ui.VendorKeys;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostProcessUtil;

public final class BurstStorageFunction extends StorageFunctionBase {
    /**
     * Index of the next frame within the current burst. It is reset to 0 before each burst and
     * raised after each saved frame.
     */
    int burstCount = 0;
    String burstFileName;
    /**
     * Upper bound on frames saved per burst, taken from the camera characteristics. While it is 0,
     * every frame is dropped.
     */
    private int burstTotal = 0;

    public BurstStorageFunction(FunctionConfiguration configuration) {
        super(configuration);
    }

    static void saveBurstImage(BurstStorageFunction burstStorageFunction, CaptureData data, Promise promise) {
        int jpegLength;
        // A frame is skipped if it is past the limit, marked with duration -2, or carries no
        // image. The promise still completes, so the capture flow keeps moving.
        if (burstStorageFunction.burstCount >= burstStorageFunction.burstTotal || data.getDuration() == -2 || data.getImage() == null) {
            Log.info("StorageBase", "Invalid burst data ignored");
            promise.done();
            return;
        }
        Log saveTime = Log.begin("StorageBase", "saveBurstImage");
        byte[] jpegData = data.getData();
        int width = data.getWidth();
        int height = data.getHeight();
        // Dimensions are swapped when the device is not rotated. At orientation 0, a 4000x3000
        // frame is saved as 3000x4000.
        if (!isRotated(burstStorageFunction.orientation)) {
            width = data.getHeight();
            height = data.getWidth();
        }
        String burstPath = burstStorageFunction.storageService2 != null ? burstStorageFunction.storageService2.getCameraInternalStoragePath() : null;
        if (jpegData != null) {
            jpegLength = jpegData.length;
        } else {
            jpegLength = 0;
        }
        StorageUtil.saveBurstImage(burstStorageFunction.context, new StorageUtil.CaptureDataWrap(jpegData, width, height, jpegLength), burstStorageFunction.burstFileName, burstPath, burstStorageFunction.burstCount);
        // The count rises after saving, so frames are stored with indices 0, 1, 2 and so on, and
        // the log reports how many frames have been saved so far.
        burstStorageFunction.burstCount++;
        StringBuilder sb = new StringBuilder();
        sb.append("save burst image ,path is ");
        sb.append(burstPath);
        sb.append(" , jpegLength is ");
        sb.append(jpegLength);
        sb.append(", number is ");
        FeatureConflictUtil.appendAndDebugLog(sb, burstStorageFunction.burstCount, "StorageBase");
        // The promise is completed whether or not storage space remains or the service is present,
        // so the rest of the burst is not stalled.
        if (burstStorageFunction.storageService2 != null && burstStorageFunction.storageService2.hasEnoughStorageSpace()) {
            promise.done();
        } else {
            Log.info("StorageBase", "Storage unavailable or low after burst frame");
            promise.done();
        }
        saveTime.end();
    }

    @Override
    public final void attach(@NonNull Mode mode) {
        super.attach(mode);
    }

    @Override
    protected final Mode.Request createRequest() {
        return new BurstRequest(this);
    }

    @Override
    public final void detach() {
        this.bus.unregister(this);
        super.detach();
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        Integer supportedBurstCount = silentCameraCharacteristics.get(VendorKeys.CameraCapabilityKeys.burstCountSupported);
        if (supportedBurstCount == null) {
            return false;
        }
        this.burstTotal = supportedBurstCount.intValue();
        return this.burstTotal != 0;
    }

    @Override
    public final void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        // Only cameras that report post-processing support have it switched off for this mode; the
        // bus registration that follows is undone in detach.
        if (PostProcessUtil.isPostProcessSupported(this.cameraService.getCameraCharacteristics())) {
            PostProcessUtil.closeImagePostProcess(mode);
        }
        this.bus.register(this);
    }
}
