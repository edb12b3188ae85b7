/*
 * Routes service host calls to a mode-specific processor chosen when a mode becomes active,
 * falling back to EmptyProcessor when GlobalSessionCamera does not support the mode. onModeActive
 * moves the current processor into mLastProcessor and creates a new current one. The previous
 * processor keeps its preview session until initPreviewServiceHostSession, reached through
 * exchangeSurface, or onCameraClosed releases it. Every other call is forwarded to whichever
 * processor is current at that moment.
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
import com.huawei.camera2.servicehostprocess.GlobalSessionCamera;
import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.Map;

/**
 * Forwards service host calls to the processor of the active mode.
 */
public class ServiceHostProcessor implements IServiceHostProcessor, ISurfaceExchanger {
    private static final String TAG = "OSGI_NCAM_" + ServiceHostProcessor.class.getSimpleName();

    /**
     * Both fields start as EmptyProcessor, so forwarding starts on a non-null target; the reset
     * methods treat EmptyProcessor as having no session to release.
     */
    private IProcessor mCurrentProcessor = new EmptyProcessor();
    private IProcessor mLastProcessor = new EmptyProcessor();

    private String mModeName = null;
    private boolean mIsMainEntry = false;

    @Override
    public boolean onModeActive(String modeName, boolean isMainEntry) {
        mModeName = modeName;
        mIsMainEntry = isMainEntry;
        // The outgoing processor is kept rather than released here, so its preview session can be
        // torn down later, just before the new processor sets up its own.
        mLastProcessor = mCurrentProcessor;
        createCurrentProcessor();
        return true;
    }

    private void createCurrentProcessor() {
        Log.begin(TAG, "createCurrentProcessor");
        // A supported mode gets a fresh processor from ProcessorFactory on every activation, even
        // when the mode name repeats. An unsupported mode reuses an existing EmptyProcessor
        // instead of allocating another.
        if (GlobalSessionCamera.isServiceHostModeSupported(mModeName, mIsMainEntry)) {
            mCurrentProcessor = ProcessorFactory.createProcessor(mModeName);
        } else if (!(mCurrentProcessor instanceof EmptyProcessor)) {
            mCurrentProcessor = new EmptyProcessor();
        }
        Log.end(TAG, "createCurrentProcessor");
    }

    /**
     * Nothing is released here; both processors stay as they are until the next preview init or
     * camera close.
     */
    @Override
    public void onModeDeactive() {

    }

    @Override
    public void onCameraClosed() {
        // The capture sessions of both processors are released before their preview sessions, and
        // both fields end as EmptyProcessor.
        mLastProcessor.releaseCaptureServiceHostSession();
        resetLastProcessor();

        mCurrentProcessor.releaseCaptureServiceHostSession();
        resetCurrentProcessor();
    }

    @Override
    public void setMetadataListener(CaptureListener.MetadataListener metadataListener){
        // Listeners go only to the processor current at call time. A processor created by a later
        // onModeActive does not receive them from this class, so they need setting again after a
        // mode change.
        mCurrentProcessor.setMetadataListener(metadataListener);
    }

    @Override
    public void setThumbnailListener(CaptureListener.ThumbnailListener thumbnailListener){
        mCurrentProcessor.setThumbnailListener(thumbnailListener);
    }

    @Override
    public void setStatusListener(CaptureListener.StatusListener mStatusListener){
        mCurrentProcessor.setStatusListener(mStatusListener);
    }

    @Override
    public void setKeyFrameListener(CaptureListener.KeyFrameListener mKeyFrameListener) {
        mCurrentProcessor.setKeyFrameListener(mKeyFrameListener);
    }

    @Override
    public void releaseBuffer() {
        mCurrentProcessor.releaseBuffer();
    }

    private void resetLastProcessor() {
        Log.begin(TAG, "resetLastProcessor");
        // An EmptyProcessor has no preview session, so the release is skipped and the instance
        // kept.
        if (mLastProcessor instanceof EmptyProcessor) {
            Log.i(TAG, "mLastProcessor is EmptyProcessor");
            Log.end(TAG, "resetLastProcessor");
            return;
        }
        mLastProcessor.releasePreviewServiceHostSession();
        mLastProcessor = new EmptyProcessor();
        Log.end(TAG, "resetLastProcessor");
    }

    private void resetCurrentProcessor() {
        Log.begin(TAG, "resetCurrentProcessor");
        if (mCurrentProcessor instanceof EmptyProcessor) {
            Log.i(TAG, "mCurrentProcessor is EmptyProcessor");
            Log.end(TAG, "resetCurrentProcessor");
            return;
        }
        mCurrentProcessor.releasePreviewServiceHostSession();
        mCurrentProcessor = new EmptyProcessor();
        Log.end(TAG, "resetCurrentProcessor");
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder captureRequestBuilder,
                                   CameraCaptureSession.CaptureCallback listener) {
        return mCurrentProcessor.setRepeatingRequest(captureRequestBuilder, listener);
    }

    @Override
    public int capture(CaptureRequestBuilder captureRequestBuilder, CameraCaptureSession.CaptureCallback listener,
                       List<CaptureRequest> burstRequestList, Context context) {
        return mCurrentProcessor.capture(captureRequestBuilder, listener, burstRequestList, context);
    }

    @Override
    public int captureBurst(CaptureRequestBuilder captureRequestBuilder,
                            CameraCaptureSession.CaptureCallback listener, List<CaptureRequest> burstRequestList,
                            Context context, IDeviceFactory deviceFactory, Map<String, String> captureParameterMap) {
        // Passes along the device factory and parameter map that mode processors such as
        // RefocusModeProcessor need for their own capture loop.
        return mCurrentProcessor.captureBurst(captureRequestBuilder, listener, burstRequestList, context,
                deviceFactory, captureParameterMap);
    }

    @Override
    public void destroyServiceHost(int serviceHostSessionIndex) {
        mCurrentProcessor.destroyCameraServiceHost(serviceHostSessionIndex);
    }

    @Override
    public void releaseCaptureServiceHostSession() {
        mCurrentProcessor.releaseCaptureServiceHostSession();
    }

    @Override
    public void setFileInfo(int sex, String filePath, int fileSource) {
        mCurrentProcessor.setFileInfo(sex, filePath, fileSource);
    }

    @Override
    public void cancleCapture() {
        mCurrentProcessor.cancleCapture();
    }

    /**
     * Order matters: the previous mode's preview session is released first, then the current
     * processor initializes its own.
     */
    public void initPreviewServiceHostSession() {
        resetLastProcessor();
        mCurrentProcessor.initPreviewServiceHostSession();
    }

    @Override
    public List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> originSurfaces, List<Size> originSizeList,
                                             List<Size> captureSizeList, Context context) {
        // Each surface exchange first runs initPreviewServiceHostSession, so any pending previous
        // processor is released before the current one swaps the surfaces.
        initPreviewServiceHostSession();
        return mCurrentProcessor.exchangeSurface(originSurfaces, originSizeList, captureSizeList, context);
    }
}
