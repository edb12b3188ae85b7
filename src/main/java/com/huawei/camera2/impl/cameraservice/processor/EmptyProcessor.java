/*
 * Implements Processor with no service host at all. Setters and release calls do nothing, the
 * methods returning int return 0, and exchangeSurface returns an empty list. isSingleFrameCapture
 * returns false and needRecreateProcessor returns true, the opposite of D3dModeProcessor.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import common.helper.log.tag.LogHelper;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.Collections;
import java.util.List;

/**
 * An empty Processor. Does nothing.
 *
 */
public class EmptyProcessor implements Processor {
    private static final String TAG = LogHelper.tagFor(EmptyProcessor.class, LogHelper.prefix("CSI_"));
    @Override
    public boolean isSingleFrameCapture() {
        return false;
    }

    @Override
    public List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> surfaceList, List<Size> surfaceSize,
                                             List<Size> argsSize,
            Context context) {
        return Collections.emptyList();
    }

    @Override
    public void releasePreviewServiceHostSession() {
        Log.info(TAG, "releasePreviewServiceHostSession");
    }

    @Override
    public int processServiceHostCommand(String cmd, String params) {
        Log.info(TAG, "processServiceHostCommand");
        return 0;
    }

    @Override
    public boolean needRecreateProcessor() {
        return true;
    }

    @Override
    public void setSceneMode(int sceneMode) {
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener) {
        return 0;
    }

    @Override
    public int capture(CaptureRequestBuilder requestBuilder, CameraCaptureSession.CaptureCallback listener,
                       List<CaptureRequest> requestList,
            Context context) {
        return 0;
    }

    @Override
    public int captureBurst(Context context, Processor.CaptureConfig captureBrustWrap) {
        return 0;
    }

    @Override
    public void destroyCameraServiceHost(int destroyIndex) {
    }

    @Override
    public void cancelCapture() {
    }

    @Override
    public void releaseCaptureServiceHostSession() {
    }

    @Override
    public void setFileInfo(int type, String path, int sex) {
    }

    @Override
    public void setBokehValue(boolean isValueOn, boolean isFront) {
    }

    @Override
    public void setThumbnailListener(CaptureListener.ThumbnailListener thumbnailListener) {
    }

    @Override
    public void setMetadataListener(CaptureListener.MetadataListener metadataListener) {
    }

    @Override
    public void setKeyFrameListener(CaptureListener.KeyFrameListener keyFrameListener) {
    }

    @Override
    public void setStatusListener(CaptureListener.StatusListener statusListener) {
    }

    @Override
    public void setSurfaceForShSurfaceLess(SurfaceWrap surface) {
    }

    @Override
    public void setSmartAeHdrMode(float[] values) {
    }

    @Override
    public void setCameraDependency(CameraDependencyInterface dependency) {
    }

    @Override
    public void setCameraCharacteristics(SilentCameraCharacteristics characteristics) {
    }

    @Override
    public void releaseBuffer() {
    }

    @Override
    public void initPreviewServiceHostSession() {
    }

    @Override
    public void setAlgoIsoList(int[] algoIso) {
    }

    @Override
    public void setAlgoShutterList(int[] algoIsos) {
    }

    @Override
    public void setDynamicYuv(int mSupportLevel) {
    }

    /**
     * Adds no request, as capture adds none here.
     */
    @Override
    public void setRequestList(CaptureRequestBuilder builder, List<CaptureRequest> requestList) {
    }
}
