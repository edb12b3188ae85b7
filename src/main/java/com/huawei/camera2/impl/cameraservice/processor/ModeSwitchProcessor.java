/*
 * Routes every camera-service call to the processor of the active mode and manages the handover
 * when the mode changes. onModeActive moves the current processor into lastProcessor. It then
 * creates a new processor through ProcessorFactory when the registry supports the mode, or uses a
 * NoOpProcessor otherwise. The previous processor keeps its preview service host session until one
 * of two calls releases it: exchangeSurface, which does so before starting the new processor's
 * session, or onCameraClosed, which releases both processors. Both slots start as NoOpProcessor
 * instances, so delegation has a target before any mode is active.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import camera.runtime.CameraModeRegistry;

import java.util.List;

/**
 * Delegates to the processor of the active mode and keeps the previous one until its sessions are released.
 */
public final class ModeSwitchProcessor implements ServiceHostProcessorInterface, SurfaceExchanger {
    private CameraDependencyInterface cameraDependency;
    /**
     * Receives all delegated calls; only onModeActive and onCameraClosed replace it.
     */
    private Processor currentProcessor = new NoOpProcessor();
    /**
     * Holds the processor of the mode that was active before the latest onModeActive, so its
     * preview session can be released after the new mode takes over; a NoOpProcessor here means
     * nothing is pending.
     */
    private Processor lastProcessor = new NoOpProcessor();
    private String modeName = null;
    /**
     * Kept from the latest onModeActive and passed to ProcessorFactory.
     */
    private SilentCameraCharacteristics characteristics = null;
    /**
     * constructor.
     * @param dependency CameraDependencyInterface
     */
    public ModeSwitchProcessor(CameraDependencyInterface dependency) {
        this.cameraDependency = dependency;
    }

    /**
     * Releases the pending previous processor's preview session and puts a NoOpProcessor in its
     * place, so a second call only logs and returns.
     */
    private void resetLastProcessor() {
        if (lastProcessor instanceof NoOpProcessor) {
            Log.info("p", "lastProcessor is EmptyProcessor");
            return;
        }
        Log log = Log.begin("p",null,"resetLastProcessor");
        lastProcessor.releasePreviewServiceHostSession();
        lastProcessor = new NoOpProcessor();
        log.end();

    }

    @Override
    public final void cancelCapture() {
        currentProcessor.cancelCapture();
    }

    @Override
    public final int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback,
            List<CaptureRequest> extraRequests, Context applicationContext) {
        return currentProcessor.capture(builder, callback, extraRequests, applicationContext);
    }

    @Override
    public final int captureBurst(Context context, Processor.CaptureConfig config) {
        return currentProcessor.captureBurst(context, config);
    }

    @Override
    public final void destroyServiceHost(int flag) {
        currentProcessor.destroyCameraServiceHost(flag);
    }

    @Override
    public final List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> previewSurfaces, List<Size> picSurfaceSize,
            List<Size> previewSurfaceSize, Context context) {
        // The previous processor is released before the current one initializes its preview
        // session, so the old mode's session is torn down before the new mode's session starts.
        resetLastProcessor();

        currentProcessor.initPreviewServiceHostSession();
        return currentProcessor.exchangeSurface(previewSurfaces, picSurfaceSize, previewSurfaceSize, context);
    }

    @Override
    public final boolean isSingleFrameCapture() {
        return currentProcessor.isSingleFrameCapture();
    }

    /**
     * When camera closed.
     */
    @Override
    public final void onCameraClosed() {
        // Capture sessions of both processors are released first, then the preview sessions; the
        // previous processor goes through resetLastProcessor, and the current one goes through the
        // block below.
        lastProcessor.releaseCaptureServiceHostSession();
        resetLastProcessor();
        currentProcessor.releaseCaptureServiceHostSession();

        Log log = Log.begin("p",null,"resetCurrentProcessor");
        // With no active processor there is no preview session to release, so the method returns
        // here.
        if (currentProcessor instanceof NoOpProcessor) {
            Log.info("p", "currentProcessor is EmptyProcessor");
            return;
        }
        currentProcessor.releasePreviewServiceHostSession();
        // After closing, delegated calls reach a NoOpProcessor until the next onModeActive.
        currentProcessor = new NoOpProcessor();
        log.end();
    }

    @Override
    public final boolean onModeActive(String mode, boolean isVideo, SilentCameraCharacteristics characteristics) {
        modeName = mode;
        // The outgoing processor is parked here, not released. Example: mode A is active and B is
        // activated; lastProcessor now holds A's processor and currentProcessor holds B's, and A's
        // session is released on the next surface exchange.
        lastProcessor = currentProcessor;
        this.characteristics = characteristics;

        if (CameraModeRegistry.isModeSupported(mode, isVideo)) {
            Log log = Log.begin("p", null,"createCurrentProcessor");
            currentProcessor = ProcessorFactory.createProcessor(modeName, this.characteristics, cameraDependency);
            log.end();
        } else if (!(currentProcessor instanceof NoOpProcessor)) {
            currentProcessor = new NoOpProcessor();
        }
        // Returns true whether or not the mode is supported.
        return true;
    }

    @Override
    public final void onModeDeactive() {
        /**processor release will be done when camera closing.*/
    }

    @Override
    public final int processServiceHostCommand(String eventId, String eventParas) {
        return currentProcessor.processServiceHostCommand(eventId, eventParas);
    }

    @Override
    public final void releaseBuffer() {
        currentProcessor.releaseBuffer();
    }

    @Override
    public final void releaseCaptureServiceHostSession() {
        currentProcessor.releaseCaptureServiceHostSession();
    }

    @Override
    public final void setAlgoIsoList(int[] isoList) {
        // Settings such as this one reach only the processor that is current at call time; a later
        // onModeActive creates a fresh processor without replaying them.
        currentProcessor.setAlgoIsoList(isoList);
    }

    @Override
    public final void setAlgoShutterList(int[] shutterList) {
        currentProcessor.setAlgoShutterList(shutterList);
    }

    @Override
    public final void setBokehValue(boolean forceOpenPrm, boolean isPortraitBurst) {
        currentProcessor.setBokehValue(forceOpenPrm, isPortraitBurst);
    }

    @Override
    public final void setDynamicYuv(int dynamicYuv) {
        currentProcessor.setDynamicYuv(dynamicYuv);
    }

    @Override
    public final void setFileInfo(int imageWidth, String path, int type) {
        currentProcessor.setFileInfo(imageWidth, path, type);
    }

    @Override
    public final void setKeyFrameListener(CaptureListener.KeyFrameListener listener) {
        currentProcessor.setKeyFrameListener(listener);
    }

    @Override
    public final void setMetadataListener(CaptureListener.MetadataListener listener) {
        currentProcessor.setMetadataListener(listener);
    }

    @Override
    public final int setRepeatingRequest(CaptureRequestBuilder requestBuilder,
            CameraCaptureSession.CaptureCallback guard) {
        return currentProcessor.setRepeatingRequest(requestBuilder, guard);
    }

    @Override
    public final void setRequestList(CaptureRequestBuilder builder, List<CaptureRequest> captureRequests) {
        currentProcessor.setRequestList(builder, captureRequests);
    }

    @Override
    public final void setSceneMode(int sceneMode) {
        currentProcessor.setSceneMode(sceneMode);
    }

    @Override
    public final void setSmartAeHdrMode(float[] smartAeHdrParams) {
        currentProcessor.setSmartAeHdrMode(smartAeHdrParams);
    }

    @Override
    public final void setStatusListener(CaptureListener.StatusListener listener) {
        currentProcessor.setStatusListener(listener);
    }

    @Override
    public final void setSurfaceForShSurfaceLess(SurfaceWrap surfaceWrap) {
        currentProcessor.setSurfaceForShSurfaceLess(surfaceWrap);
    }

    @Override
    public final void setThumbnailListener(CaptureListener.ThumbnailListener listener) {
        currentProcessor.setThumbnailListener(listener);
    }
}
