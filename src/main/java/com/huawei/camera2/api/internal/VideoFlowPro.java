package com.huawei.camera2.api.internal;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.CameraDeviceService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

/**
 * Holds what a video mode hands to its video flows: the context, the camera service, the preview
 * starter, the bus, the camera device service, the platform service and the preview flow that the
 * mode built. A mode fills it with the setters and passes it to {@link VideoModeImpl}.
 */
public class VideoFlowPro {
    /**
     * Every field starts null and no setter checks its argument, so a getter returns null for
     * anything its creator did not set, such as the preview starter and platform service in
     * VideoModeImpl.createVideoFlowPro.
     */
    private Context context;
    private CameraService cameraService;
    private StartPreviewInterface startPreviewInterface;
    private Bus bus;
    private CameraDeviceService cameraDeviceService;
    private PlatformService platformService;
    /**
     * VideoModeImpl.initFlow writes this just before it builds the VideoFlow. Each initFlow call
     * overwrites it, so a holder shared by two modes keeps only the later mode's preview flow.
     */
    private Mode.CaptureFlow previewFlow;

    /**
     * Gets the context.
     *
     * @return context
     */
    public Context getContext() {
        // Returns whatever setContext last stored, or null if it was never called.
        return context;
    }

    /**
     * Sets the context.
     *
     * @param context context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Gets the camera service.
     *
     * @return camera service
     */
    public CameraService getCameraService() {
        return cameraService;
    }

    /**
     * Sets the camera service.
     *
     * @param cameraService camera service
     */
    public void setCameraService(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    /**
     * Gets the preview starter.
     *
     * @return start preview interface
     */
    public StartPreviewInterface getStartPreviewInterface() {
        return startPreviewInterface;
    }

    /**
     * Sets the preview starter.
     *
     * @param startPreviewInterface start preview interface
     */
    public void setStartPreviewInterface(StartPreviewInterface startPreviewInterface) {
        this.startPreviewInterface = startPreviewInterface;
    }

    /**
     * Gets the bus.
     *
     * @return bus
     */
    public Bus getBus() {
        return bus;
    }

    /**
     * Sets the bus.
     *
     * @param bus bus
     */
    public void setBus(Bus bus) {
        this.bus = bus;
    }

    /**
     * Gets the camera device service.
     *
     * @return camera device service, may be null
     */
    public CameraDeviceService getCameraDeviceService() {
        return cameraDeviceService;
    }

    /**
     * Sets the camera device service.
     *
     * @param cameraDeviceService camera device service, may be null
     */
    public void setCameraDeviceService(CameraDeviceService cameraDeviceService) {
        this.cameraDeviceService = cameraDeviceService;
    }

    /**
     * Gets the platform service.
     *
     * @return platform service
     */
    public PlatformService getPlatformService() {
        return platformService;
    }

    /**
     * Sets the platform service.
     *
     * @param platformService platform service
     */
    public void setPlatformService(PlatformService platformService) {
        this.platformService = platformService;
    }

    /**
     * Gets the preview flow that the video flow records beside.
     *
     * @return preview flow
     */
    public Mode.CaptureFlow getPreviewFlow() {
        return previewFlow;
    }

    /**
     * Sets the preview flow that the video flow records beside.
     *
     * @param previewFlow preview flow
     */
    public void setPreviewFlow(Mode.CaptureFlow previewFlow) {
        // Stores the reference as given, with no copy and no null check, so the caller and this
        // holder share the same flow.
        this.previewFlow = previewFlow;
    }
}
