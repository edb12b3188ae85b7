/*
 * Builds a capture session that needs both a normal preview surface and a close-up preview surface
 * in the shared surface list. execute stores the device, checks that both are present, then
 * creates the session. When FeatureSupport allows it for the tag, the session is built from the
 * surface wrappers directly; otherwise output configurations are rebuilt from the list, with the
 * close-up stream given the wide-angle camera id. addCloseUpSurface and onPreviewSurfaceReady
 * replace entries in that list. onPreviewSurfaceReady then re-creates the session on the device
 * kept by execute, so before execute it only logs a null-device error.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.hardware.camera2.CameraAccessException;
import android.util.Size;

import androidx.annotation.RequiresApi;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import surfaceinfo.FeatureSupport;
import surfaceinfo.SurfaceUtils;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

class PreviewSurfaceSessionTask extends AbstractSessionTask
{
    protected CaptureRequestBuilder previewBuilder;
    protected CameraDependencyInterface cameraDependency;
    protected SessionParameters requestHelper;
    protected RealDevice device;
    private CameraInternalInterface cameraInterface;

    /**
     * Surfaces and handlers come from the config; a null cameraInterface returns early and leaves
     * cameraInterface, previewBuilder and requestHelper null.
     */
    @RequiresApi(api = 28)
    PreviewSurfaceSessionTask(SessionTaskConfig config, CameraInternalInterface cameraInterface, SessionTaskStateCallBack listener, String tag)
    {
        super(listener);
        this.surfaces = config.getSurfaces();
        this.configHandler = config.getConfigHandler();
        this.handler = config.getHandler();
        this.tag = tag;

        if (cameraInterface == null)
        {
            return;
        }
        this.cameraInterface = cameraInterface;
        this.cameraDependency = cameraInterface.getCameraDependency();
        previewBuilder = cameraInterface.getPreviewBuilder();
        cameraInterface.getDeviceFactory().getCharacteristics();
        requestHelper = new SessionParameters(previewBuilder);
        requestHelper.setModeParameter(tag, cameraDependency);
    }

    /**
     * True only when a usable normal preview and a usable close-up preview are both present; the
     * first one missing is logged and the second is not checked.
     */
    protected static boolean hasRequiredSurfaces(List<SurfaceWrap> surfaces)
    {
        if (!containsSurfaceNamed("normal_preview", surfaces))
        {
            Log.warn("n", "execute previewSurface is null");
            return false;
        }
        else if (!containsSurfaceNamed("close_up_preview", surfaces))
        {
            Log.warn("n", "execute closeupSurface is null");
            return false;
        }
        return true;
    }

    private static boolean containsSurfaceNamed(String name, List<SurfaceWrap> surfaces)
    {
        for (SurfaceWrap surfaceWrap : surfaces)
        {
            // A wrapper counts only if it and its inner Surface are non-null and its name matches
            // exactly, case included.
            if (surfaceWrap != null && surfaceWrap.getInnerSurface() != null && name.equals(surfaceWrap.getSurfaceName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers one output configuration per surface through addOutputConfiguration. Close-up
     * preview surfaces pass the wide-angle camera id as the filter argument and all others pass
     * null. requestHelper is then rebuilt from the preview builder for the session call that
     * follows.
     */
    private void rebuildRequestBuilder()
    {
        for (SurfaceWrap surface : surfaces)
        {
            Log.info("n", "surfaceWrap:" + surface);
            String filter = "close_up_preview".equals(surface.getSurfaceName())
                    ? GlobalCameraManager.getInstance().getWideAngelId() : null;
            addOutputConfiguration(surface.getInnerSurface(), filter, false, cameraInterface.isSurfaceSharingEnable());
        }
        cameraInterface.getDeviceFactory().getCharacteristics();
        requestHelper = new SessionParameters(previewBuilder);
    }
    
    @Override
    public boolean prepare()
    {
        return true;
    }
    
    @Override
    public boolean execute(RealDevice device)
    {
        this.device = device;
        if (!hasRequiredSurfaces(surfaces))
        {
            return false;
        }
        createCaptureSession(device);
        return true;
    }
    
    /**
     * No-op if this exact wrapper is already listed. Otherwise every close-up entry with a live
     * inner surface is removed before appending, so older close-up outputs do not pile up. The
     * session is not re-created here.
     */
    public void addCloseUpSurface(SurfaceWrap surfaceWrap)
    {
        if (surfaceWrap == null)
        {
            Log.warn("n", "add closeup surface failed due to null surface");
            return;
        }
        if (!surfaces.contains(surfaceWrap))
        {
            Log.info("n", "removeOldCloseUpSurface");
            surfaces.removeIf(new CloseUpSurfaceFilter());
            surfaces.add(surfaceWrap);
        }
    }
    
    protected void createCaptureSession(RealDevice device)
    {
        if (device == null)
        {
            Log.error("n", "device is null.");
            return;
        }

        // The wrapper path passes the surface list unchanged. The other path converts it to output
        // configurations and also hands over the session parameters.
        if (FeatureSupport.useSurfaceWrapSession(tag))
        {
            Log.info("n", "createCaptureSessionBySurfaceWrap surfaceList: " + SurfaceUtils.toLogString(surfaces));
            device.createCaptureSessionBySurfaceWrap(surfaces, configHandler, handler);
        }
        else
        {
            Log.infoWithDomain("n", Log.Domain.WKF, "createSessionForDualBackIxdeZo surfaceList: " + SurfaceUtils.toLogString(surfaces));
            try
            {
                // Must run before the session call so the output configurations and requestHelper
                // reflect the current surface list; a CameraAccessException from either step is
                // only logged.
                rebuildRequestBuilder();
                device.createCaptureSessionBySessionConfiguration(outputConfigurations, configHandler, handler, requestHelper);
            }
            catch (CameraAccessException e)
            {
                String errorMessage = "create session exception message: " + e.getMessage();
                Log.error("n", errorMessage);
            }
        }
    }

    /**
     * Swaps in a new preview surface. A surface already in the list is ignored; otherwise the
     * current preview from getPreviewSurface is removed, the new one is appended, and the session
     * is created again.
     */
    @Override
    public void onPreviewSurfaceReady(SurfaceWrap targetSurface, Size size)
    {
        Log log = Log.begin("n", null, "onPreviewSurfaceReady");
        if (targetSurface == null)
        {
            Log.error("n", "previewSurface is null");
            return;
        }

        if (surfaces.contains(targetSurface))
        {
            Log.warn("n", "onPreviewSurfaceReady preview surface is already in list");
            return;
        }

        SurfaceWrap oldSurface = getPreviewSurface();
        if (oldSurface != null)
        {
            Log.debug("n", "remove old preview surface from surfaces");
            surfaces.remove(oldSurface);
        }
        surfaces.add(targetSurface);
        createCaptureSession(device);
        log.end();
    }
}
