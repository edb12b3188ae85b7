/*
 * Creates a capture session for the service host that leaves out the normal preview output, then
 * hands the preview surface to the camera internal once the session is configured. A static block
 * looks up an OutputConfiguration constructor taking a surface and two ints by reflection, and
 * execute uses it for each eligible surface before asking the device to create the session.
 * mLocalCallback stores the configured session and calls onPreviewSurfaceReady with the origin
 * preview surface, which validates it, passes it to setSurfaceForSHSurfaceless and reports
 * onConfigured.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import app.camera.CameraServiceInternal;
import com.huawei.camera2.impl.cameraservice.ICameraInternal;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.AbilityUtil;
import com.huawei.camera2.impl.cameraservice.utils.AssertUtil;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Used for creating a surfaceless session .only used for service host.
 */
class SessionTaskSurfacelessServiceHost extends AbstractSessionTask {
    private static final String TAG = "CSI_" + SessionTaskSurfacelessServiceHost.class.getSimpleName();
    /**
     * Stays null if the lookup in the static block fails; execute checks it with AssertUtil before
     * use.
     */
    private static Constructor sOutputConfigConstructor = null;
    private Size mPreviewSize;
    private ICameraInternal mCameraInternal;
    /**
     * Set in onConfigured; until then onPreviewSurfaceReady returns without reporting.
     */
    private CameraCaptureSession mCaptureSession;
    protected SessionParameters mSessionParameters;
    protected CaptureRequestBuilder mPreviewCaptureRequest;

    static {
        Class[] sParamTypes =
                {Surface.class, int.class, int.class};
        try {
            Class<?> clazz = Class.forName("android.hardware.camera2.params.OutputConfiguration");
            sOutputConfigConstructor = clazz.getConstructor(sParamTypes);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.error(TAG, "init Constructor" + e.getMessage());
        }
    }

    SessionTaskSurfacelessServiceHost(List<SurfaceWrap> surfaces, CameraServiceInternal.CaptureSessionCallbackWrapper sessionCallback,
                                      Handler backgroundHandler,
                                      SessionTaskStateCallBack sessionTask,
                                      Size size,
                                      ICameraInternal innercaa) {
        super(sessionTask);
        this.surfaces = surfaces;
        configHandler = sessionCallback;
        handler = backgroundHandler;
        mPreviewSize = size;
        mCameraInternal = innercaa;
        mPreviewCaptureRequest = innercaa.getPreviewBuilder();
        // Falls back to a preview request from the device factory when the camera internal has no
        // preview builder, and SessionParameters is built from whichever builder results.
        if (mPreviewCaptureRequest == null) {
            Log.verbose(TAG, "mPreviewCaptureRequest is null ... ...");
            mPreviewCaptureRequest = mCameraInternal.getDeviceFactory().initPreviewRequest(1);
        }
        mSessionParameters = new SessionParameters(mPreviewCaptureRequest);

    }

    /**
     * Nothing to prepare; the configurations are built in execute instead.
     */
    @Override
    public boolean prepare() {
        return true;
    }


    /**
     * Builds one configuration per surface with id 0, skipping names containing normal_preview and
     * leaving other ids out without a log. Each configuration is created with rotation 0 and the
     * surface's dual mode. Returns true once the create call is issued, with the result arriving
     * through mLocalCallback, and false after a reflection or access error, which is logged with
     * the collected surface descriptions.
     */
    @Override
    public boolean execute(RealDevice device) {
        AssertUtil.assertError(sOutputConfigConstructor != null,"OutputConfiguration Constructor is null");

        StringBuilder sb = new StringBuilder();
        try {
            List<OutputConfiguration> outputConfigurationList = new ArrayList<>();
            for (SurfaceWrap sfw : surfaces) {
                if(sfw.getSurfaceName().contains("normal_preview")) {
                    Log.info(TAG,"normal preview, skip");
                    continue;
                }
                Surface surface = sfw.getInnerSurface();
                if (sfw.getId() == 0) {
                    int mode = sfw.getDualMode();
                    int rotation = 0;
                    sb.append("name: "+ sfw.getSurfaceName() + " id: "+sfw.getId()+ " dualMode: "+ sfw.getDualMode() + " surface: "+ sfw.getInnerSurface() + "\r\n");
                    OutputConfiguration outputConfiguration= (OutputConfiguration)sOutputConfigConstructor.newInstance(surface, rotation, mode);
                    outputConfigurationList.add(outputConfiguration);
                }
            }
            Log.info(TAG, "createCaptureSessionByOutputConfigurations, outputConfigurationList: [" + sb.toString() + "]");
            Log.info(TAG, "createCaptureSessionByOutputConfigurations, surfaceList:" + CheckValidUtil.getSurfacesInfo(surfaces));

            // Session parameters are sent only when session configurations are supported.
            if (AbilityUtil.isSessionConfigurationSupported()) {
                device.createCaptureSessionBySessionConfiguration(outputConfigurationList, mLocalCallback, handler, mSessionParameters);
            } else {
                device.createCaptureSessionByOutputConfigurations(outputConfigurationList, mLocalCallback, handler);
            }
            return true;
        }  catch (InvocationTargetException | InstantiationException | IllegalAccessException
                | CameraAccessException e) {
            Log.error(TAG, "[createSession] create session exception message : " + e.getMessage());
            Log.debug(TAG, "[createSession] create session failed,outputConfigurationList: [" + sb.toString() + "]");
        }
        return false;
    }


    /**
     * Success stores the session and at once tries the origin preview surface; failure and
     * surface-prepared events go straight to configHandler.
     */
    private CameraCaptureSession.StateCallback mLocalCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession captureSession) {
            Log.begin(TAG, "[createSession] LocalCallback.onConfigured");
            mCaptureSession = captureSession;
            onPreviewSurfaceReady(mCameraInternal.getOriginPreviewSurface(), mPreviewSize);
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
     * A surface not named normal_preview, ignoring case, is replaced by the origin preview
     * surface. Each failed check returns without reporting: no session yet, no surface, or a
     * surface invalid for the given size. Nothing records that onConfigured was sent, so every
     * call that passes the checks hands the surface over and reports again.
     */
    @Override
    public void onPreviewSurfaceReady(SurfaceWrap previewSurfaceWrap, Size previewSize) {
        Log.error(TAG, "onPreviewSurfaceReady");
        if(!previewSurfaceWrap.getSurfaceName().equalsIgnoreCase("normal_preview")) {
            previewSurfaceWrap = mCameraInternal.getOriginPreviewSurface();
        }

        if(mCaptureSession == null) {
            Log.error(TAG, "onPreviewSurfaceReady mCaptureSession == null ");
            return;
        }
        Surface previewSurface = CheckValidUtil.getSurface(previewSurfaceWrap);
        if(previewSurface == null) {
            Log.error(TAG, "onPreviewSurfaceReady surface == null ");
            return;
        }
        if (!CheckValidUtil.checkIfPreviewSurfaceValid(previewSurface, previewSize)) {
            Log.error(TAG, "onPreviewSurfaceReady previewSurface is invalid, just return");
            return;
        }
        // The surface is handed to the camera internal before configHandler hears onConfigured.
        mCameraInternal.setSurfaceForSHSurfaceless(previewSurfaceWrap);
        configHandler.onConfigured(mCaptureSession);
    }

}
