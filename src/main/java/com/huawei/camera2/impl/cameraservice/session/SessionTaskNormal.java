/*
 * Sets up a capture session whose output configurations cover every configured surface plus a
 * preview surface that may arrive later. prepare adds one output configuration for each non-null
 * surface. execute creates the session at once if a preview surface is known, otherwise it parks
 * the device in pendingDevice. onPreviewSurfaceReady then adds the new surface through the
 * overridable addPreviewSurface and creates the session with the parked device. The expected order
 * is constructor, prepare, execute, then possibly onPreviewSurfaceReady.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import com.huawei.camera2.surface.SurfaceWrap;
import surfaceinfo.FeatureSupport;
import surfaceinfo.SurfaceUtils;

import java.util.Collections;

class SessionTaskNormal extends AbstractSessionTask {
    /*preview surface wrap to be added to the target surfaces*/
    SurfaceWrap previewSurface;
    private CameraInternalInterface cameraInternal;
    private SessionParameters previewConfigurator;
    private CameraDependencyInterface cameraDependency;
    /*device waiting for preview surface ready*/
    private RealDevice pendingDevice;

    /**
     * Copies the surfaces, callback and handler from the config into inherited fields. With a
     * non-null camera it also applies the multi-camera crop and builds the session parameters from
     * the preview builder and mode tag.
     */
    SessionTaskNormal(SessionTaskConfig sessionTaskConfig, CameraInternalInterface cameraInternal,
                      SurfaceWrap previewWrap, SessionTaskStateCallBack stateCallBack, String modeTag) {
        super(stateCallBack);
        surfaces = sessionTaskConfig.getSurfaces();
        configHandler = sessionTaskConfig.getConfigHandler();
        handler = sessionTaskConfig.getHandler();
        previewSurface = previewWrap;
        tag = modeTag;
        if (cameraInternal != null) {
            this.cameraInternal = cameraInternal;
            cameraDependency = cameraInternal.getCameraDependency();
            applyMultiCamScalerCrop(cameraInternal.getPreviewBuilder(), cameraInternal.getCaptureBuilder());
            CaptureRequestBuilder builder = cameraInternal.getPreviewBuilder();
            cameraInternal.getDeviceFactory().getCharacteristics();
            previewConfigurator = new SessionParameters(builder);
            previewConfigurator.setModeParameter(modeTag, cameraDependency);
        }
    }

    /**
     * Passes the inherited outputConfigurations with the session parameters to the device. On
     * CameraAccessException the config handler is told onConfigureFailed(null), so the caller
     * still gets a failure callback.
     */
    private void createCaptureSession(RealDevice device) {
        Log.debugWithDomain("f", Log.Domain.WKF, "createCaptureSession, surfaceList: " + SurfaceUtils.toLogString(surfaces));
        try {
            device.createCaptureSessionBySessionConfiguration(outputConfigurations, configHandler, handler, previewConfigurator);
        } catch (CameraAccessException e) {
            Log.error("f", "create session exception message: " + e.getMessage()
                    + "surfaceList: " + SurfaceUtils.toLogString(surfaces));
            configHandler.onConfigureFailed(null);
        }
    }

    @Override
    public final boolean execute(RealDevice device) {
        // The manager passes cameraInternal.getPreviewSurface(), which may be null. In that case
        // the device is kept so onPreviewSurfaceReady can finish the job.
        if (previewSurface == null) {
            pendingDevice = device;
            Log.warn("f", "execute previewSurface is null");
            /*preview surface is not ready yet, return immediately*/
            return false;
        }
        createCaptureSession(device);
        return true;
    }

    /**
     * Special method of adding preview surface, which is overridden
     * by some special subclass
     *
     * @param surfaceWrap to add to the preview surface
     */
    protected void addPreviewSurface(@NonNull SurfaceWrap surfaceWrap) {
        Log.debug("f", "onPreviewSurfaceReady, add preview surface: "
                + SurfaceUtils.toLogString(Collections.singletonList(previewSurface)));
        // The surface is appended to the list and gets an output configuration marked as preview
        // with no physical camera id. Sharing is enabled only when a camera exists and reports
        // surface sharing.
        surfaces.add(surfaceWrap);
        Surface surface = surfaceWrap.getInnerSurface();
        CameraInternalInterface camera = cameraInternal;
        addOutputConfiguration(surface, null, true, camera != null && camera.isSurfaceSharingEnable());
    }

    @Override
    public final OutputConfiguration getOutputConfiguration() {
        return outputConfiguration;
    }

    @Override
    public final void onPreviewSurfaceReady(SurfaceWrap surface, Size previewSize) {
        // A surface already in the list is ignored to avoid adding a second output configuration
        // for it.
        if (surface == null) {
            Log.error("f", "previewSurface is null");
            return;
        }
        if (surfaces.contains(surface)) {
            Log.warn("f", "onPreviewSurfaceReady preview surface is already in list");
            return;
        }
        /*update the preview surface wrap*/
        previewSurface = surface;
        // Whatever getPreviewSurface() returns is removed from the list before the new surface is
        // added, so the list does not carry an old preview entry next to the new one.
        if (getPreviewSurface() != null) {
            Log.info("f", "remove old preview surface from surfaces");
            surfaces.remove(getPreviewSurface());
        }
        addPreviewSurface(surface);
        Log.debug("f", "current surfaceList: " + SurfaceUtils.toLogString(surfaces));
        // If execute has not run yet, only the surface is recorded, and the session is created
        // once execute is called with previewSurface now set.
        RealDevice device = pendingDevice;
        if (device == null) { /*device is not ready*/
            Log.warn("f", "onPreviewSurfaceReady device is null");
            return;
        }
        createCaptureSession(device);
    }

    @Override
    public final boolean prepare() {
        // Fails for a null or empty list, because a session needs at least one output.
        if (surfaces == null || surfaces.size() == 0) {
            Log.error("f", "session configuration not supported or surfaces is null");
            return false;
        }
        String supportPhysicalCameraId = null;
        for (SurfaceWrap surfaceWrap : surfaces) {
            if (surfaceWrap == null) {
                continue;
            }
            Log.debug("f", "surface name: " + surfaceWrap.getSurfaceName() + " id: " + surfaceWrap.getInnerSurface());
            boolean preview = false;
            Surface surface;
            // In physical camera mode each output is tied to the mono camera id; otherwise no
            // physical id is given.
            if (FeatureSupport.isPhysicalCameraMode(tag)) {
                supportPhysicalCameraId = GlobalCameraManager.getInstance().getMonoId();
                Log.info("f", "add OutputConfiguration with physical camera ids :"
                        + supportPhysicalCameraId);
                Log.debug("f", "prepare: " + surfaceWrap.getSurfaceType());
                surface = surfaceWrap.getInnerSurface();
                // Only a surface of type 1 named normal_preview counts as preview. For example, a
                // type 1 ar_depth_preview gives false.
                preview = surfaceWrap.getSurfaceType() == 1 && "normal_preview".equals(surfaceWrap.getSurfaceName());
                CameraInternalInterface camera = cameraInternal;
                addOutputConfiguration(surface, supportPhysicalCameraId, preview,
                        camera != null && camera.isSurfaceSharingEnable());
            } else {
                supportPhysicalCameraId = null;
                Log.debug("f", "prepare: " + surfaceWrap.getSurfaceType());
                surface = surfaceWrap.getInnerSurface();
                preview = surfaceWrap.getSurfaceType() == 1 && "normal_preview".equals(surfaceWrap.getSurfaceName());
                CameraInternalInterface camera = cameraInternal;
                addOutputConfiguration(surface, supportPhysicalCameraId, preview,
                        camera != null && camera.isSurfaceSharingEnable());
            }
        }
        return true;
    }
}
