/*
 * Routes every camera-service call to the processor active for the current mode, so callers keep
 * one object across mode switches. onModeActive stores the mode, entry flag and characteristics,
 * moves the active processor into lastProcessor and builds a new one through ProcessorFactory.
 * When the mode is not supported for service-host use, an EmptyProcessor is used instead. The
 * previous processor stays alive until the next preview session starts
 * (initPreviewServiceHostSession, also run by exchangeSurface), which releases its preview
 * session, and onCameraClosed tears down both. Both slots start as EmptyProcessor and are reset to
 * it rather than to null.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.huawei.camera2.ability.servicehost.GlobalSessionCamera;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

public class ServiceHostProcessor implements ServiceHostProcessorInterface, SurfaceExchanger {

    private static final String TAG = "CSI_" + ServiceHostProcessor.class.getSimpleName();

    private CameraDependencyInterface cameraDependency;
    private Processor currentProcessor;
    private Processor lastProcessor;
    private String modeName;
    private boolean isMainEntry;
    private SilentCameraCharacteristics cameraCharacteristics;

    public ServiceHostProcessor(CameraDependencyInterface cameraDependency) {
        currentProcessor = new EmptyProcessor();
        lastProcessor = new EmptyProcessor();
        modeName = null;
        isMainEntry = false;
        cameraCharacteristics = null;

        this.cameraDependency = cameraDependency;
    }

    /**
     * Relies on the mode name, entry flag and characteristics set by onModeActive, so it must run
     * after them. On an unsupported mode the old processor is not released here, because
     * onModeActive already moved it into lastProcessor, which releases it later.
     */
    private void createCurrentProcessor() {
        // if servicehost mode is not supported in current scene, create empty processor
        if (GlobalSessionCamera.isServiceHostModeSupported(modeName, isMainEntry)) {
            Log.begin(TAG, "createCurrentProcessor");
            currentProcessor = ProcessorFactory.createProcessor(modeName, cameraCharacteristics, cameraDependency);
            Log.end(TAG, "createCurrentProcessor");
        } else {
            if (!(currentProcessor instanceof EmptyProcessor)) {
                currentProcessor = new EmptyProcessor();
            }
        }
    }

    /**
     * Releases a real processor's preview session before replacing it with an EmptyProcessor; an
     * EmptyProcessor is left as is, so a second call only logs.
     */
    private void resetCurrentProcessor() {
        Log.begin(TAG, "resetCurrentProcessor");
        if (currentProcessor instanceof EmptyProcessor) {
            Log.info(TAG, "currentProcessor is EmptyProcessor");
            Log.end(TAG, "resetCurrentProcessor");
        } else {
            currentProcessor.releasePreviewServiceHostSession();
            currentProcessor = new EmptyProcessor();
            Log.end(TAG, "resetCurrentProcessor");
        }
    }

    /**
     * Same pattern as resetCurrentProcessor, for the processor kept from the previous mode.
     */
    private void resetLastProcessor() {
        if (lastProcessor instanceof EmptyProcessor) {
            Log.info(TAG, "lastProcessor is EmptyProcessor");
        } else {
            Log.begin(TAG, "resetLastProcessor");
            lastProcessor.releasePreviewServiceHostSession();
            lastProcessor = new EmptyProcessor();
            Log.end(TAG, "resetLastProcessor");
        }
    }

    @Override
    public void cancelCapture() {
        currentProcessor.cancelCapture();
    }

    @Override
    public int capture(CaptureRequestBuilder requestBuilder, CameraCaptureSession.CaptureCallback listener,
        List<CaptureRequest> requestList, Context ctx) {
        return currentProcessor.capture(requestBuilder, listener, requestList, ctx);
    }

    @Override
    public int captureBurst(Context ctx, Processor.CaptureConfig captureBrustWrap) {
        return currentProcessor.captureBurst(ctx, captureBrustWrap);
    }

    @Override
    public void destroyServiceHost(int sessionId) {
        currentProcessor.destroyCameraServiceHost(sessionId);
    }

    /**
     * preview prepare.
     *
     * @param previewSurfaces preview surface list
     * @param captureSurfaces capture surface list
     * @param yuvSurfaces yuv surface list
     * @param ctx context
     * @return tee surface list
     */
    @Override
    public List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> previewSurfaces, List<Size> captureSurfaces,
        List<Size> yuvSurfaces, Context ctx) {
        // The previous mode's preview session is released and the new one initialised before the
        // active processor hands back its surfaces.
        initPreviewServiceHostSession();
        return currentProcessor.exchangeSurface(previewSurfaces, captureSurfaces, yuvSurfaces, ctx);
    }

    /**
     * init preview service host session
     */
    public void initPreviewServiceHostSession() {
        // Releasing lastProcessor first means the previous mode's preview session is gone before
        // the new processor opens its own.
        resetLastProcessor();
        currentProcessor.initPreviewServiceHostSession();
    }

    @Override
    public boolean isSingleFrameCapture() {
        return currentProcessor.isSingleFrameCapture();
    }

    @Override
    public void onCameraClosed() {
        // Capture sessions are released before each reset, and each reset then releases the
        // preview session; the leftover processor goes first, then the active one, and both end as
        // EmptyProcessor.
        lastProcessor.releaseCaptureServiceHostSession();
        resetLastProcessor();
        currentProcessor.releaseCaptureServiceHostSession();
        resetCurrentProcessor();
    }

    @Override
    public boolean onModeActive(String modeName, boolean isMainEntry, SilentCameraCharacteristics characteristics) {
        this.modeName = modeName;
        this.isMainEntry = isMainEntry;
        // The active processor is kept rather than released, so its sessions stay open until the
        // next preview init or camera close.
        this.lastProcessor = currentProcessor;
        this.cameraCharacteristics = characteristics;

        createCurrentProcessor();
        // Reports success even for an unsupported mode, which leaves an EmptyProcessor active.
        return true;
    }

    @Override
    public void onModeDeactive() {
    }

    @Override
    public int processServiceHostCommand(String command, String param) {
        return currentProcessor.processServiceHostCommand(command, param);
    }

    @Override
    public void releaseBuffer() {
        currentProcessor.releaseBuffer();
    }

    @Override
    public void releaseCaptureServiceHostSession() {
        currentProcessor.releaseCaptureServiceHostSession();
    }

    @Override
    public void setBokehValue(boolean isLowLight, boolean autoShutterFlag) {
        currentProcessor.setBokehValue(isLowLight, autoShutterFlag);
    }

    @Override
    public void setFileInfo(int type, String normalizedMode, int orientation) {
        currentProcessor.setFileInfo(type, normalizedMode, orientation);
    }

    @Override
    public void setKeyFrameListener(CaptureListener.KeyFrameListener listener) {
        currentProcessor.setKeyFrameListener(listener);
    }

    @Override
    public void setMetadataListener(CaptureListener.MetadataListener listener) {
        currentProcessor.setMetadataListener(listener);
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder previewRequestBuilder,
        CameraCaptureSession.CaptureCallback listener) {
        return currentProcessor.setRepeatingRequest(previewRequestBuilder, listener);
    }

    @Override
    public void setAlgoIsoList(int[] isoList) {
        currentProcessor.setAlgoIsoList(isoList);
    }

    @Override
    public void setAlgoShutterList(int[] shutterList) {
        currentProcessor.setAlgoShutterList(shutterList);
    }

    @Override
    public void setRequestList(CaptureRequestBuilder builder, List<CaptureRequest> captureRequests) {
        currentProcessor.setRequestList(builder, captureRequests);
    }

    @Override
    public void setDynamicYuv(int dynamicYuv) {
        currentProcessor.setDynamicYuv(dynamicYuv);
    }

    @Override
    public void setSceneMode(int sceneMode) {
        currentProcessor.setSceneMode(sceneMode);
    }

    @Override
    public void setSmartAeHdrMode(float[] ldrMaxY) {
        currentProcessor.setSmartAeHdrMode(ldrMaxY);
    }

    @Override
    public void setStatusListener(CaptureListener.StatusListener listener) {
        currentProcessor.setStatusListener(listener);
    }

    @Override
    public void setSurfaceForShSurfaceLess(SurfaceWrap surface) {
        currentProcessor.setSurfaceForShSurfaceLess(surface);
    }

    @Override
    public void setThumbnailListener(CaptureListener.ThumbnailListener listener) {
        currentProcessor.setThumbnailListener(listener);
    }

}
