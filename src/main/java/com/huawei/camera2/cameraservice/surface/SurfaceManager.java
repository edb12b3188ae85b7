/*
 * Fronts the camera service's surface handling by handing each call to one of three helpers built
 * in the constructor. The list manager holds the active outputs and the pending release lists. The
 * lifecycle manager hands out the preview and capture image readers and runs cleanup and release.
 * The business-process manager receives sizes, surface callbacks, camera and session events and
 * session rebuild requests. Nearly every public method is a one-line delegation, so the ordering
 * rules live in the helpers; the constructor and onPreviewSurfaceSizeReady are the exceptions.
 * Surface list edits made through addSurfaceWraps, removeSurfaceWraps and removeImageReaders are
 * posted to the given Handler and take effect asynchronously.
 */
package com.huawei.camera2.cameraservice.surface;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.processor.ISurfaceExchanger;
import com.huawei.camera2.entry.IEntryStateQuery;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.util.List;

public class SurfaceManager implements ISurfaceBusinessCallback, ISurfaceManager {
    private static final String TAG = "CSI_" + SurfaceManager.class.getSimpleName();

    /**
     * Used only to build the business-process manager.
     */
    private Context mContext;
    /**
     * Built from the same SurfaceCallback that the business-process manager also receives, and
     * shared with that manager.
     */
    private SurfaceSizeHelper mSurfaceSizeHelper;
    /**
     * The single list instance behind every surface lookup here. It is also handed out through
     * getSurfaceListManager, so outside edits act on the same state.
     */
    private SurfaceListManager mSurfaceListManager;
    private SurfaceLifeCycleManager mSurfaceLifeCycleManager;
    private SurfaceBusinessProcessManager mSurfaceBusinessProcessManager;
    private ISurfaceExchanger mExchangeProcessor;
    private IEntryStateQuery mEntryStateQuery;

    /**
     * Order matters. The size helper and the other fields must be set before the business-process
     * manager takes them. The lifecycle manager receives this instance while
     * mSurfaceBusinessProcessManager is still null, so a call back into this object during that
     * construction would find that field unset. cleanUpSurfaceList goes through the lifecycle
     * manager, so it must come after that manager exists.
     */
    public SurfaceManager(Context context, SurfaceCallback surfaceCallback, ISurfaceExchanger exchangeProcessor,
            IEntryStateQuery entryStateQuery) {
        mContext = context;
        mSurfaceSizeHelper = new SurfaceSizeHelper(surfaceCallback);
        mExchangeProcessor = exchangeProcessor;
        mEntryStateQuery = entryStateQuery;
        mSurfaceListManager = new SurfaceListManager();
        mSurfaceLifeCycleManager = new SurfaceLifeCycleManager(this);
        mSurfaceBusinessProcessManager = new SurfaceBusinessProcessManager(mContext, surfaceCallback,
                mSurfaceSizeHelper, this, mExchangeProcessor, mEntryStateQuery);
        cleanUpSurfaceList();
    }

    /**
     * onModeActive.
     *
     * @param modeName    mode name
     * @param isMainEntry whether it is the main entry
     */
    @Override
    public void onModeActive(String modeName, boolean isMainEntry) {
        Log.d(TAG, "onModeActive: " + modeName);
        // Only the business-process manager reacts to the mode change; the list manager is not
        // told.
        mSurfaceBusinessProcessManager.onModeActive(modeName, isMainEntry);
    }

    @Override
    public SurfaceWrap getPreviewSurface() {
        // Delegates to the name-based lookup, which returns the first matching surface in list
        // order or null.
        return mSurfaceListManager.getPreviewSurface();
    }

    @Override
    public SurfaceWrap getVideoSurface() {
        // The video lookup also accepts the high_speed_video surface.
        return mSurfaceListManager.getVideoSurface();
    }

    @Override
    public SurfaceWrap getDepthSurface() {
        // The depth lookup matches only the ar_depth_preview name.
        return mSurfaceListManager.getDepthSurface();
    }

    /**
     * getSurfaceWraps.
     *
     * @return List<SurfaceWrap>
     */
    @Override
    public List<SurfaceWrap> getSurfaceWraps() {
        // This is the list manager's live list, not a copy. Entries posted through addSurfaceWraps
        // may not be there yet.
        List<SurfaceWrap> surfaceWrapList = mSurfaceListManager.getSurfaceList();
        Log.d(TAG, "getSurfaceWraps, " + StringUtil.getSurfacesInfo(surfaceWrapList));
        return surfaceWrapList;
    }

    @Override
    public void addClosedImageReader(ImageReader imageReader) {
        // Queues the reader for closing and raises the list manager's change flag. A null or
        // duplicate reader is ignored.
        mSurfaceListManager.addClosedImageReader(imageReader);
    }

    @Override
    public ImageReader getCaptureImageReader() {
        // Both image reader getters come from the lifecycle manager, not the list manager.
        return mSurfaceLifeCycleManager.getCaptureImageReader();
    }

    @Override
    public ImageReader getPreviewImageReader() {
        return mSurfaceLifeCycleManager.getPreviewImageReader();
    }

    /**
     * getPreviewSize
     * @return Size
     */
    @Override
    public Size getPreviewSize() {
        return mSurfaceBusinessProcessManager.getPreviewSize();
    }

    @Override
    public void preChangeSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                               boolean isWaitingCloseCameraDone) {
        // Passes the close-pending flag through unchanged.
        mSurfaceBusinessProcessManager.preChangeSurface(previewBuilder, captureBuilder, isWaitingCloseCameraDone);
    }

    @Override
    public void addSurfaceWraps(List<SurfaceWrap> surfacesToAdd, Handler backgroundHandler) {
        // Returns before the list changes, and the handler must be non-null because it is posted
        // to directly. A batch holding a high_speed_video surface clears every other active
        // surface except the preview.
        mSurfaceListManager.addSurfaceList(surfacesToAdd, backgroundHandler);
    }

    /**
     * removeSurfaceWraps
     * @param surfacesAdded Surface list
     * @param backgroundHandler backgroundHandler
     */
    @Override
    public void removeSurfaceWraps(List<SurfaceWrap> surfacesAdded, Handler backgroundHandler) {
        // A null handler or list is logged and ignored. Otherwise, on the handler thread, the
        // given surfaces that are still active are removed, and every given surface is queued for
        // release.
        mSurfaceListManager.removeSurfaceList(surfacesAdded, backgroundHandler);
    }

    /***
     * remove imageReaderSurface
     * @param imageReadersToRemove  imageReader that needed to release
     * @param backgroundHandler  handler
     */
    @Override
    public void removeImageReaders(List<ImageReader> imageReadersToRemove, Handler backgroundHandler) {
       // A no-op when the handler is null or the list is null or empty. Otherwise, active surfaces
       // belonging to the readers are removed and the readers are queued for closing.
       mSurfaceListManager.removeImageReaderSurface(imageReadersToRemove, backgroundHandler);
    }

    @Override
    public void removePreviewImageReader(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {
        // Handled by the lifecycle manager's resetImageReaderForPreview with both builders.
        mSurfaceLifeCycleManager.resetImageReaderForPreview(previewBuilder, captureBuilder);
    }

    /**
     * acquirePreviewImageReader
     *
     * @param callback          callback
     * @param backgroundHandler handler
     */
    @Override
    public void acquirePreviewImageReader(CameraService.ImageReaderCallback callback, Handler backgroundHandler) {
        // The callback and handler go to the business-process manager, not the lifecycle manager
        // that serves getPreviewImageReader.
        mSurfaceBusinessProcessManager.acquirePreviewImageReader(callback, backgroundHandler);
    }

    /**
     * prepareSurface
     * @param backgroundHandler backgroundHandler
     * @param previewBuilder previewBuilder
     * @param captureBuilder captureBuilder
     * @param isWaitingCloseCameraDone isWaitingCloseCameraDone
     * @return boolean
     */
    @Override
    public boolean prepareSurface(Handler backgroundHandler, CaptureRequestBuilder previewBuilder,
                                  CaptureRequestBuilder captureBuilder, boolean isWaitingCloseCameraDone) {
        // Returns the business-process manager's result unchanged.
        return mSurfaceBusinessProcessManager.prepareSurface(backgroundHandler, previewBuilder,
                captureBuilder, isWaitingCloseCameraDone);
    }

    /**
     * setPreviewSize
     *
     * @param size                     previewSize
     * @param previewBuilder           builder
     * @param captureBuilder           builder
     * @param backgroundHandler        handle object
     * @param workHandler              handle object
     * @param isWaitingCloseCameraDone if camera closed
     */
    @Override
    public void setPreviewSize(Size size, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                               Handler backgroundHandler, Handler workHandler, boolean isWaitingCloseCameraDone) {
        // Both handlers are forwarded, and size validation is left to the business-process
        // manager.
        mSurfaceBusinessProcessManager.setPreviewSize(size, previewBuilder, captureBuilder, backgroundHandler,
                workHandler, isWaitingCloseCameraDone);
    }

    /**
     * setCaptureSize
     *
     * @param size              object
     * @param imageFormat       format
     * @param captureBuilder    builder
     * @param backgroundHandler handle object
     */
    @Override
    public void setCaptureSize(Size size, int imageFormat, CaptureRequestBuilder captureBuilder,
            Handler backgroundHandler) {
        // The image format travels with the size. Only the capture builder is passed.
        mSurfaceBusinessProcessManager.setCaptureSize(size, imageFormat, captureBuilder, backgroundHandler);
    }

    /**
     * setRealCaptureSize
     * @param value value
     * @param backgroundHandler backgroundHandler
     */
    @Override
    public void setRealCaptureSize(int[] value, Handler backgroundHandler) {
        // The int array is forwarded as given, without any length check here.
        mSurfaceBusinessProcessManager.setRealCaptureSize(value, backgroundHandler);
    }

    /**
     * setVideoSize
     *
     * @param size            size
     * @param backgroundHandler backgroundHandler
     */
    @Override
    public void setVideoSize(Size size, Handler backgroundHandler) {
        mSurfaceBusinessProcessManager.setVideoSize(size, backgroundHandler);
    }

    /**
     * applySurfacesChange
     *
     * @param forceCreateSession forceCreateSession
     * @param callback           CameraCaptureSession.StateCallback
     * @param highSpeed          whether the session is high speed
     * @param previewBuilder     previewBuilder
     * @param captureBuilder     captureBuilder
     */
    @Override
    public void applySurfacesChange(boolean forceCreateSession, CameraCaptureSession.StateCallback callback,
                                    boolean highSpeed, CaptureRequestBuilder previewBuilder,
                                    CaptureRequestBuilder captureBuilder) {
        // Whether a session is rebuilt depends on the business-process manager; forceCreateSession
        // and highSpeed are passed through unchanged.
        mSurfaceBusinessProcessManager.applySurfacesChange(forceCreateSession, callback, highSpeed,
                previewBuilder, captureBuilder);
    }

    /**
     * onSurfaceAvailable
     *
     * @param surface                  surface
     * @param backgroundHandler        handle object
     * @param workHandler              handle object
     * @param previewBuilder           builder
     * @param captureBuilder           builder
     * @param isWaitingCloseCameraDone isWaitingCloseCameraDone
     * @param needCreateSession        needCreateSession
     */
    @Override
    public void onSurfaceAvailable(Object surface, Handler backgroundHandler, Handler workHandler,
            CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
            boolean isWaitingCloseCameraDone, boolean needCreateSession) {
        // The surface is typed Object and forwarded without any type check here.
        mSurfaceBusinessProcessManager.onSurfaceAvailable(surface, backgroundHandler, workHandler,
                previewBuilder, captureBuilder, isWaitingCloseCameraDone, needCreateSession);
    }

    /**
     * onSurfaceChanged
     *
     * @param width  width
     * @param height height
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        mSurfaceBusinessProcessManager.onSurfaceChanged(width, height);
    }

    /**
     * onSurfaceDestroyed.
     *
     * @param previewBuilder    previewBuilder
     * @param captureBuilder    captureBuilder
     * @param backgroundHandler backgroundHandler
     * @param workHandler       workHandler
     */
    @Override
    public void onSurfaceDestroyed(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                                   Handler backgroundHandler, Handler workHandler) {
        // Both handlers and both builders go to the business-process manager.
        mSurfaceBusinessProcessManager.onSurfaceDestroyed(previewBuilder, captureBuilder, backgroundHandler, workHandler);
    }

    /**
     * onCameraOpened.
     *
     * @param captureBuilder captureBuilder
     */
    @Override
    public void onCameraOpened(CaptureRequestBuilder captureBuilder) {
        mSurfaceBusinessProcessManager.onCameraOpened(captureBuilder);
    }

    /**
     * onCameraClosed.
     *
     * @param previewBuilder previewBuilder
     * @param captureBuilder captureBuilder
     */
    @Override
    public void onCameraClosed(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {
        mSurfaceBusinessProcessManager.onCameraClosed(previewBuilder, captureBuilder);
    }

    /**
     * onSessionCreated.
     */
    @Override
    public void onSessionCreated() {
        mSurfaceBusinessProcessManager.onSessionCreated();
    }

    /**
     * releaseSurfaceList
     */
    @Override
    public void releaseSurfaceList() {
        // Release goes through the lifecycle manager, not straight to the list manager.
        mSurfaceLifeCycleManager.releaseUselessSurfaceObject();
    }

    /**
     * onFinalizeCaptureSessionCompleted.
     * @param previewBuilder previewBuilder
     * @param captureBuilder captureBuilder
     */
    @Override
    public void onFinalizeCaptureSessionCompleted(CaptureRequestBuilder previewBuilder,
            CaptureRequestBuilder captureBuilder) {
        mSurfaceBusinessProcessManager.onFinalizeCaptureSessionCompleted(previewBuilder, captureBuilder);
    }

    /**
     * cleanUpSurfaceList
     */
    @Override
    public void cleanUpSurfaceList() {
        // Also called once at the end of the constructor.
        mSurfaceLifeCycleManager.cleanUpSurfaceList();
    }

    /**
     * isSurfacelessAvaliable
     * @param surfacesList List of surface
     * @return whether surfaceless is available
     */
    @Override
    public boolean isSurfacelessAvaliable(List<SurfaceWrap> surfacesList) {
        // The answer depends only on the business-process manager and the given list.
        return mSurfaceBusinessProcessManager.isSurfacelessAvaliable(surfacesList);
    }

    @Override
    public boolean needWaitPreviewSurfaceAvailable() {
        // The answer comes from the business-process manager.
        return mSurfaceBusinessProcessManager.needWaitPreviewSurfaceAvailable();
    }

    @Override
    public SurfaceListManager getSurfaceListManager() {
        // Returns the same instance this class uses internally, so edits made through it change
        // what getSurfaceWraps and the lookups return.
        return mSurfaceListManager;
    }

    /**
     * setCreateSurfaceCallback
     *
     * @param callback callback
     */
    @Override
    public void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback callback) {
        // Only the business-process manager stores this callback.
        mSurfaceBusinessProcessManager.setCreateSurfaceCallback(callback);
    }

    @Override
    public SurfaceLifeCycleManager getSurfaceLifeCycleManager() {
        // Returns the same lifecycle manager that serves the image reader getters and release
        // calls here.
        return mSurfaceLifeCycleManager;
    }

    @Override
    public void onPreviewSurfaceSizeReady(Size previewSize, CaptureRequestBuilder previewBuilder,
                                        CaptureRequestBuilder captureBuilder, Handler workHandler, boolean isWaitingCloseCameraDone) {
        // Drops the event while the camera is about to close. As a result, the delegation below is
        // only reached with isWaitingCloseCameraDone false.
        if (isWaitingCloseCameraDone) {
            Log.e(TAG, "camera device will be closed, just return");
            return;
        }
        mSurfaceBusinessProcessManager.onPreviewSurfaceSizeReady(previewSize, previewBuilder, captureBuilder,
                workHandler, isWaitingCloseCameraDone);
    }
}
