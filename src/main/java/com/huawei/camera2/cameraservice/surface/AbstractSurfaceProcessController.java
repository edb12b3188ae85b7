/*
 * Sets up preview and capture surfaces for a camera and decides whether the capture session must
 * be rebuilt. Preview setup runs from initPreviewSurfaceForSizeChanged through initPreviewSurface.
 * If the subclass asks for a new surface, createPreviewSurface has the lifecycle manager build it.
 * onPreviewSurfaceReady then puts the origin preview surface into the surface list and tells
 * SurfaceCallback the size and that the preview is ready. applySurfacesChange either reuses the
 * current session or, once the subclass agrees, closes it, lets exchangeSurfaceList rework the
 * surface list and asks the callback for a new session. The lifecycle and list managers are
 * fetched from ISurfaceBusinessCallback on every use, and subclasses supply applyTargets,
 * needCreatePreviewSurface and needCreateCaptureSession.
 */
package com.huawei.camera2.cameraservice.surface;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.impl.cameraservice.ICaptureModeSwitchAction;
import com.huawei.camera2.cameraservice.processor.ISurfaceExchanger;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SurfaceUtil;
import com.huawei.camera2.utils.Util;

import java.util.Collections;
import java.util.List;

/**
 * abstract class,used for common logic of surface create and handle with process
 *
 */
public abstract class AbstractSurfaceProcessController implements ISurfaceProcessController {
    /**
     * Instance log tag; it uses the same CSI_ prefix as the dual host controller's tag.
     */
    private final String TAG = "CSI_" + AbstractSurfaceProcessController.class.getSimpleName();

    /**
     * Set to true by initPreviewSurfaceForSizeChanged only when the list manager reports a preview
     * surface after setup. It is cleared when the holder or size is null, or by
     * notifyPreviewSurfaceUnAvailable.
     */
    protected boolean mPreviewSurfaceAvailable = false;
    protected SurfaceCallback mSurfaceCallback = null;
    protected SurfaceSizeHelper mSurfaceSizeHelper = null;
    /**
     * Every manager lookup goes through this callback, so it must be non-null before any surface
     * method runs.
     */
    protected ISurfaceBusinessCallback mSurfaceBusinessCallback = null;
    /**
     * Only assigned through setCaptureModeSwitchAction; stays null until that is called.
     */
    protected ICaptureModeSwitchAction mCaptureModeSwitchAction = null;
    protected Context mContext = null;
    protected ISurfaceExchanger mExchangeProcessor;

    /**
     * Stores the collaborators exactly as given, with no null checks. Of the methods here, only
     * doCreateSession guards against a null mSurfaceCallback.
     */
    public AbstractSurfaceProcessController(Context context, SurfaceCallback surfaceCallback,
                                            SurfaceSizeHelper surfaceSizeHelper,
                                            ISurfaceBusinessCallback surfaceFlowCallBack,
                                            ISurfaceExchanger exchangeProcessor) {
        mContext = context;
        mSurfaceCallback = surfaceCallback;
        mSurfaceSizeHelper = surfaceSizeHelper;
        mSurfaceBusinessCallback = surfaceFlowCallBack;
        mExchangeProcessor = exchangeProcessor;
    }

    /**
     * create and handle surface of preview,add preivew surface to the cameraservice
     */
    private void initPreviewSurface(Object previewSurfaceHolder, Size previewSize,
                            CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                            boolean isWaitingCloseCameraDone) {
        Log.begin(TAG, "initPreviewSurface");

        // before creating preview surface, check do we need to create preview surface
        SurfaceWrap previewSurface = getSurfaceListManager().getPreviewSurface();
        // When the subclass says the existing surface is enough, readiness is still signalled so
        // waiting callers go on. Skipping onPreviewSurfaceReady here means the surface is not
        // re-added to the list and no size-changed event is sent.
        if (!needCreatePreviewSurface(previewSurface, previewSize)) {
            Log.i(TAG, "no need to create preview surface");

            mSurfaceCallback.onPreviewSurfaceReady();
            Log.end(TAG, "initPreviewSurface");
            return;
        }
        createPreviewSurface(previewSurfaceHolder, previewSize, previewBuilder, captureBuilder, isWaitingCloseCameraDone);
        Log.end(TAG, "initPreviewSurface");
    }

    /**
     * create specific preview surface
     */
    private void createPreviewSurface(Object previewSurfaceHolder, Size previewSize,
                                      CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                                      boolean isWaitingCloseCameraDone) {
        // The lifecycle manager is called even when the camera is about to close; only the
        // readiness signalling below depends on that flag.
        getSurfaceLifeCycleManager().createPreviewSurface(previewSurfaceHolder, mSurfaceSizeHelper, previewSize,
                previewBuilder, captureBuilder, isWaitingCloseCameraDone);
        // While a camera close is pending, readiness is never signalled from here, so callers wait
        // for a later call.
        if (isWaitingCloseCameraDone) {
            Log.w(TAG, "camera will be closed");
            return;
        }

        // Validity is judged against the lifecycle manager's origin surface, not the list
        // manager's preview surface read in initPreviewSurface.
        SurfaceWrap previewSurface = getSurfaceLifeCycleManager().getOriginPreviewSurface();
        // check surface is created or updated
        if (previewSurface != null && Util.checkIfPreviewSurfaceValid(previewSurface.mSurface, previewSize)) {
            onPreviewSurfaceReady(previewSize);
        } else {
            // No callback fires in this branch, so readiness stays pending until a later size
            // change brings the surface to the expected size.
            Log.e(TAG, "preview surface is not match with previewSize, need to wait surface changed to expected size");
        }
    }

    /**
     * update preview surface
     */
    protected void updatePreviewSurface(Object previewSurfaceHolder, Size previewSize,
                                        CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                                        boolean isWaitingCloseCameraDone) {
        // Unlike createPreviewSurface, this runs no size check and creates nothing; an origin
        // preview surface only has to exist.
        SurfaceWrap previewSurface = getSurfaceLifeCycleManager().getOriginPreviewSurface();
        if (previewSurface == null) {
            Log.e(TAG, "preview surface is null, no need to update preview surface");
            return;
        }
        onPreviewSurfaceReady(previewSize);
    }

    /**
     * update preview surface along with preview size
     */
    protected void onPreviewSurfaceReady(Size previewSize) {
        // The surface is exchanged into the list before the callbacks below fire, so listeners
        // told the preview is ready already find it in the surface list.
        Log.begin(TAG, "exchangeCustomizedSurface");
        exchangeCustomizedSurface(previewSize);
        Log.end(TAG, "exchangeCustomizedSurface");

        // callback to notify surfaceProvider that the surface is ready
        mSurfaceCallback.onPreviewSurfaceSizeChanged(previewSize);
        mSurfaceCallback.onPreviewSurfaceReady();
    }

    /**
     * create and handle surface of capture,add capture surface to the cameraservice
     */
    @Override
    public void initCaptureSurface(Size captureSize, int imageFormat, CaptureRequestBuilder captureBuilder) {
        // A null capture size means no capture surface is created, with no log and no callback.
        if (captureSize != null) {
            getSurfaceLifeCycleManager().createCaptureSurface(imageFormat, captureBuilder, captureSize);
        }
    }

    /**
     * attention! must call this method after all surface operations done
     *
     * @param forceCreateSession force to create capture session
     * @param callback           call back to notify session is created
     * @param highSpeed          whether in high speed recording mode
     * @param previewBuilder     PreviewBuilder
     * @param captureBuilder     CaptureBuilder
     * @param previewSize        previewSize
     * @param captureSize        captureSize
     * @param videoSize          videoSize
     */
    @Override
    public void applySurfacesChange(Object previewSurfaceHolder, boolean forceCreateSession, CameraCaptureSession.StateCallback callback, boolean highSpeed,
                                    CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                                    Size previewSize, Size captureSize, Size videoSize) {
        // Four outcomes follow. Without a change or a force, the session is reused, either
        // unconfigured or with re-applied targets. With one, it returns quietly if the subclass
        // vetoes creation, or otherwise builds a new session.
        boolean hasSurfacesChanged = getSurfaceListManager().isSurfaceListHasChagned();
        Log.d(TAG, "hasSurfacesChanged=" + hasSurfacesChanged + ",forceCreateSession=" + forceCreateSession);
        // The no-configured path is taken when there is no session yet or the lifecycle manager's
        // preview surface is empty. Targets are re-applied to the builders only when a session and
        // a preview surface both exist.
        if (!hasSurfacesChanged && !forceCreateSession) {
            if (mSurfaceCallback.getCaptureSession() == null || SurfaceUtil.isEmpty(getSurfaceLifeCycleManager().getPreviewSurface())) {
                mSurfaceCallback.noCreateSessionWithoutConfigured(callback);
            } else {
                applyTargets(previewBuilder, captureBuilder);
                mSurfaceCallback.noCreateSessionWithConfigured(callback);
            }
            // Both reuse branches clear the pending create-later request before returning.
            mSurfaceCallback.needCreateSessionLater(false);
            return;
        }

        // On a veto, the method returns without notifying the state callback or touching the
        // create-later flag.
        boolean needCreateSession = needCreateCaptureSession();
        if (!needCreateSession) {
            return;
        }

        doCreateSession(callback, highSpeed, previewBuilder, captureBuilder, previewSize, captureSize, videoSize);
    }

    /**
     * The order matters: the old session is destroyed first, then the surface list is reworked,
     * then the callback creates the session from the reworked list.
     */
    protected void doCreateSession(CameraCaptureSession.StateCallback callback, boolean highSpeed, CaptureRequestBuilder previewBuilder,
                                   CaptureRequestBuilder captureBuilder, Size previewSize, Size captureSize, Size videoSize) {
        if (mSurfaceCallback == null) {
            Log.e(TAG, "mSurfaceCallback is null");
            return;
        }
        // close old capture session
        mSurfaceCallback.destroyCaptureSession();

        // updateSurfaceList before create session from exchange
        Log.i(TAG, "previewSize is " + previewSize + ", captureSize is " + captureSize + ", videoSize is " + videoSize);
        Log.i(TAG, "before exchange surface, surfaceList:" + StringUtil.getSurfacesInfo(getSurfaceListManager().getSurfaceList()));
        // Each size and the origin surface is wrapped in a one-element list.
        // Collections.singletonList accepts null, so an override can receive a list holding null.
        // The surface list object passed in is the same one logged before and after, so changes
        // made to it show in the second log.
        exchangeSurfaceList(Collections.singletonList(getSurfaceLifeCycleManager().getOriginPreviewSurface()), getSurfaceListManager().getSurfaceList(),
                Collections.singletonList(previewSize), Collections.singletonList(captureSize), Collections.singletonList(videoSize), mContext, previewBuilder, captureBuilder);
        Log.i(TAG, "after exchange surface, surfaceList:" + StringUtil.getSurfacesInfo(getSurfaceListManager().getSurfaceList()));

        mSurfaceCallback.doCreateSession(callback, highSpeed);
    }

    @Override
    public boolean isSurfacelessSupported() {
        return Util.isSurfacelessSupported();
    }

    /**
     * this method to be override by sub class to add specific surfaces
     */
    @Override
    public void exchangeSurfaceList(List<SurfaceWrap> originPreviewSurfaces, List<SurfaceWrap> surfaces,
                                    List<Size> previewSizeList, List<Size> captureSizeList, List<Size> videoSizeList,
                                    Context context, CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {
        // The base version only logs, so without an override the session is built from the surface
        // list unchanged.
        Log.i(TAG, "exchangeSurfaceList");
    }

    /**
     * No caching: each call asks the business callback again, so a manager it swaps in is seen on
     * the next access.
     */
    protected SurfaceLifeCycleManager getSurfaceLifeCycleManager() {
        return mSurfaceBusinessCallback.getSurfaceLifeCycleManager();
    }

    protected SurfaceListManager getSurfaceListManager() {
        return mSurfaceBusinessCallback.getSurfaceListManager();
    }

    @Override
    public void initPreviewSurfaceForSizeChanged(Object previewSurfaceHolder, Size previewSize,
                                                 CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                                                 boolean isWaitingCloseCameraDone) {
        // Both the holder and the size must be non-null to set anything up; otherwise the preview
        // is marked unavailable.
        Log.i(TAG, "initPreviewSurfaceForSizeChanged," + "previewSurfaceHolder = " + previewSurfaceHolder
                + ", previewSize is " + previewSize);
        if (previewSurfaceHolder != null && previewSize != null) {
            initPreviewSurface(previewSurfaceHolder, previewSize, previewBuilder, captureBuilder, isWaitingCloseCameraDone);
            SurfaceWrap previewSurface = getSurfaceListManager().getPreviewSurface();
            // The flag follows the list manager's preview surface, not whether this call created
            // one. If a camera close is pending, creation stops early, but the flag still becomes
            // true when the list already held a preview surface.
            mPreviewSurfaceAvailable = previewSurface != null;
        } else {
            Log.i(TAG, "can not init preview surface");
            mPreviewSurfaceAvailable = false;
        }
    }

    @Override
    public void notifyPreviewSurfaceUnAvailable() {
        // Only clears the flag; no surface is removed or released.
        mPreviewSurfaceAvailable = false;
    }

    @Override
    public void setCreateSurfaceCallback(CameraService.CreateSurfaceCallback createSurfaceCallback) {
        // need override
    }

    @Override
    public void exchangeCustomizedSurface(Size preivewSize) {
        SurfaceWrap previewSurface = getSurfaceLifeCycleManager().getOriginPreviewSurface();
        if (previewSurface == null) {
            Log.e(TAG, "previewSurface is invalid");
            return;
        }
        // The surface callback chooses which of the list manager's two add methods to use; a
        // missing origin surface has already returned above.
        if (mSurfaceCallback.shouldAddPreviewSurfaceSilently()) {
            Log.d(TAG, "add origin preview surface silently, " + StringUtil.getSurfacesInfo(Collections.singletonList(previewSurface)));
            getSurfaceListManager().addSurfaceSilently(previewSurface);
        } else {
            Log.d(TAG, "add origin preview surface, " + StringUtil.getSurfacesInfo(Collections.singletonList(previewSurface)));
            getSurfaceListManager().addSurface(previewSurface);
        }
    }

    @Override
    public CameraService.CreateSurfaceCallback getCreateSurfaceCallback() {
        // The base class keeps no create-surface callback, so this always returns null here.
        return null;
    }

    @Override
    public void setCaptureModeSwitchAction(ICaptureModeSwitchAction action) {
        mCaptureModeSwitchAction = action;
    }

    /**
     * Called only on the reuse path of applySurfacesChange, when a session and a preview surface
     * already exist.
     */
    @Override
    public abstract void applyTargets(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder);

    /**
     * Returning false makes initPreviewSurface skip creation but still report the preview as
     * ready.
     */
    @Override
    public abstract boolean needCreatePreviewSurface(SurfaceWrap previewSurface, Size previewSize);

    /**
     * Gate for rebuilding in applySurfacesChange; false leaves the old session in place and
     * notifies no one.
     */
    @Override
    public abstract boolean needCreateCaptureSession();
}
