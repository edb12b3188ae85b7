/*
 * Builds one camera capture session over a shared list of output surfaces, and can hold off until
 * a preview surface exists. The constructor takes the surfaces, session callback and handler from
 * a SessionConfig, and builds session parameters from the preview request builder and the device
 * characteristics. execute either creates the session at once through doJob or, with no preview
 * surface yet, keeps the device so that onPreviewSurfaceReady can add the surface and create the
 * session then. doJob uses session configuration where AbilityUtil reports support, refreshing
 * per-surface output configurations first, and otherwise passes the plain surfaces.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.hardware.camera2.CameraAccessException;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Size;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.ICameraDependency;
import com.huawei.camera2.impl.cameraservice.ICameraInternal;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.AbilityUtil;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.Collections;

class SessionTaskNormalWithTwoOutputs extends AbstractSessionTask {
    private static final String TAG = "CSI_" + SessionTaskNormalWithTwoOutputs.class.getSimpleName();
    protected SurfaceWrap mPreviewSurface;
    protected CaptureRequestBuilder mPreviewCaptureRequest;

    protected RealDevice mDevice;
    private ICameraInternal mCameraInternal;
    // SessionParameters include CaptureRequest and session level CameraCharacteristics info
    protected SessionParameters mSessionParameters;
    private ICameraDependency mCameraDependency;

    /**
     * The mode name is used both as the task tag and as the session-parameter mode. The preview
     * builder is read once here, and refreshOutputAndParameters reuses it later.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    SessionTaskNormalWithTwoOutputs(SessionConfig sessionConfig, ICameraInternal cameraInternal,
                                    SurfaceWrap previewSurface,
                                    SessionTaskStateCallBack sessionTaskStateCallBack,
                                    String modeName) {
        super(sessionTaskStateCallBack);
        surfaces = sessionConfig.getSurfaces();
        configHandler = sessionConfig.getCallback();
        handler = sessionConfig.getHandler();

        mPreviewSurface = previewSurface;
        tag = modeName;
        mCameraInternal = cameraInternal;
        mCameraDependency = mCameraInternal.getCameraDependency();
        mPreviewCaptureRequest = mCameraInternal.getPreviewBuilder();
        mSessionParameters = new SessionParameters(mPreviewCaptureRequest,
                mCameraInternal.getDeviceFactory().getCharacteristics());

        mSessionParameters.setMode(modeName, mCameraDependency);
    }

    @Override
    public boolean prepare() {
        // prepare still reports success when session configuration is unsupported or the list is
        // null or empty, and it adds nothing in that case.
        if (!AbilityUtil.isSessionConfigurationSupported() || surfaces == null || surfaces.size() <= 0) {
            return true;
        }

        for(int i = 0; i < surfaces.size(); i++) {
            // Null entries are skipped. Each other surface is added against the logical camera,
            // which is why the camera id is null.
            if (null != surfaces.get(i)) {
                Log.debug(TAG, "surface  name: "+ surfaces.get(i).getSurfaceName() + " id: " + surfaces.get(i).getInnerSurface());
                addOutputConfiguration(surfaces.get(i).getInnerSurface(), null, false, false);
            }
        }
        return true;
    }

    void addCloseUpSurface(SurfaceWrap surfaceWrap) {
        Log.begin(TAG, "addCloseUpSurface");
        // A null or already-listed surface is ignored, so addCloseUpSurface adds a given wrapper
        // at most once.
        if (surfaceWrap == null || surfaces.contains(surfaceWrap)) {
            Log.end(TAG, "addCloseUpSurface failed");
        } else {
            Log.end(TAG, "addCloseUpSurface success");
            surfaces.add(surfaceWrap);
        }
    }

    @Override
    public boolean execute(RealDevice device) {
        // without a preview surface, keep the device and create the session once the surface is ready
        if (mPreviewSurface == null) {
            mDevice = device;
            Log.warn(TAG, "execute mPreviewSurface is null");
            // Returning false tells the caller that no session was created yet. The stored mDevice
            // is picked up later by onPreviewSurfaceReady.
            return false;
        }

        doJob(device);
        return true;
    }

    @Override
    public void onPreviewSurfaceReady(SurfaceWrap previewSurface, Size previewSize) {
        Log.begin(TAG, "onPreviewSurfaceReady");
        if (previewSurface == null) {
            Log.error(TAG, "previewSurface is null");
            return;
        }

        // An already-listed surface returns here before doJob, so a repeated call for the same
        // preview creates no second session.
        if (surfaces.contains(previewSurface)) {
            Log.warn(TAG, "onPreviewSurfaceReady preview surface is already in list");
            return;
        }

        mPreviewSurface = previewSurface;
        SurfaceWrap oldPreviewSurface = getPreviewSurface();
        if (oldPreviewSurface != null) {
            Log.info(TAG, "remove old preview surface from surfaces");
            surfaces.remove(getPreviewSurface());
        }
        addPreviewSurface(previewSurface);

        Log.debug(TAG, "current surfaceList: " + CheckValidUtil.getSurfacesInfo(surfaces));

        // If execute has not run yet, only the surface list is updated. A later execute then finds
        // mPreviewSurface set and creates the session directly.
        if (mDevice == null) {
            Log.warn(TAG, "onPreviewSurfaceReady mDevice is null");
            return;
        }

        doJob(mDevice);
        Log.end(TAG, "onPreviewSurfaceReady");
    }

    protected void addPreviewSurface(SurfaceWrap previewSurface) {
        Log.debug(TAG, "onPreviewSurfaceReady, add preview surface: " + CheckValidUtil.getSurfacesInfo(Collections.singletonList(mPreviewSurface)));
        surfaces.add(previewSurface);
    }

    /**
     * Both paths hand the session callback and handler to the device, so the result of session
     * creation arrives through configHandler and not through this method.
     */
    private void doJob(RealDevice device) {
        Log.debug(TAG, "createCaptureSession, surfaceList: " + CheckValidUtil.getSurfacesInfo(surfaces));
        try {
            if (AbilityUtil.isSessionConfigurationSupported()) {
                refreshOutputAndParameters();
                device.createCaptureSessionBySessionConfiguration(outputConfigurations, configHandler, handler, mSessionParameters);
            } else {
                device.createCaptureSession(CheckValidUtil.getSurfaces(surfaces), configHandler, handler);
            }
        } catch (CameraAccessException e) {
            Log.error(TAG, "create session exception message: " + e.getMessage());
            Log.error(TAG, "create session failed, surfaceList: " + CheckValidUtil.getSurfacesInfo(surfaces));
        }
    }

    private void refreshOutputAndParameters() {
        for (SurfaceWrap surfaceWrap:surfaces) {
            // the close-up preview is bound to the wide angle camera in twins video mode
            if (surfaceWrap.getSurfaceName().equals("close_up_preview")) {
                if (AbilityUtil.isWBIxdeZo(tag)) {
                    Log.debug(TAG, surfaceWrap.getInnerSurface() + " bind cameraId : wideId " + GlobalCameraManager.getInstance().getWideAngelId());
                    addOutputConfiguration(surfaceWrap.getInnerSurface(), GlobalCameraManager.getInstance().getWideAngelId(), false, false);
                }
            } else {
                Log.debug(TAG, surfaceWrap.getInnerSurface() + " bind logic camera ");
                addOutputConfiguration(surfaceWrap.getInnerSurface(), null, false, false);
            }
        }
        Log.begin(TAG, "new request");
        // The parameters are rebuilt here so that the session is created with the builder's
        // current state and the current characteristics.
        mSessionParameters = new SessionParameters(mPreviewCaptureRequest,
            mCameraInternal.getDeviceFactory().getCharacteristics());
        Log.debug(TAG, "new request");
    }
}
