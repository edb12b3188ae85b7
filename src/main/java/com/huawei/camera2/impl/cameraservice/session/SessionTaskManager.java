/*
 * Chooses and runs one session task for each capture session request. createSession picks a task
 * type from the high-speed and surfaceless flags, the surface names and ids, the active mode name,
 * the session callback type, and the depth-surface setting. It stores the task as both currentTask
 * and lastSessionTask, then calls prepare and execute on the device from the device factory. Later
 * preview, close-up, removal, finish and destroy calls are forwarded to currentTask. stateListener
 * sets currentTask back to null when the task completes or aborts, while lastSessionTask is kept.
 * onModeActive must run before createSession for the mode-based choices to see the right mode.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.util.Size;

import app.camera.CameraServiceInternal;
import preview.SessionParameters;

import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.device.DeviceFactoryInterface;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PreferenceUtil;

import com.huawei.camera2.surface.SurfaceWrap;
import surfaceinfo.FeatureSupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SessionTaskManager implements SessionTaskManagerInterface {
    public static final int ZERO_VALUE = 0;
    /**
     * Set through setHwHighSpeedVideoFps. When true, a high-speed request does not get a
     * HighSpeedSessionTask and falls through to the other branches.
     */
    private boolean highSpeedVideoEnabled = false;
    /*Indicates the current capture session configuration task*/
    private SessionTask currentTask;
    private String modeName;
    /**
     * Unlike currentTask, this is never cleared by the state listener, so getOutputConfiguration
     * still answers after the task finishes.
     */
    private AbstractSessionTask lastSessionTask;
    private Handler handler;
    private CameraInternalInterface cameraInternal;

    public SessionTaskManager(CameraInternalInterface cameraSession, Handler handler) {
        cameraInternal = cameraSession;
        this.handler = handler;
    }

    @Override
    public void addCloseUpSurface(SurfaceWrap surfaceWrap, Size size) {
        if (currentTask instanceof PreviewSurfaceSessionTask) {
            ((PreviewSurfaceSessionTask) currentTask).addCloseUpSurface(surfaceWrap);
        }
    }

    @Override
    public void cleanSessionTask() {
        Log.info("e", "clean SessionTask");
        finishCurrentSessionTask();
    }

    @Override
    public void createSession(CameraServiceInternal.CaptureSessionCallbackWrapper callbackWrapper, boolean isHighSpeedVideo,
                              boolean isSurfaceLess, boolean enableSurfaceSharing) {
        Log log = Log.begin("e", Log.Domain.WKF, "sessionTaskManager.createCaptureSession");
        // A fresh copy of the camera's surface list, so later removals of the preview surface do
        // not touch the camera's own list.
        CopyOnWriteArrayList<SurfaceWrap> surfaceList = new CopyOnWriteArrayList<>();
        List<SurfaceWrap> surfaceWraps = cameraInternal.getSurfaceWraps();
        if (surfaceWraps != null && surfaceWraps.size() > 0) {
            surfaceList.addAll(surfaceWraps);
        }
        SessionParameters configurator = new SessionParameters(isHighSpeedVideo, false, false, enableSurfaceSharing);
        Handler handler = this.handler;
        AbstractSessionTask.SessionTaskConfig config = new AbstractSessionTask.SessionTaskConfig();
        config.setSurfaces(surfaceList);
        config.setConfigHandler(callbackWrapper);
        config.setHandler(handler);
        AbstractSessionTask sessionTask;
        final AbstractSessionTask.SessionTaskStateCallBack stateListener = this.stateListener;
        // The high-speed task is used only when high speed is requested and the HW fps flag is
        // off. For example, isHighSpeedVideo=true with setHwHighSpeedVideoFps(true) skips this
        // branch.
        if (configurator.isHighSpeedVideo() && !highSpeedVideoEnabled) {
            sessionTask = new HighSpeedSessionTask(config, stateListener, cameraInternal.getPreviewBuilder());
        } else if (isSurfaceLess) {
            sessionTask = new SurfaceLessSessionTask(config, stateListener, cameraInternal.getPreviewSize(), cameraInternal);
        } else {
            // Any surface whose name contains service_host switches to the service-host branch
            // below.
            boolean serviceHostSurface = false;
            for (SurfaceWrap surfaceWrap : surfaceList) {
                if (surfaceWrap.getSurfaceName().contains("service_host")) {
                    serviceHostSurface = true;
                    break;
                }
            }
            if (serviceHostSurface) {
                // noServiceSurface stays true only if every surface has id 0; then the reflective
                // task configures them. Otherwise an output-config task is used where the feature
                // is supported, else a plain CaptureSessionTask.
                boolean noServiceSurface = true;
                for (SurfaceWrap surfaceWrap : surfaceList) {
                    if (surfaceWrap.getId() != 0) {
                        noServiceSurface = false;
                        break;
                    }
                }
                if (noServiceSurface) {
                    sessionTask = new SessionTaskReflective(config, stateListener, cameraInternal);
                } else {
                    if (FeatureSupport.isOutputConfigSessionSupported()) {
                        sessionTask = new OutputConfigSessionTask(config, stateListener, cameraInternal);
                    } else {
                        sessionTask = new CaptureSessionTask(config, stateListener);
                    }
                }
            } else if (FeatureSupport.isWbIxdeZoMode(this.modeName)) {
                String modeName = this.modeName;
                boolean longExposureBurstStart = configurator.isLongExposureBurstStart();
                CameraDependencyInterface dependency = cameraInternal.getCameraDependency();
                Log.info("e", "session task for twins video");
                // The twins single task needs a camera dependency that reports physical-camera
                // support; a null dependency falls back to PreviewSurfaceSessionTask.
                boolean shouldEnableTwinsSingle = dependency != null && dependency.isTwinsSupportPhyCam();
                sessionTask = shouldEnableTwinsSingle
                        ? new TwinsSingleSessionTask(config, cameraInternal, stateListener, modeName, longExposureBurstStart)
                        : new PreviewSurfaceSessionTask(config, cameraInternal, stateListener, modeName);
            } else if (callbackWrapper != null
                    && callbackWrapper.getDelegate() instanceof CameraService.CustCaptureSessionStateCallback
                    && ((CameraService.CustCaptureSessionStateCallback) callbackWrapper.getDelegate())
                    .getRequestBuilder() != null) {
                SurfaceWrap previewWrap = cameraInternal.getPreviewSurface();
                // The preview surface is taken out of the session's list before the task is built,
                // and config keeps the same list object, so the task sees the list without it.
                if (previewWrap != null && surfaceList.contains(previewWrap)) {
                    Log.info("e", "remove preview surface :" + previewWrap.getInnerSurface());
                    surfaceList.remove(previewWrap);
                }
                Size previewSize = cameraInternal.getPreviewSize();
                Log.info("e", "session task for SessionTaskQuickStarter previewSize : " + previewSize);
                config.setSurfaces(surfaceList);
                sessionTask = new SessionTaskQuickStarter(config, previewSize, cameraInternal, stateListener, modeName);
            } else {
                boolean surfaceSharingNotReady = false;
                SurfaceWrap depthSurfaceWrap = null;
                for (SurfaceWrap surfaceWrap : surfaceList) {
                    if ("ar_depth_preview".equals(surfaceWrap.getSurfaceName())) {
                        depthSurfaceWrap = surfaceWrap;
                    }
                }
                Log.info("e", "getSessionTask depthSurfaceWrap :" + depthSurfaceWrap);
                // Same test SessionTaskAnimoji repeats when the preview arrives: a depth surface
                // with the property unset (default false) selects the Animoji task.
                if (depthSurfaceWrap != null && !PreferenceUtil.getBooleanProperty("ShowPreviewSmallWindow", false)) {
                    surfaceSharingNotReady = true;
                }
                if (surfaceSharingNotReady) {
                    Log.info("e", "NoPreview use SessionTaskNormal in 3D Animoji");
                    sessionTask = new SessionTaskAnimoji(config, cameraInternal, cameraInternal.getPreviewSurface(), stateListener, modeName);
                } else {
                    // Surfaceless mode is on if the camera reports it for this list, or if
                    // surfaceless photo is supported and the active mode is the beauty or photo
                    // mode class.
                    boolean enableSurfaceLessCaptureSession = cameraInternal.isSurfacelessAvaliable(surfaceList);
                    enableSurfaceLessCaptureSession |= FeatureSupport.isSurfaceLessPhotoSupported()
                            && ("com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName)
                            || "com.huawei.camera2.mode.photo.PhotoMode".equals(modeName));
                    if (enableSurfaceLessCaptureSession) {
                        Log.info("e", "getSessionTask from surfaceLessSessionTask");
                        SurfaceWrap previewWrap = cameraInternal.getPreviewSurface();
                        if (previewWrap != null && surfaceList.contains(previewWrap)) {
                            Log.info("e", "remove preview surface :" + previewWrap.getInnerSurface());
                            surfaceList.remove(previewWrap);
                        }
                        Size previewSize = cameraInternal.getPreviewSize();
                        Log.info("e", "session task for SessionTaskSurfaceLess previewSize : " + previewSize);
                        config.setSurfaces(surfaceList);
                        sessionTask = new PreviewSessionTask(config, previewSize, cameraInternal, stateListener, modeName);
                    } else {
                        Log.info("e", "getSessionTask from SessionTaskNormal");
                        sessionTask = new SessionTaskNormal(config, cameraInternal,
                                cameraInternal.getPreviewSurface(), stateListener, modeName);
                    }
                }
            }
        }
        // Both references point to the new task. Only currentTask is cleared later by
        // stateListener.
        currentTask = sessionTask;
        this.lastSessionTask = sessionTask;
        RealDevice cameraDevice = null;
        DeviceFactoryInterface deviceFactory = cameraInternal.getDeviceFactory();
        // Without a factory or device the callback is told the session was canceled and the task
        // is not prepared or executed, though it stays stored as currentTask.
        if (deviceFactory == null) {
            Log.error("e", "not execute SessionTask, deviceFactory is null");
            callbackWrapper.onCanceled();
        } else {
            cameraDevice = deviceFactory.getCameraDevice();
            if (cameraDevice == null) {
                Log.error("e", "not execute SessionTask, device is null");
                callbackWrapper.onCanceled();
            } else {
                // prepare builds the task's output configurations before execute uses them with
                // the device.
                sessionTask.prepare();
                sessionTask.execute(cameraDevice);
            }
        }
        log.end();
    }

    @Override
    public void finishCurrentSessionTask() {
        // After the task has completed or aborted, stateListener has already set currentTask to
        // null, so this does nothing.
        if (currentTask != null) {
            Log.infoWithDomain("e", Log.Domain.MISC, "finish current SessionTask");
            currentTask.finish();
        }
    }

    @Override
    public OutputConfiguration getOutputConfiguration() {
        // Reads from lastSessionTask rather than currentTask, so the last configuration stays
        // available after completion nulls currentTask. It returns null only before any session
        // was created.
        if (lastSessionTask != null) {
            return lastSessionTask.getOutputConfiguration();
        }
        Log.error("e", "getOutputConfiguration: null");
        return null;
    }

    @Override
    public CaptureRequestBuilder getQuickStartPreviewBuilder() {
        // Non-null only while the active task is a SessionTaskQuickStarter; the builder then comes
        // from the session callback.
        if (currentTask instanceof SessionTaskQuickStarter) {
            return ((SessionTaskQuickStarter) currentTask).getPreviewRequestBuilder();
        }
        return null;
    }

    @Override
    public void onCaptureSessionDestroy() {
        if (currentTask != null) {
            currentTask.onCaptureSessionDestroy();
        }
    }

    @Override
    public void onModeActive(String modeName) {
        // Stored for the next createSession call; it does not affect a task already created.
        this.modeName = modeName;
    }

    @Override
    public void onPreviewSurfaceReady(SurfaceWrap surface, Size previewSize) {
        // A preview surface that arrives after the task completed or aborted is dropped with a
        // warning.
        if (null != currentTask) {
            Log.info("e", "sessionTask.onPreviewSurfaceReady");
            currentTask.onPreviewSurfaceReady(surface, previewSize);
        } else {
            Log.warn("e", "onPreviewSurfaceReady sessionTask is null");
        }
    }

    @Override
    public void removeSurfaceFromRequest() {
        if (null != currentTask) {
            Log.info("e", "remove surface from request");
            currentTask.removeSurfaceFromRequest();
        }
    }

    @Override
    public void setHwHighSpeedVideoFps(boolean enable) {
        Log.debug("e", "setHwHighSpeedVideoFps: " + enable);
        highSpeedVideoEnabled = enable;
    }

    @Override
    public boolean shouldAddPreviewSurfaceSilently() {
        // SessionTaskQuickStarter extends PreviewSessionTask, so it also counts here.
        return currentTask instanceof PreviewSessionTask
                || currentTask instanceof SurfaceLessSessionTask;
    }

    /**
     * Built by a field initializer, so it exists before the constructor body runs and before any
     * createSession call.
     */
    private final AbstractSessionTask.SessionTaskStateCallBack stateListener =
            new AbstractSessionTask.SessionTaskStateCallBack() {
                @Override
                public void onSessionTaskAborted() {
                    Log.infoWithDomain("e", Log.Domain.MISC, "onSessionTaskAborted:" + currentTask);
                    // Clearing currentTask stops later forwarded calls from reaching a task that
                    // is no longer running.
                    currentTask = null;
                }

                @Override
                public void onSessionTaskComplete() {
                    Log.infoWithDomain("e", Log.Domain.MISC, "onSessionTaskComplete:" + currentTask);
                    currentTask = null;
                }
            };
}
