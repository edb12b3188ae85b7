/*
 * Creates a camera capture session before the preview Surface exists, then attaches that Surface
 * once it is ready. The constructor picks a trigger strategy from the surface list and builds
 * session parameters. prepare() takes the preview surfaces out of mSurfaces and builds the output
 * list: a deferred preview configuration that has only a size and a source class, then one
 * configuration per remaining surface, then the trigger surface if there is one. execute() asks
 * the device for a session. Its onConfigured runs captureYuvRequest, which queues one capture
 * aimed at the trigger surface, stores the session and calls onPreviewSurfaceReady.
 * finalizeCaptureSession then adds the real Surface, finalizes the deferred output and only after
 * that reports onConfigured to mCreateSessionCallback. cancel() and finish() reset the task, and a
 * null mPreviewSurfaceOutputConfiguration marks it as reset.
 */
package com.huawei.camera2.cameraservice.session;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.HwCaptureCallback;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.CameraServiceInternal;
import com.huawei.camera2.cameraservice.ICameraInternal;
import com.huawei.camera2.cameraservice.device.IRealDevice;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.GlobalCameraManager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.camera2.utils.ReflectMethod;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SurfaceUtil;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;
import java.util.List;

class SessionTaskSurfaceless extends AbstractSessionTask {
    /** applicationTag */
    private static final String TAG = "CSI_" + SessionTaskSurfaceless.class.getSimpleName();

    /** capture callback listener */
    protected static HwCaptureCallback mCaptureCallback = new HwCaptureCallback() {
        // Each override only forwards to HwCaptureCallback. The object is static, so one instance
        // serves as the capture callback for the trigger capture of every task.
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
        }

        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
        }
    };

    /** the size of the preview */
    private Size mPreviewSize;

    /** camera abstraction Capsule */
    private ICameraInternal mCameraInternal;

    /** the cameraCaptureSession of the surfaceless */
    private CameraCaptureSession mCaptureSession;

    /** the OutputConfiguration of the preview */
    private OutputConfiguration mPreviewSurfaceOutputConfiguration;

    /** the SurfacelessTrigger is (YUV) used to trigger Camera sessionConfigure callback */
    private SurfacelessTrigger mSurfacelessTrigger;
    /**
     * Built in the constructor from the preview builder, the device characteristics and the mode
     * name. It is passed on only when the SessionConfiguration path is used in execute().
     */
    private SessionParameters mSessionParameters;

    /**
     * constructor of SessionTaskSurfaceless
     *
     * @param surfaceList        the list of the surfaces
     * @param createSessioncallback the callback to notify about session creation
     * @param backgroundHandler  the handler of the backgroud thread
     * @param previewSize        the Size of the preview
     * @param cameraInternal     camera abstraction Capsule
     * @param modeName           the name of the current mode
     */
    SessionTaskSurfaceless(List<SurfaceWrap> surfaceList,
                           CameraServiceInternal.SessionCallback createSessioncallback,
                           Handler backgroundHandler,
                           Size previewSize,
                           ICameraInternal cameraInternal,
                           SessionTaskStateCallBack sessionTaskStateCallBack,
                           String modeName) {
        // Order matters here. mSurfaces must be set before SurfacelessTrigger is built, because
        // the trigger scans the list for a "preview_callback" surface to choose its strategy.
        // mCameraInternal must be set before getPreviewBuilder() runs, because that method reads
        // it.
        super(sessionTaskStateCallBack);
        mSurfaces = surfaceList;
        mCreateSessionCallback = createSessioncallback;
        mHandler = backgroundHandler;
        mPreviewSize = previewSize;
        mCameraInternal = cameraInternal;
        mSurfacelessTrigger = new SurfacelessTrigger(mSurfaces, mCameraInternal);
        mModeName = modeName;
        CaptureRequestBuilder previewBuilder = getPreviewBuilder();
        mSessionParameters = new SessionParameters(previewBuilder, cameraInternal.getDeviceFactory().getCharacteristics());
        mSessionParameters.setMode(modeName);
    }

    /**
     * Take down the old previewSurface from mSurfaces
     */
    private void removePreviewSurface() {
        // Drops both the preview surface cached in mCameraInternal and the first named preview
        // surface in mSurfaces. This keeps the real preview Surface out of the direct outputs,
        // since it is attached later through the deferred configuration.
        SurfaceWrap cachedPreviewSurface = mCameraInternal.getPreviewSurface();
        if (cachedPreviewSurface != null) {
            Log.d(TAG, "prepareSurfaces previewSurface = " + cachedPreviewSurface.mSurface);
        }
        if (cachedPreviewSurface != null && mSurfaces.contains(cachedPreviewSurface)) {
            Log.d(TAG, "CameraQuickStarter surfaceList.remove(previewSurface)");
            mSurfaces.remove(cachedPreviewSurface);
        }

        // getPreviewSurface returns only the first match, so only one named preview surface is
        // removed here.
        SurfaceWrap previewSurface = getPreviewSurface();
        if (previewSurface != null) {
            Log.d(TAG, "remove old previewSurface = " + previewSurface.mSurface);
            mSurfaces.remove(previewSurface);
        }
    }

    /**
     * return the abstract previewSurface (Surface and SurfaceTexture)
     *
     * @return the SurfaceWrap which is send to Hal to display video
     */
    @Override
    public SurfaceWrap getPreviewSurface() {
        // Returns the first surface named as one of the three preview names. It returns null for a
        // null or empty list, or when no name matches.
        if (mSurfaces == null || mSurfaces.size() == 0) {
            return null;
        }

        for (SurfaceWrap surface : mSurfaces) {
            if ("service_host_preview".equals(surface.mName)
                    || "normal_preview".equals(surface.mName)
                    || "service_host_d3d_preview".equals(surface.mName)) {
                return surface;
            }
        }

        return null;
    }

    /**
     * Build the output configurations for the session
     *
     * @return always true
     */
    @Override
    public boolean prepare() {
        Log.begin(TAG, "prepareSurfaces");
        removePreviewSurface();

        // physicalCameraId stays null unless the mode needs a physical id. The same value, null or
        // not, is passed for the preview, every remaining surface and the trigger surface.
        String physicalCameraId = null;
        boolean isAddCameraId = CameraUtil.isNeedAddPhysicalCameraId(mModeName);

        // The configuration holds only a size and a source class and has no Surface yet.
        // addSurface fills it in after the session exists.
        mPreviewSurfaceOutputConfiguration = initPreviewSurfaceOutputConfiguration();
        if (isAddCameraId) {
            physicalCameraId = GlobalCameraManager.get().getMonoId();
            Log.i(TAG, "add physical camera ids for preview OutputConfiguration :" + physicalCameraId);
            mPreviewSurfaceOutputConfiguration.setPhysicalCameraId(physicalCameraId);
        }
        // Added before any other output, so the preview configuration is always the first entry in
        // the list.
        mOutputConfigurations.add(mPreviewSurfaceOutputConfiguration);

        if (mSurfaces != null && mSurfaces.size() > 0) {
            int size = mSurfaces.size();
            for (int i = 0; i < size; i++) {
                // Null entries are skipped.
                if (mSurfaces.get(i) != null) {
                    Log.d(TAG, "surface  name: " + mSurfaces.get(i).mName + " id: " + mSurfaces.get(i).mSurface);
                    addOutputConfiguration(mSurfaces.get(i).mSurface, physicalCameraId);
                }
            }
        }
        // With the new-YUV strategy this is an ImageReader surface of the preview size. With the
        // preview-callback strategy it is null, because that surface is still in mSurfaces and was
        // already configured in the loop above.
        Surface surface = mSurfacelessTrigger.initTriggerSurface(mCameraInternal.getPreviewBuilder(), mCameraInternal.getCaptureBuilder(), mPreviewSize);
        if (surface != null) {
            Log.i(TAG, "add OutputConfiguration for yuv surface");
            addOutputConfiguration(surface, physicalCameraId);
        }
        Log.end(TAG, "prepareSurfaces");
        return true;
    }

    /**
     * Execute
     *
     * @param realDevice the abstract camera device
     * @return always false
     */
    @Override
    public boolean execute(IRealDevice realDevice) {
        try {
            Log.i(TAG, "createCaptureSession outputConfigurationList size is "
                    + mOutputConfigurations.size() + ", " + "outputConfigurationList: "
                    + StringUtil.getOutputConfigurationSurfaceInfo(mOutputConfigurations));
            Log.i(TAG, "createCaptureSession surfaceList: " + StringUtil.getSurfacesInfo(mSurfaces));
            // mSessionParameters is used only on the SessionConfiguration path. The
            // output-configuration path ignores it.
            if (Util.isSessionConfigurationSupported()) {
                realDevice.createCaptureSessionBySessionConfiguration(mOutputConfigurations, mLocalCallback, mHandler, mSessionParameters);
            } else {
                realDevice.createCaptureSessionByOutputConfigurations(mOutputConfigurations, mLocalCallback, mHandler);
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "create session  exception message:" + e.getMessage());
            Log.e(TAG, "create session failed, "
                    + "outputConfigurationList: "
                    + StringUtil.getOutputConfigurationSurfaceInfo(mOutputConfigurations));
            // No session exists on this path, so the outer callback gets null.
            mCreateSessionCallback.onConfigureFailed(null);
        }
        // Always returns false. The outcome is reported later through mLocalCallback; a
        // CameraAccessException is reported to the outer callback as a failed configure.
        return false;
    }

    /**
     * create OutputConfiguration for preview surface
     *
     * @return OutputConfiguration for preview
     */
    @TargetApi(26)
    private OutputConfiguration initPreviewSurfaceOutputConfiguration() {
        OutputConfiguration previewConfig;

        // When both configuration checks hold, the deferred output expects a SurfaceView-style
        // (SurfaceHolder) surface. Otherwise it expects a SurfaceTexture. The Surface attached
        // later must come from the matching source.
        if (CustomConfigurationUtil.isPreviewOverlay() && CustomConfigurationUtil.isHuaweiProduct()) {

            Log.i(TAG, "add OutputConfiguration for SurfaceView, surface: null,"
                    + "mConfiguredSize:" + mPreviewSize);
            previewConfig = new OutputConfiguration(mPreviewSize, SurfaceHolder.class);
        } else {
            Log.i(TAG, "add OutputConfiguration for SurfaceTexture,surface: null,"
                    + "mConfiguredSize:" + mPreviewSize);

            previewConfig = new OutputConfiguration(mPreviewSize, SurfaceTexture.class);
        }

        return previewConfig;
    }

    /**
     * add correct preview surface for deferable OutputConfiguration
     *
     * @param previewSurface correct preview surface
     */
    @TargetApi(26)
    private void addSurface(Surface previewSurface) {
        Log.d(TAG, "add preview surface: " + previewSurface);

        // A null Surface is ignored. Any exception thrown by OutputConfiguration.addSurface
        // reaches the catch in onPreviewSurfaceReady.
        if (previewSurface != null) {
            Log.begin(TAG, "addSurface");
            mPreviewSurfaceOutputConfiguration.addSurface(previewSurface);
            Log.end(TAG, "addSurface");
        }
    }

    /**
     * do the finalize outputConfigurations
     *
     * @param captureSession the current captureSession used by Camera
     */
    @TargetApi(26)
    private void finalizeOutputConfigurations(CameraCaptureSession captureSession) {
        try {
            List<OutputConfiguration> deferrableOutputs = new ArrayList<>();

            // finalizeOutputConfigurations needs the deferred configuration to already hold a
            // Surface, so without one the task only logs and skips it.
            if (mPreviewSurfaceOutputConfiguration == null
                    || mPreviewSurfaceOutputConfiguration.getSurface() == null) {
                Log.w(TAG, "captureSession.finalizeOutputConfigurations go to wrong branch : "
                        + mPreviewSurfaceOutputConfiguration);
            } else {
                Log.begin(TAG, "captureSession.finalizeOutputConfigurations");
                deferrableOutputs.add(mPreviewSurfaceOutputConfiguration);
                // The list holds only the preview configuration, because it is the only deferred
                // output.
                captureSession.finalizeOutputConfigurations(deferrableOutputs);
                Log.end(TAG, "captureSession.finalizeOutputConfigurations");
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "createSession.finalizeOutputConfigurations exception "
                    + e.getMessage());
        }
    }

    /**
     * do the finalize capture session after get the correct preview surface
     *
     * @param previewSurface the correct preview surface
     */
    private void finalizeCaptureSession(Surface previewSurface) {
        Log.begin(TAG, "finalizeCaptureSession");

        // Four guards run in turn: no Surface, task already reset, session not yet stored by
        // captureYuvRequest, and Surface already attached. Any of them ends the call without
        // finalizing. The last guard makes finalization and the onConfigured report happen at most
        // once per configuration, even when several ready events arrive.
        if (previewSurface == null) {
            Log.w(TAG, "previewSurface is null,just return");
            Log.end(TAG, "finalizeCaptureSession");
            return;
        }

        if (mPreviewSurfaceOutputConfiguration == null) {
            Log.w(TAG, "mPreviewSurfaceOutputConfiguration is null,just return");
            Log.end(TAG, "finalizeCaptureSession");
            return;
        }

        if (mCaptureSession == null) {
            Log.w(TAG, "captureSession has not created,just return");
            Log.end(TAG, "finalizeCaptureSession");
            return;
        }

        if (mPreviewSurfaceOutputConfiguration.getSurface() != null) {
            Log.i(TAG, "mPreviewSurfaceOutputConfiguration has added surface !!!");
            Log.end(TAG, "finalizeCaptureSession");
            return;
        }

        addSurface(previewSurface);

        finalizeOutputConfigurations(mCaptureSession);

        Log.end(TAG, "finalizeCaptureSession");

        // The outer callback hears onConfigured only here, after the preview Surface has been
        // attached, and not in LocalCallback.onConfigured.
        mCreateSessionCallback.onConfigured(mCaptureSession);
    }

    /**
     * remove the surfaces, including the yuv trigger surface, from the requests
     */
    @Override
    public void removeSurfaceFromRequest() {
        // Runs the base removal first, then takes the trigger surface out of the shared preview
        // and capture builders.
        super.removeSurfaceFromRequest();
        removeYuvSurfaceFromRequest();
    }

    /**
     * reset yuv surface from requestBuilder
     */
    private void removeYuvSurfaceFromRequest() {
        // Without a camera there are no builders to clean, so the trigger is left as it is.
        if (mCameraInternal != null) {
            mSurfacelessTrigger.removeTargetFromRequest(mCameraInternal.getPreviewBuilder(),
                    mCameraInternal.getCaptureBuilder());
        }
    }

    /**
     * cancel the session task
     */
    @Override
    public void cancel() {
        // The reset runs before the base cancel, so the trigger target is gone from the builders
        // before the base class handles cancellation.
        resetSessionTask();

        super.cancel();
        Log.i(TAG, "SessionTaskSurfaceless cancel");
    }

    /**
     * When close the camera or cancel the sessionTask need reset the sessionTask
     */
    private void resetSessionTask() {
        Log.begin(TAG, "resetSessionTask");
        // Clearing this first makes captureYuvRequest and finalizeCaptureSession return early for
        // any session callback that arrives after cancel or finish.
        mPreviewSurfaceOutputConfiguration = null;

        removeYuvSurfaceFromRequest();
        // The removal comes before destroy(). For the new-YUV strategy, removal hands the
        // ImageReader to mCameraInternal for closing and clears it, and destroy() then only drops
        // the reference.
        mSurfacelessTrigger.destroy();

        // With the session cleared, onCaptureSessionDestroy will not call cancel() a second time.
        mCaptureSession = null;
        Log.end(TAG, "resetSessionTask");
    }

    /**
     * do something after finish the session task
     */
    @Override
    public void finish() {
        // Resets the same way as cancel() does, then runs the base finish.
        resetSessionTask();

        super.finish();
    }

    /**
     * finalize the capture session with the preview surface once it is ready
     *
     * @param previewSurface the correct preview surface
     * @param previewSize    current preview size
     */
    @Override
    public void onPreviewSurfaceReady(SurfaceWrap previewSurface, Size previewSize) {
        Log.begin(TAG, "onPreviewSurfaceReady");

        // A null size skips this check. For example, if the session was configured for 1920x1080
        // and the ready size is 1280x720, the task is cancelled and nothing is finalized.
        if (previewSize != null && !previewSize.equals(mPreviewSize)) {
            cancel();

            Log.end(TAG, "onPreviewSurfaceReady,previewSize has changed,cancel SessionTask");
            return;
        }

        try {
            // When the Surface fails the validity check against the configured size, the method
            // returns and the session stays unfinalized.
            Surface surface = SurfaceUtil.getSurface(previewSurface);
            if (!Util.checkIfPreviewSurfaceValid(surface, mPreviewSize)) {
                Log.end(TAG, "onPreviewSurfaceReady previewSurface is invalid,just return");
                return;
            }
            finalizeCaptureSession(surface);
        } catch (Exception e) {
            Log.e(TAG, "onPreviewSurfaceReady exception is " + e.getMessage());
        }

        Log.end(TAG, "onPreviewSurfaceReady");
    }

    /**
     * callback when capture session destroy
     */
    @Override
    public void onCaptureSessionDestroy() {
        // A session is stored only after the trigger capture was queued and before the task is
        // reset, so only in that window does the task cancel.
        if (mCaptureSession != null) {
            Log.i(TAG, "onCaptureSessionDestroy, cancel SessionTaskSurfaceless");
            cancel();
        }
    }

    /**
     * capture a request with the trigger surface, then try to finalize the session
     *
     * @param captureSession current camera captureSession
     */
    private void captureYuvRequest(CameraCaptureSession captureSession) {
        // A null configuration means cancel() or finish() already ran, so the session is neither
        // used nor stored.
        if (mPreviewSurfaceOutputConfiguration == null) {
            Log.e(TAG, "sessionTask has finished,just return");
            return;
        }

        // This is the shared preview builder from mCameraInternal. The trigger target added to it
        // stays there until removeSurfaceFromRequest or a reset removes it.
        CaptureRequestBuilder builder = getPreviewBuilder();

        mSurfacelessTrigger.addTriggerSurface2Request(builder);

        CaptureRequest captureYuvRequest = builder.build();

        try {
            // Reflection is used only to log the request's targets. It does not affect the
            // capture.
            ReflectClass request = new ReflectClass("android.hardware.camera2.CaptureRequest");
            ReflectMethod targets = new ReflectMethod(request, "getTargets");
            Log.i(TAG, "captureYuvRequest, request.getTargets(): " + "[" + targets.invoke(captureYuvRequest) + "]");
            Log.begin(TAG, "captureYuvRequest");
            // A single capture aimed at the trigger surface, sent before the preview Surface is
            // attached.
            captureSession.capture(captureYuvRequest, mCaptureCallback, mHandler);
            Log.end(TAG, "captureYuvRequest");
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "captureYuvRequest exception " + e.getMessage());
            cancel();
            return;
        }

        // Stored only after the capture was queued. finalizeCaptureSession and
        // onCaptureSessionDestroy depend on this field.
        mCaptureSession = captureSession;

        // Tries to finish at once with the cached preview surface. If it is not ready yet, the
        // guards make this call do nothing, and a later onPreviewSurfaceReady call can complete
        // it.
        onPreviewSurfaceReady(mCameraInternal.getPreviewSurface(), mPreviewSize);
    }

    /**
     * local callback to session callback
     */
    private CameraCaptureSession.StateCallback mLocalCallback = new CameraCaptureSession.StateCallback() {
        // Success is not forwarded here. It reaches mCreateSessionCallback only from
        // finalizeCaptureSession.
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            Log.begin(TAG, "[createSession] LocalCallback.onConfigured");
            captureYuvRequest(session);
            Log.end(TAG, "[createSession] LocalCallback.onConfigured");
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Log.begin(TAG, "[createSession] LocalCallback.onConfigureFailed");
            // Failure and surface-prepared events are forwarded unchanged.
            mCreateSessionCallback.onConfigureFailed(session);
            Log.end(TAG, "[createSession] LocalCallback.onConfigureFailed");
        }

        @Override
        public void onSurfacePrepared(@NonNull CameraCaptureSession session,
                                      @NonNull Surface surface) {
            Log.begin(TAG, "[createSession] LocalCallback.onSurfacePrepared");
            mCreateSessionCallback.onSurfacePrepared(session, surface);
            Log.end(TAG, "[createSession] LocalCallback.onSurfacePrepared");
        }
    };

    /**
     * Reads mCameraInternal, so that field must be set before the constructor calls this method.
     */
    protected CaptureRequestBuilder getPreviewBuilder() {
        return mCameraInternal.getPreviewBuilder();
    }
}
