/*
 * Creates a camera session whose preview output is deferred and gets its surface only after the
 * session exists. prepare() builds a surface-less preview OutputConfiguration from configuredSize,
 * adds configurations for the other surfaces and possibly a YUV trigger surface, and execute()
 * submits them with sessionParameters and stateCallback2. Once the session is configured, the
 * callback either attaches the preview surface right away or first sends one capture that targets
 * the trigger surface. onPreviewSurfaceReady then adds the real preview surface, finalizes the
 * configuration, and notifies configHandler. cancel() and finish() clear
 * previewOutputConfiguration and captureSession, and these fields are what make late callbacks
 * return early, so prepare must run before execute.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import surfaceinfo.CameraSessionUtil;
import surfaceinfo.FeatureSupport;
import surfaceinfo.FeatureSwitch;
import surfaceinfo.SurfaceUtils;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.ReflectClass;
import com.huawei.camera2.impl.cameraservice.utils.ReflectMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * preview session task
 */
class PreviewSessionTask extends AbstractSessionTask {
    private static final String TAG = PreviewSessionTask.class.getSimpleName();
    protected CameraInternalInterface cameraInterface;
    /**
     * Size used for the deferred preview configuration and the trigger surface.
     * onPreviewSurfaceReady compares the incoming preview size against it.
     */
    private Size configuredSize;
    private SurfaceLessTriggerHolder triggerHolder;
    /**
     * Null before prepare and after cancel or finish. onSessionConfiguredCapture and
     * finalizePreviewSurface treat null as "task over".
     */
    private OutputConfiguration previewOutputConfiguration;
    /**
     * Points to the same object as previewOutputConfiguration, but cancel and finish do not clear
     * it, so getOutputConfiguration still returns it afterwards.
     */
    private OutputConfiguration previewConfiguration;
    /**
     * Set only by the two static configured handlers. finalizePreviewSurface and
     * onCaptureSessionDestroy do nothing while it is null.
     */
    private CameraCaptureSession captureSession;
    /**
     * Stays null when the task is built without a cameraInterface.
     */
    private SessionParameters sessionParameters;
    /**
     * Shared by all instances. Each override passes its event to HwCaptureCallback's own handling
     * unchanged.
     */
    protected static HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
        }

        @Override
        public final void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
        }

        @Override
        public final void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
        }
    };

    /**
     * The session callback that execute hands to the device. Configure failures and
     * surface-prepared events go straight to configHandler.
     */
    private CameraCaptureSession.StateCallback stateCallback2 = new CameraCaptureSession.StateCallback() {

        @Override
        public final void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Log closeSession = Log.begin(TAG, Log.Domain.WKF, "LocalCallback.onConfigureFailed");
            configHandler.onConfigureFailed(session);
            closeSession.end();
        }

        @Override
        public final void onConfigured(@NonNull CameraCaptureSession session) {
            int status = 0;
            // && binds tighter than ||, so the preview path is chosen for a car device, a special
            // product or limited mode. Otherwise it needs (no fold flag, or display mode 3) and
            // one of the two product checks. Example: an ordinary phone with no fold flag where
            // isFoldDisplay() is true takes the preview path.
            if (FeatureSwitch.isCarDevice() || ExceptionFormatter.isSpecialProduct() || ExceptionFormatter.isLimitedMode()
                    || (!hasFoldDisplayFlag() || HwFoldScreenManagerEx.getDisplayMode() == 3)
                    && (isTetonProduct() || isFoldDisplay())) {
                status = 1;
            }
            if (status != 0) {
                onSessionConfiguredPreview(PreviewSessionTask.this, session);
            } else {
                // Otherwise the preview path needs a surface named exactly live_photo. A null or
                // empty list leads to the capture path, which sends the trigger request first.
                List<SurfaceWrap> surfaceWrapList = cameraInterface.getSurfaceWraps();
                boolean found = false;
                if (surfaceWrapList != null) {
                    if (surfaceWrapList.size() > 0) {
                        for (SurfaceWrap surfaceWrap : surfaceWrapList) {
                            if ("live_photo".equals(surfaceWrap.getSurfaceName())) {
                                found = true;
                                break;
                            }
                        }
                    }
                }
                if (found) {
                    onSessionConfiguredPreview(PreviewSessionTask.this, session);
                } else {
                    onSessionConfiguredCapture(PreviewSessionTask.this, session);
                }
            }
        }

        @Override
        public final void onSurfacePrepared(@NonNull CameraCaptureSession session, @NonNull Surface surface) {
            Log closeSession = Log.begin(TAG, Log.Domain.WKF, "LocalCallback.onSurfacePrepared");
            configHandler.onSurfacePrepared(session, surface);
            closeSession.end();
        }
    };

    /**
     * The surfaces, config handler and handler come from config, and triggerHolder works on the
     * same surface list. Without a cameraInterface, the request builders and sessionParameters are
     * not set up.
     */
    PreviewSessionTask(AbstractSessionTask.SessionTaskConfig config, Size pictureSize, CameraInternalInterface cameraInterface, SessionTaskStateCallBack stateListener, String tag) {
        super(stateListener);
        this.surfaces = config.getSurfaces();
        this.configHandler = config.getConfigHandler();
        this.handler = config.getHandler();
        this.configuredSize = pictureSize;
        this.cameraInterface = cameraInterface;
        this.triggerHolder = new SurfaceLessTriggerHolder(this.surfaces, cameraInterface);

        this.tag = tag;
        if (cameraInterface != null) {
            CaptureRequestBuilder builder = getPreviewRequestBuilder();
            applyMultiCamScalerCrop(builder, this.cameraInterface.getCaptureBuilder());

            cameraInterface.getDeviceFactory().getCharacteristics();
            this.sessionParameters = new SessionParameters(builder);
            this.sessionParameters.setModeParameter(tag, cameraInterface.getCameraDependency());
        }
    }

    @Override
    public final OutputConfiguration getOutputConfiguration() {
        return this.previewConfiguration;
    }

    /**
     * Returns the first surface whose name is listed in previewTypes, or null when the list is
     * null, empty or has no match.
     */
    @Override
    public final SurfaceWrap getPreviewSurface() {
        if (surfaces != null && surfaces.size() != 0) {
            for (SurfaceWrap surfaceWrap : surfaces) {
                if (previewTypes.contains(surfaceWrap.getSurfaceName())) {
                    return surfaceWrap;
                }
            }
        }
        return null;
    }

    @Override
    public final void removeSurfaceFromRequest() {
        // Removes only the trigger-holder targets from the request builders; the surface list is
        // not changed.
        updateRequestBuilders();
    }

    @Override
    @RequiresApi(api = 28)
    public final boolean prepare() {
        Log closeSession = Log.begin(TAG, null, "prepareSurfaces");
        SurfaceWrap tempPreviewSurfaceWrap = this.cameraInterface.getPreviewSurface();
        if (tempPreviewSurfaceWrap != null) {
            Log.debug(TAG, "prepareSurfaces previewSurface = " + tempPreviewSurfaceWrap.getInnerSurface());
        }
        // The interface's current preview surface is removed so the preview can reach the session
        // only through the deferred configuration below.
        if (tempPreviewSurfaceWrap != null && this.surfaces.contains(tempPreviewSurfaceWrap)) {
            Log.debug(TAG, "CameraQuickStarter surfaceList.remove(previewSurface)");
            this.surfaces.remove(tempPreviewSurfaceWrap);
        }

        // This removes at most one more surface with a preview-type name, the first match found.
        tempPreviewSurfaceWrap = getPreviewSurface();
        if (tempPreviewSurfaceWrap != null) {
            Log.debug(TAG, "remove old previewSurface = " + tempPreviewSurfaceWrap.getInnerSurface());
            this.surfaces.remove(tempPreviewSurfaceWrap);
        }

        String physicalCameraId = null;
        boolean hasPhysicalCameraId = FeatureSupport.isPhysicalCameraMode(this.tag);

        // The OutputConfiguration(Size, Class) constructor creates a configuration with no
        // surface. finalizePreviewSurface adds the surface after the session exists.
        if (cameraInterface.getCameraDependency().isPreviewOverlay()) {
            Log.info(TAG, "add OutputConfiguration for SurfaceView, ConfiguredSize:" + configuredSize);
            previewOutputConfiguration = new OutputConfiguration(configuredSize, SurfaceHolder.class);
        } else {
            Log.info(TAG, "add OutputConfiguration for SurfaceTexture, ConfiguredSize:" + configuredSize);
            previewOutputConfiguration = new OutputConfiguration(configuredSize, SurfaceTexture.class);
        }

        if (isFoldDisplay() || hasFoldDisplayFlag() || cameraInterface.isSurfaceSharingEnable()) {
            Log.debug(TAG, "prepare: enableSurfaceSharing");
            previewOutputConfiguration.enableSurfaceSharing();
        }

        // Without physical camera mode, physicalCameraId stays null for this configuration and for
        // every configuration added below.
        if (hasPhysicalCameraId) {
            physicalCameraId = GlobalCameraManager.getInstance().getMonoId();
            Log.info(TAG, "add physical camera ids for preview OutputConfiguration :" + physicalCameraId);
            previewOutputConfiguration.setPhysicalCameraId(physicalCameraId);
        }

        // The preview configuration is added before the other outputs, so it is the first element
        // of outputConfigurations.
        outputConfigurations.add(previewOutputConfiguration);
        previewConfiguration = previewOutputConfiguration;

        if (surfaces != null && surfaces.size() > 0) {
            for (SurfaceWrap surfaceWrap : surfaces) {
                if (surfaceWrap != null) {
                    Log.debug(TAG, "surface name: " + surfaceWrap.getSurfaceName() + " id: " + surfaceWrap.getInnerSurface());
                    // Each non-null remaining surface gets its own configuration, with the same
                    // physical id and surface-sharing setting as the preview.
                    addOutputConfiguration(surfaceWrap.getInnerSurface(), physicalCameraId, false, cameraInterface.isSurfaceSharingEnable());
                }
            }
        }
        // In special-product and limited modes no trigger surface is added; in those modes
        // onConfigured always takes the preview path anyway. initTrigger may return null, and then
        // no extra output is added.
        if (!ExceptionFormatter.isSpecialProduct() && !ExceptionFormatter.isLimitedMode()) {
            Surface yuvSurface = triggerHolder.initTrigger(configuredSize, cameraInterface.getPreviewBuilder(), cameraInterface.getCaptureBuilder());
            if (yuvSurface != null) {
                Log.info(TAG, "add OutputConfiguration for yuv surface");
                addOutputConfiguration(yuvSurface, physicalCameraId, false, cameraInterface.isSurfaceSharingEnable());
            }
        }
        closeSession.end();
        // Always returns true; the problems above are logged, not reported.
        return true;
    }

    @Override
    public final boolean execute(RealDevice device) {
        if (device == null) {
            Log.error(TAG, "device is null.");
            return false;
        }
        try {
            // keeps the CameraAccessException handler legal for the device call below
            if (false) {
                throw (CameraAccessException) null;
            }
            Log.record(TAG, Log.Domain.RPT, "outputConfigurationList size is " + this.outputConfigurations.size() + ", outputConfigurationList: " + SurfaceUtils.describeOutputConfigurations(this.outputConfigurations));
            device.createCaptureSessionBySessionConfiguration(this.outputConfigurations, this.stateCallback2, this.handler, this.sessionParameters);
        } catch (CameraAccessException e) {
            Log.error(TAG, "exception message:" + e.getMessage());
            configHandler.onConfigureFailed(null);
            return false;
        }
        return true;
    }

    @Override
    public final void cancel() {
        // Tears down like finish, but ends with super.cancel. Clearing previewOutputConfiguration
        // first makes any later configured callback return early.
        Log closeSession = Log.begin(TAG, Log.Domain.MISC, "resetSessionTask");
        previewOutputConfiguration = null;
        updateRequestBuilders();
        this.triggerHolder.destroy();
        this.captureSession = null;
        closeSession.end();
        super.cancel();
        Log.record(TAG, Log.Domain.WKF, "SessionTaskSurfaceLess cancel");
    }

    @Override
    public final void finish() {
        Log closeSession = Log.begin(TAG, Log.Domain.MISC, "resetSessionTask");
        previewOutputConfiguration = null;
        updateRequestBuilders();
        triggerHolder.destroy();
        captureSession = null;
        closeSession.end();
        super.finish();
    }

    @Override
    public final void onCaptureSessionDestroy() {
        if (captureSession != null) {
            Log.info(TAG, "onCaptureSessionDestroy, cancel SessionTaskSurfaceLess");
            cancel();
        }
    }

    @Override
    public final void onPreviewSurfaceReady(SurfaceWrap previewSurfaceWrap, Size previewSize) {
        // A null size or one equal to configuredSize tries to attach the surface; any other size
        // cancels the task. Example: configured 1920x1080 and ready at 1280x720 cancels.
        if (previewSize == null || previewSize.equals(configuredSize)) {
            Surface previewSurface = null;
            Log closeSession = Log.begin(TAG, null, "onPreviewSurfaceReady");
            try {
                if (previewSurfaceWrap != null) {
                    previewSurface = previewSurfaceWrap.getInnerSurface();
                }
                // A missing surface, or one neither of configuredSize nor on a screen of that size
                // (a processing engine's input surface), is ignored so a later call can still finalize.
                if (previewSurface == null || !SurfaceUtils.isPreviewSurfaceValid(previewSurface, this.configuredSize)) {
                    return;
                }

                this.finalizePreviewSurface(previewSurface);
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "onPreviewSurfaceReady exception is " + ExceptionFormatter.getErrorMessage(e));
            } catch (Exception e2) {
                Log.error(TAG, "onPreviewSurfaceReady exception is " + ExceptionFormatter.getErrorMessage(e2));
            } finally {
                closeSession.end();
            }
            return;
        }
        cancel();
        Log.warn(TAG, "onPreviewSurfaceReady, previewSize has changed,cancel SessionTask");
    }

    /**
     * Empty hook. A subclass can start the repeating preview request here once the surface has
     * been finalized.
     */
    protected void repeatPreviewRequest(CameraCaptureSession session, Surface previewSurface) {
    }

    /**
     * Also called from the constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected CaptureRequestBuilder getPreviewRequestBuilder() {
        return this.cameraInterface.getPreviewBuilder();
    }

    private void finalizePreviewSurface(@NonNull Surface previewSurface) {
        Log closeSession = Log.begin(TAG, Log.Domain.WKF, "finalizeCaptureSession");
        // Three early exits: the task has ended, the session does not exist yet, or a surface was
        // already attached. The last one makes repeated calls add the surface only once.
        if (previewOutputConfiguration == null) {
            Log.warn(TAG, "previewSurfaceOutputConfiguration is null,just return");
            closeSession.end();
            return;
        }

        if (captureSession == null) {
            Log.warn(TAG, "captureSession has not created,just return");
            closeSession.end();
            return;
        }

        if (previewOutputConfiguration.getSurface() != null) {
            Log.info(TAG, "previewSurfaceOutputConfiguration has added surface !!!");
            closeSession.end();
            return;
        }

        Log.debug(TAG, "add preview surface: " + previewSurface);
        try {
            // If addSurface fails, the error is logged and getSurface() stays null, so the null
            // check below skips finalization.
            previewOutputConfiguration.addSurface(previewSurface);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "IllegalArgumentException " + e.getLocalizedMessage());
        } catch (IllegalStateException illegalStateE) {
            Log.error(TAG, "IllegalStateException " + illegalStateE.getLocalizedMessage());
        }

        CameraCaptureSession session = captureSession;
        try {
            List<OutputConfiguration> configs = new ArrayList(10);
            if (previewOutputConfiguration != null && previewOutputConfiguration.getSurface() != null) {
                Log closeSession2 = Log.begin(TAG, Log.Domain.WKF, "captureSession.finalizeOutputConfigurations");
                configs.add(previewOutputConfiguration);
                // Only the preview configuration is finalized; the other outputs were complete
                // when the session was created.
                session.finalizeOutputConfigurations(configs);
                closeSession2.end();
            } else {
                Log.warn(TAG, "captureSession.finalizeOutputConfigurations go to wrong branch : " + previewOutputConfiguration);
            }
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e2) {
            Log.error(TAG, "createSession.finalizeOutputConfigurations exception " + ExceptionFormatter.getErrorMessage(e2));
        }

        closeSession.end();
        // The dependency flag decides whether the repeating request comes before or after
        // onSessionReady. onSessionTaskDone always runs last, even when finalization failed.
        if (cameraInterface.getCameraDependency().isNeedAdvanceQuickStartRepeating()) {
            Log.info(TAG, "advance quick start repeating");
            repeatPreviewRequest(captureSession, previewSurface);
            configHandler.onSessionReady(captureSession);
        } else {
            Log.info(TAG, "not advance quick start repeating");
            configHandler.onSessionReady(captureSession);
            repeatPreviewRequest(captureSession, previewSurface);
        }
        configHandler.onSessionTaskDone();
    }

    /**
     * Removes the trigger-holder targets from the preview, capture and quick-start builders. Does
     * nothing without a cameraInterface.
     */
    private void updateRequestBuilders() {
        if (cameraInterface != null) {
            ArrayList<CaptureRequestBuilder> builderList = new ArrayList();
            builderList.add(cameraInterface.getPreviewBuilder());
            builderList.add(cameraInterface.getCaptureBuilder());
            builderList.add(cameraInterface.getQuickStartPreviewBuilder());
            this.triggerHolder.removeTargetFromRequest(builderList);
        }
    }

    /**
     * Stores the session and passes configuredSize as the preview size, so the size check in
     * onPreviewSurfaceReady never cancels on this path.
     */
    static void onSessionConfiguredPreview(PreviewSessionTask previewSessionTask, CameraCaptureSession session) {
        previewSessionTask.captureSession = session;
        previewSessionTask.onPreviewSurfaceReady(previewSessionTask.cameraInterface.getPreviewSurface(), previewSessionTask.configuredSize);
    }

    /**
     * Capture path: it takes the preview surface off the preview builder, adds the trigger
     * surface, and sends a single capture before attaching the preview surface.
     */
    static void onSessionConfiguredCapture(PreviewSessionTask previewSessionTask, CameraCaptureSession session) {
        if (previewSessionTask.previewOutputConfiguration == null) {
            Log.error(TAG, "sessionTask has finished, just return");
            return;
        }

        CaptureRequestBuilder builder =  previewSessionTask.getPreviewRequestBuilder();
        if (builder != null) {
            builder.removeTarget(previewSessionTask.cameraInterface.getPreviewSurface());
        }
        previewSessionTask.triggerHolder.addTriggerSurface(builder);
        CaptureRequest request = null;

        if(builder!= null) {
            request = builder.build();
        }

        try {
            Log closeSession = Log.begin(TAG, Log.Domain.WKF, "captureYuvRequest");
            if (session != null) {
                session.capture(request, captureCallback, previewSessionTask.handler);
            }
            closeSession.end();
            // The reflective getTargets call is used only to log the request's targets.
            ReflectClass requestClass = new ReflectClass("android.hardware.camera2.CaptureRequest");
            Log.info(TAG, "captureYuvRequest, request.getTargets(): [" + new ReflectMethod(requestClass, "getTargets").invoke(request) + "]");
            CameraSessionUtil.sendFirstFrameRequest(previewSessionTask.cameraInterface.getDeviceFactory().getCharacteristics(), request, "");
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException | SecurityException accessE) {
            Log.error(TAG, "captureYuvRequest exception " + accessE.getMessage());
            // A failed capture reports a configure failure and cancels, so the preview surface is
            // never attached on this path.
            previewSessionTask.configHandler.onConfigureFailed(null);
            previewSessionTask.cancel();
            return;
        }

        // The session is stored only after the capture succeeded, then the preview surface is
        // attached the same way as on the preview path.
        previewSessionTask.captureSession = session;
        previewSessionTask.onPreviewSurfaceReady(previewSessionTask.cameraInterface.getPreviewSurface(), previewSessionTask.configuredSize);
    }
}
