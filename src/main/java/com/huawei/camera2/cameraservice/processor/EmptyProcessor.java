/*
 * Placeholder IProcessor that ProcessorFactory returns for mode names missing from its map and
 * when creating a mapped processor fails. Every method either does nothing or only logs its name,
 * and the int-returning request methods report 0; needRecreateProcessor returns true, where
 * D3dModeProcessor returns false.
 */
package com.huawei.camera2.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.device.IDeviceFactory;
import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.Map;

/**
 * EmptyProcessor
 *
 */
public class EmptyProcessor implements IProcessor {
    private static final String TAG = "OSGI_NCAM_" + EmptyProcessor.class.getSimpleName();

    @Override
    public void initPreviewServiceHostSession() {
        Log.i(TAG, "initPreviewServiceHostSession");
    }

    @Override
    public void releasePreviewServiceHostSession() {
        Log.i(TAG, "releasePreviewServiceHostSession");
    }

    @Override
    public void releaseCaptureServiceHostSession() {
        // to do nothing
    }

    @Override
    public List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> currentSurfaceList,
        List<Size> previewOrVideoSizeList, List<Size> captureSizeList, Context applicationContext) {
        Log.i(TAG, "exchangeSurface");
        // Returns null rather than the list passed in, so a caller using the result must handle
        // null.
        return null;
    }

    /**
     * Reports 0 without sending any request.
     */
    @Override
    public int setRepeatingRequest(CaptureRequestBuilder captureRequestBuilder,
        CameraCaptureSession.CaptureCallback captureCallback) {
        // to do nothing
        return 0;
    }

    @Override
    public void setFileInfo(int sex, String filePath, int fileSource) {
        // to do nothing
    }

    /**
     * Like captureBurst, reports 0 and adds nothing to the request list.
     */
    @Override
    public int capture(CaptureRequestBuilder previewsettings,
        CameraCaptureSession.CaptureCallback callback, List<CaptureRequest> burstRequestList,
        Context applicationContext) {
        // to do nothing
        return 0;
    }

    @Override
    public int captureBurst(CaptureRequestBuilder captureRequestBuilder,
                            CameraCaptureSession.CaptureCallback captureCallback,
                            List<CaptureRequest> burstRequestList, Context applicationContext, IDeviceFactory deviceFactory,
                            Map<String, String> captureConfigParameters) {
        // to do nothing
        return 0;
    }


    @Override
    public void cancleCapture() {
        // to do nothing
    }

    @Override
    public void releaseBuffer() {
        // to do nothing
    }

    @Override
    public boolean needRecreateProcessor() {
        // Returns true, the opposite of D3dModeProcessor.
        return true;
    }

    @Override
    public void setMetadataListener(CaptureListener.MetadataListener metadataListener) {
        // to do nothing
    }

    @Override
    public void setStatusListener(CaptureListener.StatusListener statusListener) {
        // to do nothing
    }

    @Override
    public void setThumbnailListener(CaptureListener.ThumbnailListener thumbnailListener) {
        Log.i(TAG, "setThumbnailListener");
    }

    @Override
    public void setKeyFrameListener(CaptureListener.KeyFrameListener keyFrameListener) {
        // to do nothing
    }

    @Override
    public void destroyCameraServiceHost(int index) {
        // to do nothing
    }
}
