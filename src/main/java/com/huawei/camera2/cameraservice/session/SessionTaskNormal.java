/*
 * Builds a camera capture session from a list of wrapped surfaces plus a preview surface. When the
 * platform supports session configuration it uses output configurations with session parameters;
 * otherwise it uses a plain surface list. When supported, prepare registers an output
 * configuration for each non-null surface up front. execute creates the session at once if a
 * preview surface is known. If not, it keeps the device and returns false, and a later
 * onPreviewSurfaceReady adds the preview surface and creates the session on that kept device.
 */
package com.huawei.camera2.cameraservice.session;

import android.hardware.camera2.CameraAccessException;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.CameraServiceInternal;
import com.huawei.camera2.cameraservice.ICameraInternal;
import com.huawei.camera2.cameraservice.device.IRealDevice;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.GlobalCameraManager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SurfaceUtil;
import com.huawei.camera2.utils.Util;

import java.util.Collections;
import java.util.List;

class SessionTaskNormal extends AbstractSessionTask {
    private static final String TAG = "CSI_" + SessionTaskNormal.class.getSimpleName();
    protected SurfaceWrap mPreviewSurface;
    /**
     * Set only by execute when no preview surface is known yet; onPreviewSurfaceReady uses it to
     * create the deferred session and returns early while it is null.
     */
    protected IRealDevice mDevice;
    protected CaptureRequestBuilder mPreviewCaptureRequest;
    protected SessionParameters mSessionParameters;

    SessionTaskNormal(List<SurfaceWrap> surfaceList, CameraServiceInternal.SessionCallback callback,
            Handler handler, ICameraInternal iCameraInternal, SurfaceWrap previewSurface,
            SessionTaskStateCallBack stateCallBack, String modeName) {
        super(stateCallBack);
        this.mSurfaces = surfaceList;
        this.mCreateSessionCallback = callback;
        this.mHandler = handler;
        this.mPreviewSurface = previewSurface;
        this.mModeName = modeName;
        this.mPreviewCaptureRequest = iCameraInternal.getPreviewBuilder();

        // Session parameters start from the camera's preview request builder and the device
        // characteristics, and carry the mode name; doJob passes them only on the
        // session-configuration path.
        mSessionParameters = new SessionParameters(mPreviewCaptureRequest,
                iCameraInternal.getDeviceFactory().getCharacteristics());
        mSessionParameters.setMode(modeName);
    }

    @Override
    public boolean prepare() {
        if (Util.isSessionConfigurationSupported() && mSurfaces != null && mSurfaces.size() > 0) {
            int size = mSurfaces.size();
            for (int i = 0; i < size; i++) {
                if (mSurfaces.get(i) != null) {
                    Log.d(TAG, "surface  name: " + mSurfaces.get(i).mName + " id: " + mSurfaces.get(i).mSurface);
                    String physicalCameraId = null;
                    // When the mode needs it, each output is bound to the physical camera id
                    // returned by getMonoId; otherwise the id stays null.
                    if (CameraUtil.isNeedAddPhysicalCameraId(mModeName)) {
                        physicalCameraId = GlobalCameraManager.get().getMonoId();
                        Log.i(TAG, "add OutputConfiguration with physical camera ids :" + physicalCameraId);
                    }
                    addOutputConfiguration(mSurfaces.get(i).mSurface, physicalCameraId);
                }
            }
        }
        // Always reports success, even when nothing was added because the list is null or empty or
        // session configuration is unsupported.
        return true;
    }

    @Override
    public boolean execute(IRealDevice realDevice) {
        // Without a preview surface the session cannot be built yet, so the device is kept for
        // onPreviewSurfaceReady and false tells the caller no session was created.
        if (this.mPreviewSurface == null) {
            this.mDevice = realDevice;
            Log.w(TAG, "execute mPreviewSurface is null");
            return false;
        }
        doJob(realDevice);
        return true;
    }

    @Override
    public void onPreviewSurfaceReady(SurfaceWrap previewSurface, Size previewSize) {
        if (previewSurface == null) {
            Log.e(TAG, "previewSurface is null");
            return;
        }
        // A surface already in the list is ignored, so it is not added twice and this call does
        // not create a session again.
        if (this.mSurfaces.contains(previewSurface)) {
            Log.w(TAG, "onPreviewSurfaceReady preview surface is already in list");
            return;
        }
        this.mPreviewSurface = previewSurface;
        SurfaceWrap oldPreviewSurface = getPreviewSurface();
        if (oldPreviewSurface != null) {
            Log.i(TAG, "remove old preview surface from mSurfaces");
            mSurfaces.remove(getPreviewSurface());
        }
        addPreviewSurface(previewSurface);
        Log.d(TAG, "current surfaceList: " + StringUtil.getSurfacesInfo(this.mSurfaces));
        // If execute has not kept a device, the new surface is only recorded; the session is
        // created when execute later runs and finds mPreviewSurface set.
        if (this.mDevice == null) {
            Log.w(TAG, "onPreviewSurfaceReady mDevice is null");
            return;
        }
        doJob(this.mDevice);
    }

    protected void addPreviewSurface(SurfaceWrap previewSurface) {
        Log.d(TAG, "onPreviewSurfaceReady, add preview surface: "
                + StringUtil.getSurfacesInfo(Collections.singletonList(this.mPreviewSurface)));
        this.mSurfaces.add(previewSurface);
        if (Util.isSessionConfigurationSupported()) {
            String physicalCameraId = null;
            if (CameraUtil.isNeedAddPhysicalCameraId(mModeName)) {
                physicalCameraId = GlobalCameraManager.get().getMonoId();
            }
            addOutputConfiguration(previewSurface.mSurface, physicalCameraId);
        }
    }

    private void doJob(IRealDevice realDevice) {
        Log.d(TAG, "createCaptureSession, surfaceList: " + StringUtil.getSurfacesInfo(mSurfaces));
        try {
            // The session-configuration path passes mOutputConfigurations and the session
            // parameters, while the other path passes the raw surfaces taken from mSurfaces.
            if (Util.isSessionConfigurationSupported()) {
                realDevice.createCaptureSessionBySessionConfiguration(mOutputConfigurations, mCreateSessionCallback,
                        mHandler, mSessionParameters);
            } else {
                realDevice.createCaptureSession(SurfaceUtil.getSurfaces(this.mSurfaces),
                        this.mCreateSessionCallback, this.mHandler);
            }
        } catch (CameraAccessException ex) {
            Log.e(TAG, "create session exception message: " + ex.getMessage());
            Log.e(TAG, "create session failed, surfaceList: " + StringUtil.getSurfacesInfo(this.mSurfaces));
            // Reports the failure through the session callback with a null session so the caller
            // learns that creation did not happen.
            mCreateSessionCallback.onConfigureFailed(null);
        }
    }
}
