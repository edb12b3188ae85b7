/*
 * Implements Processor with no effect: capture calls return 0, exchangeSurface returns an empty
 * list, and setters and release calls do nothing. Only processServiceHostCommand and
 * releasePreviewServiceHostSession write a log line. ProcessorFactory starts from this class and
 * returns it when a mode name is not registered or its processor cannot be created, so
 * createProcessor never returns null.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.Collections;
import java.util.List;

import com.huawei.camera2.surface.SurfaceWrap;

public final class NoOpProcessor implements Processor {
    @Override
    public int capture(CaptureRequestBuilder captureRequest, CameraCaptureSession.CaptureCallback callback, List<CaptureRequest> captureRequestList, Context context) {
        // 0 is what the other processors here return for a started capture, so callers see success
        // while nothing is captured.
        return 0;
    }

    @Override
    public int captureBurst(Context context, CaptureConfig captureParam) {
        return 0;
    }

    @Override
    public List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> surfaces, List<Size> sizes, List<Size> captureSizes, Context context) {
        // Collections.emptyList is immutable, so callers must not add to the result; unlike
        // D3dProcessor, this never returns null.
        return Collections.emptyList();
    }

    @Override
    public void initPreviewServiceHostSession() {}

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback) {
        return 0;
    }

    @Override
    public void setRequestList(CaptureRequestBuilder captureRequest, List<CaptureRequest> captureRequestList) {

    }

    @Override
    public void setCameraCharacteristics(SilentCameraCharacteristics characteristics) {

    }

    @Override
    public void setSurfaceForShSurfaceLess(SurfaceWrap wrap) {

    }

    @Override
    public void setFileInfo(int id, String name, int index) {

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
    public void setThumbnailListener(CaptureListener.ThumbnailListener thumbnailListener) {

    }
    @Override
    public int processServiceHostCommand(String command, String param) {
        // The command and parameter are ignored, and 0 is returned.
        Log.info("k","processServiceHostCommand");
        return 0;
    }

    @Override
    public void releaseCaptureServiceHostSession() {
    }

    @Override
    public void releasePreviewServiceHostSession() {
        Log.info("k","releasePreviewServiceHostSession");
    }

    @Override
    public void releaseBuffer() {

    }

    @Override
    public void setCameraDependency(CameraDependencyInterface cameraDependency) {

    }

    @Override
    public boolean isSingleFrameCapture() {
        // Reports a multi-frame capture, the same answer HdrProcessor gives.
        return false;
    }

    @Override
    public void setBokehValue(boolean mEnabled, boolean mDeviceChange) {

    }

    @Override
    public void setSceneMode(int mode) {

    }

    @Override
    public void setDynamicYuv(int supportMultiRaw) {

    }

    @Override
    public void cancelCapture() {
    }

    @Override
    public boolean needRecreateProcessor() {
        // Returns true unconditionally, the only boolean method in this class that does.
        return true;
    }

    @Override
    public void setAlgoIsoList(int[] algoIsoList) {

    }

    @Override
    public void setAlgoShutterList(int[] algoShutterList) {

    }

    @Override
    public void setSmartAeHdrMode(float[] hdrMode) {

    }

    @Override
    public void destroyCameraServiceHost(int type) {

    }
}
