/*
 * Creates a camera capture session before the preview surface exists, then completes the session
 * once that surface arrives. prepare builds a deferred preview OutputConfiguration from the
 * preview size alone. It also adds configurations for the other surfaces and for a trigger surface
 * from SurfacelessTrigger, and execute asks the device to create the session. When the session is
 * configured, captureYuvRequest sends one request aimed at the trigger surface instead of the
 * preview, stores the session and tries onPreviewSurfaceReady. finalizeCaptureSession then
 * attaches the real preview surface, finalizes it and reports onConfigured, while cancel and
 * finish clear the shared state so later callbacks return early.
 */
package com.huawei.camera2.impl.cameraservice.session;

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
import android.support.annotation.RequiresApi;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import app.camera.CameraServiceInternal;
import com.huawei.camera2.impl.cameraservice.ICameraInternal;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.AbilityUtil;
import com.huawei.camera2.impl.cameraservice.utils.CameraServiceUtil;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.ReflectClass;
import com.huawei.camera2.impl.cameraservice.utils.ReflectMethod;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * Used for creating a surfaceless session.
 */
class SessionTaskSurfaceless extends AbstractSessionTask {
    private static final String TAG = "CSI_" + SessionTaskSurfaceless.class.getSimpleName();

    /**
     * Size the deferred preview configuration is built with; onPreviewSurfaceReady cancels the
     * task when a different non-null size is reported, and preview surfaces are validated against
     * it.
     */
    private Size mPreviewSize;
    private ICameraInternal mCameraInternal;
    /**
     * Deferred preview configuration, created in prepare without a surface; it receives the
     * preview surface in finalizeCaptureSession, and null means resetSessionTask has run.
     */
    private OutputConfiguration mPreviewSurfaceOutputConfiguration;
    private SurfacelessTrigger mSurfacelessTrigger;
    private SessionParameters mSessionParameters;
    /**
     * Set only after the first trigger capture has been submitted; until then
     * finalizeCaptureSession and onCaptureSessionDestroy do nothing.
     */
    private CameraCaptureSession mCaptureSession;

    SessionTaskSurfaceless(List<SurfaceWrap> surfaces, CameraServiceInternal.CaptureSessionCallbackWrapper sessionCallback,
                           Handler backgroundHandler, Size size,
                           ICameraInternal innercaa,
                           SessionTaskStateCallBack sessionTask, String modeName) {
        super(sessionTask);
        this.surfaces = surfaces;
        configHandler = sessionCallback;
        handler = backgroundHandler;
        mPreviewSize = size;
        mCameraInternal = innercaa;
        mSurfacelessTrigger = new SurfacelessTrigger(surfaces, mCameraInternal);
        tag = modeName;

        // SessionParameters wraps the preview builder and the device characteristics, setMode adds
        // the mode name, and execute passes it only when session configurations are supported.
        CaptureRequestBuilder previewRequest = getPreviewBuilder();
        mSessionParameters = new SessionParameters(previewRequest, innercaa.getDeviceFactory().getCharacteristics());
        mSessionParameters.setMode(modeName, innercaa.getCameraDependency());
    }

    /**
     * Takes preview surfaces out of the surface list so that prepare gives them no output
     * configuration of their own, since the deferred configuration stands for the preview. The
     * camera internal's preview surface and the first list entry with a preview name are removed;
     * a second entry with a preview name would stay.
     */
    private void removePreviewSurface() {
        SurfaceWrap sfw = mCameraInternal.getPreviewSurface();
        if (sfw != null) {
            Log.debug(TAG, "prepareSurfaces previewSurface = " + sfw.getInnerSurface());
        }
        if (sfw != null && surfaces.contains(sfw)) {
            Log.debug(TAG, "CameraQuickStarter surfaceList.remove(previewSurface)");
            surfaces.remove(sfw);
        }

        SurfaceWrap previewSurfaceWrap = getPreviewSurface();
        if (previewSurfaceWrap != null) {
            Log.debug(TAG, "remove old previewSurface = " + previewSurfaceWrap.getInnerSurface());
            surfaces.remove(previewSurfaceWrap);
        }
    }

    /**
     * Returns the first surface whose name is one of the three preview names, or null for a null
     * or empty list or when none matches.
     */
    @Override
    public SurfaceWrap getPreviewSurface() {
        if (surfaces != null && surfaces.size() != 0) {
            for (SurfaceWrap sw : surfaces) {
                if ("service_host_preview".equals(sw.getSurfaceName())
                        || "normal_preview".equals(sw.getSurfaceName())
                        || "service_host_d3d_preview".equals(sw.getSurfaceName())) {
                    return sw;
                }
            }
        }
        return null;
    }

    /**
     * Fills outputConfigurations with the deferred preview configuration first, then one entry per
     * non-null surface left after removePreviewSurface, then the trigger surface if one was made.
     * When the mode needs a physical camera id, it is set on the preview configuration and passed
     * for every other entry; otherwise targetCameraId stays null. Always returns true.
     */
    @RequiresApi(api = 28)
    @Override
    public boolean prepare() {
        Log.begin(TAG, "prepareSurfaces");
        removePreviewSurface();
        String targetCameraId = null;
        boolean isNeedAddPhysicalCameraId = AbilityUtil.isNeedAddPhysicalCameraId(tag);
        mPreviewSurfaceOutputConfiguration = initPreviewSurfaceOutputConfiguration();
        if (isFoldDisplay()) {
            mPreviewSurfaceOutputConfiguration.enableSurfaceSharing();
        }
        if(isNeedAddPhysicalCameraId) {
            targetCameraId = GlobalCameraManager.getInstance().getMonoId();
            Log.info(TAG,"add physical camera ids for preview OutputConfiguration :" + targetCameraId);
            mPreviewSurfaceOutputConfiguration.setPhysicalCameraId(targetCameraId);
        }
        outputConfigurations.add(mPreviewSurfaceOutputConfiguration);

        if (surfaces != null && surfaces.size() > 0) {
            for (int i = 0, size = surfaces.size(); i < size; i++) {
                if (surfaces.get(i) != null) {
                    Log.debug(TAG, "surface  name: " + surfaces.get(i).getSurfaceName() + " id: " + surfaces.get(i).getInnerSurface());
                    addOutputConfiguration(surfaces.get(i).getInnerSurface(), targetCameraId, false, false);
                }
            }
        }

        // The trigger surface is built from the preview and capture builders and the preview size;
        // a null result means the session is created without it.
        Surface triggerSurface = mSurfacelessTrigger.initTriggerSurface(
                mCameraInternal.getPreviewBuilder(),
                mCameraInternal.getCaptureBuilder(),
                mPreviewSize);

        if (triggerSurface != null) {
            Log.info(TAG, "add OutputConfiguration for yuv surface");
            addOutputConfiguration(triggerSurface, targetCameraId, false, false);
        }
        Log.end(TAG, "prepareSurfaces");
        return true;
    }

    /**
     * Creates the session on the device with the configurations from prepare, and the outcome
     * arrives later through mLocalCallback. Session parameters are passed only when session
     * configurations are supported, and a CameraAccessException is logged and not rethrown.
     */
    @Override
    public boolean execute(RealDevice device) {
        try {
            Log.info(TAG, "createCaptureSession outputConfigurationList size is "
                    + outputConfigurations.size() + ", outputConfigurationList: "
                    + CheckValidUtil.getOutputConfigurationSurfaceInfo(outputConfigurations));
            Log.info(TAG, "createCaptureSession surfaceList: " + CheckValidUtil.getSurfacesInfo(surfaces));

            if (AbilityUtil.isSessionConfigurationSupported()) {
                device.createCaptureSessionBySessionConfiguration(outputConfigurations, mLocalCallback, handler, mSessionParameters);
            } else {
                device.createCaptureSessionByOutputConfigurations(outputConfigurations, mLocalCallback, handler);
            }
        } catch (CameraAccessException e) {
            Log.error(TAG, "create session  exception message:" + e.getMessage());
            Log.error(TAG, "create session failed, outputConfigurationList: "
                    + CheckValidUtil.getOutputConfigurationSurfaceInfo(outputConfigurations));
        }
        return false;
    }

    /**
     * Builds a deferred OutputConfiguration from size and consumer class alone, with no surface
     * yet: SurfaceHolder when the preview is an overlay, SurfaceTexture otherwise. The real
     * surface is attached later by addSurface and fixed by finalizeOutputConfigurations.
     */
    @TargetApi(26)
    private OutputConfiguration initPreviewSurfaceOutputConfiguration() {
        OutputConfiguration outputConfiguration;
        if (mCameraInternal.getCameraDependency().isPreviewOverlay()) {
            Log.info(TAG, "add OutputConfiguration for SurfaceView, " +
                    "surface: " + null + ",mConfiguredSize:" + mPreviewSize);
            outputConfiguration = new OutputConfiguration(mPreviewSize, SurfaceHolder.class);
        } else {
            Log.info(TAG, "add OutputConfiguration for SurfaceTexture," +
                    "surface: " + null + ",mConfiguredSize:" + mPreviewSize);
            outputConfiguration = new OutputConfiguration(mPreviewSize, SurfaceTexture.class);
        }
        return outputConfiguration;
    }

    /**
     * Attaches the real preview surface to the deferred configuration; a null surface is ignored.
     */
    @TargetApi(26)
    private void addSurface(Surface previewSurface) {
        Log.debug(TAG, "add preview surface: " + previewSurface);
        if (previewSurface != null) {
            Log.begin(TAG, "addSurface");
            mPreviewSurfaceOutputConfiguration.addSurface(previewSurface);
            Log.end(TAG, "addSurface");
        }
    }

    /**
     * Finalizes only the preview configuration, and only when addSurface has given it a surface;
     * otherwise it logs a warning. An access failure is only logged, so the caller still goes on
     * to report onConfigured.
     */
    @TargetApi(26)
    private void finalizeOutputConfigurations(CameraCaptureSession captureSession) {
        try {
            List<OutputConfiguration> mSurfaceOutputConfigurations = new ArrayList<>();
            if (mPreviewSurfaceOutputConfiguration != null && mPreviewSurfaceOutputConfiguration.getSurface() != null) {
                Log.begin(TAG, "captureSession.finalizeOutputConfigurations");
                mSurfaceOutputConfigurations.add(mPreviewSurfaceOutputConfiguration);
                captureSession.finalizeOutputConfigurations(mSurfaceOutputConfigurations);
                Log.end(TAG, "captureSession.finalizeOutputConfigurations");
            } else {
                Log.warn(TAG, "captureSession.finalizeOutputConfigurations go to wrong branch : "
                        + mPreviewSurfaceOutputConfiguration);
            }
        } catch (CameraAccessException e) {
            Log.error(TAG, "createSession.finalizeOutputConfigurations exception " + e.getMessage());
        }
    }

    /**
     * Completes the session at most once: each guard returns without reporting. The check for a
     * surface already on the deferred configuration stops a second call from adding it again or
     * sending onConfigured twice. configHandler hears onConfigured only after the surface is added
     * and finalized.
     */
    private void finalizeCaptureSession(Surface previewSurface) {
        Log.begin(TAG, "finalizeCaptureSession");
        if (previewSurface == null) {
            Log.warn(TAG, "previewSurface is null,just return");
            Log.end(TAG, "finalizeCaptureSession");
            return;
        }

        if (mPreviewSurfaceOutputConfiguration == null) {
            Log.warn(TAG, "mPreviewSurfaceOutputConfiguration is null,just return");
            Log.end(TAG, "finalizeCaptureSession");
            return;
        }

        if (mCaptureSession == null) {
            Log.warn(TAG, "captureSession has not created,just return");
            Log.end(TAG, "finalizeCaptureSession");
            return;
        }

        if (mPreviewSurfaceOutputConfiguration.getSurface() != null) {
            Log.info(TAG, "mPreviewSurfaceOutputConfiguration has added surface !!!");
            Log.end(TAG, "finalizeCaptureSession");
            return;
        }
        addSurface(previewSurface);
        finalizeOutputConfigurations(mCaptureSession);
        Log.end(TAG, "finalizeCaptureSession");
        configHandler.onConfigured(mCaptureSession);
    }

    /**
     * Callback for the trigger capture; each override only passes the event on to
     * HwCaptureCallback, and being static it is shared by all instances.
     */
    protected static HwCaptureCallback mCaptureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
        }

        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
        }
    };

    /**
     * Besides the base removal, also takes the trigger surface out of both request builders of the
     * camera internal.
     */
    @Override
    public void removeSurfaceFromRequest() {
        super.removeSurfaceFromRequest();
        removeYuvSurfaceFromRequest();
    }

    private void removeYuvSurfaceFromRequest() {
        if (mCameraInternal != null) {
            mSurfacelessTrigger.removeTargetFromRequest(
                    mCameraInternal.getPreviewBuilder(),
                    mCameraInternal.getCaptureBuilder());
        }
    }

    /**
     * State is reset before the base cancel, so any callback that follows finds a null
     * configuration and session and returns early.
     */
    @Override
    public void cancel() {
        resetSessionTask();
        super.cancel();
        Log.info(TAG, "SessionTaskSurfaceless cancel");
    }

    /**
     * Undoes the surfaceless setup: clearing the configuration makes captureYuvRequest return, and
     * removing the trigger from the builders keeps later requests from targeting it. destroy is
     * then called on the trigger, and clearing the session makes finalizeCaptureSession and
     * onCaptureSessionDestroy do nothing.
     */
    private void resetSessionTask() {
        Log.begin(TAG, "resetSessionTask");
        mPreviewSurfaceOutputConfiguration = null;
        removeYuvSurfaceFromRequest();
        mSurfacelessTrigger.destroy();
        mCaptureSession = null;
        Log.end(TAG, "resetSessionTask");
    }

    @Override
    public void finish() {
        resetSessionTask();
        super.finish();
    }

    /**
     * Called from captureYuvRequest and from outside when a preview surface appears. A non-null
     * size that differs from mPreviewSize cancels the task, for example 1920x1080 reported against
     * 1280x720, because the deferred configuration was made for the old size; a null size skips
     * this check. A missing surface or one that fails validation is ignored, and any exception is
     * logged.
     */
    @Override
    public void onPreviewSurfaceReady(SurfaceWrap previewSurface, Size previewSize) {
        Log.begin(TAG, "onPreviewSurfaceReady");

        if (previewSize != null && !previewSize.equals(mPreviewSize)) {
            cancel();
            Log.end(TAG, "onPreviewSurfaceReady,previewSize has changed,cancel SessionTask");
            return;
        }

        try {
            Surface s = CheckValidUtil.getSurface(previewSurface);
            if (s != null && CheckValidUtil.checkIfPreviewSurfaceValid(s, mPreviewSize)) {
                finalizeCaptureSession(s);
            } else {
                Log.end(TAG, "onPreviewSurfaceReady previewSurface is invalid,just return");
                return;
            }
        } catch (Exception e) {
            Log.error(TAG, "onPreviewSurfaceReady exception is " + e.getMessage());
        }
        Log.end(TAG, "onPreviewSurfaceReady");
    }

    @Override
    public void onCaptureSessionDestroy() {
        // Only a task whose trigger capture went through is cancelled here; before that there is
        // nothing of this task to tear down.
        if (mCaptureSession != null) {
            Log.info(TAG, "onCaptureSessionDestroy, cancel SessionTaskSurfaceless");
            cancel();
        }
    }

    /**
     * Runs on successful configuration. The preview builder has its preview target removed and the
     * trigger surface added, so the first request does not target the preview surface, which the
     * session does not yet hold. On a capture failure the task is cancelled and mCaptureSession
     * stays null. On success the session is stored and the current preview surface is tried at
     * once: a valid one completes the session here, otherwise a later onPreviewSurfaceReady does.
     */
    private void captureYuvRequest(CameraCaptureSession captureSession) {
        // A null configuration means cancel or finish already ran.
        if (mPreviewSurfaceOutputConfiguration == null) {
            Log.error(TAG, "sessionTask has finished,just return");
            return;
        }
        CaptureRequestBuilder captureRequestBuilder = getPreviewBuilder();
        SurfaceWrap previewSurface = mCameraInternal.getPreviewSurface();
        if (previewSurface != null) {
            captureRequestBuilder.removeTarget(previewSurface);
        }
        mSurfacelessTrigger.addTriggerSurface2Request(captureRequestBuilder);
        CaptureRequest request = captureRequestBuilder.build();
        try {
            // getTargets is read through reflection only to log the request's targets.
            ReflectClass reflectClass = new ReflectClass("android.hardware.camera2.CaptureRequest");
            ReflectMethod reflectMethod = new ReflectMethod(reflectClass, "getTargets");
            Object targets = reflectMethod.invoke(request);
            Log.info(TAG, "captureYuvRequest, request.getTargets(): [" + targets + "]");
            CameraServiceUtil.printFirstRequest(mCameraInternal.getDeviceFactory().getCharacteristics(), request, mCameraInternal.getCameraDependency().getCurrentCameraId());
            Log.begin(TAG, "captureYuvRequest");
            captureSession.capture(request, mCaptureCallback, handler);
            Log.end(TAG, "captureYuvRequest");
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
            Log.error(TAG, "captureYuvRequest exception " + e.getMessage());
            cancel();
            return;
        }
        mCaptureSession = captureSession;
        onPreviewSurfaceReady(mCameraInternal.getPreviewSurface(), mPreviewSize);
    }

    /**
     * Session state callback given to the device: success goes to captureYuvRequest rather than
     * straight to configHandler, which hears onConfigured only from finalizeCaptureSession;
     * failure and surface-prepared events are passed through.
     */
    private CameraCaptureSession.StateCallback mLocalCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession captureSession) {
            Log.begin(TAG, "[createSession] LocalCallback.onConfigured");
            captureYuvRequest(captureSession);
            Log.end(TAG, "[createSession] LocalCallback.onConfigured");
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession captureSession) {
            Log.begin(TAG, "[createSession] LocalCallback.onConfigureFailed");
            configHandler.onConfigureFailed(captureSession);
            Log.end(TAG, "[createSession] LocalCallback.onConfigureFailed");
        }

        @Override
        public void onSurfacePrepared(@NonNull CameraCaptureSession session, @NonNull Surface surface) {
            Log.begin(TAG, "[createSession] LocalCallback.onSurfacePrepared");
            configHandler.onSurfacePrepared(session, surface);
            Log.end(TAG, "[createSession] LocalCallback.onSurfacePrepared");
        }
    };

    /**
     * Returns whatever the camera internal supplies as preview builder; captureYuvRequest edits
     * that builder in place before building its request.
     */
    protected CaptureRequestBuilder getPreviewBuilder() {
        return mCameraInternal.getPreviewBuilder();
    }
}
