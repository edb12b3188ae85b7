/*
 * Saves photos from the capture flow after passing them through the JPEG process service's
 * callback. isAvailable returns true, so this applies to every camera. attach looks up the
 * callback. The post-capture handler sends full images to saveImage and then releases their
 * resources, while data recognized as a quick thumbnail goes to handleImage instead. saveImage
 * picks the preferred storage path, falls back to internal storage, and passes a SaveRequest to
 * StorageUtil together with the location held in the inherited currentLocation.
 */
package com.huawei.camera2.function.storage;

import support.shared.log.util.LogHelper;

import android.content.Context;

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
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.QuickThumbnailUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * Saves photos processed by the JPEG process service.
 */
public class StorageMultiProcessExtension extends StoragePostProcessPhotoExtension {
    private static final String TAG = "StorageMultiProcessExtension";
    /**
     * This value and SPECIAL_FILE_TYPE are both -1 and are passed as the request number and the
     * special file type.
     */
    private static final int NUMBER = -1;
    private static final int SPECIAL_FILE_TYPE = -1;
    private JpegProcessService.JpegProcessCallback mJpegProcessCallback;

    public StorageMultiProcessExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        return true;
    }

    @Override
    public void attach(@NonNull Mode filterResult) {
        super.attach(filterResult);
        // The service is kept only if it also implements the callback interface. Otherwise the
        // callback stays null, and saveImage saves nothing.
        Object object = platformService.getService(JpegProcessService.class);
        if (object instanceof JpegProcessService.JpegProcessCallback) {
            mJpegProcessCallback = (JpegProcessService.JpegProcessCallback) object;
        }
    }

    /**
     * A sticky subscription delivers the last posted location as soon as the object registers, so
     * even the first save can carry a location.
     */
    @Subscribe(sticky = true)
    @Override
    public void onGpsLocationChanged(@NonNull GlobalChangeEvent.GpsLocationChanged event) {
        currentLocation = event.getLocation();
    }

    @Override
    protected Mode.Request prepareStorageRequest() {
        return new Mode.Request() {
            @Override
            public void apply(@NonNull Mode mode) {
                Log.debug(TAG, "apply in.");
                mode.getCaptureFlow().addPostCaptureHandler(new Mode.CaptureFlow.PostCaptureHandler() {
                    @Override
                    public void handle(@NonNull CaptureData data, @NonNull Promise promise) {
                        Log log = Log.begin(TAG, "saveImage");
                        // An IllegalStateException from either path is logged and swallowed. If
                        // saveImage throws, releaseResource is skipped for that data.
                        try {
                            if (!QuickThumbnailUtil.isQuickThumbnail(data.getData())) {
                                saveImage(data);
                                releaseResource(data);
                            } else {
                                handleImage(data);
                            }
                        } catch (IllegalStateException e) {
                            LogHelper.logError(e, LogHelper.newMessage("handle: IllegalStateException "), TAG);
                        }
                        // The promise is completed on every path, including when nothing was saved
                        // because the callback or a storage path was missing.
                        promise.done();
                        log.end();
                    }

                    @Override
                    public int getRank() {
                        return 32;
                    }
                });
            }
        };
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("NP_NULL_PARAM_DEREF")
    protected void saveImage(CaptureData data) {
        if (data == null) {
            return;
        }
        if (mJpegProcessCallback == null) {
            Log.debug(TAG, "save image,jpeg process callback is null");
            return;
        }
        byte[] jpeg = data.getData();
        // The callback receives the raw bytes, null as its second argument and the sticker
        // orientation, and its result replaces the bytes that get saved.
        jpeg = mJpegProcessCallback.onJpegProcessed(jpeg, null, data.getStickerOrientation());
        // Dimensions are read from the Image, not from the data's own width and height, so
        // getImage must return non-null here.
        int jpegWidth = data.getImage().getWidth();
        int jpegHeight = data.getImage().getHeight();
        // In portrait the dimensions are swapped, so a 4000x3000 image is saved as 3000x4000.
        if (!isOrientationLandscape(orientation)) {
            jpegWidth = data.getImage().getHeight();
            jpegHeight = data.getImage().getWidth();
        }

        // The preferred path is tried first, then internal storage. If both are null the save is
        // skipped, and the handler still completes the promise.
        String path = storageService.getCameraPreferStoragePath();
        if (null == path) {
            Log.debug(TAG, "save image,storage prefer path is null");
            path = storageService.getCameraInternalStoragePath();
            if (null == path) {
                Log.debug(TAG, "save image,internal storage path is unvaliable");
                return;
            }
        }
        Log.verbose(TAG, "save image,storage prefer path is " + path);
        int jpegLength = jpeg == null ? 0 : jpeg.length;
        // The request uses an empty title, date 0 and orientation 0, is not added to the media
        // store, and has no saved callback.
        SaveRequest.ImageSaveRequest saveRequest = new SaveRequest.ImageSaveRequest(NUMBER)
                .setThumbnailMatchJpeg(false)
                .setTitle("")
                .setSavePath(path)
                .setDate(0L)
                .setLocation(currentLocation)
                .setOrientation(0)
                .setJpeg(jpeg)
                .setWidth(jpegWidth)
                .setHeight(jpegHeight)
                .setAddToMediaStore(false)
                .setPictureSavedCallback(null)
                .setSpecialFileType(SPECIAL_FILE_TYPE)
                .setJpegLength(jpegLength)
                .setCaptureModeType(null).setIsInDocRecog(null);
        // The original CaptureData goes along with the request.
        StorageUtil.saveImage(context, saveRequest, data);
    }
}
