/*
 * Saves each captured photo after passing it through the JPEG process service's callback. The
 * exception is LivePhotoMode when isLivePhotoEnhanceOrGarbeRixSupport returns true; there the
 * frame is completed unsaved. preAttach may close image post-processing and registers for the
 * sticky GPS event, and attach looks up the callback. The post-capture handler calls
 * handleStorageRequest, which processes the bytes, orients the dimensions, chooses a path and
 * passes a SaveRequest to StorageUtil. It completes the promise after that hand-off and cancels it
 * when the callback or both paths are missing.
 */
package com.huawei.camera2.function.storage;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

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
import com.huawei.camera2.utils.PostProcessUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * Saves captured photos processed by the JPEG process service.
 */
public class StoragePhotoExtension extends StorageBase {
    /**
     * One value serves as the request number, date, orientation and special file type.
     */
    private static final int DEFAULT_DATA = -1;
    private JpegProcessService.JpegProcessCallback jpegProcessCallback;
    /**
     * The latest location from the sticky GPS event, and null until an event arrives.
     */
    private Location currentLocation;

    public StoragePhotoExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void attach(@NonNull Mode filterResult) {
        super.attach(filterResult);
        JpegProcessService service = platformService.getService(JpegProcessService.class);
        if (service instanceof JpegProcessService.JpegProcessCallback) {
            jpegProcessCallback = (JpegProcessService.JpegProcessCallback) service;
        }
    }

    @Override
    public void preAttach(@NonNull Mode filterResult) {
        super.preAttach(filterResult);
        if (PostProcessUtil.isPostProcessSupported(cameraService.getCameraCharacteristics())) {
            PostProcessUtil.closeImagePostProcess(filterResult);
        }
        // Registered in preAttach and unregistered in detach, so location updates arrive only
        // between those two calls.
        bus.register(this);
    }

    @Override
    public void detach() {
        bus.unregister(this);
        super.detach();
    }

    @Subscribe(sticky = true)
    public void onGpsLocationChanged(@NonNull GlobalChangeEvent.GpsLocationChanged event) {
        currentLocation = event.getLocation();
    }

    @Override
    protected Mode.Request prepareStorageRequest() {
        return new Mode.Request() {
            @Override
            public void apply(@NonNull Mode mode) {
                mode.getCaptureFlow().addPostCaptureHandler(new Mode.CaptureFlow.PostCaptureHandler() {
                    @Override
                    @edu.umd.cs.findbugs.annotations.SuppressWarnings("NP_NULL_PARAM_DEREF")
                    public void handle(@NonNull CaptureData data, @NonNull Promise promise) {
                        // The mode is matched by its full class name as a string, so only this
                        // exact name skips saving.
                        if ("com.huawei.camera2.mode.livephoto.LivePhotoMode"
                                .equals(mode.getModeName())
                                && CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport()) {
                            promise.done();
                            return;
                        }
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

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
    private void handleStorageRequest(@NonNull CaptureData data, @NonNull Promise promise) {
        Log log = Log.begin("StorageBase", "saveImage");
        // Without a JPEG callback the promise is cancelled and the timing log ended.
        if (jpegProcessCallback == null) {
            Log.error("StorageBase", "handleStorageRequest: Error!");
            promise.cancel();
            log.end();
            return;
        }
        byte[] jpeg = data.getData();
        // The callback receives the raw bytes, null as its second argument and the sticker
        // orientation, and its result is what gets saved.
        jpeg = jpegProcessCallback.onJpegProcessed(jpeg, null, data.getStickerOrientation());
        // Dimensions come from the Image, so getImage must return non-null. In portrait they are
        // swapped, so 4000x3000 becomes 3000x4000.
        int jpegWidth = data.getImage().getWidth();
        int jpegHeight = data.getImage().getHeight();
        if (!isOrientationLandscape(orientation)) {
            jpegWidth = data.getImage().getHeight();
            jpegHeight = data.getImage().getWidth();
        }

        // The preferred path is tried first, then internal storage. When both are null the promise
        // is cancelled without saving.
        String path = storageService.getCameraPreferStoragePath();
        if (null == path) {
            Log.debug("StorageBase", "save image,storage prefer path is null");
            path = storageService.getCameraInternalStoragePath();
            if (null == path) {
                Log.debug("StorageBase", "save image,internal storage path is unvaliable");
                promise.cancel();
                return;
            }
        }
        Log.verbose("StorageBase", "save image,storage prefer path is " + path);
        int jpegLength = jpeg == null ? 0 : jpeg.length;
        // Unlike a zero date and orientation, this request passes -1 for both. It also carries the
        // data's media store values and a null setCr value.
        SaveRequest.ImageSaveRequest saveRequest = new SaveRequest.ImageSaveRequest(DEFAULT_DATA).setCr(null)
                .setThumbnailMatchJpeg(false).setTitle("").setDate(DEFAULT_DATA).setSavePath(path)
                .setLocation(currentLocation).setOrientation(DEFAULT_DATA).setJpeg(jpeg).setWidth(jpegWidth)
                .setHeight(jpegHeight).setAddToMediaStore(false).setPictureSavedCallback(null)
                .setSpecialFileType(DEFAULT_DATA).setJpegLength(jpegLength).setCaptureModeType(null)
                .setIsInDocRecog(null).setMediaStoreValues(data.getMediaStoreValues());
        StorageUtil.saveImage(context, saveRequest, data);
        // The promise is completed once the request has been passed to StorageUtil.
        promise.done();
        log.end();
    }
}
